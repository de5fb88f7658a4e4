/*
 * Shows nearby return points on a Baidu map and in a list, and hands the point the user picks back
 * to the calling screen. onCreate reads the search location and the current point id from the
 * intent, then requests nearby points for that location. The response callback keeps points within
 * 1000 of the location and passes them to showPoints. showPoints sorts them by distance, draws one
 * marker per point and refreshes the adapter. Both the map and the list use the sorted list index,
 * so a marker tap and a row tap both end in selectPoint, which returns the point with RESULT_OK
 * and finishes.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.base.sdk.util.NetworkUtils2;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.fragment.MainPageFragment;
import com.soltevel.app.car.request.AroundPointRequest2;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 异地还车网点信息界面
 */
public class ReturnCarChangePointActivity extends BaseActivity implements View.OnClickListener {

    // map
    private MapView mapView;
    /**
     * Map controller from mapView; showPoints clears and redraws every overlay on it.
     */
    private BaiduMap baiduMap;
    /**
     * normalIcon and selectedIcon are snapshots of one inflated marker view taken with two
     * different images; onDestroy recycles both.
     */
    private BitmapDescriptor normalIcon;
    private BitmapDescriptor selectedIcon;
    /**
     * Centre marker for the search location; onDestroy recycles it and sets it to null, and the
     * load callback checks it for null so it skips results that arrive after destroy.
     */
    private BitmapDescriptor myLocationIcon;


    private TextView descText;

    /**
     * Search centre from the intent extras; 0 when the caller gave none. It drives the request,
     * the distance filter and the camera.
     */
    private double lng;
    private double lat;
    private String city;
    private String address;

    /**
     * Filtered and sorted points; list positions and marker extra-info indices both refer to this
     * order.
     */
    private List<AroundPoint> points = new ArrayList<>();
    /**
     * Id of the point already chosen; a point with an equal pointId gets the selected marker and a
     * visible tick in its row.
     */
    private String startPointId;
    private PointAdapter pointAdapter;

    private LinearLayout servicePhoneLayout;
    private BaseDialog servicePhoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extra keys must match those written by newIntent.
        lng = getIntent().getDoubleExtra("extra_loc_lng", 0);
        lat = getIntent().getDoubleExtra("extra_loc_lat", 0);
        city = getIntent().getStringExtra("extra_loc_city");
        address = getIntent().getStringExtra("extra_loc_addr");
        startPointId = getIntent().getStringExtra("extra_start_point_id");

        // The layout must be set before initViews, which looks up its views.
        setContentView(R.layout.activity_return_car_change_point);

        initViews();
        initTitleBar();
        loadAroundPoints();
    }

    private void initViews() {
        descText = (TextView) findViewById(R.id.tv_des);

        myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.main_page_icon_my_pos);

        View view = View.inflate(this, R.layout.layout_search_panorama_icon, null);
        ImageView markerImgView = (ImageView) view.findViewById(R.id.iv_wd_icon);
        android.view.ViewGroup.LayoutParams params = markerImgView.getLayoutParams();
        // Marker image width is 0.2296 of the screen width and height is 0.6129 of that width,
        // e.g. a 1080 px screen gives (int)247.97 = 247 wide and (int)151.39 = 151 tall.
        params.width = (int) (AppManager.getInstance().getScreenWidth() * 0.2296f);
        params.height = (int) (params.width * 0.6129f);
        markerImgView.setLayoutParams(params);
        TextView panoramaTextView = (TextView) view.findViewById(R.id.tv_panorama);
        panoramaTextView.setVisibility(View.GONE);

        markerImgView.setLayoutParams(params);
        markerImgView.setImageResource(R.drawable.main_page_marker_null_n);
        // The same view is rasterised twice; swapping the image between the two snapshots yields
        // the normal and the selected bitmap.
        normalIcon = BitmapDescriptorFactory.fromBitmap(MainPageFragment.createBitmapFromView(view));
        markerImgView.setImageResource(R.drawable.main_page_marker_syh_null_n);
        selectedIcon = BitmapDescriptorFactory.fromBitmap(MainPageFragment.createBitmapFromView(view));

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        // Hides the map view's second child, but only when it exists and is an ImageView.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);

        findViewById(R.id.ib_loc).setOnClickListener(this);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only point markers carry extra info with indexKey, so a tap on the centre marker
                // does nothing; returning true consumes the tap in both cases.
                if (marker.getExtraInfo() != null) {
                    int selected = marker.getExtraInfo().getInt(indexKey);
                    selectPoint(selected);
                }
                return true;
            }
        });

        ListView pointList = (ListView) findViewById(R.id.rlv);
        attachEmptyViewToList(pointList);
        pointAdapter = new PointAdapter(this);
        pointList.setAdapter(pointAdapter);
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position equals the index in the sorted points list, so it can be passed
                // straight to selectPoint.
                selectPoint(position);
            }
        });

        servicePhoneLayout = (LinearLayout) findViewById(R.id.ll_service_phone);
        servicePhoneLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.ib_loc) {
            moveToLocation();
        } else if (id == R.id.ll_service_phone) {
            showServicePhoneDialog();
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.return_car_change_point_title);
    }

    private void loadAroundPoints() {
        // Offline: shows the empty message with the service-phone row and sends no request;
        // nothing here retries.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showEmpty(0, "似乎已断开与互联网的连接\n请检查后返回重试");
            servicePhoneLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            hideEmptyView();
            servicePhoneLayout.setVisibility(View.GONE);
        }
        // The city code is the selected city's spotId, or null when no city is selected.
        String cityCode = MainApp.getInstance().selectedCity != null ? MainApp.getInstance().selectedCity.spotId : null;
        AroundPointRequest2 request = new AroundPointRequest2(lng,
                lat, null, 0.0, 0, this.city, address, cityCode);
        new ApiResponseHandler(
                request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Called first for every result, whether it succeeded or failed.
                hide();
                // Any non-zero status, a finishing activity or an already destroyed activity takes
                // the else branch and shows result.message as a toast.
                if (result.status == 0 && !isFinishing() && myLocationIcon != null) {
                    AroundPointRequest2.AroundPointResponse response = (AroundPointRequest2.AroundPointResponse) result;
                    LatLng center = new LatLng(lat, lng);
                    int count = response.points.size();
                    for (int i = 0; i < count; i++) {
                        AroundPoint point = response.points.get(i);
                        // Distance from the search centre in metres; only points at most 1000 m
                        // away are kept, e.g. 999.5 is kept and 1000.1 is dropped. Points are
                        // appended to the existing list, which is not cleared here.
                        point.distance = DistanceUtil.getDistance(center,
                                new LatLng(point.latitude, point.longitude));
                        if (point.distance <= 1000) {
                            points.add(point);
                        }
                    }

                    showPoints();
                } else {
                    Toast.makeText(ReturnCarChangePointActivity.this, result.message,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        );
        HttpManager.execute(request);
    }

    private void showPoints() {
        if (points != null) {
            // Removes all overlays, so the centre marker and every point marker are rebuilt on
            // each call.
            baiduMap.clear();
            LatLng center = new LatLng(lat, lng);

            // Centre marker uses zIndex 2 so it draws above point markers at zIndex 1.
            MarkerOptions markerOptions = new MarkerOptions().position(center).anchor(0.5f, 0.5f).icon(myLocationIcon)
                    .zIndex(2);
            baiduMap.addOverlay(markerOptions);

            // Centres the camera at once; the bounds animation at the end then zooms it out to fit
            // the points.
            moveToLocation();
            for (int i = 0; i < points.size(); i++) {
                AroundPoint point = points.get(i);
                // Distances are recomputed against the same centre, so the values match those used
                // by the load filter.
                point.distance = DistanceUtil.getDistance(center,
                        new LatLng(point.latitude, point.longitude));
            }
            // Ascending by distance; the marker index stored below and the adapter position rely
            // on this order.
            Collections.sort(points, new DistanceComparator());
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Including the centre keeps the bounds valid when no point is left.
            builder.include(center);

            for (int i = 0; i < points.size(); i++) {
                AroundPoint point = points.get(i);
                LatLng latLng = new LatLng(point.latitude, point.longitude);
                boolean select = !TextUtils.isEmpty(startPointId) && startPointId.equals(point.pointId);
                OverlayOptions options = createOverlayOptions(point.iconType, latLng, select);
                Overlay overlay = baiduMap.addOverlay(options);
                Bundle bundle = new Bundle();
                // Stores the sorted index under indexKey for the marker click listener.
                bundle.putInt(indexKey, i);
                overlay.setExtraInfo(bundle);
                builder.include(latLng);
            }
            pointAdapter.notifyDataSetChanged();

            // The empty view appears after the adapter refresh, so an empty result shows the
            // message and the service-phone row.
            if (points == null || points.size() == 0) {
                showEmpty(0, "附近暂无可还车网点");
                servicePhoneLayout.setVisibility(View.VISIBLE);
            } else {
                hideEmptyView();
                servicePhoneLayout.setVisibility(View.GONE);
            }

            // Description is the first string, then the point count, then the second string.
            descText.setText(getString(R.string.return_car_change_point_desc1) + points.size()
                    + getString(R.string.return_car_change_point_desc2));

            // Fits the bounds into 80% of the map view's size; both sizes are 0 if the view has
            // not been laid out yet.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build(), (int) (mapView.getWidth() * 0.8),
                    (int) (mapView.getHeight() * 0.8));
            baiduMap.animateMapStatus(update);
        }
    }

    private void moveToLocation() {
        // Sets the status at once, without animation.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
        baiduMap.setMapStatus(update);
    }

    private void selectPoint(int index) {
        // Rejects index >= size, e.g. index 3 with 3 points; a null entry is also ignored.
        if (points == null || index + 1 > points.size()) {
            return;
        }
        AroundPoint point = points.get(index);
        if (point != null) {
            Intent intent = new Intent();
            intent.putExtra("result_extra_point", point);
            // Caller receives the chosen AroundPoint under "result_extra_point".
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 拨打客服电话
     */
    private void showServicePhoneDialog() {
        // Built once on first use and reused for later clicks; the cancel button dismisses it only
        // if it is showing.
        if (servicePhoneDialog == null) {
            servicePhoneDialog = new TwoButtonDialog.Builder(this).setGravity(Gravity.CENTER)
                    .setContent(R.string.setting_call_service_phone).setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (servicePhoneDialog != null && servicePhoneDialog.isShowing()) {
                                servicePhoneDialog.dismiss();
                            }
                        }
                    }).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // Starts the call intent for the service number; this callback does
                            // not dismiss the dialog.
                            startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                        }
                    }).create();
        }
        servicePhoneDialog.show();
    }

    @Override
    protected void onPause() {
        // The MapView follows the activity lifecycle through these forwarded calls.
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
        if (myLocationIcon != null) {
            myLocationIcon.recycle();
            myLocationIcon = null;
        }

        // Releases every marker descriptor created by createOverlayOptions; the caches themselves
        // are not cleared.
        for (Map.Entry<Integer, BitmapDescriptor> entry : normalIconCache.entrySet()) {
            entry.getValue().recycle();
        }
        for (Map.Entry<Integer, BitmapDescriptor> entry : selectedIconCache.entrySet()) {
            entry.getValue().recycle();
        }
        if (normalIcon != null) {
            normalIcon.recycle();
            normalIcon = null;
        }
        if (selectedIcon != null) {
            selectedIcon.recycle();
            selectedIcon = null;
        }
    }

    /**
     * Raw Comparator: it casts both arguments, so only AroundPoint lists may be sorted with it.
     */
    private class DistanceComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            // Sorts by distance only; equal distances compare as 0 and keep their relative order
            // under Collections.sort.
            return compareByDistance((AroundPoint) arg0, (AroundPoint) arg1);
        }

        public int compareByDistance(AroundPoint arg0, AroundPoint arg1) {
            return Double.compare(arg0.distance, arg1.distance);
        }
    }

    /**
     * Reads the activity's points list directly, so notifyDataSetChanged after the list changes is
     * enough to refresh rows.
     */
    class PointAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public PointAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and id 0; the click listener only uses the position, so neither is
            // read.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows get their holder stored as the view tag; recycled rows reuse that tag
                // below.
                convertView = this.inflater.inflate(R.layout.activity_change_point_item, null);
                PointViewHolder.bind(convertView);
            }

            PointViewHolder holder = (PointViewHolder) convertView.getTag();
            AroundPoint point = points.get(position);

            holder.nameView.setText(point.name);
            holder.addrView.setText(point.address);

            // Shows the distance computed in showPoints, formatted by FormatUtils.
            holder.distanceView.setText(FormatUtils.formatDistance(point.distance));

            // Visibility is set in both branches because a recycled row may still show the tick
            // from a previous point.
            if (!TextUtils.isEmpty(startPointId) && startPointId.equals(point.pointId)) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    private static class PointViewHolder {
        TextView nameView;
        TextView distanceView;
        TextView addrView;
        ImageView selectView;

        /**
         * Looks up each child view once and stores the holder in the view's tag, so getView can
         * skip the lookups on reuse.
         */
        public static PointViewHolder bind(View view) {
            PointViewHolder holder = new PointViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.distanceView = (TextView) view.findViewById(R.id.tv_distance);
            holder.addrView = (TextView) view.findViewById(R.id.tv_addr);
            holder.selectView = (ImageView) view.findViewById(R.id.iv_select);

            view.setTag(holder);
            return holder;
        }
    }

    /**
     * Builds the intent whose extras onCreate reads; lng and lat are read back with a default of
     * 0.
     */
    public static Intent newIntent(Context context, double lng, double lat, String city, String addr, String startPointId) {
        Intent intent = new Intent(context, ReturnCarChangePointActivity.class);
        intent.putExtra("extra_loc_lng", lng);
        intent.putExtra("extra_loc_lat", lat);
        intent.putExtra("extra_loc_city", city);
        intent.putExtra("extra_loc_addr", addr);
        intent.putExtra("extra_start_point_id", startPointId);
        return intent;
    }

    /**
     * Bundle key shared by the marker extra info written in showPoints and read in the marker
     * click listener.
     */
    private final String indexKey = "index";

    /**
     * One descriptor per icon type and selection state, so repeated types share a bitmap;
     * onDestroy recycles them all.
     */
    private Map<Integer, BitmapDescriptor> normalIconCache = new HashMap<>();
    private Map<Integer, BitmapDescriptor> selectedIconCache = new HashMap<>();

    /**
     * Looks up the cache for the requested state and creates and stores a descriptor only on a
     * miss. Markers get zIndex 1, below the centre marker.
     */
    private OverlayOptions createOverlayOptions(int iconType, LatLng latLng, boolean select) {
        BitmapDescriptor icon = null;
        if (select) {
            icon = selectedIconCache.get(iconType);
            if (icon == null) {
                icon = BitmapDescriptorFactory.fromView(createMarkerView(iconType, true));
                selectedIconCache.put(iconType, icon);
            }
        } else {
            icon = normalIconCache.get(iconType);
            if (icon == null) {
                icon = BitmapDescriptorFactory.fromView(createMarkerView(iconType, false));
                normalIconCache.put(iconType, icon);
            }
        }

        return new MarkerOptions().position(latLng).icon(icon).zIndex(1);
    }


    /**
     * Builds a fresh marker view each time with the panorama label hidden, so the rendered bitmap
     * shows only the image.
     */
    private View createMarkerView(int iconType, boolean select) {
        View iconView = createIconView();
        ImageView markerImgView = (ImageView) iconView.findViewById(R.id.iv_wd_icon);
        TextView panoramaTextView = (TextView) iconView.findViewById(R.id.tv_panorama);
        panoramaTextView.setVisibility(View.GONE);
        bindMarkerIcon(iconType, select, markerImgView);
        return iconView;
    }

    /**
     * Uses the same size rule as initViews, so cached descriptors match the earlier snapshots in
     * size.
     */
    private void bindMarkerIcon(int iconType, boolean select, ImageView markerImgView) {
        android.view.ViewGroup.LayoutParams params = markerImgView.getLayoutParams();
        params.width = (int) (AppManager.getInstance().getScreenWidth() * 0.2296f);
        params.height = (int) (params.width * 0.6129f);
        markerImgView.setLayoutParams(params);

        // Uses the bitmap AppManager holds for this type and state, and falls back to the built-in
        // selected or normal drawable when it returns null.
        Bitmap markerBitmap = AppManager.getInstance().getSecondMarkerBitmap(iconType, select);
        if (markerBitmap != null) {
            markerImgView.setImageBitmap(markerBitmap);
        } else {
            if (select) {
                markerImgView.setImageResource(R.drawable.main_page_marker_null_s);
            } else {
                markerImgView.setImageResource(R.drawable.main_page_marker_null_n);
            }
        }
    }

    private View createIconView() {
        // Inflated without a parent the root has no layout params, so wrap-content params are set
        // before the view is rendered into a descriptor.
        View iconView = layoutInflater.inflate(R.layout.layout_search_panorama_icon, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconView.setLayoutParams(params);
        return iconView;
    }
}
