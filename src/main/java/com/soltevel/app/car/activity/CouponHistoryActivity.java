/*
 * Shows the user's code-exchange history in a RefreshableListView, 10 rows per request, with
 * pull-to-refresh and load-more. The records list is shared by the response callback and
 * HistoryAdapter: a refresh replaces it and a load-more appends to it. endReached is set once a
 * page returns fewer than 10 rows and then blocks loadHistory until a refresh clears it; while
 * blocked, loadHistory just ends the pending indicator. Each response also toggles the empty view
 * and the side line.
 */
package com.soltevel.app.car.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Contact;
import com.soltevel.app.car.request.CodeHistoryRequest;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;

/**
 * Exchange history
 */
public class CouponHistoryActivity extends BaseActivity implements View.OnClickListener {
    private RefreshableListView listView;
    private HistoryAdapter adapter;
    /**
     * Read by the adapter on every call; replaced on refresh and appended to on load-more.
     */
    private ArrayList<Contact> records;

    /**
     * Set by a page shorter than 10 and cleared only by the refresh listener; while true,
     * loadHistory sends nothing.
     */
    private boolean endReached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();

    }

    private void initData() {
        loadHistory(false);
        showLoading();
    }

    private void initViews() {
        // Created before the adapter so getCount has a list before any response arrives.
        records = new ArrayList<>();
        setContentView(R.layout.activity_coupon_history);
        initTitleBar();
        listView = (RefreshableListView) findViewById(R.id.rlv);
        attachEmptyViewToList(listView);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView listView, boolean top) {
                // Cleared first so a refresh still reaches the server after the last page was
                // loaded.
                endReached = false;
                loadHistory(false);
                return false;
            }
        });
        listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView listView, boolean top) {
                loadHistory(true);
                return false;
            }
        });
        loadHistory(false);
        showLoading();
    }

    private void loadHistory(final boolean loadMore) {
        // Sends a request only while a user is present and endReached is false; otherwise the else
        // branches below end the pending indicator at once.
        if (AppManager.getInstance().getUserInfo() != null && !endReached) {
            // A refresh always starts at 0; a load-more with 20 records loaded asks for offset 20.
            int offset = loadMore ? records.size() : 0;
            CodeHistoryRequest request = new CodeHistoryRequest(offset, 10);
            ResponseResult.ResultCallback callback = new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    if (!isFinishing()) {
                        hide();
                        if (loadMore) {
                            listView.onMoreComplete();
                        } else {
                            listView.onRefreshComplete();
                        }
                        if (responseResult.status == 0) {
                            CodeHistoryRequest.CodeHistoryResult result = (CodeHistoryRequest.CodeHistoryResult) responseResult;
                            if (loadMore) {
                                records.addAll(result.items);
                            } else {
                                // The response list is cast to ArrayList to fit the field and
                                // becomes the backing list for later appends.
                                records = (ArrayList<Contact>) result.items;
                            }
                            // Also checked on refresh, so a first page of 4 rows already stops
                            // load-more, while a page of exactly 10 allows another request.
                            if (result.items.size() < 10) {
                                endReached = true;
                            }

                            adapter.notifyDataSetChanged();
                            // An empty result shows the no-data message and hides rl_side_line;
                            // any rows bring the side line back.
                            if (records.size() == 0) {
                                showEmpty(0, getString(R.string.common_data_null));
                                findViewById(R.id.rl_side_line).setVisibility(View.GONE);
                            } else {
                                hideEmptyView();
                                findViewById(R.id.rl_side_line).setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(CouponHistoryActivity.this, responseResult.message,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };

            new ApiResponseHandler(request, callback);
            HttpManager.execute(request);
        } else if (loadMore) {
            listView.onMoreComplete();
        } else {
            listView.onRefreshComplete();
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText(R.string.coupon_exchange_history);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        }
    }
    /**
     * Holds no data; every method reads the activity's records field directly.
     */
    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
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
                // Inflated with the application context and tagged with its holder once; recycled
                // rows reuse that tag.
                convertView = View.inflate(getApplicationContext(), R.layout.coupon_list_item, null);
                HistoryViewHolder.bind(convertView);
            }
            HistoryViewHolder holder = (HistoryViewHolder) convertView.getTag();
            Contact contact = records.get(position);
            // contact.name fills dateView, phone fills inputView and remark fills descView. An
            // empty field clears that view's text.
            if (!TextUtils.isEmpty(contact.name)) {
                holder.dateView.setText(contact.name);
            } else {
                holder.dateView.setText("");
            }
            if (!TextUtils.isEmpty(contact.phone)) {
                holder.inputView.setText(contact.phone);
            } else {
                holder.inputView.setText("");
            }
            if (!TextUtils.isEmpty(contact.remark)) {
                holder.descView.setText(contact.remark);
            } else {
                holder.descView.setText("");
            }
            return convertView;
        }
    }

    /**
     * Caches the three row TextViews and is stored as the row's tag by bind.
     */
    private static class HistoryViewHolder {
        TextView dateView;
        TextView inputView;
        TextView descView;

        public static HistoryViewHolder bind(View convertView) {
            HistoryViewHolder holder = new HistoryViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.inputView = (TextView) convertView.findViewById(R.id.tv_input);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
            return holder;
        }
    }
}
