/*
 * Walks the trip payment screen through each pay method against the test API server. The exec
 * answer is registered again before each step, so the same screen sees a different reply each
 * time. The first test reaches the screen through the main menu and the trip list, then tries
 * Alipay, WeChat and card in that order. The second test opens the screen directly and checks that
 * a paid Alipay answer finishes it.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ApiServer;

/** Paying an unpaid trip from the trip list, by Alipay, WeChat or card. */
@RunWith(AppTestRunner.class)
public class PayOrderActivityTest {

    /**
     * One path, which the first test answers differently before each pay tap.
     */
    private static final String EXEC = "/api/use_car_pay_exec.php?type=tour";

    @Test
    public void unpaidAnswersFailAndCardPayFinishesToTheSharePage() throws Exception {
        ApiServer server = ApiServer.shared();
        server.answer("/tour/history-list.html", "{\"status\":0,\"data\":{\"dd_old\":[{\"dd_id\":\"T1\",\"status\":\"待付费\"}]}}");
        server.answer("/api/use_car_pay.php?type=tour", "{\"status\":0,\"data\":{\"charge_actual\":\"23.5\",\"zfb_desc\":\"支付宝付\","
                + "\"distance\":\"12.5\",\"total_time\":\"1500\",\"charge_distance\":\"12.5\",\"charge_min\":\"5.0\",\"dyn_price\":6.0}}");
        Activity trips = PayFlow.click(PayFlow.click(PayFlow.main(), R.id.ll_mainmenu_journey), R.id.tv_orderManager_journeyManager);
        ListView list = (ListView) trips.findViewById(R.id.rlv_trip);
        // The click is on item 1, not 0, because row 0 of this refreshable list is its header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Activity pay = PayFlow.opened(trips);
        // The fee rows come from the details answer. total_time 1500 shows as 时长费（25分钟）, since
        // 1500 / 60 = 25, and dyn_price 6.0 shows as 动态加价 ¥6.0.
        assertTrue(Screens.texts(pay).contains("立即支付 ¥23.5"));
        // the trip's fee rows show above the pay panel, in room of their own
        assertTrue(Screens.texts(pay).toString(), Screens.texts(pay).containsAll(Arrays.asList("里程费（12.5公里）", "¥12.5",
                "时长费（25分钟）", "¥5.0", "动态加价", "¥6.0", "¥23.5")) && pay.findViewById(R.id.tv_price_km).getHeight() > 0);
        assertEquals("T1", server.last("/api/use_car_pay.php").params.get("pay_id"));

        server.answer(EXEC, "{\"status\":0,\"data\":{\"post_str\":\"order\"}}");
        // No method has been picked yet, so the exec request carries zfb. With no pay status set
        // for the test, this ends in the 支付失败 toast.
        pay.findViewById(R.id.tv_pay).performClick();
        PayFlow.settle();
        assertEquals("zfb", server.last("/api/use_car_pay_exec.php").params.get("method"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        server.answer(EXEC, "{\"status\":0,\"data\":{\"weixin_pay\":{\"prepayid\":\"p1\"}}}");
        pay.findViewById(R.id.ll_wechat_pay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        PayFlow.settle();
        // Cleared after settling, so the assert below sees only a toast raised after the WeChat
        // entry screen opens, not the earlier Alipay one.
        ShadowToast.reset();
        assertTrue(PayFlow.wechatAnswers() instanceof WXPayEntryActivity);
        PayFlow.settle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // The 1301 answer leads, once its dialog is confirmed, to the card identity upload screen.
        // That screen's intent is read from the queue and is not started.
        server.answer(EXEC, "{\"status\":1301,\"msg\":\"no card\"}");
        pay.findViewById(R.id.ll_credit_card).performClick();
        // Picking the card sends the details request again with method=card, and the next assert
        // reads that request.
        PayFlow.settle();
        assertEquals("card", server.last("/api/use_car_pay.php").params.get("method"));
        pay.findViewById(R.id.tv_pay).performClick();
        PayFlow.clickDialog("确定");
        assertEquals(CreditCardIdentityInfoUploadActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // A success answer with empty data: confirming its dialog finishes the pay screen and
        // starts the share page.
        server.answer(EXEC, "{\"status\":0,\"data\":{}}");
        pay.findViewById(R.id.tv_pay).performClick();
        PayFlow.clickDialog("确定");
        assertTrue(pay.isFinishing());
        assertEquals(WebViewActivityWithShare.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidAlipayAnswerFinishes() throws Exception {
        PayFlow.main();
        ApiServer.shared().answer(EXEC, "{\"status\":0,\"data\":{\"post_str\":\"order\"}}");
        Activity pay = PayFlow.open(PayOrderActivity.createIntent(RuntimeEnvironment.getApplication(), "T1", false));
        // Restored in finally, so the failing answer that the other test relies on comes back even
        // if the click throws.
        PayTask.setResultStatusForTest("9000");
        try {
            pay.findViewById(R.id.tv_pay).performClick();
            PayFlow.settle();
        } finally {
            PayTask.setResultStatusForTest("4000");
        }
        assertTrue(pay.isFinishing());
    }
}
