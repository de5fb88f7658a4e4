/*
 * Checks the estimate screen opened from the choose-car screen. It takes a destination from the
 * place search, a route distance from RoutePlanSearch and a start time from the date picker. It
 * shows the cost as kilometres times 1.5 plus minutes times 0.2, both prices coming from the car
 * answer. tearDown clears the route set here so it does not reach other tests.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.car;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.view.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The cost estimate of the chosen car. */
@RunWith(AppTestRunner.class)
public class ChooseCarEstimateCostActivityTest {

    @After
    public void tearDown() {
        RoutePlanSearch.setTestDrivingRoute(null);
    }

    @Test
    public void costIsKilometresTimesPricePlusMinutesTimesPrice() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        choose.findViewById(R.id.tv_fee_estimate).performClick();
        Activity estimate = Screens.next(choose);
        assertTrue(estimate instanceof ChooseCarEstimateCostActivity);
        assertTrue(Screens.texts(estimate).contains("天安门东站"));

        estimate.findViewById(R.id.tv_address).performClick();
        // The search answers with a place name and position, and the address row must show that
        // name.
        ChooseSteps.result(estimate, Activity.RESULT_OK, new Intent().putExtra("extra_poi_name", "故宫")
                .putExtra("extra_poi_lat", 39.92).putExtra("extra_poi_lng", 116.39));
        assertEquals("故宫", ((TextView) estimate.findViewById(R.id.tv_address)).getText().toString());

        DrivingRouteLine route = new DrivingRouteLine();
        // 12800 m is 12.8 km, which costs 19.2 at 1.5 per km.
        route.setDistance(12800);
        RoutePlanSearch.setTestDrivingRoute(route);
        Calendar now = Calendar.getInstance();
        estimate.findViewById(R.id.tv_date).performClick();
        // The user turns the day wheel to tomorrow, whose first time is 00:00.
        Dialog picker = ShadowDialog.getLatestDialog();
        // From the 确定 button, the test goes two parents up and takes child 1, then that child's
        // child 0, as the day wheel.
        WheelView days = (WheelView) ((ViewGroup) ((ViewGroup) ChooseSteps.find(picker.getWindow().getDecorView(), "确定")
                .getParent().getParent()).getChildAt(1)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling by one item's height moves the day wheel one step, to tomorrow.
        days.scrollTo(0, ((ViewGroup) days.getChildAt(0)).getChildAt(0).getLayoutParams().height);
        ChooseSteps.clickInDialog("确定");
        shadowOf(Looper.getMainLooper()).idle();
        // Minutes from now to tomorrow's 00:00; at 10:30 this is 1440 - 630 = 810.
        int minutes = 24 * 60 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
        // Whole minutes are counted, so the milliseconds that pass until the route comes back may take one off.
        String cost = ((TextView) estimate.findViewById(R.id.tv_cost)).getText().toString();
        assertTrue(cost, cost.equals(money(estimate, minutes)) || cost.equals(money(estimate, minutes - 1)));
    }

    private static String money(Activity activity, int minutes) {
        // The sum is cut to a whole number: 19.2 + 810 × 0.2 = 181.2 gives 181.
        return activity.getString(R.string.money_rmb, Integer.toString((int) (12800 / 1000.0 * 1.5 + minutes * 0.2)));
    }
}
