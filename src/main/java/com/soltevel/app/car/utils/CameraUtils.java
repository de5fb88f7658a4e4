/*
 * Starts the system camera so the photo is written to a chosen file, after first probing whether
 * the camera can be opened. A failed probe only shows a hint toast; the capture intent is still
 * sent. The photo directory is created beforehand, and the result comes back to the activity under
 * the given request code.
 */
package com.soltevel.app.car.utils;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.soltevel.app.car.activity.UserAuthActivity;

import java.io.File;

public class CameraUtils {
    /**
     * head is the full output file path, and the photo arrives through the activity's
     * onActivityResult with requestCode.
     */
    public static void takePhoto(String head, Activity activity, int requestCode){
        if (!isCameraAvailable()){
            ToastUtils.showLongText("如果获取摄像头失败\n请在手机系统设置中\n允许风蓝使用摄像头拍照功能",activity);
        }
        File headDir = new File(UserAuthActivity.headDir);
        if(!headDir.exists()) {
            headDir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(head)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the camera and writes its own parameters back as a probe; any exception gives false,
     * and the camera is always released so it is not left held.
     */
    public static boolean isCameraAvailable() {
        Camera mCamera = null;
        boolean result = false;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            result = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * make sure is a directory
     * @return true if exists or create success
     */
    public static boolean ensureDirectory(String path) {
        File file = new File(path);
        // exists() is also true for a plain file, so an existing file at path returns true as
        // well.
        return file.exists() || file.mkdirs();
    }
}
