package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.utils.JsCallJavascriptInterface;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ApiServer;

/** The app's web pages, their links and the page's bridge android_ydyc. */
@RunWith(AppTestRunner.class)
public class WebViewActvityTest {

    @Test
    public void linksAndTheBridgeGoThroughTheApp() throws Exception {
        ReportScreens.device();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The brand item in settings opens a web page titled with setting_brand.
        settings.findViewById(R.id.tv_brand).performClick();
        Activity page = Screens.next(settings);
        assertTrue(Screens.texts(page).contains(page.getString(R.string.setting_brand)));
        WebView web = page.findViewById(R.id.wv_content);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // true means the WebView doesn't load the URL itself; a tel: link becomes an ACTION_VIEW
        // intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:01012345678"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:01012345678", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "yidu://coupon"));
        assertEquals(CouponActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Plain http links return false and stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next.html"));

        JsCallJavascriptInterface bridge = (JsCallJavascriptInterface) shadowOf(web).getJavascriptInterface("android_ydyc");
        ApiServer.shared().answer("/wei-xin/weixin-auth.html", "{\"status\":0,\"msg\":\"ok\"}");
        // Starts WeChat sign-in; the started activity is then opened to deliver the auth code,
        // which is posted to the server.
        bridge.weChatCashAuth();
        ReportScreens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(WXAPIFactory.getLastAuthCodeForTest(), ReportScreens.sent("/wei-xin/weixin-auth.html").get("code"));
        // After the server accepts the code, the page is told through javascript:weChatCash().
        assertTrue(Screens.until(() -> "javascript:weChatCash()".equals(shadowOf(web).getLastLoadedUrl())));
        // Choosing a coupon finishes the page with RESULT_OK; the int id comes back as the string
        // "7" and the money string "5.5" as the double 5.5.
        bridge.chooseCouponCallback(7, "满减券", "5.5");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent coupon = shadowOf(page).getResultIntent();
        assertEquals("7", coupon.getStringExtra("intent_coupon_id"));
        assertEquals("满减券", coupon.getStringExtra("intent_coupon_name"));
        assertEquals(5.5, coupon.getDoubleExtra("intent_coupon_money", 0), 0);
        // The WebView is blanked when the page finishes.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    /** The rule page, opened for a result as the app opens it. */
    private static Activity rulePage() {
        ReportScreens.device();
        return Robolectric.buildActivity(WebViewActvity.class, WebViewActvity.createIntentWithUrl(
                RuntimeEnvironment.getApplication(), "会员规则", "http://127.0.0.1/rule.html", 1)).setup().get();
    }

    @Test
    public void pageOpenedForAResultLoadsByGetAndAnswersWithItsRequest() {
        Activity page = rulePage();
        WebView web = page.findViewById(R.id.wv_content);
        // The exact URL, with nothing appended, is what the WebView loaded.
        assertEquals("http://127.0.0.1/rule.html", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Back answers RESULT_OK with request set to webView_url.
        assertEquals("webView_url", shadowOf(page).getResultIntent().getStringExtra("request"));
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        Activity page = rulePage();
        WebView web = page.findViewById(R.id.wv_content);
        List<Boolean> granted = new ArrayList<>();
        // Records true only for an allow that is not retained, so an allowed-and-remembered grant
        // would show as false.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.add(allow && !retain);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        // Nothing is granted until the user answers the dialog.
        assertTrue(granted.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's click handling run before the next prompt.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deny then allow give false then true.
        assertEquals(Arrays.asList(false, true), granted);
    }

    @Test
    public void panoramaPagesRunOnTheX5WebView() {
        ReportScreens.device();
        Activity car = Robolectric.buildActivity(PanoramaCarWebViewActvity.class, PanoramaCarWebViewActvity.createIntent(
                RuntimeEnvironment.getApplication(), "全景", "http://127.0.0.1/car.html")).setup().get();
        // The layout holds the SDK WebView; getView() returns the platform WebView that
        // Robolectric can shadow.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) car.findViewById(R.id.wv_content)).getView();
        assertEquals("http://127.0.0.1/car.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.texts(car).contains("全景"));
        car.findViewById(R.id.ib_title_bar_left).performClick();
        // The left title button blanks the page.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // The point page takes an extra parameter string, &wd_id=101, ahead of the usual
        // arguments.
        Activity point = Robolectric.buildActivity(PanoramaWebViewActvity.class, PanoramaWebViewActvity.createIntent(
                "&wd_id=101", RuntimeEnvironment.getApplication(), "网点全景", "http://127.0.0.1/point.html")).setup().get();
        assertTrue(Screens.texts(point).contains("网点全景"));
    }
}
