/*
 * Checks that confirming the bind-email screen with an empty field only shows the email error
 * toast and sends nothing. A filled address is sent with status bind, and the server's message
 * then shows in a dialog. UserStart opens the menu, the profile and the bind screen in turn.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Binding an email from the profile. */
@RunWith(AppTestRunner.class)
public class BindEmailActivityTest {

    @Test
    public void anEmptyEmailIsRefusedAGoodOneIsSent() throws Exception {
        ApiServer.shared().answer("/customer/change-profile.html?type=email", "{\"status\":0,\"msg\":\"验证邮件已发送\"}");
        Activity profile = UserStart.tap(UserStart.menu(R.id.ll_mainmenu_userinfo), R.id.rl_user_info);
        Activity bind = UserStart.tap(profile, R.id.ll_email);
        // The field is still empty here, so this click must stop before any request is made.
        bind.findViewById(R.id.tv_title_bar_right).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_center_email_error), ShadowToast.getTextOfLatestToast());
        // last gives null when no call to the path has been recorded.
        assertNull(ApiServer.shared().last("/customer/change-profile.html"));

        ((EditText) bind.findViewById(R.id.et_email)).setText("a@b.cn");
        bind.findViewById(R.id.tv_title_bar_right).performClick();
        ApiServer.Call call = UserStart.sent("/customer/change-profile.html");
        assertEquals("a@b.cn", call.params.get("email"));
        assertEquals("bind", call.params.get("status"));
        // The dialog text comes from the msg field of the change-profile answer.
        assertEquals("验证邮件已发送", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }
}
