/*
 * Opens settings from a signed-in user's side menu and checks the version line formatted with 1.0.
 * It also checks that the supported-city row opens SupportedCityListActivity.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Settings from the side menu show the version and open the supported cities. */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheVersionAndOpensTheSupportedCities() {
        Activity settings = UserStart.menu(R.id.ll_mainmenu_setting);
        // The expected text is setting_version formatted with 1.0, so this holds only while the
        // app reports that version name.
        assertTrue(Screens.texts(settings).contains(RuntimeEnvironment.getApplication().getString(R.string.setting_version, "1.0")));
        assertTrue(UserStart.tap(settings, R.id.tv_supported_city) instanceof SupportedCityListActivity);
    }
}
