/*
 * Runs a three-panel photo-and-form flow, with a progress timeline above it and an alternate panel
 * that shows finished images with a status. Step one takes an ID-card photo plus a name and
 * number. Step two takes front and back photos, and step three takes a portrait photo. All four
 * photo paths live in imagePaths. The host context must implement AuthCallback and calls start
 * before the other methods, because start inflates the panels that most methods index into.
 * Progress can be written out with getCacheJson and rebuilt later by restoreAuthProcess, which
 * reads the same JSON shape back.
 */
package com.soltevel.app.car.charging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.mvpbase.view.ViewDelegate;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.SingleButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.timelineview.TimelineView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthFragment extends ViewDelegate implements View.OnClickListener{

    /**
     * Built in createView through initProgress, so it is null until the view exists;
     * setProgressStep depends on it.
     */
    private ProgressAdapter progressAdapter;
    /**
     * Index of the highlighted timeline item, starting at 0. It changes only through
     * setProgressStep, which ignores values outside the adapter's range.
     */
    private int currentStepIndex;

    /**
     * Set from the context passed to start or showSuccessImages, which throws ClassCastException
     * if that context is not an AuthCallback. Clicks that reach onClick before either call would
     * hit a null callback.
     */
    private AuthCallback callback;
    /**
     * The panel now attached to contentLayout. It is null until showStep or the restore fallback
     * attaches one, and goBack finds its position with stepViews.indexOf.
     */
    private View currentStepView;

    /**
     * Holds exactly three panels after initSteps, one per step in order. getCacheJson and
     * getInputText check for that size before using it.
     */
    private List<View> stepViews = new ArrayList<>();
    private LinearLayout contentLayout;

    /**
     * Slots by index: 0 ID-card photo, 1 front, 2 back, 3 portrait. These indexes match the
     * requestCode of setImagePath and the index sent to onPhotoRequested. initSteps does not clear
     * them.
     */
    private String[] imagePaths = new String[4];
    private SingleButtonDialog singleDialog;
    private TwoButtonDialog reauthDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_auth;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createView(inflater, container, savedInstanceState);
        initProgress();
    }

    private void initProgress() {
        // Each adapter item sets its own width in bindStep, so the RecyclerView needs no
        // item-width settings here.
        RecyclerView rvProgress = getView(R.id.rv_userauth_progress);
        progressAdapter = new ProgressAdapter();
        progressAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
        rvProgress.setAdapter(progressAdapter);
    }

    /**
     * Each item is one label from the string array, drawn as a timeline node whose colours depend
     * on where it sits relative to currentStepIndex.
     */
    private class ProgressAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ProgressAdapter() {
            super(R.layout.adapter_insurancedetail_progress, Arrays.asList(getActivity().getResources().getStringArray(R.array.array_userauth_authstatu)));
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String s) {
            bindStep(baseViewHolder, s);
        }

        protected void bindStep(BaseViewHolder holder, String stepName) {
            // Each item is given a quarter of the screen width, whatever the number of labels.
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.setText(R.id.tv_insurancedetail_des, stepName).setVisible(R.id.tv_insurancedetail_time, false);
            TimelineView tlView = holder.getView(R.id.tlv_insurancedetail_pro);
            int position = holder.getAdapterPosition();

            // Items up to the current one use the progress colour and the active marker. For
            // example, with currentStepIndex 1, item 0 has both lines active, item 1 has an active
            // start line and a disabled end line, and item 2 is fully disabled.
            if (position <= currentStepIndex) {
                tlView.setStartLine(getRootView().getResources().getColor(R.color.insurancedetail_progress), getItemViewType(position));
                tlView.setMarker(getRootView().getResources().getDrawable(R.drawable.marker_activity));

                if (position == currentStepIndex) {
                    tlView.setEndLine(getRootView().getResources().getColor(R.color.common_text_disable_color), getItemViewType(position));
                } else {
                    tlView.setEndLine(getRootView().getResources().getColor(R.color.insurancedetail_progress), getItemViewType(position));
                }
            } else {
                tlView.setMarker(getRootView().getResources().getDrawable(R.drawable.marker));
                tlView.setStartLine(getRootView().getResources().getColor(R.color.common_text_disable_color), getItemViewType(position));
                tlView.setEndLine(getRootView().getResources().getColor(R.color.common_text_disable_color), getItemViewType(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Lets TimelineView pick the line shape from whether the item is first, last or in the
            // middle; bindStep passes this same type to each line setter.
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }
    }

    public void setProgressStep(int step) {
        // Out-of-range steps are dropped without any change, so a stale index from the cache or a
        // button cannot move the timeline past its ends.
        if (step < 0 || step > progressAdapter.getItemCount() - 1) {
            return;
        }

        currentStepIndex = step;
        progressAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false and changes nothing when the first panel is showing or when currentStepView is
     * not one of the panels. indexOf returns -1 in the second case, for example before any step is
     * shown.
     */
    public boolean goBack() {
        int position = stepViews.indexOf(currentStepView);
        boolean canGoBack = false;
        if (position > 0) {
            canGoBack = true;
            position--;
            showStep(position);
            setProgressStep(position);
        }
        return canGoBack;
    }

    /**
     * Fills both step-one fields. With isShowHint the values become grey hints over empty text.
     * Each setText fires the text watchers, which in turn call updateNextButtons.
     */
    public void setAuthInfo(String name, String idNum, boolean isShowHint) {
        EditText editText = (EditText) stepViews.get(0).findViewById(R.id.et_userauth_name);
        if (isShowHint) {
            editText.setText("");
            editText.setHint(name);
        } else {
            editText.setText(name);
        }

        editText = (EditText) stepViews.get(0).findViewById(R.id.et_userauth_num);
        if (isShowHint) {
            editText.setText("");
            editText.setHint(idNum);
        } else {
            editText.setText(idNum);
        }
    }

    public void setRightTitle(String text) {
        TextView textView = getView(R.id.tv_title_bar_right);
        textView.setText(text);
    }

    public void setTitle(String text) {
        ((TextView) getView(R.id.tv_title_bar_title)).setText(text);
    }

    public void setBackVisible(boolean isVisible) {
        getView(R.id.ib_title_bar_left).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void showAuthPassed() {
        getView(R.id.ll_auth_through).setVisibility(View.VISIBLE);
    }

    public void showAuthing() {
        getView(R.id.ll_license_authing).setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is built once. The content, button text and listener from the first call are
     * kept, and later calls only show it again. The listener receives a null view.
     */
    public void showSingleDialog(String content, String buttonText, final View.OnClickListener listener) {
        if (singleDialog == null) {
            singleDialog = new SingleButtonDialog.Builder(getActivity())
                    .setContent(content)
                    .setButton(buttonText, new SingleButtonDialog.ButtonClickListener() {
                        @Override
                        public void onClick() {
                            singleDialog.dismiss();
                            listener.onClick(null);
                        }
                    })
                    .setGravity(Gravity.CENTER_HORIZONTAL).build();
        }

        singleDialog.show();
    }

    /**
     * Built once, like showSingleDialog: later calls reuse the first title and listener. The
     * listener tells the buttons apart by the id of a fresh View, 1 for the left button and 2 for
     * the right.
     */
    public void showReauthDialog(String title, final View.OnClickListener onClickListener) {
        if (reauthDialog == null) {
            reauthDialog = new TwoButtonDialog.Builder(getActivity())
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setContent(title)
                    .setLeftButton("取消", new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            reauthDialog.dismiss();

                            View view = new View(getActivity());
                            view.setId(1);
                            onClickListener.onClick(view);
                        }
                    })
                    .setRightButton("重新认证", new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            reauthDialog.dismiss();

                            View view = new View(getActivity());
                            view.setId(2);
                            onClickListener.onClick(view);
                        }
                    })
                    .create();
        }

        reauthDialog.show();
    }

    /**
     * Switches to the result mode by hiding the step area; it is the reverse of the visibility
     * change in start.
     */
    public void showImagePanel() {
        getView(R.id.sv_userauth_imagewrapper).setVisibility(View.VISIBLE);
        getView(R.id.ll_userauth_authwrapper).setVisibility(View.GONE);
    }

    public void showSuccessImages(Context context, String status, int statusIcon, String... imageUrl) {
        callback = (AuthCallback) context;

        // A null or empty URL list leaves the image panel as it was. Otherwise the panel is
        // rebuilt with one item per URL, in order.
        if (imageUrl != null && imageUrl.length > 0) {
            LinearLayout root = getView(R.id.ll_userauth_imagewrapper);
            root.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(context);
            ImageLoader imageLoader = ImageLoader.getInstance();

            for (int i = 0; i < imageUrl.length; i++) {
                View item = inflater.inflate(R.layout.include_userauth_sucessitem, root, false);
                imageLoader.displayImage(imageUrl[i], (ImageView) item.findViewById(R.id.iv_userauth_img));
                ((ImageView) item.findViewById(R.id.iv_userauth_statuIcon)).setImageResource(statusIcon);
                ((TextView) item.findViewById(R.id.tv_userauth_statuDes)).setText(status);
                View foreground = item.findViewById(R.id.ll_userauth_forground);
                // The URL is kept as the tag so onClick can pass it to onImageClick when the item
                // is tapped.
                foreground.setTag(imageUrl[i]);
                foreground.setOnClickListener(this);
                root.addView(item, i);
            }
        }
    }

    /**
     * Shows the step area but attaches no panel to it. A panel appears only through
     * restoreAuthProcess, including its step-one fallback, or through showStep.
     */
    public void start(Context context) {
        callback = (AuthCallback) context;
        getView(R.id.ll_userauth_authwrapper).setVisibility(View.VISIBLE);
        getView(R.id.sv_userauth_imagewrapper).setVisibility(View.GONE);

        initSteps(context);
    }

    private void initSteps(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentLayout = getView(R.id.ll_userauth_content);
        // Removing old children and clearing stepViews lets start be called again, giving fresh,
        // empty panels each time.
        contentLayout.removeAllViews();

        stepViews.clear();
        stepViews.add(layoutInflater.inflate(R.layout.pannel_userauth_authstep1, contentLayout, false));
        stepViews.add(layoutInflater.inflate(R.layout.pannel_userauth_authstep2, contentLayout, false));
        stepViews.add(layoutInflater.inflate(R.layout.pannel_userauth_authstep3, contentLayout, false));

        bindStepListeners(context);
        // Every Next button starts disabled. updateNextButtons enables them once the matching
        // photo files exist.
        disableNextButtons();
    }

    private void disableNextButtons() {
        stepViews.get(0).findViewById(R.id.btn_userauth_next_step1).setEnabled(false);
        stepViews.get(1).findViewById(R.id.btn_userauth_next_step2).setEnabled(false);
        stepViews.get(2).findViewById(R.id.btn_userauth_next_step3).setEnabled(false);
    }

    private void bindStepListeners(Context context) {
        // step1
        stepViews.get(0).findViewById(R.id.iv_userauth_idcard).setOnClickListener(this);
        stepViews.get(0).findViewById(R.id.tv_userauth_idcardCamera).setOnClickListener(this);

        ((EditText) stepViews.get(0).findViewById(R.id.et_userauth_name)).addTextChangedListener(nameWatcher);
        ((EditText) stepViews.get(0).findViewById(R.id.et_userauth_num)).addTextChangedListener(numberWatcher);

        stepViews.get(0).findViewById(R.id.btn_userauth_next_step1).setOnClickListener(this);
        // step 2
        stepViews.get(1).findViewById(R.id.iv_userauth_drivingfront).setOnClickListener(this);
        stepViews.get(1).findViewById(R.id.tv_userauth_drivingfrontCamera).setOnClickListener(this);
        stepViews.get(1).findViewById(R.id.iv_userauth_drivingback).setOnClickListener(this);
        stepViews.get(1).findViewById(R.id.tv_userauth_drivingbackCamera).setOnClickListener(this);
        stepViews.get(1).findViewById(R.id.btn_userauth_prior_step2).setOnClickListener(this);
        stepViews.get(1).findViewById(R.id.btn_userauth_next_step2).setOnClickListener(this);
        // step 3
        stepViews.get(2).findViewById(R.id.iv_userauth_portrait).setOnClickListener(this);
        stepViews.get(2).findViewById(R.id.tv_userauth_portraitCamera).setOnClickListener(this);
        stepViews.get(2).findViewById(R.id.btn_userauth_prior_step3).setOnClickListener(this);
        stepViews.get(2).findViewById(R.id.btn_userauth_next_step3).setOnClickListener(this);
        // This link is routed to the host context cast to OnClickListener, not to onClick here. A
        // context that does not implement the interface throws ClassCastException.
        stepViews.get(2).findViewById(R.id.tv_userauth_csauth).setOnClickListener((View.OnClickListener) context);
    }

    private TwoButtonDialog exitDialog;

    /**
     * Runs its checks after each edit: the button state is refreshed first. A name longer than 40
     * characters then gets a toast and loses focus, but the text is not cut.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtons();
            if (s.length() > 40) {
                ToastUtils.showAppToast("姓名输入不规范");
                View view = stepViews.get(0);
                view.findViewById(R.id.et_userauth_name).clearFocus();
            }
        }
    };

    TextWatcher numberWatcher = new TextWatcher() {
        // Text length before the current edit. afterTextChanged compares against it so the warning
        // fires only when text grows and not while deleting.
        int beforeLength = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtons();
            // True only when the whole text is made of characters in the common CJK ideograph
            // range. Mixed text such as "12a" gives false.
            boolean isChinese = s.toString().matches("[\u4e00-\u9fa5]+");
            // For example, typing a 19th character makes the length 19, above both beforeLength 18
            // and the limit 18, so the toast shows. Deleting back to 19 from 20 shows nothing.
            if (s.toString().length() > beforeLength && (s.toString().length() > 18 || isChinese == true)) {
                ToastUtils.showAppToast("身份证号输入不规范");
                View view = stepViews.get(0);
                view.findViewById(R.id.et_userauth_num).clearFocus();
            }
        }
    };

    public void showExitDialog() {
        // The tracking event fires on every call, even when the dialog already exists.
        EventTracker.VerificationEvents.clickStudentCard(getActivity());
        if (exitDialog == null) {
            exitDialog = new TwoButtonDialog.Builder(getRootView().getContext())
                    .setGravity(Gravity.CENTER).setContent(R.string.cs_auth_desc)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.commit, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // Submits whatever paths are stored with csAuth true. This button does
                            // not dismiss the dialog itself.
                            callback.submitAuth(imagePaths, true);
                        }
                    })
                    .create();
        }

        exitDialog.show();
    }

    /**
     * Rebuilds the step panels from the cache written by getCacheJson. Needs start() to have
     * run first so stepViews and contentLayout exist. On any failure it clears the cached entry
     * for the current order and falls back to step 1.
     */
    @SuppressLint("WrongViewCast")
    public void restoreAuthProcess(String stepJson) {
        Log.d("AuthDev", "restoreAuthProcess() called");

        try {
            if (TextUtils.isEmpty(stepJson)) {
                throw new RuntimeException("restore exception");
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            JSONArray jsonArray = new JSONArray(stepJson);
            // Only one to three step objects are accepted, matching the most getCacheJson can
            // write.
            if (jsonArray.length() > 3 || jsonArray.length() == 0) {
                throw new RuntimeException("restore exception");
            }
            // The timeline jumps to the last cached step, for example index 2 when the array holds
            // three objects.
            setProgressStep(jsonArray.length() - 1);

            for (int stepIndex = 0; stepIndex < jsonArray.length(); stepIndex++) {
                JSONObject jsonObject = jsonArray.optJSONObject(stepIndex);
                // Step one holds one path and step two holds two comma-joined paths. If any listed
                // file is gone from disk, the whole restore goes to the fallback.
                String[] paths = jsonObject.optString("paths").split(",");
                for (String path : paths) {
                    File file = new File(path);
                    if (!file.exists()) {
                        showToast("请重新拍照认证");
                        throw new RuntimeException("restore exception");
                    }
                }

                // A step object is applied only when its path count fits that step. Otherwise it
                // is passed over without error, but still counts toward which panel is shown.
                if (stepIndex == 0 && paths.length == 1) {
                    imagePaths[0] = paths[0];
                    ImageView imageView = (ImageView) stepViews.get(stepIndex).findViewById(R.id.iv_userauth_idcard);
                    imageLoader.displayImage("File://" + paths[0], imageView);
                    EditText name = (EditText) stepViews.get(stepIndex).findViewById(R.id.et_userauth_name);
                    EditText idCard = (EditText) stepViews.get(stepIndex).findViewById(R.id.et_userauth_num);
                    name.setText(jsonObject.optString("cardName"));
                    idCard.setText(jsonObject.optString("cardNum"));
                } else if (stepIndex == 1 && paths.length == 2) {
                    imagePaths[1] = paths[0];
                    imagePaths[2] = paths[1];
                    ImageView frontImage = (ImageView) stepViews.get(stepIndex).findViewById(R.id.iv_userauth_drivingfront);
                    ImageView backImage = (ImageView) stepViews.get(stepIndex).findViewById(R.id.iv_userauth_drivingback);

                    imageLoader.displayImage("File://" + paths[0], frontImage);
                    imageLoader.displayImage("File://" + paths[1], backImage);
                } else if (stepIndex == 2 && paths.length == 1) {
                    imagePaths[3] = paths[0];
                    ImageView imageView = (ImageView) stepViews.get(stepIndex).findViewById(R.id.iv_userauth_portrait);
                    imageLoader.displayImage("File://" + paths[0], imageView);
                }

                // Only the last restored step's panel is attached, so the user resumes where the
                // cache ended.
                if (stepIndex == jsonArray.length() - 1) {
                    showStep(stepIndex);
                }
            }

            // Restored text and paths must be in place before this runs, or the Next buttons would
            // stay disabled.
            updateNextButtons();
        } catch (Exception e) {
            // The failure path drops the cached entry stored under "userauth_step" plus the user
            // id. Without a logged-in user id nothing is removed.
            ViolationOrder userInfo = AppManager.getInstance().getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
                AppManager.getInstance().getPrefs().edit().remove("userauth_step" + userInfo.userId).apply();
            }

            // Attaches step one directly without removing existing children or resetting the
            // timeline. Paths and progress set before the failure stay as they were.
            currentStepView = stepViews.get(0);
            contentLayout.addView(currentStepView);
        }
    }

    private void showStep(int pos) {
        // Removing all children first keeps exactly one panel attached. A pos outside 0..2 throws
        // IndexOutOfBoundsException before anything new is added.
        contentLayout.removeAllViews();
        currentStepView = stepViews.get(pos);
        contentLayout.addView(currentStepView);
    }

    /**
     * Builds the resume cache as a JSON array with one object per step, each holding "paths"
     * (comma-joined) and, for step 0, "cardName" and "cardNum". restoreAuthProcess reads this
     * same shape back, so change both together. Returns "" if the three step panels do not exist
     * yet.
     */
    public String getCacheJson() throws JSONException {
        String rval = "";
        if (stepViews == null || stepViews.size() != 3) {
            return rval;
        }

        // Gives the number of step objects to consider. For example, with only imagePaths[0] and
        // imagePaths[1] set it returns 2, so steps 0 and 1 are checked.
        int lastStep = findLastStep();
        Log.d("AuthDev", "getCacheJsonStr() called" + lastStep);

        JSONArray steps = new JSONArray();
        // Goes through steps 0 to lastStep-1. A step missing any of its photos is skipped with
        // continue, so no incomplete object is added for it.
        for (int i = 0; i < lastStep; i++) {
            JSONObject json = new JSONObject();

            switch (i) {
                case 0:
                    if (TextUtils.isEmpty(imagePaths[0])) {
                        continue;
                    }
                    json.put("paths", imagePaths[0]);
                    String cardName = ((EditText) stepViews.get(i).findViewById(R.id.et_userauth_name)).getText().toString();
                    String cardNum = ((EditText) stepViews.get(i).findViewById(R.id.et_userauth_num)).getText().toString();
                    json.put("cardName", cardName);
                    json.put("cardNum", cardNum);
                    break;

                case 1:
                    if (TextUtils.isEmpty(imagePaths[1]) || TextUtils.isEmpty(imagePaths[2])) {
                        continue;
                    }
                    json.put("paths", imagePaths[1] + "," + imagePaths[2]);
                    break;

                case 2:
                    if (TextUtils.isEmpty(imagePaths[3])) {
                        continue;
                    }
                    json.put("paths", imagePaths[3]);
                    break;
            }
            // The JSON array stays compact: a skipped step leaves no gap, so positions in the
            // output can shift. For example, with step one skipped, step two's object sits at
            // index 0.
            steps.put(json);
        }

        return steps.toString();
    }

    /**
     * Scans imagePaths from the end and maps the highest filled slot to a step count: slot 3 gives
     * 3, slots 1 or 2 give 2, slot 0 gives 1, and no photos give 0.
     */
    private int findLastStep() {
        for (int i = imagePaths.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(imagePaths[i])) {
                if (i == 1 || i == 2) {
                    return 2;
                }
                if (i == 0) {
                    return 1;
                }
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the result-mode items built in showSuccessImages carry this id and a URL tag.
            case R.id.ll_userauth_forground:
                this.callback.onImageClick((String) v.getTag());
                break;

            case R.id.iv_userauth_idcard:
            case R.id.tv_userauth_idcardCamera:
                // An empty slot sends the first-photo tracking event and a filled one sends the
                // other. In both cases the callback gets the current path, which is null before
                // any photo.
                if (TextUtils.isEmpty(imagePaths[0])) {
                    EventTracker.VerificationEvents.clickIdCardFront(getActivity());
                } else {
                    EventTracker.VerificationEvents.clickIdCardBack(getActivity());
                }
                this.callback.onPhotoRequested(0, "IDCardFront", imagePaths[0]);
                break;

            case R.id.btn_userauth_next_step1:
                EventTracker.VerificationEvents.clickNextStep1(getActivity());//第一步的下一步按钮
                // The next panel comes from the current panel's position, while the timeline index
                // is fixed. The two agree only while the panels are moved by these buttons.
                showStep(stepViews.indexOf(currentStepView) + 1);
                setProgressStep(1);
                break;

            case R.id.iv_userauth_drivingfront:
            case R.id.tv_userauth_drivingfrontCamera:
                this.callback.onPhotoRequested(1, "drivingFront", imagePaths[1]);
                break;

            case R.id.iv_userauth_drivingback:
            case R.id.tv_userauth_drivingbackCamera:
                this.callback.onPhotoRequested(2, "drivingBack", imagePaths[2]);
                break;

            case R.id.btn_userauth_prior_step2:
                showStep(stepViews.indexOf(currentStepView) - 1);
                setProgressStep(0);
                break;

            case R.id.btn_userauth_next_step2:
                EventTracker.VerificationEvents.clickNextStep2(getActivity());//第二步的下一步按钮
                showStep(stepViews.indexOf(currentStepView) + 1);
                setProgressStep(2);
                break;

            case R.id.iv_userauth_portrait:
            case R.id.tv_userauth_portraitCamera:
                if (TextUtils.isEmpty(imagePaths[3])) {
                    EventTracker.VerificationEvents.clickPhotoOne(getActivity());//第一次手持正脸照片
                } else {
                    EventTracker.VerificationEvents.clickPhotoTwo(getActivity());//第二次手持正脸照片
                }
                // No label is passed for the portrait slot, so the callback receives null as name.
                this.callback.onPhotoRequested(3, null, imagePaths[3]);
                break;

            case R.id.btn_userauth_prior_step3:
                showStep(stepViews.indexOf(currentStepView) - 1);
                setProgressStep(1);
                break;

            case R.id.btn_userauth_next_step3:
                EventTracker.VerificationEvents.clickSubmit(getActivity());
                // Sends the whole four-slot array with csAuth false, the same array the exit
                // dialog sends with true.
                this.callback.submitAuth(imagePaths, false);
                break;
        }
    }

    /**
     * Reads only from the step-one panel, so id must belong to a view there. Returns "" until
     * start has built the three panels.
     */
    public String getInputText(int id) {
        String text = "";
        if (stepViews != null && stepViews.size() == 3) {
            text = ((EditText) stepViews.get(0).findViewById(id)).getText().toString();
        }
        return text;
    }

    public void setImagePath(String path, int requestCode) {
        // The slot is written before the switch, so a requestCode outside 0..3 throws
        // ArrayIndexOutOfBoundsException. Buttons are not refreshed here; a caller needs
        // updateNextButtons for that.
        imagePaths[requestCode] = path;

        ImageLoader imageLoader = ImageLoader.getInstance();
        switch (requestCode) {
            case 0:
                imageLoader.displayImage("File://" + path, (ImageView) stepViews.get(0).findViewById(R.id.iv_userauth_idcard));
                break;

            case 1:
                imageLoader.displayImage("File://" + path, (ImageView) stepViews.get(1).findViewById(R.id.iv_userauth_drivingfront));
                break;

            case 2:
                imageLoader.displayImage("File://" + path, (ImageView) stepViews.get(1).findViewById(R.id.iv_userauth_drivingback));
                break;

            case 3:
                imageLoader.displayImage("File://" + path, (ImageView) stepViews.get(2).findViewById(R.id.iv_userauth_portrait));
                break;
        }
    }

    /**
     * Each check needs a non-empty path whose file exists. Steps two and three can only be turned
     * on here, while step one follows isInputValid both ways. For example, clearing the name
     * disables Next on step one, but deleting a photo file never disables Next on step two.
     */
    public void updateNextButtons() {
        if (!TextUtils.isEmpty(imagePaths[0]) && new File(imagePaths[0]).exists()) {
            View next1 = stepViews.get(0).findViewById(R.id.btn_userauth_next_step1);
            next1.setEnabled(isInputValid());
        }

        if (!TextUtils.isEmpty(imagePaths[1]) && new File(imagePaths[1]).exists() &&
                !TextUtils.isEmpty(imagePaths[2]) && new File(imagePaths[2]).exists()) {
            View next2 = stepViews.get(1).findViewById(R.id.btn_userauth_next_step2);
            next2.setEnabled(true);
        }

        if (!TextUtils.isEmpty(imagePaths[3]) && new File(imagePaths[3]).exists()) {
            View next3 = stepViews.get(2).findViewById(R.id.btn_userauth_next_step3);
            next3.setEnabled(true);
        }
    }

    @SuppressLint("WrongViewCast")
    private boolean isInputValid() {
        EditText name = (EditText) stepViews.get(0).findViewById(R.id.et_userauth_name);
        EditText idNumber = (EditText) stepViews.get(0).findViewById(R.id.et_userauth_num);
        String nameText = name.getText().toString();
        String numberText = idNumber.getText().toString();
        return !TextUtils.isEmpty(nameText) && !TextUtils.isEmpty(numberText) && numberText.length() <= 18 && numberText.length() > 1;
    }

    /**
     * Implemented by the host context, which start and showSuccessImages cast to this type.
     */
    public interface AuthCallback {

        /**
         * index is the imagePaths slot, from 0 to 3. name is a label, or null for the portrait.
         * path is the stored path, or null if no photo yet.
         */
        void onPhotoRequested(int index, String name, String path);

        /**
         * csAuth is true when sent from the exit dialog's confirm button and false when sent from
         * the step-three Next button.
         */
        void submitAuth(String[] paths, boolean csAuth);

        /**
         * Receives the URL stored as the tapped result item's tag.
         */
        void onImageClick(String url);
    }
}
