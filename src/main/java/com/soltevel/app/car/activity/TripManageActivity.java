/*
 * Shows the signed-in user's trips in a pull-to-refresh list that loads pages of 10, with current
 * trips placed ahead of past ones. onCreate builds the list and title bar and starts the first
 * load. loadTrips sends a TourHistoryRequest, and its callback fills the shared trips list that
 * TripAdapter reads for every row. A refresh puts the returned current tours first and then
 * appends past tours, while a load-more appends past tours using the list size as the offset.
 * Tapping a row opens the payment, detail or main screen according to the trip's state text.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.TourHistoryItem;
import com.soltevel.app.car.request.TourHistoryRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class TripManageActivity extends BaseActivity implements View.OnClickListener {

    /** 历史行程列表 */
    private RefreshableListView listView;

    /** 历史行程数据 */
    private List<TourHistoryItem> trips;
    
    /** 当前行程数据 */
    private List<TourHistoryItem> currentTrips;

    /** 历史行程列表适配器 */
    private TripAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_manage);
        // The list must exist before initListView, because the adapter's getCount reads trips as
        // soon as it is attached.
        trips = new ArrayList<TourHistoryItem>();
        initListView();
        // The first load is a refresh from offset 0, and showLoading shows the loading state that
        // the response callback's hide() later clears.
        loadTrips(false);
        showLoading();
        initTitleBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Emptying the list first makes the reload start from nothing. The adapter is told at
        // once so the list view's count stays in step with the data.
        trips.clear();
        adapter.notifyDataSetChanged();
        // Reloads as a refresh, so the request starts again at offset 0.
        loadTrips(false);
    }

    /**
     * 功能描述：初始化行程列表
     */
    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.rlv_trip);
        this.attachEmptyViewToList(listView);
        adapter = new TripAdapter(this);
        listView.setAdapter(adapter);
        // 下拉刷新
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView refreshableListView,
                             boolean isRefresh) {
                // Pull-down reloads the first page from offset 0.
                loadTrips(false);
                return false;
            }
        });
        // 上拉加载更多
        listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView refreshableListView,
                             boolean isRefresh) {
                // Load-more asks for the next page, starting at the number of rows already held.
                loadTrips(true);
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EventTracker.TripEvents.clickDetails(TripManageActivity.this);
                // List position 0 is never handled, and rows are read at position - 1, which
                // treats the list as one row ahead of trips: tapping position 3 reads
                // trips.get(2).
                if (trips.size() != 0) {
                    if (position != 0) {

                        // Trips whose state matches the started or created strings go to the main
                        // screen. Unpaid trips open the payment screen with a false flag, and
                        // every other state opens the history detail screen.
                        if(!getString(R.string.trip_manage_started).equals(trips.get(position - 1).state) && !getString(R.string.trip_manage_created).equals(trips.get(position - 1).state)) {
                            if(getString(R.string.trip_manage_unpay).equals(trips.get(position - 1).state)) {
                                startActivity(PayOrderActivity.createIntent(
                                        TripManageActivity.this, trips.get(position - 1).tourId,false));
                            }else {
                                startActivity(HistoryTripDetailsActivity.createIntent(
                                        TripManageActivity.this, trips.get(position - 1).tourId));
                            }
						}else {
                            // finish() removes this screen, so going back from the main screen
                            // does not return here.
                            startActivity(MainActivity.newIntent(TripManageActivity.this));
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The left title-bar button closes the screen. The right text logs an invoice click event
        // and then opens the invoice screen.
        switch (view.getId()) {
        case R.id.ib_title_bar_left:
            finish();
            break;
        case R.id.tv_title_bar_right:
			EventTracker.TripEvents.clickInvoice(this);
            startActivity(InvoiceMyAmountActivity.newIntent(this));
            break;
        }

    }

    /**
     * Sets the title text and the right-hand invoice text, and routes both buttons to onClick.
     */
    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(R.string.trip_manage);
        
        TextView right = (TextView) findViewById(R.id.tv_title_bar_right);
        right.setText(R.string.invoice_title);
        right.setOnClickListener(this);

    }

    /**
     * 功能描述：获取当前行程和历史行程
     * @param loadmore 是否做加载更多处理 false 表示刷新处理
     */
    private void loadTrips(final boolean loadmore) {

        // Without signed-in user info no request is sent, and the list is left as it is.
        if(AppManager.getInstance().getUserInfo()==null){
        	return ;
        }

        // Offset is 0 for a refresh. For load-more it is the current size, so with 20 rows held
        // the request asks for start 20, count 10.
        int start = 0;
        if (loadmore) {
            start = trips.size();
        }
        TourHistoryRequest request = new TourHistoryRequest(start, 10);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // A response that arrives after the activity is finishing is dropped, so no views
                // are touched.
                if (isFinishing()) {
                    return;
                }
                // Clears the loading state shown in onCreate.
                hide();

                // Ends whichever indicator matches the kind of load that started this request.
                if (loadmore) {
                    listView.onMoreComplete();
                } else {
                    listView.onRefreshComplete();
                }
                if (result.status == 0) {
                    TourHistoryRequest.TourHistoryResult res = (TourHistoryRequest.TourHistoryResult) result;
                    // On a refresh, a non-null currentTours replaces both currentTrips and the
                    // whole trips list. If it is null, the old contents stay and past tours are
                    // appended after them.
                    if (!loadmore) {
                    	if(res.currentTours != null){
                    		currentTrips = res.currentTours;
                    		trips.clear();
                    		trips.addAll(res.currentTours);
                    	}
                    }
                    // Past tours are appended for both refresh and load-more.
                    trips.addAll(res.pastTours);
                    adapter.notifyDataSetChanged();
                    // With no rows, the empty view is shown with the no-data text and rl_side_line
                    // is hidden. Otherwise both are reversed.
                    if (trips.size() == 0) {
                        showEmpty(0,
                                getString(R.string.common_data_null));
                        findViewById(R.id.rl_side_line).setVisibility(View.GONE);
                    } else {
                        hideEmptyView();
                        findViewById(R.id.rl_side_line).setVisibility(View.VISIBLE);
                    }
                } else {
                	// On a non-zero status the server message is shown as a toast and the list
                	// keeps its contents.
                	Toast.makeText(TripManageActivity.this, result.message,
							Toast.LENGTH_LONG).show();
                }

            
              }
         });
        HttpManager.execute(request);
    }

    /**
     * 功能描述：构造跳转到历史行程页面的Intent对象
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TripManageActivity.class);
    }

    /**
     * 功能描述：历史行程的ViewHolder
     */
    private static class TripViewHolder {
        TextView date; // 用车日期

        TextView tripState; // 行程状态

        TextView carModel; // 车辆车型

        TextView carNum; // 车辆车牌号
        
        TextView scheduleState;
        
        LinearLayout getCarLayout;
        LinearLayout returnCarLayout;

        TextView getCarPoint; // 取车网点

        TextView returnCarPoint; // 还车网点

        TextView illegalState; // 违章状态

        View illegalStateView; // 违章状态对应的视图

        /**
         * Looks up each row view once and stores the holder as the row's tag. getView reads the
         * holder back through getTag, not from the return value. Setting the tag before the last
         * three lookups still works because the tag holds the same object.
         */
        static TripViewHolder createHolder(View itemView) {
            TripViewHolder holder = new TripViewHolder();
            holder.date = (TextView) itemView.findViewById(R.id.tv_date);
            holder.tripState = (TextView) itemView
                    .findViewById(R.id.tv_trip_state);
            holder.carModel = (TextView) itemView
                    .findViewById(R.id.tv_car_model);
            holder.carNum = (TextView) itemView.findViewById(R.id.tv_car_num);
            holder.getCarPoint = (TextView) itemView
                    .findViewById(R.id.tv_get_car_point);
            holder.returnCarPoint = (TextView) itemView
                    .findViewById(R.id.tv_return_car_point);
            holder.illegalState = (TextView) itemView
                    .findViewById(R.id.tv_illegal_state);
            holder.illegalStateView = itemView
                    .findViewById(R.id.v_illegal_state);
            itemView.setTag(holder);
            
            holder.scheduleState = (TextView) itemView.findViewById(R.id.tv_schedule_state);
            holder.getCarLayout = (LinearLayout) itemView.findViewById(R.id.ll_getcar_point);
            holder.returnCarLayout = (LinearLayout) itemView.findViewById(R.id.ll_recar_point);
            return holder;
        }
    }

    /**
     * 功能描述：历史行程的数据源适配器
     */
    private class TripAdapter extends BaseAdapter {
        /**
         * Takes its count straight from the outer trips list. getItem returns null and getItemId
         * returns 0, so the click handler reads trips itself.
         */
        private final LayoutInflater inflater;

        public TripAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return trips.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflates and builds a holder only when no recycled view is passed in.
                view = inflater.inflate(R.layout.trip_manage_list_item, null);
                TripViewHolder.createHolder(view);
            }

            TripViewHolder holder = (TripViewHolder) view.getTag();
            TourHistoryItem trip = trips.get(position);

            holder.date.setText(trip.date);
            //当前行程
            if(currentTrips != null && currentTrips.contains(trip)){
            	holder.scheduleState.setVisibility(View.VISIBLE);
            	holder.scheduleState.setText(getString(R.string.trip_manage_current_trip));
            }else {
            	holder.scheduleState.setVisibility(View.GONE);
            }
            // Brand and model are joined with no separator.
            holder.carModel.setText(trip.brand + trip.model);
            // One fixed state literal colours the state text c5 and every other state gets c3.
            // Both branches set a colour, so a recycled row is reset.
            if("待付费".equals(trip.state)){
            	holder.tripState.setTextColor(getResources().getColor(R.color.c5));
            }else {
            	holder.tripState.setTextColor(getResources().getColor(R.color.c3));
            }
            // Another fixed state literal hides the return-point layout, and all other states show
            // it.
            if("已取消".equals(trip.state)){
            	holder.returnCarLayout.setVisibility(View.GONE);
            }else {
            	holder.returnCarLayout.setVisibility(View.VISIBLE);
            }
            // Empty fields clear the text, so a recycled row never keeps the text of whichever
            // trip it showed before.
            if(!TextUtils.isEmpty(trip.state)) {
            	holder.tripState.setText(trip.state);
            } else {
            	holder.tripState.setText("");
            }
            if (!TextUtils.isEmpty(trip.carNumber)) {
                holder.carNum.setText(trip.carNumber);
            } else {
                holder.carNum.setText("");
            }
            if (!TextUtils.isEmpty(trip.pickupPoint)) {
                holder.getCarPoint.setText(trip.pickupPoint);
            } else {
                holder.getCarPoint.setText("");
            }
            if (!TextUtils.isEmpty(trip.returnPoint)) {
                holder.returnCarPoint.setText(trip.returnPoint);
            } else {
                holder.returnCarPoint.setText("");
            }
            // illegalCount is parsed as an int, and the violation badge and its view appear only
            // for counts above 0. Integer.parseInt throws on non-numeric text.
            if (!TextUtils.isEmpty(trip.illegalCount) && Integer.parseInt(trip.illegalCount) > 0) {
            	holder.illegalState.setVisibility(View.VISIBLE);
                holder.illegalStateView.setVisibility(View.VISIBLE);
                holder.illegalState.setText(getString(R.string.trip_details_ninyou_wz_xuchuli));
            } else {
            	holder.illegalState.setVisibility(View.GONE);
                holder.illegalStateView.setVisibility(View.GONE);
            }

            return view;
        }

    }
}
