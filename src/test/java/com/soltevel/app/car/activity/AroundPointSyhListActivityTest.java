/*
 * Opens each point map directly and taps its title-bar list button to reach the matching list
 * screen through Screens.next. After a row is picked, it checks the result intent the list sets.
 * It also checks that ChooseSteps.back brings the pick back to the map's address text.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.list;
import static com.soltevel.app.car.activity.ChooseSteps.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** The syh and change-car point lists, from the list buttons of their maps. */
@RunWith(AppTestRunner.class)
public class AroundPointSyhListActivityTest {

    @Test
    public void syhListPickReturnsItsPointAndCityToTheMap() throws Exception {
        ChooseSteps.user();
        // SYH is the syh points path shared with SyhPointsActivityTest, so the map and its list
        // both read these two points.
        ApiServer.shared().answer(SyhPointsActivityTest.SYH, list(point("401", "东单站", 39.914, 116.41, 2),
                point("402", "王府井站", 39.916, 116.406, 1)));
        // In newIntent's arguments, longitude (116.404) comes before latitude (39.915), followed
        // by the city and district.
        Activity map = Robolectric.buildActivity(SyhPointsActivity.class, SyhPointsActivity.newIntent(
                RuntimeEnvironment.getApplication(), 116.404, 39.915, "北京市", "东城区")).setup().get();
        // Confirms the map has sent its syh request to /choose-car/index.html before the list
        // button is used.
        ChooseSteps.sent(map, "/choose-car/index.html", "syh");
        map.findViewById(R.id.tv_title_bar_right).performClick();
        Activity list = Screens.next(map);
        assertTrue(list instanceof AroundPointSyhListActivity);
        assertTrue(ChooseSteps.until(list, () -> Screens.texts(list).contains("东单站")));
        // Nearest first: 王府井站 is about 140 m away, 东单站 about 550 m.
        ((RecyclerView) list.findViewById(R.id.rl_aroundpoint_pointlist)).getChildAt(0).performClick();
        // The list hands its pick back through setResult: the point id and a city id of 1 travel
        // in the result intent.
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("402", picked.getStringExtra("extra_point_id"));
        assertEquals("1", picked.getStringExtra("extra_city_id"));

        ChooseSteps.back(map, list);
        // Once back on the map, the address text is the picked point's name followed by 入口.
        assertEquals("王府井站入口", ((TextView) map.findViewById(R.id.tv_point_addr)).getText().toString());
    }

    @Test
    public void changeCarListPickIsSelectedOnTheMap() throws Exception {
        // SyhPPointsActivityTest.open opens the change-car map. The test then waits until an
        // address is shown, meaning its points have loaded.
        Activity map = SyhPPointsActivityTest.open();
        ChooseSteps.until(map, () -> ((TextView) map.findViewById(R.id.tv_point_addr)).getText().length() > 0);
        map.findViewById(R.id.tv_title_bar_right).performClick();
        Activity list = Screens.next(map);
        assertTrue(list instanceof AroundPointSyhPListActivity);
        assertTrue(ChooseSteps.until(list, () -> Screens.texts(list).contains("远换车点")));
        RecyclerView rows = list.findViewById(R.id.rl_aroundpoint_pointlist);
        // The last row holds point 501, 远换车点, which is the id expected in the result.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals("501", shadowOf(list).getResultIntent().getStringExtra("extra_point_id"));

        ChooseSteps.back(map, list);
        assertEquals("远换车点入口", ((TextView) map.findViewById(R.id.tv_point_addr)).getText().toString());
    }
}
