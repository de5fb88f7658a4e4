/*
 * Opens a trip's feedback list from its intent and checks the order id sent, the texts of both
 * items, the photo tap that opens the big-photo screen, and that rows without photos hide their
 * image. The last check rebinds a row that had a photo to an item without one.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** A trip's feedback list, its photos and the big photo. */
@RunWith(AppTestRunner.class)
public class FeedbackListActivityTest {

    @Test
    public void listsTheTripsFeedbackWithItsOwnPhotos() throws Exception {
        ReportScreens.device();
        // Two items: the first has one picture and the second has an empty pics array.
        ApiServer.shared().answer("/feed-back/upload.html?action=list", "{\"status\":0,\"data\":["
                + "{\"id\":\"1\",\"time\":\"1500000000\",\"content\":\"座椅脏\",\"pics\":[\"http://127.0.0.1/1.jpg\"]},"
                + "{\"id\":\"2\",\"time\":\"1500000100\",\"content\":\"车窗不能关\",\"pics\":[]}]}");
        // Order id 9001 goes into the intent and comes back as the request's order_id.
        Activity list = Robolectric.buildActivity(FeedbackListActivity.class,
                FeedbackListActivity.createIntent(RuntimeEnvironment.getApplication(), "9001")).setup().get();
        // The second item's text is polled for, so both items have loaded before the checks.
        Screens.until(() -> Screens.texts(list).contains("车窗不能关"));
        assertTrue(Screens.texts(list).contains("座椅脏"));
        assertEquals("9001", ApiServer.shared().last("/feed-back/upload.html").params.get("order_id"));

        ListView rows = list.findViewById(R.id.rlv_trip);
        // Row 1 holds the item with a picture, and tapping its iv_1 starts ShowBigImageActivity.
        ReportScreens.row(rows, 1).findViewById(R.id.iv_1).performClick();
        assertEquals(ShowBigImageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Row 2 belongs to the item with no pictures, so iv_1 is gone.
        assertEquals(View.GONE, ReportScreens.row(rows, 2).findViewById(R.id.iv_1).getVisibility());
        // The list wraps its adapter with headers, so the inner adapter is taken to index the data
        // items directly.
        Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // Rebinding row 1's view to data item 1, the one with empty pics, hides iv_1 again, so a
        // recycled view keeps no stale photo.
        assertEquals(View.GONE, adapter.getView(1, ReportScreens.row(rows, 1), rows).findViewById(R.id.iv_1).getVisibility());
    }
}
