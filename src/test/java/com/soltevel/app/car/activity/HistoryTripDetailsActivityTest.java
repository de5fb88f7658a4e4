/*
 * Opens a finished trip's details from the trip list the way a user does. It checks the prices and
 * counts shown, the ddid requested and the trajectory map, then opens the full path screen and
 * inspects its polyline. `details` and TRACK are also used by HistoryTripUseCarImageDetailsTest,
 * so changes to these replies affect both files.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.fragment.HistoryTripPathFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** A past trip's details, and its path on the map. */
@RunWith(AppTestRunner.class)
public class HistoryTripDetailsActivityTest {

    /**
     * Three points in order, with named start and end stations. The path screen shows the return
     * name, and its polyline is checked against the third point.
     */
    static final String TRACK = "{\"status\":0,\"data\":{\"take_name\":\"天安门东站\",\"return_name\":\"王府井站\","
            + "\"points\":[{\"lat\":\"39.913\",\"lng\":\"116.407\"},{\"lat\":\"39.915\",\"lng\":\"116.409\"},{\"lat\":\"39.917\",\"lng\":\"116.411\"}]}}";

    /** Opens the trip's details from the trip list, as the user does. */
    static Activity details() throws Exception {
        // The history list holds one finished trip with dd_id 7.
        ApiServer.shared().answer("/tour/history-list.html", "{\"status\":0,\"data\":{\"dd_old\":[{\"dd_id\":\"7\",\"status\":\"已完成\"}]}}");
        ApiServer.shared().answer("/tour/detail.html", "{\"status\":0,\"data\":{\"provider\":\"北汽\",\"type\":\"EU5\",\"chepai\":\"京A0007\","
                + "\"charge_total\":\"36.5\",\"charge_actual\":\"30.5\",\"price_km\":\"1.5\",\"comment_total\":\"2\",\"feedback_car_total\":\"1\",\"car_camera\":1}}");
        ApiServer.shared().answer("/user-tour/driving-trajectory.html", TRACK);
        // The violation list and share contents get minimal replies, so every endpoint the details
        // flow is given has an answer.
        ApiServer.shared().answer("/api/car_peccancy.php", "{\"status\":0,\"data\":[]}");
        ApiServer.shared().answer("/share/get-share-contents.html", "{\"status\":0,\"data\":{\"title\":\"t\"}}");
        // From the main screen, go to the journey tab, then to the journey manager's trip list.
        Activity trips = TripScreens.click(TripScreens.click(TripScreens.main(), R.id.ll_mainmenu_journey), R.id.tv_orderManager_journeyManager);
        assertTrue(TripScreens.shows(trips, "已完成"));
        ((ListView) trips.findViewById(R.id.rlv_trip)).performItemClick(null, 1, 0);
        return Screens.next(trips);
    }

    @Test
    public void showsThePricesAndCountsAndTheMapOpensThePath() throws Exception {
        Activity details = details();
        assertTrue(String.valueOf(details), details instanceof HistoryTripDetailsActivity);
        // The provider and type are joined with a space.
        assertTrue(TripScreens.shows(details, "北汽 EU5"));
        // charge_total and charge_actual get a "¥" prefix, price_km gets a "元" suffix, and the
        // comment and feedback counts show as-is.
        assertTrue(Screens.texts(details).toString(), Screens.texts(details).containsAll(java.util.Arrays.asList("京A0007", "¥36.5", "¥30.5", "1.5元", "2", "1")));
        assertEquals("7", ApiServer.shared().last("/tour/detail.html").params.get("ddid"));
        TextureMapView track = details.findViewById(R.id.mv_tripDetails_trajectory);
        // The trajectory map is filled after loading, so the test polls until it holds three
        // overlays.
        assertTrue(Screens.until(() -> track.getMap().getOverlays().size() == 3));

        Activity path = TripScreens.click(details, R.id.fl_tripDetails_mapWrapper);
        assertTrue(String.valueOf(path), path instanceof HistoryTripPathActivity);
        // the path screen draws the trajectory's points and names its ends
        assertTrue(TripScreens.shows(path, "王府井站"));
        // The fragment is looked up by the tag set to its simple class name.
        HistoryTripPathFragment fragment = (HistoryTripPathFragment) ((HistoryTripPathActivity) path).getSupportFragmentManager()
                .findFragmentByTag(HistoryTripPathFragment.class.getSimpleName());
        // The MapView is the first child of mapView_wrapper.
        com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) ((android.view.ViewGroup) fragment.getView().findViewById(R.id.mapView_wrapper)).getChildAt(0);
        // The first overlay on the path map is the trajectory polyline.
        Polyline line = (Polyline) map.getMap().getOverlays().get(0);
        assertEquals(3, line.getPoints().size());
        // The last point keeps TRACK's third latitude, 39.917, so the point order is kept.
        assertEquals(39.917, line.getPoints().get(2).latitude, 1e-9);
    }
}
