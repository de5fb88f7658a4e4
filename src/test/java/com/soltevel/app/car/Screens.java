/*
 * Static helpers that set the device up, start screens and read back their visible texts. run and
 * until advance Robolectric's paused main looper in 100 ms slices of app time, with short real
 * sleeps between slices. Those sleeps let answers arriving on HTTP threads reach the main thread.
 * next builds on run to follow a screen to the activity it starts.
 */
package com.soltevel.app.car;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as its user does, for the start command and the tests. */
public final class Screens {

    private Screens() {
    }

    /** A device as the user has it: permissions granted, location on, at a place in Beijing. */
    public static void device() {
        // Granted on the application's shadow, so permission checks from any activity of the app
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BDLocation location = new BDLocation();
        location.setLatitude(39.915);
        location.setLongitude(116.404);
        location.setCity("北京市");
        LocationClient.setTestLocation(location);
    }

    public static <T extends Activity> T start(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is laid
        // out and showing.
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Lets the screen run for the given app time (picking the Test build's first environment), and
     * at least a quarter of it in real time for the answers of the app's requests, which come on
     * other threads; it stops early when the screen starts another.
     */
    public static void run(Activity activity, int seconds) {
        // Ten 100 ms ticks make one second. For example, run(activity, 3) advances 3 s of app time
        // in 30 ticks and sleeps at least 30 × 25 ms = 750 ms of real time.
        for (int tick = 0; tick < seconds * 10; tick++) {
            // A showing AlertDialog that has a list, such as the environment picker, gets its
            // first item tapped on every tick, so a list choice never blocks the run.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null) {
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the started intent in the queue, so next can still take it with
            // getNextStartedActivity.
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return;
            }
            pause(25);
        }
    }

    /**
     * Runs the app (up to 30 s of app time, and 9 s or more of real time for the answers that come
     * on other threads) until done holds; whether it does.
     */
    public static boolean until(BooleanSupplier done) {
        // 300 ticks of 100 ms give 30 s of app time, with 300 × 30 ms = 9 s of sleep on top of the
        // work itself. The condition is checked before each tick, so a condition that is already
        // true returns at once without idling.
        for (int tick = 0; tick < 300 && !done.getAsBoolean(); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(30);
        }
        // Checked once more after the loop, so a condition made true by the last tick still
        // counts.
        return done.getAsBoolean();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // A library's cancel can leave the main thread's interrupt flag set; waiting goes on.
        }
    }

    /** Runs the screen until it starts another, and starts that one; null if none is started. */
    public static Activity next(Activity activity) {
        // Up to 20 s of app time; run returns early as soon as a start is queued.
        run(activity, 20);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // An implicit intent, one without a component, cannot be built as an activity here, so it
        // also yields null.
        if (started == null || started.getComponent() == null) {
            return null;
        }
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed in, so the new screen reads the same extras it was
            // started with.
            return Robolectric.buildActivity(type, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if the view or any of its ancestors is not visible, or if the view is
        // detached. A hidden subtree is therefore skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. EditTexts are TextViews, so their content is collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The device's media store, as far as a camera intent with a file output asks it (target SDK below 30). */
    public static void mediaStore() {
        // Registering the provider under MediaStore.AUTHORITY makes calls to the media authority
        // reach MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
    }

    /** A scan that answers the file's own uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The remaining operations do nothing and
            // return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
