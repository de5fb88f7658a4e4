/*
 * Drives the fine payment screen against the test API server. Answers for the fine's details and
 * for the pay call are registered first, and then the screen opens for fine F1. The test checks
 * the pay button's text and the pay_id sent. It then taps pay with the pay task's status set for
 * the test, and checks the exec request, the success toast and that the screen finishes.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ApiServer;

/** Paying a fine: its amount shows and the fine is what is paid. */
@RunWith(AppTestRunner.class)
public class PayFineActivityTest {

    @Test
    public void showsTheAmountAndPaysTheFine() throws Exception {
        // Both answers are registered before main() and open(), because the details request is
        // sent while the screen is set up and open() settles it.
        ApiServer server = ApiServer.shared();
        server.answer("/api/use_car_pay.php?type=weizhang", "{\"status\":0,\"data\":{\"wz_total\":\"250\",\"wz_koufen\":\"3\",\"wz_fakuan_yajin\":\"200\"}}");
        server.answer("/api/use_car_pay_exec.php?type=weizhang", "{\"status\":0,\"data\":{\"post_str\":\"order\"}}");
        PayFlow.main();
        Activity fine = PayFlow.open(PayFineActivity.createIntent(PayFlow.app(), "F1"));
        // The button text takes wz_total from the details answer, so "250" shows as 立即支付 ¥250. The
        // message lists every text on the screen, so a failure shows what the screen holds.
        assertTrue(Screens.texts(fine).toString(), Screens.texts(fine).contains("立即支付 ¥250"));
        assertEquals("F1", server.last("/api/use_car_pay.php").params.get("pay_id"));

        // The try/finally puts the status back to 4000 even if the click throws, so later tests
        // that expect 支付失败 do not inherit this one's status.
        PayTask.setResultStatusForTest("9000");
        try {
            fine.findViewById(R.id.tv_pay).performClick();
            // Lets the exec request and the pay thread come back before the asserts read the toast
            // and the finishing flag.
            PayFlow.settle();
        } finally {
            PayTask.setResultStatusForTest("4000");
        }
        Map<String, String> sent = server.last("/api/use_car_pay_exec.php").params;
        assertEquals("F1", sent.get("pay_id"));
        assertEquals("weizhang", sent.get("type"));
        assertEquals(fine.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(fine.isFinishing());
    }
}
