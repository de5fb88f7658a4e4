/*
 * Checks the invoice flow that starts on the amount screen. The user info answer sets inv_limit,
 * and that limit decides whether applying is enabled. The form then rejects an amount above the
 * limit, submits a valid one, and lands on the record list, whose row opens a record's detail. The
 * shared ApiServer holds canned answers and records each call, so every answer is registered
 * before the screen that asks for it opens.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ApiServer;

/** Invoices: apply only from 200 on, submit the form, then the record list and a record. */
@RunWith(AppTestRunner.class)
public class InvoiceMyAmountActivityTest {

    /**
     * Answers the user info request with the given limit before the main screen loads, so the
     * amount screen reads that limit. The limit is spliced into the JSON as raw text, so it must
     * be a valid number literal such as 199.9 or 350.
     */
    private static Activity amountScreen(String limit) throws Exception {
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"N\",\"car_begin\":-1,\"inv_limit\":" + limit + "}}");
        PayFlow.main();
        return PayFlow.open(InvoiceMyAmountActivity.newIntent(PayFlow.app()));
    }

    @Test
    public void belowTwoHundredApplyIsOff() throws Exception {
        // 199.9 is just under 200, so applying stays disabled; a limit of exactly 200 is not
        // exercised here.
        assertFalse(amountScreen("199.9").findViewById(R.id.tv_invoice).isEnabled());
    }

    @Test
    public void submitsTheInvoiceAndShowsItsRecord() throws Exception {
        ApiServer server = ApiServer.shared();
        server.answer("/invoice/create.html", "{\"status\":0}");
        server.answer("/invoice/record.html", "{\"status\":0,\"data\":[{\"id\":\"I1\",\"money\":300,\"title\":\"某公司\",\"status\":1}]}");
        Activity amount = amountScreen("350");
        assertTrue(amount.findViewById(R.id.tv_invoice).isEnabled());
        Activity form = PayFlow.click(amount, R.id.tv_invoice);
        ((EditText) form.findViewById(R.id.et_amount)).setText("351");
        // 351 is one more than the 350 limit, so pressing submit shows the invalid-amount toast
        // instead of accepting the form.
        form.findViewById(R.id.tv_title_bar_right).performClick();
        assertEquals(form.getString(R.string.invoice_detail_invalid_amount), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_amount)).setText("300");
        ((EditText) form.findViewById(R.id.et_company)).setText("某公司");
        ((EditText) form.findViewById(R.id.et_user_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.et_address)).setText("北京");
        // The invoice type is chosen from a dialog rather than typed. Picking item 1 is expected
        // to be sent as type 2, as the assertions below check.
        form.findViewById(R.id.rg_inputInvoceInfo_invoceType).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        form.findViewById(R.id.tv_title_bar_right).performClick();
        PayFlow.settle();
        Map<String, String> sent = server.last("/invoice/create.html").params;
        // money is compared as a number, so a sent value of 300, 300.0 or 300.00 all pass.
        assertEquals(300, Double.parseDouble(sent.get("money")), 0);
        assertEquals("2", sent.get("type"));
        assertEquals("某公司", sent.get("title"));

        Activity list = PayFlow.opened(form);
        assertTrue(list instanceof InvoiceListActivity);
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("某公司"));
        ListView rows = (ListView) list.findViewById(R.id.rlv);
        // Position 1 is clicked although the record answer holds only one entry, so the list's
        // adapter is expected to place that entry at index 1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        Activity detail = PayFlow.opened(list);
        assertTrue(detail instanceof InvoiceDetailActivity);
        // The detail screen asks for the record by the listed entry's id, so the last record
        // call's invoiceid must be I1.
        assertEquals("I1", server.last("/invoice/record.html").params.get("invoiceid"));
    }
}
