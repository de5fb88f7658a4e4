/*
 * Lets the user write feedback text for an order, attach up to five camera photos, and upload
 * them. The camera app writes each capture to one fixed file, which is then decoded with sampling
 * and re-saved as a JPEG at quality 30 under a timestamped name. That name's path joins picPaths,
 * which drives PicAdapter: one cell per photo, plus an add cell while fewer than five exist.
 * Tapping the add cell starts the permission check and the camera, and tapping a photo opens it
 * full screen. Submit sends the text, order id and picPaths in one request and closes the screen
 * on success.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.FeedbackUploadRequest;
import com.soltevel.app.car.utils.BitmapUtils;
import com.soltevel.app.car.utils.KeyboardUtils;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackTripActivity extends BaseActivity implements OnClickListener {

    private GridView picGrid;
    /**
     * Working folder on external storage for camera output and compressed copies. It is created,
     * or emptied of files, on each fresh creation.
     */
    private final String picDir = Environment
            .getExternalStorageDirectory().getPath() + "/YiDu/Car/problem/";
    /**
     * Fixed target handed to the camera and overwritten by every capture; only the compressed
     * copies are kept in picPaths.
     */
    private final String picFile = picDir + "problem" + ".jpg";
    /**
     * Declared final with a constant value, which makes it a compile-time constant usable as the
     * case label in onActivityResult.
     */
    private final int cameraRequestCode = 1;
    private PicAdapter picAdapter;
    private final String filePrefix = "problem";
    private final String fileSuffix = ".jpg";
    /**
     * Paths of compressed photos in capture order. Its size decides the grid count, the add-cell
     * position and the five-photo limit, and the list is passed to the upload.
     */
    private List<String> picPaths = new ArrayList<String>();
    private EditText contentEdit;
    private String orderId;
    /**
     * The same code is checked in onRequestPermissionsResult to resume opening the camera.
     */
    private final int permissionRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_breakdown);
        // The key must match the one written by createIntent.
        orderId = getIntent().getStringExtra("extra_order_id");
        initGridView();
        initTitleBar();
        // Runs on a fresh creation only. It creates picDir if missing, or else deletes the plain
        // files left there from earlier; subdirectories are kept.
        if (savedInstanceState == null) {
            clearPicDir();
        }
    }

    /**
     * 清除图片目录里面的图片
     */
    private void clearPicDir() {
        // A missing folder is created so the camera and compressor can write into it. Delete
        // failures are only logged.
        File dir = new File(picDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化图片容器
     */
    @SuppressLint("NewApi")
    private void initGridView() {
        picGrid = (GridView) findViewById(R.id.gv);
        // A transparent selector removes the default press highlight on grid cells.
        picGrid.setSelector(new ColorDrawable(0));
        picAdapter = new PicAdapter(FeedbackTripActivity.this);
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell just past the last photo is the add cell. With 2 photos, positions 0
                // and 1 are photos and position 2 opens the camera. With five photos, getCount
                // leaves no such cell.
                if (position == picPaths.size()) {
                    openCamera();
                } else {
                    startActivity(ShowBigImageActivity.newIntent(FeedbackTripActivity.this, "file://" + picPaths.get(position)));
                }
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.setHint(getResources().getString(R.string.upload_feedback_hint));
        findViewById(R.id.tv_submit).setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The notice appears only when the length equals exactly 140; this code does not
                // trim the text.
                if (s.length() == 140) {
                    Toast.makeText(FeedbackTripActivity.this, getString(R.string.feedback_input_characters_num_prompt), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // On Android 6.0 and above, all three permissions must be held. If any is missing, all
        // three are requested and the method returns; onRequestPermissionsResult calls it again
        // once every one is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /***
             * 这里检查系统版本是否是6.0以上
             */
            boolean hasCamera = PermissionUtils.hasPermission(this, android.Manifest.permission.CAMERA);
            boolean hasWriteStorage = PermissionUtils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasReadStorage = PermissionUtils.hasPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasCamera || !hasWriteStorage || !hasReadStorage) {
                PermissionUtils.requestPermission(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                return;
            }
        }
        // EXTRA_OUTPUT makes the camera app write the full image to picFile, so onActivityResult
        // reads it from there rather than from the returned intent.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(picFile)));
        startActivityForResult(cameraIntent, cameraRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // All three results must be granted, in the order they were requested. Any denial, or
            // fewer than three results, shows a toast pointing to settings.
            if (grantResults.length >= 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtils.showLongText(
                        "权限被拒绝,请前往设置页面授予权限！", this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        ImageButton leftBtn = ((ImageButton) findViewById(R.id.ib_title_bar_left));
        leftBtn.setImageResource(R.drawable.common_icon_close);
        leftBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title))
                .setText(R.string.feedback_trip_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is processed; a cancelled camera leaves picPaths unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case cameraRequestCode: {
                    showLoading();
                    final File file = new File(picFile);
                    if (file.exists()) {
                        // Each copy is named from the current time in milliseconds, for example
                        // problem1500000000000.jpg, so captures do not overwrite one another.
                        final String picPath = picDir + filePrefix + System.currentTimeMillis() + fileSuffix;
                        try {
                            FileInputStream is = new FileInputStream(file);
                            Bitmap bitmap = null;
                            try {
                                // Decoding uses the sampling options BitmapUtils derives for
                                // picFile. An OutOfMemoryError leaves bitmap null.
                                bitmap = BitmapFactory.decodeStream(is, null, BitmapUtils.screenSampledOptions(picFile));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            FileOutputStream fos = null;
                            File compressedFile = new File(picPath);
                            // A file already holding this name is removed before writing.
                            if (compressedFile.exists()) {
                                compressedFile.delete();
                            }
                            try {
                                fos = new FileOutputStream(compressedFile);
                                // With a null bitmap nothing is compressed, so the new file stays
                                // empty and is rejected by the length check below.
                                if (bitmap != null) {
                                    // JPEG quality 30 on a 0 to 100 scale, which keeps the
                                    // uploaded file small at the cost of detail.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                                }
                                fos.flush();
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        // Added to the grid only if the compressed file exists and is not empty.
                        // Errors above are only logged.
                        File f = new File(picPath);
                        if (f.exists() && f.length() > 0) {
                            picPaths.add(picPath);
                            picAdapter.notifyDataSetChanged();
                        }
                        hide();
                    } else {
                        // If the camera produced no file, loading ends and a failure toast is
                        // shown.
                        hide();
                        Toast.makeText(this, R.string.upload_breakdown_camera_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Grid adapter over picPaths: positions below its size are photos, and the position equal to
     * its size is the add cell.
     */
    private class PicAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra cell is added while there are fewer than five photos. For example, 3
            // photos give 4 cells, and 5 photos give 5 cells with no add cell.
            return picPaths.size() == 5 ? picPaths.size() : picPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_upload_pic_item, null);
                ViewHolder.createHolder(convertView);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if (position == picPaths.size()) {
                // The add cell hides the close button and clears its listener, so a recycled photo
                // cell keeps no delete action here.
                holder.closeButton.setVisibility(View.INVISIBLE);
                holder.picView.setScaleType(ScaleType.FIT_XY);
                holder.picPath = null;
                ImageLoader.getInstance().displayImage(
                        "drawable://2130837681",
                        holder.picView);
                holder.closeButton.setOnClickListener(null);
            } else {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.picView.setScaleType(ScaleType.CENTER_CROP);
                holder.picPath = picPaths.get(position);
                ImageLoader
                        .getInstance()
                        .displayImage("File://" + picPaths.get(position),
                                holder.picView);
                holder.closeButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the photo at the position captured when this cell was bound.
                        // notifyDataSetChanged rebinds every cell, so later positions get fresh
                        // listeners. The compressed file itself stays on disk.
                        picPaths.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds a grid cell's close button and image. createHolder stores it as the cell's tag for
     * reuse by getView.
     */
    private static class ViewHolder {
        ImageView closeButton;
        ImageView picView;
        String picPath;

        public static ViewHolder createHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.closeButton = (ImageView) view.findViewById(R.id.iv_close);
            holder.picView = (ImageView) view.findViewById(R.id.iv_pic);
            view.setTag(holder);
            return holder;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left: {
                // Hides the soft keyboard before the screen closes.
                KeyboardUtils.hideSoftInput(this);
                finishDelayed(300);
                finish();
            }
            break;
            case R.id.tv_submit: {
                KeyboardUtils.hideSoftInput(this);
                submitFeedback();
            }
            break;
        }
    }


    /**
     * 提交意见反馈
     */
    private void submitFeedback() {
        // Text is required; photos are optional, so an empty picPaths is still sent.
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(FeedbackTripActivity.this, R.string.upload_feedback_content_null, Toast.LENGTH_LONG).show();
            return;
        } else {
            // No request is made unless AppManager holds user info.
            if (AppManager.getInstance().getUserInfo() != null) {
                FeedbackUploadRequest request = new FeedbackUploadRequest(content, orderId, picPaths);
                new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

                    @Override
                    public void onResult(ResponseResult result) {
                        // A result that arrives after the screen began closing is ignored.
                        if (isFinishing()) {
                            return;
                        }
                        hide();
                        // Both outcomes toast the server message; only status 0 closes the screen.
                        if (result.status == 0) {
                            Toast.makeText(FeedbackTripActivity.this, result.message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FeedbackTripActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The loading view is shown after the request starts and hidden in the callback.
                HttpManager.execute(request);
                showLoading();
            }
        }
    }


    /**
     * Builds the launch intent. ddid goes under extra_order_id, which onCreate reads as orderId.
     */
    public static Intent createIntent(Context packageContext, String ddid) {
        Intent intent = new Intent(packageContext, FeedbackTripActivity.class);
        intent.putExtra("extra_order_id", ddid);
        return intent;
    }
}
