/*
 * Robolectric tests of the main screen's map tab, each following one path from a tap on the tab to
 * the activity it starts. setUp clears the tab's shared point list, opens the main screen, then
 * waits until the tab's map holds at least one overlay, so every test starts from a map with its
 * points drawn. Each test queues the server's answer on the shared ApiServer before the tap that
 * sends the request. It then lets the screen run and reads the next intent the main activity
 * started. The asserted extras show what the tab passes on: the chosen point, its cars or the car
 * a scanned code names.
 */
package com.soltevel.app.car.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.SupportMapFragment;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.activity.ChooseCarActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.PayOrderActivity;
import com.soltevel.app.car.activity.Steps;
import com.soltevel.app.car.entity.AroundPoint;
import com.zxing.client.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.ApiServer;

/** The map tab shows the points around the user and leads to a car. */
@RunWith(AppTestRunner.class)
public class MainPageFragmentTest {

    private MainActivity main;
    /**
     * The controller of the tab's map; the tests tap its markers and read its overlays.
     */
    private BaiduMap map;

    @Before
    public void setUp() throws Exception {
        // The tab's shared point list outlives the last test's screen, unlike in a fresh process.
        MainPageFragment.aroundPoints.clear();
        main = Steps.main();
        MainPageFragment page = (MainPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // The tab adds its map as a child fragment under the tag map_fragment, so it is found in
        // the page's child fragment manager, not the activity's.
        map = ((SupportMapFragment) page.getChildFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        // The markers appear only after the tab has its points, so this wait must succeed first;
        // without it the get(0) in the first test could run on an empty list.
        assertTrue(Screens.until(() -> !map.getOverlays().isEmpty()));
    }

    private Intent started() {
        // Lets the screen run for 5 seconds so the click's request, its answer and the reaction to
        // it all finish before the started intent is read.
        Screens.run(main, 5);
        // Takes the oldest started intent not yet read; when nothing was started this is null and
        // the caller's getComponent throws.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void useCarOpensTheCarsOfTheSelectedPoint() throws Exception {
        // Selects the first overlay's point, which must be a Marker or the cast fails; the test
        // expects it to be point 101.
        map.performMarkerClick((Marker) map.getOverlays().get(0));
        // One car in data, so the chooser must get a list of size 1 below.
        ApiServer.shared().answer("/choose-car/index.html", "{\"status\":0,\"data\":[{\"id\":\"c1\",\"chepai\":\"京A12345\"}]}");
        main.findViewById(R.id.tv_use_car).performClick();
        Intent chooser = started();
        assertEquals(ChooseCarActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(1, chooser.getParcelableArrayListExtra("intent_extra_point_car").size());
        // The start point handed on is the one whose marker was tapped, matched by its id.
        assertEquals("101", ((AroundPoint) chooser.getParcelableExtra("intent_extra_start_point")).pointId);
    }

    @Test
    public void anUnpaidTripLeadsToPaying() throws Exception {
        // No marker is tapped here: the answer with status 1101 and a tour id is enough for the
        // tab to turn to paying instead of choosing a car.
        ApiServer.shared().answer("/choose-car/index.html", "{\"status\":1101,\"msg\":\"unpaid\",\"data\":{\"tour_id\":\"t9\"}}");
        main.findViewById(R.id.tv_use_car).performClick();
        // Two seconds let the answer arrive and its dialog show before the tap looks for the
        // button text.
        Screens.run(main, 2);
        Steps.tap(main.getString(R.string.select_car_to_pay));
        assertEquals(PayOrderActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aScannedCodeLeadsToItsCar() throws Exception {
        // The tab's own locate tap at its start counts as a tap: the scan button ignores taps within 1 s of it.
        Thread.sleep(1100);
        main.findViewById(R.id.ib_title_bar_right).performClick();
        // Read at once, without running the screen, because the scan button starts the scanner
        // directly.
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The scanner is built from the very intent the tab sent, with the code added as
        // qr_content, so its result pairs with that request when handed back below.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.putExtra("qr_content", "CAR42")).setup().get();
        // The scan lookup answers with car c42 and its point 101; the plain car list below is the
        // request the chooser step makes next.
        ApiServer.shared().answer("/choose-car/index.html?action=scan", "{\"status\":0,\"data\":{\"car_id\":\"c42\","
                + "\"wd_info\":{\"id\":\"101\",\"name\":\"天安门东站\",\"addr_jing\":116.407,\"addr_wei\":39.913,\"car_avail_num\":3}}}");
        ApiServer.shared().answer("/choose-car/index.html", "{\"status\":0,\"data\":[{\"id\":\"c42\"}]}");
        // Hands the scanner's result code and intent to the main activity as the answer to the
        // scan intent, as if the scanner had just finished.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent chooser = started();
        // Proves the code taken from the scanner reached the server: some recorded request must
        // carry CAR42 under qr_content.
        assertTrue(ApiServer.shared().calls().stream().anyMatch(call -> "CAR42".equals(call.params.get("qr_content"))));
        assertEquals(ChooseCarActivity.class.getName(), chooser.getComponent().getClassName());
        // The car the scan named is passed on as the car to recommend in the chooser.
        assertEquals("c42", chooser.getStringExtra("intent_extra_recommend_car_id"));
    }
}
