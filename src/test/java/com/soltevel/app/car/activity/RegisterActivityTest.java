/*
 * Checks that the register screen turns a short number away with a toast before sending anything,
 * then sends the code request for a full number with that number as phone.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The other-version register screen asks a code for a valid number only. */
@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void aValidNumberGetsACode() throws Exception {
        ApiServer.shared().answer("/login/code.html?action=register", "{\"status\":0,\"msg\":\"已发送\"}");
        RegisterActivity register = UserStart.open(RegisterActivity.class, new Intent());
        ((EditText) register.findViewById(R.id.phone_number_edt)).setText("123");
        // "123" fails the screen's own check, so the toast comes from the app's string and the
        // server records no code request, as the null last call shows.
        register.findViewById(R.id.get_auth_code_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auth_code_txt), ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.shared().last("/login/code.html"));
        ((EditText) register.findViewById(R.id.phone_number_edt)).setText("13800000001");
        register.findViewById(R.id.get_auth_code_btn).performClick();
        // The phone parameter carries the typed number unchanged.
        assertEquals("13800000001", UserStart.sent("/login/code.html").params.get("phone"));
    }
}
