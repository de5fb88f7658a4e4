/*
 * Stand-in for the utility library's AppUtils: this app's icon and name, and whether it is in the foreground.
 */
package com.blankj.utilcode.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public final class AppUtils {

    private AppUtils() {
    }

    public static Drawable getAppIcon() {
        PackageManager pm = Utils.getApp().getPackageManager();
        try {
            return pm.getApplicationIcon(Utils.getApp().getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, this stub falls back to the system's default activity
            // icon, while the library's AppUtils returns null.
            return pm.getDefaultActivityIcon();
        }
    }

    public static String getAppName() {
        return getAppName(Utils.getApp().getPackageName());
    }

    public static String getAppName(String packageName) {
        PackageManager pm = Utils.getApp().getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppForeground() {
        ActivityManager manager = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(Utils.getApp().getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
