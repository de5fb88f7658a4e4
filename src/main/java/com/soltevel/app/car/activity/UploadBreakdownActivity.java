/*
 * Collects a breakdown report for one order: checked fault categories, a free-text description and
 * up to five camera photos, then posts them in a single PhotoUploadRequest. Tapping the grid's
 * trailing add cell goes through openCamera, which may first detour through the permission dialog
 * and come back via onRequestPermissionsResult. The camera writes to one fixed temp file, and
 * onActivityResult recompresses that shot into a uniquely named file and appends its path to
 * picPaths. The checkbox grid keeps breakIds in step with the boxes. On submit, onClick joins
 * those ids and submitFeedback sends them with the text, the order id and picPaths. picPaths is
 * shared by the photo grid, its adapter and the request, so any change to it must be followed by
 * notifyDataSetChanged.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.PhotoUploadRequest;
import com.soltevel.app.car.utils.BitmapUtils;
import com.soltevel.app.car.utils.KeyboardUtils;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.MyGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadBreakdownActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the order id: createIntent writes it and onCreate reads it back, so orderId is null
     * if the activity was started without it.
     */
    private static final String EXTRA_ORDER_ID = "extra_order_id";
    /**
     * The camera's fixed target and every compressed copy live in this one directory, so clearing
     * it on a fresh start removes both kinds of file.
     */
    private final String tmpDir = Environment.getExternalStorageDirectory().getPath()
            + "/YiDu/Car/tmp/";
    /**
     * Each shot overwrites this path, so it must be copied to a unique name before the next
     * capture; onActivityResult does that.
     */
    private final String tmpImagePath = tmpDir + "tmp.jpg";

    private final int cameraRequestCode = 1;
    private final String filePrefix = "breakdown";
    private final String imageSuffix = ".jpg";
    /**
     * Paths of compressed photos in grid order; grid position i shows entry i, and position size()
     * is the add cell.
     */
    private List<String> picPaths = new ArrayList<>();
    private String orderId;

    private PicAdapter picAdapter;

    private EditText contentEdit;
    private MyGridView picGrid;

    private MyGridView breakGrid;
    private BreakAdapter breakAdapter;
    /**
     * One-based ids of the checked categories: checking the third name in AppConfig.checkItemNames
     * stores 3.
     */
    private List<Integer> breakIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_breakdown);

        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        // initPicGrid also runs initBreakGrid, so both grids and the submit button are wired here.
        initPicGrid();
        initTitleBar();

        // Runs on a fresh start, not when recreated for the camera's result. It deletes every plain
        // file in the temp directory, including compressed shots from an earlier visit, and leaves
        // subdirectories alone.
        if (savedInstanceState == null) {
            clearTmpDir();
        }
    }

    /**
     * Creating a missing directory here gives the camera somewhere to write its output; delete
     * failures are ignored and the file just stays.
     */
    private void clearTmpDir() {
        File tmpDir = new File(this.tmpDir);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        } else {
            File[] files = tmpDir.listFiles();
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

    private void initPicGrid() {
        initBreakGrid();
        picGrid = (MyGridView) findViewById(R.id.gv);
        picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        picAdapter = new PicAdapter(this);
        picGrid.setAdapter(picAdapter);

        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell one past the last photo is the add cell, and getCount shows it
                // only while there are fewer than five photos; every other cell opens that photo
                // full screen from its local path.
                if (position == picPaths.size()) {
                    openCamera();
                } else {
                    startActivity(ShowBigImageActivity.newIntent(UploadBreakdownActivity.this, "file://" + picPaths.get(position)));
                }
            }
        });

        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.tv_submit).setOnClickListener(this);


        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires only when the length is exactly 140 characters; nothing here
                // stops longer text.
                if (s.length() == 140) {
                    Toast.makeText(UploadBreakdownActivity.this, getString(R.string.feedback_input_characters_num_prompt), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initBreakGrid() {
        breakIds = new ArrayList<>();
        breakGrid = (MyGridView) findViewById(R.id.gv_break);
        breakAdapter = new BreakAdapter();
        breakGrid.setAdapter(breakAdapter);

    }

    /**
     * Matched in onRequestPermissionsResult to tell this dialog's answer from others.
     */
    private final int permissionRequestCode = 100;

    private void openCamera() {
        // Below Android M, permissions are granted at install, so the runtime check is skipped. If
        // any of the three is missing, all three are requested and the method returns; the grant
        // handler calls openCamera again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限是否被授权
            boolean hasAllow = PermissionUtils.hasPermission(this, Manifest.permission.CAMERA) && PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasAllow) {
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);//弹出对话框
                return;
            }
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes its full image to tmpImagePath instead of returning
        // a thumbnail in the result Intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpImagePath)));
        startActivityForResult(cameraIntent, cameraRequestCode);
    }


    private void initTitleBar() {
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_title_bar_left);
        backButton.setImageResource(R.drawable.common_icon_close);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.upload_breakdown_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or any other request code leaves the grid untouched and shows no
        // loading.
        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            showLoading();

            File tmpFile = new File(tmpImagePath);
            if (tmpFile.exists()) {
                // The name is unique per millisecond, for example tmpDir + "breakdown" + 123456 +
                // ".jpg", so photos never overwrite each other.
                String newPath = tmpDir + filePrefix + System.currentTimeMillis() + imageSuffix;
                try {
                    // Sampling to screen size keeps the decoded bitmap small. A null bitmap means
                    // the shot could not be decoded, so no file is written and nothing is added.
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(tmpFile), null, BitmapUtils.screenSampledOptions(tmpImagePath));
                    if (bitmap != null) {
                        File newFile = new File(newPath);
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(newFile);
                            // Quality 30 of 100 keeps the uploaded files small at the cost of
                            // detail.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);// 压缩bitmap写入outputStream,0-100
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

                // Adding only when the output file exists keeps picPaths free of paths whose
                // decode or write failed; the loading view is hidden either way.
                if (new File(newPath).exists()) {
                    picPaths.add(newPath);
                    picAdapter.notifyDataSetChanged();
                }

                hide();
            } else {
                // Reaching here means the camera reported success without writing the temp file.
                hide();
                Toast.makeText(this, R.string.upload_breakdown_camera_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            KeyboardUtils.hideSoftInput(this);
            // The keyboard is hidden first, and the 300 ms delay gives it time to close before the
            // screen goes.
            finishDelayed(300L);
        } else if (id == R.id.tv_submit) {
            KeyboardUtils.hideSoftInput(this);

            // Joins the ids with commas: [2, 5, 7] becomes "2,5,7", [5] becomes "5", and no
            // selection becomes "".
            String breakdownId = "";

            if (breakIds.size() == 0) {
                breakdownId = "";
            } else if (breakIds.size() == 1) {
                breakdownId = breakIds.get(0).toString();
            } else {

                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < breakIds.size(); i++) {
                    if (i != breakIds.size() - 1) {
                        buffer.append(breakIds.get(i).toString() + ",");
                    } else {
                        buffer.append(breakIds.get(i).toString());
                    }
                }

                breakdownId = buffer.toString();
            }

            submitFeedback(breakdownId);
        }
    }

    private void submitFeedback(String breakDownIds) {
        String feedback = contentEdit.getText().toString();
        // An empty description is replaced by one space, so the request never carries empty text.
        if (TextUtils.isEmpty(feedback)) {
            feedback = " ";
        }

        // Without a logged-in user, this returns silently: no request is sent and no loading is
        // shown.
        if (AppManager.getInstance().getUserInfo() == null) {
            return;
        }

        PhotoUploadRequest request = new PhotoUploadRequest(feedback,
                orderId, picPaths, breakDownIds);
        // The callback is registered before the request runs. The isFinishing check avoids
        // touching the UI of a closing screen. Status 0 closes the screen; any other status keeps
        // it open with the entered data so the user can submit again. The server message is shown
        // in both cases.
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult response) {
                if (!isFinishing()) {
                    hide();
                    if (response.status == 0) {
                        Toast.makeText(UploadBreakdownActivity.this, response.message, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(UploadBreakdownActivity.this, response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        // Loading is shown after the request is dispatched and hidden in the callback.
        showLoading();
    }


    /**
     * Builds the launch Intent carrying the order id that the upload request needs.
     */
    public static Intent createIntent(Context context, String orderId) {
        Intent result = new Intent(context, UploadBreakdownActivity.class);
        result.putExtra(EXTRA_ORDER_ID, orderId);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // All three results must be granted, in the order they were requested. openCamera
                // re-checks the permissions before it launches the camera.
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    //调用相机
                    openCamera();
                } else {
                    //用户拒绝权限请求
                    ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！", this);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stored on the row view through setTag, so recycled rows skip the findViewById lookups.
     */
    private static class PicViewHolder {
        ImageView closeView;
        ImageView picView;
        String path;

        public static PicViewHolder from(View root) {
            PicViewHolder holder = new PicViewHolder();
            holder.closeView = (ImageView) root.findViewById(R.id.iv_close);
            holder.picView = (ImageView) root.findViewById(R.id.iv_pic);
            root.setTag(holder);
            return holder;
        }
    }

    private class PicAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Caps the grid at five photos. With 3 photos there are 4 cells, the last being the
            // add cell; with 5 photos there are 5 cells and no add cell.
            if (picPaths.size() == 5) {
                return picPaths.size();
            }
            return picPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PicViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_upload_pic_item, null);
                PicViewHolder.from(convertView);
            }
            viewHolder = (PicViewHolder) convertView.getTag();

            // The add cell hides the close icon and clears its listener, so a recycled row that
            // last showed a photo cannot delete anything.
            if (position == picPaths.size()) {
                viewHolder.closeView.setVisibility(View.INVISIBLE);
                viewHolder.picView.setScaleType(ScaleType.FIT_XY);
                viewHolder.path = null;
                ImageLoader.getInstance().displayImage("drawable://2130837681", viewHolder.picView);

                viewHolder.closeView.setOnClickListener(null);
            } else {
                viewHolder.closeView.setVisibility(View.VISIBLE);
                viewHolder.picView.setScaleType(ScaleType.CENTER_CROP);
                viewHolder.path = picPaths.get(position);
                ImageLoader.getInstance().displayImage("File://" + picPaths.get(position), viewHolder.picView);

                // The captured position removes that photo from picPaths and redraws the grid. The
                // compressed file stays on disk until the next fresh start clears the temp
                // directory.
                viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picPaths.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }
    }

    private class BreakAdapter extends BaseAdapter {

        public BreakAdapter() {
        }

        @Override
        public int getCount() {
            // One checkbox per configured category name.
            return AppConfig.checkItemNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(UploadBreakdownActivity.this, R.layout.activity_break_layout, null);
            }

            CheckBox breakCheckBox = (CheckBox) convertView.findViewById(R.id.rb);
            breakCheckBox.setText(AppConfig.checkItemNames[position]);

            // Each bind attaches a new listener. The listener finds the category by matching the
            // checkbox text against checkItemNames and stores index + 1. The contains check keeps
            // duplicates out, and the Integer cast makes remove drop the value rather than the
            // element at that index.
            breakCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (int i = 0; i < AppConfig.checkItemNames.length; i++) {
                            if (buttonView.getText().toString().equals(AppConfig.checkItemNames[i])) {
                                if (!breakIds.contains(i + 1)) {
                                    breakIds.add(i + 1);
                                }
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < AppConfig.checkItemNames.length; i++) {
                            if (buttonView.getText().toString().equals(AppConfig.checkItemNames[i])) {
                                if (breakIds.contains(i + 1)) {
                                    breakIds.remove((Integer) (i + 1));
                                }

                                break;
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
