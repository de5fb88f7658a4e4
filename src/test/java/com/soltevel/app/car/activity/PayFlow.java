/*
 * Helpers that reach the pay and wallet screens. main() signs in and walks from the splash to the
 * main screen, and each action (click, open, clickDialog) ends in settle(). settle() runs the main
 * looper and waits for the HTTP client's pool to go quiet, so a caller can assert right after.
 * Started screens are read from the Robolectric shadow's queue of started intents and then built
 * for real with that intent, so a test follows the app's own navigation. The dialog helpers walk
 * the latest dialog's view tree by the text it shows.
 */
package com.soltevel.app.car.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.sdk.net.http.HttpManager;
import com.loopj.android.http.AsyncHttpClient;
import com.soltevel.app.car.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** The pay and wallet tests' way in: a signed-in user from the launcher, and the taps the user makes. */
final class PayFlow {

    private PayFlow() {
    }

    /** Starts the app as a signed-in user and returns the main screen. */
    static MainActivity main() {
        Steps.signIn();
        Activity splash = Screens.start(SplashActivity.class);
        Activity main = null;
        // Up to five tries, because Screens.next may give null while the splash has not started
        // the next screen yet. If all five fail, the cast of null returns null.
        for (int i = 0; i < 5 && main == null; i++) {
            main = Screens.next(splash);
        }
        settle();
        return (MainActivity) main;
    }

    /** Clicks the view and returns the screen it opens (null if none). */
    static Activity click(Activity activity, int id) throws ClassNotFoundException {
        activity.findViewById(id).performClick();
        // settle() runs before opened(), so that a screen started only after a request comes back
        // is already in the queue.
        settle();
        return opened(activity);
    }

    /** Starts the screen of an intent the app built, and lets its requests come back. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // setup() runs create, start and resume. The class is taken from the intent's component,
        // which nextScreen guarantees by skipping intents without one.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** The screen that the activity started last, started (null if none). */
    static Activity opened(Activity activity) throws ClassNotFoundException {
        Intent intent = nextScreen(activity);
        return intent == null ? null : open(intent);
    }

    /** The application, as the screens' intent factories take it. */
    static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The class of the screen that the activity started last (null if none). */
    static Class<?> started(Activity activity) throws ClassNotFoundException {
        Intent intent = nextScreen(activity);
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    /** The next screen the activity started, past requests without one (e.g. for permissions). */
    private static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Drops intents with no component and reads the queue on. The loop stops at the first
        // explicit intent, or returns null once the queue is empty.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The row of a list at this position, once the list is laid out as the screen shows it. */
    static View row(Activity activity, int listId, int position) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(listId);
        // Without a measure and layout pass the RecyclerView has bound no view holders. A position
        // not laid out within the 480 by 4000 pixel area gives a null holder, and the dereference
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lets requests, pay threads and posted work come back: about 2 s of app time, then on (without
     * moving the clock) while a request is still out, for up to about 10 s.
     */
    static void settle() {
        // For i from 0 to 19, each pass moves the clock 100 ms, so 20 × 100 = 2 s. After that the
        // clock stays put and the loop ends after three quiet passes in a row, or at 500 passes.
        // The quiet count already runs during the first 20 passes, so if nothing was out, the loop
        // stops at i = 20. The real sleeps add up to about 480 × 20 ms plus 20 × 10 ms, which is
        // roughly 10 s.
        for (int i = 0, quiet = 0; i < 500 && (i < 20 || quiet < 3); i++) {
            if (i < 20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                // A real sleep gives the client's worker threads time to finish; idling the looper
                // alone does not run them.
                Thread.sleep(i < 20 ? 10 : 20);
            } catch (InterruptedException e) {
                // A library's cancel can leave the main thread's interrupt flag set; waiting goes on.
            }
            // Any active request resets the count, so the three quiet passes must come one after
            // another.
            quiet = requestsOut() ? 0 : quiet + 1;
        }
        // A last idle runs the work posted by a request that ended during the final pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads HttpManager's static asyncClient by reflection and counts the active threads in its
     * pool. A missing field throws IllegalStateException, and a pool that is not a
     * ThreadPoolExecutor throws ClassCastException, rather than being taken as quiet.
     */
    private static boolean requestsOut() {
        try {
            Field client = HttpManager.class.getDeclaredField("asyncClient");
            client.setAccessible(true);
            return ((ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool()).getActiveCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat's answer: starts the screen WeChat starts in the app (the pay entry), if any. */
    static Activity wechatAnswers() throws ClassNotFoundException {
        // Reads the application's queue of started intents, not an activity's. Unlike nextScreen,
        // it does not skip intents without a component.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Clicks the button of this text in the dialog showing last. */
    static void clickDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        // Fails at once with the text that was sought, rather than clicking null.
        if (button == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        button.performClick();
        settle();
    }

    /** The texts of the dialog showing last ("" if none shows). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        // A dismissed dialog can still be the latest one, so isShowing() keeps its texts out and
        // gives "".
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static View find(View view, String text) {
        // Only an exact text on a shown view matches, so a hidden view with the same text is
        // passed over. The search goes depth first and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) {
            // Each text ends in |, for example "确定|取消|", so a caller can test for one text with
            // contains().
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
