/*
 * Opens the licence screen directly from an empty intent. It expects the screen to send the
 * licence-info request with the stored user's key and to wire up its photo button.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The other-version licence screen sets up its views and asks the licence info. */
@RunWith(AppTestRunner.class)
public class UserCenterDrivingLicenceAuthActivityTest {

    @Test
    public void opensAndAsksTheLicenceInfo() throws Exception {
        UserCenterDrivingLicenceAuthActivity licence = UserStart.open(UserCenterDrivingLicenceAuthActivity.class, new Intent());
        assertEquals("key1", UserStart.sent("/user-center/license-info.html").params.get("key"));
        assertTrue(licence.findViewById(R.id.take_photo_btn).hasOnClickListeners());
    }
}
