/*
 * Opens UntreatedIllegalActivity with answers for a two-violation list and one violation's detail.
 * It checks that the list asks for statuses 1 and 2, and that only the status 1 row opens its
 * details. It then checks that cancelling the fine payment closes the details, and that the title
 * bar's right button opens deposit records.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ApiServer;

/** The violation list, an untreated one's details and its fine payment; deposit records. */
@RunWith(AppTestRunner.class)
public class UntreatedIllegalActivityTest {

    @Test
    public void untreatedViolationOpensItsDetailsAndPay() throws Exception {
        ReportScreens.device();
        // With a header at row 0, row 1 is p2 with status 2 and row 2 is p1 with status 1 and the
        // fine fields.
        ApiServer.shared().answer("/api/car_peccancy.php?action=list", "{\"status\":0,\"data\":["
                + "{\"id\":\"p2\",\"tour_id\":\"9001\",\"happen_addr\":\"长安街\",\"behavior\":\"超速\",\"status\":\"2\"},"
                + "{\"id\":\"p1\",\"tour_id\":\"9002\",\"happen_addr\":\"王府井\",\"behavior\":\"闯红灯\",\"koufen\":\"6\",\"fakuan\":\"200\",\"status\":\"1\"}]}");
        ApiServer.shared().answer("/api/car_peccancy.php?action=detail", "{\"status\":0,\"data\":{\"id\":\"p1\",\"tour_id\":\"9002\","
                + "\"happen_time\":\"1500000000\",\"happen_addr\":\"王府井\",\"behavior\":\"闯红灯\",\"koufen\":\"6\",\"fakuan\":\"200\","
                + "\"status\":\"1\",\"chepai\":\"京A12345\",\"fadongji\":\"E123\"}}");
        Activity list = Robolectric.buildActivity(UntreatedIllegalActivity.class,
                UntreatedIllegalActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView rows = list.findViewById(R.id.rlv_trip);
        // Until the second violation's row (after the header) is bound.
        assertTrue(Screens.until(() -> rows.getLastVisiblePosition() >= 2 && ReportScreens.row(rows, 2).getTag() != null));
        // Both statuses go in one request, joined by a comma.
        assertEquals("1,2", ApiServer.shared().last("/api/car_peccancy.php").params.get("status"));

        rows.performItemClick(ReportScreens.row(rows, 1), 1, 0);
        // The status 2 row, p2, starts no screen when tapped.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        rows.performItemClick(ReportScreens.row(rows, 2), 2, 0);
        Activity details = Screens.next(list);
        assertTrue(details instanceof IllegalDetailsActivity);
        // Waits for the detail answer, since only that answer carries the plate.
        Screens.until(() -> Screens.texts(details).contains("京A12345"));
        // The detail request carries the tapped violation's id.
        assertEquals("p1", ApiServer.shared().last("/api/car_peccancy.php").params.get("peccancy_id"));
        // Points and fine are shown with units: koufen 6 becomes 6分 and fakuan 200 becomes 200元.
        assertTrue(Screens.texts(details).containsAll(java.util.Arrays.asList("王府井", "闯红灯", "6分", "200元", "E123")));

        details.findViewById(R.id.tv_pay).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(PayFineActivity.class.getName(), pay.intent.getComponent().getClassName());
        // Even a cancelled payment finishes the details screen.
        shadowOf(details).receiveResult(pay.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(details.isFinishing());

        list.findViewById(R.id.tv_title_bar_right).performClick();
        assertEquals(DepositRecordActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
