/*
 * Opens the user info screen directly. It expects the screen to follow its customer info answer
 * with a licence-info request carrying the user's id and key together with the idcard file and
 * name from that answer.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The other-version user info screen asks the auth info on opening, for the signed-in user with its idcard and name. */
@RunWith(AppTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void opensAndAsksTheAuthInfo() throws Exception {
        ApiServer.shared().answer("/customer/info.html?type=user",
                "{\"status\":0,\"data\":{\"name\":\"李四\",\"idcard_user_front\":\"id.jpg\"}}");
        UserStart.open(UserInfoActivity.class, new Intent());
        assertNotNull(UserStart.sent("/user-center/license-info.html"));
        Map<String, String> sent = ApiServer.shared().last("/user-center/license-info.html").params;
        // The uid and key come from the stored user; idcard and username come from the info answer
        // above.
        assertEquals("10001 key1 id.jpg 李四", sent.get("uid") + " " + sent.get("key") + " " + sent.get("idcard") + " " + sent.get("username"));
    }
}
