/*
 * Opens the no-car screen with a comma-joined list of point ids. The list must be sent unchanged
 * as wd_str twice: when the screen loads its alert text, and again when the alert is set.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The other-version no-car screen shows the alert text and sets a car alert. */
@RunWith(AppTestRunner.class)
public class MainProcessNoCarActivityTest {

    @Test
    public void asksTheAlertAndSetsIt() throws Exception {
        MainProcessNoCarActivity none = UserStart.open(MainProcessNoCarActivity.class,
                new Intent().putExtra("intent_extra_pointids", "101,102"));
        // The alert text is asked for as the screen opens, before any click.
        assertEquals("101,102", UserStart.sent("/api/get_alert_desc.php").params.get("wd_str"));
        none.findViewById(R.id.tv_main_process_car_remind).performClick();
        assertEquals("101,102", UserStart.sent("/api/add_alert.php").params.get("wd_str"));
    }
}
