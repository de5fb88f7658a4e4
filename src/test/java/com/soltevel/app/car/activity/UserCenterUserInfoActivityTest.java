/*
 * Covers the profile screen reached from the user center. A nickname edit goes through a separate
 * screen whose result is delivered back by hand. The avatar goes through the camera and then the
 * crop intent; the photo helper writes the image each intent's output file expects, and the crop
 * result triggers the upload. UserStart.photo reuses that helper for other screens.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

/** The profile from the user center; nickname, and the avatar by camera and crop. */
@RunWith(AppTestRunner.class)
public class UserCenterUserInfoActivityTest {

    /**
     * The user info row of the user center, reached through the side menu's user row.
     */
    private static Activity profile() {
        return UserStart.tap(UserStart.menu(R.id.ll_mainmenu_userinfo), R.id.rl_user_info);
    }

    @Test
    public void aNicknameChangeIsSentAndShown() throws Exception {
        ApiServer.shared().answer("/customer/change-profile.html", "{\"status\":0}");
        Activity profile = profile();
        Activity change = UserStart.tap(profile, R.id.tv_name);
        ((EditText) change.findViewById(R.id.et_name)).setText("李四");
        change.findViewById(R.id.tv_title_bar_right).performClick();
        // The edit screen's result is handed to the profile by hand, as the profile would receive
        // it.
        shadowOf(profile).receiveResult(change.getIntent(), Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("李四", UserStart.sent("/customer/change-profile.html").params.get("name"));
        assertEquals("李四", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aCameraPhotoIsCroppedAndUploaded() throws Exception {
        ApiServer.shared().answer("/upload/head-image.html", "{\"status\":0}");
        Screens.mediaStore();
        Activity profile = profile();
        profile.findViewById(R.id.rl_head_photo).performClick();
        // The avatar choice appears as a popup, which is the last window shown.
        UserStart.topWindow().findViewById(R.id.item_popupwindows_camera).performClick();
        IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's file is written before the result is delivered, so the screen finds a photo
        // there.
        photo(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // A successful camera result leads straight to a crop request.
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        photo(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload names the cropped file "cuthead.jpg".
        assertEquals("cuthead.jpg", UserStart.sent("/upload/head-image.html").params.get("file"));
    }

    /** What the camera app writes to the file its intent names. */
    static void photo(String uri) throws Exception {
        File file = new File(uri.substring("file://".length()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 40 bitmap compressed as JPEG at quality 90, so the file decodes as an
            // image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
