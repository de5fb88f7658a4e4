/*
 * Shows a Baidu map of selectable parking points around a position passed in the intent, and lets
 * the user pick one and return it to the caller. loadCityPoints fills the region lists (provinces,
 * cities and their areas) and loadAroundPoints fills aroundPoints; onPointsLoaded adds distances
 * and per-region counts, then refreshMarkers draws one layer chosen by zoom. The four layers are
 * provinces, cities with counts, areas with counts, and single points. The overlays list shares
 * indices with the item list of the layer on screen, and every refresh method edits both lists
 * together. selectedPoint drives the bottom panel, the driving-route search, navigation and the
 * result returned by the confirm button.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.vi.VDeviceAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.Area;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.District;
import com.soltevel.app.car.entity.event.LocationEvent;
import com.soltevel.app.car.request.DistrictStreetRequest;
import com.soltevel.app.car.request.SyhAroundPointRequest;
import com.soltevel.app.car.utils.MapUtils;
import com.soltevel.app.car.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可选点位地图
 */
public class SyhPointsActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener,
        OnGetRoutePlanResultListener, ImageLoadingListener {

    //传递进来的用户经纬度
    private double userLat;
    private double userLng;
    private String cityName;//的当前城市
    private String addressName;//当前位置

    private MapView mapView;
    private BaiduMap baiduMap;
    // 被选中的点位信息
    private AroundPoint selectedPoint;
    /**
     * Id of a point picked from another city. It is held until that city's points arrive, then
     * onPointsLoaded selects it and sets this back to null.
     */
    private String pendingPointId;
    // 当前城市 id
    private String cityId;

    //当前的位置信息
    private BDLocation myLocation;
    private BitmapDescriptor myLocationIcon;

    private RelativeLayout routeLayout;//路线信息布局
    private LinearLayout bottomLayout;//底部详情信息布局
    private TextView addrText;//选择目标地点
    private TextView distText;//计算后的路线和距离

    //提示布局
    private LinearLayout syhTipsLayout;
    private LinearLayout syhpTipsLayout;
    //最小化的提示布局
    private TextView syhTipsText;
    private TextView syhpTipsText;
    /**
     * Set by the locate button and consumed by the next LocationEvent, which clears it before
     * acting.
     */
    private boolean waitingLocation;//是否等待定位，等待定位是定位修改当前城市
    /**
     * Zoom of the last refreshMarkers call. The marker click handler snaps it to pick the layer,
     * and refreshMarkers compares it with the new zoom to decide whether to wipe every overlay.
     */
    private float currentZoom;

    /**
     * Packs the four values under the extra keys that onCreate reads back. Note the argument order
     * is lng before lat.
     */
    public static Intent newIntent(Context context, double lng, double lat, String city, String addr) {
        Intent intent = new Intent(context, SyhPointsActivity.class);
        intent.putExtra("extra_loc_lng", lng);
        intent.putExtra("extra_loc_lat", lat);
        intent.putExtra("extra_loc_city", city);
        intent.putExtra("extra_loc_addr", addr);
        return intent;
    }

    /**
     * Raw comparator, so the sorted list must hold only AroundPoint objects. It orders by
     * ascending distance, so a point at 300 m sorts before one at 1200 m.
     */
    private class DistanceComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByDistance((AroundPoint) lhs, (AroundPoint) rhs);
        }

        public int compareByDistance(AroundPoint lhs, AroundPoint rhs) {
            return Double.compare(lhs.distance, rhs.distance);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled here; anything else goes to the base class. A grant
        // starts location through the app object. A denial, or an empty grantResults array from a
        // cancelled request, shows a long toast instead.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MainApp.getInstance().startLocation();
            } else {
                ToastUtils.showLongText("未获取定位权限,如对您使用造成困扰,请前往设置页面设置！", this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before initViews because initViews centres the map on userLat and
        // userLng.
        userLat = getIntent().getDoubleExtra("extra_loc_lat", 0);
        userLng = getIntent().getDoubleExtra("extra_loc_lng", 0);
        cityName = getIntent().getStringExtra("extra_loc_city");
        addressName = getIntent().getStringExtra("extra_loc_addr");

        setContentView(R.layout.activity_syh_points);
        // The geocoder must exist before initViews. Setting the first map status there can fire
        // the status-change listener, whose refreshMarkers calls geoCoder.reverseGeoCode.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        initViews();
        initTitleBar();
        // cityId is still null on first creation, so both requests go out without a city.
        // onPointsLoaded then takes cityId from the first returned point.
        loadCityPoints(cityId);
        loadAroundPoints(cityId);
        // Receives LocationEvent through onReceiveLocation. The matching unregister is the first
        // step of onDestroy.
        EventBus.getDefault().register(this);
        initRoutePlanSearch();
        // 初始化导航
        if (ensureNaviDir()) {
            initNavi();
        }
        // syh 提示
        boolean isClosed = false;
        // The tip-closed flag is stored per user as the prefix plus uid. Without a uid it stays
        // false, so the full tip is shown.
        if (AppManager.getInstance().getUid() != null) {
            isClosed = AppManager.getInstance().getPrefs().getBoolean(
                    SYH_TIPS_CLOSE_PREFS_KEY_PREFS + AppManager.getInstance().getUid(), false);
        }

        if (isClosed) {
            syhTipsLayout.setVisibility(View.GONE);
            syhTipsText.setVisibility(View.VISIBLE);

        } else {
            syhTipsLayout.setVisibility(View.VISIBLE);
            syhTipsText.setVisibility(View.GONE);
        }
        // syhp 提示
        isClosed = false;
        if (AppManager.getInstance().getUid() != null) {
            isClosed = AppManager.getInstance().getPrefs().getBoolean(
                    SYHP_TIPS_CLOSE_PREFS_KEY_PREFS + AppManager.getInstance().getUid(), false);
        }
        if (isClosed) {
            syhpTipsLayout.setVisibility(View.GONE);
            syhpTipsText.setVisibility(View.GONE);

        } else {
            syhpTipsLayout.setVisibility(View.GONE);
            syhpTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Only initSuccess has an effect: it sets naviReady, which startNavigation checks first. Until
     * that callback runs, or if init fails, the navigation button does nothing.
     */
    private void initNavi() {
        BaiduNaviManager.getInstance().init(SyhPointsActivity.this, sdCardDir, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
            }

            public void initSuccess() {
                naviReady = true;
            }

            public void initStart() {
            }

            public void initFailed() {
            }
        }, null);

    }

    /**
     * Written from the navigation SDK init callback and read on button clicks.
     */
    private boolean naviReady = false;

    /**
     * Also sets sdCardDir as a side effect, so it must run before initNavi. Returns false when no
     * card is mounted or mkdir throws; otherwise a mounted card yields true.
     */
    private boolean ensureNaviDir() {
        boolean result = false;

        sdCardDir = getSdCardPath();
        if (sdCardDir != null) {
            File f = new File(sdCardDir, APP_FOLDER_NAME);
            boolean exists = f.exists();
            if (!exists) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    private String sdCardDir = null;
    /**
     * Joined to the card path through File. Example: a card path plus this folder gives a child
     * folder named YiDu/Car under the card root.
     */
    private static final String APP_FOLDER_NAME = "/YiDu/Car/";

    /**
     * Returns null unless the storage state is MEDIA_MOUNTED, which the equalsIgnoreCase check
     * matches.
     */
    private String getSdCardPath() {
        boolean exist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (exist) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }

    /**
     * Needs three things: naviReady, the app's last known location and a selected point. If any is
     * missing it returns with no feedback.
     */
    private void startNavigation() {
        if (!naviReady)
            return;

        BDLocation location = MainApp.getInstance().lastLocation;
        AroundPoint destination = selectedPoint;

        if (location == null || destination == null)
            return;

        BNRoutePlanNode sNode = null;

        // The SDK conversion turns Baidu BD-09 coordinates into GCJ-02, because both route nodes
        // are tagged GCJ02 below. The start node gets an empty name.
        location = LocationClient.getBDLocationInCoorType(location, "bd09ll2gcj");
        sNode = new BNRoutePlanNode(location.getLongitude(), location.getLatitude(), "", null,
                BNRoutePlanNode.CoordinateType.GCJ02);

        // The destination uses the point's driving coordinates and driving address, not the marker
        // position that the map shows.
        BDLocation eLocation = new BDLocation();
        eLocation.setLongitude(destination.driveLongitude);
        eLocation.setLatitude(destination.driveLatitude);
        eLocation = LocationClient.getBDLocationInCoorType(eLocation, "bd09ll2gcj");
        BNRoutePlanNode eNode = new BNRoutePlanNode(eLocation.getLongitude(), eLocation.getLatitude(),
                destination.driveAddr, null, BNRoutePlanNode.CoordinateType.GCJ02);

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // A loading indicator is shown after the launch. NaviRoutePlanListener hides it on
            // both success and failure.
            BaiduNaviManager.getInstance().launchNavigator(SyhPointsActivity.this, list, 2, true,
                    new NaviRoutePlanListener());
            showLoading();
        }
    }

    /**
     * Both callbacks first hide the loading started in startNavigation. Success opens the
     * navigator screen with an empty bundle; failure shows a short toast.
     */
    public class NaviRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        @Override
        public void onJumpToNavigator() {
            hide();
            Intent intent = new Intent(SyhPointsActivity.this, BNavigatorActivity.class);
            Bundle bundle = new Bundle();

            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {
            hide();
            Toast.makeText(SyhPointsActivity.this, R.string.journey_route_plan_failed, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Answers the reverse geocode started by every refreshMarkers call. If the city under the map
     * centre matches a loaded ParkingSpot with a different id, both lists reload for it. Those
     * reloads redraw, geocode again, and stop changing once the ids match.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoCodeResult) {
        if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            ParkingSpot spot = findProvinceByName(geoCodeResult.getAddressDetail().city);
            if (spot != null && !spot.spotId.equals(cityId)) {
                cityId = spot.spotId;
                loadAroundPoints(cityId);
                loadCityPoints(cityId);
            }
        }
    }

    /**
     * Exact-name linear scan over the province layer's list that returns the first match. It
     * returns null when the list is null or nothing matches; a null name never matches, because
     * spotName.equals(null) is false.
     */
    public ParkingSpot findProvinceByName(String name) {
        if (this.provinces == null) {
            return null;
        }
        for (ParkingSpot spot : this.provinces) {
            if (spot.spotName.equals(name)) {
                return spot;
            }
        }
        return null;
    }

    /**
     * FOLLOWING mode keeps the camera on the location dot. Each call also reissues the point
     * request, so every location event passing through here triggers a new load.
     */
    private void updateLocationOverlay() {
        if (myLocation == null || baiduMap == null) {
            return;
        }
        MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, myLocationIcon));
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(myLocation.getLatitude())
                .longitude(myLocation.getLongitude()).build();

        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationData(locData);
        loadAroundPoints(cityId);
    }

    /**
     * Results arrive in the OnGetRoutePlanResultListener methods of this activity; only the
     * driving result is acted on.
     */
    RoutePlanSearch routeSearch = null;// 路线规划

    /** 初始化路线规划搜索 */
    private void initRoutePlanSearch() {
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);
    }

    private View cityMarkerView;
    private ImageView cityMarkerIcon;
    private View holidayMarkerView;
    private TextView holidayCountText;
    private ImageView holidayIconView;
    private View districtMarkerView;
    private TextView districtNameText;
    private TextView districtCountText;
    private View smallTextMarkerView;
    private TextView smallNameText;
    private TextView smallCountText;

    /**
     * Each array has 12 slots. onDestroy recycles and nulls any slot that is filled.
     */
    private BitmapDescriptor[] holidayIcons = new BitmapDescriptor[12];
    private BitmapDescriptor[] districtIcons = new BitmapDescriptor[12];
    private BitmapDescriptor[] cityIcons = new BitmapDescriptor[12];
    private BitmapDescriptor[] provinceIcons = new BitmapDescriptor[12];

    private BitmapDescriptor[] countyIcons = new BitmapDescriptor[12];
    private BitmapDescriptor[] pointIcons = new BitmapDescriptor[12];

    private GeoCoder geoCoder;// 逆地理编码

    /** 普通地点和被选中地点的图标缓存 */
    private Map<Integer, Map<Integer, BitmapDescriptor>> pointMarkerCache = new HashMap<Integer, Map<Integer, BitmapDescriptor>>();
    private Map<Integer, Map<Integer, BitmapDescriptor>> selectedMarkerCache = new HashMap<Integer, Map<Integer, BitmapDescriptor>>();
    /**
     * Holds response.districts from DistrictStreetRequest and is drawn by the city layer; each
     * entry's areas feed the district layer. provinces holds response.cities and is drawn by the
     * province layer.
     */
    private List<District> cities = new ArrayList<District>();
    private List<ParkingSpot> provinces = new ArrayList<ParkingSpot>();
    /**
     * Both count maps are refilled only in onPointsLoaded. A region with no entry has no loaded
     * point, and the city and district layers skip it.
     */
    private HashMap<String, Integer> cityCounts = new HashMap<String, Integer>();
    private HashMap<String, Integer> districtCounts = new HashMap<String, Integer>();

    /**
     * The marker views inflated here are shared. Each marker is rendered to a bitmap through
     * fromView when it is created, so one view can be reused with new text for the next marker.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        cityMarkerView = inflater.inflate(R.layout.view_custom_city_marker, null);
        cityMarkerIcon = (ImageView) cityMarkerView.findViewById(R.id.iv);
        ViewGroup.LayoutParams params = cityMarkerIcon.getLayoutParams();
        params.height = AppManager.getInstance().getMarkerHeight();
        params.width = AppManager.getInstance().getMarkerWidth();
        cityMarkerIcon.setLayoutParams(params);
        holidayMarkerView = inflater.inflate(R.layout.view_custom_holiday_marker, null);

        districtMarkerView = inflater.inflate(R.layout.view_custom_district_marker, null);
        smallTextMarkerView = inflater.inflate(R.layout.view_custom_district_marker_small_text, null);
        holidayCountText = (TextView) holidayMarkerView.findViewById(R.id.tv_num);
        holidayIconView = (ImageView) holidayMarkerView.findViewById(R.id.iv_icon);
        ViewGroup.LayoutParams iconParams = holidayIconView.getLayoutParams();
        // Example for a 1080 px wide screen: the icon becomes 247 px by 151 px, and the count
        // badge 51 px square with a 153 px left margin.
        iconParams.width = (int) (0.2296f * AppManager.getInstance().getScreenWidth());
        iconParams.height = (int) (0.6129f * iconParams.width);
        holidayIconView.setLayoutParams(iconParams);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) holidayCountText.getLayoutParams();
        tvParams.width = (int) (0.2096f * iconParams.width);
        tvParams.height = tvParams.width;
        tvParams.setMargins((int) (0.62f * iconParams.width), 0, 0, 0);
        holidayCountText.setLayoutParams(tvParams);

        districtNameText = (TextView) districtMarkerView.findViewById(R.id.tv_name);
        districtCountText = (TextView) districtMarkerView.findViewById(R.id.tv_num);
        smallNameText = (TextView) smallTextMarkerView.findViewById(R.id.tv_name);
        smallCountText = (TextView) smallTextMarkerView.findViewById(R.id.tv_num);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        //提示
        syhTipsLayout = (LinearLayout) findViewById(R.id.ll_syh_tips);
        syhTipsLayout.setOnClickListener(this);
        syhpTipsLayout = (LinearLayout) findViewById(R.id.ll_syhp_tips);
        syhpTipsLayout.setOnClickListener(this);
        //最小化后的提示
        syhTipsText = (TextView) findViewById(R.id.tv_syh);
        syhTipsText.setOnClickListener(this);
        syhpTipsText = (TextView) findViewById(R.id.tv_syhp);
        syhpTipsText.setOnClickListener(this);

        findViewById(R.id.iv_syh_tips_close).setOnClickListener(this);
        findViewById(R.id.iv_syhp_tips_close).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        addrText = (TextView) findViewById(R.id.tv_point_addr);
        distText = (TextView) findViewById(R.id.tv_dis);
        routeLayout = (RelativeLayout) findViewById(R.id.rl_route);
        findViewById(R.id.iv_nav).setOnClickListener(this);
        addrText.setOnClickListener(this);
        myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.main_page_icon_my_pos);

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        setupMapListeners();
        // Hides the map's second child when it is an ImageView; zoom buttons are turned off
        // separately below.
        View zoom = mapView.getChildAt(1);
        if (zoom != null && zoom instanceof ImageView) {
            zoom.setVisibility(View.INVISIBLE);
        }
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mapView.showZoomControls(false);
        // Starts at zoom 15.5, which refreshMarkers treats as the single-point layer.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(userLat, userLng), 15.5f);
        baiduMap.setMapStatus(msu);
        findViewById(R.id.ib_loc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_title_bar_left) {
            finish();
        } else if (viewId == R.id.ib_loc) {
            // Takes the current location at once. Recentring and any city switch wait for the next
            // LocationEvent, handled in onReceiveLocation.
            myLocation = MainApp.getLocation();
            waitingLocation = true;
        } else if (viewId == R.id.tv_title_bar_right) {
            // The list screen returns a point id and a city id, which onActivityResult handles
            // under REQ_POINT_LIST.
            startActivityForResult(AroundPointSyhListActivity.createIntent(this, userLng, userLat, cityName, addressName),
                    REQ_POINT_LIST);
        } else if (viewId == R.id.tv_point_addr) {
            startActivityForResult(ChooseCarSearchPOIActivity.newIntent(this), REQUEST_CODE_SEARCH_POI);
        } else if (viewId == R.id.iv_nav) {
            startNavigation();
        } else if (viewId == R.id.ll_syh_tips) {
            // Help pages are the API base URL plus a relative path from resources. The full tip
            // and its minimised text open the same page.
            startActivity(WebViewActvity.createIntent(SyhPointsActivity.this, getResources().getString(R.string.optional_points_syh), ServerUrls.getApiUrl()
                    + getString(R.string.help_syh_url)));
        } else if (viewId == R.id.tv_syh) {
            startActivity(WebViewActvity.createIntent(SyhPointsActivity.this, getResources().getString(R.string.optional_points_syh), ServerUrls.getApiUrl()
                    + getString(R.string.help_syh_url)));
        } else if (viewId == R.id.ll_syhp_tips) {
            startActivity(WebViewActvity.createIntent(SyhPointsActivity.this, getResources().getString(R.string.syhp_points_syh), ServerUrls.getApiUrl()
                    + getString(R.string.help_syhp_url)));
        } else if (viewId == R.id.tv_syhp) {
            startActivity(WebViewActvity.createIntent(SyhPointsActivity.this, getResources().getString(R.string.syhp_points_syh), ServerUrls.getApiUrl()
                    + getString(R.string.help_syhp_url)));
        } else if (viewId == R.id.iv_syh_tips_close) {
            // Persisting needs a uid. Without one the tip only collapses for this screen's
            // lifetime.
            if (AppManager.getInstance().getUid() != null) {
                AppManager.getInstance().getPrefs().edit()
                        .putBoolean(SYH_TIPS_CLOSE_PREFS_KEY_PREFS + AppManager.getInstance().getUid(), true).commit();
            }
            syhTipsLayout.setVisibility(View.GONE);
            syhTipsText.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.iv_syhp_tips_close) {
            if (AppManager.getInstance().getUid() != null) {
                AppManager.getInstance().getPrefs().edit()
                        .putBoolean(SYHP_TIPS_CLOSE_PREFS_KEY_PREFS + AppManager.getInstance().getUid(), true).commit();
            }
            syhpTipsLayout.setVisibility(View.GONE);
            syhpTipsText.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.tv_confirm) {
            // The selected point is returned as a parcelable under result_extra_point. With no
            // selection the activity finishes without setResult, so the caller gets
            // RESULT_CANCELED.
            if (selectedPoint != null) {
                Intent intent = new Intent();
                intent.putExtra("result_extra_point", selectedPoint);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Hides the loading shown by showSelectedPoint before handling the result.
        hide();
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, R.string.main_page_map_route_plan_failed, Toast.LENGTH_SHORT).show();
        } else if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 终点或起点有歧义
        } else if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first route line is used; distance is in metres and duration in seconds.
            // Example: 45 s gives 0 minutes, raised to 1; 130 s gives 2 minutes.
            RouteLine<DrivingRouteLine.DrivingStep> routeLine = drivingRouteResult.getRouteLines().get(0);
            int distance = routeLine.getDistance();// 单位米
            // 不足一分钟按一分钟算
            int second = routeLine.getDuration();
            int minute = second / 60;
            minute = minute > 0 ? minute : 1;
            String disTxt = getString(R.string.optional_points_pos_dis_value, minute, distance);
            distText.setText(disTxt);// 距离
            routeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    /**
     * The uid is appended to either prefix to form the SharedPreferences key, so each user keeps
     * separate flags.
     */
    private static final String SYH_TIPS_CLOSE_PREFS_KEY_PREFS = "prefs_syh_tips_close_";
    private static final String SYHP_TIPS_CLOSE_PREFS_KEY_PREFS = "prefs_syhp_tips_close_";
    /**
     * Replaced wholesale by each successful point response, then sorted by distance in
     * onPointsLoaded.
     */
    private List<AroundPoint> aroundPoints = new ArrayList<AroundPoint>();
    /** 省 */
    private List<ParkingSpot> provinceOverlayItems = new ArrayList<ParkingSpot>();
    /** 市 */
    private List<District> cityOverlayItems = new ArrayList<District>();
    /** 区 */
    private List<Area> districtOverlayItems = new ArrayList<Area>();
    /** 点 */
    private List<AroundPoint> pointOverlayItems = new ArrayList<AroundPoint>();
    /**
     * Shares indices with the item list of the layer being drawn. Every refresh method removes
     * from both lists at the same index and appends to both in the same order to keep them
     * aligned.
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();

    /** 请求代码 */
    private static final int REQ_POINT_LIST = 100;
    private static final int REQUEST_CODE_SEARCH_POI = 101;
    private static final int REQUEST_CODE_POI_DETAIL = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_POINT_LIST) {
            // 从列表中选中点位
            if (resultCode == RESULT_OK) {
                // When the point's city is already loaded, the old selection's marker gets its
                // normal icon back before the new point is shown. Otherwise the id is parked in
                // pendingPointId until the new city's points load.
                String pointId = data.getStringExtra("extra_point_id");
                String cityId = data.getStringExtra("extra_city_id");
                if (!TextUtils.isEmpty(cityId)) {
                    if (cityId.equals(this.cityId)) {
                        for (AroundPoint pd : aroundPoints) {
                            if (pd.pointId.equals(pointId)) {
                                refreshSelectedMarker(selectedPoint);
                                selectedPoint = pd;
                                showSelectedPoint();
                                break;
                            }
                        }
                    } else {
                        this.cityId = cityId;
                        loadCityPoints(cityId);
                        loadAroundPoints(cityId);
                        pendingPointId = pointId;
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SEARCH_POI) {
            // 选中POI，进入POI附近点位
            if (resultCode == RESULT_OK) {
                double lat = data.getDoubleExtra("extra_poi_lat", 0);
                double lng = data.getDoubleExtra("extra_poi_lng", 0);
                String addr = data.getStringExtra("extra_poi_name");
                // A latitude or longitude of exactly 0, or an empty name, counts as no POI, and
                // nothing further opens.
                if (!TextUtils.isEmpty(addr) && lat != 0 && lng != 0) {
                    startActivityForResult(
                            NearbyPointActivity.createIntent(this, lng, lat,
                                    MainApp.getInstance().lastLocation != null ? MainApp.getInstance().lastLocation.getCity() : null,
                                    addr, null), REQUEST_CODE_POI_DETAIL);
                }
            }
        } else if (requestCode == REQUEST_CODE_POI_DETAIL) {
            // 从POI附近点位中选中点位
            if (resultCode == RESULT_OK) {
                // Same split as the list result: select the point directly within the current
                // city, or reload and set it as pending for another city.
                AroundPoint p = data.getParcelableExtra("result_extra_point");
                if (!TextUtils.isEmpty(p.cityId)) {
                    if (p.cityId.equals(this.cityId)) {
                        for (AroundPoint pd : aroundPoints) {
                            if (pd.pointId.equals(p.pointId)) {
                                refreshSelectedMarker(selectedPoint);
                                selectedPoint = pd;
                                showSelectedPoint();
                                break;
                            }
                        }
                    } else {
                        this.cityId = p.cityId;
                        loadCityPoints(cityId);
                        loadAroundPoints(cityId);
                        pendingPointId = p.pointId;
                    }
                }
            }
        }
    }

    /**
     * 显示标点详情
     */
    private void showSelectedPoint() {
        // Rebuilds the selected point's marker with the selected icon at the same index and shows
        // its address. It then starts a driving search from the intent position, which stays the
        // start even after the device moves, and centres on the marker at zoom 15.5.
        if (aroundPoints != null) {
            routeLayout.setVisibility(View.GONE);
            if (selectedPoint != null) {
                // The index is -1 when the point layer is not drawn or the point lies outside the
                // drawn area. In that case only the panel, route and camera update.
                int index = pointOverlayItems.indexOf(selectedPoint);
                if (index != -1 && index < overlays.size()) {
                    Overlay o = overlays.get(index);
                    o.remove();
                    Marker marker = (Marker) o;
                    MarkerOptions options = createSelectedOverlay(selectedPoint.iconType, marker.getPosition(), selectedPoint.availableNum);
                    o = baiduMap.addOverlay(options);
                    overlays.remove(index);
                    overlays.add(index, o);
                }
                // 选中目标点

                addrText.setTextColor(getResources().getColor(R.color.c2));
                addrText.setText(selectedPoint.driveAddr);

                // The route result arrives in onGetDrivingRouteResult, which hides this loading
                // indicator and shows the route row. That row stays hidden until then.
                routeSearch.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(new LatLng(userLat,
                        userLng))).to(
                        PlanNode.withLocation(new LatLng(selectedPoint.driveLatitude, selectedPoint.driveLongitude))));// 设置驾车路线规划

                showLoading();

                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(selectedPoint.latitude,
                        selectedPoint.longitude), 15.5f);
                baiduMap.setMapStatus(msu);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initTitleBar() {

        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.optional_points_title);
        TextView tvRight = (TextView) findViewById(R.id.tv_title_bar_right);
        tvRight.setText(R.string.optional_points_list);
        tvRight.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        // The MapView must follow the activity lifecycle through onPause, onResume and onDestroy.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        // Restarts location on every resume and seeds myLocation with the last known fix until a
        // fresh LocationEvent arrives.
        MainApp.getInstance().startLocation();
        myLocation = MainApp.getInstance().lastLocation;
    }

    @Subscribe
    public void onReceiveLocation(final LocationEvent event) {
        // The event may be posted off the main thread, and the map and views must only be touched
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myLocation = event.payload.location;
                // This runs only after the locate button was pressed. If the app's selected city
                // differs from the shown one, the city list reloads and the camera moves to the
                // new fix. The point reload comes from updateLocationOverlay below.
                if (waitingLocation) {
                    waitingLocation = false;
                    // 定位到其他城市时切换当前城市
                    if (MainApp.getInstance().selectedCity != null
                            && !MainApp.getInstance().selectedCity.spotId.equals(cityId)) {
                        cityId = MainApp.getInstance().selectedCity.spotId;
                        loadCityPoints(cityId);
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(),
                                myLocation.getLongitude()), 15.5f);
                        // Any exception from setMapStatus is swallowed, so a failed camera move
                        // leaves the current view.
                        try {
                            baiduMap.setMapStatus(msu);
                        } catch (Exception e) {
                        }
                    }
                    showSelectedPoint();
                }
                updateLocationOverlay();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no location event reaches the map after it is destroyed
        // below.
        EventBus.getDefault().unregister(this);
        // Shut down the network listener
        VDeviceAPI.unsetNetworkChangedCallback();
        // 释放地理编码检索实例
        geoCoder.destroy();

        baiduMap.clear();
        // 重新调用destroy函数保持与activity的生命周期一致
        mapView.onDestroy();

        // Each icon array is recycled slot by slot and then nulled.
        for (int i = 0; i < holidayIcons.length; i++) {
            if (holidayIcons[i] != null) {
                holidayIcons[i].recycle();
                holidayIcons[i] = null;
            }
        }
        for (int i = 0; i < pointIcons.length; i++) {
            if (pointIcons[i] != null) {
                pointIcons[i].recycle();
                pointIcons[i] = null;
            }
        }
        for (int i = 0; i < districtIcons.length; i++) {
            if (districtIcons[i] != null) {
                districtIcons[i].recycle();
                districtIcons[i] = null;
            }
        }
        for (int i = 0; i < cityIcons.length; i++) {
            if (cityIcons[i] != null) {
                cityIcons[i].recycle();
                cityIcons[i] = null;
            }
        }
        for (int i = 0; i < provinceIcons.length; i++) {
            if (provinceIcons[i] != null) {
                provinceIcons[i].recycle();
                provinceIcons[i] = null;
            }
        }
        for (int i = 0; i < countyIcons.length; i++) {
            if (countyIcons[i] != null) {
                countyIcons[i].recycle();
                countyIcons[i] = null;
            }
        }
        super.onDestroy();

    }

    private void loadAroundPoints(String cityId) {
        // Sends the intent position and names with the city id, which may be null. The callback is
        // ignored once the activity is finishing. Success replaces aroundPoints and runs
        // onPointsLoaded; failure shows the server message.
        SyhAroundPointRequest request = new SyhAroundPointRequest(userLng, userLat, cityName, addressName, cityId, null);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                if (!isFinishing()) {
                    hide();
                    if (result.status == 0) {
                        aroundPoints = ((SyhAroundPointRequest.SyhAroundPointResponse) result).points;
                        onPointsLoaded();
                    } else {
                        Toast.makeText(SyhPointsActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    private void loadCityPoints(String cityId) {
        // Success replaces the two region lists in place and redraws for the current map status.
        // This is independent of the point request, so the two can finish in either order.
        DistrictStreetRequest districtStreetRequest = new DistrictStreetRequest(cityId);
        new ApiResponseHandler(districtStreetRequest, new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                if (!isFinishing()) {
                    hide();
                    if (result.status == 0) {
                        DistrictStreetRequest.DistrictStreetResponse response = (DistrictStreetRequest.DistrictStreetResponse) result;
                        cities.clear();
                        cities.addAll(response.districts);
                        provinces.clear();
                        provinces.addAll(response.cities);
                        if (baiduMap != null) {
                            refreshMarkers(baiduMap.getMapStatus());
                        }
                    } else {
                        Toast.makeText(SyhPointsActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        HttpManager.execute(districtStreetRequest);
        showLoading();
    }

    private void onPointsLoaded() {
        // Without a location only a toast appears: counts and distances are not refreshed and
        // nothing is redrawn.
        if (myLocation == null) {
            Toast.makeText(this, R.string.optional_points_loc_failed, Toast.LENGTH_SHORT).show();
        } else {
            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            cityCounts.clear();
            districtCounts.clear();
            // Fills the city id from the first returned point when none is set yet, as happens on
            // first load.
            if (aroundPoints.size() > 0 && cityId == null) {
                cityId = aroundPoints.get(0).cityId;
            }
            // Example: two points in district D with availableNum 3 and 4 leave cityCounts[D] at
            // 7. If they are on different streets, each street's count gets its own number.
            for (int i = 0; i < aroundPoints.size(); i++) {
                AroundPoint p = aroundPoints.get(i);
                p.distance = DistanceUtil.getDistance(myLatLng, new LatLng(p.latitude, p.longitude));
                // cityCounts is keyed by districtId and districtCounts by streetId. Each sums
                // availableNum over the loaded points. The city and district layers look these up
                // by id.
                Integer count = cityCounts.get(p.districtId);
                if (count == null) {
                    count = 0;
                }
                cityCounts.put(p.districtId, count + p.availableNum);

                count = districtCounts.get(p.streetId);
                if (count == null) {
                    count = 0;
                }
                districtCounts.put(p.streetId, count + p.availableNum);

                // Rebinds the selection to the freshly loaded object with the same id, so later
                // lookups in the marker lists find it and its fields show the new data.
                if (selectedPoint != null && selectedPoint.pointId.equals(p.pointId)) {
                    selectedPoint = p;
                }
            }
            // Sorted after counting because the counts do not depend on order; the sort only sets
            // the list order by distance.
            Collections.sort(aroundPoints, new DistanceComparator());
            // A pending point from another city is selected once its id appears. The method then
            // returns before refreshMarkers, leaving the redraw to the map status change. An id
            // that never appears stays pending.
            if (pendingPointId != null) {
                for (AroundPoint pd : aroundPoints) {
                    if (pendingPointId.equals(pd.pointId)) {
                        pendingPointId = null;
                        selectedPoint = pd;
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(selectedPoint.latitude,
                                selectedPoint.longitude), 10.8f);
                        baiduMap.animateMapStatus(msu);
                        showSelectedPoint();
                        return;
                    }
                }
            }
            refreshMarkers(baiduMap.getMapStatus());
        }
    }

    private void setupMapListeners() {
        // 地图状态改变
        if (baiduMap != null) {
            // Markers refresh only when a camera change finishes, not on every frame of a gesture.
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                @Override
                public void onMapStatusChangeStart(MapStatus arg0) {

                }

                @Override
                public void onMapStatusChange(MapStatus arg0) {

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // 更新覆盖物
                    refreshMarkers(mapStatus);

                }
            });

            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The click action depends on the snapped band. At 10.8 the click can switch
                    // city, at 13.8 and 15.5 it only zooms to the marker, and at 21.0 it selects a
                    // point.
                    float zoom = MapUtils.snapZoomLevel(currentZoom);
                    if (zoom == 10.8f) {
                        int index = overlays.indexOf(marker);
                        // The index is valid only while the province layer is drawn, so a marker
                        // from another layer cannot be read as a ParkingSpot here.
                        if (index > -1 && index < provinceOverlayItems.size()) {
                            ParkingSpot spot = provinceOverlayItems.get(index);
                            if (!spot.spotId.equals(cityId)) {
                                cityId = spot.spotId;
                                loadAroundPoints(cityId);
                                loadCityPoints(cityId);
                                showLoading();
                            }
                        }
                        // The camera zooms to the clicked marker even when the city did not
                        // change.
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), 10.8f);
                        baiduMap.animateMapStatus(msu);
                    } else if (zoom == 13.8f) {
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), 13.8f);
                        baiduMap.animateMapStatus(msu);
                    } else if (zoom == 15.5f) {
                        // 区
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), 15.5f);
                        baiduMap.animateMapStatus(msu);
                    } else if (zoom == 21.0f) {
                        // Selects the clicked point, first returning the old selection's marker to
                        // its normal icon. Clicking the point already selected does nothing.
                        int index = overlays.indexOf(marker);
                        if (index > -1 && index < pointOverlayItems.size()) {
                            AroundPoint p = pointOverlayItems.get(index);
                            if (selectedPoint != p) {
                                refreshSelectedMarker(selectedPoint);
                                selectedPoint = p;
                                showSelectedPoint();

                            }
                        }
                    }
                    // Returning true consumes the click, so the map does no default marker
                    // handling.
                    return true;
                }
            });
        }
    }

    /**
     * Every call also starts a reverse geocode of the map centre, which may switch city in
     * onGetReverseGeoCodeResult.
     */
    private void refreshMarkers(MapStatus mapStatus) {
        // 根据当前缩放级别刷新覆盖物
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));

        float zoom = mapStatus.zoom;
        // A change of zoom level, as judged by MapUtils, wipes every overlay and item list. Within
        // the same level the refresh methods keep unchanged markers.
        if (!MapUtils.isSameZoomLevel(this.currentZoom, zoom)) {
            baiduMap.clear();
            overlays.clear();
            pointOverlayItems.clear();

            districtOverlayItems.clear();
            cityOverlayItems.clear();
            provinceOverlayItems.clear();
        }
        currentZoom = mapStatus.zoom;
        if (cities != null && cities.size() > 0) {
            // Example: zoom 9 draws provinces, 12 draws cities, 14.5 draws areas and 16 draws
            // points. With no region list loaded, single points are drawn at every zoom.
            if (currentZoom < 10.8f) {
                refreshProvinceMarkers(mapStatus);
            } else if (currentZoom < 13.8f) {
                refreshCityMarkers(mapStatus);
            } else if (currentZoom < 15.5f) {// 区
                refreshDistrictMarkers(mapStatus);
            } else {
                refreshPointMarkers(mapStatus);
            }
        } else {
            refreshPointMarkers(mapStatus);
        }
    }

    /**
     * 缩放级别小于 10.8f 时刷新省marker
     */
    private void refreshProvinceMarkers(MapStatus mapStatus) {
        LatLngBounds bounds = mapStatus.bound;
        // 扩展显示区域
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 4;
        double dy = (bounds.northeast.latitude - bounds.southwest.latitude) / 4;
        LatLng extendedNortheast = new LatLng(bounds.northeast.latitude + dy,
                bounds.northeast.longitude + dx);
        LatLng extendedSouthwest = new LatLng(bounds.southwest.latitude - dy,
                bounds.southwest.longitude - dx);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(extendedNortheast);
        builder.include(extendedSouthwest);
        LatLngBounds extendedBounds = builder.build();
        ArrayList<ParkingSpot> noCache = new ArrayList<ParkingSpot>();
        HashMap<String, ParkingSpot> cache = new HashMap<String, ParkingSpot>();
        for (ParkingSpot p : provinces) {
            if (extendedBounds.contains(new LatLng(p.latitude, p.longitude))) {
                noCache.add(p);
                cache.put(p.spotId, p);
            }
        }
        List<Overlay> toBeDeleteOverlayItems = new ArrayList<Overlay>();
        // Walks backwards so removals do not shift the indices still to visit. Only zIndex 1
        // markers, the image ones, are kept; text fallbacks use zIndex 2 and are rebuilt each
        // time, so a newly cached image can replace them.
        for (int index = provinceOverlayItems.size() - 1; index >= 0; index--) {
            ParkingSpot p = cache.get(provinceOverlayItems.get(index).spotId);
            if (p != null && overlays.get(index) != null && overlays.get(index).getZIndex() == 1) {
                noCache.remove(p);
                provinceOverlayItems.remove(index);
                provinceOverlayItems.add(index,
                        p);
            } else {
                toBeDeleteOverlayItems.add(overlays.get(index));
                provinceOverlayItems.remove(index);
                overlays.remove(index);
            }
        }
        List<OverlayOptions> newOverlayOptions = new ArrayList<OverlayOptions>();
        // New markers are appended to both lists in the same order, so item i stays paired with
        // overlay i.
        for (int index = 0; index < noCache.size(); index++) {
            ParkingSpot p = noCache.get(index);
            newOverlayOptions.add(createCityMarker(new LatLng(p.latitude, p.longitude), 1, p.iconUrl, p.spotName));
            provinceOverlayItems.add(p);
        }
        List<Overlay> newOverlays = baiduMap.addOverlays(newOverlayOptions);
        overlays.addAll(newOverlays);

        // Stale markers leave the map only after the new ones have been added.
        for (int i = 0; i < toBeDeleteOverlayItems.size(); i++) {
            toBeDeleteOverlayItems.get(i).remove();
        }

    }

    /**
     * 缩放级别小于 13.8f 时刷新市的marker
     */
    private void refreshCityMarkers(MapStatus mapStatus) {
        LatLngBounds bounds = mapStatus.bound;
        // 扩展显示区域
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 4;
        double dy = (bounds.northeast.latitude - bounds.southwest.latitude) / 4;
        LatLng extendedNortheast = new LatLng(bounds.northeast.latitude + dy,
                bounds.northeast.longitude + dx);
        LatLng extendedSouthwest = new LatLng(bounds.southwest.latitude - dy,
                bounds.southwest.longitude - dx);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(extendedNortheast);
        builder.include(extendedSouthwest);

        LatLngBounds extendedBounds = builder.build();

        ArrayList<District> noCache = new ArrayList<District>();// 判断坐标是否在范围内
        HashMap<String, District> cache = new HashMap<String, District>();
        for (District p : cities) {
            if (extendedBounds.contains(new LatLng(p.latitude, p.longitude))) {
                // Cities with no count entry have no loaded points and get no marker.
                if (cityCounts.get(p.id) != null) {
                    noCache.add(p);
                    cache.put(p.id, p);
                }
            }
        }
        List<Overlay> toBeDeleteOverlayItems = new ArrayList<Overlay>();
        for (int index = cityOverlayItems.size() - 1; index >= 0; index--) {
            District district = cityOverlayItems.get(index);
            District p = cache.get(district.id);
            // The count lookup cannot be null here, because cache only holds ids that have a
            // count. A kept marker must also show the same count it was drawn with, its carCount.
            if (p != null && district.carCount == cityCounts.get(district.id)) {
                noCache.remove(p);
                cityOverlayItems.remove(index);
                cityOverlayItems.add(index,
                        p);
            } else {
                toBeDeleteOverlayItems.add(overlays.get(index));
                cityOverlayItems.remove(index);
                overlays.remove(index);
            }
        } // 新增的覆盖物要加入到列表中
        List<OverlayOptions> newOverlayOptions = new ArrayList<OverlayOptions>();
        for (int index = 0; index < noCache.size(); index++) {
            District p = noCache.get(index);
            // The count is copied into carCount so the next refresh can tell whether the icon's
            // number is out of date.
            Integer count = cityCounts.get(p.id);
            if (count == null) {
                p.carCount = 0;
            } else {
                p.carCount = count;
            }
            newOverlayOptions.add(createCountMarker(new LatLng(p.latitude, p.longitude), 1, p.name, p.carCount));
            cityOverlayItems.add(p);
        }
        List<Overlay> newOverlays = baiduMap.addOverlays(newOverlayOptions);
        overlays.addAll(newOverlays);
        for (int i = 0; i < toBeDeleteOverlayItems.size(); i++) {
            toBeDeleteOverlayItems.get(i).remove();
        }
    }

    /** 刷新停车点覆盖物 */
    private void refreshPointMarkers(MapStatus mapStatus) {
        // Unlike the region layers, every point in the extended area is drawn, including points
        // with zero available.
        LatLngBounds bounds = mapStatus.bound;
        // 扩展显示区域
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 4;
        double dy = (bounds.northeast.latitude - bounds.southwest.latitude) / 4;
        LatLng extendedNortheast = new LatLng(bounds.northeast.latitude + dy,
                bounds.northeast.longitude + dx);
        LatLng extendedSouthwest = new LatLng(bounds.southwest.latitude - dy,
                bounds.southwest.longitude - dx);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(extendedNortheast);
        builder.include(extendedSouthwest);

        LatLngBounds extendedBounds = builder.build();
        ArrayList<AroundPoint> noCache = new ArrayList<AroundPoint>();// 判断坐标是否在范围内
        HashMap<String, AroundPoint> cache = new HashMap<String, AroundPoint>();
        for (AroundPoint p : aroundPoints) {
            if (extendedBounds.contains(new LatLng(p.latitude, p.longitude))) {
                noCache.add(p);
                cache.put(p.pointId, p);
            }
        }
        List<Overlay> toBeDeleteOverlayItems = new ArrayList<Overlay>();
        for (int index = pointOverlayItems.size() - 1; index >= 0; index--) {
            AroundPoint p1 = pointOverlayItems.get(index);
            AroundPoint p2 = cache.get(p1.pointId);
            // A marker is kept when the point is still in range and its available count is
            // unchanged; the list then holds the new object. A changed count rebuilds the marker,
            // because the number is part of the icon.
            if (p2 != null && p1.availableNum == p2.availableNum) {
                noCache.remove(p2);
                pointOverlayItems.remove(index);
                pointOverlayItems.add(index,
                        p2);
            } else {
                toBeDeleteOverlayItems.add(overlays.get(index));
                pointOverlayItems.remove(index);
                overlays.remove(index);
            }
        } // 新增的覆盖物要加入到列表中
        List<OverlayOptions> newOverlayOptions = new ArrayList<OverlayOptions>();
        for (AroundPoint p : noCache) {
            // A point matching the selection is drawn with the selected icon, and the selection is
            // rebound to this object so later indexOf lookups find it.
            if (selectedPoint != null && selectedPoint.pointId.equals(p.pointId)) {
                selectedPoint = p;
                newOverlayOptions.add(createSelectedOverlay(p.iconType,
                        new LatLng(p.latitude, p.longitude), p.availableNum));
            } else {
                newOverlayOptions.add(createPointOverlay(p.iconType,
                        new LatLng(p.latitude, p.longitude), p.availableNum));
            }
            pointOverlayItems.add(p);
        }
        List<Overlay> addedOverlays = baiduMap.addOverlays(newOverlayOptions);
        overlays.addAll(addedOverlays);
        for (int i = 0; i < toBeDeleteOverlayItems.size(); i++) {
            toBeDeleteOverlayItems.get(i).remove();
        }
    }

    /** 有缓存图片时用图片作图标，否则先加载图片并用名称作图标 */
    private OverlayOptions createCityMarker(LatLng latLng, int zIndex, String iconUrl, String cityName) {
        // The iconUrl field serves as the image key here. A cache miss starts a load and falls
        // back to a text marker for now.
        Bitmap bitmap = getCachedBitmap(iconUrl);
        OverlayOptions options = null;
        if (bitmap != null) {
            cityMarkerIcon.setImageBitmap(bitmap);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(cityMarkerView);
            options = new MarkerOptions().position(latLng)
                    .icon(markerIcon).anchor(0.5f, 0.5f).zIndex(zIndex);
        } else {
            ImageLoader.getInstance().loadImage(iconUrl, this);
            // The text fallback sits at zIndex + 1. refreshProvinceMarkers keeps only zIndex 1
            // markers, so this text marker is replaced once the image is cached.
            options = createNameMarker(latLng, zIndex + 1, cityName);
        }
        return options;
    }

    private OverlayOptions createNameMarker(LatLng latLng, int zIndex, String cityName) {
        View v;
        // Names longer than four characters use the small-text layout, and the count is hidden.
        // Example: a two-character name uses the district view, while a five-character name uses
        // the small one.
        if (cityName != null && cityName.length() > 4) {
            v = smallTextMarkerView;
            smallNameText.setText(cityName);
            smallCountText.setVisibility(View.GONE);
        } else {
            v = districtMarkerView;
            districtNameText.setText(cityName);
            districtCountText.setVisibility(View.GONE);
        }
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(v);
        return new MarkerOptions().position(latLng)
                .icon(markerIcon).anchor(0.5f, 0.5f).zIndex(zIndex);
    }

    /**
     * Same layout choice as createNameMarker, but with the count shown. Example: a count of 7
     * reads as "7辆".
     */
    private OverlayOptions createCountMarker(LatLng latLng, int zIndex, String name, int count) {
        View v;
        if (name != null && name.length() > 4) {
            v = smallTextMarkerView;
            smallNameText.setText(name);
            smallCountText.setText(count + "辆");
        } else {
            v = districtMarkerView;
            districtNameText.setText(name);
            districtCountText.setText(count + "辆");
        }
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(v);
        return new MarkerOptions().position(latLng)
                .icon(markerIcon).anchor(0.5f, 0.5f).zIndex(zIndex);
    }

    /**
     * 缩放级别小于 15.5f 时刷新区的marker
     */
    private void refreshDistrictMarkers(MapStatus mapStatus) {
        LatLngBounds bounds = mapStatus.bound;
        // 扩展显示区域
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 4;
        double dy = (bounds.northeast.latitude - bounds.southwest.latitude) / 4;
        LatLng extendedNortheast = new LatLng(bounds.northeast.latitude + dy,
                bounds.northeast.longitude + dx);
        LatLng extendedSouthwest = new LatLng(bounds.southwest.latitude - dy,
                bounds.southwest.longitude - dx);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(extendedNortheast);
        builder.include(extendedSouthwest);

        LatLngBounds extendedBounds = builder.build();

        ArrayList<Area> noCache = new ArrayList<Area>();// 判断坐标是否在范围内
        HashMap<String, Area> cache = new HashMap<String, Area>();
        for (District r : cities) {
            for (Area p : r.areas) {
                if (extendedBounds.contains(new LatLng(p.latitude, p.longitude))) {
                    if (districtCounts.get(p.id) != null) {
                        noCache.add(p);
                        cache.put(p.id, p);
                    }
                }
            }
        }
        List<Overlay> toBeDeleteOverlayItems = new ArrayList<Overlay>();
        for (int index = districtOverlayItems.size() - 1; index >= 0; index--) {
            Area gp = districtOverlayItems.get(index);
            Area p = cache.get(gp.id);
            // carCount holds the count the marker was drawn with. A changed count forces a new
            // marker because the count is baked into the icon.
            if (p != null && gp.carCount == districtCounts.get(gp.id)) {
                noCache.remove(p);
                districtOverlayItems.remove(index);
                districtOverlayItems.add(index,
                        p);
            } else {
                toBeDeleteOverlayItems.add(overlays.get(index));
                districtOverlayItems.remove(index);
                overlays.remove(index);
            }
        } // 新增的覆盖物要加入到列表中
        List<OverlayOptions> newOverlayOptions = new ArrayList<OverlayOptions>();
        for (int index = 0; index < noCache.size(); index++) {
            Area p = noCache.get(index);
            Integer count = districtCounts.get(p.id);
            if (count == null) {
                p.carCount = 0;
            } else {
                p.carCount = count;
            }
            newOverlayOptions.add(createCountMarker(new LatLng(p.latitude, p.longitude), 1, p.name, p.carCount));
            districtOverlayItems.add(p);
        }
        List<Overlay> newOverlays = baiduMap.addOverlays(newOverlayOptions);
        overlays.addAll(newOverlays);
        for (int i = 0; i < toBeDeleteOverlayItems.size(); i++) {
            toBeDeleteOverlayItems.get(i).remove();
        }
    }

    /** 把之前选中的Marker恢复为普通图标 */
    private void refreshSelectedMarker(AroundPoint previousSelection) {
        // Used before changing the selection. It swaps the old selection's marker back to the
        // normal icon at the same index, and does nothing when the point is not in the drawn point
        // layer.
        if (previousSelection != null) {
            int index = pointOverlayItems.indexOf(previousSelection);
            if (index != -1 && index < overlays.size()) {
                Overlay o = overlays.get(index);
                o.remove();
                OverlayOptions options = createPointOverlay(previousSelection.iconType, new LatLng(previousSelection.latitude,
                        previousSelection.longitude), previousSelection.availableNum);
                Overlay overlay = baiduMap.addOverlay(options);
                overlays.remove(index);
                overlays.add(index, overlay);
            }
        }
    }

    private OverlayOptions createPointOverlay(int iconType, LatLng latLng, int availableNum) {
        // Counts above 10 are all stored as 11 so they share one cached icon. Example: 25 becomes
        // 11, which formatCount shows as "10+"; 10 stays 10.
        if (availableNum > 10) {
            availableNum = 11;
        }
        if (pointMarkerCache.get(iconType) == null) {// 先查缓存
            Map<Integer, BitmapDescriptor> map = new HashMap<Integer, BitmapDescriptor>();
            View v = createMarkerView(iconType, false, availableNum);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(v);
            map.put(availableNum, markerIcon);
            pointMarkerCache.put(iconType, map);
        } else if (pointMarkerCache.get(iconType).get(availableNum) == null) {
            View v = createMarkerView(iconType, false, availableNum);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(v);
            pointMarkerCache.get(iconType).put(availableNum, markerIcon);
        }
        // The icon now exists in the cache for this type and count, whichever branch above ran.
        return new MarkerOptions().position(latLng)
                .icon(pointMarkerCache.get(iconType).get(availableNum)).zIndex(1);

    }

    private MarkerOptions createSelectedOverlay(int iconType, LatLng position, int availableNum) {
        // Same capping and two-level caching as createPointOverlay, but in a separate cache with
        // the selected artwork.
        if (availableNum > 10) {
            availableNum = 11;
        }// 先查缓存
        if (selectedMarkerCache.get(iconType) == null) {
            Map<Integer, BitmapDescriptor> map = new HashMap<Integer, BitmapDescriptor>();
            View v = createMarkerView(iconType, true, availableNum);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(v);
            map.put(availableNum, markerIcon);
            selectedMarkerCache.put(iconType, map);
        } else if (selectedMarkerCache.get(iconType).get(availableNum) == null) {
            View v = createMarkerView(iconType, true, availableNum);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(v);
            selectedMarkerCache.get(iconType).put(availableNum, markerIcon);
        }
        return new MarkerOptions().position(position)
                .icon(selectedMarkerCache.get(iconType).get(availableNum)).zIndex(1);
    }

    /** 创建marker */
    private View createMarkerView(int iconType, boolean isSelected, int availableNum) {
        // Inflates a fresh view on each call instead of using the shared views from initViews,
        // because each result is cached as its own icon.
        View markerView = inflateHolidayMarker();
        ImageView iconIv = (ImageView) markerView.findViewById(R.id.iv_icon);
        TextView countTv = (TextView) markerView.findViewById(R.id.tv_num);
        bindMarkerView(iconType, isSelected, availableNum, iconIv, countTv);
        return markerView;
    }

    /**
     * Sizes the icon and badge with the same ratios as the holiday view in initViews. It uses the
     * per-type bitmap from AppManager when there is one, and otherwise the default normal or
     * selected drawable.
     */
    private void bindMarkerView(int iconType, boolean isSelected, int availableNum, ImageView iconIv, TextView countTv) {
        ViewGroup.LayoutParams iconParams = iconIv.getLayoutParams();
        iconParams.width = (int) (0.2296f * AppManager.getInstance().getScreenWidth());
        iconParams.height = (int) (0.6129f * iconParams.width);
        iconIv.setLayoutParams(iconParams);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) countTv.getLayoutParams();
        tvParams.width = (int) (0.2096f * iconParams.width);
        tvParams.height = tvParams.width;
        tvParams.setMargins((int) (0.62f * iconParams.width), 0, 0, 0);
        countTv.setLayoutParams(tvParams);
        Bitmap bitmap = AppManager.getInstance().getFirstMarkerBitmap(iconType, isSelected);
        if (bitmap != null) {
            iconIv.setImageBitmap(bitmap);
        } else {
            if (isSelected) {
                iconIv.setImageResource(R.drawable.main_page_marker_s);
            } else {
                iconIv.setImageResource(R.drawable.main_page_marker_n);
            }
        }
        countTv.setText(formatCount(availableNum));
    }

    private View inflateHolidayMarker() {
        View markerView = layoutInflater.inflate(R.layout.view_custom_holiday_marker, null);
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return markerView;
    }

    /**
     * Only values above 10 turn into "10+". The callers pass 11 for any larger count.
     */
    private String formatCount(int availableNum) {
        if (availableNum > 10) {
            return "10+";
        }
        return String.valueOf(availableNum);
    }

    @Override
    public void onLoadingStarted(String uri, View view) {
    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason reason) {
    }

    /**
     * 异步加载图标完成
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // 缓存图片
        if (loadedImage != null) {
            cacheBitmap(imageUri, loadedImage);
        }
        // Redraws only when the snapped zoom is the province band, the only layer that uses these
        // images.
        if (baiduMap != null && MapUtils.snapZoomLevel(baiduMap.getMapStatus().zoom) == 10.8f) {
            // 刷新地图
            refreshMarkers(baiduMap.getMapStatus());
        }
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }

    /**
     * Soft references let the VM free the images under memory pressure. A cleared entry then reads
     * as null, and createCityMarker loads it again.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    public void cacheBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
    }

    public Bitmap getCachedBitmap(String key) {
        // Returns null for an unknown key, and also for a known key whose bitmap has been
        // collected.
        SoftReference<Bitmap> sr = bitmapCache.get(key);
        if (sr == null) {
            return null;
        }
        return bitmapCache.get(key).get();
    }
}
