/*
 * Starts a free call from its intent, checks the car id and order id reported, and then uses the
 * result screen. The service phone dials through a confirm dialog. Call again restarts
 * FreeCallActivity for the same car and closes the result screen.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.ApiServer;

/** After a free call, the result screen's call again and service phone. */
@RunWith(AppTestRunner.class)
public class FreeCallResultActivityTest {

    @Test
    public void callAgainReopensTheFreeCallAndServicePhoneDials() throws Exception {
        ReportScreens.device();
        ApiServer.shared().answer("/api/free_call_up.php", "{\"status\":0}");
        // The car id c7 and order id 9001 go into the intent and are checked as car_id and dd_id
        // in the reported call.
        Activity call = Robolectric.buildActivity(FreeCallActivity.class,
                FreeCallActivity.newIntent(RuntimeEnvironment.getApplication(), "c7", "9001")).setup().get();
        call.findViewById(R.id.iv_call).performClick();
        Activity result = Screens.next(call);
        assertTrue(result instanceof FreeCallResultActivity);
        Map<String, String> sent = ApiServer.shared().last("/api/free_call_up.php").params;
        assertEquals("c7", sent.get("car_id"));
        assertEquals("9001", sent.get("dd_id"));

        result.findViewById(R.id.tv_service_phone).performClick();
        // Dialling waits for the dialog's right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent dial = shadowOf(result).getNextStartedActivity();
        // The dial intent's data is "tel:" followed by the service number string.
        assertEquals("tel:" + result.getString(R.string.setting_service_phone_number), dial.getDataString());

        result.findViewById(R.id.tv_to_call).performClick();
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(FreeCallActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("c7", again.getStringExtra("intent_extra_carid"));
        // Calling again finishes the result screen, so backing out doesn't return to it.
        assertTrue(result.isFinishing());
    }
}
