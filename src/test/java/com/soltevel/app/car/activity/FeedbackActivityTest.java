/*
 * Follows one feedback from the settings screen to the feedback history. The unread dot appears
 * first. A bad email is refused without a request. A valid email with a cost type and a gallery
 * photo is then sent, which opens the success screen, and the history shows the reply. The steps
 * share one feedback activity and depend on each canned reply being registered at the start.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.ApiServer;

/** Feedback from the settings, its checks, a gallery photo, the success screen and the history's replies. */
@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void badEmailIsRefusedGoodFeedbackIsSentAndHistoryShowsReplies() throws Exception {
        // Device setup comes before any screen is built.
        ReportScreens.device();
        // An opinion_unread count of 1 makes the feedback screen show its unread dot, which is
        // polled for because it arrives after the screen opens.
        ApiServer.shared().answer("/feedbacknew/unread-quantity.html", "{\"status\":0,\"data\":{\"opinion_unread\":1}}");
        ApiServer.shared().answer("/feedbacknew/add-feedback.html", "{\"status\":0}");
        ApiServer.shared().answer("/feedbacknew/reply-log.html", "{\"status\":0,\"data\":[{\"name\":\"费用问题\",\"time\":\"2017-07-14\","
                + "\"content\":\"多扣了费用\",\"status\":\"2\",\"status_name\":\"客服小李\",\"reply\":\"已退还\",\"reply_time\":\"2017-07-15\"}]}");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_feedback).performClick();
        Activity feedback = Screens.next(settings);
        Screens.until(() -> feedback.findViewById(R.id.v_unReadDot).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.v_unReadDot).getVisibility());

        ((EditText) feedback.findViewById(R.id.et_address)).setText("user@example");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("多扣了费用");
        feedback.findViewById(R.id.tv_submit).performClick();
        // "user@example" has no dot after the @, so submit stops with the email toast.
        assertEquals("请输入合法的Email", ShadowToast.getTextOfLatestToast());
        // No add-feedback call is recorded for the refused email.
        assertNull(ApiServer.shared().last("/feedbacknew/add-feedback.html"));

        ((EditText) feedback.findViewById(R.id.et_address)).setText("user@example.com");
        RadioGroup costs = feedback.findViewById(R.id.rg_fbType1);
        // The second radio in rg_fbType1 is chosen, and it is sent as code "fywt".
        costs.getChildAt(1).performClick();
        String picked = Environment.getExternalStorageDirectory().getPath() + "/DCIM/picked.jpg";
        // A photo file is registered at the picked path so the gallery result can point at it.
        ReportScreens.photo(picked);
        feedback.findViewById(R.id.view_camera).performClick();
        // The camera view opens a popup, and its btn_photo starts the gallery for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        // The gallery result is fed back by hand with the picked file's Uri.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picked))));
        // The thumbnail is polled for because the photo is handled after the result is received.
        Screens.until(() -> feedback.findViewById(R.id.iv_image) != null);
        feedback.findViewById(R.id.tv_submit).performClick();
        // A successful send finishes the feedback screen and opens the success screen.
        Screens.until(feedback::isFinishing);
        Activity success = Screens.next(feedback);
        assertTrue(success instanceof FeedbackSuccessActivity);
        Map<String, String> sent = ApiServer.shared().last("/feedbacknew/add-feedback.html").params;
        assertEquals("user@example.com", sent.get("email"));
        assertEquals("fywt", sent.get("code"));
        // The gallery photo is sent as file0.
        assertNotNull(sent.get("file0"));

        // The success screen's title bar button opens the history.
        success.findViewById(R.id.ib_title_bar_right).performClick();
        Activity history = Screens.next(success);
        // The history's reply text arrives asynchronously, so the test waits for it before
        // checking the rest.
        Screens.until(() -> Screens.texts(history).contains("已退还"));
        assertTrue(Screens.texts(history).containsAll(java.util.Arrays.asList("费用问题", "多扣了费用", "客服小李", "已退还")));
    }
}
