/*
 * Opens SyhPPointsActivity directly for a start at 39.915, 116.404. ApiServer answers with three
 * change points, and RoutePlanSearch is given a fixed driving route. The test checks which point
 * gets selected and the distance text built from that route.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.list;
import static com.soltevel.app.car.activity.ChooseSteps.point;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** The change-car points map, as the journey tab opens it. */
@RunWith(AppTestRunner.class)
public class SyhPPointsActivityTest {

    /**
     * Request path for the change points; open registers its answer.
     */
    static final String CHANGE = "/choose-car/index.html?action=change";

    @After
    public void tearDown() {
        // Clears the route given to RoutePlanSearch so later tests do not see it.
        RoutePlanSearch.setTestDrivingRoute(null);
    }

    static SyhPPointsActivity open() throws Exception {
        ChooseSteps.user();
        // All three points share the start's longitude and lie 0.025, 0.001 and 0.01 degrees north
        // of it, so 502 is the nearest.
        ApiServer.shared().answer(CHANGE, list(point("501", "远换车点", 39.94, 116.404, 2),
                point("502", "近换车点", 39.916, 116.404, 1), point("503", "中换车点", 39.925, 116.404, 3)));
        return Robolectric.buildActivity(SyhPPointsActivity.class, SyhPPointsActivity.createStartIntent(
                RuntimeEnvironment.getApplication(), 116.404, 39.915, "北京市", "东城区")).setup().get();
    }

    @Test
    public void nearestPointIsSelectedWithItsDrivingRoute() throws Exception {
        DrivingRouteLine route = new DrivingRouteLine();
        route.setDistance(1500);
        route.setDuration(300);
        RoutePlanSearch.setTestDrivingRoute(route);
        Activity map = open();
        TextView distance = map.findViewById(R.id.tv_dis);
        ChooseSteps.until(map, () -> distance.getText().length() > 0);
        // The address label is the nearest point's name with 入口 appended.
        assertEquals("近换车点入口", ((TextView) map.findViewById(R.id.tv_point_addr)).getText().toString());
        // The route's 300 shows as 5, a division by 60, next to the 1500 distance.
        assertEquals(map.getString(R.string.optional_points_pos_dis_value, 5, 1500), distance.getText().toString());
    }
}
