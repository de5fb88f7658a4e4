/*
 * Recharges the balance from the wallet. The options come from the chongzhi answer and the first
 * is picked by default, so its amount shows on the pay button. Picking the second updates the
 * button, and paying sends that option's cz_id as pay_id. The payment does not succeed in the
 * test, so the run ends on the failure toast.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import standin.ApiServer;

/** Recharging the balance from the wallet; the option picked is what is paid. */
@RunWith(AppTestRunner.class)
public class PayBalanceActivityTest {

    @Test
    public void thePickedOptionsIdIsThePayId() throws Exception {
        ApiServer.shared().answer("/api/use_car_pay.php?type=chongzhi", "{\"status\":0,\"data\":{\"balance\":50,"
                + "\"cz_desc\":[{\"cz_id\":\"c1\",\"money\":\"100\"},{\"cz_id\":\"c2\",\"money\":\"200\",\"desc\":\"送20\"}]}}");
        ApiServer.shared().answer("/api/use_car_pay_exec.php?type=chongzhi", "{\"status\":0,\"data\":{\"post_str\":\"order\"}}");
        MyWalletActivity wallet = (MyWalletActivity) PayFlow.click(PayFlow.main(), R.id.ll_mainmenu_wallet);
        Activity recharge = PayFlow.click(wallet, R.id.tv_mywallet_account);
        PayFlow.settle();
        // With nothing picked yet, the first option's 100 is on the button.
        assertTrue(Screens.texts(recharge).toString(), Screens.texts(recharge).contains("立即支付 ¥100"));

        GridView grid = (GridView) recharge.findViewById(R.id.gv);
        // Position 1 is the second option, c2 with 200, which is then expected both on the button
        // and as pay_id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        assertTrue(Screens.texts(recharge).contains("立即支付 ¥200"));
        recharge.findViewById(R.id.tv_pay).performClick();
        PayFlow.settle();
        Map<String, String> sent = ApiServer.shared().last("/api/use_car_pay_exec.php").params;
        assertEquals("c2", sent.get("pay_id"));
        // The method sent is the pay_method-style value zfb, checked as a plain string.
        assertEquals("zfb", sent.get("method"));
        assertEquals("支付失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
