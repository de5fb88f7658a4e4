/*
 * Lists traffic-violation records for the signed-in user, optionally narrowed to one trip id
 * passed in the intent, in a pull-to-refresh list that loads pages of 10. loadIllegals sends a
 * PeccancyListRequest for status codes "1,2". Its callback replaces the list on a refresh, or on
 * load-more appends only records whose illegalId is not already held. IllegalAdapter renders the
 * shared illegals list and copies each record's id, trip id and status into the row's holder. The
 * click handler reads those holder fields, so a tap opens details for status "1" rows without an
 * index lookup.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.ViolationRecord2;
import com.soltevel.app.car.request.PeccancyListRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class UntreatedIllegalActivity extends BaseActivity implements View.OnClickListener {

    /** 违章列表 */
    private RefreshableListView listView;

    /** 违章数据 */
    private List<ViolationRecord2> illegals;

    /** 违章列表适配器 */
    private IllegalAdapter adapter;
    
    /**
     * Stays "" when the intent carries no trip id or an empty one, and is sent as is in every
     * request.
     */
    private String tourId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra key that createIntentWithTourId writes.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("intent_tour_id"))){
        	tourId = getIntent().getStringExtra("intent_tour_id");
        }
        setContentView(R.layout.activity_untreated_illegal);
        illegals = new ArrayList<ViolationRecord2>();
        initListView();
        loadIllegals(false);
        showLoading();
        initTitleBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Empties the list and tells the adapter before reloading from offset 0 when the user
        // comes back to this screen.
        illegals.clear();
        adapter.notifyDataSetChanged();
        loadIllegals(false);
    }

    /**
     * 功能描述：初始化违章列表
     */
    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.rlv_trip);
        this.attachEmptyViewToList(listView);
        adapter = new IllegalAdapter(this);
        listView.setAdapter(adapter);
        // 下拉刷新
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView refreshableListView,
                             boolean isRefresh) {
                // Pull-down reloads the first page from offset 0.
                loadIllegals(false);
                return false;
            }
        });
        // 上拉加载更多
        listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView refreshableListView,
                             boolean isRefresh) {
                // Load-more starts at the number of records already held.
                loadIllegals(true);
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is ignored. The record is found through the tapped view's holder, not
                // the list index, and only status code "1" opens details with the holder's illegal
                // id and trip id.
                if (illegals.size() != 0) {
                    if (position != 0) {
                        IllegalViewHolder holder = (IllegalViewHolder) view.getTag();
                        if ("1".equals(holder.stateCode)) {
                            startActivity(IllegalDetailsActivity.createIntent(UntreatedIllegalActivity.this, holder.illegalId,holder.tourId));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The left button closes the screen, and the right text opens the deposit record screen.
        switch (view.getId()) {
        case R.id.ib_title_bar_left:
            finish();
            break;
        case R.id.tv_title_bar_right:
            startActivity(DepositRecordActivity.getStartIntent(this));
            break;
        }

    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(R.string.untreated_illegal_list_title);
        
        TextView right = (TextView) findViewById(R.id.tv_title_bar_right);
        right.setText(R.string.untreated_illegal_deposit_record);
        right.setOnClickListener(this);
    }

    /**
     * 功能描述：获取违章记录
     * @param loadmore 是否做加载更多处理 false 表示刷新处理
     */
    private void loadIllegals(final boolean loadmore) {

        // The whole load, including the request, is skipped when there is no signed-in user info.
        if (AppManager.getInstance().getUserInfo() != null) {

            int start = 0;
            if (loadmore) {
                start = illegals.size();
            }
            // Asks for status codes 1 and 2, the two codes getView labels, as 10 records starting
            // at start.
            PeccancyListRequest request = new PeccancyListRequest(tourId, "1,2", start, 10);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // A response arriving while the activity is finishing is ignored.
                    if (isFinishing()) {
                        return;
                    }
                    hide();

                    // Ends the indicator that matches the kind of load that was started.
                    if (loadmore) {
                        listView.onMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                    }
                    if (result.status == 0) {
                        PeccancyListRequest.PeccancyListResult res = (PeccancyListRequest.PeccancyListResult) result;
                        // Load-more collects the held ids first, then appends only unseen ones. If
                        // A, B and C are held and the page returns C and D, only D is added. Both
                        // lookups are linear scans.
                        if (loadmore) {
                            // 按违章编号去重后追加
                            List<String> heldIds = new ArrayList<String>();
                            for (int i = 0; i < illegals.size(); i++) {
                                heldIds.add(illegals.get(i).illegalId);
                            }
                            for (int j = 0; j < res.records.size(); j++) {
                                if (!heldIds.contains(res.records.get(j).illegalId)) {
                                    illegals.add(res.records.get(j));
                                }
                            }
                        } else {
                            // A refresh swaps in the response list itself. The adapter reads the
                            // field on every call, so it sees the new list, and later load-mores
                            // append into it.
                            illegals = res.records;
                        }
                        adapter.notifyDataSetChanged();
                        // With no records, the empty view and no-data text are shown and
                        // rl_side_line is hidden. Otherwise both are reversed.
                        if (illegals.size() == 0) {
                            showEmpty(0,
                                    getString(R.string.common_data_null));
                            findViewById(R.id.rl_side_line).setVisibility(View.GONE);
                        } else {
                            hideEmptyView();
                            findViewById(R.id.rl_side_line).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On a non-zero status only a toast with the server message is shown.
                        Toast.makeText(UntreatedIllegalActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }

                }
            });
            HttpManager.execute(request);
        }
    }

    /**
     * 功能描述：构造跳转到未处理违章页面的Intent对象
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UntreatedIllegalActivity.class);
    }
    
    /**
     * Adds the trip id under "intent_tour_id", which onCreate reads to narrow the request.
     */
    public static Intent createIntentWithTourId(Context context,String tourId) {
    	Intent intent = new Intent(context, UntreatedIllegalActivity.class);
    	intent.putExtra("intent_tour_id", tourId);
    	return intent;
    }

    /**
     * 功能描述：违章记录的ViewHolder
     */
    private static class IllegalViewHolder {
        TextView date; // 时间

        TextView state; // 状态

        TextView happenTime; // 违章发生时间

        TextView happenAddress; // 违章发生地

        TextView happenAction; // 违章行为
        
        TextView punishmentMeasure; // 处罚措施

        /**
         * Unlike the view fields, these three strings are set per row in getView and read back by
         * the list's click handler.
         */
        String illegalId;

        String tourId;
        
        String stateCode;
        
        /**
         * Looks up each row view once and stores the holder as the row's tag. getView and the
         * click handler both fetch it through getTag.
         */
        static IllegalViewHolder createHolder(View itemView) {
            IllegalViewHolder holder = new IllegalViewHolder();
            holder.date = (TextView) itemView.findViewById(R.id.tv_date);
            holder.state = (TextView) itemView
                    .findViewById(R.id.tv_state);
            holder.happenTime = (TextView) itemView
                    .findViewById(R.id.tv_happen_time);
            holder.happenAddress = (TextView) itemView.findViewById(R.id.tv_happen_address);
            holder.happenAction = (TextView) itemView
                    .findViewById(R.id.tv_happen_action);
            holder.punishmentMeasure = (TextView) itemView
                    .findViewById(R.id.tv_punishment_measure);
            itemView.setTag(holder);
            return holder;
        }
    }

    /**
     * 功能描述：违章记录的数据源适配器
     */
    private class IllegalAdapter extends BaseAdapter {
        /**
         * Takes its count from the outer illegals field. getItem returns null and getItemId
         * returns 0, so clicks go through the holder instead.
         */
        private final LayoutInflater inflater;

        public IllegalAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return illegals.size();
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
            View view = convertView;
            if (view == null) {
                // Inflates and builds a holder only when no recycled view is passed in.
                view = inflater.inflate(R.layout.activity_untreated_illegal_list_item, null);
                IllegalViewHolder.createHolder(view);
            }

            IllegalViewHolder holder = (IllegalViewHolder) view.getTag();
            ViolationRecord2 illegal = illegals.get(position);

            // Copies the record's trip id and illegal id into the holder for the click handler.
            if (!TextUtils.isEmpty(illegal.tourId)) {
                holder.tourId = illegal.tourId;
            }

            if (!TextUtils.isEmpty(illegal.illegalId)) {
                holder.illegalId = illegal.illegalId;
            }
            // notifyTime is in seconds and is scaled to milliseconds, so 1500000000 becomes
            // 1500000000000. Long.parseLong throws on non-numeric text.
            if (!TextUtils.isEmpty(illegal.notifyTime) && Long.parseLong(illegal.notifyTime) > 0) {
                holder.date.setText(FormatUtils
                        .formatDateTime(Long.parseLong(illegal.notifyTime) * 1000));
            } else {
                holder.date.setText("");
            }
            // The colour is reset to c3 before the status check, so a recycled row does not keep
            // c5. Status "1" switches to c5 with the untreated label, and "2" uses the deposit
            // label.
            holder.state.setTextColor(getResources().getColor(R.color.c3));
            if (!TextUtils.isEmpty(illegal.status)) {
            	holder.stateCode = illegal.status;
                if("1".equals(illegal.status)) {
                	holder.state.setTextColor(getResources().getColor(R.color.c5));
                	holder.state.setText(R.string.untreated_illegal_status_untreat);
                } else if ("2".equals(illegal.status)) {
                	holder.state.setText(R.string.untreated_illegal_status_deposit);
                } 
            }
            // happenTime is in seconds and is multiplied by 1000 for each formatter. The text is
            // the date, weekday and time, separated by two spaces.
            if (!TextUtils.isEmpty(illegal.happenTime) && Long.parseLong(illegal.happenTime) > 0) {
                holder.happenTime.setText(FormatUtils
                        .formatChineseDate(Long.parseLong(illegal.happenTime) * 1000)
                        + "  "
                        + FormatUtils.getWeekdayName(Long.parseLong(illegal.happenTime) * 1000) + "" + "  "
                        + FormatUtils.formatTime(Long.parseLong(illegal.happenTime) * 1000));
            } else {
                holder.happenTime.setText("");
            }

            if (!TextUtils.isEmpty(illegal.happenAddress)) {
                holder.happenAddress.setText(illegal.happenAddress);
            } else {
                holder.happenAddress.setText("");
            }
            if( !TextUtils.isEmpty(illegal.happenAction)) {
            	holder.happenAction.setText(illegal.happenAction);
            } else {
            	holder.happenAction.setText("");
            }
            // Builds the fine with a "元" suffix and the points with a "分" suffix, so fine "200"
            // and points "3" give "200元  3分". A missing part leaves an empty string, but the two
            // spaces stay.
            String score = "";
            String money = "";
            if(!TextUtils.isEmpty(illegal.points)) {
            	score = illegal.points + "分";
            }
            if(!TextUtils.isEmpty(illegal.fine)) {
            	money = illegal.fine + "元";
            }
            holder.punishmentMeasure.setText(money + "  " + score);

            return view;
        }

    }
}
