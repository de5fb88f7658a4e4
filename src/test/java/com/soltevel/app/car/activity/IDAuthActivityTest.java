/*
 * Drives the ID authentication screen from start to upload. A licence photo path comes in through
 * the intent, and a second photo is taken on the screen. The next button must then upload both:
 * the licence file name as file and compressid.jpg as file2.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import standin.ApiServer;

/** The other-version ID card screen uploads the licence and ID photos. */
@RunWith(AppTestRunner.class)
public class IDAuthActivityTest {

    @Test
    public void uploadsBothPhotos() throws Exception {
        Screens.mediaStore();
        // Only the file name of this path, not the full path, is expected in the upload's file
        // parameter, as the final assertions check.
        String licence = new File(Environment.getExternalStorageDirectory(), "compressdriving.jpg").getPath();
        UserCenterUserInfoActivityTest.photo("file://" + licence);
        IDAuthActivity id = UserStart.open(IDAuthActivity.class, new Intent().putExtra("intent_driving_path", licence));
        // Order matters here: the second photo must be in place before next is pressed, because
        // the upload is read straight after that click.
        UserStart.photo(id, R.id.tv_photo);
        id.findViewById(R.id.tv_next).performClick();
        ApiServer.Call call = UserStart.sent("/upload/head-image.html");
        assertEquals("compressdriving.jpg", call.params.get("file"));
        assertEquals("compressid.jpg", call.params.get("file2"));
    }
}
