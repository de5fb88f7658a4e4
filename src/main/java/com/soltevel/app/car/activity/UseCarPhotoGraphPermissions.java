/*
 * Handles camera and storage permissions for UseCarPhotoGraphActivity without rationale dialogs.
 * Each request method either goes on at once or asks the system directly, with code 5 for the
 * camera and code 6 for storage. The camera's requestType is kept in the static pendingRequest
 * until the activity passes the answer to onRequestPermissionsResult, and a grant opens the camera
 * through it. A denial of either kind goes to a never-ask-again handler or a plain denial handler.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 申请权限
 */
final class UseCarPhotoGraphPermissions {
  /**
   * Holds at most one pending camera request; a newer request replaces it, and the code-5 result
   * clears it.
   */
  private static GrantableRequest pendingRequest;
  private static final String[] cameraPermissions = { Manifest.permission.CAMERA };
  private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
  Manifest.permission.READ_EXTERNAL_STORAGE};
  
  static void requestCameraPermission(UseCarPhotoGraphActivity activity,int requestType){
    if(PermissionUtils.hasSelfPermissions(activity,cameraPermissions)){
      activity.openCamera(requestType);
    } else {
      // Stored before asking so that the code-5 result can open the camera with this requestType.
      pendingRequest = new CameraPhotoPermissionCallback(activity,requestType);
      ActivityCompat.requestPermissions(activity, cameraPermissions,5);
    }
  }
  
  static void requestStoragePermission(UseCarPhotoGraphActivity activity){
    if(PermissionUtils.hasSelfPermissions(activity,storagePermissions)){
      activity.compressPhoto();
    } else {
      // Storage needs no stored state, because a grant in case 6 simply calls compressPhoto.
      ActivityCompat.requestPermissions(activity, storagePermissions,6);
    }
  }
  
  static void onRequestPermissionsResult(UseCarPhotoGraphActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    case 5:
      if(PermissionUtils.verifyPermissions(grantResults)){
        if(pendingRequest!=null){
          pendingRequest.grant();
        }
      } else {
        // The same PermissionUtils.shouldShowRequestPermissionRationale(activity, ...) check picks between the never-ask-again handler and the
        // plain denial handler.
        if(!PermissionUtils.shouldShowRequestPermissionRationale(activity,cameraPermissions)) {
          activity.onCameraNeverAskAgain();
        } else {
          activity.onCameraDenied();
        }
      }
      // Cleared after either outcome so that a later result cannot open the camera with an old
      // requestType.
      pendingRequest = null;
      break;
    case 6:
      if(PermissionUtils.verifyPermissions(grantResults)){
        activity.compressPhoto();
      } else {
        if(!PermissionUtils.shouldShowRequestPermissionRationale(activity,storagePermissions)) {
          activity.onStorageNeverAskAgain();
        } else {
          activity.onStorageDenied();
        }
      }
      break;
    }
  }
  
  /**
   * Carries the requestType for grant, which opens the camera. proceed asks again with code 5, and
   * cancel reports a plain camera denial.
   */
  private static final class CameraPhotoPermissionCallback implements GrantableRequest{
    private final WeakReference<UseCarPhotoGraphActivity> activityRef;
    private final int requestType;
    
    private CameraPhotoPermissionCallback(UseCarPhotoGraphActivity activity,int requestType){
      activityRef = new WeakReference<UseCarPhotoGraphActivity>(activity);
      this.requestType = requestType;
    }
    
    @Override
    public void proceed() {
      UseCarPhotoGraphActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,cameraPermissions,5);
    }

    @Override
    public void cancel() {
      UseCarPhotoGraphActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.onCameraDenied();
    }

    @Override
    public void grant() {
      UseCarPhotoGraphActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.openCamera(requestType);
    }
  }
  
}
