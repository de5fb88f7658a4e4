/*
 * Shows a Baidu map centred on coordinates passed in the launching intent, fetches nearby points
 * from the server and draws each one as a marker whose icon shows its available count. After the
 * fetch the points are sorted by straight-line distance from the current position, the nearest is
 * selected, and a driving route to it is planned and drawn. Tapping a marker or returning from the
 * points list changes the selection and replans. The fields latitude, longitude, points and
 * selectedPointId are shared by marker drawing, route planning and navigation launch, and each
 * location callback overwrites the coordinates. Turn-by-turn navigation can start only after the
 * navigation SDK reports successful initialization, which needs a mounted external storage
 * directory.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.NaviInitListener;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.baidu.vi.VDeviceAPI;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.request.ChangeAroundPointRequest;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 随用随泊网点地图
 * 
 */
public class SyhPPointsActivity extends BaseActivity implements OnClickListener, OnGetRoutePlanResultListener {
	/**
	 * Intent extra keys; createStartIntent writes them and onCreate reads them, so both sides must
	 * use these same constants.
	 */
	private static final String EXTRA_LOC_LNG = "extra_loc_lng";
	private static final String EXTRA_LOC_LAT = "extra_loc_lat";
	private static final String EXTRA_LOC_CITY = "extra_loc_city";
	private static final String EXTRA_LOC_ADDRESS = "extra_loc_addr";
	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView addressText;
	private TextView distanceText;
	// 当前定位
	private double latitude;
	private double longitude;
	private String city;
	private String address;
	/**
	 * Server points; showPointMarkers sorts this list in place by distance, and each point's index
	 * matches the index of its marker in overlays.
	 */
	private List<AroundPoint> points;
	private BDLocationListener locationListener;
	// 百度定位
	private LocationClient locationClient;
	// 我当前的位置
	private BitmapDescriptor myLocationIcon;
	private LinearLayout tipsLayout;
	private View markerView;
	private ImageView markerIcon;
	private TextView markerCountText;
	// 非当前选中的标注
	private BitmapDescriptor[] normalMarkerIcons = new BitmapDescriptor[12];
	// 当前选中的标注
	private BitmapDescriptor[] selectedMarkerIcons = new BitmapDescriptor[12];
	// 路线规划完成后显示的布局
	private RelativeLayout routeLayout;
	// 选中网点后显示的布局
	private RelativeLayout distanceLayout;
	private AroundPoint selectedPoint;
	/**
	 * Selection is tracked by id rather than index because the list is re-sorted on every redraw;
	 * it is set from the nearest point after loading, from a marker tap, or from the list screen's
	 * result.
	 */
	private String selectedPointId;
	/**
	 * Markers added in the same order as points, so overlays.indexOf(marker) gives the tapped
	 * point's index.
	 */
	private List<Overlay> overlays;
	// 百度导航是否初始化成功
	private boolean naviReady = false;
	// 外部存储根目录
	private String storageDir = null;
	RoutePlanSearch routeSearch = null;
	private TextView tipsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The coordinates must be read before initMapViews, which centres the map on them, and
		// before loadNearbyPoints, which sends them to the server.
		latitude = intent.getDoubleExtra(EXTRA_LOC_LAT, 0);
		longitude = intent.getDoubleExtra(EXTRA_LOC_LNG, 0);
		city = intent.getStringExtra(EXTRA_LOC_CITY);
		address = intent.getStringExtra(EXTRA_LOC_ADDRESS);
		setContentView(R.layout.activity_syhp_points);
		// Views and the map must exist before loadNearbyPoints, whose response callback draws
		// markers and fills text views.
		initMapViews();
		initTitleBar();
		loadNearbyPoints();
		initLocation();
		initRouteSearch();
		// When external storage isn't mounted or creating the folder throws, the navigation SDK is
		// never initialized and naviReady stays false.
		if (prepareNaviDir()) {
			initNavi();
		}
		// The tips-closed flag is stored per user id; when no user is logged in it stays false, so
		// the full banner shows.
		boolean closed = false;
		// 已登录
		if (AppManager.getInstance().getUid() != null) {
			closed = AppManager.getInstance().getPrefs().getBoolean(
					"prefs_syhp_tips_close_" + AppManager.getInstance().getUid(), false);
		}
		if (closed) {
			tipsLayout.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsText.setVisibility(View.GONE);
		}

	}

	/** 获取存储路径并创建导航目录 */
	private boolean prepareNaviDir() {
		// Returns false only when storage isn't mounted or mkdir throws; an already existing
		// folder counts as success.
		storageDir = getStoragePath();
		if (storageDir != null) {
			File file = new File(storageDir, "/ExampleCo/Car/");
			if (!file.exists()) {
				try {
					file.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/** 初始化百度导航 */
	private void initNavi() {
		// Uses the same storage root and subfolder that prepareNaviDir creates. Of the four
		// callbacks only initSuccess has an effect, so after a failure naviReady stays false and
		// the navigation button does nothing.
		BaiduNaviManager.getInstance().init(this, storageDir, "/ExampleCo/Car/",
				new NaviInitListener() {

					@Override
					public void onAuthResult(int arg0, String arg1) {
					}

					@Override
					public void initSuccess() {
						naviReady = true;
					}

					@Override
					public void initStart() {

					}

					@Override
					public void initFailed() {

					}

				}, null);
	}

	/**
	 * 返回外部存储根目录的路径，未挂载时返回null
	 */
	private String getStoragePath() {
		// A read-only mount reports a different state string, so it returns null just as an
		// unmounted card does.
		String state = Environment.getExternalStorageState();
		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private void startNavigation() {
		// Returns silently unless the SDK is ready, the application has a last location and the
		// selected id matches a point in the list.
		if (naviReady) {
			BDLocation startLoc = MainApp.getInstance().lastLocation;
			AroundPoint targetPoint = null;
			// targetPoint is reset to null after each mismatch, so it is non-null only on a match;
			// with ids [a, b, c] and selection b the loop stops at index 1 holding b.
			for (int i = 0; points != null && i < points.size(); i++) {
				targetPoint = points.get(i);
				if (targetPoint.pointId.equals(selectedPointId)) {
					break;
				}
				targetPoint = null;
			}
			if (startLoc != null && targetPoint != null) {
				// Both ends are converted from Baidu BD09 lat/lng to GCJ-02 because the plan nodes
				// are declared GCJ02; the destination uses the point's drive coordinates, not its
				// marker coordinates.
				startLoc = LocationClient.getBDLocationInCoorType(startLoc,
						"bd09ll2gcj");
				BNRoutePlanNode sNode = new BNRoutePlanNode(
						startLoc.getLongitude(), startLoc.getLatitude(), "",
						null, CoordinateType.GCJ02);
				BDLocation endLoc = new BDLocation();
				endLoc.setLongitude(targetPoint.driveLongitude);
				endLoc.setLatitude(targetPoint.driveLatitude);
				endLoc = LocationClient.getBDLocationInCoorType(endLoc,
						"bd09ll2gcj");
				BNRoutePlanNode eNode = new BNRoutePlanNode(
						endLoc.getLongitude(), endLoc.getLatitude(),
						targetPoint.driveAddr, null, CoordinateType.GCJ02);
				if (sNode != null && eNode != null) {
					List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
					list.add(sNode);
					list.add(eNode);
					// The loading indicator shown after launching is hidden by whichever
					// NaviRoutePlanListener callback fires.
					BaiduNaviManager.getInstance().launchNavigator(
							SyhPPointsActivity.this, list, 2, true,
							new NaviRoutePlanListener());
					showLoading();
				}

			}
		}
	}

	/**
	 * 导航路线规划结果回调
	 */
	public class NaviRoutePlanListener implements RoutePlanListener {

		/**
		 * On success the loading indicator is hidden and BNavigatorActivity is opened with an
		 * empty extras bundle.
		 */
		@Override
		public void onJumpToNavigator() {
			hide();
			Intent intent = new Intent(SyhPPointsActivity.this,
					BNavigatorActivity.class);
			intent.putExtras(new Bundle());
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			hide();
			Toast.makeText(SyhPPointsActivity.this, R.string.journey_route_plan_failed, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 定位
	 */
	private void initLocation() {
		// 定位监听器
		locationListener = new BDLocationListener() {

			// The update is posted to the UI thread because it moves the map. Only the coordinates
			// change: city and address keep their intent values, and markers and route are not
			// redrawn.
			@Override
			public void onReceiveLocation(final BDLocation location) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						centerMapOnLocation();
					}
				});
			}
		};
		// 注册监听
		locationClient = MainApp.getInstance().locationClient;
		// The client is application-wide; onDestroy unregisters this listener, or the shared
		// client would keep calling into a destroyed activity.
		locationClient.registerLocationListener(locationListener);
		// On API 23 and above, a missing fine-location permission is requested with code 100;
		// startLocation still runs right away, and onRequestPermissionsResult calls it again if
		// the user grants.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!PermissionUtils.hasPermission(SyhPPointsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				PermissionUtils.requestPermission(SyhPPointsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
			}
		}
		MainApp.getInstance().startLocation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 100 here is the permission request; the same number used with
		// startActivityForResult arrives in onActivityResult, so the two don't collide.
		if (requestCode == 100){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				MainApp.getInstance().startLocation();
			}else {
				ToastUtils.showLongText("未获取定位权限,如对您使用造成困扰,请前往设置页面设置！", this);
			}
		}else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 初始化查询
	 */
	private void initRouteSearch() {
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);
	}

	private void initMapViews() {
		// The inflated view has no parent and is never shown; it serves only as an off-screen
		// template for rendering marker bitmaps, so it gets explicit WRAP_CONTENT params.
		markerView = LayoutInflater.from(this).inflate(R.layout.view_custom_holiday_marker, null);
		markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		markerCountText = (TextView) markerView.findViewById(R.id.tv_num);
		markerIcon = (ImageView) markerView.findViewById(R.id.iv_icon);
		tipsLayout = (LinearLayout) findViewById(R.id.ll_syh_tips);
		tipsLayout.setOnClickListener(this);
		tipsText = (TextView) findViewById(R.id.tv_syh);
		tipsText.setOnClickListener(this);
		findViewById(R.id.tv_syh_tips_close).setOnClickListener(this);
		addressText = (TextView) findViewById(R.id.tv_point_addr);
		distanceLayout = (RelativeLayout) findViewById(R.id.rl_point_dis);
		distanceText = (TextView) findViewById(R.id.tv_dis);
		routeLayout = (RelativeLayout) findViewById(R.id.rl_route);
		findViewById(R.id.iv_nav).setOnClickListener(this);
		myLocationIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.main_page_icon_my_pos);
		// 地图
		mapView = (MapView) findViewById(R.id.map_view);
		// 地图视图对象
		baiduMap = mapView.getMap();
		// 隐藏地图中索引为1的ImageView子视图
		View zoom = mapView.getChildAt(1);
		// The instanceof check makes this a no-op when the SDK's child at that position is not an
		// ImageView.
		if (zoom != null && zoom instanceof ImageView) {
			zoom.setVisibility(View.INVISIBLE);
		}
		// 隐藏缩放控件
		mapView.showZoomControls(false);
		// 生成地图状态将要发生的变化
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(
				baiduMap.getMapStatus()).target(new LatLng(latitude, longitude)).build());
		// 改变地图状态
		baiduMap.setMapStatus(mapStatusUpdate);
		findViewById(R.id.ib_loc).setOnClickListener(this);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.syhp_points_title);
		TextView rightText = (TextView) findViewById(R.id.tv_title_bar_right);
		rightText.setText(R.string.optional_points_list);
		rightText.setOnClickListener(this);
	}

	/**
	 * 加载附近网点
	 */
	private void loadNearbyPoints() {
		// The request takes longitude before latitude.
		ChangeAroundPointRequest request = new ChangeAroundPointRequest(longitude, latitude, city, address);
		ResponseResult.ResultCallback callback = new ResponseResult.ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				// Results arriving after the activity starts finishing are ignored. hide() pairs
				// with showLoading() below.
				if (isFinishing()) {
					return;
				}
				hide();
				// Status 0 is success. Because showPointMarkers has just sorted the list, index 0
				// is the nearest point, which becomes the default selection.
				if (result.status == 0) {
					ChangeAroundPointRequest.ChangeAroundPointResponse response = (ChangeAroundPointRequest.ChangeAroundPointResponse) result;
					points = response.points;
					showPointMarkers();
					if (points != null && points.size() > 0) {
						selectedPointId = points.get(0).pointId;
						showRouteToSelected();
					}
				} else {
					// On failure the server's message is shown and the previous points and markers
					// stay as they were.
					Toast.makeText(SyhPPointsActivity.this, result.message, Toast.LENGTH_LONG).show();
				}
			}
		};
		new ApiResponseHandler(request, callback);
		HttpManager.execute(request);
		// Shown after the request is sent; onResult hides it.
		showLoading();
	}

	/**
	 * 显示图标
	 */
	private void showPointMarkers() {
		if (points != null) {
			// Clearing removes every overlay, including any drawn route, so the my-location marker
			// is re-added; its zIndex 200 keeps it above point markers (100) and route markers
			// (10).
			baiduMap.clear();
			AroundPoint point;
			LatLng latLng;
			OverlayOptions options;
			latLng = new LatLng(latitude, longitude);
			options = new MarkerOptions().position(latLng).icon(myLocationIcon).anchor(0.5f, 0.5f)
					.zIndex(200);
			baiduMap.addOverlay(options);
			for (int i = 0; i < points.size(); i++) {
				point = points.get(i);
				// Straight-line distance in metres from the current position, stored on the point
				// so the comparator can sort by it.
				point.distance = DistanceUtil.getDistance(latLng, new LatLng(point.latitude, point.longitude));
			}
			Collections.sort(points, new DistanceComparator());
			overlays = new ArrayList<Overlay>();
			Overlay overlay;
			for (int i = 0; i < points.size(); i++) {
				point = points.get(i);
				latLng = new LatLng(point.latitude, point.longitude);
				// Only the point whose id equals selectedPointId gets the highlighted icon; an
				// empty or unmatched id leaves every marker normal.
				if (!TextUtils.isEmpty(selectedPointId) && selectedPointId.equals(point.pointId)) {
					overlay = addSelectedMarker(latLng, point.availableNum);
				} else {
					overlay = addNormalMarker(latLng, point.availableNum);
				}
				overlays.add(overlay);
			}
			// The listener is replaced on each redraw and reads the current overlays and points;
			// returning true consumes the tap.
			baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					int index = overlays.indexOf(marker);
					if (index > -1 && index < points.size()) {
						selectedPointId = points.get(index).pointId;
						showRouteToSelected();
					}
					return true;
				}
			});
		}
	}

	/**
	 * 将地图中心移动到当前位置
	 */
	private void centerMapOnLocation() {
		// Animates to the current coordinates without changing the zoom.
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
		baiduMap.animateMapStatus(statusUpdate);
	}

	/**
	 * 添加当前选中的网点标记
	 */
	private Overlay addSelectedMarker(LatLng latLng, int count) {
		// Counts above ten share slot 11: a count of 7 uses slot 7, while 15 uses slot 11 and is
		// rendered as "10+". The bitmap is rendered only the first time a slot is needed.
		int key = count > 10 ? 11 : count;
		BitmapDescriptor icon = selectedMarkerIcons[key];
		if (icon == null) {
			icon = BitmapDescriptorFactory.fromBitmap(renderMarkerBitmap(key, true));
			selectedMarkerIcons[key] = icon;
		}
		OverlayOptions options = new MarkerOptions().position(latLng).icon(icon).zIndex(100);
		return baiduMap.addOverlay(options);
	}

	/**
	 * 添加当前非选中的网点标记
	 */
	private Overlay addNormalMarker(LatLng latLng, int count) {
		int key = count > 10 ? 11 : count;
		BitmapDescriptor icon = normalMarkerIcons[key];
		if (icon == null) {
			icon = BitmapDescriptorFactory.fromBitmap(renderMarkerBitmap(key, false));
			normalMarkerIcons[key] = icon;
		}
		OverlayOptions options = new MarkerOptions().position(latLng).icon(icon).zIndex(100);
		return baiduMap.addOverlay(options);
	}

	/**
	 * 绘制标记图片
	 */
	private Bitmap renderMarkerBitmap(int count, boolean selected) {
		// Every call rewrites the single shared markerView, so each bitmap must be captured before
		// the next call changes the icon and text.
		if (selected) {
			markerIcon.setImageResource(R.drawable.main_page_marker_syh_s);
		} else {
			markerIcon.setImageResource(R.drawable.main_page_marker_syh_n);
		}
		if (count > 10) {
			markerCountText.setText("10+");
		} else {
			markerCountText.setText(Integer.toString(count));
		}
		return viewToBitmap(markerView);
	}

	/**
	 * 将当前View对象显示为bitmap
	 */
	public static Bitmap viewToBitmap(View view) {
		// The old cache is destroyed so getDrawingCache reflects the new contents. Measuring with
		// UNSPECIFIED lets the view take its natural size, and layout places it at the origin. The
		// cache is copied into a separate immutable ARGB_8888 bitmap, which stays usable after the
		// cached one is recycled.
		view.destroyDrawingCache();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		bitmap.recycle();
		return newBitmap;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_title_bar_left) {
			finish();
		} else if (id == R.id.ib_loc) {
			// The new position comes back through the location listener, which recentres the map.
			MainApp.getInstance().startLocation();
		} else if (id == R.id.tv_title_bar_right) {
			// Request code 100 is handled in onActivityResult, which reads the chosen point id.
			startActivityForResult(
					AroundPointSyhPListActivity.createIntent(this, longitude, latitude, city, address),
					100);
		} else if (id == R.id.iv_nav) {
			startNavigation();
		} else if (id == R.id.ll_syh_tips) {
			// The banner and the compact text both open the same help page, whose URL is the API
			// base URL followed by a string resource.
			startActivity(WebViewActvity.createIntent(SyhPPointsActivity.this, 
					getResources().getString(R.string.syhp_points_syh), ServerUrls.getApiUrl() + getString(R.string.help_syhp_url)));
		} else if (id == R.id.tv_syh) {
			startActivity(WebViewActvity.createIntent(SyhPPointsActivity.this, 
					getResources().getString(R.string.syhp_points_syh), ServerUrls.getApiUrl() + getString(R.string.help_syhp_url)));
		} else if (id == R.id.tv_syh_tips_close) {
			// 已登录
			if (AppManager.getInstance().getUid() != null) {
				// When no user is logged in nothing is saved, so the banner hides only for this
				// screen and returns on the next onCreate.
				SharedPreferences.Editor editor = AppManager.getInstance().getPrefs().edit();
				editor.putBoolean("prefs_syhp_tips_close_" + AppManager.getInstance().getUid(), true)
						.commit();
			}
			tipsLayout.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按距离升序排序
	 * 
	 */
	private class DistanceComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			return compareDistance((AroundPoint) o1, (AroundPoint) o2);
		}

		public int compareDistance(AroundPoint o1, AroundPoint o2) {
			return Double.compare(o1.distance, o2.distance);
		}
	}

	/**
	 * Only driving searches are issued, so the other travel-mode callbacks are empty.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
		// hide pairs with the showLoading in showRouteToSelected. A null result or any error shows
		// a toast, and the route panel stays hidden.
		hide();
		if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, R.string.main_page_map_route_plan_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first route line is used. Its duration is converted from seconds to whole
			// minutes, rounded down with a minimum of 1: 150 s gives 2, and 45 s gives 0 and then
			// 1. Minutes and distance fill the format string in that order.
			RouteLine<DrivingRouteLine.DrivingStep> line = drivingRouteResult.getRouteLines().get(0);
			int distance = line.getDistance();
			int sec = line.getDuration();
			sec = sec / 60;
			sec = sec > 0 ? sec : 1;
			String disStr = getString(R.string.optional_points_pos_dis_value, sec, distance);
			distanceText.setText(disStr);
			routeLayout.setVisibility(View.VISIBLE);
			CustomDrivingOverlay overlay = new CustomDrivingOverlay(baiduMap);
			overlay.setData(drivingRouteResult.getRouteLines().get(0));
			List<OverlayOptions> allOptions = overlay.getOverlayOptions();
			// Route markers are lowered to zIndex 10 so they draw beneath point markers (100) and
			// the my-location marker (200). zoomToSpan then fits the view to the drawn route.
			for (OverlayOptions options : allOptions) {
				if (options instanceof MarkerOptions) {
					((MarkerOptions) options).zIndex(10);
				}
			}
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * 自定义路线规划路线
	 * 
	 */
	private class CustomDrivingOverlay extends DrivingRouteOverlay {

		public CustomDrivingOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.common_icon_rb_right_normal);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.common_icon_rb_right_normal);
		}

		@Override
		public int getLineColor() {
			return 0xFF26D9A0;
		}

		@Override
		public BitmapDescriptor getNodeMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.common_icon_direction);
		}
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// The list screen returns the chosen id; if it matches no point in the list, the
				// markers are redrawn with none selected and no route is planned.
				selectedPointId = data.getStringExtra("extra_point_id");
				showRouteToSelected();
			}
		}
	}

	/**
	 * 显示规划路线
	 */
	private void showRouteToSelected() {
		// Redrawing first also clears the previous route, and the route panel stays hidden until
		// the new driving result arrives.
		showPointMarkers();
		routeLayout.setVisibility(View.GONE);
		selectedPoint = null;
		// Same reset-on-mismatch search as in startNavigation: selectedPoint is non-null only when
		// an id matches.
		for (int i = 0; points != null && i < points.size(); i++) {
			selectedPoint = points.get(i);
			if (selectedPoint.pointId.equals(selectedPointId)) {
				break;
			}
			selectedPoint = null;
		}
		if (selectedPoint != null) {
			addressText.setTextColor(getResources().getColor(R.color.c2));
			addressText.setText(selectedPoint.driveAddr);
			if (distanceLayout.getVisibility() == View.GONE) {
				distanceLayout.setVisibility(View.VISIBLE);
			}
			DrivingRoutePlanOption planOption = new DrivingRoutePlanOption();
			PlanNode startNode = PlanNode.withLocation(new LatLng(latitude, longitude));
			LatLng endLatLng = new LatLng(selectedPoint.driveLatitude, selectedPoint.driveLongitude);
			PlanNode endNode = PlanNode.withLocation(endLatLng);
			planOption.from(startNode);
			planOption.to(endNode);
			// The route runs from the current coordinates to the point's drive coordinates; the
			// result comes to onGetDrivingRouteResult, which hides the loading indicator.
			routeSearch.drivingSearch(planOption);
			showLoading();
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			boundsBuilder.include(new LatLng(latitude, longitude));
			boundsBuilder.include(endLatLng);
			// Frames both ends in an area of 80% of the map's width and 50% of its height: an
			// 1080x1920 map view fits the bounds into 864x960.
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build(),
					(int) (mapView.getWidth() * 0.8), (int) (mapView.getHeight() * 0.5));
			baiduMap.setMapStatus(mapStatusUpdate);
		}
	}

	@Override
	protected void onPause() {
		// Map view lifecycle calls are forwarded to the SDK.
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
		VDeviceAPI.unsetNetworkChangedCallback();
		if (locationListener != null) {
			// The listener is removed from the shared application client, which outlives this
			// activity.
			MainApp.getInstance().locationClient.unRegisterLocationListener(locationListener);
		}
		// Recycles the cached marker icons and nulls each slot so no recycled descriptor stays in
		// the cache.
		for (int i = 0; i < normalMarkerIcons.length; i++) {
			if (normalMarkerIcons[i] != null) {
				normalMarkerIcons[i].recycle();
				normalMarkerIcons[i] = null;
			}
		}
		for (int i = 0; i < selectedMarkerIcons.length; i++) {
			if (selectedMarkerIcons[i] != null) {
				selectedMarkerIcons[i].recycle();
				selectedMarkerIcons[i] = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * 创建启动本页面Intent对象
	 */
	public static Intent createStartIntent(Context context, double longitude, double latitude, String city,
			String address) {
		// Parameters take longitude before latitude, matching the order used for the list screen's
		// intent.
		Intent intent = new Intent(context, SyhPPointsActivity.class);
		intent.putExtra(EXTRA_LOC_LNG, longitude);
		intent.putExtra(EXTRA_LOC_LAT, latitude);
		intent.putExtra(EXTRA_LOC_CITY, city);
		intent.putExtra(EXTRA_LOC_ADDRESS, address);
		return intent;
	}
}
