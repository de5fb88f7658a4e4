/*
 * Starts from ChooseCarActivity through ChooseSteps and answers its around-points request with
 * four points. It checks that AroundPointListActivity orders and filters them, and that tapping a
 * row opens MainActivity on that point.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.car;
import static com.soltevel.app.car.activity.ChooseSteps.list;
import static com.soltevel.app.car.activity.ChooseSteps.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.ApiServer;

/** The list of points around the user, from the choose-car screen's start point. */
@RunWith(AppTestRunner.class)
public class AroundPointListActivityTest {

    @Test
    public void pointsWithCarsAreListedByDistanceAndATapOpensTheMapOnThePoint() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        // 302 and 303 share 39.92, 116.404 and so lie at equal distance, and 301 at 39.935 is
        // farther away. 304 has 0 as its last argument, making it the point without cars.
        ApiServer.shared().answer("/choose-car/index.html?action=around", list(point("301", "远站", 39.935, 116.404, 3),
                point("302", "乙站", 39.92, 116.404, 2), point("303", "丙站", 39.92, 116.404, 1),
                point("304", "空站", 39.916, 116.404, 0)));
        choose.findViewById(R.id.tv_start_point_name).performClick();
        Activity around = Screens.next(choose);
        assertTrue(around instanceof AroundPointListActivity);
        // The list loads on another thread, so the test waits until the farthest point, the last
        // row, is shown.
        ChooseSteps.until(around, () -> Screens.texts(around).contains("远站"));
        List<String> texts = Screens.texts(around);
        // Equal distances keep the server's order; the point without cars is left out.
        assertTrue(texts.toString(), texts.indexOf("乙站") < texts.indexOf("丙站") && texts.indexOf("丙站") < texts.indexOf("远站"));
        assertTrue(!texts.contains("空站"));

        ((RecyclerView) around.findViewById(R.id.rl_aroundpoint_pointlist)).getChildAt(0).performClick();
        Intent started = ChooseSteps.started(around);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("302", started.getStringExtra("intent_extra_point_id"));
        assertEquals("1", started.getStringExtra("intent_extra_city_id"));
    }
}
