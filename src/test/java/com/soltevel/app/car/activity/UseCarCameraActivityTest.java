/*
 * Starts a six-slot photo screen directly from an intent that carries the action, order, car and
 * position, as an outside caller would. Each grid slot opens the camera, and submit stays disabled
 * until all six photos exist. Submitting sends the open-car request and lands on the main screen's
 * fragment 3. Running the upload service afterwards then yields one car-camera request per photo,
 * tagged with its slot index.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.stream.Collectors;

import standin.ApiServer;

/** The other-version photo screen, started from its own intent: six photos, then the car opens and the photos go up to the server. */
@RunWith(AppTestRunner.class)
public class UseCarCameraActivityTest {

    @Test
    public void sixPhotosSubmitAndOpenTheCar() throws Exception {
        ApiServer.shared().answer("/api/use_car.php?action=open", "{\"status\":0}");
        ApiServer.shared().answer("/upload/car-camera.html", "{\"status\":0}");
        TripScreens.device();
        // The latitude given here is expected back in the open request as the "wei" parameter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseCarCameraActivity.class)
                .putExtra("intent_extra_action", "before").putExtra("intent_extra_order_id", "903").putExtra("intent_extra_car_id", "58")
                .putExtra("intent_extra_lat", 39.913).putExtra("intent_extra_lng", 116.407);
        Activity camera = Robolectric.buildActivity(UseCarCameraActivity.class, intent).setup().get();
        GridView slots = camera.findViewById(R.id.gv_camera);
        for (int i = 0; i < 6; i++) {
            // Submit must stay disabled while fewer than six photos exist.
            assertFalse(camera.findViewById(R.id.tv_submit).isEnabled());
            slots.performItemClick(null, i, 0);
            TripScreens.camera(camera);
            int taken = i + 1;
            // Names starting with "tmp" are skipped so only finished photos count. taken is a
            // fresh local because the lambda needs an effectively final value.
            assertTrue(Screens.until(() -> new File(AppConfig.carTmpDir).listFiles((dir, name) -> !name.startsWith("tmp")).length == taken));
        }
        assertTrue(camera.findViewById(R.id.tv_submit).isEnabled());
        Activity main = TripScreens.click(camera, R.id.tv_submit);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // Fragment id 3 is the tab the main screen is asked to show after the car opens.
        assertEquals(3, main.getIntent().getIntExtra("intent_extra_fragment_id", -1));
        assertEquals("58", ApiServer.shared().last("/api/use_car.php").params.get("car_id"));
        assertEquals("39.913", ApiServer.shared().last("/api/use_car.php").params.get("wei"));

        // The service is started directly rather than waiting for the main screen's check.
        ServiceController<UploadUseCarImageService> upload = Robolectric.buildService(UploadUseCarImageService.class).create().startCommand(0, 1);
        Screens.until(() -> shadowOf(upload.get()).isStoppedBySelf());
        upload.destroy();
        // The calls are sorted because the uploads may finish in any order; the indexes 0 to 5
        // match the six slots tapped.
        assertEquals("[before 903 58 0, before 903 58 1, before 903 58 2, before 903 58 3, before 903 58 4, before 903 58 5]",
                ApiServer.shared().calls().stream().filter(c -> c.path.equals("/upload/car-camera.html"))
                        .map(c -> c.params.get("action") + " " + c.params.get("order_id") + " " + c.params.get("car_id") + " " + c.params.get("index"))
                        .sorted().collect(Collectors.toList()).toString());
    }
}
