/*
 * Walks one user through binding a credit card from the wallet, confirming it with an SMS code,
 * and then unbinding it, all against canned ApiServer replies. Each reply is registered before the
 * screen that asks for it is reached. The bind, code check and unbind requests all go to the same
 * del-card path, so each `last` lookup returns the call made by the step just before it. The
 * screens are chained: each activity opened by one step is the starting point of the next.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import standin.ApiServer;

/** Binding a credit card from the wallet with an SMS code, then unbinding it. */
@RunWith(AppTestRunner.class)
public class CreditCardIdentityInfoUploadActivityTest {

    @Test
    public void bindsWithTheSmsCodeAndUnbinds() throws Exception {
        ApiServer server = ApiServer.shared();
        // The bind reply has to be in place before tv_bind is clicked, because the code screen is
        // expected to open straight from that click.
        server.answer("/card/del-card.html?action=bind", "{\"status\":0,\"data\":{\"bind_type\":2}}");
        server.answer("/card/del-card.html?action=check_code", "{\"status\":0,\"msg\":\"绑定成功\"}");
        Activity wallet = PayFlow.click(PayFlow.main(), R.id.ll_mainmenu_wallet);
        PayFlow.settle();
        Activity upload = PayFlow.click(wallet, R.id.ll_mywallet_creditCard);
        assertTrue(upload instanceof CreditCardIdentityInfoUploadActivity);
        ((EditText) upload.findViewById(R.id.et_full_name)).setText("张三");
        ((EditText) upload.findViewById(R.id.et_id_num)).setText("11010119900101123X");
        ((EditText) upload.findViewById(R.id.et_card_num)).setText("6222000000000000");
        ((TextView) upload.findViewById(R.id.et_validity)).setText("12/30");
        ((EditText) upload.findViewById(R.id.et_cvv)).setText("123");
        ((EditText) upload.findViewById(R.id.et_phone_num)).setText("13800000001");
        // The agreement box is ticked before the bind tap, as it would be for a user who accepted
        // the terms.
        upload.findViewById(R.id.cb_agreement).performClick();
        Activity code = PayFlow.click(upload, R.id.tv_bind);
        assertTrue(code instanceof CreditCardCheckCodeActivity);
        // At this point the most recent del-card call is the bind request.
        Map<String, String> sent = server.last("/card/del-card.html").params;
        assertEquals("6222000000000000", sent.get("card_num"));
        // The validity typed as "12/30" reaches the server as "1230", with the slash dropped.
        assertEquals("1230", sent.get("validity"));

        ((EditText) code.findViewById(R.id.et_input_code)).setText("6789");
        code.findViewById(R.id.tv_start_use).performClick();
        PayFlow.settle();
        // The same path now returns the code check, carrying the code typed on the code screen.
        assertEquals("6789", server.last("/card/del-card.html").params.get("code"));
        // A successful code check closes both the code screen and the upload screen.
        assertTrue(code.isFinishing() && upload.isFinishing());

        // The user info reply is registered only now, so the card list loaded next holds exactly
        // one card, with id K1.
        server.answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"N\",\"car_begin\":-1,"
                + "\"creditcard\":[{\"number\":\"6222 **** 0000\",\"id\":\"K1\",\"bank_name\":\"某银行\"}]}}");
        Activity cards = PayFlow.opened(code);
        assertTrue(cards instanceof ShowCreditCardActivity);
        ListView list = (ListView) cards.findViewById(R.id.lv_show_credit_card);
        // This clicks row 0 with a view built by the adapter itself, since the list has no
        // laid-out child to click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = PayFlow.opened(cards);
        // The title bar's right action and then the dialog's confirm start the unbind.
        detail.findViewById(R.id.tv_title_bar_right).performClick();
        detail.findViewById(R.id.tv_confirm).performClick();
        PayFlow.settle();
        // The unbind goes to the same path and identifies the card by the id from the user info,
        // not by its masked number.
        assertEquals("K1", server.last("/card/del-card.html").params.get("card_id"));
        assertTrue(detail.isFinishing());
    }
}
