/*
 * Exercises the reserved-car panel under Robolectric by giving canned JSON answers to app
 * endpoints through ApiServer, opening the main screen with a trip, and then tapping menu items or
 * buttons. Each test then checks what followed: the request parameters that ApiServer recorded,
 * the texts on screen, dialogs and toasts, the next started activity and its extras, or the bytes
 * written over Bluetooth. Canned answers are registered before the tap that triggers the request.
 * Screens.run is called so queued work has run before anything is asserted.
 */
package com.soltevel.app.car.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.widget.GridView;

import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.activity.CarLocationActivity;
import com.soltevel.app.car.activity.FreeCallActivity;
import com.soltevel.app.car.activity.FreeCallResultActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.PayOrderActivity;
import com.soltevel.app.car.activity.SplashActivity;
import com.soltevel.app.car.activity.Steps;
import com.soltevel.app.car.activity.UploadBreakdownActivity;
import com.soltevel.app.car.activity.UseCarPhotoGraphActivity;
import com.soltevel.app.car.activity.WalkRouteLineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.ApiServer;

/** The reserved car's panel on the main screen's tab 2. */
@RunWith(AppTestRunner.class)
public class MainFetchCarFragmentTest {

    /**
     * Open, cancel, cancel_times and door requests all go to this one endpoint, told apart by the
     * action query parameter. That is why tests read ApiServer.shared().last(USE_CAR) to see
     * whichever of them was sent most recently.
     */
    private static final String USE_CAR = "/api/use_car.php";

    /**
     * Runs before every test, so each one starts from the same Screens.device() setup.
     */
    @Before
    public void setUp() {
        Screens.device();
    }

    @Test
    public void reservedTripShowsCountdownAndCarAndNoTripGoesToTheMap() throws Exception {
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        assertTrue(Trips.shown(main) instanceof MainFetchCarFragment);
        // The assertion message is the full list of visible texts, so a failure shows what the
        // panel actually rendered.
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("14:59后开始计费"));
        assertTrue(Screens.texts(main).containsAll(Arrays.asList("天安门东站", "京A12345", "北汽 EU5 白 ", "B2  A-17")));

        // An empty data object stands for having no trip. After refresh and running the main
        // screen, the tab must switch back to the map page fragment.
        ApiServer.shared().answer("/tour/index.html?action=get", "{\"status\":0,\"data\":{}}");
        ((MainFetchCarFragment) Trips.shown(main)).refresh();
        Screens.run(main, 2);
        assertTrue(Trips.shown(main) instanceof MainPageFragment);
    }

    @Test
    public void aStartedTripAsksForTheCarsEvaluationOnlyWhenTheLowestPromptBitIsSet() throws Exception {
        // Flag 3 is binary 11 and has its lowest bit set, so the evaluation screen is expected;
        // flag 2 is binary 10, so it is not. Each pass signs in and re-answers the endpoints so
        // the two runs do not share state.
        for (int promptFlag : new int[]{2, 3}) {
            Steps.signIn();
            // The menu-prompt preference is written false on every pass, so both flag values start
            // from the same stored preference.
            AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_show_menu_propt", false).commit();
            ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"N\",\"car_begin\":0,\"prompt_flag\":" + promptFlag + "}}");
            ApiServer.shared().answer("/tour/index.html?action=get", Trips.tour(0, 1, ""));
            Activity main = Screens.next(Screens.start(SplashActivity.class));
            Screens.run(main, 2);
            List<String> started = new ArrayList<>();
            // Drains every activity the main screen started. The evaluation screen may not be the
            // first one launched, so the test checks the whole list.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                started.add(String.valueOf(next.getComponent()));
            }
            assertEquals(started.toString(), promptFlag == 3, started.toString().contains("CarEvaluationActivity"));
        }
    }

    @Test
    public void openDoorSendsThePositionTooFarShowsTheDialogStageOneTakesPhotos() throws Exception {
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        // Status 2 from the open action must lead to the distance-too-far dialog rather than
        // unlocking.
        ApiServer.shared().answer(USE_CAR + "?action=open", "{\"status\":2,\"msg\":\"far\"}");
        Trips.menu(main, R.id.tv_menu_unlock, 3);
        ApiServer.Call open = ApiServer.shared().last(USE_CAR);
        assertEquals("open", open.params.get("action"));
        assertEquals("501", open.params.get("car_id"));
        assertEquals("9001", open.params.get("ddid"));
        // The latitude sent as wei is the same 39.915 that the walking-route test expects as its
        // start point.
        assertEquals("39.915", open.params.get("wei"));
        assertTrue(Trips.dialogText().contains(main.getString(R.string.fetch_car_distance_far_prompt)));
        // The dialog is dismissed so the next getLatestDialog call and the later taps are not
        // blocked by it.
        ShadowDialog.getLatestDialog().dismiss();

        // From here the tour answer is built with 1 as its first argument, and the open action
        // succeeds. After the taps that follow, the next started activity must be the photo screen
        // with action "before".
        ApiServer.shared().answer("/tour/index.html?action=get", Trips.tour(1, 0, ""));
        ApiServer.shared().answer(USE_CAR + "?action=open", "{\"status\":0}");
        Trips.menu(main, R.id.tv_menu_unlock, 3);
        Trips.menu(main, R.id.tv_menu_unlock, 3);
        Activity photos = Screens.next(main);
        assertTrue(photos instanceof UseCarPhotoGraphActivity);
        assertEquals("before", photos.getIntent().getStringExtra("intent_extra_action"));
    }

    @Test
    public void findCarSendsFindCarRequest() throws Exception {
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        // The toast must show the msg field from the find-car answer word for word.
        ApiServer.shared().answer("/api/find_car.php", "{\"status\":0,\"msg\":\"鸣笛成功\"}");
        Trips.menu(main, R.id.tv_search_car, 2);
        assertEquals("501", ApiServer.shared().last("/api/find_car.php").params.get("car_id"));
        assertEquals("鸣笛成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelWithAReasonSendsItUnpaidOpensPayElseBackToTheMap() throws Exception {
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        // The cancel_times answer lists two reasons, and the first of them has reason_id 3.
        ApiServer.shared().answer(USE_CAR + "?action=cancel_times", "{\"status\":0,\"data\":{\"times\":1,\"dd_pay\":0,"
                + "\"reasons\":[{\"reason_id\":3,\"reason\":\"不想用了\"},{\"reason_id\":1,\"reason\":\"其他\"}]}}");
        // Status 1101 from cancel must open the payment screen instead of returning to the map.
        ApiServer.shared().answer(USE_CAR + "?action=cancel", "{\"status\":1101,\"msg\":\"unpaid\"}");
        Trips.menu(main, R.id.tv_cancel_order, 2);
        GridView reasons = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        // Clicking grid item 0 picks the first reason, so the recorded cancel request must carry
        // reason_id "3".
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Activity pay = Screens.next(main);
        assertTrue(pay instanceof PayOrderActivity);
        assertEquals("3", ApiServer.shared().last(USE_CAR).params.get("reason_id"));

        ApiServer.shared().answer(USE_CAR + "?action=cancel", "{\"status\":0}");
        Trips.menu(main, R.id.tv_cancel_order, 2);
        // The second cancel commits without picking a reason. With status 0, the panel must give
        // way to the map page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Screens.run(main, 2);
        assertTrue(Trips.shown(main) instanceof MainPageFragment);
    }

    @Test
    public void walkRoutePlansFromTheUsersLocation() throws Exception {
        WalkingRouteLine line = new WalkingRouteLine();
        line.setDistance(330);
        line.setDuration(300);
        line.setSteps(Collections.singletonList(new WalkingRouteLine.WalkingStep()));
        // A fixed walking route is injected so route planning returns it directly: distance 330
        // and duration 300.
        RoutePlanSearch.setTestWalkingRoute(line);
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        main.findViewById(R.id.ib_nav).performClick();
        Activity route = Screens.next(main);
        assertTrue(route instanceof WalkRouteLineActivity);
        assertEquals(39.915, route.getIntent().getDoubleExtra("intent_extra_start_point_lat", 0), 1e-9);
        Screens.run(route, 3);
        // The injected route is cleared after the screen has run, so it cannot leak into later
        // tests.
        RoutePlanSearch.setTestWalkingRoute(null);
        // A duration of 300 is shown as 5 (300 / 60) together with the distance 330, formatted
        // through the main_page_car_pos_dis_value string.
        assertTrue(Screens.texts(route).toString(), Screens.texts(route).contains(route.getString(R.string.main_page_car_pos_dis_value, 5, 330)));
    }

    @Test
    public void carLocationShowsFloorAndSpot() throws Exception {
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        ApiServer.shared().answer("/api/car_info.php", "{\"status\":0,\"data\":{\"wd_name\":\"天安门东站\",\"cw_floor\":\"B3\","
                + "\"cw_bianhao\":\"C-08\",\"car_lat\":39.913,\"car_lng\":116.407}}");
        Trips.menu(main, R.id.rl_locate, 0);
        Activity location = Screens.next(main);
        assertTrue(location instanceof CarLocationActivity);
        Screens.run(location, 2);
        // Floor B3 and spot C-08 come from car_info, not from the trip. They differ from the B2
        // A-17 values shown on the panel, which proves the location screen made its own request.
        assertTrue(Screens.texts(location).toString(), Screens.texts(location).containsAll(Arrays.asList("B3", "C-08")));
    }

    @Test
    public void freeCallOpensItsResult() throws Exception {
        // The third argument is appended as raw JSON to the trip data; here it adds call_up_flag 1
        // to the trip.
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ",\"call_up_flag\":1"));
        ApiServer.shared().answer("/api/free_call_up.php", "{\"status\":0}");
        main.findViewById(R.id.tv_to_call).performClick();
        Activity call = Screens.next(main);
        assertTrue(call instanceof FreeCallActivity);
        call.findViewById(R.id.iv_call).performClick();
        assertTrue(Screens.next(call) instanceof FreeCallResultActivity);
        // The free-call request must carry the trip's order id 9001 under dd_id.
        assertEquals("9001", ApiServer.shared().last("/api/free_call_up.php").params.get("dd_id"));
    }

    @Test
    public void bluetoothOpenSendsTheDoorCommand() throws Exception {
        // The door answer names the device CAR501 and supplies the door_id that is later written
        // to it.
        ApiServer.shared().answer(USE_CAR + "?action=door", "{\"status\":0,\"data\":{\"supported\":1,\"name\":\"CAR501\",\"door_id\":\"1234567890AB\"}}");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        Trips.click(main, R.id.tv_mainfetch_bleUnlock, 1);
        BluetoothDevice door = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(door).setName("CAR501");
        // A scan result is delivered by hand for a device named CAR501, matching the name in the
        // door answer, so the app connects to it.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(door, -50, new byte[0]);
        Screens.run(main, 1);
        BluetoothGatt gatt = shadowOf(door).getBluetoothGatts().get(0);
        // The service and characteristic get random UUIDs, so the write asserted below does not
        // depend on any particular UUID.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(door).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Screens.run(main, 2);
        // The written command frames the door_id between # and ,40&.
        assertEquals("#1234567890AB,40&", new String(shadowOf(gatt).getLatestWrittenBytes()));
        assertEquals("开车门成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void breakdownItemOpensTheReport() throws Exception {
        MainActivity main = Trips.open(0, Trips.tour(0, 0, ""));
        Trips.menu(main, R.id.tv_upload_breakdown, 0);
        Activity report = Screens.next(main);
        assertTrue(report instanceof UploadBreakdownActivity);
        // The breakdown screen must receive the trip's order id 9001 as its extra.
        assertEquals("9001", report.getIntent().getStringExtra("extra_order_id"));
    }
}
