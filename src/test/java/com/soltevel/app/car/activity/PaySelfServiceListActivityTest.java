/*
 * Checks how the self-service payment list routes a tap, record by record. S1 opens the pay
 * screen, S2 opens the order detail screen with its id, and S3, of type 7, opens the detail screen
 * holding the insurance fragment. All four answers are registered before the list opens, because
 * each screen sends its request on setup. The pay step sends the id and method and, with no pay
 * status set, ends in the failure toast. The insurance screen's phone tap and back button close
 * the test.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.fragment.PaySelfInsuranceDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ApiServer;

/** Self-service payments: an unpaid record opens its payment, others their detail, type 7 the insurance's. */
@RunWith(AppTestRunner.class)
public class PaySelfServiceListActivityTest {

    @Test
    public void recordsOpenPayOrTheirDetail() throws Exception {
        ApiServer server = ApiServer.shared();
        server.answer("/zzjf/self-service-payment-list.html", "{\"status\":0,\"data\":[{\"id\":\"S1\",\"types\":3,\"status\":1,\"name\":\"停车费\",\"money\":30},"
                + "{\"id\":\"S2\",\"types\":3,\"status\":2},{\"id\":\"S3\",\"types\":7,\"status\":2}]}");
        server.answer("/zzjf/self-service-payment-detail.html", "{\"status\":0,\"data\":{\"id\":\"S1\",\"name\":\"停车费\",\"money\":30}}");
        server.answer("/zzjf/self-service-payment-pay.html", "{\"status\":0,\"data\":{\"pay_method\":\"zfb\",\"post_str\":\"order\"}}");
        server.answer("/zzjf/self-service-payment-detail-insurance.html", "{\"status\":0,\"data\":{}}");
        PayFlow.main();
        Activity list = PayFlow.open(PaySelfServiceListActivity.createIntent(PayFlow.app()));
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("停车费"));

        PayFlow.row(list, R.id.rlv, 0).performClick();
        // opened() starts the screen from the list's queue and settles its detail request before
        // the texts are read.
        Activity pay = PayFlow.opened(list);
        assertTrue(pay instanceof PaySelfServiceActivity);
        assertTrue(Screens.texts(pay).toString(), Screens.texts(pay).contains("停车费"));
        pay.findViewById(R.id.tv_pay).performClick();
        PayFlow.settle();
        Map<String, String> sent = server.last("/zzjf/self-service-payment-pay.html").params;
        assertEquals("S1", sent.get("id"));
        assertEquals("zfb", sent.get("method"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        PayFlow.row(list, R.id.rlv, 1).performClick();
        // Read straight from the queue and never started, so only the class and the id extra of
        // S2's intent are checked.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PayselfOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S2", detail.getStringExtra("intent_extra_id"));

        PayFlow.row(list, R.id.rlv, 2).performClick();
        Activity insurance = PayFlow.opened(list);
        // The insurance record opens the same detail activity as S2; the fragment it holds in
        // fl_contentWrapper tells the two apart.
        assertTrue(((PayselfOrderDetailActivity) insurance).getSupportFragmentManager()
                .findFragmentById(R.id.fl_contentWrapper) instanceof PaySelfInsuranceDetailFragment);
        assertEquals("S3", server.last("/zzjf/self-service-payment-detail-insurance.html").params.get("id"));
        insurance.findViewById(R.id.tv_service_phone).performClick();
        // The phone tap asks first in a dialog. dialogText() reads only a dialog that is still
        // showing.
        assertTrue(PayFlow.dialogText().contains(insurance.getString(R.string.setting_call_service_phone)));
        insurance.findViewById(R.id.tv_title_bar_left).performClick();
        assertTrue(insurance.isFinishing());
    }
}
