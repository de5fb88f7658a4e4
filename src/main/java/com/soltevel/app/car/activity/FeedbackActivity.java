/*
 * Collects a feedback submission (a contact email, free text of at most 200 characters, a question
 * type from two mutually exclusive radio groups and up to five pictures) and posts it with a
 * FeedbackAddRequest. Pictures come from the camera or the gallery. Either way the image lands in
 * the file named by photoPath, is re-encoded at reduced size on a background AsyncTask, and its
 * path joins imagePaths, after which refreshPictures rebuilds the thumbnail strip. imagePaths is
 * the list that the strip, the remove and preview taps and the final request all read, and each
 * thumbnail's tag holds its index into it. A title-bar button opens the history screen, and an
 * unread-reply dot is refreshed on every start.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.DisplayUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.FeedbackAddRequest;
import com.soltevel.app.car.request.UnreadQuantityRequest;
import com.soltevel.app.car.utils.CameraUtils;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click and radio listener for the screen; onClick dispatches on view id, so
 * the thumbnails and camera tile built in code are given fixed ids to be routed here.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // 标题栏右侧按钮
    private ImageButton rightButton;

    // 类型单选按钮组
    private RadioGroup typeGroup1, typeGroup2;

    // 邮箱
    private EditText emailEdit;

    // 内容
    private EditText contentEdit;
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Tag of the selected radio button, sent as the question type; it starts preset, so submit's
     * empty check trips only if a tag read in onCheckedChanged is empty or missing.
     */
    private String questionType = "clwt";
    private LinearLayout pictureWrapper;
    private View foreground;
    private View contentWrapper;
    private View unreadDot;
    private ScrollView scrollView;
    /**
     * Destination file for the next camera shot or gallery copy; set when a popup button is tapped
     * and read back in onActivityResult, so it is kept in the saved state to outlive recreation
     * while another app is in front.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.activity_feedback);
        initViews();
        initTitleBar();
        // Building the strip here makes the camera tile appear even before any picture exists.
        refreshPictures();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the dot is refreshed when the user comes
        // back from the history screen.
        refreshUnreadDot();
    }

    private void refreshUnreadDot() {
        UnreadQuantityRequest request = new UnreadQuantityRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Visibility changes only on a successful response of the expected type; any other
                // result leaves the dot as it was.
                if (result.status == 0) {
                    if (result instanceof UnreadQuantityRequest.UnreadQuantityResponse) {
                        int quantity = ((UnreadQuantityRequest.UnreadQuantityResponse) result).unreadCount;
                        if (quantity > 0) {
                            unreadDot.setVisibility(View.VISIBLE);
                        } else {
                            unreadDot.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        HttpManager.execute(request);
    }

    private void refreshPictures() {
        // The strip is rebuilt from scratch each time, which keeps every tag equal to the current
        // index: removing index 1 of three pictures shifts the last one to index 1, and the
        // rebuild tags it 1.
        pictureWrapper.removeAllViews();
        if (imagePaths.size() > 0) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            for (int i = 0; i < imagePaths.size(); i++) {
                FrameLayout layout = new FrameLayout(this);
                layout.setClipChildren(false);
                int layoutSize = (int) DisplayUtils.dpToPx(this, 60);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutSize, layoutSize);
                int left = (int) DisplayUtils.dpToPx(this, 10);
                layoutParams.setMargins(left, 0, 0, 0);
                layout.setLayoutParams(layoutParams);

                View arrowView = new View(this);
                int arrowSize = (int) DisplayUtils.dpToPx(this, 20);
                arrowView.setLayoutParams(new FrameLayout.LayoutParams(arrowSize, arrowSize));
                arrowView.setId(R.id.clear_arrow);
                arrowView.setBackgroundResource(R.drawable.menu_icon_close);
                // The close badge and the image carry the same index tag; onClick reads it back as
                // an Integer to remove or preview that picture.
                arrowView.setTag(i);
                arrowView.setOnClickListener(this);

                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setId(R.id.iv_image);
                imageView.setTag(i);
                imageView.setOnClickListener(this);
                layout.addView(imageView);
                // Added after the image so the badge draws on top, at the layout's top-left
                // corner.
                layout.addView(arrowView);
                imageLoader.displayImage(imagePaths.get(i), imageView);
                pictureWrapper.addView(layout);
            }
        }
        // The camera tile is offered only while fewer than five pictures are attached, which caps
        // attachments at five: with five paths the strip holds thumbnails only.
        if (imagePaths.size() < 5) {
            View cameraIcon = new View(this);
            cameraIcon.setBackgroundResource(R.drawable.common_icon_camera);
            cameraIcon.setId(R.id.view_camera);
            cameraIcon.setOnClickListener(this);

            // 设置LayoutParams
            int layoutSize = (int) DisplayUtils.dpToPx(this, 60);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutSize, layoutSize);
            layoutParams.setMargins((int) DisplayUtils.dpToPx(this, 10), 0, 0, 0);
            cameraIcon.setLayoutParams(layoutParams);
            pictureWrapper.addView(cameraIcon);
        }
    }

    private void initViews() {
        foreground = findViewById(R.id.view_forground);
        scrollView = ((ScrollView) findViewById(R.id.scrollView));
        contentWrapper = findViewById(R.id.ll_contentWrapper);
        rightButton = (ImageButton) findViewById(R.id.ib_title_bar_right);
        unreadDot = findViewById(R.id.v_unReadDot);

        typeGroup1 = (RadioGroup) findViewById(R.id.rg_fbType1);
        typeGroup2 = (RadioGroup) findViewById(R.id.rg_fbType2);
        // 邮箱，内容，提交
        emailEdit = (EditText) findViewById(R.id.et_address);
        contentEdit = (EditText) findViewById(R.id.et_content);
        pictureWrapper = (LinearLayout) findViewById(R.id.ll_pictureWrapper);

        findViewById(R.id.tv_submit).setOnClickListener(this);
        // 输入满200字时提示
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when an edit leaves the text exactly 200 characters long; submit
                // separately rejects anything longer than 200.
                if (s.length() == 200) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_input_characters_num_prompt),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        typeGroup1.setOnCheckedChangeListener(this);
        typeGroup2.setOnCheckedChangeListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.title_feedback);
        rightButton.setOnClickListener(this);
        scrollView.setVerticalScrollBarEnabled(false);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.feedback_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_title_bar_left:
            finish();
            break;


            //提交
        case R.id.tv_submit:
            submit();
            break;
        case R.id.clear_arrow:
            removePicture((Integer)v.getTag());
            break;
        case R.id.iv_image:
            showBigImage((Integer) v.getTag());
            break;
        case R.id.view_camera:
            showCameraDialog();
            break;
        case R.id.ib_title_bar_right:
            startActivity(FeedbackHistoryActivity.createIntent(this));
            break;
        }
    }

    private void showBigImage(int i) {
        startActivity(ShowBigImageActivity.newIntent(this, imagePaths.get(i)));
    }

    private void removePicture(int index) {
        // index is a primitive int, so this is List.remove(int), removing by position rather than
        // by value.
        imagePaths.remove(index);
        refreshPictures();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own message:
     * empty email, malformed email, empty content, then content over 200 characters. With no user
     * info held, it returns without a request or a message.
     */
    private void submit() {
        String email = emailEdit.getText().toString();
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.feedback_address_null, Toast.LENGTH_LONG).show();
        } else if (!FormatUtils.isValidEmail(email)) {
            ToastUtils.showShortText("请输入合法的Email", this);
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_content_null, Toast.LENGTH_LONG).show();
        } else if (content.length() > 200) {
                ToastUtils.showShortRes(R.string.content_lengtherror, this);
        } else if (AppManager.getInstance().getUserInfo() != null) {
                if (TextUtils.isEmpty(questionType)) {
                    ToastUtils.showShortRes(R.string.please_choosequestion,this);
                } else {
                    // A correctly sized array is passed to toArray so the request gets the picture
                    // URIs as a String[] in strip order.
                    String[] images = new String[imagePaths.size()];
                    FeedbackAddRequest request = new FeedbackAddRequest(
                            email,
                            content,
                            questionType,
                            imagePaths.toArray(images));
                    new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // The response can arrive after the user has left, and the finishing
                            // check keeps the callback from updating a closing screen.
                            if (!isFinishing()) {
                                hide();
                                if (result.status == 0) {
                                    Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_LONG)
                                            .show();
                                    // On success the text is cleared and the success screen
                                    // replaces this one; on failure the form stays filled and the
                                    // server message is shown.
                                    contentEdit.setText("");
                                    startActivity(FeedbackSuccessActivity.createIntent(FeedbackActivity.this));
                                    finish();
                                } else {
                                    Toast.makeText(FeedbackActivity.this, result.message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    HttpManager.execute(request);
                    // The loading indicator is shown right after dispatch and hidden by hide() in
                    // the callback.
                    showLoading();
                }
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 两组单选互斥，只保留当前组的选中项
        switch (group.getId()) {
            case R.id.rg_fbType1:
                // clearCheck on the other group fires this listener for that group with nothing
                // checked; the > -1 guard turns that call into a no-op, so it neither overwrites
                // questionType nor clears this group.
                if (group.getCheckedRadioButtonId() > -1) {
                    typeGroup2.clearCheck();
                    group.check(checkedId);

                    int id = group.getCheckedRadioButtonId();
                    // The question type is read from the checked button's tag, so each radio
                    // button in the layout needs a String tag.
                    questionType = (String) group.findViewById(id).getTag();
                }
                break;
            case R.id.rg_fbType2:
                if (group.getCheckedRadioButtonId() > -1) {
                    typeGroup1.clearCheck();
                    group.check(checkedId);

                    int id = group.getCheckedRadioButtonId();
                    questionType = (String) group.findViewById(id).getTag();
                }
                break;

        }
    }

    public void showCameraDialog() {
        View layout = getLayoutInflater()
            .inflate(
                R.layout.dialog_camera_photo, (ViewGroup) getWindow().getDecorView(), false);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.growPopupAnimationStyle);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Together with outside touchability, the transparent background lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh timestamped path is made on any tap, Cancel included, and its parent
                // directories are created so the camera or the gallery copy can write there.
                photoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "ExampleCo/Car/cache" + File.separator + System.currentTimeMillis() + ".jpg";
                new File(photoPath).getParentFile().mkdirs();
                Log.d("Tester",	"onClick: path=" + photoPath);
                popupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_camera:
                        if (CameraUtils.isCameraAvailable()) {
                            // Request code 1 routes the result to handleCameraResult; the camera
                            // writes directly to photoPath.
                            CameraUtils.takePhoto(photoPath, FeedbackActivity.this, 1);
                        } else {
                            ToastUtils.showShortText("相机不可用", getApplicationContext());
                        }
                        break;
                    case R.id.btn_photo:
                        Intent pickIntent = new Intent().setAction(Intent.ACTION_PICK);
                        pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 2 routes the result to handlePickResult, where the chosen
                        // image arrives as a content URI in the result intent.
                        startActivityForResult(pickIntent, 2);
                        break;
                    default:
                        break;
                }
            }
        };
        layout.findViewById(R.id.btn_camera).setOnClickListener(listener);
        layout.findViewById(R.id.btn_photo).setOnClickListener(listener);
        layout.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        popupWindow.showAtLocation((getWindow().getDecorView()), Gravity.BOTTOM, 0, 0);
        // Dims the screen behind the popup by fading the overlay to 0.7 opacity over 200 ms;
        // fillAfter holds that level until onDismiss fades it back.
        foreground.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0f, 0.7f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        foreground.clearAnimation();
        foreground.startAnimation(anim);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AlphaAnimation anim = new AlphaAnimation(0.7f, 0f);
                anim.setFillAfter(true);
                anim.setDuration(200);
                foreground.clearAnimation();
                foreground.startAnimation(anim);
                foreground.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving imagePaths unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handleCameraResult(data);
                    break;
                case 2:
                    handlePickResult(data);
                    break;
            }
        }
    }

    private void handlePickResult(Intent data) {
        // photoPath is the copy destination; if it was never set or restored, the picked image has
        // nowhere to go.
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtils.showShortText("error", this);
            return;
        }
        final Uri uri = data.getData();
        new AsyncTask<Uri, Integer, String>() {
            @Override
            protected String doInBackground(Uri... params) {
                return saveFromUri(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleSavedPath(result);
            }

            protected String saveFromUri(Uri... params) {
                String path = null;
                try {
                    File file = new File(photoPath);
                    InputStream is = getContentResolver().openInputStream(params[0]);

                    // The picked content is copied into the destination file in chunks of 10240
                    // bytes.
                    byte[] buffer = new byte[10240];
                    FileOutputStream fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }

                    fos.close();

                    // compress
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 image
                    // becomes 1000x750, sixteen times fewer pixels, before being written back as
                    // JPEG at quality 50.
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // The full-size copy is deleted, and the same path is reused for the
                    // compressed result.
                    file.delete();
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.close();
                    bitmap.recycle();
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return path;
            }

            protected void handleSavedPath(String path) {
                super.onPostExecute(path);
                if (!TextUtils.isEmpty(path)) {
                    imagePaths.add("File://" + path);
                    refreshPictures();
                } else {
                    ToastUtils.showShortText("error", FeedbackActivity.this);
                }
            }
        }.execute(uri);

    }

    private void handleCameraResult(Intent data) {
        // The camera wrote straight to photoPath, so only the file's existence is checked and the
        // result intent is not read.
        File file = new File(photoPath);
        if (!file.exists()) {
            ToastUtils.showShortText("error", FeedbackActivity.this);
            return;
        }
        // Shown before the background work starts and hidden in handleSavedPath, whatever the
        // outcome.
        showLoading();
        new AsyncTask<File, Integer, String>() {
            @Override
            protected String doInBackground(File... params) {
                return compressFile(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleSavedPath(result);
            }

            protected String compressFile(File... params) {
                String path = null;
                try {
                    File file = params[0];
                    // compress
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // As with gallery picks, the original is deleted and its path reused for the
                    // compressed JPEG.
                    file.delete();
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos); // 压缩
                    bitmap.recycle();
                    fos.close();
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                }
                return path;
            }

            protected void handleSavedPath(String path) {
                super.onPostExecute(path);
                hide();
                if (!TextUtils.isEmpty(path)) {
                    imagePaths.add("File://" + path);
                    refreshPictures();
                } else {
                    ToastUtils.showShortText("error", FeedbackActivity.this);
                }
            }
        }.execute(file);

    }
}
