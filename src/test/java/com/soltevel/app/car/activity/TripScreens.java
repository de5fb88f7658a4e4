/*
 * Brings a test to a signed-in user's main screen and drives trip screens as a user would. device
 * clears leftover photos, signs in and sets up the media store, and main builds on it by running
 * the launcher. click, drain and shows move between screens, while takePhotos and camera answer
 * camera intents by writing a real JPEG to the requested file. Intents a screen starts stay queued
 * on its shadow, so helpers drain them before a step whose next screen they check.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppConfig;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

/** The way to the trip screens (a signed-in user's main screen), and the steps a user takes on them. */
final class TripScreens {

    private TripScreens() {
    }

    /** The user's device (with a media store and no photos kept) and stored sign-in. */
    static void device() {
        clearPhotos();
        Steps.signIn();
        Screens.mediaStore();
    }

    /** Starts the launcher with a stored user and returns the main screen it opens. */
    static MainActivity main() throws Exception {
        device();
        Activity main = Screens.next(Screens.start(SplashActivity.class));
        // The failure message lists the ApiServer calls, showing what the launcher asked for when
        // it did not reach MainActivity.
        assertTrue(main + " " + ApiServer.shared().calls(), main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** The main screen of a user whose order is at the given stage: 0 opens the fetch tab, 1 the trip tab. */
    static MainActivity main(int carBegin) throws Exception {
        // Only car_begin varies. The answer must be set before main starts the launcher, which
        // sends the info request.
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"N\",\"car_begin\":" + carBegin + "}}");
        return main();
    }

    /** Runs the app until the screen shows the text; true if it does. */
    static boolean shows(Activity activity, String text) throws InterruptedException {
        return Screens.until(() -> Screens.texts(activity).contains(text));
    }

    /** Clicks the view (a menu item, a row, a button) and returns the screen it opens. */
    static Activity click(Activity activity, int id) {
        // Without the drain, Screens.next could return a screen started earlier instead of the one
        // this click opens.
        drain(activity);
        activity.findViewById(id).performClick();
        return Screens.next(activity);
    }

    /** Empties the photo folder, which outlives a test (AppConfig.carTmpDir is fixed once per run). */
    static void clearPhotos() {
        // listFiles gives null when the folder does not exist, and the loop condition then ends at
        // once.
        File[] files = new File(AppConfig.carTmpDir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Forgets the screens started so far (such as the permission screen): they are not the next step's. */
    static void drain(Activity activity) {
        // Each call removes one started intent, and the loop ends when none are left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * Fills each empty photo slot of the photo screen as the user does: taps it, and the camera
     * writes a picture to the file the screen asked for and answers OK.
     */
    static void takePhotos(Activity screen, int count) throws Exception {
        RecyclerView slots = screen.findViewById(R.id.rv_usecar_photos);
        // Waits until exactly count slots are on screen before tapping any of them.
        assertTrue(Screens.until(() -> slots.getChildCount() == count));
        for (int i = 0; i < count; i++) {
            slots.getChildAt(i).findViewById(R.id.iv_pic).performClick();
            camera(screen);
            // A lambda captures only effectively final locals, so i is copied for the wait below.
            int slot = i;
            // The close icon turns visible once the slot holds a photo, confirming the camera
            // result was taken in.
            assertTrue(Screens.until(() -> slots.getChildAt(slot).findViewById(R.id.iv_close).getVisibility() == android.view.View.VISIBLE));
        }
    }

    /** The camera the screen started takes a picture into the file it was given and answers OK. */
    static void camera(Activity screen) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // Fails unless the screen asked for an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            // Writes a 64 by 48 bitmap as a quality-90 JPEG to the path of the EXTRA_OUTPUT URI.
            // The result intent below is empty, so the picture exists only in that file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }
}
