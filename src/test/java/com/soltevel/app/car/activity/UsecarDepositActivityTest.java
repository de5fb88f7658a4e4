/*
 * Opens the deposit screen from the wallet and taps the refund button once per refund-check flag.
 * Each pass swaps ApiServer's answer, then checks the dialog text, taps the named button and
 * checks which screen, if any, starts. Flags 1 and 2 come last in the table. Flag 5 asks for
 * confirmation and then sends the refund request, after which the screen finishes.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The deposit status from the wallet; each refund check flag opens its dialog, 5 refunds. */
@RunWith(AppTestRunner.class)
public class UsecarDepositActivityTest {

    @Test
    public void eachFlagOpensItsDialogAndFiveRefunds() throws Exception {
        ApiServer server = ApiServer.shared();
        // A paid deposit with flag 0, so the deposit screen opens normally.
        server.answer("/car/query-deposit.html", "{\"status\":0,\"data\":{\"pay\":1,\"flag\":0,\"deposit\":500,\"desc\":\"D1\"}}");
        Activity wallet = PayFlow.click(PayFlow.main(), R.id.ll_mainmenu_wallet);
        PayFlow.settle();
        Activity deposit = PayFlow.click(wallet, R.id.tv_mywallet_deposit);
        // flag: the button tapped, the screen it opens (1 and 2 would close this screen on cancel)
        Object[][] cases = {{3, "取消", null}, {4, "我知道了", null}, {6, "去支付", PaySelfServiceListActivity.class},
                {1, "去处理", UntreatedIllegalActivity.class}, {2, "去支付", PayOrderActivity.class}};
        for (Object[] c : cases) {
            int flag = (Integer) c[0];
            // Replaced on every pass, so each tap of the refund button sees only that row's flag.
            server.answer("/car/query-return-deposit.html", "{\"status\":0,\"data\":{\"flag\":" + flag + ",\"tour_id\":\"T9\",\"desc\":\"说明" + flag + "\"}}");
            deposit.findViewById(R.id.tv_return_deposit).performClick();
            PayFlow.settle();
            String dialog = PayFlow.dialogText();
            // For flag 6 the dialog shows the app's own unpaid-fee string; every other flag shows
            // the answer's desc.
            assertTrue(dialog, dialog.contains(flag == 6 ? deposit.getString(R.string.select_car_unpay_fee) : "说明" + flag));
            PayFlow.clickDialog((String) c[1]);
            assertEquals(c[2], PayFlow.started(deposit));
        }
        // Flag 5 is the only case that leads on to the return-deposit request.
        server.answer("/car/query-return-deposit.html", "{\"status\":0,\"data\":{\"flag\":5,\"desc\":\"确认退还\"}}");
        server.answer("/car/return-deposit.html", "{\"status\":0,\"msg\":\"已申请\"}");
        deposit.findViewById(R.id.tv_return_deposit).performClick();
        PayFlow.settle();
        PayFlow.clickDialog("退还押金");
        assertTrue(server.last("/car/return-deposit.html") != null);
        // A successful refund request finishes the deposit screen.
        assertTrue(deposit.isFinishing());
    }
}
