/*
 * Returns an identifier for the device, trying the phone's own id first.
 */
package com.base.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephonyUtils {

    /**
     * The phone's device id (IMEI/MEID); where the system withholds it (no phone, no permission,
     * or newer Android), the ANDROID_ID instead.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager leaves id null, which leads to the fallback below.
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // isEmpty catches both a null and an empty id.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
