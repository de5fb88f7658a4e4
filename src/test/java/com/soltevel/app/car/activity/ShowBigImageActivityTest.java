/*
 * Reaches a trip feedback screen and adds a photo through TripScreens' camera helper. It then taps
 * that photo to open ShowBigImageActivity. The test checks the file URL the screen receives, the
 * bitmap it loads, and that tapping the image finishes the screen.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A photo shown full screen, here one just taken for a trip feedback. */
@RunWith(AppTestRunner.class)
public class ShowBigImageActivityTest {

    @Test
    public void showsThePhotoOfItsUrlAndATapCloses() throws Exception {
        Activity feedback = TripScreens.click(CarEvaluationActivityTest.tripTab(), R.id.tv_feedback);
        GridView photos = feedback.findViewById(R.id.gv);
        // With no photo yet, the first grid cell starts the camera, which TripScreens.camera
        // answers with a 64 by 48 picture.
        photos.performItemClick(null, 0, 0);
        TripScreens.camera(feedback);
        // Two cells are expected: the new photo and the cell that adds another.
        assertTrue(Screens.until(() -> photos.getCount() == 2));
        // Drops the camera request still queued, so Screens.next below returns the screen the next
        // tap opens.
        TripScreens.drain(feedback);
        photos.performItemClick(null, 0, 0);
        Activity big = Screens.next(feedback);
        assertTrue(String.valueOf(big), big instanceof ShowBigImageActivity);
        assertTrue(big.getIntent().getStringExtra("intent_image_url").startsWith("file://"));

        ImageView image = big.findViewById(R.id.iv_big);
        assertTrue(Screens.until(() -> image.getDrawable() instanceof BitmapDrawable));
        // 64 is the width of the picture the camera helper wrote, so the bitmap shown is the photo
        // just taken.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(big.isFinishing());
    }
}
