/*
 * Shows the rental points around a given location as a list sorted by distance, and hands the
 * chosen point back to the screen that opened it. createIntent packs the coordinates, city and
 * address into extras, and onCreate reads them back before binding the views and adapter.
 * loadPoints sends a SyhAroundPointRequest; on success it works out each point's straight-line
 * distance from the stored location, sorts nearest first and replaces the adapter's rows. Tapping
 * a row, or a point picked on the search screen opened from the search bar, finishes with
 * RESULT_OK carrying the point id and city id.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.request.SyhAroundPointRequest;
import com.soltevel.app.car.request.SyhAroundPointRequest.SyhAroundPointResponse;
import com.soltevel.app.car.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AroundPointSyhListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * city and address come straight from the launching intent and go unchanged into every
     * request; they are null if the caller put no such extra.
     */
    private String address;
    private String city;
    private NearbyPointAdapter adapter;
    private ViewGroup emptyLayout;
    /**
     * latitude and longitude fall back to 0 when the extras are missing. They are the reference
     * point both for the request and for each row's computed distance.
     */
    private double latitude;
    private double longitude;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView pointList;

    /**
     * 距离自动排序比较器（从近到远）
     */
    private class NearbyDistanceComparator implements Comparator<AroundPoint> {

        /**
         * Ordering depends only on the distance field, so loadPoints must fill it before sorting.
         * Double.compare puts 300.0 before 1200.0 and places NaN after every number.
         */
        @Override
        public int compare(AroundPoint lhs, AroundPoint rhs) {
            return compareByDistance(lhs, rhs);
        }

        public int compareByDistance(AroundPoint lhs, AroundPoint rhs) {
            return Double.compare(lhs.distance, rhs.distance);
        }

    }

    /**
     * 附近的租车点列表适配器
     */
    private class NearbyPointAdapter extends BaseQuickAdapter<AroundPoint, BaseViewHolder> {
        /**
         * Built once per adapter and shared by every row that shows the discount marker.
         */
        private Drawable discountIcon;

        public NearbyPointAdapter() {
            super(R.layout.activity_aroundpoint_random_list_item);
            initDiscountIcon();
        }

        private void initDiscountIcon() {
            discountIcon = getResources().getDrawable(R.drawable.common_icon_discount_price);
            // Bounds must be set by hand because setCompoundDrawables draws with the drawable's
            // existing bounds; without this the icon would have no size.
            discountIcon.setBounds(0, 0, discountIcon.getMinimumWidth(), discountIcon.getMinimumHeight());
        }

        @Override
        protected void convert(BaseViewHolder holder, AroundPoint item) {
            bindItem(holder, item);
        }

        protected void bindItem(BaseViewHolder holder, AroundPoint item) {
            holder.setText(R.id.tv_name, item.name);
            holder.setText(R.id.tv_addr, item.address);
            holder.setText(R.id.tv_distance, FormatUtils.formatDistance(item.distance));
            // Rows are recycled, so the else branch must clear the drawable; otherwise a reused
            // row would keep the icon from an earlier item whose tejiaFlag was 1.
            if (item.tejiaFlag == 1) {
                ((TextView) holder.getView(R.id.tv_name)).setCompoundDrawables(null, null, discountIcon, null);
                ((TextView) holder.getView(R.id.tv_name)).setCompoundDrawablePadding(5);
            } else {
                ((TextView) holder.getView(R.id.tv_name)).setCompoundDrawables(null, null, null, null);
            }

            // 将相关内容合并到一个可用车按钮上
            if (TextUtils.isEmpty(item.maxDistance)) {
                // With no maxDistance the button shows only the count, e.g. "3 | 辆可用". Otherwise
                // the distance comes first, e.g. "5 | 公里 3 | 辆可用".
                holder.setText(R.id.btn_useble_car, item.availableNum + " | 辆可用");
            } else {
                holder.setText(R.id.btn_useble_car, item.maxDistance + " | 公里 " + item.availableNum + " | 辆可用");
            }
            // A count of zero gives the btnstyle background and c8 text, and any other count gives
            // btnstyle2 and c5. Both branches set both values so a recycled row never keeps stale
            // styling.
            if (item.availableNum == 0) {
                holder.setBackgroundRes(R.id.btn_useble_car, R.drawable.btnstyle);
                holder.setTextColor(R.id.btn_useble_car, getResources().getColor(R.color.c8));
            } else {
                holder.setBackgroundRes(R.id.btn_useble_car, R.drawable.btnstyle2);
                holder.setTextColor(R.id.btn_useble_car, getResources().getColor(R.color.c5));
            }
        }
    }

    /**
     * The screen reports its pick through setResult, so callers need startActivityForResult to
     * receive it. Extras are read back by key, so only the argument order at the call site
     * matters.
     */
    public static Intent createIntent(Context context, double longitude, double latitude,String city,String address) {
        Intent intent = new Intent(context, AroundPointSyhListActivity.class);
        intent.putExtra(EXTRA_LOC_LONGITUDE, longitude);
        intent.putExtra(EXTRA_LOC_LATITUDE, latitude);
        intent.putExtra(EXTRA_LOC_CITY, city);
        intent.putExtra(EXTRA_LOC_ADDRESS, address);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundpoint_list);

        // Order matters: the extras must be loaded before loadPoints uses the coordinates, and
        // bindViews must run before setupList touches refreshLayout and pointList.
        readIntentExtras();
        bindViews();
        setupList();

        // showLoading() is paired with hide() in the load callback.
        loadPoints(this.longitude, this.latitude);
        showLoading();
    }

    private void readIntentExtras() {
        latitude = getIntent().getDoubleExtra(EXTRA_LOC_LATITUDE, 0);
        longitude = getIntent().getDoubleExtra(EXTRA_LOC_LONGITUDE, 0);
        city=getIntent().getStringExtra(EXTRA_LOC_CITY);
        address=getIntent().getStringExtra(EXTRA_LOC_ADDRESS);
    }

    private void setupList() {
        // empty adapter and bind to the list
        refreshLayout.setOnRefreshListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pointList.setLayoutManager(mLayoutManager);
        adapter = new NearbyPointAdapter();
        // The request has no paging, so load-more is off and every load replaces the whole list.
        adapter.setEnableLoadMore(false);
        adapter.setOnItemClickListener(this);
        adapter.openLoadAnimation(4);
        pointList.setAdapter(adapter);
        setupTitleBar();
    }

    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_aroundpoint_refrshWrapper);
        pointList = (RecyclerView) findViewById(R.id.rl_aroundpoint_pointlist);
        emptyLayout = (ViewGroup) findViewById(R.id.ll_empty_view);
    }

    private void loadPoints(double longitude, double latitude) {
        // The two trailing constructor arguments are passed as null. The longitude and latitude
        // parameters feed only the request, while the distance reference in the callback reads the
        // fields; both callers pass the fields, so the two agree.
        SyhAroundPointRequest request = new SyhAroundPointRequest(longitude, latitude,city,address,null,null);
        new ApiResponseHandler(request, new ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                // The response can arrive after the user has left. Returning early avoids touching
                // the views of a finishing activity.
                if (isFinishing()) {
                    return;
                }
                hide();
                // Stops the pull-to-refresh spinner when onRefresh started this load; the first
                // load from onCreate uses the loading overlay instead.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (result.status == 0) {
                    SyhAroundPointResponse response = (SyhAroundPointResponse) result;
                    List<AroundPoint> points = new ArrayList<AroundPoint>();
                    // Copies the response points into a new ArrayList owned by this activity,
                    // which is then sorted and handed to the adapter.
                    points.addAll(response.points);

                    LatLng cenpt = new LatLng(AroundPointSyhListActivity.this.latitude, AroundPointSyhListActivity.this.longitude);
                    for (int i = 0; i < points.size(); i++) {
                        AroundPoint point = points.get(i);
                        // The distance is stored on the AroundPoint objects themselves. The same
                        // objects later passed to the search screen therefore already carry it.
                        point.distance = DistanceUtil.getDistance(cenpt, new LatLng(point.latitude, point.longitude));
                    }
                    // 按距离排序
                    Collections.sort(points, new NearbyDistanceComparator());

                    if (adapter != null) {
                        // Clearing the old data and then calling setNewData replaces the rows, so
                        // an empty response also removes any earlier rows.
                        adapter.getData().clear();
                        adapter.setNewData(points);
                    }

                    // The empty layout is updated only on success. On a failure the previous rows
                    // and empty state stay as they were, and a toast shows the server message.
                    if (points.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(AroundPointSyhListActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
    }
    private void setupTitleBar() {
        // Both title-bar buttons only close the screen (see onClick); the search bar opens the
        // point search screen.
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.main_page_nearby_points_random_title);
		ImageButton right = (ImageButton)findViewById(R.id.ib_title_bar_right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.main_icon_wd);
		right.setOnClickListener(this);
		findViewById(R.id.ll_search_yidu_wd).setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        loadPoints(this.longitude, this.latitude);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent data = new Intent();
        // The point id and city id are read from the activity's adapter field at the tapped
        // position; the caller reads them back under extra_point_id and extra_city_id.
        data.putExtra(EXTRA_POINT_ID, this.adapter.getItem(position).pointId);
        data.putExtra(EXTRA_CITY_ID, this.adapter.getItem(position).cityId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_title_bar_left) {
            finish();
        } else if (R.id.ib_title_bar_right == viewId) {
        	finish();
        } else if (viewId == R.id.ll_search_yidu_wd) {
            // Search opens only after at least one point has loaded, and with an empty list the
            // tap does nothing. The cast relies on the adapter holding the ArrayList that
            // loadPoints built.
            if(adapter != null && adapter.getData() != null && adapter.getData().size() > 0){
                startActivityForResult(SearchYiduSYHPointActiviity.newIntent(AroundPointSyhListActivity.this,(ArrayList<AroundPoint>)adapter.getData()),REQUEST_CHANGE_POINT_WD);
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A point picked on the search screen is forwarded to this screen's caller under the same
		// extras as onItemClick, then this screen finishes too. Any other request code, or a
		// cancelled result, leaves it open.
		if (requestCode == REQUEST_CHANGE_POINT_WD && resultCode == RESULT_OK){
			String pointId = data.getStringExtra(SearchYiduPointActiviity.EXTRA_POI_ID);
			String cityId = data.getStringExtra("extra_poi_city_id");
			Intent resultData = new Intent();
			resultData.putExtra(EXTRA_POINT_ID, pointId);
			resultData.putExtra(EXTRA_CITY_ID, cityId);
			setResult(RESULT_OK, resultData);
			finish();
		}
	}
	/**
	 * The keys are private, so callers build the launch intent through createIntent and match the
	 * result keys by their string values.
	 */
	private static final String EXTRA_LOC_LONGITUDE = "extra_loc_lng";
	private static final String EXTRA_LOC_LATITUDE = "extra_loc_lat";
	private static final String EXTRA_LOC_CITY = "extra_loc_city";
	private static final String EXTRA_LOC_ADDRESS = "extra_loc_addr";
	private static final String EXTRA_POINT_ID = "extra_point_id";
	private static final String EXTRA_CITY_ID = "extra_city_id";
	/**
	 * Identifies the search-screen result in onActivityResult.
	 */
	private static final int REQUEST_CHANGE_POINT_WD = 1001;
}
