/*
 * Opens the orders screen from the main menu and checks its two counts. The trip count adds
 * current and past trips, 1 + 2 = 3. The unpaid count takes only the payments with status 1, two
 * of the three.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The side menu's orders item shows the trip and unpaid counts. */
@RunWith(AppTestRunner.class)
public class OrderManagerActivityTest {

    @Test
    public void showsTheTripAndUnpaidCounts() throws Exception {
        ApiServer.shared().answer("/tour/history-list.html", "{\"status\":0,\"data\":{\"dd_now\":[{\"dd_id\":\"1\"}],"
                + "\"dd_old\":[{\"dd_id\":\"2\"},{\"dd_id\":\"3\"}]}}");
        ApiServer.shared().answer("/zzjf/self-service-payment-list.html", "{\"status\":0,\"data\":[{\"status\":1},{\"status\":2},{\"status\":1}]}");
        Activity orders = TripScreens.click(TripScreens.main(), R.id.ll_mainmenu_journey);
        assertTrue(String.valueOf(orders), orders instanceof OrderManagerActivity);
        assertTrue(TripScreens.shows(orders, "3个行程"));
        assertTrue(TripScreens.shows(orders, "2个待支付"));
    }
}
