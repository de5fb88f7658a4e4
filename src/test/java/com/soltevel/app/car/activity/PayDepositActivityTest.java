/*
 * Covers the deposit payment screen in two ways. The first test opens it from the wallet while the
 * deposit is unpaid and pays once. It stays open after the failed payment. The deposit query is
 * then answered as paid and the screen is resumed, after which it opens the deposit status and
 * finishes. The second test opens the screen directly and checks that a payment result of 9000, or
 * a NowUseCarEvent on the EventBus, finishes it.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.app.PayTask;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.entity.event.NowUseCarEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Paying the deposit from the wallet; a paid deposit opens the deposit status. */
@RunWith(AppTestRunner.class)
public class PayDepositActivityTest {

    /**
     * The deposit query path, answered twice in the first test to turn the deposit from unpaid
     * into paid.
     */
    private static final String QUERY = "/car/query-deposit.html";

    @Test
    public void paysAndAPaidDepositOpensItsStatus() throws Exception {
        ApiServer server = ApiServer.shared();
        server.answer(QUERY, "{\"status\":0,\"data\":{\"pay\":0,\"flag\":1,\"deposit\":500}}");
        server.answer("/car/pay-deposit.html", "{\"status\":0,\"data\":{\"pay_method\":\"zfb\",\"post_str\":\"order\"}}");
        MyWalletActivity wallet = (MyWalletActivity) PayFlow.click(PayFlow.main(), R.id.ll_mainmenu_wallet);
        PayFlow.settle();
        wallet.findViewById(R.id.tv_mywallet_deposit).performClick();
        // Built from the wallet's started intent through an ActivityController, which the test
        // keeps so that it can pause and resume the same screen later.
        ActivityController<PayDepositActivity> controller = Robolectric.buildActivity(PayDepositActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup();
        PayDepositActivity deposit = controller.get();
        PayFlow.settle();

        deposit.findViewById(R.id.tv_pay).performClick();
        PayFlow.settle();
        // The integer deposit 500 from the query is sent as the string 500.0.
        assertEquals("500.0", server.last("/car/pay-deposit.html").params.get("deposit"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the screen open, so the later paid answer can still act on it.
        assertFalse(deposit.isFinishing());

        server.answer(QUERY, "{\"status\":0,\"data\":{\"pay\":1,\"flag\":0,\"deposit\":500,\"desc\":\"D1\"}}");
        // The paid answer only takes effect once the screen is paused and resumed, and the resume
        // leads to the status screen.
        controller.pause().resume();
        PayFlow.settle();
        assertEquals(UsecarDepositActivity.class.getName(), shadowOf(deposit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void aPaidAnswerOrUsingACarNowCloses() throws Exception {
        PayFlow.main();
        ApiServer.shared().answer("/car/pay-deposit.html", "{\"status\":0,\"data\":{\"pay_method\":\"zfb\",\"post_str\":\"order\"}}");
        PayDepositActivity deposit = (PayDepositActivity) PayFlow.open(PayDepositActivity.createIntent(PayFlow.app(), 500, false, 0, false));
        // Set before the click so the pay step sees 9000. The finally sets 4000 back even if the
        // click throws, so the status set here never outlives this step.
        PayTask.setResultStatusForTest("9000");
        try {
            deposit.findViewById(R.id.tv_pay).performClick();
            PayFlow.settle();
        } finally {
            PayTask.setResultStatusForTest("4000");
        }
        assertTrue(deposit.isFinishing());

        PayDepositActivity other = (PayDepositActivity) PayFlow.open(PayDepositActivity.createIntent(PayFlow.app(), 500, false, 0, false));
        // No settle step follows the post, so the screen is expected to finish during the post
        // itself.
        EventBus.getDefault().post(new NowUseCarEvent());
        assertTrue(other.isFinishing());
    }
}
