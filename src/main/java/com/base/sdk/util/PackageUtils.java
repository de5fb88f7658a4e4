/*
 * Reads this app's version and tests whether given packages are installed. Every check goes
 * through one lookup that turns a missing package into null.
 */
package com.base.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Falls back to 0 when the lookup fails; getVersionName likewise falls back to an empty
        // string.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    /** Amap (Gaode) navigation app. */
    public static boolean isAutoNaviInstalled(Context context) {
        // Installed means the package manager knows the name; whether the app is enabled is not
        // checked.
        return getPackageInfo(context, "com.autonavi.minimap") != null;
    }

    public static boolean isBaiduMapInstalled(Context context) {
        return getPackageInfo(context, "com.baidu.BaiduMap") != null;
    }

    /**
     * Flags 0 requests no extra package data, only the basic fields read above.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the only outcome treated as absent.
            return null;
        }
    }
}
