/*
 * Shows a live camera preview sized to the full screen height in portrait. The constructor reads
 * the screen size once and registers this view as its own surface callback. surfaceCreated opens
 * the default camera and starts the preview. Each surfaceChanged stops the preview, picks picture
 * and preview sizes for the screen's aspect ratio, resizes the view to the picture's shape and
 * restarts the preview. surfaceDestroyed releases the camera. The camera field is the only link
 * between these callbacks.
 */
package com.soltevel.app.car.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
* 自定义相机类
*/
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Null until the surface is created and again after it is destroyed; every callback works on
     * this one instance.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    private Context context;
    /**
     * Pixel size of the default display, read once at construction and used both to choose camera
     * sizes and as the view's layout height.
     */
    private int screenWidth;
    private int screenHeight;


    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readScreenSize(context);
        setupSurfaceHolder();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private void setupSurfaceHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview on Android before 3.0; later versions
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void readScreenSize(Context context) {
        WindowManager wm = (WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A repeated surfaceCreated while a camera is held returns here, because Camera.open
        // throws if the camera is already in use.
        if (camera != null) {
            return;
        }
        // Camera.open() with no argument opens the first back-facing camera and returns null if
        // there is none.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If setPreviewDisplay failed, the exception is only printed and the preview still starts.
        camera.startPreview();
    }

    /**
     * Works on the camera field, not on its camera parameter. It builds one Parameters object and
     * applies it with a single setParameters call.
     */
    private void configureCamera(Camera camera, int screenWidth, int screenHeight) {

        Camera.Parameters parameters = this.camera.getParameters();

        // Height over width is matched against camera sizes given as width over height, because
        // camera sizes are landscape and the view is portrait; a 1080x1920 screen gives about
        // 1.778, which matches 1920x1080 or 1280x720.
        float heightToWidthRatio = (float) screenHeight / screenWidth;
        Camera.Size pictureSize = getProperSize(parameters.getSupportedPictureSizes(), heightToWidthRatio);
        // With neither an exact nor a 4:3 match, the camera's current picture size stays.
        if (pictureSize == null) {
            pictureSize = parameters.getPictureSize();
        }
        float pictureWidth = pictureSize.width;
        float pictureHeight = pictureSize.height;
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        // 让surfaceview显示控件的宽高比与照片尺寸一致
        int viewWidth = (int) (pictureHeight / pictureWidth * screenHeight);
        // Width follows the picture's shape at full screen height: a 1600x1200 picture on a
        // 1920-pixel-tall screen gives 1200 / 1600 * 1920 = 1440 pixels, a 3:4 portrait frame.
        setLayoutParams(new FrameLayout.LayoutParams(viewWidth, screenHeight));

        Camera.Size previewSize = getProperSize(parameters.getSupportedPreviewSizes(), heightToWidthRatio);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        parameters.setJpegQuality(100);
        // The focus mode is set only where the device lists it, since setParameters rejects
        // unsupported modes.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        this.camera.cancelAutoFocus();
        // Rotates the preview 90 degrees so the landscape sensor image shows upright in the
        // portrait view.
        this.camera.setDisplayOrientation(90);

        try {
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e("CameraSurfaceView", "setParameters failed", e);
            Camera.Parameters cameraParameters = this.camera.getParameters();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The fallback starts from the camera's current parameters and changes only the
            // preview size, to the display's size; a second failure is just logged.
            cameraParameters.setPreviewSize(display.getWidth(), display.getHeight());//获取全屏大小
            try {
                this.camera.setParameters(cameraParameters);
            } catch (Exception e2) {
                Log.e("CameraSurfaceView", "fallback setParameters failed", e2);
            }
        }

    }

    // 按规则选择尺寸
    private Camera.Size getProperSize(List<Camera.Size> pictureSizes, float screenRatio) {
        // Returns the first size whose width/height ratio equals screenRatio exactly, else the
        // first exact 4:3 size, else null, in the camera's listed order. The comparison is exact
        // float equality, so 1440x1080 matches 4f / 3 but a size one pixel off does not.
        Camera.Size result = null;
        for (Camera.Size size : pictureSizes) {
            float currentRatio = ((float) size.width) / size.height;
            if (currentRatio - screenRatio == 0) {
                result = size;
                break;
            }
            Log.d("CameraSurfaceView", "getProperSize: size=" + size.width);
        }

        // 如果找不到与屏幕比例一致的尺寸，则选4:3的尺寸
        if (null == result) {
            for (Camera.Size size : pictureSizes) {
                float curRatio = ((float) size.width) / size.height;
                if (curRatio == 4f / 3) {// 默认w:h = 4:3
                    result = size;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview size may only change while the preview is stopped, so configuration sits
        // between stop and start.
        camera.stopPreview();
        configureCamera(camera, screenWidth, screenHeight);
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing frees the camera for other apps; clearing the field lets the next
        // surfaceCreated open it again.
        camera.stopPreview();
        camera.release();
        camera = null;
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }

}
