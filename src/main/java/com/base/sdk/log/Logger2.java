/*
 * Thin wrapper over Android's Log that tags each warning with the caller's class.
 */
package com.base.sdk.log;

import android.util.Log;

public class Logger2 {

    /** A warning tagged with the simple name of the class that logs it. */
    public static void logWarn(Class<?> cls, String msg) {
        Log.w(cls.getSimpleName(), msg);
    }
}
