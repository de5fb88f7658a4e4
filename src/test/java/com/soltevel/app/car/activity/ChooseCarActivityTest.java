/*
 * Checks the choose-car screen from confirming a car to what follows. This covers the submit
 * request and the journey tab, the deposit and credit pages for error statuses, and the retyped
 * price a bidding car needs. It also covers a new end point from the search and the alert offered
 * when no car is left. ChooseSteps builds the screen, the JSON answers and the polling waits,
 * while ApiServer answers each path and records what was sent.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.CHOOSE;
import static com.soltevel.app.car.activity.ChooseSteps.car;
import static com.soltevel.app.car.activity.ChooseSteps.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Choosing a car and submitting the order. */
@RunWith(AppTestRunner.class)
public class ChooseCarActivityTest {

    /**
     * Path of the order submit, answered anew by each test and looked up in ApiServer's recorded
     * calls.
     */
    private static final String SUBMIT = "/choose-car/submit-order.html";

    @Test
    public void useCarFromTheMapSubmitsAfterThePromptAndOpensTheJourneyTab() throws Exception {
        Activity main = ChooseSteps.mainWithPoints();
        // Cars 7 and 8 answer the choose request sent by the use-car tap; car 7 shows as 京A7
        // because car builds the plate from the id.
        ApiServer.shared().answer(CHOOSE, list(car("7", ""), car("8", "")));
        main.findViewById(R.id.tv_use_car).performClick();
        Activity choose = Screens.next(main);
        assertTrue(choose instanceof ChooseCarActivity);
        assertTrue(Screens.texts(choose).contains("京A7"));

        ApiServer.shared().answer(SUBMIT, "{\"status\":0,\"data\":{}}");
        choose.findViewById(R.id.tv_confirm).performClick();
        // Confirm first raises a prompt, and the submit goes out only through its right button.
        ChooseSteps.clickInDialog(R.id.btn_right);
        Intent started = ChooseSteps.started(choose);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Fragment id 2 is the extra that the journey tab is opened with.
        assertEquals(2, started.getIntExtra("intent_extra_fragment_id", -1));
        ApiServer.Call submit = ApiServer.shared().last(SUBMIT);
        assertEquals("7", submit.params.get("car_id"));
        // Start and end are both point 101, so wd_id and ret_wd_id match.
        assertEquals("101", submit.params.get("wd_id"));
        assertEquals("101", submit.params.get("ret_wd_id"));
    }

    @Test
    public void depositAndCreditStatusesOpenTheirPages() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        // Status 1009 carries a deposit amount and leads to the deposit page instead of the
        // journey tab.
        ApiServer.shared().answer(SUBMIT, "{\"status\":1009,\"msg\":\"deposit\",\"data\":{\"deposit\":500}}");
        choose.findViewById(R.id.tv_confirm).performClick();
        ChooseSteps.clickInDialog(R.id.btn_right);
        Intent started = ChooseSteps.started(choose);
        assertEquals(PayDepositActivity.class.getName(), started.getComponent().getClassName());

        ApiServer.shared().answer(SUBMIT, "{\"status\":1010,\"msg\":\"credit\"}");
        // The prompt's right button is clicked again. This time the submit is answered with 1010,
        // which opens a page whose extras name improve-credit.html.
        ChooseSteps.clickInDialog(R.id.btn_right);
        started = ChooseSteps.started(choose);
        assertTrue(String.valueOf(started.getExtras()), String.valueOf(started.getExtras()).contains("improve-credit.html"));
    }

    @Test
    public void biddingCarSubmitsOnlyTheRetypedPrice() throws Exception {
        // discount_type 3 with discount_value 12.50 makes car 7 a bidding car whose price must be
        // retyped in whole and decimal parts.
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ",\"discount_type\":3,\"discount_value\":\"12.50\""));
        ApiServer.shared().answer(SUBMIT, "{\"status\":0,\"data\":{}}");
        choose.findViewById(R.id.tv_confirm).performClick();
        ((EditText) choose.findViewById(R.id.et_before_dot)).setText("12");
        ((EditText) choose.findViewById(R.id.et_after_dot)).setText("5");
        // The parts 12 and 5 are refused against 12.50: after the screen runs, the error toast
        // shows and no submit is recorded.
        Screens.run(choose, 2);
        assertEquals(choose.getString(R.string.choose_car_price_confirm_error), ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.shared().last(SUBMIT));

        ((EditText) choose.findViewById(R.id.et_after_dot)).setText("50");
        assertEquals("7", ChooseSteps.sent(choose, SUBMIT, null).params.get("car_id"));
    }

    @Test
    public void biddingCarOnScreenIsConfirmedOnceAtItsOwnPrice() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ",\"discount_type\":3,\"discount_value\":\"12.50\""),
                car("8", ",\"discount_type\":3,\"discount_value\":\"8.30\""));
        ApiServer.shared().answer(SUBMIT, "{\"status\":0,\"data\":{}}");
        choose.findViewById(R.id.tv_confirm).performClick();
        ((EditText) choose.findViewById(R.id.et_before_dot)).setText("12");
        ((EditText) choose.findViewById(R.id.et_after_dot)).setText("50");
        assertEquals("7", ChooseSteps.sent(choose, SUBMIT, null).params.get("car_id"));
        // With two bidding cars listed, exactly one submit may reach the server, for car 7 at
        // 12.50, and none for car 8.
        assertEquals(1, ApiServer.shared().calls().stream().filter(call -> call.path.equals(SUBMIT)).count());
    }

    @Test
    public void syhPointPickedThroughTheSearchBecomesTheEndPoint() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        choose.findViewById(R.id.tv_end_point_name).performClick();
        ApiServer.shared().answer(CHOOSE, list(car("9", "")));
        // Result code 1 brings back point 205 in result_extra_point. The screen then asks for cars
        // again with 205 as the return point and starts no other screen.
        ChooseSteps.result(choose, 1, new Intent().putExtra("result_extra_point",
                ChooseSteps.aroundPoint("205", "王府井站", 39.917, 116.411)));
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertEquals("205", ChooseSteps.sent(choose, CHOOSE, null).params.get("ret_wd_id"));
        assertEquals("王府井站", ((TextView) choose.findViewById(R.id.tv_end_point_name)).getText().toString());
        // Car 9 from the new choose answer must now be on screen.
        assertTrue(ChooseSteps.until(choose, () -> Screens.texts(choose).contains("京A9")));
    }

    @Test
    public void noCarForTheNewEndPointOffersTheAlert() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        choose.findViewById(R.id.tv_end_point_name).performClick();
        // The reload is answered with status 1 and no data, and the alert endpoint is ready for
        // the follow-up.
        ApiServer.shared().answer(CHOOSE, "{\"status\":1,\"msg\":\"no car\"}");
        ApiServer.shared().answer("/api/add_alert.php", "{\"status\":0,\"msg\":\"ok\"}");
        // Result code 2 comes back without data, and the reload that follows gets the status 1
        // answer.
        ChooseSteps.result(choose, 2, null);
        String confirm = choose.getString(R.string.main_page_notice_dialog_confirm);
        assertTrue(ChooseSteps.until(choose, () -> ChooseSteps.dialogShows(confirm)));
        ChooseSteps.clickInDialog(confirm);
        // The alert is registered for the start point 101 in wd_str, and the screen is finishing
        // afterwards.
        assertEquals("101", ChooseSteps.sent(choose, "/api/add_alert.php", null).params.get("wd_str"));
        assertTrue(choose.isFinishing());
    }
}
