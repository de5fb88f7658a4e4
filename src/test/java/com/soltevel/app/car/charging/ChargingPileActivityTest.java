/*
 * Checks the charging pile screen end to end: nearby piles shown as map markers, the popup a
 * marker opens, and its phone and navigation buttons. The test obtains the user's location first.
 * ApiServer then answers the pile list and, later, each pile's detail. The test reads the
 * resulting markers back from the BaiduMap inside the screen's fragment. The markers helper keeps
 * only Marker overlays in the map's own order, which shows both which piles passed the distance
 * filter and how they are sorted.
 */
package com.soltevel.app.car.charging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.activity.BNavigatorActivity;
import com.soltevel.app.car.activity.ChargingPileActivity;
import com.soltevel.app.car.activity.ReportScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/** The charging piles within 3 km by distance, a pile's popup, its phone and the built-in navigator. */
@RunWith(AppTestRunner.class)
public class ChargingPileActivityTest {

    /**
     * Other overlay kinds are skipped, so an empty list means no pile markers yet, not an empty
     * map.
     */
    private static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * acable and dcable fill acable_num and dcable_num; a zero there is what hides the matching
     * idle row in the popup.
     */
    private static String info(String name, int acable, int dcable) {
        return "{\"status\":0,\"data\":{\"id\":1,\"name\":\"" + name + "\",\"jing\":\"116.404\",\"wei\":\"39.926\",\"fast_num\":4,"
                + "\"ac_num\":9,\"slow_num\":6,\"acable_num\":" + acable + ",\"dcable_num\":" + dcable + ",\"telephone\":\"01088886666\"}}";
    }

    @Test
    public void nearPilesByDistanceAndAMarkersPopup() throws Exception {
        ReportScreens.device();
        MainApp.getLocation();
        // The piles are measured from the last location, so the screen is built only once one is
        // known.
        Screens.until(() -> MainApp.getInstance().lastLocation != null);
        // Four piles are answered but only three should show; far sits at 39.96, which is 0.025
        // degrees of latitude (about 2.8 km) north of c.
        ApiServer.shared().answer("/charge-api/get-charge-list.html", "{\"status\":0,\"data\":["
                + "{\"id\":\"a\",\"wei\":39.9258,\"jing\":116.404},{\"id\":\"far\",\"wei\":39.96,\"jing\":116.404},"
                + "{\"id\":\"b\",\"wei\":39.9123,\"jing\":116.403},{\"id\":\"c\",\"wei\":39.935,\"jing\":116.414}]}");
        FragmentActivity activity = Robolectric.buildActivity(ChargingPileActivity.class,
                ChargingPileActivity.Companion.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        Fragment piles = activity.getSupportFragmentManager().findFragmentById(R.id.fl_chargingpile_main);
        BaiduMap map = ((SupportMapFragment) piles.getChildFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        // Markers appear only after the list request completes asynchronously, so the test waits
        // for the count before reading positions.
        Screens.until(() -> markers(map).size() == 3);
        List<Marker> shown = markers(map);
        assertEquals(3, shown.size());
        // b, a, c is the nearest-first order the screen must keep when adding markers; the 1e-6
        // tolerance absorbs double rounding.
        assertEquals(39.9123, shown.get(0).getPosition().latitude, 1e-6);
        assertEquals(39.9258, shown.get(1).getPosition().latitude, 1e-6);
        assertEquals(39.935, shown.get(2).getPosition().latitude, 1e-6);

        ApiServer.shared().answer("/charge-api/charging-pile-info.html", info("东单充电站", 2, 0));
        map.performMarkerClick(shown.get(0));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView name = popup.findViewById(R.id.tv_chargingPile_name);
        Screens.until(() -> "东单充电站".contentEquals(name.getText()));
        // Clicking the first marker must ask for pile b's details, which shows that markers map
        // back to the right pile id.
        assertEquals("b", ApiServer.shared().last("/charge-api/charging-pile-info.html").params.get("id"));
        assertEquals("4", ((TextView) popup.findViewById(R.id.tv_chargingPile_fastNum)).getText().toString());
        View fastIdle = (View) popup.findViewById(R.id.tv_chargingPile_fastIdleNum).getParent();
        View slowIdle = (View) popup.findViewById(R.id.tv_chargingPile_slowIdleNum).getParent();
        // With acable 2 and dcable 0, the fast idle row shows and the slow one is gone; the next
        // answer reverses both.
        assertEquals(View.VISIBLE, fastIdle.getVisibility());
        assertEquals(View.GONE, slowIdle.getVisibility());

        ApiServer.shared().answer("/charge-api/charging-pile-info.html", info("王府井充电站", 0, 3));
        // Marker c is picked by its latitude 39.935, which equals the value sent in the pile list
        // exactly.
        for (Marker marker : markers(map)) {
            if (marker.getPosition().latitude == 39.935) {
                map.performMarkerClick(marker);
            }
        }
        Screens.until(() -> "王府井充电站".contentEquals(name.getText()));
        assertEquals(View.GONE, fastIdle.getVisibility());
        assertEquals(View.VISIBLE, slowIdle.getVisibility());

        popup.findViewById(R.id.rl_chargingPile_callPhone).performClick();
        // The phone button dials the telephone field of the detail answer.
        assertEquals("tel:01088886666", shadowOf(activity).getNextStartedActivity().getDataString());
        // The navigator opens only when route planning reports success, so the outcome is set
        // before navigate is clicked.
        BaiduNaviManager.setTestRoutePlanResult(true);
        try {
            popup.findViewById(R.id.rl_chargingPile_navi).performClick();
            Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(BNavigatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            BaiduNaviManager.setTestRoutePlanResult(true);
        }
    }
}
