/*
 * Takes a photo of a driving license with the system camera, compresses it to a JPEG on external
 * storage, previews it and hands its path to IDAuthActivity. The camera writes to originalPath.
 * onActivityResult decodes that file, rewrites compressedPath at JPEG quality 30 and enables the
 * next button only when the compressed file exists. isGuide, read from the intent, adds a skip
 * button, and in guide mode skip or the back key opens the main page before finishing. onCreate
 * stores each new instance in the static currentActivity.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * description: 驾驶证认证页面
 * 
 */
public class DrivingLicenseAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this request code; results with any other code are ignored.
     */
    private final int cameraRequestCode = 1; // 拍照
    /**
     * Together with heightRatio, gives the 5:3 shape of the preview image.
     */
    private final int widthRatio = 5; // 宽度占比
    private final int heightRatio = 3; // 高度占比
    private final String storageDir = Environment.getExternalStorageDirectory().getPath() + ""; // SD卡根目录
    /**
     * The file names are fixed, so each new compression deletes and replaces the previous
     * compressed file.
     */
    private final String compressedPath = storageDir + "/compressdriving.jpg";// 压缩后的驾驶证
    private final String originalPath = storageDir + "/driving.jpg";// 原图
    /**
     * Set to the most recently created instance in onCreate and never cleared in this file.
     */
    public static Activity currentActivity;

    /**
     * Read with a default of false in initData before initTitleBar, which tests it to decide
     * whether to show the skip button.
     */
    private Boolean isGuide;//判断从引导页联系是否跳转  true跳转,false不跳转

    private ImageView licenseImage; // 显示驾驶证
    private TextView photoButton; // 拍照按钮
    private TextView nextButton; // 继续按钮

    /**
     * @方法说明：Intent创建
     * 
     * */
    public static Intent createIntent(Context context, Boolean isGuide) {
        Intent intent = new Intent(context, DrivingLicenseAuthActivity.class);
        intent.putExtra("extra_is_guide", isGuide);
        return intent;
    }

    /**
     * @方法说明：数据初始化
     * 
     * */
    private void initData() {
        
        isGuide=getIntent().getBooleanExtra("extra_is_guide", false);
        this.setContentView(R.layout.activity_driving_license_auth);

        this.initTitleBar();

        this.initViews();
    }

    /**
     * @方法说明：页面初始化
     * 
     * */
    private void initViews() {

        licenseImage = (ImageView) this.findViewById(R.id.license_image);//中间显示图片
        ViewGroup.LayoutParams licenseParams = licenseImage.getLayoutParams();
        licenseParams.width = (int) (AppManager.getInstance().getScreenWidth() * 0.8f);//布局宽度
        // For a 1080 px wide screen: width = 1080 × 0.8 = 864, and height = 864 / 5 × 3 = 518.4,
        // truncated to 518.
        licenseParams.height = (int) (licenseParams.width * 1.0 / widthRatio * heightRatio);
        licenseImage.setLayoutParams(licenseParams);

        // 按钮不占满
        photoButton = (TextView) this.findViewById(R.id.tv_photo);
        ViewGroup.LayoutParams photoParams = photoButton.getLayoutParams();
        // Both buttons use AppManager's wide width instead of the width from the layout.
        photoParams.width = AppManager.getInstance().getWideWidth();
        photoButton.setLayoutParams(photoParams);
        photoButton.setOnClickListener(this);//拍照

        // 不能点击
        nextButton = (TextView) this.findViewById(R.id.tv_next);
        ViewGroup.LayoutParams nextParams = nextButton.getLayoutParams();
        nextParams.width = AppManager.getInstance().getWideWidth();
        nextButton.setLayoutParams(nextParams);
        // Stays disabled until onActivityResult produces a compressed file.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);//继续
    }

    /**
     * @方法说明：标题栏初始化
     * 
     */
    private void initTitleBar() {
        this.findViewById(R.id.btnBack).setOnClickListener(this);

        TextView titleView=(TextView) this.findViewById(R.id.tvBarTitle);
        titleView.setText(R.string.title_driving_license_auth);
        
        // The skip button is wired only in guide mode. Otherwise btn_right keeps its layout text
        // and gets no listener here.
        if (isGuide) {
            TextView skipView = (TextView) this.findViewById(R.id.btn_right);
            skipView.setText(R.string.guide_skip);
            skipView.setOnClickListener(this);
        }
    }
    
    /**
     * @方法说明：根据不同的订单状态跳转不同的页面
     * */
    private void navigateToMain(){
        
        // orderStatus 0 gives fragment 2, 1 gives fragment 3, and any other value gives 1. The
        // caller finishes this activity afterwards.
        int orderStatus = AppManager.getInstance().getUserInfo().orderStatus;//订单状态
        int fragmentId=1;
        if (orderStatus==0) {
            fragmentId=2;
        } else if(orderStatus==1){
            fragmentId=3;
        }
        Intent intent = MainActivity.newFragmentIntent(this, fragmentId);
        startActivity(intent);

    }

    /**
     * @方法说明：拍照
     * @param filePath
     *            ：照片保存的路径
     * 
     */
    public void takePhoto(String filePath) {

        //这个目录下没有文件,就创建目录
        File fileDir = new File(storageDir);
        if (!fileDir.exists()) {
            // Creates the storage root if it is missing, so the output file has a directory to be
            // written into.
            fileDir.mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(filePath));
        // The file Uri is passed as EXTRA_OUTPUT, so onActivityResult reads the image from
        // originalPath rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, cameraRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or a different request code leaves the screen unchanged.
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            showLoading();
            File file = new File(originalPath);

            // A RESULT_OK with no file at originalPath counts as a failed photo.
            if (!file.exists()) {//获取失败
                hide();
                Toast.makeText(DrivingLicenseAuthActivity.this, R.string.take_photo_failed, Toast.LENGTH_SHORT).show();
            } else {
                // 对得到的原始图片进行压缩，用于上传
                try {
                    FileInputStream inputStream = new FileInputStream(file);

                    // BitmapUtils computes the decode options from originalPath before the stream
                    // is decoded.
                    BitmapFactory.Options options = BitmapUtils.screenSampledOptions(originalPath);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);// 解码原始图片

                    // If decoding yields null, nothing is written. The existence check below then
                    // sees whatever compressed file an earlier capture left.
                    if (bitmap != null) {
                        File compressedFile = new File(compressedPath);
                        if (compressedFile.exists()) {// 这里面的文件已经存在
                            // The old compressed file is removed before the new one is written.
                            compressedFile.delete();
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(compressedFile);
                            // JPEG quality 30 out of 100 gives a smaller file for the later
                            // upload.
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
                    
                    ImageLoader.getInstance().displayImage("File://" + compressedPath, licenseImage); // 显示在页面上
                    // Next becomes usable only after a compressed file exists.
                    nextButton.setEnabled(true); // 按钮可以点击
                }

                // Decode and write errors are only printed, and this line hides the loading view
                // on every path through this branch.
                hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        if (viewId == R.id.btnBack) {//返回按钮
            this.finish();
        }else if (viewId==R.id.btn_right) {//跳过按钮
            if (isGuide) {
                // Skip opens the main page only in guide mode; in every case this screen then
                // finishes.
                navigateToMain();
            }
            this.finish();
        }else if (viewId == R.id.tv_photo) {//拍照按钮
            takePhoto(originalPath);
        } else if (viewId == R.id.tv_next) {//继续按钮
            // 将文件传递到下一个页面
            Intent nextIntent = IDAuthActivity.createIntent(this, compressedPath, isGuide);
            // Passes only the compressed path and isGuide. This activity is not finished, so going
            // back from the ID screen returns here.
            startActivity(nextIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        this.initData();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean result=false;
        
        // In guide mode the back key first opens the main page. It then finishes and consumes the
        // event. Every other key returns false and is not passed to super.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            if (isGuide) {
                navigateToMain();
            }
            finish();
            
            result=true;
        }
        return result;
    }
}
