/*
 * Lists the rental points around a given location, nearest first, and returns the tapped point's
 * id to the screen that opened it. createIntent stores the coordinates, city and address as
 * extras, and onCreate reads them back, binds the views, sets up the adapter and title bar, and
 * starts the first load. loadPoints sends a ChangeAroundPointRequest; on success it works out each
 * point's distance from the stored location, sorts the list and replaces the adapter data.
 * Pull-to-refresh repeats the same load, and both title-bar buttons close the screen.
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
import com.soltevel.app.car.request.ChangeAroundPointRequest;
import com.soltevel.app.car.request.ChangeAroundPointRequest.ChangeAroundPointResponse;
import com.soltevel.app.car.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AroundPointSyhPListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * city and address are copied from the launching intent and go unchanged into every request.
     */
    private String address;
    private String city;
    private PointListAdapter adapter;
    private ViewGroup emptyLayout;
    /**
     * Both coordinates default to 0 when the extras are missing. They serve as the request
     * location and as the reference for every row's distance.
     */
    private double latitude;
    private double longitude;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView pointList;

    /**
     * 距离自动排序比较器（从近到远）
     */
    private class PointDistanceComparator implements Comparator<AroundPoint> {

        @Override
        public int compare(AroundPoint lhs, AroundPoint rhs) {
            // Sorts on the precomputed distance only, e.g. 250.0 before 980.0; loadPoints must set
            // distance before the sort.
            return compareByDistance(lhs, rhs);
        }

        public int compareByDistance(AroundPoint lhs, AroundPoint rhs) {
            return Double.compare(lhs.distance, rhs.distance);
        }

    }

    /**
     * 附近的租车点列表适配器
     */
    private class PointListAdapter extends BaseQuickAdapter<AroundPoint, BaseViewHolder> {
        /**
         * Created once per adapter and shared by all rows. Its bounds are set in initDiscountIcon
         * because setCompoundDrawables does not size the drawable.
         */
        private Drawable discountIcon;

        public PointListAdapter() {
            super(R.layout.activity_aroundpoint_random_list_item);
            discountIcon = initDiscountIcon();
        }

        private Drawable initDiscountIcon() {
            Drawable icon = getResources().getDrawable(R.drawable.common_icon_discount_price);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            return icon;
        }

        @Override
        protected void convert(BaseViewHolder holder, AroundPoint item) {
            bindItem(holder, item);
        }

        protected void bindItem(BaseViewHolder holder, AroundPoint item) {
            // The else branch removes the icon from recycled rows; without it a reused view could
            // keep the icon of a previous discounted item.
            if (item.tejiaFlag == 1) {
                ((TextView) holder.getView(R.id.tv_name)).setCompoundDrawables(null, null, discountIcon, null);
                ((TextView) holder.getView(R.id.tv_name)).setCompoundDrawablePadding(5);
            } else {
                ((TextView) holder.getView(R.id.tv_name)).setCompoundDrawables(null, null, null, null);
            }
            holder.setText(R.id.tv_name, item.name);
            holder.setText(R.id.tv_addr, item.address);
            holder.setText(R.id.tv_distance, FormatUtils.formatDistance(item.distance));
            // Zero available vehicles gives the btnstyle background with c8 text, and any other
            // count gives btnstyle2 with c5. Both values are set each time because views are
            // reused.
            if (item.availableNum == 0) {
                holder.setBackgroundRes(R.id.btn_useble_car, R.drawable.btnstyle);
                holder.setTextColor(R.id.btn_useble_car, getResources().getColor(R.color.c8));
            } else {
                holder.setBackgroundRes(R.id.btn_useble_car, R.drawable.btnstyle2);
                holder.setTextColor(R.id.btn_useble_car, getResources().getColor(R.color.c5));
            }
            if (TextUtils.isEmpty(item.maxDistance)) {
                // Without maxDistance the label is just the count, e.g. "3辆可用". With it the label
                // reads like "5公里  |  3辆可用".
                holder.setText(R.id.btn_useble_car, item.availableNum + "辆可用");
            } else {
                holder.setText(R.id.btn_useble_car, item.maxDistance + "公里  |  " + item.availableNum + "辆可用");
            }
        }
    }

    /**
     * The result comes back through setResult, so callers launch with startActivityForResult and
     * read extra_point_id.
     */
    public static Intent createIntent(Context context, double longitude, double latitude,String city,String address) {
        Intent intent = new Intent(context, AroundPointSyhPListActivity.class);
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

        // The extras must be read before loadPoints needs the coordinates, and the views must be
        // found before setupList configures them.
        readIntentExtras();
        bindViews();
        setupList();

        loadPoints(this.longitude, this.latitude);
        showLoading();
    }

    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_aroundpoint_refrshWrapper);
        pointList = (RecyclerView) findViewById(R.id.rl_aroundpoint_pointlist);
        emptyLayout = (ViewGroup) findViewById(R.id.ll_empty_view);
    }

    private void setupList() {
        // empty adapter and bind to the list
        refreshLayout.setOnRefreshListener(this);
        // A vertical list that is not reversed.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        pointList.setLayoutManager(mLayoutManager);
        adapter = new PointListAdapter();
        adapter.openLoadAnimation(4);
        adapter.setOnItemClickListener(this);
        pointList.setAdapter(adapter);
        setupTitleBar();
    }

    private void readIntentExtras() {
        latitude = getIntent().getDoubleExtra(EXTRA_LOC_LATITUDE, 0);
        longitude = getIntent().getDoubleExtra(EXTRA_LOC_LONGITUDE, 0);
        city=getIntent().getStringExtra(EXTRA_LOC_CITY);
        address=getIntent().getStringExtra(EXTRA_LOC_ADDRESS);
    }

    private void loadPoints(double longitude, double latitude) {
        // Unlike loadPoints in AroundPointSyhListActivity, the request is built from the
        // coordinates, city and address only.
        ChangeAroundPointRequest request = new ChangeAroundPointRequest(longitude, latitude,city,address);
        new ApiResponseHandler(request, new ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                // Skips all UI work when the response arrives after the activity has started
                // finishing.
                if (isFinishing()) {
                    return;
                }
                hide();
                // Ends the refresh spinner for a pull-to-refresh load; the first load is covered
                // by showLoading in onCreate.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (result.status == 0) {
                    ChangeAroundPointResponse response = (ChangeAroundPointResponse) result;
                    List<AroundPoint> points = new ArrayList<AroundPoint>();
                    // The response points are copied into a new list, which is then sorted and
                    // handed to the adapter.
                    points.addAll(response.points);

                    LatLng cenpt = new LatLng(AroundPointSyhPListActivity.this.latitude, AroundPointSyhPListActivity.this.longitude);
                    for (int i = 0; i < points.size(); i++) {
                        AroundPoint point = points.get(i);
                        // The straight-line distance from the stored location is written onto each
                        // point, then FormatUtils.formatDistance renders it in the row.
                        point.distance = DistanceUtil.getDistance(cenpt, new LatLng(point.latitude, point.longitude));
                    }
                    // 按距离排序
                    Collections.sort(points, new PointDistanceComparator());
                    // The adapter exists from setupList, which runs before the first load, and
                    // setNewData replaces all rows, including clearing them for an empty response.
                    adapter.setNewData(points);

                    // The empty view changes only on success; a failed load leaves the rows
                    // untouched and shows the server message.
                    if (points.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(AroundPointSyhPListActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
    }

    private void setupTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        // The right button is made visible and given the main_icon_wd image; like the left button,
        // a tap on it just finishes the screen.
        findViewById(R.id.ib_title_bar_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.syhp_title);
		ImageButton right = (ImageButton)findViewById(R.id.ib_title_bar_right);
		right.setImageResource(R.drawable.main_icon_wd);
        findViewById(R.id.ib_title_bar_right).setOnClickListener(this);

    }

    @Override
    public void onRefresh() {
        loadPoints(this.longitude, this.latitude);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent data = new Intent();
        // Only the point id is returned, with no city id.
        data.putExtra(EXTRA_POINT_ID, this.adapter.getItem(position).pointId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both title-bar buttons finish without setting a result, so the caller gets
        // RESULT_CANCELED.
        int viewId = v.getId();
        if (viewId == R.id.ib_title_bar_left) {
            finish();
        } else if (R.id.ib_title_bar_right == viewId) {
        	finish();
        }
    }

	/**
	 * Private keys; callers go through createIntent and match the result key by its string value.
	 */
	private static final String EXTRA_LOC_LONGITUDE = "extra_loc_lng";
	private static final String EXTRA_LOC_LATITUDE = "extra_loc_lat";
	private static final String EXTRA_LOC_CITY = "extra_loc_city";
	private static final String EXTRA_LOC_ADDRESS = "extra_loc_addr";
	private static final String EXTRA_POINT_ID = "extra_point_id";
}
