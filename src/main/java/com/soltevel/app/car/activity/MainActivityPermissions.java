package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import f.a.b_2;
import f.a.c_2;

import java.lang.ref.WeakReference;

/**
 * 申请权限
 */
final class MainActivityPermissions {
  private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
  
  /**
   * The first branch checks for updates at once. The second shows a dialog whose callback either
   * asks again or shows the toast. Otherwise the system is asked with code 2.
   */
  static void requestStoragePermission(MainActivity activity){
    if(c_2.a((Context) activity,storagePermissions)){
      activity.postCheckUpdate();
    } else if(c_2.a(activity,storagePermissions)){
      activity.showPermissionDenied(new MainActivityPermissionCallback(activity));
    } else {
      ActivityCompat.requestPermissions(activity, storagePermissions,2);
    }
  }
  
  static void onRequestPermissionsResult(MainActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    // 2 must match the code used in requestStoragePermission and in the callback's a().
    case 2:
      if(c_2.a(grantResults)){
        activity.postCheckUpdate();
      } else {
        activity.showStoragePermissionToast();
      }
      break;
    }
  }
  
  private static final class MainActivityPermissionCallback implements b_2{
    /**
     * A weak reference, so a dialog left open does not keep a destroyed activity alive. Both
     * methods do nothing once the activity is gone.
     */
    private final WeakReference<MainActivity> activityRef;
    
    private MainActivityPermissionCallback(MainActivity activity){
      this.activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void a() {
      MainActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,storagePermissions,2);
    }

    @Override
    public void b() {
      MainActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.showStoragePermissionToast();
    }
    
  }
  
}
