/*
 * Groups small system look-ups used by the screens: hiding the soft keyboard, asking whether input
 * is active, scanning running services by class name, and resolving a picked image Uri to a file
 * path. Each method is stateless. Each fetches its system service or content resolver from the
 * context passed in on that call.
 */
package com.soltevel.app.car.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers, plus two system look-ups the screens keep here: whether a service is
 * running and the file path behind a picked image's Uri.
 */
public class KeyboardUtils {

    /** Hides the keyboard from the activity's focused view, if any. */
    public static void hideSoftInput(Activity activity) {
        // With nothing focused there is no window token to pass, so nothing is done and the
        // keyboard stays as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether the input method is active, i.e. some view is taking text input. */
    public static boolean isActive(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager counts as inactive rather than throwing.
        return imm != null && imm.isActive();
    }

    /** Whether a service of this class name is running in any process. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the comparison is on the full class
        // name, so a simple name never matches.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** A file Uri gives its path; a content Uri the media store's DATA column, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        // File Uris already hold the path; every other scheme goes through the resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only one column is asked for, so index 0 is DATA; a provider that returns no row leaves
        // path null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
