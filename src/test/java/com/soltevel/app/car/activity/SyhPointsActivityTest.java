/*
 * Goes from ChooseCarActivity's destination field to the search screen, then to SyhPointsActivity
 * through the all-syh-points row. There it taps the marker of the second point on the map and
 * confirms. The result intent carries that point as a parcelable. The syh answer is registered
 * after the search screen opens but before its row is tapped, because that tap leads to the
 * request.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.car;
import static com.soltevel.app.car.activity.ChooseSteps.list;
import static com.soltevel.app.car.activity.ChooseSteps.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.entity.AroundPoint;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The syh points map picker, from the destination search's "all syh points". */
@RunWith(AppTestRunner.class)
public class SyhPointsActivityTest {

    static final String SYH = "/choose-car/index.html?action=syh";

    @Test
    public void confirmReturnsTheTappedPoint() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        choose.findViewById(R.id.tv_end_point_name).performClick();
        Activity search = Screens.next(choose);
        ApiServer.shared().answer(SYH, list(point("401", "东单站", 39.914, 116.41, 2), point("402", "王府井站", 39.916, 116.406, 1)));
        search.findViewById(R.id.tv_all_syh_point_num).performClick();
        Activity syh = Screens.next(search);
        assertTrue(syh instanceof SyhPointsActivity);
        BaiduMap map = ((MapView) syh.findViewById(R.id.map_view)).getMap();
        // Markers appear only after the answer is handled, so the test waits until the one at
        // 39.916 exists.
        assertTrue(ChooseSteps.until(syh, () -> marker(map, 39.916) != null));
        map.performMarkerClick(marker(map, 39.916));
        // Lets the marker click's update reach the address label.
        Screens.run(syh, 1);
        // The label shows the tapped point's name with 入口 appended.
        assertEquals("王府井站入口", ((TextView) syh.findViewById(R.id.tv_point_addr)).getText().toString());

        syh.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(syh).getResultCode());
        AroundPoint picked = shadowOf(syh).getResultIntent().getParcelableExtra("result_extra_point");
        // 402 is the id of the point at latitude 39.916.
        assertEquals("402", picked.pointId);
    }

    /** The marker at the latitude, or null. */
    static Marker marker(BaiduMap map, double lat) {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getPosition().latitude == lat) {
                return (Marker) overlay;
            }
        }
        return null;
    }
}
