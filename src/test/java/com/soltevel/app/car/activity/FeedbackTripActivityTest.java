/*
 * Opens trip feedback from the trip tab menu. An empty submit shows a toast and sends nothing.
 * Text and one camera photo are then submitted, which closes the screen and sends the content,
 * order id and photo.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Feedback on the trip with photos, from the trip tab's menu. */
@RunWith(AppTestRunner.class)
public class FeedbackTripActivityTest {

    @Test
    public void textAndPhotosAreSent() throws Exception {
        ApiServer.shared().answer("/feed-back/upload.html?action=upload", "{\"status\":0,\"msg\":\"反馈成功\"}");
        // The trip tab comes from CarEvaluationActivityTest.tripTab, and the expected order id 902
        // belongs to that trip.
        Activity feedback = TripScreens.click(CarEvaluationActivityTest.tripTab(), R.id.tv_feedback);
        assertTrue(String.valueOf(feedback), feedback instanceof FeedbackTripActivity);

        feedback.findViewById(R.id.tv_submit).performClick();
        // With no text, submit shows upload_feedback_content_null and makes no upload call.
        assertEquals(feedback.getString(R.string.upload_feedback_content_null), ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.shared().last("/feed-back/upload.html"));

        ((EditText) feedback.findViewById(R.id.et_content)).setText("空调不制冷");
        GridView photos = feedback.findViewById(R.id.gv);
        // A click on grid cell 0 with no view starts the camera, and TripScreens.camera answers it
        // with a photo.
        photos.performItemClick(null, 0, 0);
        TripScreens.camera(feedback);
        // The test polls until the grid counts two cells after the photo is added.
        assertTrue(Screens.until(() -> photos.getCount() == 2));
        feedback.findViewById(R.id.tv_submit).performClick();
        // The screen finishes on a successful upload, so the sent call is read only after that.
        assertTrue(Screens.until(feedback::isFinishing));
        ApiServer.Call sent = ApiServer.shared().last("/feed-back/upload.html");
        assertEquals("空调不制冷", sent.params.get("content"));
        assertEquals("902", sent.params.get("order_id"));
        // The photo is sent under file1.
        assertNotNull(sent.params.get("file1"));
        // The server's msg is shown as the toast.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }
}
