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
final class UserAuthPermissions {
  private static a_2 pendingRequest;
  /**
   * Camera and both storage permissions are requested together under one code, and all of them
   * must be granted.
   */
  private static final String[] authPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
  
  static void requestAuthPermissions(UserAuthActivity activity,int codeA,int codeB,String path){
    if(c_2.a((Context) activity,authPermissions)){
      activity.takePhoto(codeA, codeB, path);
    } else {
      // Keeps codeA, codeB and path, so a grant can call takePhoto with exactly these arguments.
      pendingRequest = new UserAuthPermissionCallback(activity,codeA, codeB, path);
      ActivityCompat.requestPermissions(activity, authPermissions,7);
    }
  }
  
  static void onRequestPermissionsResult(UserAuthActivity activity,int requestCode,int[] grantResults){
    switch (requestCode) {
    case 7:
      if(c_2.a(grantResults)){
        if(pendingRequest!=null){
          pendingRequest.c();
        }
      } else {
        // Every denial shows the same tips. This class has no separate never-ask-again branch.
        activity.showPermissionTips();
      }
      // Cleared after either outcome, so an old path is never reused by a later code 7 result.
      pendingRequest = null;
      break;
    }
  }
  
  private static final class UserAuthPermissionCallback implements a_2{
    /**
     * Weak, so the static pendingRequest does not keep a closed activity alive. Each method
     * returns early once it is gone.
     */
    private final WeakReference<UserAuthActivity> activityRef;
    private final int codeA;
    private final int codeB;
    private final String text;
    
    private UserAuthPermissionCallback(UserAuthActivity activity,int codeA,int codeB,String text){
      activityRef = new WeakReference<UserAuthActivity>(activity);
      this.codeA = codeA;
      this.codeB = codeB;
      this.text = text;
    }

    @Override
    public void a() {
      UserAuthActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      ActivityCompat.requestPermissions(activity,authPermissions,7);
    }

    @Override
    public void b() {
      UserAuthActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.showPermissionTips();
    }

    @Override
    public void c() {
      UserAuthActivity activity = activityRef.get();
      if(activity==null){
        return;
      }
      activity.takePhoto(this.codeA,this.codeB,this.text);
    }
  }
  
}
