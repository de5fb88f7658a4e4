/*
 * Checks the licence screen opened from the main screen during a trip. It must ask for the licence
 * of the trip's car. When the answer has an empty image URL, it must show the service phone row,
 * and tapping that row raises the call-service dialog.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/** The car's driving licence from the trip panel; none on file offers the service call. */
@RunWith(AppTestRunner.class)
public class CarDrivingLicenseActivityTest {

    @Test
    public void anEmptyLicenceShowsTheServiceDialog() throws Exception {
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"张三\",\"car_begin\":1}}");
        ApiServer.shared().answer("/tour/index.html?action=get", "{\"status\":0,\"data\":{\"dd\":{\"dd_id\":\"501\",\"car_id\":\"c9\",\"dd_status\":2}}}");
        // An empty img_url is the case under test: no licence image is on file.
        ApiServer.shared().answer("/customer/driving-license-info.html", "{\"status\":0,\"data\":{\"img_url\":\"\"}}");
        MainActivity main = Steps.main();
        // The trip request is awaited first, so the trip answer holding car_id c9 is there before
        // the licence row is tapped.
        UserStart.sent("/tour/index.html");
        Activity licence = UserStart.tap(main, R.id.tv_driving_license);
        // The licence request carries the car id from the trip answer, not from the user info.
        assertEquals("c9", UserStart.sent("/customer/driving-license-info.html").params.get("car_id"));
        assertEquals(View.VISIBLE, licence.findViewById(R.id.tv_sevice_phone).getVisibility());
        licence.findViewById(R.id.tv_sevice_phone).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_call_service_phone),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }
}
