/*
 * Exercises the invite page two ways: from the signed-in user center menu, checking the content
 * request's type, the copied code and that the WeChat buttons neither start anything nor close the
 * page; and from a web page's bridge for a guest who has passed the guide, checking the invite
 * text still loads.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.utils.JsCallJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The invite page from the user center: its text, copying the code, WeChat share. */
@RunWith(AppTestRunner.class)
public class ShareActivityTest {

    @Test
    public void copyPutsTheCodeOnTheClipboard() throws Exception {
        ApiServer.shared().answer("/share/get-share-contents.html", "{\"status\":0,\"data\":{\"title\":\"邀请\","
                + "\"content\":\"邀请好友得优惠券\",\"url\":\"http://127.0.0.1/invite\",\"desc\":\"d\",\"create_time\":1500000000}}");
        Activity share = UserStart.tap(UserStart.menu(R.id.ll_mainmenu_userinfo), R.id.tv_usercenter_shareCode);
        // The page asks for share contents with type 1.
        assertEquals("1", UserStart.sent("/share/get-share-contents.html").params.get("type"));
        assertTrue(Screens.texts(share).contains("邀请好友得优惠券"));
        share.findViewById(R.id.tv_share_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code copies it verbatim, A1B2C3, with nothing added.
        assertEquals("A1B2C3", clipboard.getText().toString());
        // No WeChat on the device: the share is not delivered and the page stays.
        share.findViewById(R.id.tv_wechat).performClick();
        share.findViewById(R.id.tv_wechat_timeline).performClick();
        // Neither WeChat button starts an activity.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertTrue(!share.isFinishing());
    }

    @Test
    public void aGuestFromAWebPageSeesTheInviteText() throws Exception {
        ApiServer.shared().answer("/share/get-share-contents.html", "{\"status\":0,\"data\":{\"content\":\"邀请好友得优惠券\"}}");
        Screens.device();
        // Marking the guide as shown sends the splash straight to the home screen rather than the
        // guide.
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
        Activity home = Screens.next(Screens.start(SplashActivity.class));
        new JsCallJavascriptInterface(home).startShareCodeActivity();
        Activity share = Screens.next(home);
        // Lets the content request finish before its text is looked for.
        PayFlow.settle();
        assertTrue(Screens.texts(share).contains("邀请好友得优惠券"));
    }
}
