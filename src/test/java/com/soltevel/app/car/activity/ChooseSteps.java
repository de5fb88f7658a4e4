/*
 * Shared helpers for the choose-car tests. They build the JSON for points, lists and cars that
 * ApiServer hands back, and set up the signed-in user, city and location held in AppManager and
 * MainApp. They open the map tab or the choose-car screen, and run the screen in small steps until
 * a request, a condition or a started screen appears. The wait and result helpers take intents off
 * Robolectric's queues of started activities, so the order in which tests call them matters.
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

import com.baidu.location.BDLocation;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.request.ChooseCarRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Steps that the tests of choosing a car and points share. */
final class ChooseSteps {

    static final String CHOOSE = "/choose-car/index.html";

    private ChooseSteps() {
    }

    /** A signed-in user whose details the app has, for screens started from their own intent. */
    static void user() {
        Steps.signIn();
        // The user goes into AppManager and the city and last position into MainApp. Screens
        // started straight from an intent then find a user, city 1 and a position without going
        // through the launcher.
        ViolationOrder user = new ViolationOrder();
        user.userId = "10001";
        user.userKey = "key1";
        user.noticeMinutes = "30";
        AppManager.getInstance().setUserInfo(user);
        ParkingSpot city = new ParkingSpot();
        city.spotId = "1";
        city.spotName = "北京市";
        MainApp.getInstance().selectedCity = city;
        BDLocation location = new BDLocation();
        location.setLatitude(39.915);
        location.setLongitude(116.404);
        location.setCity("北京市");
        MainApp.getInstance().lastLocation = location;
    }

    /** A point as the server lists it, with the given car count, in city 1. */
    static String point(String id, String name, double lat, double lng, int cars) {
        // For point("101", "X", 39.9, 116.4, 2), addr becomes X路1号 and driveaddr X入口, and both
        // positions take the same latitude and longitude.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"addr\":\"" + name + "路1号\",\"addr_wei\":" + lat
                + ",\"addr_jing\":" + lng + ",\"driveaddr\":\"" + name + "入口\",\"driveaddr_wei\":" + lat
                + ",\"driveaddr_jing\":" + lng + ",\"wd_city_id\":\"1\",\"car_avail_num\":" + cars + "}";
    }

    static String list(String... items) {
        // Items are joined with commas under status 0; list() with no items gives an empty data
        // array.
        return "{\"status\":0,\"data\":[" + String.join(",", items) + "]}";
    }

    /** A car of the choose-car answer; extra adds or replaces keys, as ",\"discount_type\":3". */
    static String car(String id, String extra) {
        // The plate is 京A plus the id and the model EV plus the id, so car 7 shows as 京A7; prices
        // are 1.5 per km and 0.2 per minute.
        return "{\"id\":\"" + id + "\",\"chekuan\":\"EV" + id + "\",\"chepai\":\"京A" + id + "\",\"dist_remain\":\"100\","
                + "\"price_km\":\"1.5\",\"price_min\":\"0.2\",\"seat\":\"5\",\"xiang\":\"3\",\"wait_time\":900,"
                + "\"bjmp_flag\":0,\"discount_value\":\"\"" + extra + "}";
    }

    /** Signs in and runs the app from its launcher until the map tab shows its nearest point with cars. */
    static Activity mainWithPoints() {
        Steps.signIn();
        Activity main = Screens.next(Screens.start(SplashActivity.class));
        // The map tab's first fix comes before its window shows; its 20 s poll loads the points.
        for (int i = 0; i < 40 && !Screens.texts(main).contains("天安门东站"); i++) {
            Screens.run(main, 1);
        }
        return main;
    }

    /** The choose-car screen as the map tab opens it, for the start point 101 (also the end point). */
    static ChooseCarActivity chooseCar(String... cars) throws Exception {
        user();
        // The cars are parsed by ChooseCarRequest's own result class, so the intent carries them
        // in that class's form.
        ChooseCarRequest.ChooseCarResult result = new ChooseCarRequest("101", "101", null).new ChooseCarResult(
                new JSONObject(list(cars)));
        AroundPoint start = aroundPoint("101", "天安门东站", 39.913, 116.407);
        // The same point is both start and end, and the position and the city and district names
        // are fixed.
        Intent intent = ChooseCarActivity.newIntent(RuntimeEnvironment.getApplication(), result.cars,
                start, start, 39.915, 116.404, "北京市", "东城区", null);
        return Robolectric.buildActivity(ChooseCarActivity.class, intent).setup().get();
    }

    static AroundPoint aroundPoint(String id, String name, double lat, double lng) {
        AroundPoint point = new AroundPoint();
        point.pointId = id;
        point.name = name;
        point.address = name + "路1号";
        point.latitude = lat;
        point.longitude = lng;
        point.cityId = "1";
        return point;
    }

    /** Runs the screen until the stand-in has been sent a request to path (with its action), or 10 s. */
    static ApiServer.Call sent(Activity activity, String path, String action) throws Exception {
        // Up to 100 rounds, each scanning every recorded call and returning the first match, so an
        // earlier call to the path wins over a later one.
        for (int i = 0; i < 100; i++) {
            for (ApiServer.Call call : ApiServer.shared().calls()) {
                if (call.path.equals(path) && (action == null || action.equals(call.params.get("action")))) {
                    // After a match the main looper is drained and the screen run once more, so
                    // the answer is handled before the caller asserts.
                    shadowOf(Looper.getMainLooper()).idle();
                    Screens.run(activity, 1);
                    return call;
                }
            }
            Screens.run(activity, 1);
        }
        // Null when no call matched in 100 rounds.
        return null;
    }

    /** Runs the screen until the condition holds, for up to 10 s. */
    static boolean until(Activity activity, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Screens.run(activity, 1);
        }
        // The condition is tested once more, so a condition that turns true in the last round
        // still counts.
        return condition.getAsBoolean();
    }

    /** The next screen that the activity starts, waiting up to 10 s for it; null if none. */
    static Intent started(Activity activity) {
        until(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent queued; get then takes it off, so the next call waits for the
        // screen started after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when no dialog has been shown or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Clicks a view of the dialog on top. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Throws when no dialog has been shown or the dialog has no view with this id.
        dialog.findViewById(id).performClick();
    }

    /** Clicks the view of the dialog on top that shows text. */
    static void clickInDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** The view under view whose text is text, or null. */
    static View find(View view, String text) {
        // The search is depth-first in child order with the view itself first, and the first match
        // is returned. contentEquals compares the shown characters whatever the CharSequence type.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the parent what the child screen, started by Screens.next, finished with. */
    static void back(Activity parent, Activity child) {
        // The child's result code and intent, as set before it finished, are passed on through
        // result.
        result(parent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Sends the activity the result that the screen it started for requestCode gives back. */
    static void result(Activity activity, int resultCode, Intent data) {
        // Throws when no screen was started for a result. Otherwise the intent is taken off the
        // for-result queue, and the next line takes it off the plain started queue too, so
        // started() does not return it afterwards.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        // The result is delivered against the intent that started the child, which ties it to that
        // request.
        shadowOf(activity).receiveResult(started, resultCode, data);
    }
}
