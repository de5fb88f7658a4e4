/*
 * Returns a car in two ways. In the first test the return starts from the trip in progress on the
 * main screen, and the test checks the fee rows and the new_close request before the share page.
 * In the second, the screen is built straight from an intent with a fee, and an unpaid answer
 * leads to the pay screen. The private helpers chain the dialogs in the order the return shows
 * them: the location or park dialog first, then the lock dialog, whose confirm ends on the next
 * screen.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.entity.TourFeeData;
import com.soltevel.app.car.fragment.Trips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.ApiServer;

/** Returning the car from the trip in progress. */
@RunWith(AppTestRunner.class)
public class ReturnCarActivityTest {

    /**
     * total_time 25 shows as 时长费（25分钟）, wd_name and wd_floor join as 王府井站 B2, and wd_id 102 comes
     * back as ret_wd_id in the close request.
     */
    private static final String FEE = "{\"status\":0,\"data\":{\"distance\":\"12.5\",\"total_time\":25,\"charge_distance\":\"12.5\","
            + "\"charge_min\":\"5.0\",\"charge_total\":\"17.5\",\"pop_flag\":0,\"wd_id\":\"102\",\"wd_name\":\"王府井站\","
            + "\"wd_floor\":\"B2\",\"car_lat\":39.917,\"car_lng\":116.411,\"activity_type\":0}}";

    @Before
    public void setUp() {
        // Runs before either test builds a screen.
        Screens.device();
    }

    /** The lock dialog's confirm; runs until the next screen opens. */
    private static Activity confirmLock(Activity returnCar) {
        Screens.run(returnCar, 1);
        // The lock dialog must be the latest dialog here, since only the latest one is searched
        // for btn_right.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        return Screens.next(returnCar);
    }

    /** Locks: the location dialog's confirm, then the lock dialog's confirm; runs until the next screen opens. */
    private static Activity lockAndConfirm(Activity returnCar) {
        // Here the iv_lock tap opens the location dialog, whose return confirm follows. The park
        // path taps it with 1 instead and gets the park dialog.
        Trips.click(returnCar, R.id.iv_lock, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_renturn_car).performClick();
        return confirmLock(returnCar);
    }

    /**
     * Parks: the park dialog's floor picker dragged two rows down from its start (地下2层 to 地上1层)
     * and confirmed, a spot number, confirm; then the lock dialog's confirm; runs until the next
     * screen opens.
     */
    private static Activity parkLockAndConfirm(Activity returnCar) {
        Trips.click(returnCar, R.id.iv_lock, 1);
        // The park dialog's first content child holds its parts by index. Child 1 opens the floor
        // picker, child 2 is the spot number field, and child 3 holds the confirm as its second
        // child.
        ViewGroup park = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        park.getChildAt(1).performClick();
        View floors = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View picker = floors.findViewById(R.id.pv);
        // Two rows of 40 dp, in pixels: 80 px at density 1.0, or 120 px at density 1.5.
        float rows = 2 * 40 * returnCar.getResources().getDisplayMetrics().density;
        // Down, move and up are all sent, so the picker sees a whole drag of that many pixels
        // rather than a tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, rows, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, rows, 0));
        // The floor dialog's title bar confirm takes the floor before the spot number is typed.
        floors.findViewById(R.id.tv_title_bar_right).performClick();
        ((EditText) park.getChildAt(2)).setText("A-17");
        ((ViewGroup) park.getChildAt(3)).getChildAt(1).performClick();
        return confirmLock(returnCar);
    }

    @Test
    public void returnShowsTheFeeRowsAndLockingSendsCarCloseThenShares() throws Exception {
        Activity main = Trips.open(1, Trips.tour(1, 1, ""));
        // Registered after the main screen opens but before the confirm tap that sends the fee
        // request.
        ApiServer.shared().answer("/api/use_car_fee.php?action=get_cur", FEE);
        main.findViewById(R.id.tv_confirm).performClick();
        Activity returnCar = Screens.next(main);
        assertTrue(returnCar instanceof ReturnCarActivity);
        assertTrue(Screens.texts(returnCar).toString(), Screens.texts(returnCar).containsAll(Arrays.asList(
                "里程费（12.5公里）", "¥12.5", "时长费（25分钟）", "¥5.0", "¥17.5", "王府井站 B2")));

        ApiServer.shared().answer("/api/use_car.php?action=new_close", "{\"status\":0}");
        Activity share = lockAndConfirm(returnCar);
        assertTrue(share instanceof WebViewActivityWithShare);
        ApiServer.Call close = ApiServer.shared().last("/api/use_car.php");
        assertEquals("new_close", close.params.get("action"));
        assertEquals("9001", close.params.get("ddid"));
        // ret_wd_id echoes FEE's wd_id.
        assertEquals("102", close.params.get("ret_wd_id"));
    }

    @Test
    public void unpaidReturnOpensPayAndTheServicePhoneAsksToCall() throws Exception {
        TourFeeData fee = new TourFeeData();
        fee.endLatitude = 39.917;
        fee.endLongitude = 116.411;
        fee.days = 2;
        Intent intent = ReturnCarActivity.newIntent(RuntimeEnvironment.getApplication(), "501", "9001", fee, 0);
        // Built straight from the intent, skipping the main screen and the fee request.
        Activity returnCar = Robolectric.buildActivity(ReturnCarActivity.class, intent).setup().get();
        Trips.click(returnCar, R.id.tv_service_phone, 1);
        assertTrue(Trips.dialogText().contains(returnCar.getString(R.string.setting_call_service_phone)));
        // Dismissed so that the park dialog becomes the latest dialog for the steps that follow.
        ShadowDialog.getLatestDialog().dismiss();

        ApiServer.shared().answer("/api/use_car.php?action=new_close", "{\"status\":1201,\"msg\":\"unpaid\"}");
        assertTrue(parkLockAndConfirm(returnCar) instanceof PayOrderActivity);
        // Dragging two rows from 地下2层 lands on 地上1层, which is sent as floor_num 1.
        assertEquals("1", ApiServer.shared().last("/api/use_car.php").params.get("floor_num"));
    }
}
