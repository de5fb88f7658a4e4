/*
 * Lists service points around a location passed in by newIntent. fetchPoints sends the request
 * with the first entry of the static list MainPageFragment.aroundPoints as extra input. It then
 * replaces that list with the response, recomputes each point's distance from the intent's
 * location, sorts nearest first, and shows only points with available cars. Pull-to-refresh
 * repeats the same request. Tapping a row, or picking a point on the search screen, opens the main
 * screen for that point and its city. Because the list is static and rewritten here, anything else
 * that reads it sees the sorted, re-measured contents.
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.fragment.MainPageFragment;
import com.soltevel.app.car.request.AroundPointRequest2;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AroundPointListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View
                .OnClickListener, BaseQuickAdapter
                .OnItemClickListener {

    private PointAdapter pointAdapter;

    private RecyclerView listView;
    private ViewGroup emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private View searchView;

    /**
     * Location from the intent extras, 0 when absent. It is used both in the request and as the
     * origin for every distance.
     */
    private double lat;
    private double lng;

    /**
     * Passed through to the request unchanged; null if the launching intent left them out.
     */
    private String city;
    private String addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundpoint_list);
        // Order matters: the extras must be read before loadPoints uses them, and initViews must
        // fill the view fields before initList uses them.
        readIntentExtras();
        initViews();
        initList();
        initTitleBar();
        loadPoints();
    }

    /**
     * The first load shows the blocking loading indicator. A refresh shows only the swipe spinner.
     */
    private void loadPoints() {
        fetchPoints(lng, lat);
        showLoading();
    }

    private void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);

        pointAdapter = new PointAdapter();
        pointAdapter.openLoadAnimation(4);
        listView.setAdapter(pointAdapter);
        // Load-more is off because the whole list arrives in one response.
        pointAdapter.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(this);
        pointAdapter.setOnItemClickListener(this);
        searchView.setOnClickListener(this);
    }

    private void readIntentExtras() {
        lat = getIntent().getDoubleExtra("extra_loc_lat", 0);
        lng = getIntent().getDoubleExtra("extra_loc_lng", 0);
        city = getIntent().getStringExtra("extra_loc_city");
        addr = getIntent().getStringExtra("extra_loc_addr");
    }


    private void initViews() {
        listView = findViewById(R.id.rl_aroundpoint_pointlist);
        refreshLayout = findViewById(R.id.srl_aroundpoint_refrshWrapper);

        emptyLayout =
                (ViewGroup) findViewById(R.id.ll_empty_view);
        searchView = findViewById(R.id.ll_search_yidu_wd);
    }


    /**
     * The parameters shadow the fields with the same values. The request takes values from the
     * first cached point. Note that the local firstDistance receives that point's distance and
     * firstCarCount receives its car count. An empty cache sends null, 0, 0.
     */
    private void fetchPoints(final double lng, final double lat) {
        String firstPointId = null;
        double firstDistance = 0;
        int firstCarCount = 0;

        if (MainPageFragment.aroundPoints != null && MainPageFragment.aroundPoints.size() > 0) {
            firstPointId = MainPageFragment.aroundPoints.get(0).pointId;
            firstDistance = MainPageFragment.aroundPoints.get(0).distance;
            firstCarCount = MainPageFragment.aroundPoints.get(0).availableNum;
        }
        AroundPointRequest2 aroundPointRequest = new AroundPointRequest2(lng, lat,
                firstPointId, firstDistance, firstCarCount, city, addr, null);
        new ApiResponseHandler(aroundPointRequest, new ResponseResult
                .ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // A result that arrives once the activity is finishing is dropped. Otherwise the
                // loading indicator and the swipe spinner are both stopped, whichever one started
                // this request.
                if (!isFinishing()) {
                    hide();
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (result.status == 0) {
                        AroundPointRequest2.AroundPointResponse response = (AroundPointRequest2
                                .AroundPointResponse) result;
                        List<AroundPoint> points = new ArrayList<>();
                        // The shared list is emptied and refilled in place rather than reassigned,
                        // so any holder of the same list object sees the new contents. This needs
                        // the static list to be non-null.
                        MainPageFragment.aroundPoints.clear();
                        MainPageFragment.aroundPoints.addAll(response.points);
                        // 计算距离
                        LatLng location = new LatLng(AroundPointListActivity.this.lat, AroundPointListActivity.this.lng);
                        for (int i = 0; i < MainPageFragment.aroundPoints.size(); i++) {
                            AroundPoint aroundPoint = MainPageFragment.aroundPoints.get(i);
                            LatLng latLng = new LatLng(aroundPoint.latitude, aroundPoint.longitude);
                            // Overwrites the distance the server sent with one measured from this
                            // screen's location, so the sort and the displayed distance agree.
                            aroundPoint.distance = DistanceUtil.getDistance(location, latLng);
                        }
                        // 根据距离，重新排序
                        Collections.sort(MainPageFragment.aroundPoints, new DistanceComparator());
                        // 只显示有可用车辆的网点
                        for (int i = 0; i < MainPageFragment.aroundPoints.size(); i++) {
                            AroundPoint aroundPoint = MainPageFragment.aroundPoints.get(i);
                            // A point with no cars stays in the shared list, which the search
                            // screen receives, but gets no row here. For example, sorted points at
                            // 120 with 2 cars and at 300 with 0 cars produce one row.
                            if (aroundPoint.availableNum > 0) {
                                points.add(aroundPoint);
                            }
                        }

                        if (pointAdapter != null) {
                            // The adapter's current list is emptied before setNewData installs the
                            // filtered list.
                            pointAdapter.getData().clear();
                            pointAdapter.setNewData(points);
                        }
                        // The empty view appears whenever no point has cars, even if the server
                        // returned points.
                        if (points.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showAppToast(result.message);
                    }
                }
            }
        });
        HttpManager.execute(aroundPointRequest);
    }

    /**
     * Raw Comparator that casts both arguments to AroundPoint and orders them by ascending
     * distance. Double.compare gives NaN and -0.0 a consistent place in that order.
     */
    private class DistanceComparator implements Comparator {

        @Override
        public int compare(Object lp, Object rp) {
            AroundPoint left = (AroundPoint) lp;
            AroundPoint right = (AroundPoint) rp;
            return compareDistance(left, right);
        }

        public int compareDistance(AroundPoint left, AroundPoint right) {
            return Double.compare(left.distance, right.distance);
        }
    }


    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string
                .main_page_nearby_points_title);

        // The right title button is shown with a point icon, but like the left button it just
        // finishes the screen.
        ImageButton button = (ImageButton) findViewById(R.id.ib_title_bar_right);
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.main_icon_wd);
        button.setOnClickListener(this);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the intent's original coordinates. The swipe spinner, not
        // showLoading(), marks progress and is stopped in the callback.
        fetchPoints(lng, lat);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the adapter's filtered list, so the point opened is the row the
        // user tapped.
        AroundPoint aroundPoint = pointAdapter.getItem(position);
        startActivity(MainActivity.newIntentWithPointAndCity(this,
                aroundPoint.pointId, aroundPoint.cityId));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
            case R.id.ib_title_bar_right:
                finish();
                break;
            // Opens only when the shared list has entries. It passes the whole list, including
            // points with no cars, and expects a result under request code 1000. The cast requires
            // the shared list to be an ArrayList.
            case R.id.ll_search_yidu_wd: //搜索网点
                if (MainPageFragment.aroundPoints != null && MainPageFragment.aroundPoints.size() >
                        0) {
                    startActivityForResult(
                            SearchYiduPointActiviity.newIntent(this,
                                    (ArrayList)
                                            MainPageFragment.aroundPoints), 1000);
                }
                break;
        }
    }

    /**
     * @param lng  经度
     * @param lat  纬度
     * @param city 当前城市
     * @param addr 当前地址
     */
    public static Intent newIntent(Context context, double lng, double lat, String city, String
            addr) {
        // Longitude and latitude go under separate keys, the same ones readIntentExtras reads
        // back.
        Intent intent = new Intent(context, AroundPointListActivity.class);
        intent.putExtra("extra_loc_lng", lng);
        intent.putExtra("extra_loc_lat", lat);
        intent.putExtra("extra_loc_city", city);
        intent.putExtra("extra_loc_addr", addr);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a search result, opens the main screen for the point id and city id in the returned
        // extras. This screen stays open underneath.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            startActivity(MainActivity.newIntentWithPointAndCity(this, data.getStringExtra
                    (SearchYiduPointActiviity.EXTRA_POI_ID), data.getStringExtra(
                    "extra_poi_city_id")));
        }
    }

    /**
     * Binds each AroundPoint to one row of activity_aroundpoint_list_item. Rows are recycled, so
     * every branch below also resets what other branches set.
     */
    private class PointAdapter extends BaseQuickAdapter<AroundPoint, BaseViewHolder> {

        private Drawable discountIcon;

        public PointAdapter() {
            super(R.layout.activity_aroundpoint_list_item);

            initDiscountIcon();
        }

        private void initDiscountIcon() {
            // setCompoundDrawables draws with whatever bounds the drawable already has, so the
            // bounds are set once here to the drawable's minimum size.
            discountIcon = getResources().getDrawable(R.drawable
                    .common_icon_discount_price);
            discountIcon.setBounds(0, 0, discountIcon.getMinimumWidth(),
                    discountIcon.getMinimumHeight());
        }

        @Override
        protected void convert(BaseViewHolder helper, AroundPoint item) {
            bindPoint(helper, item);
        }


        protected void bindPoint(BaseViewHolder helper, AroundPoint item) {
            // A flag of 1 puts the discount icon after the name. Any other value clears it, so a
            // recycled row does not keep an old icon.
            if (item.tejiaFlag == 1) {
                ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(null, null,
                        discountIcon, null);
                ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawablePadding(5);
            } else {
                ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(null, null,
                        null, null);
            }
            // syhPFlag takes precedence over syhFlag when both are 1. With neither flag set, the
            // icon resource is set to -1.
            if (item.syhPFlag == 1) {
                helper.setImageResource(R.id.iv_return_icon,R.drawable.free_return_p_icon);
            } else if (item.syhFlag == 1) {
                helper.setImageResource(R.id.iv_return_icon,R.drawable.free_return_icon);
            } else {
                helper.setImageResource(R.id.iv_return_icon,-1);
            }
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.tv_addr, item.address);
            helper.setText(R.id.tv_distance, FormatUtils.formatDistance(item.distance));
            // Without maxDistance the label is only the car count: 3 cars gives "3辆车可用". With
            // maxDistance "50" it reads "50公里 |3辆车可用".
            if (TextUtils.isEmpty(item.maxDistance)) {
                helper.setText(R.id.btn_useble_car, item.availableNum + "辆车可用");
            } else {
                helper.setText(R.id.btn_useble_car, item.maxDistance + "公里 |" +
                        item.availableNum + "辆车可用");
            }
        }
    }
}
