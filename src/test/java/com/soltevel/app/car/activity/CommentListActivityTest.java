/*
 * Checks that the evaluation list, opened from the trip details, shows the first page from offset
 * 0 for order 7. A row's photo must open full size. On reaching the end the list asks for the next
 * page from offset 10 and appends it. page builds the answers, and the scroll loop drives the list
 * to its last row before the idle state is reported.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.view.RefreshableListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The trip's evaluations, from the trip details, page by page. */
@RunWith(AppTestRunner.class)
public class CommentListActivityTest {

    private static String page(int from, int count) throws Exception {
        StringBuilder data = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // Rows run from from to from + count - 1. Only row 1 gets a photo URL on ApiServer and
            // the rest get an empty string, and each row's single answer shows as 车况:评价 plus its
            // id.
            data.append(data.length() > 0 ? "," : "").append("{\"id\":\"").append(i).append("\",\"time\":\"1700000000\",\"content\":[{\"question\":\"车况\",\"question_option\":\"评价")
                    .append(i).append("\"}],\"pics\":[\"").append(i == 1 ? ApiServer.shared().url() + "/p1.jpg" : "").append("\"]}");
        }
        return "{\"status\":0,\"data\":[" + data + "]}";
    }

    @Test
    public void theListPagesAndItsPhotosOpenBig() throws Exception {
        ApiServer.shared().answer("/api/upload_comment.php", page(1, 10));
        Activity comments = TripScreens.click(HistoryTripDetailsActivityTest.details(), R.id.ll_evaluation);
        assertTrue(String.valueOf(comments), comments instanceof CommentListActivity);
        assertTrue(TripScreens.shows(comments, "车况:评价1"));
        assertEquals("0", ApiServer.shared().last("/api/upload_comment.php").params.get("offset"));
        assertEquals("7", ApiServer.shared().last("/api/upload_comment.php").params.get("order_id"));

        ListView list = comments.findViewById(R.id.rlv_trip);
        // List positions count from the adapter's top, so subtracting the first visible position
        // turns position 1 into a child index.
        View photo = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_1); // the first row
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        Intent big = shadowOf(comments).getNextStartedActivity();
        assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
        // The full-size screen gets the same URL that the row's photo came from.
        assertEquals(ApiServer.shared().url() + "/p1.jpg", big.getStringExtra("intent_image_url"));

        // scrolled to the end, the next page is asked from the rows held
        ApiServer.shared().answer("/api/upload_comment.php", page(11, 2));
        // Each round scrolls by one list height, and the loop stops once the last position is
        // visible.
        assertTrue(Screens.until(() -> {
            list.scrollListBy(list.getHeight());
            return list.getLastVisiblePosition() == list.getCount() - 1;
        }));
        ((RefreshableListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 10 + 2 = 12 data rows once header and footer views are left out.
        assertTrue(Screens.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12));
        assertEquals("10", ApiServer.shared().last("/api/upload_comment.php").params.get("offset"));
    }
}
