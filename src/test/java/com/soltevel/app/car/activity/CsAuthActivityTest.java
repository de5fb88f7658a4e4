/*
 * Covers the student card entry in the user center. The shared helper `studentRow` serves user
 * info with the feature enabled and a chosen auth status, then taps the card row. Status 1 leads
 * to the form with year pickers and a photo upload. Status 4 leads to an info screen that shows
 * the refusal reason. `pick` confirms a picker dialog without changing its value.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/** The student card from the user center: years and month, photo upload; its status. */
@RunWith(AppTestRunner.class)
public class CsAuthActivityTest {

    /**
     * The status is spliced into the cs_id_card_auth field. The tests use 1 for the upload form
     * and 4 for the refused info screen.
     */
    private static Activity studentRow(int status) throws Exception {
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"张三\",\"car_begin\":-1,"
                + "\"cs_id_card_auth_enable\":1,\"cs_id_card_auth\":" + status + "}}");
        return UserStart.tap(UserStart.menu(R.id.ll_mainmenu_userinfo), R.id.ll_cs_card);
    }

    /**
     * This taps the row to open its picker, then confirms through the title bar of the newest
     * dialog, so it relies on that dialog being the picker just opened.
     */
    private static void pick(Activity activity, int row) {
        activity.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_bar_right).performClick();
    }

    @Test
    public void theStudentCardIsUploaded() throws Exception {
        ApiServer.shared().answer("/student-validate/upload-info.html", "{\"status\":0,\"msg\":\"已提交\"}");
        // The media store is prepared before the photo step, which needs it to save the shot.
        Screens.mediaStore();
        Activity auth = studentRow(1);
        // btn_next starts disabled, and both picks are made before it is tapped to open the upload
        // screen.
        assertFalse(auth.findViewById(R.id.btn_next).isEnabled());
        pick(auth, R.id.ll_admission_time);
        pick(auth, R.id.ll_year_system);
        Activity upload = UserStart.tap(auth, R.id.btn_next);
        UserStart.photo(upload, R.id.tv_camera);
        upload.findViewById(R.id.tv_nextstep).performClick();
        ApiServer.Call call = UserStart.sent("/student-validate/upload-info.html");
        // After both pickers are confirmed unchanged, the sent year is 5.
        assertEquals("5", call.params.get("year"));
        // The photo goes up as the compressed file compresscs.jpg.
        assertEquals("compresscs.jpg", call.params.get("file"));
        assertTrue(upload.isFinishing());
    }

    @Test
    public void theInfoShowsTheRefusalAndItsReason() throws Exception {
        ApiServer.shared().answer("/student-validate/get-info.html", "{\"status\":0,\"data\":{\"auth\":4,\"auth_desc\":\"照片不清晰\",\"name\":\"张三\"}}");
        Activity info = studentRow(4);
        // Looking up the sent call confirms the info screen requested get-info before its text is
        // checked.
        UserStart.sent("/student-validate/get-info.html");
        assertTrue(Screens.texts(info).contains("照片不清晰"));
        // A refused status of 4 shows the tv_repeat action.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_repeat).getVisibility());
    }
}
