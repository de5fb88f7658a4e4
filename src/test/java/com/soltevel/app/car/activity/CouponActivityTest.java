/*
 * Checks the coupon screen reached through the wallet. The coupon list loads, and two quick taps
 * on exchange send the code only once and show the server's message. An empty code on a new screen
 * only shows the hint toast. The title and history links open the history and invalid-coupon
 * screens. exchanges counts the exchange requests that ApiServer has recorded.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Coupons from the wallet; a code is exchanged once within 5 s, an empty one is refused. */
@RunWith(AppTestRunner.class)
public class CouponActivityTest {

    private static int exchanges() throws Exception {
        int n = 0;
        for (ApiServer.Call call : ApiServer.shared().calls()) {
            // Only calls whose path equals the exchange path exactly are counted.
            n += call.path.equals("/code/use.html") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void exchangesACodeOnceAndRefusesAnEmptyOne() throws Exception {
        ApiServer.shared().answer("/customer/info.html?type=coupon", "{\"status\":0,\"data\":[{\"id\":\"1\",\"name\":\"满减券\",\"money\":10}]}");
        ApiServer.shared().answer("/code/use.html", "{\"status\":0,\"msg\":\"兑换成功\"}");
        Activity wallet = PayFlow.click(PayFlow.main(), R.id.ll_mainmenu_wallet);
        PayFlow.settle();
        Activity coupons = PayFlow.click(wallet, R.id.tv_mywallet_coupon);
        PayFlow.settle();
        assertTrue(Screens.texts(coupons).toString(), Screens.texts(coupons).contains("满减券"));

        EditText code = (EditText) coupons.findViewById(R.id.et_code);
        code.setText("ABC123");
        coupons.findViewById(R.id.tv_exchange).performClick();
        // The second tap comes straight after the first, before settle, so it must not lead to a
        // second request.
        coupons.findViewById(R.id.tv_exchange).performClick();
        PayFlow.settle();
        assertEquals(1, exchanges());
        assertEquals("ABC123", ApiServer.shared().last("/code/use.html").params.get("code"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        // A fresh screen starts with an empty code field.
        Activity again = PayFlow.open(CouponActivity.createIntent(PayFlow.app()));
        again.findViewById(R.id.tv_exchange).performClick();
        PayFlow.settle();
        // Still one exchange: the empty code never reaches the server.
        assertEquals(1, exchanges());
        assertEquals(again.getString(R.string.coupon_code_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(PayFlow.click(coupons, R.id.tv_title_bar_right) instanceof CouponHistoryActivity);
        assertTrue(PayFlow.click(coupons, R.id.tv_coupon_history_list) instanceof CouponInvalidActivity);
    }
}
