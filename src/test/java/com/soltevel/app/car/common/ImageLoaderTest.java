/*
 * Exercises the shared ImageLoader after the app has configured it: first loading a real PNG from
 * the cache directory, then a path that does not exist. display starts an asynchronous load and
 * pumps the main looper until the listener records an outcome. It returns that outcome as complete
 * or failed:TYPE. Each call clears the shared outcome field first, so a result from one load never
 * carries into the next.
 */
package com.soltevel.app.car.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soltevel.app.car.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The image loader as AppManager configures it at the app's start. */
@RunWith(AppTestRunner.class)
public class ImageLoaderTest {
    /**
     * The listener writes this on completion or failure and display polls it; null means the load
     * has not finished.
     */
    private String outcome;

    private String display(String uri, ImageView view) throws InterruptedException {
        outcome = null;
        ImageLoader.getInstance().displayImage(uri, view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                outcome = "complete";
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                outcome = "failed:" + failReason.getType();
            }
        });
        // At most 500 rounds of idling and 10 ms sleeps, about 5 seconds; after that null is
        // returned and the assertion fails instead of hanging.
        for (int i = 0; i < 500 && outcome == null; i++) {
            // Idling delivers the listener callbacks posted to the main thread, while the sleep
            // lets the loader's own threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome;
    }

    @Test
    public void showsAFileAndReportsAMissingOne() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png");
        // An 8 by 8 bitmap is enough to decode; it is written as PNG so the loader reads a real
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        assertEquals("complete", display("file://" + file.getPath(), view));
        assertNotNull(view.getDrawable());
        // Appending .none names a file that was never written, which the loader reports as an
        // IO_ERROR.
        assertEquals("failed:" + FailReason.FailType.IO_ERROR, display("file://" + file.getPath() + ".none", new ImageView(RuntimeEnvironment.getApplication())));
    }
}
