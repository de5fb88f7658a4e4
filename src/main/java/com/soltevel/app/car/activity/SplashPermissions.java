/*
 * Runs two separate permission flows for SplashActivity: storage, which leads to
 * requestIconConfig, and location, which leads to startLocating. Each request method goes straight
 * on when the permissions are already held. When a rationale is due, it shows one with a weakly
 * held callback; otherwise it asks with its own request code, 3 for storage and 4 for location.
 * SplashActivity passes results to onRequestPermissionsResult, which splits a denial into two
 * cases by whether the system would still show a rationale. The class keeps no mutable state, only
 * the two permission arrays and short-lived callbacks.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 申请权限
 */
final class SplashPermissions {
  /**
   * Both storage permissions are asked for and checked as a pair, so a grant needs each of them.
   */
  private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
  private static final String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION};
  
  static void requestStoragePermission(SplashActivity activity){
    if(PermissionUtils.hasSelfPermissions(activity,storagePermissions)){
      activity.requestIconConfig();
    } else if(PermissionUtils.shouldShowRequestPermissionRationale(activity,storagePermissions)){
      activity.showStoragePermissionRationale(new StoragePermissionCallback(activity));
    } else {
      ActivityCompat.requestPermissions(activity, storagePermissions,3);
    }
  }
  
  /**
   * Makes the same three-way choice as requestStoragePermission, for the fine and coarse location
   * pair.
   */
  static void requestLocationPermission(SplashActivity activity){
    if(PermissionUtils.hasSelfPermissions(activity,locationPermissions)){
      activity.startLocating();
    } else if(PermissionUtils.shouldShowRequestPermissionRationale(activity,locationPermissions)){
      activity.showLocationRationale(new LocationPermissionCallback(activity));
    } else {
      ActivityCompat.requestPermissions(activity, locationPermissions,4);
    }
  }
  
  static void onRequestPermissionsResult(SplashActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    // Code 3 must match requestStoragePermission and StoragePermissionCallback.proceed(). Code 4
    // likewise must match the location pair.
    case 3: // storage
      if(PermissionUtils.verifyPermissions(grantResults)){
        activity.requestIconConfig();
        // Returning here ends the method just as break would, since nothing follows the switch.
        return;
      }
      
      // The same PermissionUtils.shouldShowRequestPermissionRationale(activity, ...) check used before asking decides which denial handler runs.
      // A false result gives a different message from the plain denial path.
      if(!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)){
        // After a denial, a false result usually means the system will no longer show the prompt,
        // so the activity explains what is missing instead of treating it as a one-time refusal.
        activity.showSdCardPermissionRationale();
        return;
      }
      
      activity.onStorageDenied();
      
      break;
      
    // Mirrors the storage case: a grant starts locating, and the two denial paths differ by the
    // PermissionUtils.shouldShowRequestPermissionRationale check.
    case 4: // location
      if(PermissionUtils.verifyPermissions(grantResults)){
        activity.startLocating();
        return;
      }
      
      if(!PermissionUtils.shouldShowRequestPermissionRationale(activity, locationPermissions)){
        activity.showLocationPermissionMissing();
        return;
      }
      
      // A plain denial ends in the same handler that the rationale callback's cancel uses.
      activity.onLocationServiceError();
      
      break;
    }
  }
  
  /**
   * Callback passed to showLocationRationale. proceed asks again with code 4 so the answer arrives
   * in case 4, and cancel takes the plain-denial path, onLocationServiceError.
   */
  private static final class LocationPermissionCallback implements PermissionRequest{
    private final WeakReference<SplashActivity> activityRef;

    private LocationPermissionCallback(SplashActivity activity){
      this.activityRef = new WeakReference<SplashActivity>(activity);
    }
    
    @Override
    public void proceed() {
      SplashActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,locationPermissions,4);
    }

    @Override
    public void cancel() {
      SplashActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.onLocationServiceError();
    }
  }
  
  /**
   * Storage counterpart of the location callback. proceed asks again with code 3, and cancel calls
   * onStorageDenied, as a plain denial in case 3 does.
   */
  private static final class StoragePermissionCallback implements PermissionRequest{
    private final WeakReference<SplashActivity> activityRef;

    private StoragePermissionCallback(SplashActivity activity){
      this.activityRef = new WeakReference<SplashActivity>(activity);
    }

    @Override
    public void proceed() {
      SplashActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,storagePermissions,3);
    }

    @Override
    public void cancel() {
      SplashActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.onStorageDenied();
    }
  }
  
}
