package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import f.a.a_2;
import f.a.c_2;

import java.lang.ref.WeakReference;

/**
 * 申请权限
 */
final class UseCarPhotoGraphPermissions {
  private static a_2 pendingRequest;
  private static final String[] cameraPermissions = { Manifest.permission.CAMERA };
  private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
  Manifest.permission.READ_EXTERNAL_STORAGE};
  
  /**
   * There is no rationale step here. When the permission is missing, the system is asked directly
   * with code 5 and the callback waits for the result.
   */
  static void requestCameraPermission(UseCarPhotoGraphActivity activity,int requestType){
    if(c_2.a((Context) activity,cameraPermissions)){
      activity.openCamera(requestType);
    } else {
      pendingRequest = new CameraPhotoPermissionCallback(activity,requestType);
      ActivityCompat.requestPermissions(activity, cameraPermissions,5);
    }
  }
  
  /**
   * Code 6 needs no pending state, because compressPhoto takes no arguments and is simply called
   * again on a grant.
   */
  static void requestStoragePermission(UseCarPhotoGraphActivity activity){
    if(c_2.a((Context) activity,storagePermissions)){
      activity.compressPhoto();
    } else {
      ActivityCompat.requestPermissions(activity, storagePermissions,6);
    }
  }
  
  static void onRequestPermissionsResult(UseCarPhotoGraphActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    case 5:
      if(c_2.a(grantResults)){
        if(pendingRequest!=null){
          pendingRequest.c();
        }
      } else {
        // The same c_2.a(activity, ...) check picks between the never-ask-again handler and the
        // plain denial handler.
        if(!c_2.a(activity,cameraPermissions)) {
          activity.onCameraNeverAskAgain();
        } else {
          activity.onCameraDenied();
        }
      }
      // Cleared on both outcomes, so a stale requestType is never replayed by a later code 5
      // result.
      pendingRequest = null;
      break;
    case 6:
      if(c_2.a(grantResults)){
        activity.compressPhoto();
      } else {
        if(!c_2.a(activity,storagePermissions)) {
          activity.onStorageNeverAskAgain();
        } else {
          activity.onStorageDenied();
        }
      }
      break;
    }
  }
  
  private static final class CameraPhotoPermissionCallback implements a_2{
    /**
     * Weak, because the callback sits in a static field that could otherwise outlive the activity.
     */
    private final WeakReference<UseCarPhotoGraphActivity> activityRef;
    private final int requestType;
    
    private CameraPhotoPermissionCallback(UseCarPhotoGraphActivity activity,int requestType){
      activityRef = new WeakReference<UseCarPhotoGraphActivity>(activity);
      this.requestType = requestType;
    }
    
    @Override
    public void a() {
      UseCarPhotoGraphActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,cameraPermissions,5);
    }

    @Override
    public void b() {
      UseCarPhotoGraphActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.onCameraDenied();
    }

    @Override
    public void c() {
      UseCarPhotoGraphActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.openCamera(requestType);
    }
  }
  
}
