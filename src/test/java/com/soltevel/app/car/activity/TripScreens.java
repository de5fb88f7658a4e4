package com.soltevel.app.car.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;

import java.time.Duration;

/** The way to the trip screens: a signed-in user's main screen and its side menu. */
final class TripScreens {

    private TripScreens() {
    }

    /** Starts the launcher with a stored user and returns the main screen it opens. */
    static MainActivity main() {
        Screens.device();
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
        AppManager.getInstance().setUid("10001");
        AppManager.getInstance().setUserKey("key1");
        Activity main = Screens.next(Screens.start(SplashActivity.class));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** Runs the app (up to 30 s of app time) until the screen shows the text; true if it does. */
    static boolean shows(Activity activity, String text) throws InterruptedException {
        for (int tick = 0; tick < 300 && !Screens.texts(activity).contains(text); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return Screens.texts(activity).contains(text);
    }

    /** Clicks the view (a menu item, a row, a button) and returns the screen it opens. */
    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return Screens.next(activity);
    }
}
