/*
 * Opens the wallet from the main menu with canned deposit, balance and coupon answers, and checks
 * how each is shown. A paid deposit appears as the paid text and the balance with two decimals and
 * the currency suffix. The coupon count is the length of the coupon list. The deposit item then
 * opens the deposit status screen.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.ApiServer;

/** The wallet, from the side menu, shows the deposit, the balance and the coupon count. */
@RunWith(AppTestRunner.class)
public class MyWalletActivityTest {

    @Test
    public void showsDepositBalanceAndCoupons() throws Exception {
        ApiServer.shared().answer("/car/query-deposit.html", "{\"status\":0,\"data\":{\"pay\":1,\"flag\":0,\"deposit\":500}}");
        ApiServer.shared().answer("/api/use_car_pay.php?type=chongzhi", "{\"status\":0,\"data\":{\"balance\":88.5,\"cz_desc\":[]}}");
        ApiServer.shared().answer("/customer/info.html?type=coupon", "{\"status\":0,\"data\":[{\"id\":\"1\"},{\"id\":\"2\"}]}");
        Activity wallet = PayFlow.click(PayFlow.main(), R.id.ll_mainmenu_wallet);
        PayFlow.settle();
        List<String> texts = Screens.texts(wallet);
        assertTrue(texts.toString(), texts.contains(wallet.getString(R.string.deposit_paid)));
        // 88.5 from the answer is shown padded to two decimals, 88.50, followed by the currency
        // text.
        assertTrue(texts.toString(), texts.contains("88.50" + wallet.getString(R.string.recharge_money_rmb)));
        // Two coupon entries in the answer give the count 2.
        assertTrue(texts.toString(), texts.contains("2张可用"));
        assertTrue(PayFlow.click(wallet, R.id.tv_mywallet_deposit) instanceof UsecarDepositActivity);
    }
}
