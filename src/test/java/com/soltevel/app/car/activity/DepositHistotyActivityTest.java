/*
 * Opens the deposit status screen, moves to its history from the title bar, and then opens the
 * violation deposit log directly. Each list is checked by its visible texts after a canned reply.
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

/** The deposit records (from the deposit status) and the violation deposit log. */
@RunWith(AppTestRunner.class)
public class DepositHistotyActivityTest {

    @Test
    public void bothRecordListsShow() throws Exception {
        ApiServer server = ApiServer.shared();
        server.answer("/car/deposit-list.html", "{\"status\":0,\"data\":[{\"title\":\"缴纳押金\",\"deposit\":500,\"method\":\"支付宝\",\"sign\":\"+\"}]}");
        server.answer("/api/peccancy_deposit_log.php", "{\"status\":0,\"data\":[{\"pay_desc\":\"违章扣款\",\"money\":100,\"yue\":400,\"is_positive\":0}]}");
        // PayFlow.main() runs first; the activity it returns is not used.
        PayFlow.main();
        // The status screen is built straight from its intent. The deposit is 500 and the id is
        // D1.
        Activity status = PayFlow.open(UsecarDepositActivity.createIntent(PayFlow.app(), 1, 0, 500, "D1"));
        Activity history = PayFlow.click(status, R.id.tv_title_bar_right);
        PayFlow.settle();
        List<String> texts = Screens.texts(history);
        // A deposit of 500 with sign "+" shows as "+500.00": the sign is prefixed and two decimals
        // are added. The text list serves as the failure message.
        assertTrue(texts.toString(), texts.contains("缴纳押金") && texts.contains("+500.00") && texts.contains("支付宝"));

        Activity log = PayFlow.open(DepositRecordActivity.getStartIntent(PayFlow.app()));
        texts = Screens.texts(log);
        // The yue balance of 400 is shown as "余额：400.00元".
        assertTrue(texts.toString(), texts.contains("违章扣款") && texts.contains("余额：400.00元"));
    }
}
