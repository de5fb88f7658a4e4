/*
 * Tests the background photo upload by queueing photos the way the photo screen does, then letting
 * the main screen's periodic check start the upload service. Each queued photo is a file in
 * carTmpDir plus a JSON entry in the app preferences, keyed by the file's name. runOnce waits for
 * the start, builds the service from the captured intent, and runs it until it stops itself. A
 * photo with sMode 1 goes to the car-camera path, and one with sMode 2 goes to the root path with
 * its token and key. A success removes both the file and its entry, while a failure only raises
 * reupload_count.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;

import standin.ApiServer;

/** The photo upload service, started by the main screen's periodic check. */
@RunWith(AppTestRunner.class)
public class UploadUseCarImageServiceTest {

    /** An upload token as the server hands it out (access key, signature, policy). */
    static final String TOKEN = "ak:sig:" + Base64.getUrlEncoder().encodeToString("{\"scope\":\"photos\",\"deadline\":2000000000}".getBytes());

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        com.qiniu.android.collect.Config.isUpload = false; // the cloud client's own statistics stay here
        System.setProperty("app.uploadHost", ApiServer.shared().url().substring("http://".length()));
        // isRunning is static and outlives a test, so it is cleared here; otherwise the main
        // screen may not start the service, and runOnce's check that create sets it would prove
        // nothing.
        UploadUseCarImageService.isRunning = false;
    }

    /** A photo kept as the photo screen keeps it: the file, and its upload details under its name. */
    private static File photo(String time, int sMode, String key) throws Exception {
        // The name is the millisecond time plus ".jpg", and that same name keys the preference
        // entry, so either can be found from the other.
        File file = new File(AppConfig.carTmpDir + time + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the first two bytes are a JPEG start marker; the rest is filler, so the file is
            // not a decodable image.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // time stays in milliseconds here; the first test expects the request to carry it in
        // seconds, so "1700000000000" is sent as "1700000000". reupload_count starts at 0 and
        // sName is the cloud key.
        JSONObject info = new JSONObject().put("path", file.getPath()).put("action", "after").put("car_id", "56")
                .put("order_id", "901").put("time", time).put("reupload_count", 0).put("index", 1)
                .put("sMode", sMode).put("token", TOKEN).put("sName", key);
        // commit writes synchronously, so the entry exists before the service reads the queue.
        AppManager.getInstance().getPrefs().edit().putString(file.getName(), info.toString()).commit();
        return file;
    }

    /** Waits (up to 6 minutes) for the main screen to start the service, and runs it until it stops itself. */
    private void runOnce() throws Exception {
        // Advances the main looper one second at a time, up to 360 times, until a service start is
        // queued; peek leaves the intent in place for the get below.
        for (int second = 0; second < 360 && shadowOf(app).peekNextStartedService() == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UploadUseCarImageService.class.getName(), intent.getComponent().getClassName());
        // The service is built from the intent the main screen sent, and create alone must already
        // have set isRunning.
        ServiceController<UploadUseCarImageService> service = Robolectric.buildService(UploadUseCarImageService.class, intent).create();
        assertTrue(UploadUseCarImageService.isRunning);
        service.startCommand(0, 1);
        // The requests answer asynchronously, so the pass is over only once the service has called
        // stopSelf.
        assertTrue(Screens.until(() -> shadowOf(service.get()).isStoppedBySelf()));
        service.destroy();
        // destroy must clear the flag; the retry test depends on this, because it needs the main
        // screen to start the service again for each of its passes.
        assertFalse(UploadUseCarImageService.isRunning);
    }

    @Test
    public void serverAndCloudPhotosAreUploadedAndRemoved() throws Exception {
        // status 0 marks a successful server upload. The root path answers with the key the cloud
        // photo was queued under.
        ApiServer.shared().answer("/upload/car-camera.html", "{\"status\":0}");
        ApiServer.shared().answer("/", "{\"key\":\"k1\"}");
        // The main screen is started first because its periodic check is what starts the service.
        TripScreens.main();
        File server = photo("1700000000000", 1, "k0");
        File cloud = photo("1700000001000", 2, "k1");
        runOnce();
        assertFalse(server.exists());
        assertFalse(cloud.exists());
        // An absent entry returns the default "", so this proves the entry was removed together
        // with the file.
        assertEquals("", AppManager.getInstance().getPrefs().getString(server.getName(), ""));
        ApiServer.Call sent = ApiServer.shared().last("/upload/car-camera.html");
        assertEquals("901", sent.params.get("order_id"));
        // 1700000000000 ms divided by 1000 gives the "1700000000" seconds the server receives.
        assertEquals("1700000000", sent.params.get("time"));
        assertEquals(server.getName(), sent.params.get("file"));
        ApiServer.Call stored = ApiServer.shared().last("/");
        assertEquals("k1", stored.params.get("key"));
        assertEquals(TOKEN, stored.params.get("token"));
        assertEquals(cloud.getName(), stored.params.get("file"));
    }

    @Test
    public void aFailingPhotoIsTriedFourTimesThenDropped() throws Exception {
        // A non-zero status with a message is a failed upload, so the photo stays queued.
        ApiServer.shared().answer("/upload/car-camera.html", "{\"status\":1,\"msg\":\"busy\"}");
        TripScreens.main();
        File file = photo("1700000002000", 1, "k0");
        // Each failing pass keeps the file and raises reupload_count by one, so after pass n the
        // stored count is n (1, 2, 3, 4).
        for (int run = 1; run <= 4; run++) {
            runOnce();
            assertTrue(file.exists());
            assertEquals(run, new JSONObject(AppManager.getInstance().getPrefs().getString(file.getName(), "")).getInt("reupload_count"));
        }
        // On the fifth pass the count is already 4, so the photo is dropped without a request;
        // that is why only four car-camera calls are counted.
        runOnce();
        assertFalse(file.exists());
        assertEquals("", AppManager.getInstance().getPrefs().getString(file.getName(), ""));
        assertEquals(4, ApiServer.shared().calls().stream().filter(c -> c.path.equals("/upload/car-camera.html")).count());
    }
}
