/*
 * Helper steps shared by the user screen tests, all built on a signed-in main screen that is kept
 * in main. menu and tap start the screen a click opens, and sent waits for a request and its
 * answer. open starts a screen from its own intent, topWindow finds the newest popup, and photo
 * plays the camera's part.
 */
package com.soltevel.app.car.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.List;

import com.soltevel.app.car.Screens;

import standin.ApiServer;

/** The user screens' way in: a stored user starts the app and taps a row of the side menu. */
final class UserStart {

    private UserStart() {
    }

    /** The main screen under the user screens (singleTask: intents to it come back to it). */
    static MainActivity main;

    /** Lets the main screen settle (its first locating), opens the side menu, taps the row and starts the screen it opens. */
    static Activity menu(int row) {
        main = Steps.main();
        // The main screen runs for a while so its first locating is done before the menu is used.
        Screens.run(main, 3);
        main.toggleMenu();
        main.findViewById(row).performClick();
        // Starts the activity the row's click asked for and returns it.
        return Screens.next(main);
    }

    /** Runs until the app has sent a request to the path and had its answer; that request. */
    static ApiServer.Call sent(String path) throws Exception {
        ApiServer server = ApiServer.shared();
        // A recorded request alone is not enough: the extra looper idling below gives the answer
        // time to be handled.
        Screens.until(() -> server.last(path) != null);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short sleeps give background threads time to deliver before the looper is idled
            // again.
            Thread.sleep(20);
        }
        return server.last(path);
    }

    /** The view of the window shown last (a popup or dialog). */
    static View topWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Assumes at least one window; the last one in the list is the most recently shown.
        return views.get(views.size() - 1);
    }

    /** A signed-in user's app with the screen started from its own intent, as the system would start it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        main = Steps.main();
        // The intent is aimed at the requested class with the main screen as context, so callers
        // may pass a bare intent.
        return Robolectric.buildActivity(type, intent.setClass(main, type)).setup().get();
    }

    /** Taps the camera button and delivers the photo that the camera wrote to the intent's file. */
    static void photo(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Writes the image to the camera intent's output file before delivering RESULT_OK.
        UserCenterUserInfoActivityTest.photo(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** Taps the view and starts the screen it opens, or null. */
    static Activity tap(Activity activity, int view) {
        activity.findViewById(view).performClick();
        return Screens.next(activity);
    }
}
