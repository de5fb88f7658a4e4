/*
 * Covers both paths into the car photo screen. Before use, the fetch tab's unlock asks for cloud
 * storage with action "before", takes four photos and opens the car. Each photo is queued for
 * later upload with the token and the key of its slot. After use, the return flow asks with action
 * "after", takes two photos, confirms the return place and a final dialog, closes the order, opens
 * the share page and starts the upload service.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.ApiServer;

/** The photos before use (from the fetch tab) and after use (from the return flow). */
@RunWith(AppTestRunner.class)
public class UseCarPhotoGraphActivityTest {

    /**
     * A storage answer with s_mode 2, a token, and four keys k0 to k3, one per slot; the
     * before-use test expects each photo's sName to be "k" plus its index.
     */
    static final String STORAGE = "{\"status\":0,\"data\":{\"s_mode\":2,\"token\":\"tok\",\"keys\":[\"k0\",\"k1\",\"k2\",\"k3\"]}}";

    @Test
    public void beforeUseFourSlotsSubmitOpenTheCarAndTheTripTab() throws Exception {
        // Cleared so the later check that nothing is uploading yet does not depend on an earlier
        // test.
        UploadUseCarImageService.isRunning = false;
        ApiServer.shared().answer("/tour/index.html?action=get", "{\"status\":0,\"data\":{\"dd\":{\"dd_id\":\"900\",\"car_id\":\"55\",\"car_begin\":1,\"chepai\":\"京A0900\"}}}");
        ApiServer.shared().answer("/user-tour/car-camera-storage.html", STORAGE);
        ApiServer.shared().answer("/api/use_car.php?action=open", "{\"status\":0}");
        // Tab 0 is the fetch tab; it shows the order answered above, identified by its plate text.
        MainActivity fetchTab = TripScreens.main(0);
        assertTrue(TripScreens.shows(fetchTab, "京A0900"));
        fetchTab.findViewById(R.id.view_prompt).performClick(); // the first-run hints go away
        Activity photos = TripScreens.click(fetchTab, R.id.tv_menu_unlock);
        assertTrue(String.valueOf(photos), photos instanceof UseCarPhotoGraphActivity);
        // Unlocking first asks for the photo storage details, with action "before".
        assertEquals("before", ApiServer.shared().last("/user-tour/car-camera-storage.html").params.get("action"));
        assertFalse(UploadUseCarImageService.isRunning);
        // Submit starts disabled and is enabled only once every slot has a photo.
        assertFalse(photos.findViewById(R.id.tv_submit).isEnabled());

        // Four photos, matching the four keys in the storage answer.
        TripScreens.takePhotos(photos, 4);
        assertTrue(photos.findViewById(R.id.tv_submit).isEnabled());
        Activity main = TripScreens.click(photos, R.id.tv_submit);
        assertEquals("55", ApiServer.shared().last("/api/use_car.php").params.get("car_id"));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals(3, main.getIntent().getIntExtra("intent_extra_fragment_id", -1));
        // each photo is kept for the upload service with its slot's cloud-storage key
        File[] files = new File(AppConfig.carTmpDir).listFiles();
        // Exactly one file per slot stays queued in carTmpDir.
        assertEquals(4, files.length);
        // files[0] is whichever file listFiles returns first, so its key is checked against its
        // own stored index rather than against a fixed slot.
        JSONObject info = new JSONObject(AppManager.getInstance().getPrefs().getString(files[0].getName(), ""));
        assertEquals("tok", info.getString("token"));
        assertEquals("k" + info.getInt("index"), info.getString("sName"));
    }

    @Test
    public void afterUseConfirmClosesTheOrderAndStartsTheUpload() throws Exception {
        // Tab 1 is the trip tab; this order has car_camera set, so returning the car passes
        // through the photo screen.
        ApiServer.shared().answer("/tour/index.html?action=get", "{\"status\":0,\"data\":{\"dd\":{\"dd_id\":\"901\",\"car_id\":\"56\",\"car_camera\":1,\"dd_status\":2,\"chepai\":\"京A0901\"}}}");
        // The car position from get_cur is what the close request later carries as car_lat.
        ApiServer.shared().answer("/api/use_car_fee.php?action=get_cur", "{\"status\":0,\"data\":{\"car_lat\":39.914,\"car_lng\":116.405}}");
        // s_mode 1 with two keys and no token: two slots, uploaded to the server rather than to
        // the cloud.
        ApiServer.shared().answer("/user-tour/car-camera-storage.html", "{\"status\":0,\"data\":{\"s_mode\":1,\"keys\":[\"k0\",\"k1\"]}}");
        ApiServer.shared().answer("/api/use_car.php?action=new_close", "{\"status\":0}");
        MainActivity tripTab = TripScreens.main(1);
        assertTrue(TripScreens.shows(tripTab, "京A0901"));
        Activity returnCar = TripScreens.click(tripTab, R.id.tv_confirm);
        assertTrue(String.valueOf(returnCar), returnCar instanceof ReturnCarActivity);
        Activity photos = TripScreens.click(returnCar, R.id.iv_lock);
        assertTrue(String.valueOf(photos), photos instanceof UseCarPhotoGraphActivity);
        assertEquals("after", ApiServer.shared().last("/user-tour/car-camera-storage.html").params.get("action"));

        TripScreens.takePhotos(photos, 2);
        // Submit does not close the order directly; it first opens the return-place dialog.
        photos.findViewById(R.id.tv_submit).performClick();
        assertTrue(Screens.until(() -> photos.getFragmentManager().findFragmentByTag("ReturnCarLocationDialog") != null));
        DialogFragment place = (DialogFragment) photos.getFragmentManager().findFragmentByTag("ReturnCarLocationDialog");
        // The dialog's confirm button is enabled only once the dialog is ready, so the test waits
        // for it.
        assertTrue(Screens.until(() -> place.getDialog().findViewById(R.id.tv_confirm_renturn_car).isEnabled()));
        place.getDialog().findViewById(R.id.tv_confirm_renturn_car).performClick();
        // Lets the pending work finish so the final dialog exists before its right button is
        // tapped.
        TripScreens.drain(photos);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(Screens.until(() -> shadowOf(photos).peekNextStartedActivity() != null));
        assertEquals("56", ApiServer.shared().last("/api/use_car.php").params.get("car_id"));
        assertEquals("39.914", ApiServer.shared().last("/api/use_car.php").params.get("car_lat"));
        // After closing, the share page opens and the upload service is started from the same
        // activity's application.
        assertEquals(WebViewActivityWithShare.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        Intent upload = shadowOf(photos.getApplication()).getNextStartedService();
        assertEquals(UploadUseCarImageService.class.getName(), upload.getComponent().getClassName());
    }
}
