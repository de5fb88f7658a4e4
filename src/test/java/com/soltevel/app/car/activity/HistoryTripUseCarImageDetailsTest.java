/*
 * Shows a trip's before and after car photos paired by slot in a list, taken from the trip details
 * screen. Tapping a photo opens a pager over all of them, which follows drags on its thumbnail
 * strip. The second test checks that blank low slots don't push out photos in higher slots. Both
 * tests start from HistoryTripDetailsActivityTest.details().
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The trip's before and after photos side by side, and the big-photo pager. */
@RunWith(AppTestRunner.class)
public class HistoryTripUseCarImageDetailsTest {

    @Test
    public void rowsPairBeforeAndAfterPhotosAndOpenThePager() throws Exception {
        // Photo URLs point at the stub server so the image tags can be compared exactly.
        String url = ApiServer.shared().url() + "/img/";
        // "before" fills slots 0_p and 1_p and "after" fills only 0_p, so row 1 has no after
        // photo.
        ApiServer.shared().answer("/tour/get-car-camera.html", "{\"status\":0,\"data\":{\"before\":{\"0_p\":\"" + url + "b0.jpg\",\"1_p\":\"" + url
                + "b1.jpg\"},\"after\":{\"0_p\":\"" + url + "a0.jpg\"}}}");
        Activity compare = TripScreens.click(HistoryTripDetailsActivityTest.details(), R.id.tv_query_details);
        assertTrue(String.valueOf(compare), compare instanceof HistoryTripUseCarImageDetails);
        assertTrue(TripScreens.shows(compare, "车辆后方"));
        ListView list = compare.findViewById(R.id.rlv);
        // There are two rows, one per slot. Each row pairs the before and after photo for its
        // slot.
        assertEquals(2, list.getChildCount());
        assertEquals(url + "b0.jpg", list.getChildAt(0).findViewById(R.id.iv_before).getTag());
        assertEquals(url + "a0.jpg", list.getChildAt(0).findViewById(R.id.iv_after).getTag());
        assertEquals(url + "b1.jpg", list.getChildAt(1).findViewById(R.id.iv_before).getTag());
        // The missing after photo for slot 1 leaves the tag null.
        assertEquals(null, list.getChildAt(1).findViewById(R.id.iv_after).getTag());

        list.getChildAt(1).findViewById(R.id.iv_before).performClick();
        Activity pager = Screens.next(compare);
        assertTrue(String.valueOf(pager), pager instanceof UseCarBigImageActivity);
        // pages run before, after of each row: the tapped photo is page 2
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.vp_page)).getCurrentItem());
        // The pager's title combines the slot label with the before-use suffix.
        assertTrue(Screens.texts(pager).contains("车辆后方-用车前"));

        // the thumbnail strip dragged one thumbnail on (each is as wide as the strip): the pager follows it
        View strip = pager.findViewById(R.id.rlv);
        // The touch goes down at the strip's right edge, moves to x -20 and lifts there, a drag of
        // more than one full thumbnail width to the left.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, strip.getWidth() - 1, 1, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, -20, 1, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, -20, 1, 0));
        // After Screens.run, the pager is on page 3, one past the tapped photo.
        Screens.run(pager, 1);
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.vp_page)).getCurrentItem());
    }

    @Test
    public void blankSlotsBeforeFilledOnesKeepTheLaterPhotos() throws Exception {
        String url = ApiServer.shared().url() + "/img/";
        // Only slots 4_p and 5_p have before photos, and there are no after photos.
        ApiServer.shared().answer("/tour/get-car-camera.html", "{\"status\":0,\"data\":{\"before\":{\"4_p\":\"" + url + "b4.jpg\",\"5_p\":\""
                + url + "b5.jpg\"}}}");
        Activity compare = TripScreens.click(HistoryTripDetailsActivityTest.details(), R.id.tv_query_details);
        ListView list = compare.findViewById(R.id.rlv);
        // The list has 6 rows, slots 0 to 5, with slots 0 to 3 blank.
        assertTrue(Screens.until(() -> list.getCount() == 6));
        // Row 5 is built directly from the adapter, because it may not be laid out, and it still
        // carries b5.
        assertEquals(url + "b5.jpg", list.getAdapter().getView(5, null, list).findViewById(R.id.iv_before).getTag());
    }
}
