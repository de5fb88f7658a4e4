/*
 * Opens the trip list from the journey menu, with one current trip and two past trips answered,
 * then taps rows by position. The unpaid trip opens PayOrderActivity and the finished one opens
 * HistoryTripDetailsActivity. After a restart, the current trip returns to MainActivity and closes
 * the list.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The trip list, current trip first, opens each trip by its state. */
@RunWith(AppTestRunner.class)
public class TripManageActivityTest {

    @Test
    public void rowsOpenTheScreenOfTheirState() throws Exception {
        // Row positions follow from this answer: 1 is current trip 1, 2 is unpaid trip 2, 3 is
        // finished trip 3; position 0 is never tapped.
        ApiServer.shared().answer("/tour/history-list.html", "{\"status\":0,\"data\":{\"dd_now\":[{\"dd_id\":\"1\",\"status\":\"进行中\"}],"
                + "\"dd_old\":[{\"dd_id\":\"2\",\"status\":\"待付费\",\"chepai\":\"京A0002\"},{\"dd_id\":\"3\",\"status\":\"已完成\"}]}}");
        Activity orders = TripScreens.click(TripScreens.main(), R.id.ll_mainmenu_journey);
        Activity trips = TripScreens.click(orders, R.id.tv_orderManager_journeyManager);
        assertTrue(String.valueOf(trips), trips instanceof TripManageActivity);
        assertTrue(TripScreens.shows(trips, "京A0002"));
        assertTrue(TripScreens.shows(trips, trips.getString(R.string.trip_manage_current_trip)));
        // The first page is requested with offset 0.
        assertEquals("0", ApiServer.shared().last("/tour/history-list.html").params.get("offset"));

        ListView list = trips.findViewById(R.id.rlv_trip);
        // Position 2 is trip 2, whose 待付费 state leads to payment with its id as the order id.
        list.performItemClick(null, 2, 0);
        Intent pay = shadowOf(trips).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("intent_extra_order_id"));
        list.performItemClick(null, 3, 0);
        Intent details = shadowOf(trips).getNextStartedActivity();
        assertEquals(HistoryTripDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the id under the ddid extra, not intent_extra_order_id.
        assertEquals("3", details.getStringExtra("ddid"));
        // back from the details: the list empties for its reload, and its next layout pass sees no stale count
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(trips);
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        assertTrue(TripScreens.shows(trips, "京A0002"));
        // Position 1, the ongoing trip, goes back to the main screen instead of a details screen,
        // and the list finishes.
        list.performItemClick(null, 1, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(trips).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trips.isFinishing());
    }
}
