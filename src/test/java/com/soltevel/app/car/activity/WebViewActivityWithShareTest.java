/*
 * Opens the share web page with a trip id and checks its sharing. The title-bar button opens a
 * dialog whose WeChat item sends a session share built from the share-contents answer; a bridge
 * call that needs auth turns the timeline tap into a WeChat sign-in first, after which the auth
 * code goes to the server and the timeline share follows. A second test checks that the back key
 * steps through the WebView's history before opening the main screen.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.utils.JsCallJavascriptInterface;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.ApiServer;

/** The share page's share dialog, to a WeChat friend, and the red packet's share after WeChat's sign-in. */
@RunWith(AppTestRunner.class)
public class WebViewActivityWithShareTest {

    @Test
    public void friendShareGoesToWeChatAndTheRedPacketSharesOnceSignedIn() throws Exception {
        ReportScreens.device();
        ApiServer.shared().answer("/share/get-share-contents.html", "{\"status\":0,\"data\":{\"title\":\"行程分享\","
                + "\"content\":\"我刚刚用车\",\"url\":\"http://127.0.0.1/s.html\",\"desc\":\"d\",\"need_auth\":0}}");
        Activity page = Robolectric.buildActivity(WebViewActivityWithShare.class, WebViewActivityWithShare.newIntentWithMain(
                RuntimeEnvironment.getApplication(), "分享", "http://127.0.0.1/trip.html", 2, "9001", false)).setup().get();
        // The trip id 9001 passed in the intent goes out as dd_id.
        assertEquals("9001", ReportScreens.sent("/share/get-share-contents.html").get("dd_id"));
        // Repeats the tap until a dialog appears rather than relying on the first one.
        Screens.until(() -> {
            page.findViewById(R.id.tv_title_bar_right).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        // The friend item sends a session-scene message whose title, description and URL all come
        // from the share-contents answer.
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.getLastReqForTest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals("行程分享", share.message.title);
        assertEquals("我刚刚用车", share.message.description);
        assertEquals("http://127.0.0.1/s.html", ((WXWebpageObject) share.message.mediaObject).webpageUrl);

        // The page's bridge is registered on the WebView under android_ydyc.
        JsCallJavascriptInterface bridge = (JsCallJavascriptInterface) shadowOf((WebView) page.findViewById(R.id.wv_content))
                .getJavascriptInterface("android_ydyc");
        // need_auth 1 makes the next share wait for WeChat sign-in.
        bridge.shareToWeChat("{\"need_auth\":1,\"title\":\"红包\",\"content\":\"领红包\",\"url\":\"http://127.0.0.1/r.html\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat_timeline).performClick();
        // The timeline tap sends an auth request instead, with state toWeChatSpace, and closes the
        // dialog.
        assertEquals("toWeChatSpace", ((SendAuth.Req) WXAPIFactory.getLastReqForTest()).state);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        ApiServer.shared().answer("/wei-xin/weixin-auth.html", "{\"status\":0,\"msg\":\"ok\"}");
        // Opens the activity started for WeChat's answer, which posts the auth code to the server.
        ReportScreens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(WXAPIFactory.getLastAuthCodeForTest(), ReportScreens.sent("/wei-xin/weixin-auth.html").get("code"));
        // Once sign-in is accepted, the pending red-packet share goes out on the timeline with the
        // bridge call's title and URL.
        assertTrue(Screens.until(() -> WXAPIFactory.getLastReqForTest() instanceof SendMessageToWX.Req));
        SendMessageToWX.Req redPacket = (SendMessageToWX.Req) WXAPIFactory.getLastReqForTest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, redPacket.scene);
        assertEquals("红包", redPacket.message.title);
        assertEquals("http://127.0.0.1/r.html", ((WXWebpageObject) redPacket.message.mediaObject).webpageUrl);
    }

    @Test
    public void backStepsThroughThePageBeforeItOpensTheMainScreen() {
        ReportScreens.device();
        Activity page = Robolectric.buildActivity(WebViewActivityWithShare.class, WebViewActivityWithShare.newIntentWithMain(
                RuntimeEnvironment.getApplication(), "活动", "http://127.0.0.1/a.html", 3, "7", true)).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.wv_content));
        // With history to go back to, back navigates the WebView once and starts nothing.
        web.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertNull(shadowOf(page).getNextStartedActivity());
        web.setCanGoBack(false);
        // With no history left, back opens the main screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
