/*
 * A licence photo taken on this screen is passed on to IDAuthActivity as the intent_driving_path
 * extra when tv_next is tapped.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The other-version licence photo screen hands its photo to the ID card screen. */
@RunWith(AppTestRunner.class)
public class DrivingLicenseAuthActivityTest {

    @Test
    public void thePhotoGoesOnToTheIdCard() throws Exception {
        // Set up before the photo, which the screen saves through the media store.
        Screens.mediaStore();
        DrivingLicenseAuthActivity licence = UserStart.open(DrivingLicenseAuthActivity.class, new Intent());
        UserStart.photo(licence, R.id.tv_photo);
        IDAuthActivity id = (IDAuthActivity) UserStart.tap(licence, R.id.tv_next);
        // Only the end of the path is checked: the compressed file name compressdriving.jpg.
        assertTrue(id.getIntent().getStringExtra("intent_driving_path").endsWith("/compressdriving.jpg"));
    }
}
