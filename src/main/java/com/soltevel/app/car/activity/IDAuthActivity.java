/*
 * Second step of the photo flow: captures an ID card photo, compresses it, and uploads it together
 * with the driving-license file received from the previous screen. It reuses the driving-license
 * layout and changes its header, sample image and button texts. onActivityResult follows the
 * license screen: it decodes originalPath, writes compressedPath as JPEG quality 30, previews it
 * and enables submit. Submit sends a HeadUploadRequest only when both files and the user info
 * exist. IdSubmitCallback shows the outcome and, on success, opens the main page in guide mode and
 * finishes.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.ResponseResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.AuthInfoRequest;
import com.soltevel.app.car.request.HeadUploadRequest;
import com.soltevel.app.car.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * description:身份证认证页面
 */
public class IDAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this request code.
     */
    private final int cameraRequestCode = 1; // 拍照
    private final int widthRatio = 5; // 宽度占比
    private final int heightRatio = 3; // 高度占比
    private final String storageDir = Environment.getExternalStorageDirectory().getPath() + ""; // SD卡根目录
    /**
     * Uses file names different from the license screen, so this capture does not overwrite the
     * license files.
     */
    private final String compressedPath = storageDir + "/compressid.jpg";// 压缩后的身份证
    private final String originalPath = storageDir + "/id.jpg";// 原图
    /**
     * The compressed license path from the previous screen. It must be non-null when submit is
     * clicked, because new File(null) throws.
     */
    private String drivingPath;// 驾驶证图片路径
    /**
     * Consulted only by IdSubmitCallback after a successful upload.
     */
    boolean isGuide; // 是否是从引导页跳转而来

    private ImageView idImage; // 显示身份证图片
    private TextView photoButton; // 拍照按钮
    private TextView nextButton; // 提交按钮

    /**
     * 创建Intent
     * 
     * @param drivingPath
     *            ：从认证页面传递过来的路径
     * */
    public static Intent createIntent(Context context, String drivingPath, boolean isGuide) {

        // These key names must match what initData reads back.
        Intent intent = new Intent(context, IDAuthActivity.class);
        intent.putExtra("intent_driving_path", drivingPath);
        intent.putExtra("extra_is_guide", isGuide);
        return intent;
    }

    /**
     * @方法说明：提交认证信息
     * */
    private void uploadIdCard(String drivingPath, String idPath) {
        // Builds an AuthInfoRequest from the two paths with no user id or key and no file check.
        // It then executes the request, with IdUploadCallback receiving the result.
        AuthInfoRequest request = new AuthInfoRequest(drivingPath, idPath);
        new ApiResponseHandler(request, new IdUploadCallback(this));
        HttpManager.execute(request);
    }

    /**
     * @方法说明：数据初始化
     * * */
    private void initData() {
        drivingPath = getIntent().getStringExtra("intent_driving_path");
        isGuide=getIntent().getBooleanExtra("extra_is_guide", false);
        // Uses the license screen's layout; initViews then overrides the texts and image that
        // differ.
        this.setContentView(R.layout.activity_driving_license_auth);

        this.initTitleBar();

        this.initViews();
    }

    /**
     * @方法说明：页面初始化
     * */
    private void initViews() {
        //模拟_标题栏  
        TextView headerView=(TextView)this.findViewById(R.id.tv_header);
        headerView.setText(R.string.title_id_auth);
        
        //拍照_模拟
        idImage = (ImageView) this.findViewById(R.id.license_image);
        // Shows a front sample picture until a photo replaces it.
        idImage.setImageResource(R.drawable.guide_sample_front);
        ViewGroup.LayoutParams params = idImage.getLayoutParams();
        params.width = (int) (AppManager.getInstance().getScreenWidth() * 0.8f);
        // The preview is sized as on the license screen: 80% of the screen width, and height =
        // width / 5 × 3.
        params.height = (int) (params.width * 1.0 / widthRatio * heightRatio);
        idImage.setLayoutParams(params);

        photoButton = (TextView) this.findViewById(R.id.tv_photo);
        ViewGroup.LayoutParams photoParams = photoButton.getLayoutParams();
        photoParams.width = AppManager.getInstance().getWideWidth();
        photoButton.setLayoutParams(photoParams);
        photoButton.setOnClickListener(this);
        photoButton.setText(R.string.photo_auth);

        nextButton = (TextView) this.findViewById(R.id.tv_next);
        nextButton.setText(R.string.submit);
        ViewGroup.LayoutParams nextParams = nextButton.getLayoutParams();
        nextParams.width = AppManager.getInstance().getWideWidth();
        nextButton.setLayoutParams(nextParams);
        // Stays disabled until a compressed ID photo exists.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

    }

    /**
     * @方法说明：标题栏初始化
     * */
    private void initTitleBar() {
        this.findViewById(R.id.btnBack).setOnClickListener(this);

        TextView titleView = (TextView) this.findViewById(R.id.tvBarTitle);
        titleView.setText(R.string.frist_auth);
    }

    /**
     * @方法说明：上传照片
     * * */
    private void submitIdCard() {
        // 判断驾驶证路径,判断身份证(压缩之后的路径)
        if (new File(drivingPath).exists() && new File(compressedPath).exists() && AppManager.getInstance().getUserInfo() != null) {
            // 执行上传
            HeadUploadRequest request = new HeadUploadRequest(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey, drivingPath, compressedPath);
            // Reached only when both files exist and a user is logged in; otherwise the click does
            // nothing and shows nothing. The request carries userId, userKey and both compressed
            // paths, and IdSubmitCallback handles the reply and closes the loading view.
            new ApiResponseHandler(request,new IdSubmitCallback(this));
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * @方法说明：根据不同的订单状态跳转不同的页面
     * */
    final void navigateToMain() {
        
        // orderStatus 0 gives fragment 2, 1 gives fragment 3, and any other value gives 1.
        // IdSubmitCallback finishes this activity after calling it.
        int orderStatus = AppManager.getInstance().getUserInfo().orderStatus;// 订单状态
        int fragmentId = 1;
        if (orderStatus == 0) {
            fragmentId = 2;
        } else if (orderStatus == 1) {
            fragmentId = 3;
        }
        Intent intent = MainActivity.newFragmentIntent(this, fragmentId);
        this.startActivity(intent);
    }

    /**
     * @方法说明：拍照
     * @param filePath
     *            ：照片保存的路径
     * */
    public void takePhoto(String filePath) {
        // 这个目录下没有文件,就创建目录
        File fileDir = new File(storageDir);
        if (!fileDir.exists()) {
            // Makes sure the output directory exists before the camera is asked to write there.
            fileDir.mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(filePath));
        // The image is written to filePath; onActivityResult then reads it from originalPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        this.startActivityForResult(intent, cameraRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            showLoading();

            File file = new File(originalPath);

            // RESULT_OK without the output file counts as a failed photo.
            if (!file.exists()) {
                hide();
                Toast.makeText(IDAuthActivity.this, R.string.take_photo_failed, Toast.LENGTH_SHORT).show();
            } else {
                // 对得到的原始的id进行压缩，用于上传
                try {
                    FileInputStream inputStream = new FileInputStream(file);

                    BitmapFactory.Options options = BitmapUtils.screenSampledOptions(originalPath);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);// 解码原始图片

                    if (bitmap != null) {
                        File compressedFile = new File(compressedPath);
                        if (compressedFile.exists()) {// 这里面的文件已经存在
                            // Removes the earlier compressed ID photo before writing the new one.
                            compressedFile.delete();
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(compressedFile);
                            // Quality 30 keeps the file to be uploaded small.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // 压缩完成之后进行显示到页面上
                if (new File(compressedPath).exists()) {
                    ImageLoader.getInstance().displayImage("File://" + compressedPath, idImage); // 显示在页面上
                    // 按钮可以点击
                    nextButton.setEnabled(true);
                }
                // Hides the loading view even when decoding or writing failed; those errors are
                // only printed.
                hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnBack) {
            this.finish();
        } else if (viewId == R.id.tv_photo) { // 拍照
            takePhoto(originalPath);
        } else if (viewId == R.id.tv_next) { // 提交照片
            submitIdCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
    }

    /** 照片上传结果: 成功后引导流程去主页, 并关闭本页 */
    private static class IdSubmitCallback implements ResponseResult.ResultCallback {
        private final WeakReference<IDAuthActivity> ref;

        IdSubmitCallback(IDAuthActivity activity) {
            ref = new WeakReference<IDAuthActivity>(activity);
        }

        @Override
        public void onResult(ResponseResult result) {
            IDAuthActivity activity = ref.get();
            // Drops the result if the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hide();
            // On status 0: shows a success toast, opens the main page in guide mode, then
            // finishes. Any other status keeps the screen open and shows the server message.
            if (result.status == 0) {
                Toast.makeText(activity, R.string.user_center_driving_licence_auth_upload_success, Toast.LENGTH_SHORT).show();
                if (activity.isGuide) {
                    activity.navigateToMain();
                }
                activity.finish();
            } else {
                Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 认证信息提交结果, 同照片上传 */
    private static class IdUploadCallback extends IdSubmitCallback {
        IdUploadCallback(IDAuthActivity activity) {
            super(activity);
        }
    }
}
