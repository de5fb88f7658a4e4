/*
 * Serves list answers built by page through ApiServer and opens AccidentListActivity for trip
 * 9001. It checks the first page's offset and that recycled row views show only their own photos.
 * It also checks that scrolling to the end loads a second page at offset 10.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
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

/** A trip's accident list, ten a page, with each record's photos. */
@RunWith(AppTestRunner.class)
public class AccidentListActivityTest {

    /**
     * Builds a status-0 answer holding a number of records equal to rows, with ids 0 to rows − 1.
     * Only row 0 gets pics, so page(10, x) has one record with photos and nine without, and
     * page(3, "") has three records without any.
     */
    private static String page(int rows, String pics) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            data.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"time\":\"1500000000\",\"content\":\"擦碰")
                    .append(i).append("\",\"pics\":[").append(i == 0 ? pics : "").append("]}");
        }
        return "{\"status\":0,\"data\":[" + data + "]}";
    }

    @Test
    public void pagesByTenAndRowsShowOnlyTheirOwnPhotos() throws Exception {
        ReportScreens.device();
        ApiServer.shared().answer("/accident/upload.html?action=list", page(10, "\"http://127.0.0.1/a.jpg\""));
        Activity list = Robolectric.buildActivity(AccidentListActivity.class,
                AccidentListActivity.createIntent(RuntimeEnvironment.getApplication(), "9001")).setup().get();
        ListView rows = list.findViewById(R.id.rlv_trip);
        // The ListView wraps its adapter to add header or footer views; the wrapped adapter counts
        // records only.
        Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // The first page arrives on another thread, so the test waits until its ten rows are in.
        Screens.until(() -> adapter.getCount() == 10);
        assertEquals("0", ReportScreens.sent("/accident/upload.html").get("offset"));

        View row = adapter.getView(0, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_1).getVisibility());
        // Row 1 is drawn into row 0's view, so a recycled row must hide the photo that row 0
        // showed.
        assertEquals(View.GONE, adapter.getView(1, row, rows).findViewById(R.id.iv_1).getVisibility());

        // The next answer has three records, fewer than ten, for the second page.
        ApiServer.shared().answer("/accident/upload.html?action=list", page(3, ""));
        rows.setSelection(adapter.getCount());
        // After the last row becomes visible, the list is cast to its own OnScrollListener and
        // told that scrolling went idle. This is the point at which the next page is requested.
        Screens.until(() -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        ((AbsListView.OnScrollListener) rows).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.until(() -> adapter.getCount() == 13);
        // The second request's offset equals the count already loaded, 10, and the list grows to
        // 10 + 3 = 13.
        assertEquals("10", ApiServer.shared().last("/accident/upload.html").params.get("offset"));
        assertEquals(13, adapter.getCount());
    }
}
