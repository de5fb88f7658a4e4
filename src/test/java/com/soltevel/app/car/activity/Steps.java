/*
 * Shared steps for the start and main-screen tests. signIn prepares the prefs and a stored uid and
 * key, and main runs the launcher on top of that. tap finds a button of the latest dialog by its
 * text, walking the window's views depth-first.
 */
package com.soltevel.app.car.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;

import org.robolectric.shadows.ShadowDialog;

/** What the start and main-screen tests share: a signed-in user, the main screen, dialogs, waiting. */
public final class Steps {

    private Steps() {
    }

    /** A user who has seen the guide and whose uid/key are stored, on the device of Screens. */
    public static void signIn() {
        Screens.device();
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
        AppManager.getInstance().setUid("10001");
        AppManager.getInstance().setUserKey("key1");
    }

    /** The signed-in user's start, from the launcher to the main screen. */
    public static MainActivity main() {
        signIn();
        return (MainActivity) Screens.next(Screens.start(SplashActivity.class));
    }

    /** Taps the button of the shown dialog that reads text. */
    public static void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with the text in the message when no dialog is showing or no clicked view carries
        // that text.
        if (dialog == null || !dialog.isShowing() || !tap(dialog.getWindow().getDecorView(), text)) {
            throw new AssertionError("no dialog button " + text);
        }
    }

    private static boolean tap(View view, String text) {
        // contentEquals compares with any CharSequence, including styled text. A match returns
        // performClick's result, so a label with no click listener returns false and the walk goes
        // on to later siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Stops at the first child subtree that handled the click; a false result moves on
                // to the next child.
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
