/*
 * Runs real-name authentication, reached from the user center, through its three steps. Each step
 * is filled by taking photos and, in step one, by entering a name and id number. The first test
 * submits everything and checks the upload's fields. The second pauses after step one, reopens the
 * screen, and expects the entered name restored from the resume cache. auth opens the screen and
 * waits for its licence-info request; idCard fills step one.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** Real-name auth from the user center, in three steps with a resume cache. */
@RunWith(AppTestRunner.class)
public class UserAuthActivityTest {

    /**
     * Kept so the resume test can tap the same row again after pausing the first screen.
     */
    private Activity center;

    private Activity auth() throws Exception {
        // Prepared before any photo step runs.
        Screens.mediaStore();
        ApiServer.shared().answer("/user-center/license-info.html", "{\"status\":0,\"data\":{\"status\":0}}");
        center = UserStart.menu(R.id.ll_mainmenu_userinfo);
        Activity auth = UserStart.tap(center, R.id.ll_driving_licence_auth);
        // Waits for the licence-info answer so later field edits are not overwritten.
        UserStart.sent("/user-center/license-info.html");
        return auth;
    }

    private static void idCard(Activity auth) throws Exception {
        // An id card photo, then a name and an 18-digit id number.
        UserStart.photo(auth, R.id.iv_userauth_idcard);
        ((EditText) auth.findViewById(R.id.et_userauth_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_userauth_num)).setText("110101199001011234");
    }

    @Test
    public void theThreeStepsSubmit() throws Exception {
        ApiServer.shared().answer("/license/upload.html", "{\"status\":0}");
        Activity auth = auth();
        idCard(auth);
        auth.findViewById(R.id.btn_userauth_next_step1).performClick();
        UserStart.photo(auth, R.id.tv_userauth_drivingfrontCamera);
        UserStart.photo(auth, R.id.iv_userauth_drivingback);
        auth.findViewById(R.id.btn_userauth_next_step2).performClick();
        UserStart.photo(auth, R.id.tv_userauth_portraitCamera);
        auth.findViewById(R.id.btn_userauth_next_step3).performClick();
        ApiServer.Call call = UserStart.sent("/license/upload.html");
        assertEquals("张三", call.params.get("ic_name"));
        assertEquals("110101199001011234", call.params.get("ic_no"));
        // file4 is checked only for presence; it follows the portrait photo of step three.
        assertTrue(call.params.get("file4") != null);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void theResumeCacheRestoresTheStep() throws Exception {
        Activity auth = auth();
        idCard(auth);
        auth.findViewById(R.id.btn_userauth_next_step1).performClick();
        // Pausing is what writes the resume cache, and the fresh screen reads it on opening.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(auth);
        Activity again = UserStart.tap(center, R.id.ll_driving_licence_auth);
        UserStart.sent("/user-center/license-info.html");
        assertEquals("张三", ((EditText) again.findViewById(R.id.et_userauth_name)).getText().toString());
        // The restored name must also appear somewhere in the visible text, not only in the field.
        assertTrue(Screens.texts(again).contains("张三"));
    }
}
