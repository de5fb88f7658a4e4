/*
 * Stand-in for the device-id SDK's SystemUtils: only the system version the app reads.
 */
package com.ta.utdid2.android.utils;

import android.os.Build;

public class SystemUtils {

    /** The Android API level of this device. */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
