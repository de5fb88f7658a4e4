/*
 * Helpers for tests of the main screen's trip tabs: a canned server order, the way from the
 * launcher to the main screen, and ways to act on and read that screen. tour builds the order
 * answer that open queues, together with the user info, on the shared ApiServer before it starts
 * SplashActivity and follows it to the main screen. The other helpers work on the screen open
 * returns: they find the tab fragment it shows, tap views and menu items with time to react, and
 * collect the texts of the latest dialog. All answers must be queued before open, since the
 * screens ask for them while starting.
 */
package com.soltevel.app.car.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.Steps;
import com.soltevel.app.car.activity.SplashActivity;
import com.soltevel.app.car.common.AppManager;

import standin.ApiServer;

/** The user's trip as the server tells it, and the way from the launcher to the main screen's trip tabs. */
public final class Trips {

    private Trips() {
    }

    /** The order with the car at the point, car_begin and dd_status as given, and any more fields. */
    public static String tour(int carBegin, int status, String more) {
        // more is put in just before the dd object closes, so it must be empty or begin with a
        // comma, for example ,"extra":1; the three closing braces then end dd, data and the whole
        // answer.
        return "{\"status\":0,\"data\":{\"battery_warning\":\"\",\"dd\":{\"dd_id\":\"9001\",\"car_id\":\"501\","
                + "\"car_begin\":" + carBegin + ",\"dd_status\":" + status + ",\"dd_left_pay_time\":900,"
                + "\"dd_begin_pay_time\":0,\"dd_pay\":0,\"wd_id\":\"101\",\"wd_name\":\"天安门东站\",\"wd_addr\":\"东长安街1号\","
                + "\"wd_walkaddr\":\"东长安街1号\",\"wd_walkaddr_jing\":116.407,\"wd_walkaddr_wei\":39.913,"
                + "\"wd_driveaddr\":\"东长安街1号\",\"wd_driveaddr_jing\":116.407,\"wd_driveaddr_wei\":39.913,"
                + "\"cw_floor\":\"B2\",\"cw_bianhao\":\"A-17\",\"chepai\":\"京A12345\",\"chekuan_provider\":\"北汽\","
                + "\"chekuan_type\":\"EU5\",\"chekuan_color\":\"白\",\"chekuan_dang\":\"自动\",\"chekuan_level\":\"五座\","
                + "\"has_run_km\":\"12.5\",\"has_run_time\":1500,\"current_charge\":\"36.8\",\"price_km\":\"1.0\","
                + "\"price_min\":\"0.2\",\"ret_wd_id\":\"102\",\"ret_wd_name\":\"王府井站\",\"ret_wd_driveaddr\":\"王府井大街8号\","
                + "\"ret_wd_driveaddr_jing\":116.411,\"ret_wd_driveaddr_wei\":39.917" + more + "}}}";
    }

    /** Launcher → main screen with the stored user whose trip is car_begin (0 reserved, 1 driving). */
    public static MainActivity open(int carBegin, String tour) throws Exception {
        // Signing in first gives the launch a stored user, which the user-info answer below is
        // about.
        Steps.signIn();
        // commit writes the value at once, so the screens started next already read false under
        // this key.
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_show_menu_propt", false).commit();
        // carBegin goes only into the user info here; the tour string has its own car_begin, so
        // callers build it with the same value.
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"N\",\"car_begin\":" + carBegin + "}}");
        ApiServer.shared().answer("/tour/index.html?action=get", tour);
        // Starts the launcher and takes the screen it leads to, which must be the MainActivity for
        // the cast at the end.
        Activity main = Screens.next(Screens.start(SplashActivity.class));
        // Two seconds let the main screen's start-up requests get their queued answers.
        Screens.run(main, 2);
        return (MainActivity) main;
    }

    /** The fragment the main screen shows now. */
    public static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Matches by class-name prefix, so any fragment of this package whose name starts with
            // Main counts, except the menu; the first match in the manager's list wins and null
            // means none.
            if (fragment.getClass().getName().startsWith("com.soltevel.app.car.fragment.Main") && !(fragment instanceof MainMenuFragment)) {
                return fragment;
            }
        }
        return null;
    }

    /** Clicks the view and lets the screen run for the given seconds. */
    public static void click(Activity screen, int id, int seconds) {
        screen.findViewById(id).performClick();
        Screens.run(screen, seconds);
    }

    /** Opens the panel's menu and clicks its item. */
    public static void menu(Activity screen, int id, int seconds) {
        // The title bar's right button opens the menu; one second lets it show before its item is
        // clicked.
        click(screen, R.id.ib_title_bar_right, 1);
        click(screen, id, seconds);
    }

    /** The texts of the dialog shown last, if it shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        // A dialog that was never shown or is closed gives an empty string, not null.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Only visible TextViews count, and buttons are TextViews too; each text ends with '|', so
        // a title and two buttons give title|first|second|.
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('|');
        }
        // Depth first, a parent's text before its children's; a view that is not a ViewGroup skips
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
