/*
 * Collects accident photos for one order and uploads them. There are four slots, and each has a
 * picture view and a close view. Tapping an empty slot starts the camera, using the slot index as
 * the request code and one shared temporary file as output. onActivityResult re-encodes that file
 * into a uniquely named JPEG and records its path in picPaths at that index. Tapping a filled slot
 * opens the photo full size, and its close view clears the slot. Submit sends every non-empty path
 * with the order id and opens the completion screen when the server reports success.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.UploadFilesRequest;
import com.soltevel.app.car.utils.BitmapUtils;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AccidentSingleUpLoadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the extra_order_id intent extra and passed unchanged to the upload request and to
     * the completion screen.
     */
    private String orderId;

    /**
     * Saved JPEG path for each slot, indexed 0–3 in the same order as the views. A null or empty
     * entry means the slot has no photo. The camera request code is used as this index.
     */
    private String[] picPaths = new String[4];

    private ImageView picView1;
    private ImageView picView2;
    private ImageView picView3;
    private ImageView picView4;

    private ImageView closeView1;
    private ImageView closeView2;
    private ImageView closeView3;
    private ImageView closeView4;

    private TextView submitButton;


    /**
     * Working directory for both the camera's temporary output and the compressed copies that
     * picPaths points at.
     */
    private final String storageDir = Environment.getExternalStorageDirectory().getPath() + "/YiDu/Car/accident/";
    /**
     * The one camera output file shared by all four slots. Each capture overwrites it, so
     * onActivityResult copies it out under a new name before another capture can replace it.
     */
    private final String tempPhotoPath = storageDir + "accident " +
            ".jpg";

    /**
     * Parts of the name for each compressed copy: prefix, then current millis, then suffix, giving
     * names such as accidentdown<millis>.jpg.
     */
    private final String filePrefix = "accidentdown";
    private final String fileSuffix = ".jpg";

    /**
     * Request code for the runtime permission prompt, matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("extra_order_id");

        initViews();
        // Runs on a fresh start only, not when recreated from saved state. It deletes files from
        // earlier visits, so picPaths only ever points at photos taken on this screen. It also
        // creates the directory if it is missing, so the camera has somewhere to write.
        if (savedInstanceState == null) {
            clearCacheDir();
        } else {
            new File(storageDir).mkdirs();
        }
    }


    /**
     * Inflates the layout and routes every picture, close, submit and back tap to onClick. It must
     * run before anything reads the view fields.
     */
    private void initViews() {
        setContentView(R.layout.activity_accident_single_upload);

        initTitleBar();

        picView1 = findViewById(R.id.iv_pic_1);
        picView2 = findViewById(R.id.iv_pic_2);
        picView3 = findViewById(R.id.iv_pic_3);
        picView4 = findViewById(R.id.iv_pic_4);

        picView1.setOnClickListener(this);
        picView2.setOnClickListener(this);
        picView3.setOnClickListener(this);
        picView4.setOnClickListener(this);

        closeView1 = findViewById(R.id.iv_close_1);
        closeView2 = findViewById(R.id.iv_close_2);
        closeView3 = findViewById(R.id.iv_close_3);
        closeView4 = findViewById(R.id.iv_close_4);

        closeView1.setOnClickListener(this);
        closeView2.setOnClickListener(this);
        closeView3.setOnClickListener(this);
        closeView4.setOnClickListener(this);

        submitButton = findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
    }


    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string
                .upload_accident_take_pic_title);
    }


    /**
     * Picture taps are mapped to a slot index here through getPicIndex. Close taps pass the raw
     * view id, and removePic does the mapping itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
            case R.id.iv_pic_1:
            case R.id.iv_pic_2:
            case R.id.iv_pic_3:
            case R.id.iv_pic_4:
                openPhotoOrCamera(getPicIndex(v.getId()));
                break;
            case R.id.iv_close_1:
            case R.id.iv_close_2:
            case R.id.iv_close_3:
            case R.id.iv_close_4:
                removePic(v.getId());
                break;
            case R.id.tv_submit:
                submitAccident();
                break;
        }
    }


    /**
     * Does nothing unless a user is logged in. Non-empty paths are collected in slot order and
     * gaps are skipped: with slots 0, 1 and 3 filled and slot 2 empty, the list holds three paths
     * in the order 0, 1, 3.
     */
    private void submitAccident() {
        if (AppManager.getInstance().getUserInfo() != null) {
            ArrayList<String> pics = new ArrayList<>();

            for (int i = 0; i < picPaths.length; i++) {
                if (!TextUtils.isEmpty(picPaths[i])) {
                    pics.add(picPaths[i]);
                }
            }

            UploadFilesRequest uploadPicsRequest = new
                    UploadFilesRequest(2, orderId, pics);
            // The callback ignores a result that arrives once the activity is finishing, so no
            // toast or navigation happens after the screen closes.
            new ApiResponseHandler(uploadPicsRequest, new
                    ResponseResult.ResultCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            if (!isFinishing()) {
                                hide();

                                // Both branches toast the server's message. Only status 0 goes on
                                // to the completion screen, and this screen stays on the stack
                                // beneath it.
                                if (result.status == 0) {
                                    Toast.makeText
                                            (AccidentSingleUpLoadActivity.this,
                                                    result.message, Toast
                                                            .LENGTH_SHORT)
                                            .show();
                                    AccidentUoLoadDoneActivity.start
                                            (AccidentSingleUpLoadActivity.this,
                                                    orderId);
                                } else {
                                    Toast.makeText
                                            (AccidentSingleUpLoadActivity.this,
                                                    result.message, Toast
                                                            .LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }
                    });
            HttpManager.execute(uploadPicsRequest);
            // The callback's hide() dismisses this loading indicator.
            showLoading();
        }
    }


    /**
     * The order id travels under extra_order_id, the key that onCreate reads.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, AccidentSingleUpLoadActivity
                .class);
        intent.putExtra("extra_order_id", orderId);
        context.startActivity(intent);
    }


    private void openPhotoOrCamera(int index) {
        // On Android 6.0 and later, all three permissions are checked first. If any is missing,
        // all three are requested and this tap is dropped, so the user has to tap the slot again
        // after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = PermissionUtils.hasPermission(this, Manifest
                    .permission.CAMERA);
            boolean hasWriteExternalPermission = PermissionUtils.hasPermission
                    (this, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE);
            boolean hasReadExternalPermission = PermissionUtils.hasPermission
                    (this, Manifest
                            .permission.READ_EXTERNAL_STORAGE);
            if (!hasPermission || !hasWriteExternalPermission ||
                    !hasReadExternalPermission) {
                PermissionUtils.requestPermission(this, new String[]{Manifest
                        .permission.CAMERA, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, Manifest.permission
                        .READ_EXTERNAL_STORAGE}, permissionRequestCode);

                return;
            }
        }

        // an existing picture is shown full size instead of taking a new one
        if (!TextUtils.isEmpty(picPaths[index])) {
            startActivity(ShowBigImageActivity.newIntent(this, "File://" + picPaths[index]));
            return;
        }
        // The camera writes its full-size image to tempPhotoPath. The slot index is the request
        // code, and onActivityResult uses it to know which slot the photo fills.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File
                (tempPhotoPath)));

        startActivityForResult(intent, index);
    }


    /**
     * Maps both the picture view and the close view of a slot to the same 0–3 index. Any other id
     * gives -1.
     */
    private int getPicIndex(int viewId) {
        int index = -1;

        switch (viewId) {
            case R.id.iv_pic_1:
            case R.id.iv_close_1:
                index = 0;
                break;
            case R.id.iv_pic_2:
            case R.id.iv_close_2:
                index = 1;
                break;
            case R.id.iv_pic_3:
            case R.id.iv_close_3:
                index = 2;
                break;
            case R.id.iv_pic_4:
            case R.id.iv_close_4:
                index = 3;
                break;
        }

        return index;
    }


    /**
     * Returns the slot's default drawable, or -1 for an index outside 0–3. removePic skips
     * resetting the views when it gets -1.
     */
    private int getPlaceholderIcon(int picIndex) {
        int resId = -1;

        switch (picIndex) {
            case 0:
                resId = R.drawable.accident_sigle_icon_1;
                break;
            case 1:
                resId = R.drawable.accident_sigle_icon_2;
                break;
            case 2:
                resId = R.drawable.accident_sigle_icon_3;
                break;
            case 3:
                resId = R.drawable.accident_sigle_icon_4;
                break;
        }

        return resId;
    }


    /**
     * Returns null for an index outside 0–3.
     */
    private ImageView getPicView(int picIndex) {
        ImageView imageView = null;

        switch (picIndex) {
            case 0:
                imageView = picView1;
                break;
            case 1:
                imageView = picView2;
                break;
            case 2:
                imageView = picView3;
                break;
            case 3:
                imageView = picView4;
                break;
        }

        return imageView;
    }


    /**
     * Returns null for an index outside 0–3, like getPicView.
     */
    private ImageView getCloseView(int picIndex) {
        ImageView imageView = null;

        switch (picIndex) {
            case 0:
                imageView = closeView1;
                break;
            case 1:
                imageView = closeView2;
                break;
            case 2:
                imageView = closeView3;
                break;
            case 3:
                imageView = closeView4;
                break;
        }

        return imageView;
    }


    /**
     * A result other than RESULT_OK, such as a cancelled camera, leaves every slot unchanged.
     * requestCode is the slot index set in openPhotoOrCamera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The loading indicator covers the decode and re-encode done below on the calling
            // thread. Both branches of the exists check end with hide().
            showLoading();
            File photoFile = new File(tempPhotoPath);

            if (photoFile.exists()) {
                // A fresh name for each capture keeps the copies of earlier slots intact, even
                // though every capture starts from the same temporary file.
                String picPath = storageDir + filePrefix + System
                        .currentTimeMillis() + fileSuffix;
                try {
                    // Decodes using options from BitmapUtils.screenSampledOptions for the
                    // temporary file, then re-saves the result as a JPEG at quality 30 on the
                    // 0–100 scale.
                    Bitmap bm = BitmapFactory.decodeStream(new
                            FileInputStream
                            (photoFile), null, BitmapUtils.screenSampledOptions(tempPhotoPath));

                    // A null bitmap means the file could not be decoded. No copy is written and
                    // the slot keeps its previous state.
                    if (bm != null) {
                        File pictureFile = new File(picPath);
                        if (pictureFile.exists()) {
                            pictureFile.delete();
                        }

                        try {
                            FileOutputStream out = new FileOutputStream
                                    (pictureFile);
                            bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The slot is filled only if the copy exists on disk, so a failed decode or write
                // leaves the slot as it was, with no message shown.
                if (new File(picPath).exists()) {
                    picPaths[requestCode] = picPath;
                    showPic(requestCode);
                }

                hide();
            } else {
                hide();
                Toast.makeText(this, R.string
                        .upload_breakdown_camera_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**
     * Sets the slot's path to an empty string, which every isEmpty check treats as no photo. It
     * then restores the placeholder, hides the close view and re-evaluates submit.
     */
    private void removePic(int viewId) {
        int index = getPicIndex(viewId);

        if (index != -1) {
            picPaths[index] = "";

            int resId = getPlaceholderIcon(index);
            if (resId != -1) {
                getPicView(index).setImageResource(resId);
                getCloseView(index).setVisibility(View.GONE);
            }

            updateSubmitState();
        }
    }


    /**
     * Enables submit only while slots 0, 1 and 2 all have paths; slot 3 never affects it. For
     * example, photos in slots 0, 1 and 3 with slot 2 empty leave submit disabled.
     */
    private void updateSubmitState() {
        boolean canSubmit = !(TextUtils.isEmpty(picPaths[0]) ||
                TextUtils.isEmpty(picPaths[1]) || TextUtils.isEmpty
                (picPaths[2]));

        if (canSubmit) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }


    /**
     * Loads the saved file through the image loader, shows the close view so the slot can be
     * cleared, and refreshes the submit state. An empty path does nothing.
     */
    private void showPic(int index) {
        if (!TextUtils.isEmpty(picPaths[index])) {
            ImageLoader.getInstance().displayImage("File://" + picPaths[index],
                    getPicView(index));

            getCloseView(index).setVisibility(View.VISIBLE);

            updateSubmitState();
        }
    }


    /**
     * A missing directory is created. Otherwise only plain files directly inside it are deleted,
     * and subdirectories are left in place.
     */
    private void clearCacheDir() {
        File file = new File(storageDir);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            File[] files = file.listFiles();

            if (files != null) {
                for (File child : files) {
                    if (child.isFile()) {
                        try {
                            child.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * The three results come in the order they were requested: camera, write, read. If any is
     * denied, or fewer than three results arrive, a long toast asks the user to grant the
     * permissions in settings. Nothing retries the capture afterwards. Other request codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager
                    .PERMISSION_GRANTED || grantResults[2] != PackageManager
                    .PERMISSION_GRANTED) {
                ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！",
                        this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }
}
