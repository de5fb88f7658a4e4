/*
 * Opens a set of payment screens from their intents once the main screen is up. Each must show its
 * title and any data passed in: the plate from a PayDetail, the checked fee type from a parcelable
 * list, or the phone in the card-check intent.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.entity.DoubleString;
import com.soltevel.app.car.entity.PayDetail;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** The other-version pay screens, each from its own intent, open and show their content. */
@RunWith(AppTestRunner.class)
public class PayActivityTest {

    /**
     * The failure message names the screen's short class name and all texts it shows, so a failed
     * check reveals which screen it was and what it did display.
     */
    private static void opens(Intent intent, String... shown) throws Exception {
        List<String> texts = Screens.texts(PayFlow.open(intent));
        for (String text : shown) {
            assertTrue(intent.getComponent().getShortClassName() + " " + texts, texts.contains(text));
        }
    }

    @Test
    public void eachOtherVersionScreenOpens() throws Exception {
        PayFlow.main();
        PayDetail detail = new PayDetail();
        detail.name = "京A12345";
        detail.total = "23.5";
        // The plate in detail.name must appear on the pay screen alongside its title.
        opens(PayActivity.createIntent(PayFlow.app(), detail, "T1"), "支付", "京A12345");
        opens(GuideBindCreditCardActivity.newIntent(PayFlow.app()), "绑定信用卡");
        DoubleString type = new DoubleString();
        type.first = "1";
        type.second = "停车费";
        ArrayList<DoubleString> types = new ArrayList<>();
        types.add(type);
        // The list entry whose first value matches the checked extra, 1, is expected to be shown
        // by its second value.
        opens(new Intent(PayFlow.app(), SelfServicePayTypeListActivity.class).putParcelableArrayListExtra("intent_extra_type_list", types)
                .putExtra("intent_extra_type_checked", "1"), "缴费类型", "停车费");
        // This screen gets no extras; 服务费 is expected among its fixed contents.
        opens(new Intent(PayFlow.app(), SettingSelectInvoiceContent.class), "发票内容", "服务费");
        opens(new Intent(PayFlow.app(), BindCreditCardCheackCodeActivity.class), "绑定信用卡");
        opens(CreditCardCheackCodeActivity.createIntent(PayFlow.app(), "6222000000000000", "1230", "123", "张三",
                "11010119900101123X", "13800000001", false), "绑定信用卡", "13800000001");
    }
}
