package com.soltevel.app.car.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job U13: the other-version user info screen asks the auth info on opening. */
@RunWith(AppTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void opensAndAsksTheAuthInfo() throws Exception {
        UserStart.open(UserInfoActivity.class, new Intent());
        assertNotNull(UserStart.sent("/user-center/license-info.html"));
    }
}
