/*
 * Gates MainActivity's update check behind both storage permissions. requestStoragePermission
 * calls postCheckUpdate at once when both are held. When the system says a rationale is due, it
 * shows one with a callback that can ask again. Otherwise it asks the system directly with request
 * code 2. MainActivity passes the system's answer to onRequestPermissionsResult, which goes on to
 * postCheckUpdate on a grant or shows a toast on a denial.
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
final class MainActivityPermissions {
  private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
  
  static void requestStoragePermission(MainActivity activity){
    if(PermissionUtils.hasSelfPermissions(activity,storagePermissions)){
      activity.postCheckUpdate();
    } else if(PermissionUtils.shouldShowRequestPermissionRationale(activity,storagePermissions)){
      activity.showPermissionDenied(new MainActivityPermissionCallback(activity));
    } else {
      // Code 2 must match both the case in onRequestPermissionsResult and the code in the
      // callback's proceed, or the answer is never handled.
      ActivityCompat.requestPermissions(activity, storagePermissions,2);
    }
  }
  
  static void onRequestPermissionsResult(MainActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    case 2:
      // verifyPermissions checks every entry of grantResults, so denying either storage permission
      // takes the toast path.
      if(PermissionUtils.verifyPermissions(grantResults)){
        activity.postCheckUpdate();
      } else {
        activity.showStoragePermissionToast();
      }
      break;
    }
  }
  
  /**
   * Holds the activity weakly so that a rationale dialog kept alive does not keep a finished
   * activity in memory; proceed and cancel do nothing once it has been collected.
   */
  private static final class MainActivityPermissionCallback implements PermissionRequest{
    private final WeakReference<MainActivity> activityRef;
    
    private MainActivityPermissionCallback(MainActivity activity){
      this.activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void proceed() {
      MainActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,storagePermissions,2);
    }

    @Override
    public void cancel() {
      MainActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.showStoragePermissionToast();
    }
    
  }
  
}
