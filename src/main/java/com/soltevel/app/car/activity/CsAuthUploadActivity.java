/*
 * Takes a photo for the authorization and uploads it together with the admission month and year
 * count received from CsAuthActivity. The camera button checks runtime permissions on API 23 and
 * later, then launches the camera writing to picPath. onActivityResult decodes that file, rotates
 * it, recompresses it into compressedPicPath, previews it and enables the commit button. Commit
 * sends the compressed file through StudentUploadRequest. Both the skip button and a successful
 * upload may open MainActivity through goToMain.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.StudentUploadRequest;
import com.soltevel.app.car.utils.BitmapUtils;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CsAuthUploadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivPic;
    private TextView tvCamera;
    private TextView tvNextStep;

    private Boolean isGuide;

    /**
     * Request code matched in onActivityResult to recognise the camera's result.
     */
    private final int captureRequestCode = 1;
    /**
     * The preview is 3/5 as tall as it is wide.
     */
    private final int ratioNumerator = 3;// 分子
    private final int ratioDenominator = 5;// 分母

    /**
     * Both files live in this external-storage folder. takePhoto creates it if missing, and each
     * new capture reuses the same two paths.
     */
    private final String picDir = Environment.getExternalStorageDirectory().getPath() + "/YiDu/Car/Head";
    private final String compressedPicPath = picDir + "/compresscs.jpg";
    private final String picPath = picDir + "/cs.jpg";
    private final int permissionRequestCode = 100;
    /**
     * admissionTime and years come from the extras set by newIntent and are passed unchanged to
     * the upload request.
     */
    private String admissionTime;
    private String years;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        admissionTime = getIntent().getStringExtra("intent_admission_time");
        years = getIntent().getStringExtra("extra_is_years");
        initData();
    }

    private void initData() {
        isGuide = getIntent().getBooleanExtra("extra_is_guide", false);
        setContentView(R.layout.activity_drivinglicense_auth);
        initTitleBar();
        initViews();
    }

    private void initViews() {
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
        layoutParams.width = (int) (AppManager.getInstance().getScreenWidth() * 0.8f);
        // Same sizing as the info screen: 80% width, for example 864 px wide gives 864 × 1 / 5 × 3
        // = 518 px tall.
        layoutParams.height = (int) (layoutParams.width * 1d / ratioDenominator * ratioNumerator);
        ivPic.setLayoutParams(layoutParams);
        ivPic.setImageResource(R.drawable.cs_pic);
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        ViewGroup.LayoutParams cameraButtonParams = tvCamera.getLayoutParams();
        cameraButtonParams.width = AppManager.getInstance().getWideWidth();
        tvCamera.setLayoutParams(cameraButtonParams);
        tvCamera.setOnClickListener(this);
        tvCamera.setText(R.string.user_center_cscard_snap);
        tvNextStep = (TextView) findViewById(R.id.tv_nextstep);
        tvNextStep.setText(R.string.commit);
        ViewGroup.LayoutParams nextButtonParams = tvNextStep.getLayoutParams();
        nextButtonParams.width = AppManager.getInstance().getWideWidth();
        tvNextStep.setLayoutParams(nextButtonParams);
        // Commit stays disabled until a compressed photo has been written and previewed.
        tvNextStep.setEnabled(false);
        tvNextStep.setOnClickListener(this);
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDesc.setText(R.string.user_center_cs_tips);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_right).setOnClickListener(this);
        TextView tvTitleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitleBarTitle.setText(R.string.user_center_cs_auth_title);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_title_bar_left) {
            finish();
        } else if (viewId == R.id.tv_title_bar_right) {
            // The right title button skips the upload. A guided flow goes to MainActivity first,
            // and the screen closes either way.
            if(isGuide){
                goToMain();
            }
            finish();
        } else if (viewId == R.id.tv_camera) {
            // From API 23, all three permissions must be granted at runtime before the camera
            // opens. If any is missing, all three are requested and onRequestPermissionsResult
            // resumes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean cameraPermission = PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
                boolean writeStoragePermission = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean readStoragePermission = PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!cameraPermission || !writeStoragePermission || !readStoragePermission) {
                    PermissionUtils.requestPermission(this, new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, permissionRequestCode);
                } else {
                    takePhoto(picPath);
                }
            } else {
                takePhoto(picPath);
            }
        } else if (viewId == R.id.tv_nextstep) {
            uploadImage();
        }
    }

    /**
     * 拍照
     */
    public void takePhoto(String filePath) {
        File file = new File(picDir);
        if (!file.exists()) {
            // The camera app can only write into an existing folder, so the folder is created
            // first.
            file.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full image to filePath. onActivityResult
        // therefore reads the file and ignores the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        startActivityForResult(intent, captureRequestCode);
    }

    private void goToMain() {

        // Skips navigation when no user info is loaded, so the caller just finishes.
        if (AppManager.getInstance().getUserInfo() != null) {
            int orderStatus = AppManager.getInstance().getUserInfo().orderStatus;
            int pageType = 1;
            if (orderStatus == 0) {
                pageType = 2;
            } else if (orderStatus == 1) {
                pageType = 3;
            }
            startActivity(MainActivity.newFragmentIntent(this, pageType));
        }
    }

    /**
     * Extra keys must match those read in onCreate and initData: "extra_is_guide",
     * "extra_is_years" and "intent_admission_time".
     */
    public static Intent newIntent(Context context, Boolean isGuide, String admissionTime, String years) {
        Intent intent = new Intent(context, CsAuthUploadActivity.class);
        intent.putExtra("extra_is_guide", isGuide);
        intent.putExtra("extra_is_years", years);
        intent.putExtra("intent_admission_time", admissionTime);
        return intent;
    }

    /**
     * 拍照回调
     * 对图片进行压缩
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is handled. A cancelled capture leaves the previous
        // preview and button state unchanged.
        if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            showLoading();
            File file = new File(picPath);
            // A missing output file means the camera saved nothing, so the user is asked to take
            // the picture again.
            if (!file.exists()) {
                hide();
                Toast.makeText(CsAuthUploadActivity.this, R.string.user_center_choose_pic_again, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    // Sampling options and rotation both come from the file on disk before the
                    // stream is decoded, so the bitmap is scaled down and upright.
                    BitmapFactory.Options opts = BitmapUtils.screenSampledOptions(picPath);
                    int rotationDegrees = BitmapUtils.readRotationDegrees(picPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opts);
                    bitmap = BitmapUtils.rotateBitmap(bitmap, rotationDegrees);
                    // 压缩
                    File temp = new File(compressedPicPath);
                    // An older compressed file is removed first, so the existence check below
                    // reflects only this capture.
                    if (temp.exists()) {
                        temp.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(temp);
                        //压缩比
                        int quality = 30;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                        out.flush();
                        out.close();
                        // The bitmap is only needed for the file, so it is recycled once written.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
                // Preview and commit are enabled only when the compressed file was actually
                // written. A failure in the steps above just leaves them as they were.
                File temp = new File(compressedPicPath);
                if (temp.exists()) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false).cacheOnDisk(false)
                            .build();
                    ImageLoader.getInstance().displayImage("File://" + compressedPicPath, ivPic, options);
                    tvNextStep.setEnabled(true);
                }
                hide();
            }
        }
    }

    private void uploadImage() {
        File file = new File(compressedPicPath);
        // Nothing is sent until a compressed photo exists.
        if (file.exists()) {
            StudentUploadRequest request = new StudentUploadRequest(admissionTime, years, compressedPicPath);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // A callback arriving after the activity has begun finishing is ignored, so no
                    // toast or navigation runs on a closing screen.
                    if (!isFinishing()) {
                        if (result.status == 0) {
                            Toast.makeText(CsAuthUploadActivity.this, result.message, Toast.LENGTH_SHORT).show();
                            // On success, MainActivity is opened whenever user info exists,
                            // whether or not this is a guided flow, and then the screen closes.
                            goToMain();
                            hide();
                            finish();
                        } else {
                            Toast.makeText(CsAuthUploadActivity.this, result.message, Toast.LENGTH_SHORT).show();
                            hide();
                        }
                    }
                }
            });
            HttpManager.execute(request);
            // The loading indicator is shown after the request is queued and hidden in both result
            // branches.
            showLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Results follow the order requested (camera, write, read). The length check covers an
            // interrupted request with an empty array, and all three must be granted to open the
            // camera.
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {// 用户同意使用CAMERA
                takePhoto(picPath);
            } else {// 用户不同意，向用户展示该权限作用
                ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！", this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
