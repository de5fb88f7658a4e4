/*
 * Collects an evaluation for an order: answers to a questionnaire fetched from the server, plus up
 * to five photos taken with the camera, which are then uploaded. Each topic row writes the chosen
 * item id back into that topic's icon field, so topics holds the answers. Each capture is written
 * by the camera app to one scratch file, then downsampled and re-saved as a timestamped JPEG in
 * saveDir, and its path is appended to picPaths, which PicAdapter shows followed by an "add" cell.
 * Submit joins the answered topics as "groupId:itemId" pairs separated by ";" and sends them with
 * orderId and picPaths in a CommentUploadRequest.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.app.Activity;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.CategoryGroup;
import com.soltevel.app.car.request.CarQuestionsRequest;
import com.soltevel.app.car.request.CommentUploadRequest;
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
 * 评价页面
 */
public class CarEvaluationActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private PicAdapter picAdapter;
    /**
     * All photo files for this screen live here on external storage, including the scratch capture
     * file.
     */
    private final String saveDir = Environment.getExternalStorageDirectory(). getPath() + "/YiDu/Car/evaluation/";
    /**
     * Scratch target for every capture; each new photo overwrites it before being re-saved under a
     * unique name.
     */
    private final String cameraFilePath = saveDir + "evaluation.jpg";
    private final int cameraRequestCode = 1;
    private final String filePrefix = "evaluation";
    private final String fileSuffix = ".jpg";
    /**
     * Local paths of the re-saved photos, in the order they were taken; the grid shows them and
     * the upload sends them.
     */
    private List<String> picPaths = new ArrayList<>();
    /**
     * Replaced wholesale by the server's list; each entry's icon field doubles as the chosen
     * answer's item id.
     */
    private List<CategoryGroup> topics = new ArrayList<CategoryGroup>();
    private String orderId;
    private ListView topicListView;
    private TopicAdapter topicAdapter;
    private final int permissionRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("extra_order_id");
        initViews();
        initTitleBar();
        loadTopics();
        // A restart (e.g. back from the camera) keeps the shots, the one being taken included.
        if (savedInstanceState == null) {
            // On a fresh start the directory is created, or emptied of files left by earlier
            // sessions.
            prepareSaveDir();
        }
    }

    /**
     * 获取调查问卷
     */
    private void loadTopics() {
        CarQuestionsRequest request = new CarQuestionsRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult rawResult) {
                if (isFinishing()) {
                    return;
                }
                hide();
                if (rawResult.status == 0) {
                    CarQuestionsRequest.CarQuestionsResult result = (CarQuestionsRequest.CarQuestionsResult) rawResult;
                    topics = result.questions;
                    topicAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CarEvaluationActivity.this, rawResult.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
    }

    /**
     * Deletes only plain files directly inside saveDir; subdirectories and their contents are left
     * in place.
     */
    private void prepareSaveDir() {
        File outdir = new File(saveDir);
        if (!outdir.exists()) {
            outdir.mkdirs();
        } else {
            File[] files = outdir.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isFile()) {
                        try {
                            child.delete();
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_car_evaluation);
        initTopicList();
        gridView = (GridView) findViewById(R.id.gv);
        gridView.setSelector(new ColorDrawable(0x0));
        picAdapter = new PicAdapter(CarEvaluationActivity.this);
        gridView.setAdapter(picAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits at index picPaths.size(); with five photos getCount returns 5,
                // so index 5 never exists and the camera cannot be opened again.
                if (position == picPaths.size()) {//说明是最后一个空格点击，开启打开相机
                    openCamera();
                } else {//其他点击，查看大图
                    startActivity(ShowBigImageActivity.newIntent(CarEvaluationActivity.this, "file://" + picPaths.get(position)));
                }
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    private void initTopicList() {
        topicListView = (ListView) findViewById(R.id.rlv);
        topicAdapter = new TopicAdapter(CarEvaluationActivity.this);
        topicListView.setAdapter(topicAdapter);
    }

    private void openCamera() {
        // From API 23 on, if any of the three permissions is missing, all three are requested and
        // this returns; onRequestPermissionsResult calls openCamera again once all three are
        // granted.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            boolean hasCamera = PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
            boolean hasWriteStorage = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasReadStorage = PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(!hasCamera||!hasWriteStorage||!hasReadStorage) {
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequestCode);
                return;
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to the scratch file instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        startActivityForResult(intent, cameraRequestCode);
    }

    private void initTitleBar() {
        ImageButton ibLeft = (ImageButton) findViewById(R.id.ib_title_bar_left);
        ibLeft.setImageResource(R.drawable.common_icon_close);
        ibLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(R.string.car_evaluation_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns here, leaving the list and any earlier photos as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == cameraRequestCode) {
            showLoading();
            File file = new File(cameraFilePath);
            if (file.exists()) {
                // The timestamp keeps each photo's name unique, so later captures do not overwrite
                // earlier ones.
                String filename = saveDir + filePrefix + System.currentTimeMillis() + fileSuffix;
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cameraFilePath, opt);
                    int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                    opt.inSampleSize = 1;
                    // The sample size doubles while the next halving still leaves the longer side
                    // at least as long as the screen's longer side. Example: a 1080×1920 screen
                    // gives maxSide 1920; for a 4000×3000 photo, 4000/2 = 2000 ≥ 1920 gives 2,
                    // then 4000/4 = 1000 < 1920 stops, so the photo decodes at 2000×1500.
                    while (Math.max(opt.outWidth, opt.outHeight) / (opt.inSampleSize * 2) >= maxSide) {
                        opt.inSampleSize *= 2;
                    }
                    opt.inJustDecodeBounds = false;
                    Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file), null, opt);
                    if (bmp != null) {
                        File finalFile = new File(filename);
                        if (finalFile.exists()) {
                            finalFile.delete();
                        }
                        FileOutputStream fos;
                        try {
                            fos = new FileOutputStream(finalFile);
                            // The decoded bitmap is re-encoded at JPEG quality 30 to keep upload
                            // files small.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 30, fos);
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
                // A photo is listed only if its file was written; when decoding or writing fails,
                // nothing is added and the loading state still ends.
                if (new File(filename).exists()) {
                    picPaths.add(filename);
                    picAdapter.notifyDataSetChanged();
                }
                hide();
            } else {
                // The camera reported success but wrote no file, so the user gets a short failure
                // toast.
                hide();
                Toast.makeText(this, R.string.upload_breakdown_camera_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.tv_submit) {
            StringBuilder sb = new StringBuilder();
            // icon holds the chosen item id, so only answered topics are sent. Example: g1
            // answered a, g2 unanswered, g3 answered c builds "g1:a;g3:c;", and the trailing ";"
            // is cut before submitting.
            if (topics != null && topics.size() > 0) {
                for (int i = 0; i < topics.size(); i++) {
                    CategoryGroup topic = topics.get(i);
                    if (!TextUtils.isEmpty(topic.groupId) && !TextUtils.isEmpty(topic.icon)) {
                        sb.append(topic.groupId + ":" + topic.icon + ";");
                    }
                }
            }
            // An empty string means no topic was answered; a toast asks for content and nothing is
            // sent.
            if (TextUtils.isEmpty(sb.toString())) {
                Toast.makeText(this, getString(R.string.car_evaluation_content_null), Toast.LENGTH_SHORT).show();
            } else if (sb.toString().endsWith(";")) {
                submitEvaluation(sb.toString().substring(0, sb.toString().length() - 1));
            }
        }
    }

    /**
     * 提交评价资料
     */
    private void submitEvaluation(String answerItem) {
        // Without a logged-in user, the submission is silently dropped.
        if (AppManager.getInstance().getUserInfo() == null) {
            return;
        }
        // picPaths is passed as is, so any photos removed through the close button are not sent.
        CommentUploadRequest request = new CommentUploadRequest(orderId, picPaths, answerItem);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (isFinishing()) {
                    return;
                }
                hide();
                // On success, the server message is shown and the screen closes; on failure, it
                // stays open for another try.
                if (result.status == 0) {
                    Toast.makeText(CarEvaluationActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    CarEvaluationActivity.this.finish();
                } else {
                    Toast.makeText(CarEvaluationActivity.this, result.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        HttpManager.execute(request);
        // Loading is shown after the request starts; the callback's hide() ends it for both
        // success and failure.
        showLoading();
    }

    public static Intent newIntent(Context context, String orderId) {
        Intent intent = new Intent(context, CarEvaluationActivity.class);
        intent.putExtra("extra_order_id", orderId);
        return intent;
    }

    private class PicAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PicAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Five is the photo limit. Below it, one extra cell is added for the camera; for
            // example, 2 photos give 3 cells, and index 2 is the add cell.
            if (picPaths.size() == 5) {
                return picPaths.size();
            } else {
                return picPaths.size() + 1;
            }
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
                convertView = inflater.inflate(R.layout.activity_upload_pic_item, null);
                PicViewHolder.bind(convertView);
            }
            final PicViewHolder holder = (PicViewHolder) convertView.getTag();

            // The add cell hides the close button and clears its listener, so a recycled photo
            // cell cannot remove an entry from here.
            if (position == picPaths.size()) {//说明是最后一个空格,应该放入 ，显示拍照图标
                holder.closeButton.setVisibility(View.INVISIBLE);
                holder.picView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.picPath = null;

                ImageLoader.getInstance().displayImage("drawable://2130837681", holder.picView);
                holder.closeButton.setOnClickListener(null);
            } else {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.picPath = picPaths.get(position);
                ImageLoader.getInstance().displayImage("File://" + picPaths.get(position), holder.picView);
                holder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the path leaves the list; the re-saved file stays in saveDir until
                        // the next fresh start clears it.
                        picPaths.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Stored as the row view's tag, so recycled grid cells skip the findViewById lookups.
     */
    private static class PicViewHolder {
        String picPath;
        ImageView closeButton;
        ImageView picView;

        public static PicViewHolder bind(View view) {
            PicViewHolder holder = new PicViewHolder();
            holder.closeButton = (ImageView) view.findViewById(R.id.iv_close);
            holder.picView = (ImageView) view.findViewById(R.id.iv_pic);

            view.setTag(holder);
            return holder;
        }
    }

    //问题答案
    private class TopicAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public TopicAdapter(Context mContext) {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return topics.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_testpaper_list_item, null);
                TopicViewHolder.bind(convertView);
            }
            final TopicViewHolder holder = (TopicViewHolder) convertView.getTag();
            // position is rewritten on every bind, so the shared listener always edits the topic
            // this row currently shows.
            holder.position = position;
            CategoryGroup topic = topics.get(position);
            holder.topicView.setText((position + 1) + "  " + topic.groupName);
            // A reused row drops the last topic's listener, answer and buttons before it shows
            // this topic's.
            holder.optionGroup.setOnCheckedChangeListener(null);
            holder.optionGroup.clearCheck();
            for (int i = 0; i < holder.optionGroup.getChildCount(); i++) {
                holder.optionGroup.getChildAt(i).setVisibility(View.GONE);
            }
            if (topic.items != null && topic.items.size() > 0) {
                // Only as many of the four radio buttons as the topic has items are made visible
                // and labelled, and the topic's answer is checked.
                for (int i = 0; i < topic.items.size(); i++) {
                    holder.optionGroup.getChildAt(i).setVisibility(View.VISIBLE);
                    ((RadioButton) holder.optionGroup.getChildAt(i)).setText(topic.items.get(i).itemName);
                    if (topic.items.get(i).itemId.equals(topic.icon)) {
                        holder.optionGroup.check(holder.optionGroup.getChildAt(i).getId());
                    }
                }
            }
            // The checked button is mapped back to an item by matching its label text; if two
            // items share a name, the last match wins.
            holder.optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i).getId() == checkedId) {
                            String content = ((RadioButton) group.getChildAt(i)).getText().toString();
                            for (int j = 0; j < topics.get(holder.position).items.size(); j++) {
                                CategoryGroup.CategoryItem item = topics.get(holder.position).items.get(j);
                                if (content.equals(item.itemName)) {
                                    topics.get(holder.position).icon = item.itemId;
                                }
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Stored as the row's tag; getView reaches the buttons through optionGroup's children by
     * index, not through these fields.
     */
    private static class TopicViewHolder {
        int position;
        TextView topicView;
        RadioGroup optionGroup;
        RadioButton option1, option2, option3, option4;

        public static TopicViewHolder bind(View view) {
            TopicViewHolder holder = new TopicViewHolder();
            holder.topicView = (TextView) view.findViewById(R.id.tv_topic);
            holder.optionGroup = (RadioGroup) view.findViewById(R.id.rg);
            holder.option1 = (RadioButton) view.findViewById(R.id.rb_1);
            holder.option2 = (RadioButton) view.findViewById(R.id.rb_2);
            holder.option3 = (RadioButton) view.findViewById(R.id.rb_3);
            holder.option4 = (RadioButton) view.findViewById(R.id.rb_4);
            view.setTag(holder);
            return holder;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==permissionRequestCode){
            // All three grants are required before the camera opens again; any other outcome shows
            // a long toast asking the user to grant permissions in settings.
            if(grantResults.length>=3&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&
                    grantResults[1]==PackageManager.PERMISSION_GRANTED&&
                    grantResults[2]==PackageManager.PERMISSION_GRANTED){
                openCamera();
            }else{
                ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！", this);
            }
        }else{
            // Other request codes are passed on to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
