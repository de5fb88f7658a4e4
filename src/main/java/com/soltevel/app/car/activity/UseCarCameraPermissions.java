package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import f.a.a_2;
import f.a.b_2;
import f.a.c_2;

import java.lang.ref.WeakReference;

/**
 * 申请权限
 */
final class UseCarCameraPermissions {
  /**
   * Carries requestType from asking to the code 1 result. It is static, so it is shared across
   * instances. Every code 1 result clears it.
   */
  private static a_2 pendingRequest;
  private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
  private static final String[] cameraPermissions = { Manifest.permission.CAMERA };
  
  static void requestStoragePermission(UseCarCameraActivity activity){
    if(c_2.a((Context) activity,storagePermissions)){
      activity.checkStorage();
    } else if(c_2.a(activity,storagePermissions)){
      activity.onStorageRationale(new StoragePermissionCallback(activity));
    } else {
      // Code 0 is storage and 1 is camera. These must match the cases in
      // onRequestPermissionsResult and the callbacks' a().
      ActivityCompat.requestPermissions(activity, storagePermissions,0);
    }
  }
  
  static void requestCameraPermission(UseCarCameraActivity activity,int requestType){
    if(c_2.a((Context) activity,cameraPermissions)){
      activity.launchCamera(requestType);
    } else {
      // Stored before both paths, so a grant reached either through the rationale or directly can
      // replay launchCamera with the same requestType.
      pendingRequest = new CameraPermissionCallback(activity,requestType);
      if(c_2.a(activity,cameraPermissions)){
        activity.onCameraRationale(pendingRequest);
      } else {
        ActivityCompat.requestPermissions(activity, cameraPermissions,1);
      }
    }
  }
  
  static void onRequestPermissionsResult(UseCarCameraActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    case 0: // storage
      if(c_2.a(grantResults)){
        activity.checkStorage();
        return;
      }
      
      if(!c_2.a(activity, storagePermissions)){
        activity.showStoragePermissionDialog();
        return;
      }
      
      activity.onStoragePermissionDenied();
      
      break;
      
    case 1: // camera
      if(c_2.a(grantResults)){
        // Can be null if the result arrives after the process was recreated, since static fields
        // do not survive that.
        if(pendingRequest!=null){
          pendingRequest.c();
        }
      } else {
        if(!c_2.a(activity, cameraPermissions)){
          activity.showCameraPermissionDialog();
        } else {
          activity.showCameraInitError();
        }
      }
      // Cleared after both grant and denial, so a later result cannot replay an older request.
      pendingRequest = null;
      break;
    }
  }
  
  private static final class CameraPermissionCallback implements a_2{
    /**
     * Weak, so the static pendingRequest does not pin a finished activity. c() then does nothing.
     */
    private final WeakReference<UseCarCameraActivity> activityRef;
    private final int requestType;
    
    private CameraPermissionCallback(UseCarCameraActivity activity, int requestType){
      activityRef = new WeakReference<UseCarCameraActivity>(activity);
      this.requestType = requestType;
    }

    @Override
    public void a() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,cameraPermissions,1);
    }

    @Override
    public void b() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.showCameraInitError();
    }

    @Override
    public void c() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.launchCamera(requestType);
    }
  }
  
  private static final class StoragePermissionCallback implements b_2{
    private final WeakReference<UseCarCameraActivity> activityRef;
    
    private StoragePermissionCallback(UseCarCameraActivity activity){
      this.activityRef = new WeakReference<UseCarCameraActivity>(activity);
    }

    @Override
    public void a() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,storagePermissions,0);
    }

    @Override
    public void b() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.onStoragePermissionDenied();
    }
  }
  
}
