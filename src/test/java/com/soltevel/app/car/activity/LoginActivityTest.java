/*
 * Exercises SMS-code login as reached from the home screen. setUp marks the user guide as shown,
 * starts the splash and follows home's login link. On the happy path, asking for a code turns the
 * button into a countdown. Verifying then sends back the returned randstr, stores the user's id
 * and key, and opens the main screen. The refusal path checks that a malformed phone or a short
 * code only toasts, sends no request and leaves the screen open.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** SMS-code login, reached from Home's login link. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    /**
     * The login screen each test starts on; setUp sets it fresh before every test.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        Screens.device();
        // Set before the splash starts, so that the splash's next screen is home, where tv_login
        // is clicked.
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
        Activity home = Screens.next(Screens.start(SplashActivity.class));
        home.findViewById(R.id.tv_login).performClick();
        login = (LoginActivity) Screens.next(home);
    }

    /**
     * Only fills an EditText on the login screen; it presses nothing and sends nothing.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void codeThenVerifyStoresTheUserAndOpensMain() throws Exception {
        ApiServer.shared().answer("/login/code.html", "{\"status\":0,\"data\":{\"randstr\":\"r42\"}}");
        ApiServer.shared().answer("/login/verify.html", "{\"status\":0,\"data\":{\"id\":\"7\",\"check_key\":\"k7\","
                + "\"name\":\"李四\",\"mobile\":\"13800000007\",\"licenseurl\":\"http://img.example/l.jpg\",\"car_begin\":-1}}");
        type(R.id.et_phone_number, "13800000007");
        login.findViewById(R.id.tv_get_code).performClick();
        TextView getCode = (TextView) login.findViewById(R.id.tv_get_code);
        // The countdown starts after the code request, so the test waits for the button to disable
        // rather than checking right after the click. The label ending in s marks the countdown
        // text.
        assertTrue(Screens.until(() -> !getCode.isEnabled()));
        assertTrue(getCode.getText().toString().endsWith("s"));
        assertEquals("13800000007", ApiServer.shared().last("/login/code.html").params.get("phone"));

        type(R.id.et_input_code, "1234");
        login.findViewById(R.id.tv_start_use).performClick();
        Activity next = Screens.next(login);
        assertTrue(next instanceof MainActivity);
        assertEquals("7", AppManager.getInstance().getUid());
        assertEquals("k7", AppManager.getInstance().getUserKey());
        // The randstr from the code answer must come back in the verify call, which ties the two
        // requests together; check_code carries the typed code.
        assertEquals("r42", ApiServer.shared().last("/login/verify.html").params.get("randstr"));
        assertEquals("1234", ApiServer.shared().last("/login/verify.html").params.get("check_code"));
    }

    @Test
    public void badPhoneOrCodeIsRefusedWithoutARequest() throws Exception {
        // This ten-digit number starting with 2 fails the phone check, so the refusal toast
        // appears before any request.
        type(R.id.et_phone_number, "2380000000");
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals(login.getString(R.string.main_login_input_ok_number_prompt), ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone_number, "13800000007");
        // Three digits, against the four that the happy path sends successfully, give the length
        // error toast.
        type(R.id.et_input_code, "123");
        login.findViewById(R.id.tv_start_use).performClick();
        assertEquals(login.getString(R.string.main_login_input_len_error_prompt), ShadowToast.getTextOfLatestToast());
        // Runs the screen on before the null checks, so they cannot pass only because a request
        // has not been sent yet.
        Screens.run(login, 2);
        assertNull(ApiServer.shared().last("/login/code.html"));
        assertNull(ApiServer.shared().last("/login/verify.html"));
        assertFalse(login.isFinishing());
    }
}
