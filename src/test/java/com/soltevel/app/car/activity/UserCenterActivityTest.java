/*
 * Checks the user center opened from the side menu. Logout confirms through a dialog, deletes the
 * push registration, calls logout, and returns to Home through the main screen. Without a
 * nickname, the phone number is shown with its middle digits masked.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/** The user center from the side menu; logout. */
@RunWith(AppTestRunner.class)
public class UserCenterActivityTest {

    @Test
    public void logoutSendsTheTwoRequestsAndReturnsHome() throws Exception {
        ApiServer.shared().answer("/login/logout.html", "{\"status\":0,\"msg\":\"ok\"}");
        Activity center = UserStart.menu(R.id.ll_mainmenu_userinfo);
        // The stored user's name is shown on opening.
        assertTrue(Screens.texts(center).contains("张三"));
        center.findViewById(R.id.tv_logout).performClick();
        // The logout confirmation dialog's right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Gives the two logout requests time to be sent.
        Screens.run(center, 20);
        assertEquals("del", ApiServer.shared().last("/token/register-push.html").params.get("action"));
        assertTrue(ApiServer.shared().last("/login/logout.html") != null);
        // The intent the user center started is delivered to the main screen as a new intent, and
        // that is what makes it start Home.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(UserStart.main, shadowOf(center).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), shadowOf(UserStart.main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANicknameShowsTheMaskedPhone() throws Exception {
        // An empty name makes the screen fall back to the mobile number.
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"\",\"mobile\":\"13800000001\",\"car_begin\":-1}}");
        Activity center = UserStart.menu(R.id.ll_mainmenu_userinfo);
        // The first three and last four digits are kept and the middle four replaced, so
        // 13800000001 shows as 138****0001.
        assertEquals("138****0001", ((TextView) center.findViewById(R.id.tv_phone)).getText().toString());
    }
}
