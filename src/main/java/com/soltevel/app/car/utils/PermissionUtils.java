/*
 * Wraps the support library's runtime permission calls and two location checks. hasPermission and
 * requestPermission work on a given context or activity. The location and GPS checks take the
 * application instance from MainApp, so they need no screen. A request only starts the system
 * prompt, so callers check again in their result callback before relying on the grant.
 */
package com.soltevel.app.car.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.soltevel.app.car.MainApp;

/**
 * Runtime permission checks and requests; the no-argument checks use the application.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Anything other than PERMISSION_GRANTED, including a denial, returns false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer arrives in the activity's onRequestPermissionsResult under requestCode. */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Fine or coarse location granted. */
    public static boolean hasLocationPermission() {
        Context context = MainApp.getInstance();
        // Either grant alone is enough to return true.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The GPS location provider is switched on. */
    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) MainApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network location being on does not count; a missing
        // manager counts as off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
