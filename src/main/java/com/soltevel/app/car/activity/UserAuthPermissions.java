/*
 * Guards photo capture in UserAuthActivity behind the camera permission and both storage
 * permissions, asked for as one group with request code 7. When any of them is missing, the call's
 * arguments are kept in the static pendingRequest. Once the activity passes the answer to
 * onRequestPermissionsResult, a full grant calls takePhoto again with those arguments, and any
 * denial shows the permission tips.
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
final class UserAuthPermissions {
  private static GrantableRequest pendingRequest;
  /**
   * All three are checked together, so missing any one of them asks for the whole group again.
   */
  private static final String[] authPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
  
  static void requestAuthPermissions(UserAuthActivity activity,int requestCode,int photoIndex,String path){
    if(PermissionUtils.hasSelfPermissions(activity,authPermissions)){
      activity.takePhoto(requestCode, photoIndex, path);
    } else {
      // Keeps requestCode, photoIndex and path, so a grant can call takePhoto with exactly these
      // arguments.
      pendingRequest = new UserAuthPermissionCallback(activity,requestCode, photoIndex, path);
      ActivityCompat.requestPermissions(activity, authPermissions,7);
    }
  }
  
  static void onRequestPermissionsResult(UserAuthActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    case 7:
      // Every entry must be granted. For example, camera granted but write-storage denied takes
      // the tips path.
      if(PermissionUtils.verifyPermissions(grantResults)){
        if(pendingRequest!=null){
          pendingRequest.grant();
        }
      } else {
        activity.showPermissionTips();
      }
      // Cleared after either outcome so that a later code-7 result cannot repeat an old photo
      // request.
      pendingRequest = null;
      break;
    }
  }
  
  /**
   * Record of a single takePhoto call. grant repeats it if the activity still exists, proceed asks
   * again with code 7, and cancel shows the tips.
   */
  private static final class UserAuthPermissionCallback implements GrantableRequest{
    private final WeakReference<UserAuthActivity> activityRef;
    private final int requestCode;
    private final int photoIndex;
    private final String path;
    
    private UserAuthPermissionCallback(UserAuthActivity activity,int requestCode,int photoIndex,String path){
      activityRef = new WeakReference<UserAuthActivity>(activity);
      this.requestCode = requestCode;
      this.photoIndex = photoIndex;
      this.path = path;
    }

    @Override
    public void proceed() {
      UserAuthActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,authPermissions,7);
    }

    @Override
    public void cancel() {
      UserAuthActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.showPermissionTips();
    }

    @Override
    public void grant() {
      UserAuthActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.takePhoto(this.requestCode,this.photoIndex,this.path);
    }
  }
  
}
