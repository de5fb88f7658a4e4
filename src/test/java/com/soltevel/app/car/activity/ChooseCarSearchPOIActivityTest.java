/*
 * Checks that a place picked on the destination search comes back as name, latitude and longitude.
 * It also checks that the search history, seen on freshly opened search screens, keeps only the
 * two latest picks. pick feeds PoiSearch a one-place test result, types the name and taps the row
 * found. tearDown clears that result.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.car;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

/** The destination search. */
@RunWith(AppTestRunner.class)
public class ChooseCarSearchPOIActivityTest {

    @After
    public void tearDown() {
        PoiSearch.setTestResult(null);
    }

    @Test
    public void pickedPlaceReturnsItsNameAndPositionAndHistoryKeepsTheLastTwo() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        choose.findViewById(R.id.tv_end_point_name).performClick();
        Activity search = Screens.next(choose);
        Intent picked = pick(search, "故宫", 39.916);
        assertEquals("故宫", picked.getStringExtra("extra_poi_name"));
        assertEquals(39.916, picked.getDoubleExtra("extra_poi_lat", 0), 1e-9);
        // Every place is made at longitude 116.39, so only the latitude tells them apart.
        assertEquals(116.39, picked.getDoubleExtra("extra_poi_lng", 0), 1e-9);

        // Each pick runs on a new screen, so the history outlives the screen that made it.
        pick(open(), "景山", 39.92);
        pick(open(), "北海", 39.925);
        List<String> texts = Screens.texts(open());
        // After three picks the oldest, 故宫, has dropped out while the two later ones remain.
        assertTrue(texts.toString(), texts.contains("北海") && texts.contains("景山") && !texts.contains("故宫"));
    }

    private static Activity open() {
        // Built and set up directly rather than started by another screen, so each call gives a
        // separate search screen.
        return Robolectric.buildActivity(ChooseCarSearchPOIActivity.class,
                ChooseCarSearchPOIActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), true)).setup().get();
    }

    /** Types the name, taps the place that the search finds, and gives back what the screen returns. */
    private static Intent pick(Activity search, String name, double lat) {
        PoiInfo place = new PoiInfo();
        place.name = name;
        place.address = name + "路";
        place.location = new LatLng(lat, 116.39);
        PoiSearch.setTestResult(Collections.singletonList(place));
        ((EditText) search.findViewById(R.id.et_title_bar_title)).setText(name);
        ListView list = search.findViewById(R.id.rlv);
        // The row is tapped only once the adapter holds more than one item; position 1 is the row
        // clicked.
        ChooseSteps.until(search, () -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // The screen must finish with RESULT_OK for its result intent to carry the pick.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }
}
