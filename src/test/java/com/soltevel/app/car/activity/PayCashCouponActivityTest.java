/*
 * Opens the cash-coupon payment screen through the JavaScript bridge with coupon id C1 and checks
 * its two server calls: the order load, whose pay_id and money drive the screen, and the pay-key
 * request made on tapping pay. A second test checks that a failed order load shows the server's
 * message and removes the loading view.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.utils.JsCallJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ApiServer;

/** Buying a cash coupon from a web page: its order loads and its pay key is asked for. */
@RunWith(AppTestRunner.class)
public class PayCashCouponActivityTest {

    @Test
    public void theOrderLoadsAndItsPayKeyIsAsked() throws Exception {
        ApiServer server = ApiServer.shared();
        // The order answer's pay_id P7 is echoed in the pay-key call, and its money 50 appears on
        // the pay button.
        server.answer("/time-coupon/get-payemnt-order.html", "{\"status\":0,\"data\":{\"pay_id\":\"P7\",\"money\":\"50\"}}");
        server.answer("/time-coupon/get-payment-key.html", "{\"status\":0,\"data\":{\"pay_method\":\"zfb\",\"post_str\":\"order\"}}");
        MainActivity main = PayFlow.main();
        new JsCallJavascriptInterface(main).startPayCashCouponActivity("C1");
        Activity coupon = PayFlow.opened(main);
        assertTrue(coupon instanceof PayCashCouponActivity);
        // The coupon id handed to the bridge is sent as the order request's id.
        assertEquals("C1", server.last("/time-coupon/get-payemnt-order.html").params.get("id"));
        assertTrue(Screens.texts(coupon).toString(), Screens.texts(coupon).contains("立即支付 50"));

        coupon.findViewById(R.id.tv_pay).performClick();
        PayFlow.settle();
        Map<String, String> sent = server.last("/time-coupon/get-payment-key.html").params;
        assertEquals("P7", sent.get("pay_id"));
        assertEquals("zfb", sent.get("method"));
        // With this pay-key answer the flow ends on the failure toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedOrderLoadEndsTheLoadingAndSaysWhy() throws Exception {
        // An HTTP 500 whose body carries a message field; that message is what the user sees.
        ApiServer.shared().answer("/time-coupon/get-payemnt-order.html", 500, "{\"message\":\"订单不存在\"}");
        MainActivity main = PayFlow.main();
        new JsCallJavascriptInterface(main).startPayCashCouponActivity("C1");
        Activity coupon = PayFlow.opened(main);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        // A null lookup means the loading view was taken off the window.
        assertNull(coupon.getWindow().getDecorView().findViewById(R.id.tv_loading_text));
    }
}
