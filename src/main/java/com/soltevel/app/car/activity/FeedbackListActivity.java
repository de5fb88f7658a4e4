/*
 * Shows a paged list of feedback records for the order id passed in the launching intent. onCreate
 * starts the first load. Pull-to-refresh reloads from offset 0 and replaces the list, while
 * load-more asks from the current size and appends. Both paths share loadFeedbackList, whose
 * callback ends the matching list indicator and then either fills feedbackList or shows the server
 * message. FeedbackAdapter renders each record's time, text and up to five pictures, and tapping a
 * picture opens it in ShowBigImageActivity.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.CarDetail2;
import com.soltevel.app.car.request.FeedbackListRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈列表
 */
public class FeedbackListActivity extends BaseActivity implements OnClickListener {

    /**
     * Pull-to-refresh list; its refresh and load-more listeners both go through loadFeedbackList.
     */
    private RefreshableListView listView;
    private FeedbackAdapter adapter;
    /**
     * Records currently shown. The adapter reads this field on every call, so replacing the
     * reference on refresh is enough for it to see new data. Its size also sets the load-more
     * offset.
     */
    private List<CarDetail2> feedbackList;
    /**
     * Order id read from the intent_ddid extra and sent with every list request.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written by createIntent.
        orderId = getIntent().getStringExtra("intent_ddid");
        setContentView(R.layout.activity_untreated_illegal);
        feedbackList = new ArrayList<CarDetail2>();
        initListView();
        // The first load counts as a refresh at offset 0. showLoading runs after the request is started,
        // and the result callback calls hide().
        loadFeedbackList(false);
        showLoading();
        initTitleBar();
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.rlv_trip);
        attachEmptyViewToList(listView);
        // feedbackList is already created in onCreate, so getCount works before any data arrives.
        adapter = new FeedbackAdapter(this);
        listView.setAdapter(adapter);
        // Pull-down refresh and bottom load-more differ only in the loadMore flag. That flag
        // decides the offset and whether results replace or extend feedbackList.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {

            @Override
            public boolean onRefresh(RefreshableListView refreshableListView, boolean upDown) {
                loadFeedbackList(false);
                return false;
            }
        });
        listView.setOnMoreListener(new RefreshableListView.RefreshListener() {

            @Override
            public boolean onRefresh(RefreshableListView refreshableListView, boolean upDown) {
                loadFeedbackList(true);
                return false;
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // The left title button is routed to onClick, which finishes the screen.
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.feedback_trip_list_title);

    }


    /**
     * 加载反馈列表
     */
    private void loadFeedbackList(final boolean loadMore) {
        // A request is made only while AppManager holds user info; with none, nothing is requested
        // and no callback runs.
        if (AppManager.getInstance().getUserInfo() != null) {
            // offset is 0 for a refresh. For load-more it is the count already held, so with 20
            // records shown the request passes 20 and 10.
            int offset = 0;
            if (loadMore) {
                offset = feedbackList.size();
            }
            FeedbackListRequest request = new FeedbackListRequest(orderId, offset, 10);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

                @Override
                public void onResult(ResponseResult result) {
                    // Skips all view work if the result arrives after the screen began closing.
                    if (isFinishing()) {
                        return;
                    }
                    // The loading state and the indicator matching the request kind are ended on
                    // every result, so a failed request still stops the spinner.
                    hide();
                    if (loadMore) {
                        listView.onMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                    }
                    // Status 0 is treated as success. Any other status shows result.message in a
                    // long toast and leaves feedbackList unchanged.
                    if (result.status == 0) {
                        FeedbackListRequest.FeedbackListResponse response = (FeedbackListRequest.FeedbackListResponse) result;
                        if (loadMore) {
                            feedbackList.addAll(response.records);
                        } else {
                            // A refresh swaps in the response list itself, so later load-more
                            // calls append to that list.
                            feedbackList = response.records;
                        }
                        adapter.notifyDataSetChanged();
                        // An empty result, for example a refresh with no records, shows the common
                        // no-data placeholder and hides rl_side_line. Any records show the line
                        // again.
                        if (feedbackList.size() == 0) {
                            showEmpty(0,
                                    getString(R.string.common_data_null));
                            findViewById(R.id.rl_side_line).setVisibility(
                                    View.GONE);
                        } else {
                            hideEmptyView();
                            findViewById(R.id.rl_side_line).setVisibility(
                                    View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(FeedbackListActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            });
            HttpManager.execute(request);
        }
    }


    /**
     * Adapter over the outer feedbackList. getItem and getItemId are not used, since getView reads
     * records by position directly.
     */
    private class FeedbackAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public FeedbackAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return feedbackList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and given a ViewHolder only when no recycled view is offered.
            // Recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_comment_list_item, null);
                ViewHolder.createHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final CarDetail2 feedback = feedbackList.get(position);
            if (!TextUtils.isEmpty(feedback.time)) {
                // time holds a seconds timestamp as a decimal string. Multiplying by 1000 gives
                // milliseconds, so "1500000000" becomes 1500000000000. Non-numeric text makes
                // Long.parseLong throw NumberFormatException.
                holder.timeView.setText(FormatUtils.formatDateTime(Long.parseLong(feedback.time) * 1000));
            } else {
                // Cleared rather than skipped so a recycled row does not keep the previous
                // record's time.
                holder.timeView.setText("");
            }
            if (!TextUtils.isEmpty(feedback.content)) {
                holder.commentView.setText(feedback.content);
            } else {
                holder.commentView.setText("");
            }
            // Options are rebuilt for each row: no scaling, memory and disk caching, and RGB_565
            // decoding, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
            ImageScaleType scaleType = ImageScaleType.NONE;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(scaleType)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Index i in feedback.pics maps to pic1 through pic5. Empty entries are skipped, and
            // entries past index 4 reach default and are not shown.
            for (ImageView slot : new ImageView[]{holder.pic1, holder.pic2, holder.pic3, holder.pic4, holder.pic5}) slot.setVisibility(View.GONE);
            // Walks every picture URL. Because all slots were hidden first, a recycled row shows
            // only this record's pictures.
            for (int i = 0; i < feedback.pics.size(); i++) {
                if (!TextUtils.isEmpty(feedback.pics.get(i))) {
                    switch (i) {
                        case 0: {
                            holder.pic1.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(feedback.pics.get(i), holder.pic1, options);
                            // Copies the loop index into a final local so the click listener can
                            // read it; a tap opens that URL full screen.
                            final int index = i;
                            holder.pic1.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(FeedbackListActivity.this, feedback.pics.get(index)));
                                }
                            });
                        }
                        break;
                        case 1: {
                            holder.pic2.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(feedback.pics.get(i), holder.pic2, options);
                            final int index = i;
                            holder.pic2.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(FeedbackListActivity.this, feedback.pics.get(index)));
                                }
                            });
                        }
                        break;
                        case 2: {
                            holder.pic3.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(feedback.pics.get(i), holder.pic3, options);
                            final int index = i;
                            holder.pic3.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(FeedbackListActivity.this, feedback.pics.get(index)));
                                }
                            });

                        }
                        break;
                        case 3: {
                            holder.pic4.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(feedback.pics.get(i), holder.pic4, options);
                            final int index = i;
                            holder.pic4.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(FeedbackListActivity.this, feedback.pics.get(index)));
                                }
                            });
                        }
                        break;
                        case 4: {
                            holder.pic5.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(feedback.pics.get(i), holder.pic5, options);
                            final int index = i;
                            holder.pic5.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(FeedbackListActivity.this, feedback.pics.get(index)));
                                }
                            });
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Caches the seven child views of a list row so getView avoids repeated findViewById.
     * createHolder stores the holder as the row's tag, which getView reads back.
     */
    private static class ViewHolder {
        TextView timeView;
        TextView commentView;
        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
        ImageView pic4;
        ImageView pic5;

        public static ViewHolder createHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.commentView = (TextView) view.findViewById(R.id.tv_comment);
            holder.pic1 = (ImageView) view.findViewById(R.id.iv_1);
            holder.pic2 = (ImageView) view.findViewById(R.id.iv_2);
            holder.pic3 = (ImageView) view.findViewById(R.id.iv_3);
            holder.pic4 = (ImageView) view.findViewById(R.id.iv_4);
            holder.pic5 = (ImageView) view.findViewById(R.id.iv_5);
            view.setTag(holder);
            return holder;
        }
    }

    /**
     * Only the title bar back button is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Builds the launch intent. ddid is stored under intent_ddid, which onCreate reads as orderId.
     */
    public static Intent createIntent(Context packageContext, String ddid) {
        Intent intent = new Intent(packageContext, FeedbackListActivity.class);
        intent.putExtra("intent_ddid", ddid);
        return intent;
    }


}
