/*
 * Checks the point search reached from two lists: the choose-car around list and the
 * AroundPointSyhList screen. A typed filter narrows the rows to points whose name or address holds
 * the text. Picking a row sets a result with the point and city ids and records the name in the
 * search history pref. The list screen then carries the pick on.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.car;
import static com.soltevel.app.car.activity.ChooseSteps.list;
import static com.soltevel.app.car.activity.ChooseSteps.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** Searching the points by name or address, with history. */
@RunWith(AppTestRunner.class)
public class SearchYiduPointActiviityTest {

    /**
     * Its name 金鱼站 holds neither filter, but its address 王府井北口 holds both 王府 and 北口, so this is
     * the row that tests matching by address.
     */
    private static final String BY_ADDRESS = "{\"id\":\"603\",\"name\":\"金鱼站\",\"addr\":\"王府井北口\",\"addr_wei\":39.918,"
            + "\"addr_jing\":116.409,\"wd_city_id\":\"2\",\"car_avail_num\":1}";

    @Test
    public void filterMatchesNameOrAddressAndThePickIsRecorded() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        ApiServer.shared().answer("/choose-car/index.html?action=around", list(point("601", "王府井站", 39.916, 116.406, 2),
                point("602", "东单站", 39.914, 116.41, 1), BY_ADDRESS));
        choose.findViewById(R.id.tv_start_point_name).performClick();
        Activity around = Screens.next(choose);
        // Waits for the points answer to show before the search screen is opened.
        ChooseSteps.until(around, () -> Screens.texts(around).contains("东单站"));
        around.findViewById(R.id.ll_search_yidu_wd).performClick();
        Activity search = Screens.next(around);
        assertTrue(search instanceof SearchYiduPointActiviity);

        ((EditText) search.findViewById(R.id.et_title_bar_title)).setText("王府");
        ListView rows = search.findViewById(R.id.rlv);
        // The refresh header is row 0 and the clear-history footer the last row.
        assertEquals(2, rows.getAdapter().getCount() - 2);
        // Position 2 is the second match, after the header at 0.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 0);
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Nearest first: the second match is the one found by its address.
        assertEquals("603", picked.getStringExtra(SearchYiduPointActiviity.EXTRA_POI_ID));
        assertEquals("2", picked.getStringExtra("extra_poi_city_id"));
        // The history pref is a single string, so the pick is checked by the name it contains.
        assertTrue(AppManager.getInstance().getPrefs().getString("prefs_search_point", "").contains("金鱼站"));

        // After the result goes back, the around list starts its next screen with the point id as
        // intent_extra_point_id.
        ChooseSteps.back(around, search);
        assertEquals("603", ChooseSteps.started(around).getStringExtra("intent_extra_point_id"));
    }

    @Test
    public void syhSearchReturnsThePointThroughTheSyhList() throws Exception {
        ChooseSteps.user();
        ApiServer.shared().answer(SyhPointsActivityTest.SYH, list(point("601", "王府井站", 39.916, 116.406, 2), BY_ADDRESS));
        Activity syhList = org.robolectric.Robolectric.buildActivity(AroundPointSyhListActivity.class,
                AroundPointSyhListActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 116.404, 39.915,
                        "北京市", "东城区")).setup().get();
        ChooseSteps.until(syhList, () -> Screens.texts(syhList).contains("金鱼站"));
        syhList.findViewById(R.id.ll_search_yidu_wd).performClick();
        Activity search = Screens.next(syhList);
        ((EditText) search.findViewById(R.id.et_title_bar_title)).setText("北口");
        ListView rows = search.findViewById(R.id.rlv);
        // 北口 matches only 金鱼站, by its address, so one row sits between the header and footer, at
        // position 1.
        assertEquals(1, rows.getAdapter().getCount() - 2);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        ChooseSteps.back(syhList, search);
        // The AroundPointSyhList screen sets its own result from the pick, under extra_point_id
        // and extra_city_id rather than the search screen's keys.
        assertEquals("603", shadowOf(syhList).getResultIntent().getStringExtra("extra_point_id"));
        assertEquals("2", shadowOf(syhList).getResultIntent().getStringExtra("extra_city_id"));
    }
}
