/*
 * Shows a map around a location passed in the intent, fetches nearby points for it and lets the
 * user pick one of the four closest. onCreate reads the extras, builds the marker icons and the
 * four list rows, then sends SyhAroundPointRequest. Its callback stores the list and calls
 * showNearbyPoints, which works out each point's distance from the location, sorts the list by it,
 * and draws and fills at most four markers and rows. Rows and markers both hold an index into that
 * sorted list, and returnPoint uses it to hand the chosen point back through setResult under
 * RESULT_EXTRA_POINT.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.fragment.MainPageFragment;
import com.soltevel.app.car.request.SyhAroundPointRequest;
import com.soltevel.app.car.utils.FormatUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearbyPointActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Four fixed rows; slot i always shows the i-th closest point after sorting, so these arrays
     * and the marker indexes must stay in step.
     */
    private RelativeLayout[] pointLayouts;
    private TextView[] nameViews;
    private TextView[] addrViews;
    private TextView[] distanceViews;

    /**
     * Centre location from the intent; it defaults to 0 when the extra is absent, and is used both
     * for the request and as the origin of every distance.
     */
    private double lat;
    private double lng;
    private String city;
    private String addr;

    /**
     * Null until the request succeeds; showNearbyPoints sorts it in place, so later indexes refer
     * to the sorted order.
     */
    private List<AroundPoint> aroundPoints;

    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Made in initViews and recycled in onDestroy.
     */
    private BitmapDescriptor myPosIcon;
    private BitmapDescriptor normalMarkerIcon;
    private BitmapDescriptor syhMarkerIcon;

    private String startPointId;

    /**
     * Bundle key under which each point marker stores its row index for the marker click listener.
     */
    private final String markerIndexKey = "index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Keys must match those written by createIntent.
        lat = intent.getDoubleExtra(EXTRA_LOC_LAT, 0);
        lng = intent.getDoubleExtra(EXTRA_LOC_LNG, 0);
        city = intent.getStringExtra(EXTRA_LOC_CITY);
        addr = intent.getStringExtra(EXTRA_LOC_ADDR);
        startPointId = intent.getStringExtra(EXTRA_START_POINT_ID);

        setContentView(R.layout.activity_nearby_points);

        // Views and listeners must exist before the request, since its callback writes into the
        // rows and the map.
        initViews();
        initTitleBar();

        requestNearbyPoints();
    }

    private void initViews() {
        myPosIcon = BitmapDescriptorFactory.fromResource(R.drawable.main_page_icon_my_pos);

        View markerLayout;
        // One inflated layout is rendered to a bitmap twice, swapping only the image between
        // renders, so both point icons share the same size.
        markerLayout = View.inflate(this, R.layout.layout_search_panorama_icon, null);
        ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.iv_wd_icon);
        ViewGroup.LayoutParams layoutParams = markerImage.getLayoutParams();
        // Width is a share of screen width and height a share of that width: on a 1080 px wide
        // screen, 1080 × 0.2296 gives 247 and 247 × 0.6129 gives 151.
        layoutParams.width = (int) (AppManager.getInstance().getScreenWidth() * 0.2296f);
        layoutParams.height = (int) (layoutParams.width * 0.6129f);
        markerImage.setLayoutParams(layoutParams);
        TextView panoramaText = (TextView) markerLayout.findViewById(R.id.tv_panorama);
        panoramaText.setVisibility(View.GONE);
        markerImage.setLayoutParams(layoutParams);
        markerImage.setImageResource(R.drawable.main_page_marker_null_n);
        normalMarkerIcon = BitmapDescriptorFactory.fromBitmap(MainPageFragment.createBitmapFromView(markerLayout));
        markerImage.setImageResource(R.drawable.main_page_marker_syh_null_n);
        syhMarkerIcon = BitmapDescriptorFactory.fromBitmap(MainPageFragment.createBitmapFromView(markerLayout));

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        // Hides the map view's second child, but only when it is an image view.
        View mapChild = mapView.getChildAt(1);
        if (mapChild != null && mapChild instanceof ImageView) {
            mapChild.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);

        pointLayouts = new RelativeLayout[4];
        pointLayouts[0] = (RelativeLayout) findViewById(R.id.rl_point1);
        pointLayouts[1] = (RelativeLayout) findViewById(R.id.rl_point2);
        pointLayouts[2] = (RelativeLayout) findViewById(R.id.rl_point3);
        pointLayouts[3] = (RelativeLayout) findViewById(R.id.rl_point4);
        pointLayouts[0].setOnClickListener(this);
        pointLayouts[1].setOnClickListener(this);
        pointLayouts[2].setOnClickListener(this);
        pointLayouts[3].setOnClickListener(this);

        nameViews = new TextView[4];
        nameViews[0] = (TextView) findViewById(R.id.tv_name1);
        nameViews[1] = (TextView) findViewById(R.id.tv_name2);
        nameViews[2] = (TextView) findViewById(R.id.tv_name3);
        nameViews[3] = (TextView) findViewById(R.id.tv_name4);

        addrViews = new TextView[4];
        addrViews[0] = (TextView) findViewById(R.id.tv_addr1);
        addrViews[1] = (TextView) findViewById(R.id.tv_addr2);
        addrViews[2] = (TextView) findViewById(R.id.tv_addr3);
        addrViews[3] = (TextView) findViewById(R.id.tv_addr4);

        distanceViews = new TextView[4];
        distanceViews[0] = (TextView) findViewById(R.id.tv_distance1);
        distanceViews[1] = (TextView) findViewById(R.id.tv_distance2);
        distanceViews[2] = (TextView) findViewById(R.id.tv_distance3);
        distanceViews[3] = (TextView) findViewById(R.id.tv_distance4);

        findViewById(R.id.ib_loc).setOnClickListener(this);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only point markers get extra info; the position marker has none, so its taps are
                // skipped, yet returning true still marks the tap as handled.
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo != null) {
                    int index = extraInfo.getInt(markerIndexKey);
                    returnPoint(index);
                }
                return true;
            }
        });
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
    }

    private void requestNearbyPoints() {
        // Longitude comes before latitude in the request's arguments.
        final SyhAroundPointRequest request = new SyhAroundPointRequest(lng, lat, city, addr, null, startPointId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Drops the reply once the activity is closing so no view is touched after finish.
                if (isFinishing()) {
                    return;
                }
                hide();
                // Status 0 means success; the result is then cast to the request's own response
                // type, otherwise the server message is shown.
                if (result.status == 0) {
                    SyhAroundPointRequest.SyhAroundPointResponse rsp;
                    rsp = (SyhAroundPointRequest.SyhAroundPointResponse) result;
                    aroundPoints = rsp.points;
                    showNearbyPoints();
                } else {
                    Toast.makeText(NearbyPointActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    private void showNearbyPoints() {
        if (aroundPoints != null) {
            // Clears earlier overlays so a repeated call does not stack markers.
            baiduMap.clear();

            // 显示我的位置
            LatLng myPos = new LatLng(lat, lng);
            // zIndex 2 keeps the position marker above the point markers, which use 1.
            MarkerOptions marker = new MarkerOptions().position(myPos).anchor(0.5f, 0.5f).icon(myPosIcon).zIndex(2);
            baiduMap.addOverlay(marker);
            centerMapOnLocation();

            // 计算每一个网点和当前位置的距离
            for (int i = 0; i < aroundPoints.size(); i++) {
                AroundPoint p = aroundPoints.get(i);
                LatLng latLng = new LatLng(p.latitude, p.longitude);
                // Straight-line distance in metres; it is stored on the point, so the returned
                // point carries it too.
                double distance = DistanceUtil.getDistance(myPos, latLng);
                p.distance = distance;
            }

            // 根据现实的距离对网点进行排序
            Collections.sort(aroundPoints, new DistanceComparator());

            // 生成区域
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // 把自己的位置加入到区域中
            builder.include(myPos);
            // 生成标识
            for (int i = 0; i < aroundPoints.size() && i < 4; i++) {
                AroundPoint point = aroundPoints.get(i);
                LatLng pos = new LatLng(point.latitude, point.longitude);
                // Either flag set picks the alternate icon.
                if (point.syhPFlag == 1 || point.syhFlag == 1) {
                    marker = new MarkerOptions().position(pos).icon(syhMarkerIcon).zIndex(1);
                } else {
                    marker = new MarkerOptions().position(pos).icon(normalMarkerIcon).zIndex(1);
                }
                final Overlay overlay = baiduMap.addOverlay(marker);
                final Bundle bundle = new Bundle();
                // i is the sorted position, the same index the matching row passes to returnPoint.
                bundle.putInt(markerIndexKey, i);
                overlay.setExtraInfo(bundle);

                nameViews[i].setText(point.name);
                addrViews[i].setText(point.address);
                distanceViews[i].setText(FormatUtils.formatDistance(point.distance));
                builder.include(pos);
            }

            // 让经纬度范围显示在地图view 80%大小的区域内
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), (int) (mapView.getWidth() * 0.8), (int) (mapView.getHeight() * 0.8));
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    private void centerMapOnLocation() {
        // Jumps without animation, unlike the animated bounds fit.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    private void returnPoint(int index) {
        // index + 1 > size means index is past the end: with 2 points, taps on rows 3 or 4 (index
        // 2, 3) do nothing.
        if (aroundPoints == null || index + 1 > aroundPoints.size()) {
            return;
        }
        AroundPoint point = aroundPoints.get(index);
        if (point != null) {
            Intent intent = new Intent();
            // The caller reads the point back with RESULT_EXTRA_POINT; the activity finishes only
            // when a point is returned.
            intent.putExtra(RESULT_EXTRA_POINT, point);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_title_bar_left) {
            finish();
        } else if (viewId == R.id.ib_loc) {
            centerMapOnLocation();
        } else if (viewId == R.id.rl_point1) {
            returnPoint(0);
        } else if (viewId == R.id.rl_point2) {
            returnPoint(1);
        } else if (viewId == R.id.rl_point3) {
            returnPoint(2);
        } else if (viewId == R.id.rl_point4) {
            returnPoint(3);
        }
    }

    /**
     * Orders points by their computed distance, nearest first, through Double.compare.
     */
    private class DistanceComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            AroundPoint p1 = (AroundPoint) lhs;
            AroundPoint p2 = (AroundPoint) rhs;
            return compareDistance(p1, p2);
        }

        public int compareDistance(AroundPoint p1, AroundPoint p2) {
            return Double.compare(p1.distance, p2.distance);
        }
    }

    @Override
    protected void onPause() {
        // Forwards lifecycle calls to the map view, which needs them to pause, resume and release
        // its resources.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
        // Icons are recycled after the map is destroyed and nulled so a second call skips them.
        if (myPosIcon != null) {
            myPosIcon.recycle();
            myPosIcon = null;
        }
        if (normalMarkerIcon != null) {
            normalMarkerIcon.recycle();
            normalMarkerIcon = null;
        }
        if (syhMarkerIcon != null) {
            syhMarkerIcon.recycle();
            syhMarkerIcon = null;
        }
    }

    private static final String EXTRA_LOC_LNG = "extra_loc_lng";
    private static final String EXTRA_LOC_LAT = "extra_loc_lat";
    private static final String EXTRA_LOC_CITY = "extra_loc_city";
    private static final String EXTRA_LOC_ADDR = "extra_loc_addr";
    private static final String EXTRA_START_POINT_ID = "extra_start_point_id";
    public static final String RESULT_EXTRA_POINT = "result_extra_point";

    /**
     * Takes longitude before latitude; every extra read in onCreate is written here.
     */
    public static Intent createIntent(Context context, double lng, double lat, String city, String addr, String startPointId) {
        Intent intent = new Intent(context, NearbyPointActivity.class);
        intent.putExtra(EXTRA_LOC_LNG, lng);
        intent.putExtra(EXTRA_LOC_LAT, lat);
        intent.putExtra(EXTRA_LOC_CITY, city);
        intent.putExtra(EXTRA_LOC_ADDR, addr);
        intent.putExtra(EXTRA_START_POINT_ID, startPointId);
        return intent;
    }
}
