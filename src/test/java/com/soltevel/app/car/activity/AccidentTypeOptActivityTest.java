/*
 * Walks the single-vehicle report from AccidentTypeOptActivity through the instructions screen to
 * the upload screen with Screens.next, answering ApiServer's c_info and upload actions. The three
 * photo slots are filled through faked camera results. The final upload request is then checked
 * for its type and number of files.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import standin.ApiServer;

/** The single-vehicle accident flow, from the type choice to the done screen. */
@RunWith(AppTestRunner.class)
public class AccidentTypeOptActivityTest {

    @Test
    public void singleAccidentNeedsThreePhotosThenUploadsThem() throws Exception {
        ReportScreens.device();
        ApiServer.shared().answer("/accident/upload.html?action=c_info", "{\"status\":0,\"data\":[]}");
        ApiServer.shared().answer("/accident/upload.html?action=upload", "{\"status\":0,\"msg\":\"ok\"}");
        // ReportScreens.launch is given how to start the type screen from a host, here for order
        // 9001.
        Activity type = ReportScreens.launch(host -> AccidentTypeOptActivity.start(host, "9001"));
        type.findViewById(R.id.iv_single).performClick();
        Activity instructions = Screens.next(type);
        // The info request carries the order id that the flow was started with.
        assertEquals("9001", ReportScreens.sent("/accident/upload.html").get("order_id"));
        instructions.findViewById(R.id.tv_submit).performClick();
        Activity upload = Screens.next(instructions);

        // The shot file on external storage, given to ReportScreens.photo before each camera
        // result is returned.
        String shot = Environment.getExternalStorageDirectory().getPath() + "/YiDu/Car/accident/accident .jpg";
        int[] slots = {R.id.iv_pic_1, R.id.iv_pic_2, R.id.iv_pic_3};
        for (int slot : slots) {
            // Submit must stay disabled until all three slots hold a photo, so it is checked
            // before each of the three taps.
            assertFalse(upload.findViewById(R.id.tv_submit).isEnabled());
            upload.findViewById(slot).performClick();
            // The tap starts the camera for a result. The plain started-activity queue is drained
            // as well, so the later Screens.next does not pick up the camera intent.
            ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
            shadowOf(upload).getNextStartedActivity();
            ReportScreens.photo(shot);
            // The camera answers RESULT_OK with no data intent.
            shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
        }
        // Waits for the photos to be handled by idling the looper every 20 ms, up to 500 times
        // (about 10 s), until submit becomes enabled.
        for (int i = 0; i < 500 && !upload.findViewById(R.id.tv_submit).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(upload.findViewById(R.id.tv_submit).isEnabled());
        upload.findViewById(R.id.tv_submit).performClick();
        Activity done = Screens.next(upload);
        assertEquals(AccidentUoLoadDoneActivity.class, done == null ? null : done.getClass());
        Map<String, String> sent = ApiServer.shared().last("/accident/upload.html").params;
        // type 2 is what this single-vehicle flow sends. A file3 with no file4 shows that the
        // three slots, and nothing more, were uploaded.
        assertEquals("2", sent.get("type"));
        assertTrue(sent.containsKey("file3") && !sent.containsKey("file4"));
    }
}
