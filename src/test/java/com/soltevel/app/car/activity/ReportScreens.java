/*
 * Setup and lookup helpers for the report, web-page and charging-pile tests. device() and signIn()
 * put a signed-in user and mounted storage in place before any screen is built. launch() and
 * open() build the screen that an intent names, and sent() waits on the test API server for a
 * request. photo() writes a small real JPEG where a screen expects a camera picture, so decoding
 * it works.
 */
package com.soltevel.app.car.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.graphics.Bitmap;

import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.entity.ViolationOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ApiServer;

/** What the tests of reports, web pages and charging piles share: a signed-in user, a photo, waiting. */
public final class ReportScreens {

    private ReportScreens() {
    }

    /** The device of Screens.device() with a signed-in user, its storage mounted and the media store that a camera intent passes by. */
    public static void device() {
        signIn();
        Screens.mediaStore();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** A user signed in as the start's customer info leaves them. */
    public static void signIn() {
        Steps.signIn();
        // Set after Steps.signIn, so that AppManager holds this user with id 10001 and key key1.
        ViolationOrder user = new ViolationOrder();
        user.userId = "10001";
        user.userKey = "key1";
        AppManager.getInstance().setUserInfo(user);
    }

    /** The screen that a factory of the form start(context, ...) opens from another screen. */
    public static Activity launch(Consumer<Activity> factory) {
        // A plain Activity host gives the factory a context whose started intents can be read
        // back. The factory must start a screen, or the next intent is null and open() throws.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        factory.accept(host);
        return open(shadowOf(host).getNextStartedActivity());
    }

    public static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped in an unchecked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A JPEG where the camera would have written it. */
    public static void photo(String path) throws IOException {
        // mkdirs runs first because FileOutputStream fails when the folders are missing. An 8 by 8
        // bitmap at quality 90 keeps the file small.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The row view that a list shows at the position (the refreshable lists' header is position 0). */
    public static View row(ListView list, int position) {
        // getChildAt counts only the views laid out on screen, so the position is shifted by the
        // first visible one. With position 3 and first visible 1 this gives child 2. A row off
        // screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** What the app sent to the path last, waiting for it to be sent. */
    public static Map<String, String> sent(String path) throws IOException {
        ApiServer server = ApiServer.shared();
        // Waits until the path has a recorded request, then reads last() again for its parameters.
        Screens.until(() -> server.last(path) != null);
        return server.last(path).params;
    }

}
