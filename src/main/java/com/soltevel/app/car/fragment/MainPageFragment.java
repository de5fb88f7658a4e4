/*
 * Shows a Baidu map of car pick-up points around the user, lets them pick a start and an end
 * point, and asks the server for cars. The location listener fills lastLocation, and
 * refreshAroundPoints and a 20-second loop in uiHandler then fetch points on a four-thread
 * executor. Results go into the shared static aroundPoints list and through onAroundPointsLoaded
 * into onMapStatusChanged. That method draws city, district, area or point markers by zoom,
 * keeping the overlays list index-aligned with the matching item list. The map objects exist only
 * from onStart on, because the child map fragment is committed in onCreateView.
 */
package com.soltevel.app.car.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.base.sdk.net.http.ApiRequest;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.net.http.SyncHttpClient;
import com.blankj.utilcode.util.ConvertUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.activity.AroundPointListActivity;
import com.soltevel.app.car.activity.ChargingPileActivity;
import com.soltevel.app.car.activity.ChooseCarActivity;
import com.soltevel.app.car.activity.ChooseCarSearchPOIActivity;
import com.soltevel.app.car.activity.HomeActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.MsgActivity;
import com.soltevel.app.car.activity.NearbyPointActivity;
import com.soltevel.app.car.activity.PanoramaWebViewActvity;
import com.soltevel.app.car.activity.PayOrderActivity;
import com.soltevel.app.car.activity.PaySelfServiceListActivity;
import com.soltevel.app.car.activity.ShowCreditCardActivity;
import com.soltevel.app.car.activity.UntreatedIllegalActivity;
import com.soltevel.app.car.activity.WebViewActivityWithShareByYii;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.Area;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.District;
import com.soltevel.app.car.entity.ScanResult;
import com.soltevel.app.car.entity.event.MarkerLoadFinishEvent;
import com.soltevel.app.car.manager.CustomerServiceManager;
import com.soltevel.app.car.request.AddAlertRequest;
import com.soltevel.app.car.request.AroundPointRequest2;
import com.soltevel.app.car.request.ChooseCarRequest;
import com.soltevel.app.car.request.DistrictStreetRequest;
import com.soltevel.app.car.request.ScanCodeRequest;
import com.soltevel.app.car.request.UnreadCountRequest;
import com.soltevel.app.car.request.UserInfoRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.MapUtils;
import com.soltevel.app.car.utils.MapUtils2;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonHasPicDialog;
import com.zxing.client.CaptureActivity;

import java.lang.ref.SoftReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * The fragment is its own listener for view clicks, reverse geocoding, walking route plans and
 * image loads, so every callback below runs against the same fields. Marker state, the selected
 * start and end points and the current city are all kept in fields and changed in place by these
 * callbacks.
 */
public class MainPageFragment extends BaseFragment implements View.OnClickListener, OnGetGeoCoderResultListener,
        OnGetRoutePlanResultListener, ImageLoadingListener {
    /**
     * Message codes for uiHandler. MSG_REQUEST_AROUND drives a loop that fetches points again
     * every 20 s. MSG_LOCATION_TIMEOUT ends a locate the user asked for, 1.5 s after
     * requestLocate.
     */
    private static final int MSG_REQUEST_AROUND = 1;
    private static final int MSG_LOCATION_TIMEOUT = 2;

    /**
     * Public and static, so the list outlives any one fragment. It is refilled in place (clear
     * then addAll) on each successful around-point response, sorted nearest first in
     * onAroundPointsLoaded, and emptied in onDestroy.
     */
    public static List<AroundPoint> aroundPoints = new ArrayList<>();
    private TextView useCarButton;
    private RelativeLayout pointDistanceLayout;
    private TextView distanceKeyView;
    private TextView distanceValueView;
    /**
     * The point currently highlighted on the map and used as the trip's start. After each reload
     * it is re-pointed to the fresh object with the same pointId, so identity checks against list
     * items keep working.
     */
    private AroundPoint selectedPoint;
    /**
     * Comma-joined ids of every loaded point within 1000 m, for example "p1,p2". It is empty when
     * none is that close, and it is what the no-car alert uses when no single point is selected.
     */
    private String nearbyPointIds;
    /**
     * True from requestLocate until the first good fix arrives or MSG_LOCATION_TIMEOUT fires,
     * whichever comes first. Only while it is true does a fix recenter the map or switch city.
     */
    private boolean locateRequested;
    private BaseDialog unpaidJourneyDialog;
    private BaseDialog unpaidFeeDialog;
    private BaseDialog creditDialog;
    private BaseDialog illegalRecordDialog;
    private BaseDialog noCarNoticeDialog;
    /**
     * Null until the first around-point response supplies one. After that it changes when a city
     * marker is tapped, when reverse geocoding of the map centre finds another known city, in
     * selectPoint, or when the app's selected city differs after a locate.
     */
    private String currentCityId;
    private List<District> districts;
    private LinearLayout pointsLayout;
    /**
     * Largest x and y for the draggable AR button. They are measured once from rootGroupLayout on
     * its first pre-draw, and arMaxY is kept 20 dp above the bottom.
     */
    private int arMaxX;
    private int arMaxY;
    /**
     * Raw screen position of the previous touch event. Each ACTION_MOVE moves the button by the
     * change since that event, not since the press.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Raw screen position at ACTION_DOWN. It is used only for the tap test on release.
     */
    private float downX;
    private float downY;
    /**
     * A point to select once its city's points have loaded. selectPoint sets it for a point in
     * another city, and onAroundPointsLoaded consumes and clears it.
     */
    private String pendingPointId;
    /**
     * Zoom of the last map status drawn. A change of zoom level against it empties the map and all
     * marker lists before drawing the new tier.
     */
    private float currentZoom;
    private ImageButton rightTitleButton;
    private TextView startPointNameView;
    private TextView endPointNameView;
    private CheckBox sameAsStartCheckBox;
    private LinearLayout bottomLayout;
    private LinearLayout bottomWrapLayout;
    /**
     * Trip ends shown in the bottom panel. The end point may be null (name cleared), and the
     * same-as-start checkbox is kept checked while the end's pointId equals the selected point's.
     */
    private AroundPoint startPoint;
    private AroundPoint endPoint;
    private BitmapDescriptor panoramaWindowIcon;
    private String scanCarCode;
    private View newMsgDot;
    private MyLocationConfiguration myLocationConfig;
    private ExecutorService executor;
    private SyncHttpClient httpClient;
    /**
     * Every task given to the executor is added here, so that shutdownExecutor can cancel it.
     */
    private AbstractList<Future<?>> futures;
    private DisplayImageOptions displayOptions;
    private LayoutInflater layoutInflater;
    private View chargingPileButton;
    /**
     * Marker pixel sizes derived from the screen width in initMarkerViews. They set the icon and
     * badge sizes of every point marker and the InfoWindow offset.
     */
    private int markerWidth;
    private int markerHeight;
    private int badgeSize;
    private int badgeMarginLeft;
    /**
     * Result of the last point load, as seen from the user's position. It is read by the use-car
     * click when nothing is selected.
     */
    private CarStatus carStatus;
    private ImageView arButton;
    private RelativeLayout rootGroupLayout;
    /**
     * Icon for the user's own position. It is passed to the map in myLocationConfig and recycled
     * in onDestroy.
     */
    BitmapDescriptor locationIcon;
    private SupportMapFragment mapFragment;
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private GeoCoder geoCoder;
    private MapView mapView;
    private BaiduMap baiduMap;
    private BDLocation lastLocation;

    // 独立店点击
    private View districtMarkerView;
    /**
     * TextViews inside the shared district marker view. They are filled just before the view is
     * rendered into a BitmapDescriptor, so one inflated view serves every district and city name
     * marker.
     */
    private TextView districtNameView;
    private TextView districtCountView;

    // 小网点点击
    private View smallDistrictMarkerView;
    /**
     * The same pair for the small-text layout, which is used when a name is longer than 4
     * characters.
     */
    private TextView smallDistrictNameView;
    private TextView smallDistrictCountView;

    // 城市点击
    private View cityMarkerView;
    /**
     * Image slot of the shared city marker view. createCityMarker sets a cached icon bitmap here
     * and then renders the whole view.
     */
    private ImageView cityMarkerImage;

    /**
     * Icon cache for unselected point markers, keyed by iconType and then by car count capped at
     * 11. For example, iconType 2 with 15 cars and with 30 cars share the entry [2][11], drawn as
     * "10+". redrawMarkers empties it.
     */
    private Map<Integer, Map<Integer, BitmapDescriptor>> unselectedPinIcons = new HashMap<>();
    /**
     * The same cache for the selected look of a point marker.
     */
    private Map<Integer, Map<Integer, BitmapDescriptor>> selectedPinIcons = new HashMap<>();
    /**
     * Fixed 12-slot descriptor arrays. onDestroy recycles each non-null slot and nulls it.
     */
    private BitmapDescriptor[] unselectedPinBitmapList = new BitmapDescriptor[12];
    private BitmapDescriptor[] selectedPinBitmapList = new BitmapDescriptor[12];
    private BitmapDescriptor[] unselectedBubbleBitmapList = new BitmapDescriptor[12];
    private BitmapDescriptor[] selectedBubbleBitmapList = new BitmapDescriptor[12];
    private BitmapDescriptor[] smallPinIcon = new BitmapDescriptor[12];
    private BitmapDescriptor[] cityPinIcon = new BitmapDescriptor[12];
    /**
     * First route line of the last successful walking search.
     */
    private RouteLine currentRouteLine = null;
    // 用于显示规划线路图层
    private OverlayManager routeOverlay = null;
    RoutePlanSearch routePlanSearch = null;
    /**
     * Available cars summed per districtId and per areaId over the loaded points, rebuilt on every
     * load. District and area markers are drawn only for ids that have an entry here.
     */
    private HashMap<String, Integer> carCountPerDistrict = new HashMap<>();
    private HashMap<String, Integer> carCountPerArea = new HashMap<>();
    /**
     * Cities from the district response. They drive the city tier markers, city lookups by name
     * and moveToCity.
     */
    private List<ParkingSpot> cities = new ArrayList<>();
    /**
     * Icon bitmaps by URL, held through soft references so the garbage collector may drop them
     * under memory pressure. A dropped entry reads as null and makes createCityMarker load the
     * image again.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * Request code for the credit card page opened from the credit dialog.
     */
    private int creditCardRequestCode = 1000;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Both message kinds touch views and the map.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Poll tick: fetch points for the last fix, if there is one, and schedule the next
            // tick. removeMessages first means a new tick replaces any pending one instead of
            // adding a second loop.
            if (msg.what == MSG_REQUEST_AROUND) {
                if (MainPageFragment.this.lastLocation != null) {
                    MainPageFragment.this.requestAroundPoints(MainPageFragment.this.lastLocation.getLongitude(),
                            MainPageFragment.this.lastLocation.getLatitude(), MainPageFragment.this.lastLocation.getCity(),
                            MainPageFragment.this.lastLocation.getAddrStr(), MainPageFragment.this.currentCityId);
                }
                removeMessages(MSG_REQUEST_AROUND);
                sendEmptyMessageDelayed(MSG_REQUEST_AROUND, 20000L);
            } else if (msg.what == MSG_LOCATION_TIMEOUT && MainPageFragment.this.locateRequested) {
                MainPageFragment.this.locateRequested = false;
                MainPageFragment.this.hideLoading();
                removeMessages(MSG_REQUEST_AROUND);
                sendEmptyMessageDelayed(MSG_REQUEST_AROUND, 20000L);
                // Double.MIN_VALUE in either coordinate is treated as "no coordinate" here and in
                // the other location checks.
                if (MainPageFragment.this.lastLocation != null && MainPageFragment.this.baiduMap != null
                        && MainPageFragment.this.lastLocation.getLatitude() != Double.MIN_VALUE
                        && MainPageFragment.this.lastLocation.getLongitude() != Double.MIN_VALUE) {
                    MainPageFragment.this.updateMyLocation();
                    MapUtils2.animateToLatLng(MainPageFragment.this.baiduMap,
                            new LatLng(MainPageFragment.this.lastLocation.getLatitude(),
                                    MainPageFragment.this.lastLocation.getLongitude()));
                }
            }
        }
    };
    /**
     * Set once the AR bounds have been measured, so later pre-draw passes skip the measurement.
     */
    private boolean arSizeGotten = false;
    /**
     * Items behind the markers now on the map. Entry i of overlays belongs to entry i of the item
     * list for the tier being drawn, so every removal or insertion must be done at the same index
     * in both lists.
     */
    private List<ParkingSpot> cityOverlayItems = new ArrayList<>();
    private List<District> districtOverlayItems = new ArrayList<>();
    private List<Area> areaOverlayItems = new ArrayList<>();
    private List<AroundPoint> pointOverlayItems = new ArrayList<>();
    private List<Overlay> overlays = new ArrayList<>();

    @Override
    public void onLoadingStarted(String url, View view) {}

    @Override
    public void onLoadingFailed(String url, View view, FailReason reason) {}

    /**
     * Soft-caches each loaded icon. When the snapped zoom equals 10.8, the level the marker-click
     * code treats as the city level, the map is redrawn so city name placeholders can turn into
     * icon markers.
     */
    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        if (bitmap != null) {
            cacheBitmap(url, bitmap);
        }
        if (bitmap != null && baiduMap != null && baiduMap.getMapStatus() != null
                && MapUtils.snapZoomLevel(baiduMap.getMapStatus().zoom) == 10.8F) {
            onMapStatusChanged(baiduMap.getMapStatus());
        }
    }

    @Override
    public void onLoadingCancelled(String url, View view) {}

    /**
     * Sets up non-view helpers before any view exists. The EventBus registration is undone in
     * onDestroy, and the executor created here must exist before any request method runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        layoutInflater = LayoutInflater.from(getContext());
        httpClient = new SyncHttpClient();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        initGeoCoder();
        initRouteSearch();
        initExecutor();
    }

    /**
     * Four worker threads run the blocking around-point and district requests.
     */
    private void initExecutor() {
        futures = new ArrayList<>();
        executor = Executors.newFixedThreadPool(4);
    }

    /**
     * cancel(true) interrupts tasks that are still running, and shutdownNow stops the pool. A pool
     * that is already shut down is left alone.
     */
    private void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            for (Future<?> future : futures) {
                if (!future.isCancelled()) {
                    future.cancel(true);
                }
            }
            executor.shutdownNow();
        }
    }

    /**
     * initMarkerViews must come before initViews, because initViews looks up TextViews inside the
     * inflated marker views and the marker sizes are set there. initMap only commits the map
     * fragment, so baiduMap is still null until onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(com.soltevel.app.car.R.layout.fragment_main_page, null);
        initMarkerViews(inflater);
        initViews(view);
        initMap();
        initTitleBar(view);
        return view;
    }

    /**
     * Location setup and the user-info request need the created view. The AR button and the
     * my-location icon depend on views built in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLocation();
        requestUserInfo();
    }

    /**
     * Both views are inflated once and reused for every name or region marker, since each marker
     * is rendered to a bitmap before the view is refilled.
     */
    private void initDistrictMarkerViews(LayoutInflater inflater) {
        districtMarkerView = inflater.inflate(com.soltevel.app.car.R.layout.view_custom_district_marker, null);
        smallDistrictMarkerView = inflater.inflate(com.soltevel.app.car.R.layout.view_custom_district_marker_small_text, null);
    }

    /**
     * A new view on every call, because each cached point icon is rendered from its own view with
     * its own icon and count.
     */
    private View inflatePointMarkerView() {
        View view = layoutInflater.inflate(com.soltevel.app.car.R.layout.view_custom_holiday_marker, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The city icon is sized to AppManager's marker dimensions before it is rendered into city
     * markers.
     */
    private void initCityMarkerView(LayoutInflater inflater) {
        cityMarkerView = inflater.inflate(com.soltevel.app.car.R.layout.view_custom_city_marker, null);
        cityMarkerImage = (ImageView) cityMarkerView.findViewById(com.soltevel.app.car.R.id.iv);
        ViewGroup.LayoutParams layoutParams = cityMarkerImage.getLayoutParams();
        layoutParams.height = AppManager.getInstance().getMarkerHeight();
        layoutParams.width = AppManager.getInstance().getMarkerWidth();
        cityMarkerImage.setLayoutParams(layoutParams);
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Example on a 1080 px wide screen: markerWidth = (int)(1080 × 0.2296) = 247, markerHeight =
     * (int)(247 × 0.6129) = 151, badgeSize = (int)(247 × 0.2096) = 51, and badgeMarginLeft =
     * (int)(247 × 0.62) = 153.
     */
    private void initMarkerViews(LayoutInflater inflater) {
        initDistrictMarkerViews(inflater);
        initCityMarkerView(inflater);
        initLocationIcon();
        markerWidth = (int) (AppManager.getInstance().getScreenWidth() * 0.2296F);
        markerHeight = (int) (markerWidth * 0.6129F);
        badgeSize = (int) (markerWidth * 0.2096F);
        badgeMarginLeft = (int) (markerWidth * 0.62F);
    }

    /**
     * Sent only for a user with a non-empty userId. A status 0 reply may show the AR button, and
     * the loading indicator is hidden only while the fragment is still attached to a live
     * activity.
     */
    private void requestUserInfo() {
        if (AppManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().userId)) {
            UserInfoRequest request = new UserInfoRequest();
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    if (MainPageFragment.this.getActivity() != null
                            && !MainPageFragment.this.getActivity().isFinishing() && MainPageFragment.this.isAdded()) {
                        MainPageFragment.this.hideLoading();
                        if (result.status == 0) {
                            MainPageFragment.this.showArButton();
                        }
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * The button is shown only for a user with a userId and a non-empty arAccess, on API 18 or
     * later. Otherwise it keeps its layout visibility and gets no touch handling.
     */
    private void showArButton() {
        if (AppManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().userId)
                && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().arAccess) && Build.VERSION.SDK_INT >= 18) {
            arButton.setVisibility(View.VISIBLE);
            // Reads the root layout's measured size on the first pre-draw, when measurement is
            // done. Returning true lets that frame draw, and the listener stays registered but
            // does nothing once arSizeGotten is set.
            rootGroupLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!MainPageFragment.this.arSizeGotten) {
                        MainPageFragment.this.arMaxY = MainPageFragment.this.rootGroupLayout.getMeasuredHeight()
                                - ConvertUtils.dp2px(20.0F);
                        MainPageFragment.this.arMaxX = MainPageFragment.this.rootGroupLayout.getMeasuredWidth();
                        MainPageFragment.this.arSizeGotten = true;
                    }
                    return true;
                }
            });
            // 可拖动的 AR 入口，轻点时打开活动页
            arButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @TargetApi(11)
                public boolean onTouch(View view, MotionEvent event) {
                    // Lower clamp for x, used by the ternary in the ACTION_MOVE case.
                    float minX = 0.0F;
                    boolean handled;
                    switch (event.getActionMasked()) {
                        // ACTION_DOWN records the origin for both the drag delta and the
                        // tap test. Returning true keeps later events coming to this listener.
                        case MotionEvent.ACTION_DOWN:
                            {
                                MainPageFragment.this.lastTouchX = event.getRawX();
                                MainPageFragment.this.lastTouchY = event.getRawY();
                                MainPageFragment.this.downX = event.getRawX();
                                MainPageFragment.this.downY = event.getRawY();
                                MainPageFragment.this.arButton.setAlpha(0.5F);
                                handled = true;
                                break;
                            }
                        // On ACTION_UP and ACTION_CANCEL, less than 3 px of movement on
                        // both axes since the press counts as a tap and opens the AR page.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            {
                                MainPageFragment.this.arButton.setAlpha(1.0F);
                                // Example: pressed at (100, 200) and released at (102, 201) gives
                                // dx = -2 and dy = -1, both under 3, so the release opens the AR
                                // page.
                                float dx = MainPageFragment.this.downX - event.getRawX();
                                float dy = MainPageFragment.this.downY - event.getRawY();
                                if (Math.abs(dx) < 3.0F && Math.abs(dy) < 3.0F) {
                                    MainPageFragment.this.startActivity(WebViewActivityWithShareByYii.createIntent(MainPageFragment.this.getActivity(),
                                            MainPageFragment.this.getString(com.soltevel.app.car.R.string.ar_index_h5_title),
                                            ServerUrls.getH5Url()
                                            + MainPageFragment.this.getString(com.soltevel.app.car.R.string.ar_index_h5_url),
                                            7, "0"));
                                    handled = true;
                                    break;
                                }
                                // A release after a real drag is not consumed.
                                handled = false;
                                break;
                            }
                        // On ACTION_MOVE the button moves by the delta since the last event,
                        // clamped to [0, arMaxX - width] by [0, arMaxY - height].
                        case MotionEvent.ACTION_MOVE:
                            {
                                // Example: last event at (100, 200), this one at (110, 195), so dx
                                // = -10 and dy = 5. The button moves 10 px right and 5 px up.
                                float dx = MainPageFragment.this.lastTouchX - event.getRawX();
                                float dy = MainPageFragment.this.lastTouchY - event.getRawY();
                                float newY = MainPageFragment.this.arButton.getY() - dy;
                                float x = MainPageFragment.this.arButton.getX() - dx;
                                // Example: with arMaxY = 1600 and a 120 px tall button, y is held
                                // to 0..1480.
                                if (newY < 0.0F) {
                                    newY = 0.0F;
                                } else if (newY > MainPageFragment.this.arMaxY - MainPageFragment.this.arButton.getHeight()) {
                                    newY = MainPageFragment.this.arMaxY - MainPageFragment.this.arButton.getHeight();
                                }
                                // Reads as: x below 0 becomes minX (0), x past arMaxX minus the
                                // button width becomes that limit, and any other x is kept.
                                float newX = !(x < 0.0F)
                                        ? x > MainPageFragment.this.arMaxX - MainPageFragment.this.arButton.getWidth()
                                        ? MainPageFragment.this.arMaxX - MainPageFragment.this.arButton.getWidth() : x : minX;
                                ObjectAnimator animatorY = ObjectAnimator.ofFloat(MainPageFragment.this.arButton, "y",
                                        new float[]{MainPageFragment.this.arButton.getY(), newY});
                                ObjectAnimator animatorX = ObjectAnimator.ofFloat(MainPageFragment.this.arButton, "x",
                                        new float[]{MainPageFragment.this.arButton.getX(), newX});
                                AnimatorSet set = new AnimatorSet();
                                set.playTogether(animatorX, animatorY);
                                // A zero-duration animator set moves the button at once on both
                                // axes in one step.
                                set.setDuration(0L);
                                set.start();
                                // The stored position is updated after the move, so the next
                                // ACTION_MOVE measures only its own delta.
                                MainPageFragment.this.lastTouchX = event.getRawX();
                                MainPageFragment.this.lastTouchY = event.getRawY();
                            }
                        // ACTION_MOVE has no break and also reaches this case, so moves return
                        // false, as does any action not listed.
                        default:
                            handled = false;
                            break;
                    }
                    return handled;
                }
            });
        }
    }

    /**
     * Wires the page's views and click targets. The marker-view TextView lookups need
     * initMarkerViews to have run first.
     */
    private void initViews(View view) {
        arButton = (ImageView) view.findViewById(com.soltevel.app.car.R.id.iv_ar);
        rootGroupLayout = (RelativeLayout) view.findViewById(com.soltevel.app.car.R.id.rl_group);
        districtNameView = (TextView) districtMarkerView.findViewById(com.soltevel.app.car.R.id.tv_name);
        districtCountView = (TextView) districtMarkerView.findViewById(com.soltevel.app.car.R.id.tv_num);
        smallDistrictNameView = (TextView) smallDistrictMarkerView.findViewById(com.soltevel.app.car.R.id.tv_name);
        smallDistrictCountView = (TextView) smallDistrictMarkerView.findViewById(com.soltevel.app.car.R.id.tv_num);
        useCarButton = (TextView) view.findViewById(com.soltevel.app.car.R.id.tv_use_car);
        useCarButton.setOnClickListener(this);
        pointDistanceLayout = (RelativeLayout) view.findViewById(com.soltevel.app.car.R.id.rl_point_dis);
        distanceKeyView = (TextView) view.findViewById(com.soltevel.app.car.R.id.tv_dis_key);
        distanceValueView = (TextView) view.findViewById(com.soltevel.app.car.R.id.tv_dis_value);
        pointsLayout = (LinearLayout) view.findViewById(com.soltevel.app.car.R.id.ll_points);
        startPointNameView = (TextView) view.findViewById(com.soltevel.app.car.R.id.tv_start_point_name);
        sameAsStartCheckBox = (CheckBox) view.findViewById(com.soltevel.app.car.R.id.cb_same_to_start_point);
        endPointNameView = (TextView) view.findViewById(com.soltevel.app.car.R.id.tv_end_point_name);
        bottomLayout = (LinearLayout) view.findViewById(com.soltevel.app.car.R.id.ll_bottom);
        bottomWrapLayout = (LinearLayout) view.findViewById(com.soltevel.app.car.R.id.ll_bottom_wrap);
        startPointNameView.setOnClickListener(this);
        endPointNameView.setOnClickListener(this);
        view.findViewById(com.soltevel.app.car.R.id.ib_loc).setOnClickListener(this);
        initSideButtons(view);
        sameAsStartCheckBox.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(com.soltevel.app.car.R.drawable.main_page_icon_panorama_w);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The panorama InfoWindow image is made once here, by rendering the inflated TextView
        // layout to a bitmap with createBitmapFromView.
        panoramaWindowIcon = BitmapDescriptorFactory.fromBitmap(createBitmapFromView((TextView) View.inflate(getActivity(),
                com.soltevel.app.car.R.layout.layout_window_main_page_panorama, null)));
        view.findViewById(com.soltevel.app.car.R.id.tv_mainPage_pointList).setOnClickListener(this);
    }

    /**
     * Each side button is shown and wired only when its AppConfig flag is on, and is otherwise set
     * to GONE.
     */
    private void initSideButtons(View view) {
        if (AppConfig.CHARGING_PILE_ENABLED) {
            chargingPileButton = view.findViewById(com.soltevel.app.car.R.id.ib_mainpage_chargingPile);
            chargingPileButton.setVisibility(View.VISIBLE);
            chargingPileButton.setOnClickListener(this);
        } else {
            view.findViewById(com.soltevel.app.car.R.id.ib_mainpage_chargingPile).setVisibility(View.GONE);
        }
        if (AppConfig.CUSTOMER_SERVICE_ENABLED) {
            View customerServiceButton = view.findViewById(com.soltevel.app.car.R.id.ib_mainpage_customerService);
            customerServiceButton.setVisibility(View.VISIBLE);
            customerServiceButton.setOnClickListener(this);
        } else {
            view.findViewById(com.soltevel.app.car.R.id.ib_mainpage_customerService).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the previous list's first point (id, distance, car count) with the new query. A
     * longitude of exactly 0.0 means "use lastLocation": selectPoint, the city marker tap and
     * reverse geocoding pass 0.0 with null city and address, so when a fix exists its position and
     * address go out with the new cityId.
     */
    private void requestAroundPoints(double longitude, double latitude, String city, String address, String cityId) {
        String firstPointId = null;
        double firstDistance = 0.0;
        int firstCarCount = 0;
        if (aroundPoints != null && aroundPoints.size() > 0) {
            AroundPoint point = aroundPoints.get(0);
            firstPointId = point.pointId;
            firstDistance = point.distance;
            firstCarCount = point.availableNum;
        }
        String addrStr;
        String cityName;
        if (longitude == 0.0 && lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
            cityName = lastLocation.getCity();
            addrStr = lastLocation.getAddrStr();
        } else {
            addrStr = address;
            cityName = city;
        }
        ApiRequest request = new AroundPointRequest2(longitude, latitude, firstPointId, firstDistance, firstCarCount,
                cityName, addrStr, cityId);
        // The blocking call runs on the executor. The result is handed to the UI thread, so
        // aroundPoints is changed and the map drawn only on the main thread.
        futures.add(executor.submit(new Runnable() {
            @Override
            public void run() {
                ResponseResult response = MainPageFragment.this.httpClient.executeSync(request);
                // The instanceof test also rejects null. Any other response type is dropped
                // without a toast and without hiding the loading indicator.
                if (response != null && response instanceof AroundPointRequest2.AroundPointResponse) {
                    AroundPointRequest2.AroundPointResponse result = (AroundPointRequest2.AroundPointResponse) response;
                    if (MainPageFragment.this.getActivity() != null) {
                        MainPageFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, because the fragment may have
                                // been detached between posting and running.
                                if (MainPageFragment.this != null && MainPageFragment.this.getActivity() != null
                                        && !MainPageFragment.this.getActivity().isFinishing()
                                        && MainPageFragment.this.isAdded()) {
                                    MainPageFragment.this.hideLoading();
                                    if (response.status == 0) {
                                        // Clearing and refilling the shared list keeps the same
                                        // List object, so every holder of aroundPoints sees the
                                        // new data.
                                        MainPageFragment.aroundPoints.clear();
                                        MainPageFragment.aroundPoints.addAll(result.points);
                                        MainPageFragment.this.onAroundPointsLoaded();
                                    } else {
                                        Toast.makeText(MainPageFragment.this.getActivity(), response.message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }));
    }

    /**
     * cityId may still be null here, for example from initLocation before any point load. A
     * successful reply replaces districts and cities and redraws the map for its current status.
     */
    private void requestDistricts(String cityId) {
        ApiRequest request = new DistrictStreetRequest(cityId);
        futures.add(executor.submit(new Runnable() {
            @Override
            public void run() {
                ResponseResult response = MainPageFragment.this.httpClient.executeSync(request);
                if (MainPageFragment.this.getActivity() != null && !MainPageFragment.this.getActivity().isFinishing()
                        && MainPageFragment.this.isAdded()) {
                    MainPageFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainPageFragment.this.hideLoading();
                            // status is read before the type check, so a non-district response
                            // with status 0 takes the toast branch.
                            if (response.status == 0 && response instanceof DistrictStreetRequest.DistrictStreetResponse) {
                                DistrictStreetRequest.DistrictStreetResponse result = (DistrictStreetRequest.DistrictStreetResponse) response;
                                if (MainPageFragment.this.districts == null) {
                                    MainPageFragment.this.districts = new ArrayList<>();
                                }
                                MainPageFragment.this.districts.clear();
                                MainPageFragment.this.districts.addAll(result.districts);
                                MainPageFragment.this.cities.clear();
                                MainPageFragment.this.cities.addAll(result.cities);
                                // The app-wide city list is filled only the first time. Later
                                // replies update only this fragment's cities.
                                if (MainApp.getInstance().cities.size() == 0) {
                                    MainApp.getInstance().cities.addAll(result.cities);
                                }
                                // Redrawing with the current status lets district and area markers
                                // appear as soon as districts is non-null.
                                if (MainPageFragment.this.baiduMap != null) {
                                    MainPageFragment.this.onMapStatusChanged(MainPageFragment.this.baiduMap.getMapStatus());
                                }
                            } else {
                                Toast.makeText(MainPageFragment.this.getActivity(), response.message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }));
    }

    /**
     * Asks which cars are at startPointId for a trip to endPointId, with carCode set only after a
     * QR scan. Status 0 opens the car list, 1 offers a no-car alert for startPointId, 1101 to 1104
     * open the matching blocking dialog, and any other status shows the server message.
     */
    private void requestChooseCar(String startPointId, String endPointId, String carCode) {
        ChooseCarRequest request = new ChooseCarRequest(startPointId, endPointId, carCode);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult response) {
                if (MainPageFragment.this != null && MainPageFragment.this.getActivity() != null
                        && !MainPageFragment.this.getActivity().isFinishing() && MainPageFragment.this.isAdded()) {
                    MainPageFragment.this.hideLoading();
                    if (response.status == 0) {
                        ChooseCarRequest.ChooseCarResult result = (ChooseCarRequest.ChooseCarResult) response;
                        // lastLocation is dereferenced here, so this branch needs a location fix
                        // to exist.
                        MainPageFragment.this.startActivity(ChooseCarActivity.newIntent(MainPageFragment.this.getActivity(),
                                result.cars, MainPageFragment.this.selectedPoint, MainPageFragment.this.endPoint,
                                MainPageFragment.this.lastLocation.getLatitude(), MainPageFragment.this.lastLocation.getLongitude(),
                                MainPageFragment.this.lastLocation.getCity(), MainPageFragment.this.lastLocation.getAddrStr(),
                                MainPageFragment.this.scanCarCode));
                    } else if (response.status == 1) {
                        MainPageFragment.this.showNoCarNoticeDialog(AppManager.getInstance().getUserInfo().noticeMinutes, startPointId);
                    } else if (response.status == 1101) {
                        String orderId = ((ChooseCarRequest.ChooseCarResult) response).orderId;
                        MainPageFragment.this.showUnpaidJourneyDialog(orderId);
                    } else if (response.status == 1102) {
                        String illegalCount = ((ChooseCarRequest.ChooseCarResult) response).illegalCount;
                        MainPageFragment.this.showIllegalRecordDialog(illegalCount);
                    } else if (response.status == 1103) {
                        ChooseCarRequest.ChooseCarResult result = (ChooseCarRequest.ChooseCarResult) response;
                        MainPageFragment.this.showCreditDialog(result);
                    } else if (response.status == 1104) {
                        MainPageFragment.this.showUnpaidFeeDialog();
                    } else {
                        Toast.makeText(MainPageFragment.this.getActivity(), response.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * Each call builds and shows a new dialog and stores it in the field. The pay button acts only
     * when the host is MainActivity, and otherwise leaves the dialog open.
     */
    private void showUnpaidJourneyDialog(String orderId) {
        unpaidJourneyDialog = new TwoButtonHasPicDialog.Builder(getActivity()).setGravity(Gravity.CENTER)
                .setContent(com.soltevel.app.car.R.string.select_car_unpay_journey)
                .setImageRes(com.soltevel.app.car.R.drawable.common_icon_error)
                .setLeftButton(com.soltevel.app.car.R.string.cancel, new TwoButtonHasPicDialog.OnLeftClickListener() {
            @Override
            public void onClick() {
                if (MainPageFragment.this.unpaidJourneyDialog != null && MainPageFragment.this.unpaidJourneyDialog.isShowing()) {
                    MainPageFragment.this.unpaidJourneyDialog.dismiss();
                }
            }
        }).setRightButton(com.soltevel.app.car.R.string.select_car_to_pay, new TwoButtonHasPicDialog.OnRightClickListener() {
            @Override
            public void onClick() {
                FragmentActivity activity = MainPageFragment.this.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    MainPageFragment.this.startActivity(PayOrderActivity.createIntent(MainPageFragment.this.getActivity(), orderId,
                            false));
                    MainPageFragment.this.unpaidJourneyDialog.dismiss();
                }
            }
        }).create();
        unpaidJourneyDialog.show();
    }

    /**
     * The left button still opens the car list, with the cars already in this result. The right
     * button opens the credit card page for a result with creditCardRequestCode.
     */
    private void showCreditDialog(ChooseCarRequest.ChooseCarResult result) {
        creditDialog = new TwoButtonHasPicDialog.Builder(getActivity()).setGravity(Gravity.CENTER).setContent(result.creditNotice)
                .setImageRes(com.soltevel.app.car.R.drawable.common_icon_error)
                .setLeftButton(com.soltevel.app.car.R.string.ignore, new TwoButtonHasPicDialog.OnLeftClickListener() {
            @Override
            public void onClick() {
                if (MainPageFragment.this.creditDialog != null && MainPageFragment.this.creditDialog.isShowing()) {
                    MainPageFragment.this.creditDialog.dismiss();
                    MainPageFragment.this.startActivity(ChooseCarActivity.newIntent(MainPageFragment.this.getActivity(), result.cars,
                            MainPageFragment.this.selectedPoint, MainPageFragment.this.endPoint,
                            MainPageFragment.this.lastLocation.getLatitude(), MainPageFragment.this.lastLocation.getLongitude(),
                            MainPageFragment.this.lastLocation.getCity(), MainPageFragment.this.lastLocation.getAddrStr(),
                            MainPageFragment.this.scanCarCode));
                }
            }
        }).setRightButton(com.soltevel.app.car.R.string.select_car_to_see, new TwoButtonHasPicDialog.OnRightClickListener() {
            @Override
            public void onClick() {
                FragmentActivity activity = MainPageFragment.this.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    MainPageFragment.this.startActivityForResult(ShowCreditCardActivity.newIntent(MainPageFragment.this.getActivity()),
                            MainPageFragment.this.creditCardRequestCode);
                    MainPageFragment.this.creditDialog.dismiss();
                }
            }
        }).create();
        creditDialog.show();
    }

    /**
     * The count is placed inside a red font tag between two fixed text pieces, and the whole is
     * parsed by Html.fromHtml into styled text.
     */
    private void showIllegalRecordDialog(String illegalCount) {
        illegalRecordDialog = new TwoButtonHasPicDialog.Builder(getActivity())
                .setTitleRes(com.soltevel.app.car.R.string.select_car_unhandle_weizhang)
                .setGravity(Gravity.CENTER)
                .setContent(Html.fromHtml("\u6709<font color='#FF0000'>" + illegalCount
                + "</font>\u6761\u8fdd\u6cd5\u8bb0\u5f55\u672a\u5904\u7406"))
                .setImageRes(com.soltevel.app.car.R.drawable.common_icon_error)
                .setLeftButton(com.soltevel.app.car.R.string.cancel, new TwoButtonHasPicDialog.OnLeftClickListener() {
            @Override
            public void onClick() {
                if (MainPageFragment.this.illegalRecordDialog != null && MainPageFragment.this.illegalRecordDialog.isShowing()) {
                    MainPageFragment.this.illegalRecordDialog.dismiss();
                }
            }
        }).setRightButton(com.soltevel.app.car.R.string.select_car_to_handle, new TwoButtonHasPicDialog.OnRightClickListener() {
            @Override
            public void onClick() {
                FragmentActivity activity = MainPageFragment.this.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    MainPageFragment.this.startActivity(UntreatedIllegalActivity.createIntent(activity));
                    MainPageFragment.this.illegalRecordDialog.dismiss();
                }
            }
        }).create();
        illegalRecordDialog.show();
    }

    /**
     * The guard keeps a second copy from opening while one is showing. pointIds is either one
     * pointId or the comma-joined nearbyPointIds, and it is handed unchanged to addCarAlert on
     * confirm.
     */
    private void showNoCarNoticeDialog(String minutes, String pointIds) {
        if (noCarNoticeDialog == null || !noCarNoticeDialog.isShowing()) {
            noCarNoticeDialog = new TwoButtonHasPicDialog.Builder(getActivity()).setGravity(Gravity.CENTER)
                    .setContent(Html.fromHtml("\u5982\u679c\u8be5\u7f51\u70b9<font color='#ff6c3e'>" + minutes
                    + "\u5206\u949f</font>\u5185\u6709\u8f66,<br/>\u6211\u4eec\u5c06\u4f1a\u4ee5\u77ed\u4fe1\u7684\u5f62\u5f0f\u901a\u77e5\u60a8\uff01"))
                    .setImageRes(com.soltevel.app.car.R.drawable.logo_no_car_small)
                    .setLeftButton(com.soltevel.app.car.R.string.main_page_notice_dialog_cancel, new TwoButtonHasPicDialog.OnLeftClickListener() {
                @Override
                public void onClick() {
                    if (MainPageFragment.this.noCarNoticeDialog != null && MainPageFragment.this.noCarNoticeDialog.isShowing()) {
                        MainPageFragment.this.noCarNoticeDialog.dismiss();
                    }
                }
            }).setRightButton(com.soltevel.app.car.R.string.main_page_notice_dialog_confirm, new TwoButtonHasPicDialog.OnRightClickListener() {
                @Override
                public void onClick() {
                    MainPageFragment.this.noCarNoticeDialog.dismiss();
                    MainPageFragment.this.addCarAlert(pointIds);
                }
            }).create();
            noCarNoticeDialog.show();
        }
    }

    private void showUnpaidFeeDialog() {
        unpaidFeeDialog = new TwoButtonHasPicDialog.Builder(getActivity()).setGravity(Gravity.CENTER)
                .setContent(com.soltevel.app.car.R.string.select_car_unpay_fee)
                .setImageRes(com.soltevel.app.car.R.drawable.deposit_unpay_icon)
                .setLeftButton(com.soltevel.app.car.R.string.cancel, new TwoButtonHasPicDialog.OnLeftClickListener() {
            @Override
            public void onClick() {
                if (MainPageFragment.this.unpaidFeeDialog != null && MainPageFragment.this.unpaidFeeDialog.isShowing()) {
                    MainPageFragment.this.unpaidFeeDialog.dismiss();
                }
            }
        }).setRightButton(com.soltevel.app.car.R.string.select_car_to_pay, new TwoButtonHasPicDialog.OnRightClickListener() {
            @Override
            public void onClick() {
                FragmentActivity activity = MainPageFragment.this.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    MainPageFragment.this.startActivity(PaySelfServiceListActivity.createIntent(MainPageFragment.this.getActivity()));
                    MainPageFragment.this.unpaidFeeDialog.dismiss();
                }
            }
        }).create();
        unpaidFeeDialog.show();
    }

    /**
     * Registers an availability alert for the given point ids. Success and failure both just show
     * the server's message.
     */
    private void addCarAlert(String pointIds) {
        AddAlertRequest request = new AddAlertRequest(pointIds);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult response) {
                if (MainPageFragment.this != null && MainPageFragment.this.getActivity() != null
                        && !MainPageFragment.this.getActivity().isFinishing() && MainPageFragment.this.isAdded()) {
                    MainPageFragment.this.hideLoading();
                    if (response.status == 0) {
                        Toast.makeText(MainPageFragment.this.getActivity(), response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainPageFragment.this.getActivity(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * The map keeps only a soft reference, so the bitmap may later read as null and be reloaded.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        SoftReference reference = new SoftReference<>(bitmap);
        bitmapCache.put(url, reference);
    }

    public Bitmap getCachedBitmap(String url) {
        SoftReference<Bitmap> reference = bitmapCache.get(url);
        return reference == null ? null : reference.get();
    }

    /**
     * Rebuilds everything derived from a fresh aroundPoints list: distances from lastLocation
     * (which must be non-null), per-district and per-area counts, the selection, the pending
     * point, carStatus, nearbyPointIds and the use-car button. It then draws the map.
     */
    private void onAroundPointsLoaded() {
        LatLng myLatLng = new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
        carCountPerDistrict.clear();
        carCountPerArea.clear();
        // The first load adopts its first point's city, and also selects it app-wide when no city
        // is selected yet.
        if (aroundPoints.size() > 0 && currentCityId == null) {
            currentCityId = aroundPoints.get(0).cityId;
            if (MainApp.getInstance().selectedCity == null) {
                MainApp.getInstance().selectCity(currentCityId);
            }
        }
        AroundPoint pendingPoint = null;
        for (int i = 0; i < aroundPoints.size(); i++) {
            AroundPoint point = aroundPoints.get(i);
            // Distance from the user in metres, as computed by DistanceUtil. The sort and the 1000
            // m tests below rely on it.
            point.distance = DistanceUtil.getDistance(myLatLng, new LatLng(point.latitude, point.longitude));
            Integer districtCount = carCountPerDistrict.get(point.districtId);
            if (districtCount == null) {
                districtCount = 0;
            }
            // Example: point A in district d1 with 2 cars and point B in d1 with 3 cars give
            // carCountPerDistrict {d1: 5}. Areas are summed the same way by areaId.
            carCountPerDistrict.put(point.districtId, districtCount.intValue() + point.availableNum);
            Integer areaCount = carCountPerArea.get(point.areaId);
            if (areaCount == null) {
                areaCount = 0;
            }
            carCountPerArea.put(point.areaId, areaCount.intValue() + point.availableNum);
            // Re-points selectedPoint to the new object for the same id, so later index lookups in
            // pointOverlayItems find it.
            if (selectedPoint != null && selectedPoint.pointId.equals(point.pointId)) {
                selectedPoint = point;
            }
            if (!TextUtils.isEmpty(pendingPointId) && pendingPointId.equals(point.pointId)) {
                pendingPoint = point;
            }
        }
        // Sorted nearest first, so the loop below can stop at the first point 1000 m or more away.
        Collections.sort(aroundPoints, new DistanceComparator());
        carStatus = CarStatus.NoPoint;
        StringBuilder builder = new StringBuilder();
        // Example with nothing selected and distances 300 m (0 cars), 700 m (2 cars) and 1500 m:
        // the first point sets PointExistNoCar, the second becomes selectedPoint with CarExist,
        // and the third ends the loop, so nearbyPointIds is "p1,p2". When selectedPoint is already
        // set on entry, carStatus stays NoPoint.
        for (int i = 0; i < aroundPoints.size(); i++) {
            AroundPoint point = aroundPoints.get(i);
            if (selectedPoint == null && point.distance < 1000.0) {
                carStatus = CarStatus.PointExistNoCar;
                if (point.availableNum > 0) {
                    selectedPoint = point;
                    carStatus = CarStatus.CarExist;
                }
            }
            if (!(point.distance < 1000.0)) {
                break;
            }
            builder.append(point.pointId);
            builder.append(",");
        }
        nearbyPointIds = builder.toString();
        // Drops the trailing comma: "p1,p2," becomes "p1,p2".
        if (!TextUtils.isEmpty(nearbyPointIds)) {
            nearbyPointIds = nearbyPointIds.substring(0, nearbyPointIds.length() - 1);
        }
        // A point chosen in another city wins over the nearest-point pick. The camera moves to it
        // at zoom 15.5, and it becomes the selection.
        if (pendingPoint != null) {
            pendingPointId = null;
            if (pendingPoint.availableNum == 0) {
                useCarButton.setTextColor(getResources().getColor(com.soltevel.app.car.R.color.c9));
                useCarButton.setText(com.soltevel.app.car.R.string.main_process_car_remind);
                useCarButton.setBackgroundResource(com.soltevel.app.car.R.drawable.common_btn_white_selector);
            } else {
                useCarButton.setTextColor(getResources().getColor(com.soltevel.app.car.R.color.c1));
                useCarButton.setText(com.soltevel.app.car.R.string.main_page_to_use_car);
                useCarButton.setBackgroundResource(com.soltevel.app.car.R.drawable.common_btn_blue_selector);
            }
            MapUtils2.animateToCoordZoom(baiduMap, pendingPoint.latitude, pendingPoint.longitude, 15.5F);
            selectedPoint = pendingPoint;
            selectPointMarker(pendingPoint);
        } else {
            if (selectedPoint == null) {
                // NoPoint with nothing selected: the point list entry is shown and the start name
                // is cleared. The trip panel is hidden.
                if (carStatus == CarStatus.NoPoint) {
                    pointsLayout.setVisibility(View.VISIBLE);
                    startPointNameView.setText("");
                    bottomLayout.setVisibility(View.GONE);
                } else if (carStatus == CarStatus.PointExistNoCar) {
                    useCarButton.setTextColor(getResources().getColor(com.soltevel.app.car.R.color.c9));
                    useCarButton.setText(com.soltevel.app.car.R.string.main_process_car_remind);
                    useCarButton.setBackgroundResource(com.soltevel.app.car.R.drawable.common_btn_white_selector);
                    pointsLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            } else if (selectedPoint.availableNum == 0) {
                useCarButton.setTextColor(getResources().getColor(com.soltevel.app.car.R.color.c9));
                useCarButton.setText(com.soltevel.app.car.R.string.main_process_car_remind);
                useCarButton.setBackgroundResource(com.soltevel.app.car.R.drawable.common_btn_white_selector);
            } else {
                useCarButton.setTextColor(getResources().getColor(com.soltevel.app.car.R.color.c1));
                useCarButton.setText(com.soltevel.app.car.R.string.main_page_to_use_car);
                useCarButton.setBackgroundResource(com.soltevel.app.car.R.drawable.common_btn_blue_selector);
            }
            // baiduMap must exist here. This also redraws the visible tier with the new counts.
            onMapStatusChanged(baiduMap.getMapStatus());
            // A point marker can be highlighted only at the snapped zoom 21, where point markers
            // are on the map.
            if (selectedPoint != null && MapUtils.snapZoomLevel(baiduMap.getMapStatus().zoom) == 21.0F) {
                selectPointMarker(selectedPoint);
            }
        }
    }

    /**
     * Gives an already drawn point the unselected icon. The new overlay goes to the same index, so
     * overlays stays aligned with pointOverlayItems. A point not on the map (index -1) is ignored.
     */
    private void unselectPointMarker(AroundPoint point) {
        if (point != null) {
            int index = pointOverlayItems.indexOf(point);
            if (index != -1 && index < overlays.size()) {
                overlays.get(index).remove();
                OverlayOptions options = createPointMarker(point.iconType, new LatLng(point.latitude, point.longitude), point.availableNum);
                Overlay overlay = baiduMap.addOverlay(options);
                overlays.remove(index);
                overlays.add(index, overlay);
            }
        }
    }

    /**
     * Both ids must be non-empty. In the current city only the camera moves, and the redraw that
     * follows the move finish highlights the point through drawPointMarkers. Another city instead
     * stores pendingPointId and loads that city's points and districts, and onAroundPointsLoaded
     * completes the selection.
     */
    public void selectPoint(String pointId, String cityId) {
        if (!TextUtils.isEmpty(pointId) && !TextUtils.isEmpty(cityId)) {
            if (cityId.equals(currentCityId)) {
                AroundPoint point = findPoint(pointId);
                if (point != null) {
                    showLoading();
                    if (routeOverlay != null) {
                        routeOverlay.removeFromMap();
                        routeOverlay = null;
                    }
                    unselectPointMarker(selectedPoint);
                    selectedPoint = point;
                    MapUtils2.setCoordZoom(baiduMap, selectedPoint.latitude, selectedPoint.longitude, 15.5F);
                }
            } else {
                this.pendingPointId = pointId;
                showLoading();
                currentCityId = cityId;
                requestAroundPoints(0.0, 0.0, null, null, currentCityId);
                requestDistricts(currentCityId);
            }
        }
    }

    /**
     * Zoom 9.8 is below 10.8, so the redraw after the animation shows the city tier. Each city
     * whose spotId matches starts its own animation.
     */
    public void moveToCity(String cityId) {
        if (!TextUtils.isEmpty(cityId)) {
            for (ParkingSpot city : cities) {
                if (cityId.equals(city.spotId)) {
                    MapUtils2.animateToCoordZoom(baiduMap, city.latitude, city.longitude, 9.8F);
                }
            }
        }
    }

    /**
     * Makes point the trip start, swaps its marker for the selected icon at the same index, and
     * shows or hides the panorama InfoWindow. It drops any old route, updates the use-car button
     * and starts a walking search from lastLocation (which must be non-null) to the point's
     * walking coordinates. The route is drawn later in onGetWalkingRouteResult.
     */
    private void selectPointMarker(AroundPoint point) {
        if (point != null) {
            setStartPoint(point);
            int index = pointOverlayItems.indexOf(point);
            if (index != -1 && index < overlays.size()) {
                Overlay overlay = overlays.get(index);
                overlay.remove();
                Marker marker = (Marker) overlay;
                if (!TextUtils.isEmpty(point.panoramaUrl)) {
                    LatLng position = marker.getPosition();
                    if (position != null && baiduMap != null && baiduMap.getProjection() != null) {
                        // The position goes to screen coordinates and back, giving the map's
                        // LatLng for that pixel as the window anchor.
                        Point screenPoint = baiduMap.getProjection().toScreenLocation(position);
                        LatLng windowPosition = baiduMap.getProjection().fromScreenLocation(screenPoint);
                        // Example: markerHeight 151 and badgeSize 51 give -151 + 51 / 2 = -151 +
                        // 25 = -126.
                        int yOffset = -markerHeight + badgeSize / 2;
                        InfoWindow window = new InfoWindow(panoramaWindowIcon, windowPosition, yOffset, new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                String params = "&wd_id=" + point.pointId;
                                MainPageFragment.this.startActivity(PanoramaWebViewActvity.createIntent(params,
                                        MainPageFragment.this.getActivity(),
                                        MainPageFragment.this.getString(com.soltevel.app.car.R.string.fetch_car_wd_panorama),
                                        point.panoramaUrl));
                            }
                        });
                        baiduMap.showInfoWindow(window);
                    }
                } else {
                    baiduMap.hideInfoWindow();
                }
                MarkerOptions options = createSelectedPointMarker(point.iconType, marker.getPosition(), point.availableNum);
                Overlay selectedOverlay = baiduMap.addOverlay(options);
                overlays.remove(index);
                overlays.add(index, selectedOverlay);
            }
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
                routeOverlay = null;
            }
            // The button reflects selectedPoint. Every caller shown sets selectedPoint to point
            // before calling.
            if (selectedPoint.availableNum == 0) {
                useCarButton.setTextColor(getResources().getColor(com.soltevel.app.car.R.color.c9));
                useCarButton.setText(com.soltevel.app.car.R.string.main_process_car_remind);
                useCarButton.setBackgroundResource(com.soltevel.app.car.R.drawable.common_btn_white_selector);
            } else {
                useCarButton.setTextColor(getResources().getColor(com.soltevel.app.car.R.color.c1));
                useCarButton.setText(com.soltevel.app.car.R.string.main_page_to_use_car);
                useCarButton.setBackgroundResource(com.soltevel.app.car.R.drawable.common_btn_blue_selector);
            }
            routePlanSearch.walkingSearch(new WalkingRoutePlanOption()
                    .from(PlanNode.withLocation(new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude())))
                    .to(PlanNode.withLocation(new LatLng(point.walkLatitude, point.walkLongitude))));
        }
    }

    private void initRouteSearch() {
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
    }

    /**
     * Reuses the app-wide LocationClient and its last fix. With a fix already held, districts are
     * requested at once, and points follow on the first listener callback.
     */
    private void initLocation() {
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Fixes are ignored while the fragment is detached or not visible, for example
                // while another page covers it.
                if (MainPageFragment.this.getActivity() != null && MainPageFragment.this.isAdded()
                        && MainPageFragment.this.isVisible() && !MainPageFragment.this.isDetached()) {
                    if (location != null && location.getLatitude() != Double.MIN_VALUE
                            && location.getLongitude() != Double.MIN_VALUE) {
                        MainPageFragment.this.updateMyLocation();
                        // A fix after the user pressed locate: the timeout is cancelled and the
                        // old route dropped. The city switches to the app's selected city if that
                        // differs, and points are fetched again, which also restarts the 20 s
                        // poll.
                        if (MainPageFragment.this.locateRequested) {
                            MainPageFragment.this.locateRequested = false;
                            MainPageFragment.this.uiHandler.removeMessages(MSG_LOCATION_TIMEOUT);
                            MainPageFragment.this.lastLocation = location;
                            if (MainPageFragment.this.routeOverlay != null) {
                                MainPageFragment.this.routeOverlay.removeFromMap();
                                MainPageFragment.this.routeOverlay = null;
                            }
                            if (MainApp.getInstance().selectedCity != null
                                    && !MainApp.getInstance().selectedCity.spotId.equals(MainPageFragment.this.currentCityId)) {
                                MainPageFragment.this.currentCityId = MainApp.getInstance().selectedCity.spotId;
                                MainPageFragment.this.requestDistricts(MainPageFragment.this.currentCityId);
                                MapUtils2.setCoordZoom(MainPageFragment.this.baiduMap, MainPageFragment.this.lastLocation.getLatitude(),
                                        MainPageFragment.this.lastLocation.getLongitude(), 15.5F);
                            }
                            MainPageFragment.this.refreshAroundPoints();
                        } else if (MainPageFragment.this.lastLocation == null) {
                            MainPageFragment.this.lastLocation = location;
                            MainPageFragment.this.refreshAroundPoints();
                            MainPageFragment.this.requestDistricts(MainPageFragment.this.currentCityId);
                        } else {
                            MainPageFragment.this.lastLocation = location;
                        }
                    } else {
                        ToastUtils.showAppToast(MainPageFragment.this.getString(com.soltevel.app.car.R.string.fetch_car_walk_loc)
                                + "\u8bf7\u68c0\u67e5\u4f4d\u7f6e\u6743\u9650\u540e\u91cd\u8bd5");
                    }
                }
            }
        };
        // The listener is unregistered from this shared client in onDestroy.
        locationClient = MainApp.getInstance().locationClient;
        lastLocation = MainApp.getInstance().lastLocation;
        locationClient.registerLocationListener(locationListener);
        if (lastLocation != null) {
            requestDistricts(currentCityId);
        }
    }

    /**
     * FOLLOWING mode with direction shown. The configuration is applied to the map in onStart.
     */
    private void initLocationIcon() {
        locationIcon = BitmapDescriptorFactory.fromResource(com.soltevel.app.car.R.drawable.main_page_icon_my_pos);
        myLocationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, locationIcon);
    }

    /**
     * Fetches now and moves the next poll tick to 20 s from now. It does nothing while the
     * fragment is not added or has no fix.
     */
    private void refreshAroundPoints() {
        if (isAdded() && lastLocation != null) {
            requestAroundPoints(lastLocation.getLongitude(), lastLocation.getLatitude(), lastLocation.getCity(),
                    lastLocation.getAddrStr(), currentCityId);
            showLoading();
            uiHandler.removeMessages(MSG_REQUEST_AROUND);
            uiHandler.sendEmptyMessageDelayed(MSG_REQUEST_AROUND, 20000L);
        }
    }

    /**
     * Turns on the map's my-location layer the first time, then pushes lastLocation's coordinates
     * into it.
     */
    private void updateMyLocation() {
        if (isAdded() && lastLocation != null && baiduMap != null && lastLocation.getLatitude() != Double.MIN_VALUE
                && lastLocation.getLongitude() != Double.MIN_VALUE) {
            if (!baiduMap.isMyLocationEnabled()) {
                baiduMap.setMyLocationEnabled(true);
            }
            MyLocationData data = new MyLocationData.Builder().latitude(lastLocation.getLatitude())
                    .longitude(lastLocation.getLongitude()).build();
            baiduMap.setMyLocationData(data);
        }
    }

    /**
     * Builds an unselected point marker from the cache, rendering a new icon only for an unseen
     * pair of iconType and capped count. Example: iconType 3 with 2 cars first creates map {2:
     * icon} under key 3, and a later call with 4 cars adds key 4 to the same inner map.
     */
    private OverlayOptions createPointMarker(int iconType, LatLng latLng, int carCount) {
        // 超过 10 辆共用一个图标
        if (carCount > 10) {
            carCount = 11;
        }
        if (unselectedPinIcons.get(iconType) == null) {
            HashMap<Integer, BitmapDescriptor> map = new HashMap<>();
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(createPointMarkerView(iconType, false, carCount));
            map.put(carCount, descriptor);
            unselectedPinIcons.put(iconType, map);
        } else if (unselectedPinIcons.get(iconType).get(carCount) == null) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(createPointMarkerView(iconType, false, carCount));
            unselectedPinIcons.get(iconType).put(carCount, descriptor);
        }
        return new MarkerOptions().position(latLng).icon(unselectedPinIcons.get(iconType).get(carCount)).zIndex(100);
    }

    /**
     * A new view is inflated, sized and filled for each icon, then rendered by the caller.
     */
    private View createPointMarkerView(int iconType, boolean selected, int carCount) {
        View view = inflatePointMarkerView();
        setupPointMarkerView(iconType, selected, carCount, (ImageView) view.findViewById(com.soltevel.app.car.R.id.iv_icon),
                (TextView) view.findViewById(com.soltevel.app.car.R.id.tv_num));
        return view;
    }

    /**
     * The badge is square (badgeSize by badgeSize) and set badgeMarginLeft from the left. The icon
     * comes from AppManager's bitmap for the type and state, or from the default selected or
     * normal drawable when that is null.
     */
    private void setupPointMarkerView(int iconType, boolean selected, int carCount, ImageView iconView, TextView countView) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = markerWidth;
        layoutParams.height = markerHeight;
        iconView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) countView.getLayoutParams();
        countParams.width = badgeSize;
        countParams.height = countParams.width;
        countParams.setMargins(badgeMarginLeft, 0, 0, 0);
        countView.setLayoutParams(countParams);
        Bitmap bitmap = AppManager.getInstance().getFirstMarkerBitmap(iconType, selected);
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else if (selected) {
            iconView.setImageResource(com.soltevel.app.car.R.drawable.main_page_marker_s);
        } else {
            iconView.setImageResource(com.soltevel.app.car.R.drawable.main_page_marker_n);
        }
        countView.setText(formatCarCount(carCount));
    }

    /**
     * 11 (the cap used by the marker builders) becomes "10+", and 7 stays "7".
     */
    private String formatCarCount(int carCount) {
        return carCount > 10 ? "10+" : String.valueOf(carCount);
    }

    /**
     * Same caching as createPointMarker, but for the selected look, with its own cache.
     */
    private MarkerOptions createSelectedPointMarker(int iconType, LatLng latLng, int carCount) {
        if (carCount > 10) {
            carCount = 11;
        }
        if (selectedPinIcons.get(iconType) == null) {
            HashMap<Integer, BitmapDescriptor> map = new HashMap<>();
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(createPointMarkerView(iconType, true, carCount));
            map.put(carCount, descriptor);
            selectedPinIcons.put(iconType, map);
        } else if (selectedPinIcons.get(iconType).get(carCount) == null) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(createPointMarkerView(iconType, true, carCount));
            selectedPinIcons.get(iconType).put(carCount, descriptor);
        }
        return new MarkerOptions().position(latLng).icon(selectedPinIcons.get(iconType).get(carCount)).zIndex(100);
    }

    /**
     * The first zoom of 17 is at least 15.5, so the first drawing uses point markers. Tilt,
     * rotation, compass and zoom buttons are off, and the map objects are fetched later in
     * onStart.
     */
    private void initMap() {
        MapStatus status = new MapStatus.Builder().zoom(17.0F).build();
        mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(status).overlookingGesturesEnabled(false)
                .rotateGesturesEnabled(false).compassEnabled(false).zoomControlsEnabled(false));
        getChildFragmentManager().beginTransaction().add(com.soltevel.app.car.R.id.fl_main_map, mapFragment, "map_fragment")
                .commit();
    }

    /**
     * Markers are redrawn only when a camera move finishes, not on every frame of a pan or zoom.
     */
    private void initMapListeners() {
        if (baiduMap != null) {
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus status) {}

                @Override
                public void onMapStatusChange(MapStatus status) {}

                @Override
                public void onMapStatusChangeFinish(MapStatus status) {
                    MainPageFragment.this.onMapStatusChanged(status);
                }
            });
            // Behaviour follows the snapped zoom of the last drawn status. A city tap may switch
            // city, and then zooms to 10.8, which is not below 10.8, so the next drawing shows
            // districts. District, area and point taps zoom to their level, and a point tap at 21
            // moves the selection.
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    float zoomLevel = MapUtils.snapZoomLevel(MainPageFragment.this.currentZoom);
                    if (zoomLevel == 10.8F) {
                        int index = MainPageFragment.this.overlays.indexOf(marker);
                        // The index is checked against cityOverlayItems, since only at this level
                        // are the overlays city markers.
                        if (index > -1 && index < MainPageFragment.this.cityOverlayItems.size()) {
                            ParkingSpot city = MainPageFragment.this.cityOverlayItems.get(index);
                            if (!city.spotId.equals(MainPageFragment.this.currentCityId)) {
                                MainPageFragment.this.pointDistanceLayout.setVisibility(View.GONE);
                                MainPageFragment.this.currentCityId = city.spotId;
                                MainPageFragment.this.requestAroundPoints(0.0, 0.0, null, null, MainPageFragment.this.currentCityId);
                                MainPageFragment.this.requestDistricts(MainPageFragment.this.currentCityId);
                                MainPageFragment.this.showLoading();
                            }
                        }
                        MapUtils2.animateToLatLngZoom(MainPageFragment.this.baiduMap, marker.getPosition(), 10.8F);
                    } else if (zoomLevel == 13.8F) {
                        MapUtils2.animateToLatLngZoom(MainPageFragment.this.baiduMap, marker.getPosition(), 13.8F);
                    } else if (zoomLevel == 15.5F) {
                        MapUtils2.animateToLatLngZoom(MainPageFragment.this.baiduMap, marker.getPosition(), 15.5F);
                    } else if (zoomLevel == 21.0F) {
                        int index = MainPageFragment.this.overlays.indexOf(marker);
                        if (index > -1 && index < MainPageFragment.this.pointOverlayItems.size()) {
                            AroundPoint point = MainPageFragment.this.pointOverlayItems.get(index);
                            // Tapping the already selected point does nothing more. A new point
                            // has its old highlight removed first, then is selected, and the
                            // distance panel is hidden until its route result arrives.
                            if (MainPageFragment.this.selectedPoint != point) {
                                MainPageFragment.this.unselectPointMarker(MainPageFragment.this.selectedPoint);
                                MainPageFragment.this.selectedPoint = point;
                                MainPageFragment.this.selectPointMarker(MainPageFragment.this.selectedPoint);
                                MainPageFragment.this.pointDistanceLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Returning true consumes the click.
                    return true;
                }
            });
        }
    }

    /**
     * Shows point as the trip start. The checkbox compares endPoint with selectedPoint, and every
     * caller has already set selectedPoint to point. The point list entry is hidden when the start
     * has no cars.
     */
    private void setStartPoint(AroundPoint point) {
        this.startPoint = point;
        startPointNameView.setText(point.name);
        if (endPoint != null && endPoint.pointId.equals(selectedPoint.pointId)) {
            sameAsStartCheckBox.setChecked(true);
        } else {
            sameAsStartCheckBox.setChecked(false);
        }
        if (this.startPoint.availableNum == 0) {
            pointsLayout.setVisibility(View.GONE);
        } else {
            pointsLayout.setVisibility(View.VISIBLE);
        }
        // startPoint was just set from a dereferenced point, so this branch is skipped and the
        // bottom panel is made visible if it was gone.
        if (this.startPoint == null && (this.startPoint == null || this.startPoint.availableNum != 0)) {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * point may be null, which clears the end name and unchecks the box. The bottom panel is shown
     * when a start exists and hidden when none does.
     */
    private void setEndPoint(AroundPoint point) {
        endPoint = point;
        if (endPoint != null) {
            endPointNameView.setText(point.name);
        } else {
            endPointNameView.setText("");
        }
        if (selectedPoint != null && endPoint != null && selectedPoint.pointId.equals(endPoint.pointId)) {
            sameAsStartCheckBox.setChecked(true);
        } else {
            sameAsStartCheckBox.setChecked(false);
        }
        if (startPoint == null && (startPoint == null || startPoint.availableNum != 0)) {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse-geocodes the map centre, which may switch city through onGetReverseGeoCodeResult. A
     * change of zoom level empties the map and every marker list, then the tier is picked by zoom.
     * Example: 9.5 draws cities, 12 districts, 14.2 areas and 17 points. Until districts load,
     * only point markers are drawn.
     */
    private void onMapStatusChanged(MapStatus status) {
        if (status != null && status.target != null) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
        }
        float zoom = status.zoom;
        if (!MapUtils.isSameZoomLevel(currentZoom, zoom)) {
            baiduMap.clear();
            overlays.clear();
            pointOverlayItems.clear();
            areaOverlayItems.clear();
            districtOverlayItems.clear();
            cityOverlayItems.clear();
            // baiduMap.clear also removed the route, so it is added back when the point tier is at
            // the snapped zoom 21.
            if (MapUtils.snapZoomLevel(zoom) == 21.0F && routeOverlay != null) {
                routeOverlay.addToMap();
            }
        }
        currentZoom = status.zoom;
        if (districts != null) {
            if (currentZoom < 10.8F) {
                drawCityMarkers(status);
            } else if (currentZoom < 13.8F) {
                drawDistrictMarkers(status);
            } else if (currentZoom < 15.5F) {
                drawAreaMarkers(status);
            } else {
                drawPointMarkers(status);
            }
        } else {
            drawPointMarkers(status);
        }
    }

    /**
     * Draws city markers for the cities inside the widened bounds. Markers already drawn are kept
     * and markers that left the area are dropped. Old overlays are detached only after the new
     * ones are added.
     */
    private void drawCityMarkers(MapStatus status) {
        LatLngBounds bound = status.bound;
        // 可见范围四周各扩展四分之一
        double lngMargin = (bound.northeast.longitude - bound.southwest.longitude) / 4.0;
        // Example: a view spanning longitude 120.0 to 120.4 gives a margin of 0.1, so cities from
        // 119.9 to 120.5 are drawn and a short pan does not need new markers.
        double latMargin = (bound.northeast.latitude - bound.southwest.latitude) / 4.0;
        LatLng northeast = new LatLng(bound.northeast.latitude + latMargin, bound.northeast.longitude + lngMargin);
        LatLng southwest = new LatLng(bound.southwest.latitude - latMargin, bound.southwest.longitude - lngMargin);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northeast);
        builder.include(southwest);
        LatLngBounds bounds = builder.build();
        List<ParkingSpot> visible = new ArrayList<>();
        Map<String, ParkingSpot> visibleById = new HashMap<>();
        for (ParkingSpot city : cities) {
            if (bounds.contains(new LatLng(city.latitude, city.longitude))) {
                visible.add(city);
                visibleById.put(city.spotId, city);
            }
        }
        List<Overlay> removed = new ArrayList<>();
        // Walking backwards lets entry i be removed without shifting the entries still to be
        // visited.
        for (int i = cityOverlayItems.size() - 1; i >= 0; i--) {
            ParkingSpot city = visibleById.get(cityOverlayItems.get(i).spotId);
            // A kept marker must have zIndex 100. A name placeholder made while the icon loads has
            // 101, and the selected city's marker has 1000, so both are replaced on each pass, and
            // a placeholder becomes an icon once the bitmap is cached.
            if (city != null && overlays.get(i) != null && overlays.get(i).getZIndex() == 100) {
                visible.remove(city);
                cityOverlayItems.remove(i);
                // Puts the fresh ParkingSpot object at the same index so the two lists stay aligned.
                cityOverlayItems.add(i, city);
            } else {
                removed.add(overlays.get(i));
                cityOverlayItems.remove(i);
                overlays.remove(i);
            }
        }
        ArrayList<OverlayOptions> optionsList = new ArrayList<>();
        for (int i = 0; i < visible.size(); i++) {
            ParkingSpot city = visible.get(i);
            optionsList.add(createCityMarker(new LatLng(city.latitude, city.longitude), 100, city.iconUrl, city.spotName));
            cityOverlayItems.add(city);
        }
        // Relies on addOverlays returning overlays in the order of optionsList, so the new
        // overlays line up with the cities just appended.
        overlays.addAll(baiduMap.addOverlays(optionsList));
        for (int i = 0; i < removed.size(); i++) {
            removed.get(i).remove();
        }
    }

    /**
     * Same reconcile pattern as the city tier, for districts that have cars. A kept marker must
     * still show the current count. Example: a marker drawn with 5 cars is replaced when the
     * district now has 6.
     */
    private void drawDistrictMarkers(MapStatus status) {
        LatLngBounds bound = status.bound;
        double lngMargin = (bound.northeast.longitude - bound.southwest.longitude) / 4.0;
        double latMargin = (bound.northeast.latitude - bound.southwest.latitude) / 4.0;
        LatLng northeast = new LatLng(bound.northeast.latitude + latMargin, bound.northeast.longitude + lngMargin);
        LatLng southwest = new LatLng(bound.southwest.latitude - latMargin, bound.southwest.longitude - lngMargin);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northeast);
        builder.include(southwest);
        LatLngBounds bounds = builder.build();
        List<District> visible = new ArrayList<>();
        Map<String, District> visibleById = new HashMap<>();
        for (District district : districts) {
            // A district is drawn only if its id has an entry in carCountPerDistrict, meaning a
            // loaded point lies in it.
            if (bounds.contains(new LatLng(district.latitude, district.longitude)) && carCountPerDistrict.get(district.id) != null) {
                visible.add(district);
                visibleById.put(district.id, district);
            }
        }
        List<Overlay> removed = new ArrayList<>();
        for (int i = districtOverlayItems.size() - 1; i >= 0; i--) {
            District shown = districtOverlayItems.get(i);
            District district = visibleById.get(shown.id);
            // shown.carCount is the count written when the marker was drawn, compared with the
            // fresh sum.
            if (district != null && shown.carCount == carCountPerDistrict.get(shown.id).intValue()) {
                visible.remove(district);
                districtOverlayItems.remove(i);
                districtOverlayItems.add(i, district);
            } else {
                removed.add(overlays.get(i));
                districtOverlayItems.remove(i);
                overlays.remove(i);
            }
        }
        ArrayList<OverlayOptions> optionsList = new ArrayList<>();
        for (int i = 0; i < visible.size(); i++) {
            District district = visible.get(i);
            Integer count = carCountPerDistrict.get(district.id);
            if (count == null) {
                district.carCount = 0;
            } else {
                district.carCount = count;
            }
            optionsList.add(createRegionMarker(new LatLng(district.latitude, district.longitude), 100, district.name, district.carCount));
            districtOverlayItems.add(district);
        }
        overlays.addAll(baiduMap.addOverlays(optionsList));
        for (int i = 0; i < removed.size(); i++) {
            removed.get(i).remove();
        }
    }

    /**
     * If the city icon is cached, an icon marker is returned. Otherwise the image load starts and
     * a name marker at zIndex + 1 stands in until onLoadingComplete redraws.
     */
    private OverlayOptions createCityMarker(LatLng latLng, int zIndex, String iconUrl, String name) {
        // The selected city's marker gets zIndex 1000 and is drawn above the others, matched by
        // name.
        Bitmap bitmap = getCachedBitmap(iconUrl);
        OverlayOptions options;
        if (bitmap != null) {
            cityMarkerImage.setImageBitmap(bitmap);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(cityMarkerView);
            int markerZIndex = MainApp.getInstance().selectedCity != null
                    && !TextUtils.isEmpty(MainApp.getInstance().selectedCity.spotName)
                    && MainApp.getInstance().selectedCity.spotName.equals(name) ? 1000 : zIndex;
            options = new MarkerOptions().position(latLng).icon(descriptor).anchor(0.5F, 0.5F).zIndex(markerZIndex);
        } else {
            // This fragment is the load listener, so onLoadingComplete caches the bitmap and
            // redraws the city tier.
            ImageLoader.getInstance().loadImage(iconUrl, this);
            options = createNameMarker(latLng, zIndex + 1, name);
        }
        return options;
    }

    /**
     * Names longer than 4 characters use the small-text layout. Example: a 5-character name uses
     * smallDistrictMarkerView, a 4-character name the regular one. The shared view is filled and
     * rendered at once, so the next call can refill it.
     */
    private OverlayOptions createNameMarker(LatLng latLng, int zIndex, String name) {
        View markerView;
        if (name != null && name.length() > 4) {
            markerView = smallDistrictMarkerView;
            smallDistrictNameView.setText(name);
            smallDistrictCountView.setVisibility(View.GONE);
        } else {
            markerView = districtMarkerView;
            districtNameView.setText(name);
            districtCountView.setVisibility(View.GONE);
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
        int markerZIndex = MainApp.getInstance().selectedCity != null
                && !TextUtils.isEmpty(MainApp.getInstance().selectedCity.spotName)
                && MainApp.getInstance().selectedCity.spotName.equals(name) ? 1000 : zIndex;
        return new MarkerOptions().position(latLng).icon(descriptor).anchor(0.5F, 0.5F).zIndex(markerZIndex);
    }

    /**
     * Like createNameMarker but with the count shown. The count text is the number followed by a
     * fixed suffix, and the zIndex is always the one passed in.
     */
    private OverlayOptions createRegionMarker(LatLng latLng, int zIndex, String name, int carCount) {
        View markerView;
        if (name != null && name.length() > 4) {
            markerView = smallDistrictMarkerView;
            smallDistrictNameView.setText(name);
            smallDistrictCountView.setText(carCount + "\u8f86");
            smallDistrictCountView.setVisibility(View.VISIBLE);
        } else {
            markerView = districtMarkerView;
            districtNameView.setText(name);
            districtCountView.setText(carCount + "\u8f86");
            districtCountView.setVisibility(View.VISIBLE);
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
        return new MarkerOptions().position(latLng).icon(descriptor).anchor(0.5F, 0.5F).zIndex(zIndex);
    }

    /**
     * Areas are read from every district's areas list. Only areas with a car count entry are
     * drawn, with the same keep-or-replace rule as districts.
     */
    private void drawAreaMarkers(MapStatus status) {
        LatLngBounds bound = status.bound;
        double lngMargin = (bound.northeast.longitude - bound.southwest.longitude) / 4.0;
        double latMargin = (bound.northeast.latitude - bound.southwest.latitude) / 4.0;
        LatLng northeast = new LatLng(bound.northeast.latitude + latMargin, bound.northeast.longitude + lngMargin);
        LatLng southwest = new LatLng(bound.southwest.latitude - latMargin, bound.southwest.longitude - lngMargin);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northeast);
        builder.include(southwest);
        LatLngBounds bounds = builder.build();
        List<Area> visible = new ArrayList<>();
        Map<String, Area> visibleById = new HashMap<>();
        Iterator<District> iterator = districts.iterator();
        while (iterator.hasNext()) {
            for (Area area : iterator.next().areas) {
                if (bounds.contains(new LatLng(area.latitude, area.longitude)) && carCountPerArea.get(area.id) != null) {
                    visible.add(area);
                    visibleById.put(area.id, area);
                }
            }
        }
        List<Overlay> removed = new ArrayList<>();
        for (int i = areaOverlayItems.size() - 1; i >= 0; i--) {
            Area shown = areaOverlayItems.get(i);
            Area area = visibleById.get(shown.id);
            // A kept area marker must still show the current sum for its id.
            if (area != null && shown.carCount == carCountPerArea.get(shown.id).intValue()) {
                visible.remove(area);
                areaOverlayItems.remove(i);
                areaOverlayItems.add(i, area);
            } else {
                removed.add(overlays.get(i));
                areaOverlayItems.remove(i);
                overlays.remove(i);
            }
        }
        ArrayList<OverlayOptions> optionsList = new ArrayList<>();
        for (int i = 0; i < visible.size(); i++) {
            Area area = visible.get(i);
            Integer count = carCountPerArea.get(area.id);
            if (count == null) {
                area.carCount = 0;
            } else {
                area.carCount = count;
            }
            optionsList.add(createRegionMarker(new LatLng(area.latitude, area.longitude), 100, area.name, area.carCount));
            areaOverlayItems.add(area);
        }
        overlays.addAll(baiduMap.addOverlays(optionsList));
        for (int i = 0; i < removed.size(); i++) {
            removed.get(i).remove();
        }
    }

    /**
     * A drawn point is kept while its id is still in view and its availableNum is unchanged, and
     * is otherwise replaced. A newly drawn point matching selectedPoint's id gets the selected
     * icon and becomes the selectedPoint object.
     */
    private void drawPointMarkers(MapStatus status) {
        LatLngBounds bound = status.bound;
        double lngMargin = (bound.northeast.longitude - bound.southwest.longitude) / 4.0;
        double latMargin = (bound.northeast.latitude - bound.southwest.latitude) / 4.0;
        LatLng northeast = new LatLng(bound.northeast.latitude + latMargin, bound.northeast.longitude + lngMargin);
        LatLng southwest = new LatLng(bound.southwest.latitude - latMargin, bound.southwest.longitude - lngMargin);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northeast);
        builder.include(southwest);
        LatLngBounds bounds = builder.build();
        List<AroundPoint> visible = new ArrayList<>();
        Map<String, AroundPoint> visibleById = new HashMap<>();
        for (AroundPoint point : aroundPoints) {
            if (bounds.contains(new LatLng(point.latitude, point.longitude))) {
                visible.add(point);
                visibleById.put(point.pointId, point);
            }
        }
        List<Overlay> removed = new ArrayList<>();
        for (int i = pointOverlayItems.size() - 1; i >= 0; i--) {
            AroundPoint shown = pointOverlayItems.get(i);
            AroundPoint point = visibleById.get(shown.pointId);
            if (point != null && shown.availableNum == point.availableNum) {
                visible.remove(point);
                pointOverlayItems.remove(i);
                pointOverlayItems.add(i, point);
            } else {
                removed.add(overlays.get(i));
                pointOverlayItems.remove(i);
                overlays.remove(i);
            }
        }
        ArrayList<OverlayOptions> optionsList = new ArrayList<>();
        for (AroundPoint point : visible) {
            if (selectedPoint != null && selectedPoint.pointId.equals(point.pointId)) {
                selectedPoint = point;
                optionsList.add(createSelectedPointMarker(selectedPoint.iconType, new LatLng(point.latitude, point.longitude), point.availableNum));
            } else {
                optionsList.add(createPointMarker(point.iconType, new LatLng(point.latitude, point.longitude), point.availableNum));
            }
            pointOverlayItems.add(point);
        }
        List<Overlay> added = baiduMap.addOverlays(optionsList);
        overlays.addAll(added);
        for (int i = 0; i < removed.size(); i++) {
            removed.get(i).remove();
        }
    }

    /**
     * The first start gets the map objects from the child map fragment, applies the location icon
     * and adds the listeners. Later starts trigger an immediate poll tick. The unread message
     * count is fetched on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null && baiduMap != null) {
            uiHandler.removeMessages(MSG_REQUEST_AROUND);
            uiHandler.sendEmptyMessage(MSG_REQUEST_AROUND);
        } else {
            mapView = mapFragment.getMapView();
            baiduMap = mapFragment.getBaiduMap();
            baiduMap.setMyLocationConfigeration(myLocationConfig);
            hideMapLogo();
            initMapListeners();
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    Log.d("MainPage", "onMapLoaded() called");
                }
            });
        }
        requestUnreadCount();
    }

    /**
     * Runs on a background thread. The item lists are emptied and the map is rebuilt on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMarkerLoadFinish(MarkerLoadFinishEvent event) {
        if (getActivity() != null && isVisible() && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainPageFragment.this.overlays.clear();
                    MainPageFragment.this.pointOverlayItems.clear();
                    MainPageFragment.this.areaOverlayItems.clear();
                    MainPageFragment.this.districtOverlayItems.clear();
                    MainPageFragment.this.cityOverlayItems.clear();
                    MainPageFragment.this.redrawMarkers();
                }
            });
        }
    }

    /**
     * Empties both point icon caches so icons are built again from AppManager's current bitmaps,
     * then clears the map and draws it again. The marker lists must be emptied first, as
     * onMarkerLoadFinish does, because with an unchanged zoom onMapStatusChanged would not reset
     * them.
     */
    private void redrawMarkers() {
        unselectedPinIcons.clear();
        selectedPinIcons.clear();
        if (baiduMap != null && baiduMap.getMapStatus() != null) {
            baiduMap.clear();
            if (MapUtils.snapZoomLevel(baiduMap.getMapStatus().zoom) == 21.0F && routeOverlay != null) {
                routeOverlay.addToMap();
            }
            onMapStatusChanged(baiduMap.getMapStatus());
        }
    }

    private void hideMapLogo() {
        // Hides the map view's second child when it is an ImageView. Any other child is left
        // alone.
        View childAt = mapView.getChildAt(1);
        if (childAt != null && childAt instanceof ImageView) {
            childAt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the poll loop while the page is not started. onStart restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        uiHandler.removeMessages(MSG_REQUEST_AROUND);
    }

    /**
     * Left opens the menu, the message button opens messages, and the right button starts a QR
     * scan.
     */
    private void initTitleBar(View view) {
        ImageButton leftButton = (ImageButton) view.findViewById(com.soltevel.app.car.R.id.ib_title_bar_left);
        leftButton.setImageResource(com.soltevel.app.car.R.drawable.main_page_icon_menu);
        leftButton.setOnClickListener(this);
        ((TextView) view.findViewById(com.soltevel.app.car.R.id.tv_title_bar_title))
                .setBackgroundResource(com.soltevel.app.car.R.drawable.main_page_logo);
        ImageButton msgButton = (ImageButton) view.findViewById(com.soltevel.app.car.R.id.tv_title_bar_right);
        msgButton.setOnClickListener(this);
        addNewMsgDot(msgButton);
        rightTitleButton = (ImageButton) view.findViewById(com.soltevel.app.car.R.id.ib_title_bar_right);
        rightTitleButton.setOnClickListener(this);
    }

    /**
     * The dot starts hidden. requestUnreadCount shows it when the unread count is above 0, and
     * opening messages hides it.
     */
    private void addNewMsgDot(ImageButton button) {
        newMsgDot = new View(getContext());
        newMsgDot.setBackgroundResource(com.soltevel.app.car.R.drawable.menu_icon_new_msg);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(6.0F),
                ConvertUtils.dp2px(6.0F));
        params.setMargins(0, ConvertUtils.dp2px(10.0F), ConvertUtils.dp2px(10.0F), 0);
        // ALIGN_RIGHT and ALIGN_TOP put the 6 dp dot in the button's
        // top-right corner, 10 dp in from each edge. The button's parent must be a RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_RIGHT, button.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, button.getId());
        newMsgDot.setLayoutParams(params);
        ((ViewGroup) button.getParent()).addView(newMsgDot);
        newMsgDot.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the host is MainActivity.
     */
    private void openMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).toggleMenu();
        }
    }

    /**
     * Destroying any old cache first makes getDrawingCache render the view as it is now. After
     * copying, the cache bitmap is recycled and only the copy is returned.
     */
    public static Bitmap createBitmapFromView(View view) {
        view.destroyDrawingCache();
        // A spec of size 0 and mode UNSPECIFIED means the view measures at its natural size.
        // The returned bitmap is a copy of the drawing cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap = drawingCache.copy(Bitmap.Config.ARGB_8888, false);
        drawingCache.recycle();
        return bitmap;
    }

    /**
     * Linear search of the loaded points. It returns the first match, or null if the id is not
     * loaded.
     */
    private AroundPoint findPoint(String pointId) {
        for (int i = 0; i < aroundPoints.size(); i++) {
            if (aroundPoints.get(i).pointId.equals(pointId)) {
                return aroundPoints.get(i);
            }
        }
        return null;
    }

    /**
     * One handler for every click target in the page, switched on view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.soltevel.app.car.R.id.ib_title_bar_left:
                EventTracker.MainPage.clickMenu(getActivity());
                openMenu();
                break;
            case com.soltevel.app.car.R.id.ib_loc:
                requestLocate();
                break;
            case com.soltevel.app.car.R.id.tv_start_point_name:
            // The start name and the list button both open the point list, and only when a
            // location fix exists.
            case com.soltevel.app.car.R.id.tv_mainPage_pointList:
                EventTracker.MainPage.clickPointList(getActivity());
                if (lastLocation != null) {
                    startActivity(AroundPointListActivity.newIntent(getActivity(), lastLocation.getLongitude(),
                            lastLocation.getLatitude(), lastLocation.getCity(), lastLocation.getAddrStr()));
                }
                break;
            case com.soltevel.app.car.R.id.tv_end_point_name:
                EventTracker.MainPage.clickEndPoint(getActivity());
                // Request 101. The chosen place comes back in onActivityResult, which may open
                // request 102.
                startActivityForResult(ChooseCarSearchPOIActivity.newIntent(getActivity(), Boolean.valueOf(true)), 101);
                break;
            // With a location fix, a logged-out user goes to login, and otherwise the dot is
            // hidden and messages open.
            case com.soltevel.app.car.R.id.tv_title_bar_right:
                if (lastLocation != null) {
                    if (!AppManager.getInstance().isLoggedIn()) {
                        toLogin();
                        break;
                    }
                    EventTracker.MessageCenter.clickMessageEntry(getActivity());
                    newMsgDot.setVisibility(View.GONE);
                    startActivity(MsgActivity.getStartIntent(getActivity()));
                }
                break;
            case com.soltevel.app.car.R.id.ib_title_bar_right:
                // Taps less than 1000 ms apart are ignored. The camera permission is asked through
                // PagePermissions.
                if (!MapUtils.isRapidClick(1000L)) {
                    PagePermissions.requestCameraForPage(this);
                }
                break;
            // Order of checks: no user goes home, no fix gives a toast, nothing selected may offer
            // an alert for all nearby points, and a selected point with no cars offers an alert
            // for it. Otherwise the end point defaults to the start and cars are requested.
            case com.soltevel.app.car.R.id.tv_use_car:
                EventTracker.MainPage.clickUseCar(getActivity());
                if (AppManager.getInstance().getUserInfo() == null) {
                    startActivity(HomeActivity.createIntent(getActivity()));
                    getActivity().finish();
                    break;
                }
                if (lastLocation == null) {
                    Toast.makeText(getActivity(), "\u5b9a\u4f4d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (selectedPoint == null) {
                    // This reduces to carStatus == PointExistNoCar with a non-empty id list. For
                    // NoPoint nothing happens.
                    if (carStatus != CarStatus.NoPoint && carStatus == CarStatus.PointExistNoCar && !TextUtils.isEmpty(nearbyPointIds)) {
                        showNoCarNoticeDialog(AppManager.getInstance().getUserInfo().noticeMinutes, nearbyPointIds);
                    }
                    break;
                }
                if (selectedPoint.availableNum == 0) {
                    showNoCarNoticeDialog(AppManager.getInstance().getUserInfo().noticeMinutes, selectedPoint.pointId);
                    break;
                }
                // With no end chosen the trip returns to its start. endPoint is then set, so the
                // toast below is reached only if setEndPoint leaves it null.
                if (endPoint == null) {
                    endPoint = selectedPoint;
                    setEndPoint(selectedPoint);
                }
                if (endPoint != null) {
                    requestChooseCar(selectedPoint.pointId, endPoint.pointId, null);
                    break;
                }
                Toast.makeText(getActivity(), com.soltevel.app.car.R.string.main_page_end_point_null, Toast.LENGTH_SHORT).show();
                break;
            // Checking makes the start the end, and unchecking clears the end.
            case com.soltevel.app.car.R.id.cb_same_to_start_point:
                if (sameAsStartCheckBox.isChecked()) {
                    EventTracker.MainPage.clickSameAsStart(getActivity());
                    setEndPoint(startPoint);
                    break;
                }
                setEndPoint(null);
                break;
            case com.soltevel.app.car.R.id.ib_mainpage_chargingPile:
                startActivity(ChargingPileActivity.Companion.newIntent(getActivity()));
                break;
            case com.soltevel.app.car.R.id.ib_mainpage_customerService:
                if (!AppManager.getInstance().isLoggedIn()) {
                    toLogin();
                    break;
                }
                CustomerServiceManager.getInstance().startChat();
                break;
            default:
                break;
        }
    }

    /**
     * Taps less than 500 ms apart are ignored. The 1.5 s timeout is armed before the permission
     * request, so a locate that never delivers still ends through MSG_LOCATION_TIMEOUT.
     */
    private void requestLocate() {
        if (!MapUtils.isRapidClick(500L)) {
            uiHandler.removeMessages(MSG_LOCATION_TIMEOUT);
            uiHandler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, 1500L);
            PagePermissions.requestLocationForPage(this);
            showLoading();
            locateRequested = true;
        }
    }

    /**
     * Replaces lastLocation with the application's current location.
     */
    void locate() {
        lastLocation = MainApp.getLocation();
    }

    void onLocationDenied() {
        ToastUtils.showAppToast(getString(com.soltevel.app.car.R.string.msg_locationpermission_denied));
    }

    void showLocationRationale(PermissionRequest request) {
        ToastUtils.showAppToast(getString(com.soltevel.app.car.R.string.msg_locationpermission_denied));
    }

    void onLocationNeverAskAgain() {
        ToastUtils.showAppToast(getString(com.soltevel.app.car.R.string.msg_locationpermission_denied));
    }

    /**
     * A logged-out user is sent to login, and otherwise the scanner opens as request 104.
     */
    public void scanQrCode() {
        if (!AppManager.getInstance().isLoggedIn()) {
            toLogin();
        } else {
            startActivityForResult(CaptureActivity.newIntent(getContext()), 104);
        }
    }

    public void onCameraDenied() {
        ToastUtils.showAppToast(getString(com.soltevel.app.car.R.string.msg_nocamera_permission));
    }

    public void showCameraRationale(PermissionRequest request) {
        ToastUtils.showAppToast(getString(com.soltevel.app.car.R.string.msg_nocamera_permission));
    }

    /**
     * Opens the home activity and finishes the host activity.
     */
    private void toLogin() {
        startActivity(HomeActivity.createIntent(getActivity()));
        getActivity().finish();
    }

    /**
     * Each resume resumes the map view, redraws the my-location dot and starts a locate, with its
     * loading indicator and timeout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        updateMyLocation();
        requestLocate();
    }

    /**
     * Sent only when both uid and user key are set. The count is stored in AppManager, and the dot
     * follows it.
     */
    private void requestUnreadCount() {
        if (!TextUtils.isEmpty(AppManager.getInstance().getUid())
                && !TextUtils.isEmpty(AppManager.getInstance().getUserKey())) {
            UnreadCountRequest request = new UnreadCountRequest();
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult response) {
                    if (response.status == 0 && MainPageFragment.this.getActivity() != null) {
                        UnreadCountRequest.UnreadCountResponse result = (UnreadCountRequest.UnreadCountResponse) response;
                        AppManager.getInstance().setPendingCount(result.unreadCount);
                        if (AppManager.getInstance().getPendingCount() > 0) {
                            MainPageFragment.this.newMsgDot.setVisibility(View.VISIBLE);
                        } else {
                            MainPageFragment.this.newMsgDot.setVisibility(View.GONE);
                        }
                    }
                }
            });
            HttpManager.execute(request);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // RESULT_OK: a place was chosen, so nearby points around it are offered next, as
            // request 102.
            if (resultCode == Activity.RESULT_OK) {
                double poiLat = data.getDoubleExtra("extra_poi_lat", 0.0);
                double poiLng = data.getDoubleExtra("extra_poi_lng", 0.0);
                String poiName = data.getStringExtra("extra_poi_name");
                // A latitude or longitude of exactly 0.0 counts as missing, as does an empty name.
                if (!TextUtils.isEmpty(poiName) && poiLat != 0.0 && poiLng != 0.0) {
                    String city = MainApp.getInstance().lastLocation != null ? MainApp.getInstance().lastLocation.getCity() : null;
                    String startPointId = startPoint != null ? startPoint.pointId : null;
                    startActivityForResult(NearbyPointActivity.createIntent(getActivity(), poiLng, poiLat, city,
                            poiName, startPointId), 102);
                }
            } else if (resultCode == 1) {
                if (data != null) {
                    AroundPoint point = (AroundPoint) data.getParcelableExtra("result_extra_point");
                    if (point != null) {
                        setEndPoint(point);
                    }
                }
            } else if (resultCode == 2) {
                setEndPoint(startPoint);
            } else if (resultCode == 3) {
                AroundPoint extraPoint = (AroundPoint) data.getParcelableExtra("extra_point");
                AroundPoint point = findPoint(extraPoint.pointId);
                setEndPoint(point != null ? point : extraPoint);
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                AroundPoint point = (AroundPoint) data.getParcelableExtra("result_extra_point");
                if (point != null) {
                    setEndPoint(point);
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                AroundPoint point = (AroundPoint) data.getParcelableExtra("result_extra_point");
                if (point != null) {
                    setEndPoint(point);
                }
            }
        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            String qrContent = data.getStringExtra("qr_content");
            if (isValidQrCode(qrContent)) {
                requestScanCode(qrContent);
            } else {
                ToastUtils.showAppToast("\u626b\u7801\u5f02\u5e38 \u8bf7\u8054\u7cfb\u5ba2\u670d");
            }
        }
    }

    private boolean isValidQrCode(String content) {
        return true;
    }

    /**
     * For a result with a point id, that point becomes both selectedPoint and endPoint, and its
     * car code is kept for ChooseCarActivity. A car request for that single point then follows.
     * Non-zero status shows the server message.
     */
    private void requestScanCode(String content) {
        ScanCodeRequest request = new ScanCodeRequest(content);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult response) {
                if (response.status == 0) {
                    if (MainPageFragment.this.getActivity() != null && MainPageFragment.this.isAdded()
                            && MainPageFragment.this.isVisible() && response instanceof ScanCodeRequest.Result) {
                        MainPageFragment.this.hideLoading();
                        ScanResult scanResult = ((ScanCodeRequest.Result) response).scanResult;
                        if (scanResult.point != null && !TextUtils.isEmpty(scanResult.point.pointId)) {
                            MainPageFragment.this.selectedPoint = MainPageFragment.this.endPoint = scanResult.point;
                            MainPageFragment.this.setEndPoint(MainPageFragment.this.endPoint);
                            MainPageFragment.this.scanCarCode = scanResult.carCode;
                            MainPageFragment.this.requestChooseCar(scanResult.point.pointId, scanResult.point.pointId, scanResult.carCode);
                        }
                    }
                } else {
                    ToastUtils.showAppToast(response.message);
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {}

    /**
     * The city name of the map centre is matched against the known cities. A different known city
     * loads its points and districts, using lastLocation's position.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            ParkingSpot city = findCityByName(result.getAddressDetail().city);
            if (city != null && !city.spotId.equals(currentCityId)) {
                currentCityId = city.spotId;
                requestAroundPoints(0.0, 0.0, null, null, currentCityId);
                requestDistricts(currentCityId);
            }
        }
    }

    /**
     * Exact name match. It returns null when cities is null or nothing matches.
     */
    public ParkingSpot findCityByName(String name) {
        if (cities != null) {
            for (ParkingSpot city : cities) {
                if (city.spotName.equals(name)) {
                    return city;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Both handler messages are removed so no tick or timeout runs while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        uiHandler.removeMessages(MSG_REQUEST_AROUND);
        uiHandler.removeMessages(MSG_LOCATION_TIMEOUT);
    }

    /**
     * Stops background work and callbacks before releasing map helpers and bitmaps. The shared
     * static point list is emptied last.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        shutdownExecutor();
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeMessages(MSG_REQUEST_AROUND);
        uiHandler.removeMessages(MSG_LOCATION_TIMEOUT);
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        super.onDestroy();
        for (int i = 0; i < unselectedPinBitmapList.length; i++) {
            if (unselectedPinBitmapList[i] != null) {
                unselectedPinBitmapList[i].recycle();
                unselectedPinBitmapList[i] = null;
            }
        }
        for (int i = 0; i < selectedBubbleBitmapList.length; i++) {
            if (selectedBubbleBitmapList[i] != null) {
                selectedBubbleBitmapList[i].recycle();
                selectedBubbleBitmapList[i] = null;
            }
        }
        for (int i = 0; i < selectedPinBitmapList.length; i++) {
            if (selectedPinBitmapList[i] != null) {
                selectedPinBitmapList[i].recycle();
                selectedPinBitmapList[i] = null;
            }
        }
        for (int i = 0; i < smallPinIcon.length; i++) {
            if (smallPinIcon[i] != null) {
                smallPinIcon[i].recycle();
                smallPinIcon[i] = null;
            }
        }
        for (int i = 0; i < unselectedBubbleBitmapList.length; i++) {
            if (unselectedBubbleBitmapList[i] != null) {
                unselectedBubbleBitmapList[i].recycle();
                unselectedBubbleBitmapList[i] = null;
            }
        }
        for (int i = 0; i < cityPinIcon.length; i++) {
            if (cityPinIcon[i] != null) {
                cityPinIcon[i].recycle();
                cityPinIcon[i] = null;
            }
        }
        if (locationIcon != null) {
            locationIcon.recycle();
            locationIcon = null;
        }
        aroundPoints.clear();
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {}

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {}

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {}

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {}

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {}

    /**
     * Fills the distance panel and builds the route overlay for the selected point. Example: 600 s
     * and 800 m show 10 minutes and 800, while 45 s shows 1 minute, since 0 whole minutes is
     * raised to 1. Any error or a null result shows a failure toast.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        hideLoading();
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                currentRouteLine = result.getRouteLines().get(0);
                int distance = currentRouteLine.getDistance();
                int duration = currentRouteLine.getDuration();
                String text = getString(com.soltevel.app.car.R.string.main_page_car_pos_dis_value,
                        Integer.valueOf(duration / 60 > 0 ? duration / 60 : 1), Integer.valueOf(distance));
                distanceKeyView.setText(selectedPoint.name);
                distanceValueView.setText(text);
                pointDistanceLayout.setVisibility(View.VISIBLE);
                // Setting routeOverlay before the zoom check lets onMapStatusChanged and
                // redrawMarkers add it later when the map reaches the snapped zoom 21.
                WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(baiduMap);
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                }
                routeOverlay = overlay;
                overlay.setData(result.getRouteLines().get(0));
                // Route markers get zIndex 10, below the point markers at 100.
                for (OverlayOptions options : overlay.getOverlayOptions()) {
                    if (options instanceof MarkerOptions) {
                        ((MarkerOptions) options).zIndex(10);
                    }
                }
                if (MapUtils.snapZoomLevel(baiduMap.getMapStatus().zoom) == 21.0F) {
                    overlay.addToMap();
                }
            }
        } else {
            Toast.makeText(getActivity(), com.soltevel.app.car.R.string.main_page_map_route_plan_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result is forwarded to PagePermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PagePermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A raw Comparator for sorting AroundPoint lists by distance, nearest first.
     */
    private class DistanceComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            return compare((AroundPoint) first, (AroundPoint) second);
        }

        public int compare(AroundPoint point, AroundPoint other) {
            return Double.compare(point.distance, other.distance);
        }
    }

    /**
     * The walking route overlay with the app's own start, end and node icons. Start and end use
     * the same drawable.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
        public MyWalkingRouteOverlay(BaiduMap map) {
            super(map);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(com.soltevel.app.car.R.drawable.common_icon_rb_right_normal);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(com.soltevel.app.car.R.drawable.common_icon_rb_right_normal);
        }

        @Override
        public int getLineColor() {
            return -14231136;
        }

        @Override
        public BitmapDescriptor getNodeMarker() {
            return BitmapDescriptorFactory.fromResource(com.soltevel.app.car.R.drawable.common_icon_direction);
        }
    }

    /**
     * Result of scanning the sorted points within 1000 m: a point with cars was selected, points
     * exist but none has cars, or no point is close enough.
     */
    private enum CarStatus {
        CarExist,
        PointExistNoCar,
        NoPoint
    }
}
