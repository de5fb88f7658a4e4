/*
 * Runs storage and camera permission flows for UseCarCameraActivity. Storage uses request code 0
 * and leads to checkStorage. Camera uses code 1 and leads to launchCamera, which needs the
 * caller's requestType after the system dialog closes. That value is therefore kept in the static
 * pendingRequest until the answer arrives. onRequestPermissionsResult, fed by the activity, grants
 * the kept request, or sends a denial to a dialog or an error depending on whether a rationale
 * would still be shown. Every code-1 result clears pendingRequest.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 申请权限
 */
final class UseCarCameraPermissions {
  /**
   * Holds at most one camera request. A second requestCameraPermission before the answer replaces
   * the first along with its requestType. The field is static, but the callback it points to holds
   * the activity only weakly.
   */
  private static GrantableRequest pendingRequest;
  private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
  private static final String[] cameraPermissions = { Manifest.permission.CAMERA };
  
  static void requestStoragePermission(UseCarCameraActivity activity){
    if(PermissionUtils.hasSelfPermissions(activity,storagePermissions)){
      activity.checkStorage();
    } else if(PermissionUtils.shouldShowRequestPermissionRationale(activity,storagePermissions)){
      activity.onStorageRationale(new StoragePermissionCallback(activity));
    } else {
      ActivityCompat.requestPermissions(activity, storagePermissions,0);
    }
  }
  
  static void requestCameraPermission(UseCarCameraActivity activity,int requestType){
    if(PermissionUtils.hasSelfPermissions(activity,cameraPermissions)){
      activity.launchCamera(requestType);
    } else {
      // Stored before the branch so that the rationale callback and the later result handler share
      // one object carrying this requestType.
      pendingRequest = new CameraPermissionCallback(activity,requestType);
      if(PermissionUtils.shouldShowRequestPermissionRationale(activity,cameraPermissions)){
        activity.onCameraRationale(pendingRequest);
      } else {
        // No rationale is due, so the system is asked directly; launchCamera then runs through
        // pendingRequest.grant() in case 1.
        ActivityCompat.requestPermissions(activity, cameraPermissions,1);
      }
    }
  }
  
  static void onRequestPermissionsResult(UseCarCameraActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    case 0: // storage
      if(PermissionUtils.verifyPermissions(grantResults)){
        activity.checkStorage();
        return;
      }
      
      // Example: if the user denied and chose not to be asked again, this is false and
      // showStoragePermissionDialog runs; a plain first denial gives true and reaches
      // onStoragePermissionDenied.
      if(!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)){
        activity.showStoragePermissionDialog();
        return;
      }
      
      activity.onStoragePermissionDenied();
      
      break;
      
    case 1: // camera
      if(PermissionUtils.verifyPermissions(grantResults)){
        // Null if an earlier code-1 result has already cleared the field; the camera then does not
        // open.
        if(pendingRequest!=null){
          pendingRequest.grant();
        }
      } else {
        if(!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)){
          activity.showCameraPermissionDialog();
        } else {
          activity.showCameraInitError();
        }
      }
      // Cleared after both grant and denial so that a later result cannot reuse an old
      // requestType.
      pendingRequest = null;
      break;
    }
  }
  
  /**
   * Keeps the requestType for grant, which opens the camera. proceed asks again with code 1, and
   * cancel shows the same camera error as a plain denial.
   */
  private static final class CameraPermissionCallback implements GrantableRequest{
    private final WeakReference<UseCarCameraActivity> activityRef;
    private final int requestType;
    
    private CameraPermissionCallback(UseCarCameraActivity activity, int requestType){
      activityRef = new WeakReference<UseCarCameraActivity>(activity);
      this.requestType = requestType;
    }

    @Override
    public void proceed() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,cameraPermissions,1);
    }

    @Override
    public void cancel() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.showCameraInitError();
    }

    @Override
    public void grant() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.launchCamera(requestType);
    }
  }
  
  /**
   * proceed asks again with code 0 so the answer reaches case 0, and cancel matches that case's
   * plain denial.
   */
  private static final class StoragePermissionCallback implements PermissionRequest{
    private final WeakReference<UseCarCameraActivity> activityRef;
    
    private StoragePermissionCallback(UseCarCameraActivity activity){
      this.activityRef = new WeakReference<UseCarCameraActivity>(activity);
    }

    @Override
    public void proceed() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,storagePermissions,0);
    }

    @Override
    public void cancel() {
      UseCarCameraActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.onStoragePermissionDenied();
    }
  }
  
}
