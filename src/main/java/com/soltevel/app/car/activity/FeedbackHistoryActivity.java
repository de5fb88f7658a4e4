/*
 * Shows the user's past feedback submissions and any replies in a vertical RecyclerView. onCreate
 * binds the views, configures the list, then fetches the records with a ReplyLogRequest. A
 * successful, non-empty reply installs a HistoryAdapter; otherwise the empty layout is shown. The
 * adapter binds each FeedbackRecord into a HistoryViewHolder, builds one thumbnail per picture,
 * and handles thumbnail taps itself by opening a full-size viewer.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.DisplayUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.FeedbackRecord;
import com.soltevel.app.car.request.ReplyLogRequest;
import com.soltevel.app.car.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHistoryActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageButton backButton;
    public HistoryAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_history);
        // bindViews must run before setupRecycler, which uses the title, back button and list
        // fields that bindViews assigns.
        bindViews();
        setupRecycler();
        loadHistory();
    }

    private void loadHistory() {
        ReplyLogRequest request = new ReplyLogRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                // Skips all view updates if the response arrives after the screen began finishing.
                if (!isFinishing()) {
                    hide();
                    if (result.status == 0) {
                        // The cast relies on a status of 0 always coming with a ReplyLogResponse.
                        ReplyLogRequest.ReplyLogResponse data = (ReplyLogRequest.ReplyLogResponse) result;
                        if (data.replies != null && data.replies.size() > 0) {
                            showRecords(data.replies);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On failure the empty layout is shown as well, and the server message is
                        // shown too when it is non-empty.
                        emptyLayout.setVisibility(View.VISIBLE);
                        showEmpty(0, "暂无反馈记录");
                        if (!TextUtils.isEmpty(result.message))
                            ToastUtils.showShortText(result.message, FeedbackHistoryActivity.this);
                    }
                }
            }
        });
        HttpManager.execute(request);
        // Shown after dispatch and cleared by hide() in the callback.
        showLoading();
    }

    private void showRecords(List<FeedbackRecord> replies) {
        // Each successful load installs a new adapter over the returned list rather than updating
        // an existing one.
        adapter = new HistoryAdapter(this, replies);
        recyclerView.setAdapter(adapter);
    }

    private void setupRecycler() {
        titleView.setText(R.string.feedback_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        backButton.setOnClickListener(this);
    }

    private void bindViews() {
        titleView = (TextView)findViewById(R.id.tv_title_bar_title);
        backButton = (ImageButton) findViewById(R.id.ib_title_bar_left);
        recyclerView = (RecyclerView) this.findViewById(R.id.rv_feedbacklist);
        emptyLayout = findViewById(R.id.emptyView);
        ((TextView) this.findViewById(R.id.tv_empty_text)).setText(R.string.activity_usecar_deposit_no_record);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackHistoryActivity.class);
    }

    /**
     * Non-static inner class, so its click handler can start activities from the enclosing
     * activity.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> implements View.OnClickListener {

        private List<FeedbackRecord> items = new ArrayList<>();
        private final ImageLoader imageLoader = ImageLoader.getInstance();
        private LayoutInflater inflater;

        public HistoryAdapter(Context context, List<FeedbackRecord> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_feedback_history_item, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            FeedbackRecord item = items.get(position);
            holder.labelView.setText(item.issueLabel);
            // Concatenating "" turns the description into a String for setText.
            holder.descriptionView.setText(item.issueDescription + "");
            holder.timeView.setText(item.issueTime);

            holder.feedbackWorkerView.setText(item.feedbackWorker);
            // Status "1" hides the reply text and time, while "2" and "3" show them; any other
            // value leaves these views as the recycled holder last had them.
            switch (item.status) {
                case "1":
                    holder.feedbackDescriptionView.setVisibility(View.GONE);
                    holder.feedbackTimeView.setVisibility(View.GONE);
                    break;
                case "2":
                case "3":
                    holder.feedbackDescriptionView.setVisibility(View.VISIBLE);
                    holder.feedbackTimeView.setVisibility(View.VISIBLE);
                    holder.feedbackDescriptionView.setText(item.feedbackDescription);
                    holder.feedbackTimeView.setText(item.feedbackTime);
                    break;
            }

            // Holders are reused, so the thumbnails from a previous binding are removed before
            // this record's pictures are added.
            holder.picturesWrapper.removeAllViews();
            if (item.pictures != null && item.pictures.size() != 0) {
                holder.picturesWrapper.setVisibility(View.VISIBLE);
                if (item.pictures.size() > 0) {
                    for (String path : item.pictures) {
                        ImageView imageView = new ImageView(holder.picturesWrapper.getContext());
                        int imageSize = (int) DisplayUtils.dpToPx(holder.picturesWrapper.getContext(), 60);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                        int padding = holder.picturesWrapper.getContext().getResources().getDimensionPixelSize(R.dimen.trip_manager_list_item_padding);
                        layoutParams.setMargins(padding, 0, 0, 0);
                        imageView.setLayoutParams(layoutParams);

                        imageView.setBackgroundResource(R.drawable.use_car_image_loading_icon);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setOnClickListener(this);
                        imageView.setId(R.id.iv_image);
                        // The tag encodes the record position and the picture index; indexOf gives
                        // the first match, so pictures [a, b, a] at position 3 get tags "3#0",
                        // "3#1" and "3#0", which still resolve to the same path.
                        imageView.setTag(position + "#" + item.pictures.indexOf(path));
                        imageLoader.displayImage(path, imageView);
                        holder.picturesWrapper.addView(imageView);
                    }
                }
            } else {
                holder.picturesWrapper.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_image:
                    // 标签格式为 "条目位置#图片序号"
                    String tag = (String) v.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        // Splits a tag such as "2#1" into record 2 and picture 1; a tag without
                        // exactly one "#" is ignored.
                        String[] split = tag.split("#");
                        if (split.length == 2) {
                            int position = Integer.parseInt(split[0]);
                            FeedbackRecord feedbackRecord = items.get(position);
                            List<String> imagePaths = feedbackRecord.pictures;
                            int index = Integer.parseInt(split[1]);
                            // The index is bounds-checked against the record's current picture
                            // list before the viewer is opened.
                            if (index < imagePaths.size()) {
                                Intent intent = ShowBigImageActivity.newIntent(FeedbackHistoryActivity.this, imagePaths.get(index));
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Caches the item's views once per holder so binding does no view lookups.
         */
        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            // 问题类型，描述，问题描述时间，
            TextView labelView;
            TextView descriptionView;
            TextView timeView;
            LinearLayout picturesWrapper;
            TextView feedbackWorkerView;
            TextView feedbackDescriptionView;
            TextView feedbackTimeView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                labelView = (TextView) itemView.findViewById(R.id.tv_issuesLabel);
                descriptionView = (TextView) itemView.findViewById(R.id.tv_issuesDes);
                timeView = (TextView) itemView.findViewById(R.id.tv_issuesTime);
                picturesWrapper = (LinearLayout) itemView.findViewById(R.id.ll_issuesPictures);
                feedbackDescriptionView = (TextView) itemView.findViewById(R.id.tv_feedbackDes);
                feedbackTimeView = (TextView) itemView.findViewById(R.id.tv_feedbackTime);
                feedbackWorkerView = (TextView) itemView.findViewById(R.id.tv_feedbackWorker);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                // The title-bar back button behaves like the system back key.
                onBackPressed();
        }
    }
}
