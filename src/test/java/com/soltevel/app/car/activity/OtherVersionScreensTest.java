/*
 * Starts several screens directly from their own intents and checks each one's main behaviour. The
 * accident screen dials a fixed number and lists contact phones in a popup, and the violation
 * record lists an entry with its status. The share web view loads its URL, asks for share content,
 * turns a custom-scheme link into the coupon screen and shows a rules dialog. A last screen only
 * has to open without finishing.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/** The other-version screens, each started from its own intent as Android would start it. */
@RunWith(AppTestRunner.class)
public class OtherVersionScreensTest {

    /**
     * Builds the screen from an intent with the one given string extra and takes it through
     * Robolectric's full setup before returning it.
     */
    private static Activity start(Class<? extends Activity> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void eachOtherVersionScreenOpens() throws Exception {
        ReportScreens.device();
        ApiServer.shared().answer("/accident/upload.html?action=c_info", "{\"status\":0,\"data\":["
                + "{\"cname\":\"保险公司\",\"type_des\":\"理赔\",\"phone\":\"95500\"},{\"cname\":\"救援\",\"type_des\":\"拖车\",\"phone\":\"95511\"}]}");
        Activity accident = start(UploadAccidentActivity.class, "extra_order_id", "9001");
        accident.findViewById(R.id.iv_1).performClick();
        // The first icon dials the police number from resources as a tel: URI.
        assertEquals("tel:" + accident.getString(R.string.upload_accident_call_police), shadowOf(accident).getNextStartedActivity().getDataString());
        // The click is repeated until the popup appears, because the contact answer may not be
        // loaded at the first click.
        Screens.until(() -> {
            accident.findViewById(R.id.iv_3).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        View contacts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first popup button carries the first contact's phone, and the second button dials
        // the second contact, 95511.
        assertTrue(((Button) contacts.findViewById(R.id.item_popupwindows_camera)).getText().toString().contains("95500"));
        contacts.findViewById(R.id.item_popupwindows_Photo).performClick();
        assertEquals("tel:95511", shadowOf(accident).getNextStartedActivity().getDataString());

        ApiServer.shared().answer("/api/use_car.php?action=weizhang", "{\"status\":0,\"data\":[{\"happen_addr\":\"长安街\",\"behavior\":\"超速\",\"status\":\"1\"}]}");
        Activity record = start(IllegalRecordActivity.class, "ddid", "9001");
        Screens.until(() -> Screens.texts(record).contains("长安街"));
        // Status 1 from the answer is expected to be shown as 待处理.
        assertTrue(Screens.texts(record).containsAll(java.util.Arrays.asList("超速", "待处理")));

        ApiServer.shared().answer("/share/get-share-contents.html?action=report", "{\"status\":0,\"data\":{\"title\":\"活动规则\",\"content\":\"分享得券\",\"url\":\"\"}}");
        Activity share = start(InteractiveWebViewActivity.class, "webView_url", "http://127.0.0.1/red.html");
        WebView web = share.findViewById(R.id.webViewCenter);
        assertEquals("http://127.0.0.1/red.html", shadowOf(web).getLastLoadedUrl());
        // The share content request carries the current user's id as uid.
        assertEquals(AppManager.getInstance().getUserInfo().userId, ReportScreens.sent("/share/get-share-contents.html").get("uid"));
        // The custom-scheme link is intercepted, so the call returns true and starts the coupon
        // screen instead of loading a page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yidu://coupon"));
        assertEquals(CouponActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // The right button is pressed until a dialog appears, for the same timing reason as the
        // contact popup.
        Screens.until(() -> share.findViewById(R.id.btn_right).performClick() && ShadowDialog.getLatestDialog() != null);
        ArrayList<View> rules = new ArrayList<>();
        UserStart.topWindow().findViewsWithText(rules, "分享得券", View.FIND_VIEWS_WITH_TEXT);
        // The rules content from the share answer appears exactly once in the top window.
        assertEquals(1, rules.size());

        assertFalse(Robolectric.buildActivity(KotlinActivity.class).setup().get().isFinishing());
    }
}
