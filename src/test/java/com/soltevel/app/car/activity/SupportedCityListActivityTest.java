/*
 * Opens the supported city list from settings. ApiServer answers both the district/street request
 * and the user info request with the same two cities. The test taps the second city and delivers
 * the resulting intent to UserStart.main as a new intent. The main page's map must then center on
 * that city's latitude.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.SupportMapFragment;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.fragment.MainPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** Picking a supported city moves the main screen's map to it. */
@RunWith(AppTestRunner.class)
public class SupportedCityListActivityTest {

    /**
     * Two cities, id 1 and id 2, with the coordinates the map is checked against.
     */
    private static final String CITIES = "[{\"id\":\"1\",\"cname\":\"北京市\",\"lat\":39.915,\"lng\":116.404},"
            + "{\"id\":\"2\",\"cname\":\"上海市\",\"lat\":31.23,\"lng\":121.47}]";

    @Test
    public void pickingACityOpensTheMapOnIt() throws Exception {
        ApiServer.shared().answer("/api/get_dist_street_info.php", "{\"status\":0,\"data\":{\"city_arr\":" + CITIES + ",\"dist_arr\":[]}}");
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"张三\",\"car_begin\":-1,\"city_arr\":" + CITIES + "}}");
        Activity cities = UserStart.tap(UserStart.menu(R.id.ll_mainmenu_setting), R.id.tv_supported_city);
        UserStart.sent("/customer/info.html");
        ListView list = (ListView) cities.findViewById(R.id.rlv);
        // Position 2 picks the second city, id 2, so one row comes before the cities in this list.
        shadowOf(list).performItemClick(2);
        assertEquals("2", shadowOf(cities).peekNextStartedActivity().getStringExtra("intent_extra_city_id"));
        // The city list does not reach the main screen by itself here; its started intent is
        // handed to UserStart.main through onNewIntent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(UserStart.main, shadowOf(cities).getNextStartedActivity());
        MainPageFragment page = (MainPageFragment) UserStart.main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        BaiduMap map = ((SupportMapFragment) page.getChildFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        UserStart.sent("/customer/info.html");
        // 31.23 is the latitude of city 2 in CITIES, compared with a tolerance of 1e-6.
        assertEquals(31.23, map.getMapStatus().target.latitude, 1e-6);
    }
}
