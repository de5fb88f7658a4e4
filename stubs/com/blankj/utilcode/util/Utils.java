/*
 * Stand-in for the utility library's Utils: keeps the application context for the other utilities.
 */
package com.blankj.utilcode.util;

import android.content.Context;

public final class Utils {

    private static Context app;

    private Utils() {
    }

    public static void init(Context context) {
        app = context.getApplicationContext();
    }

    public static Context getApp() {
        // This stub gives null before init, while the library never returns null here.
        return app;
    }
}
