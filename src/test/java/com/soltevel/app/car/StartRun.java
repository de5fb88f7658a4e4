/*
 * Both tests begin at SplashActivity through follow, which steps from screen to screen with
 * Screens.next and prints each screen's visible texts. Nothing is asserted. The printed output,
 * ending with the calls ApiServer recorded, is the result.
 */
package com.soltevel.app.car;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.soltevel.app.car.activity.GuideActivity;
import com.soltevel.app.car.activity.SplashActivity;
import com.soltevel.app.car.common.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/**
 * The start command (README): runs the app from its launcher under Robolectric, the API stand-in
 * answering from stubs/standin/start.json, and prints what each screen shows as the app moves on.
 * It is run by the start profile, not by the tests.
 */
@RunWith(AppTestRunner.class)
public class StartRun {

    @Test
    public void firstRun() throws Exception {
        System.out.println("# First run: no stored user");
        // Follows two screens: the splash and whatever it starts. The branch below acts only if
        // that second screen is the guide.
        Activity guide = follow(2);
        if (guide instanceof GuideActivity) {
            System.out.println("(the user swipes to the guide's last page and taps its start button)");
            ViewPager pager = guide.findViewById(R.id.view_pager);
            // setCurrentItem jumps straight to the last page, count − 1, in place of the user's
            // swipes.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            print(guide);
            guide.findViewById(R.id.btn_start).performClick();
            print(Screens.next(guide));
        }
        System.out.println("API calls: " + ApiServer.shared().calls());
    }

    @Test
    public void loggedIn() throws Exception {
        System.out.println("# A stored uid/key");
        // commit writes synchronously, so the guide flag, uid and key are all stored before
        // SplashActivity starts.
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
        AppManager.getInstance().setUid("10001");
        AppManager.getInstance().setUserKey("key10001");
        follow(2);
        System.out.println("API calls: " + ApiServer.shared().calls());
    }

    /** Starts the launcher, then each screen that the current one starts, printing each. */
    private static Activity follow(int screens) {
        Screens.device();
        Activity activity = Screens.start(SplashActivity.class);
        Activity last = activity;
        // The loop stops early when a screen starts nothing. For follow(2), the first pass takes
        // the splash's next screen. The second pass is the last, so nothing further is followed,
        // and that screen just runs 3 more seconds before it is printed.
        for (int i = 0; i < screens && activity != null; i++) {
            last = activity;
            Activity next = i + 1 < screens ? Screens.next(activity) : null;
            if (next == null) {
                Screens.run(activity, 3);
            }
            print(activity);
            activity = next;
        }
        // last is the final screen that was printed, never a screen beyond it.
        return last;
    }

    private static void print(Activity activity) {
        if (activity != null) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
        }
    }
}
