/*
 * Shows short and long toasts from text or string resources. The application forms pass the
 * application context to showShortText or showShortRes. The positioned forms build a long toast
 * and move it before showing. Every method shows at once and keeps no reference to the toast.
 */
package com.soltevel.app.car.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.soltevel.app.car.MainApp;

/**
 * Toasts. The showAppToast forms use the application, so they work from callbacks that have no
 * screen at hand; the At forms place the toast at the centre, moved down by yOffset pixels.
 */
public class ToastUtils {

    public static void showAppToast(String text) {
        // Short duration, like showAppToastRes.
        showShortText(text, MainApp.getInstance());
    }

    public static void showAppToastRes(int resId) {
        showShortRes(resId, MainApp.getInstance());
    }

    public static void showShortText(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortRes(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongText(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLongRes(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongTextAt(String text, Context context, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // Horizontal offset stays 0; a positive yOffset moves the toast down from the centre, a
        // negative one up.
        toast.setGravity(Gravity.CENTER, 0, yOffset);
        toast.show();
    }

    public static void showLongResAt(int resId, Context context, int yOffset) {
        // The string is resolved first so both positioned forms share the one method that sets the
        // gravity.
        showLongTextAt(context.getString(resId), context, yOffset);
    }
}
