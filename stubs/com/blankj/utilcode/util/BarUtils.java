/*
 * Stand-in for the utility library's BarUtils: lays the screen under a half-transparent black status bar.
 */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class BarUtils {

    private static final int DEFAULT_ALPHA = 112;

    private BarUtils() {
    }

    public static void setStatusBarAlpha(Activity activity) {
        // This stub does nothing below Lollipop, while the library also tints the bar on KitKat by
        // adding a bar view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(DEFAULT_ALPHA, 0, 0, 0));
    }
}
