/*
 * Runs the screen for a trip whose car is waiting to be picked up. It polls the trip status, binds
 * the car and pick-up point to the views, and keeps either a countdown or a running-fee text
 * current. From here the user can open the door, make the car sound, walk to it, report a fault or
 * cancel. Opening the door normally waits up to 5 s for a location fix before checkArrival sends
 * an open request; when the server reports Bluetooth support, BleManager scans, connects and sends
 * a command instead. One Handler carries every timer by message code, and the shared location
 * listener reads the fetchPending and walkPending flags to decide what each new fix triggers. The
 * map fragment is queued in onCreateView but read only in onStart, and the bottom panel picks a
 * horizontal or vertical button bar once three view heights have been measured.
 */
package com.soltevel.app.car.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.vi.VDeviceAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.base.sdk.util.CallIntentFactory;
import com.blankj.utilcode.util.ConvertUtils;
import com.daimajia.androidanimations.library.sliders.SlideOutRightAnimator;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.CarEvaluationActivity;
import com.soltevel.app.car.activity.CarLocationActivity;
import com.soltevel.app.car.activity.FeedbackTripActivity;
import com.soltevel.app.car.activity.FreeCallActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.PanoramaWebViewActvity;
import com.soltevel.app.car.activity.PayOrderActivity;
import com.soltevel.app.car.activity.UploadBreakdownActivity;
import com.soltevel.app.car.activity.UseCarPhotoGraphActivity;
import com.soltevel.app.car.activity.WalkRouteLineActivity;
import com.soltevel.app.car.activity.WebViewActvity;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.CarDetail;
import com.soltevel.app.car.entity.Region;
import com.soltevel.app.car.manager.BleCallbacks;
import com.soltevel.app.car.manager.BleManager;
import com.soltevel.app.car.manager.CustomerServiceManager;
import com.soltevel.app.car.request.CancelOrderRequest;
import com.soltevel.app.car.request.CancelTimesRequest;
import com.soltevel.app.car.request.CancelTimesRequest.CancelTimesResult;
import com.soltevel.app.car.request.FindCarRequest;
import com.soltevel.app.car.request.OpenCarRequest;
import com.soltevel.app.car.request.OpenDoorRequest;
import com.soltevel.app.car.request.OpenDoorRequest.OpenDoorResponse;
import com.soltevel.app.car.request.OpenDoorRequest.OpenDoorResponse.DoorInfo;
import com.soltevel.app.car.request.TourStatusRequest;
import com.soltevel.app.car.request.TourStatusRequest.TourStatusResult;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.CancelTripDialog;
import com.soltevel.app.car.view.CancelTripOtherDialog;
import com.soltevel.app.car.view.SingleButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself. Every view wired with `this` in initViews, initTitleBar
 * and refreshBleUnlockView is dispatched by id in onClick.
 */
public class MainFetchCarFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Current trip as last returned by TourStatusRequest. It is null until the first successful
     * poll, and the call, breakdown, feedback, panorama and unlock actions check it first. The
     * change from null to a trip is what triggers the one-time car image setup and the Bluetooth
     * info request in fetchOrderInfo.
     */
    private CarDetail                                   order;
    private long                                        deadline;                                                 // 取车截止绝对时间
    private ImageButton                                 menuButton;
    private LinearLayout                                firstLine;
    private LinearLayout                                secondLine;
    private LinearLayout                                thirdLine;
    private RelativeLayout                              menuLayout;
    private View                                        menuBg;

    private View                                        promptView;
    private ImageView                                   functionPrompt;
    private ImageView                                   navPrompt;
    private ImageButton                                 locButtonClose;
    private LinearLayout                                slideUnlockLayout;
    private ImageButton                                 panoramaButton;
    private LinearLayout                                horizontalLayout;
    private LinearLayout                                verticalLayout;
    private LinearLayout                                verticalCloseLayout;
    private ImageButton                                 openCloseButton;
    private ImageButton                                 openCloseCloseButton;
    private ImageButton                                 openCloseHorizontalButton;
    private RelativeLayout                              openLayout;
    private RelativeLayout                              closeLayout;
    private TextView                                    feeDescText;
    private TextView                                    nameText;
    private TextView                                    addrText;
    private TextView                                    carPosText;
    private TextView                                    pointTipsText;
    private TextView                                    carDescText;
    private TextView                                    carLicenceText;
    private ImageView                                   carImage;
    private TextView                                    carDescCloseText;
    private TextView                                    carLicenceCloseText;
    private TextView                                    pointTipsCloseText;
    private TextView                                    toCallButton;
    private BaiduMap                                    baiduMap;
    private MapView                                     mapView;
    private SupportMapFragment                          mapFragment;
    private ImageView                                   slideUnlockIcon;

    private AnimationDrawable                           unlockAnimation;

    // 手指向上、向下滑的临时坐标值
    private int                                         openStartY;
    private int                                         openLastY;
    private int                                         closeStartY;
    private int                                         closeLastY;

    // 面板高度占屏幕高度的百分比, 0到37之间显示横向菜单, 否则显示竖向菜单
    private int                                         panelRatio       = -1;
    // 控制车门滑动
    private int                                         slideStartX;
    /**
     * Raw X where the slide began. It stays fixed for the whole gesture so the release can measure
     * the full swipe. slideStartX instead follows the finger, so each move adds only the step
     * since the previous event.
     */
    private int                                         slideDownX;

    private TextView                                    pointAddrText;

    // 取消订单时候的数据部分
    private int                                         cancelTimes;
    /**
     * Filled from the CancelTimesRequest reply and passed to the cancel dialog, together with
     * cancelTimes and cancelFee.
     */
    private List<Region>                                cancelReasons  = new ArrayList<Region>();
    private double                                      cancelFee;
    /**
     * Built on first use and then reused. The times, fee and reasons given to the builder at that
     * first build stay in the dialog for later shows.
     */
    private BaseDialog                                  cancelTripDialog;
    private BaseDialog                                  otherCancelDialog;

    /**
     * Shared client owned by MainApp. This class only registers its listener on it, unregisters it
     * in onDestroy, and asks MainApp to start locating; it does not stop the client.
     */
    private LocationClient                              locationClient;
    /**
     * Latest fix passed to the listener. It may be null, or carry Double.MIN_VALUE or 0,0
     * coordinates. The map framing code filters those values out. checkArrival and the Bluetooth
     * path use the raw values, falling back to 0,0 when the fix is null.
     */
    private BDLocation                                  location;

    /**
     * Car marker bitmap, created in onCreateView and recycled in onDestroy.
     */
    private BitmapDescriptor                            carIcon;

    /**
     * All three heights stay -1 until the one-shot pre-draw listeners in initPanelLayout measure
     * them. closePanelHeight also bounds how far either panel can be dragged; before it is
     * measured, a fixed 200 px bound is used.
     */
    private int                                         mapHeight        = -1;
    private int                                         closePanelHeight = -1;
    private int                                         openPanelHeight  = -1;

    private FrameLayout                                 mapContainer;
    /**
     * Set by scheduleDoorUnlockWait. The first of the next location fix or message 3 clears it and
     * runs checkArrival, so one trigger sends at most one open request.
     */
    private boolean                                     fetchPending;
    /**
     * Set by startWalkTimer. A location fix clears it and opens walking navigation. If message 4
     * gets there first, it clears the flag and only shows a toast.
     */
    private boolean                                     walkPending;
    private BDLocationListener                          locationListener;
    /**
     * Created lazily by showFarDialog and reused for later too-far replies.
     */
    private SingleButtonDialog                          farDialog;

    private BaseDialog                                  callServiceDialog;

    /**
     * True from scheduleDoorUnlockWait until checkArrival returns early or its reply arrives.
     * While it is set, handleBackKey swallows the back key.
     */
    private boolean                                     unlockInProgress;

    /**
     * View the Bluetooth hint popup hangs from. It is set in refreshBleUnlockView and reused by
     * toggleMenu to show the popup again after the menu closes.
     */
    private View                                        unlockAnchor;
    /**
     * Hint popup created once in refreshBleUnlockView. It is dismissed on pause, when the menu
     * opens, and in onDestroyView.
     */
    private PopupWindow                                 unlockPopup;
    /**
     * Non-null only after an OpenDoorRequest reply reports supported == 1. When set, the bottom
     * bar shows the Bluetooth and long-press controls instead of slide-to-unlock.
     */
    private DoorInfo                                    bleUnlockInfo;

    /**
     * Long-press control. Holding for 2000 ms lets longPressRunnable fire, which vibrates and
     * starts the same location-then-server unlock as the slider. Releasing earlier cancels it, and
     * a release after more than 800 ms but before 2000 ms shows an encouraging toast. Example:
     * held 1500 ms gives a toast and no unlock; held 2100 ms means the runnable has already fired,
     * so release only resets the visuals.
     */
    private View.OnTouchListener                        unlockTouchListener   = new View.OnTouchListener() {
                                                                                  // Time of the ACTION_DOWN, read again on ACTION_UP
                                                                                  // of the same press.
                                                                                  private long pressStartTime;

                                                                                  @Override
                                                                                  public boolean onTouch(View v,
                                                                                      MotionEvent event) {
                                                                                      switch (event.getAction()) {
                                                                                          case MotionEvent.ACTION_DOWN: {
                                                                                              pressStartTime = System
                                                                                                  .currentTimeMillis();
                                                                                              // Clears any view animation before starting the
                                                                                              // frame animation held as the background. The cast
                                                                                              // requires that background to be an
                                                                                              // AnimationDrawable.
                                                                                              v.clearAnimation();
                                                                                              AnimationDrawable unlockAnimation = (AnimationDrawable) v
                                                                                                  .getBackground();
                                                                                              unlockAnimation.start();
                                                                                              // Drops a run still pending from an earlier press,
                                                                                              // so every press restarts the full 2 s wait instead
                                                                                              // of firing early.
                                                                                              handler.removeCallbacks(longPressRunnable);
                                                                                              // 2秒后如果用户的动作没有改变说明用户需要开门，首先发送震动，然后发送开门的请求
                                                                                              handler.postDelayed(
                                                                                                  longPressRunnable,
                                                                                                  2000);
                                                                                              break;
                                                                                          }

                                                                                          case MotionEvent.ACTION_UP: {
                                                                                              AnimationDrawable unlockAnimation = (AnimationDrawable) v
                                                                                                  .getBackground();
                                                                                              unlockAnimation.stop();
                                                                                              v.clearAnimation();
                                                                                              // Puts back the static long-press drawable after the
                                                                                              // frame animation stops, so the next press finds a
                                                                                              // fresh background to animate.
                                                                                              v.setBackgroundDrawable(getResources()
                                                                                                  .getDrawable(
                                                                                                      R.drawable.open_door_long_press));
                                                                                              // Only a release within 2000 ms cancels the unlock.
                                                                                              // Later releases find the runnable already run.
                                                                                              if (System.currentTimeMillis()
                                                                                                  - pressStartTime < 2000) {
                                                                                                  handler.removeCallbacks(longPressRunnable);
                                                                                                  if (System.currentTimeMillis()
                                                                                                      - pressStartTime > 800) {
                                                                                                      ToastUtils
                                                                                                          .showAppToast("在坚持一小会就能开门啦");
                                                                                                  }
                                                                                              }
                                                                                              break;
                                                                                          }
                                                                                      }
                                                                                      // Consuming every event keeps the gesture on this
                                                                                      // view, so ACTION_UP reaches this listener.
                                                                                      return true;
                                                                                  }
                                                                              };

    /**
     * Created with the default constructor, so it binds to the looper of the thread that builds
     * the fragment; that is normally the main thread, which lets every branch touch views. Codes 3
     * and 4 act only if their pending flag is still set, meaning the location listener has not
     * already answered that request.
     */
    private Handler                                     handler          = new Handler() {
                                                                             @Override
                                                                             public void handleMessage(Message msg) {
                                                                                 // Code 2 is the one-second countdown tick.
                                                                                 // refreshFeeText posts the next one for as long as
                                                                                 // time remains.
                                                                                 if (msg.what == 2) {
                                                                                     refreshFeeText();
                                                                                 } else if (msg.what == 1) {
                                                                                     // Code 1 is the periodic re-poll of the trip status.
                                                                                     // It is posted after a failed poll and every 60 s in
                                                                                     // running-fee mode.
                                                                                     fetchOrderInfo();
                                                                                 } else if (msg.what == 3) {
                                                                                     // Code 3 fires 5 s after scheduleDoorUnlockWait. If
                                                                                     // no fix has arrived by then, the unlock goes ahead
                                                                                     // with whatever location is stored, which may be
                                                                                     // stale or null.
                                                                                     if (fetchPending) {
                                                                                         fetchPending = false;
                                                                                         checkArrival();
                                                                                     }
                                                                                 } else if (msg.what == 4) {
                                                                                     // Code 4 fires 8 s after startWalkTimer. Without a
                                                                                     // fix it gives up on navigation, hides the loader
                                                                                     // and tells the user.
                                                                                     hideLoading();
                                                                                     if (walkPending) {
                                                                                         walkPending = false;
                                                                                         Toast
                                                                                             .makeText(
                                                                                                 getActivity(),
                                                                                                 R.string.fetch_car_walk_loc,
                                                                                                 Toast.LENGTH_LONG)
                                                                                             .show();
                                                                                     }
                                                                                 }
                                                                             }
                                                                         };

    /**
     * Posted 8000 ms after a Bluetooth unlock starts, and removed by every success and failure
     * callback of the scan, connect and send steps. If it does run, it only shows a toast; the
     * loading view and the Bluetooth work are left as they are.
     */
    private Runnable                                    bleTimeoutRunnable    = new Runnable() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      ToastUtils
                                                                                          .showAppToast("未连接到车辆蓝牙 走近试试");
                                                                                  }
                                                                              };

    /**
     * Registered in onViewCreated for adapter on/off changes and unregistered in onDestroyView. It
     * redraws the Bluetooth button only while the fragment is attached and visible and holds
     * Bluetooth info.
     */
    private BroadcastReceiver                           bluetoothStateReceiver = new BroadcastReceiver() {
                                                                                   @Override
                                                                                   public void onReceive(
                                                                                       Context context, Intent intent) {
                                                                                       if (getActivity() != null
                                                                                           && MainFetchCarFragment.this
                                                                                               .isAdded()
                                                                                           && MainFetchCarFragment.this
                                                                                               .isVisible()
                                                                                           && bleUnlockInfo != null) {
                                                                                           refreshBleUnlockView();
                                                                                       }
                                                                                   }
                                                                               };

    /**
     * The vibration pattern alternates off and on: wait 100 ms, buzz 400 ms, wait 100 ms, buzz 400
     * ms; repeat index -1 plays it once. The context check skips the vibration after detaching,
     * but the unlock wait is scheduled either way.
     */
    private Runnable                                    longPressRunnable     = new Runnable() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      if (getContext() != null) {
                                                                                          ((Vibrator) getContext()
                                                                                              .getSystemService(
                                                                                                  Context.VIBRATOR_SERVICE))
                                                                                              .vibrate(
                                                                                                  new long[] { 100,
                                                                                                          400, 100, 400 },
                                                                                                  -1);
                                                                                      }
                                                                                      scheduleDoorUnlockWait();
                                                                                  }
                                                                              };

    /**
     * Order matters here. initViews queues the map fragment and finds the views that the trip
     * reply binds into, so it runs before the first poll. The loader shown afterwards is hidden by
     * whichever comes first: a location fix or a trip reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_fetch_car, null);
        // One bitmap reused by every showCarMarker call.
        carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car_position_icon);
        initViews(view);
        // First trip poll. It can finish before onStart creates the map, because showCarMarker
        // returns without action while mapView or baiduMap is null.
        fetchOrderInfo();

        // Stays registered on the shared client until onDestroy. It posts to the UI thread because
        // it updates views and pending state, and it drops the fix when the fragment has no
        // activity.
        locationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(final BDLocation location) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both coordinates equal to Double.MIN_VALUE count as a failed fix,
                            // which asks MainActivity to re-check the location permission. The fix
                            // is still stored and used below.
                            if (location == null || (location.getLatitude() == Double.MIN_VALUE && location.getLongitude() == Double.MIN_VALUE)) {
                                ((MainActivity)getActivity()).checkLocationPermission();
                            }
                            hideLoading();

                            // A fix answers at most one pending request: door unlock first, then
                            // walking navigation, otherwise it just reframes the map. Removing the
                            // matching timeout message keeps the same request from running a
                            // second time when the timer ends.
                            if (fetchPending) {
                                fetchPending = false;
                                handler.removeMessages(3);
                                MainFetchCarFragment.this.location = location;
                                checkArrival();
                            } else if (walkPending) {
                                walkPending = false;
                                handler.removeMessages(4);
                                MainFetchCarFragment.this.location = location;
                                openWalkRoute();
                            } else {
                                handler.removeMessages(4);
                                MainFetchCarFragment.this.location = location;
                                fitMapToLocations();
                            }
                        }
                    });
                }
            }
        };

        showLoading();
        locationClient = MainApp.getInstance().locationClient;
        // Registered after showLoading, so whichever comes first, the first fix or the first trip
        // reply, hides the loader. onResume calls MainApp.startLocation to ask for fixes.
        locationClient.registerLocationListener(locationListener);

        return view;
    }

    /**
     * Moves the my-location dot to the last fix, then animates the map to a box holding the user
     * and the car. Each point is included only if its coordinates are not Double.MIN_VALUE and not
     * both 0. The box is fitted into 80% of the map's size, leaving a margin; for example, a 1080
     * x 1500 map fits it into 864 x 1200. Requires baiduMap and mapView, which onStart sets.
     */
    private void fitMapToLocations() {
        if (location != null) {
            MyLocationData data = new MyLocationData.Builder().accuracy(0).direction(location.getDirection())
                .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(data);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (location != null && location.getLatitude() != Double.MIN_VALUE
            && location.getLongitude() != Double.MIN_VALUE
            && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        if (order != null && order.latitude != Double.MIN_VALUE && order.longitude != Double.MIN_VALUE
            && (order.latitude != 0 || order.longitude != 0)) {
            builder.include(new LatLng(order.latitude, order.longitude));
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(),
            (int) (mapView.getWidth() * 0.8), (int) (mapView.getHeight() * 0.8));
        baiduMap.animateMapStatus(u);
    }

    /**
     * Adds a car marker at the trip's position and frames it with the user, as fitMapToLocations
     * does. The car point is used as is; only the user point goes through the Double.MIN_VALUE and
     * zero filter. Each call adds another overlay, and nothing happens before onStart has created
     * the map.
     */
    private void showCarMarker() {
        if (order != null && mapView != null && baiduMap != null) {
            MarkerOptions option = new MarkerOptions().position(new LatLng(order.latitude, order.longitude))
                .icon(carIcon);
            baiduMap.addOverlay(option);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(order.latitude, order.longitude));
            if (location != null) {
                LatLng coord = new LatLng(location.getLatitude(), location.getLongitude());
                if (location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE
                    && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                    builder.include(coord);
                }
            }
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(),
                (int) (mapView.getWidth() * 0.8), (int) (mapView.getHeight() * 0.8));
            baiduMap.animateMapStatus(u);
        }
    }

    /**
     * The map fragment is queued first, through the child fragment manager, so that onStart can
     * read its MapView.
     */
    private void initViews(View view) {
        mapContainer = (FrameLayout) view.findViewById(R.id.fl_fetch_map);
        initMapFragment();
        initTitleBar(view);

        // prompt
        boolean isShowProm = AppManager.getInstance().getPrefs().getBoolean("prefs_is_show_menu_propt", true);
        panoramaButton = (ImageButton) view.findViewById(R.id.ib_panorama);
        panoramaButton.setOnClickListener(this);
        promptView = view.findViewById(R.id.view_prompt);
        functionPrompt = (ImageView) view.findViewById(R.id.iv_fuction_prompt);
        navPrompt = (ImageView) view.findViewById(R.id.iv_nav_prompt);
        promptView.setOnClickListener(this);
        functionPrompt.setOnClickListener(this);
        navPrompt.setOnClickListener(this);

        // The tutorial overlay shows while the preference is true, which is the default when the
        // key is absent. The flag is written as false right away, so the overlay appears on the
        // first creation of this screen only.
        if (isShowProm) {
            promptView.setVisibility(View.VISIBLE);
            navPrompt.setVisibility(View.VISIBLE);
            functionPrompt.setVisibility(View.VISIBLE);
            // commit writes synchronously, so the flag is already stored when initViews continues.
            AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_show_menu_propt", false).commit();
        }

        // menu part
        menuLayout = (RelativeLayout) view.findViewById(R.id.rl_menu);
        menuBg = view.findViewById(R.id.v_menu_bg);
        firstLine = (LinearLayout) view.findViewById(R.id.ll_first_line);
        secondLine = (LinearLayout) view.findViewById(R.id.ll_second_line);
        thirdLine = (LinearLayout) view.findViewById(R.id.ll_third_line);
        view.findViewById(R.id.tv_cancel_order).setOnClickListener(this);
        view.findViewById(R.id.tv_search_car).setOnClickListener(this);
        view.findViewById(R.id.tv_upload_breakdown).setOnClickListener(this);
        view.findViewById(R.id.tv_feedback).setOnClickListener(this);
        view.findViewById(R.id.ib_find_car).setOnClickListener(this);
        view.findViewById(R.id.rl_locate).setOnClickListener(this);
        view.findViewById(R.id.ib_loc).setOnClickListener(this);
        view.findViewById(R.id.ib_loc_horizontal).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_unlock).setOnClickListener(this);

        // top part
        feeDescText = (TextView) view.findViewById(R.id.tv_fee_desc);
        toCallButton = (TextView) view.findViewById(R.id.tv_to_call);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        addrText = (TextView) view.findViewById(R.id.tv_addr);
        carPosText = (TextView) view.findViewById(R.id.tv_car_pos);
        pointTipsText = (TextView) view.findViewById(R.id.tv_point_tips);
        carDescText = (TextView) view.findViewById(R.id.tv_car_desc);
        carLicenceText = (TextView) view.findViewById(R.id.tv_car_licence);
        carImage = (ImageView) view.findViewById(R.id.iv_car);
        toCallButton.setOnClickListener(this);
        view.findViewById(R.id.tv_service_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_service_phone).setOnClickListener(this);

        // bottom part
        pointAddrText = (TextView) view.findViewById(R.id.tv_point_addr);
        view.findViewById(R.id.ib_nav).setOnClickListener(this);
        slideUnlockIcon = (ImageView) view.findViewById(R.id.iv_slide_unlock);
        slideUnlockLayout = (LinearLayout) view.findViewById(R.id.ll_slide_unlock);

        // Slide-to-unlock. The icon's left margin follows the finger but never drops below 0. A
        // release more than 50 px to the right of the press point starts the unlock. Example:
        // press at x 100 and release at 160 gives 60 > 50, so the unlock starts; releasing at 140
        // only snaps the icon back.
        slideUnlockLayout.findViewById(R.id.ll_slide_unlock).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean handled = true;
                int x = (int) ev.getRawX();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        slideDownX = x;
                        slideStartX = x;
                        slideUnlockLayout.setBackgroundResource(R.drawable.common_btn_blue_p);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // dx is only the step since the last move, because slideStartX moves
                        // forward after each step.
                        int dx = x - slideStartX;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideUnlockIcon
                            .getLayoutParams();
                        // Keeps the icon from going left of its start. There is no right-hand
                        // limit here.
                        params.leftMargin = (params.leftMargin + dx) >= 0 ? params.leftMargin + dx : 0;

                        slideUnlockIcon.setLayoutParams(params);
                        slideStartX = x;
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        slideUnlockLayout.setBackgroundResource(R.drawable.common_btn_blue_n);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideUnlockIcon
                            .getLayoutParams();
                        // The icon snaps back on every release, whether or not the unlock starts.
                        params.leftMargin = 0;
                        slideUnlockIcon.setLayoutParams(params);

                        if (x - slideDownX > 50) {
                            EventTracker.SearchCarEvents.clickOpenDoor(getActivity());
                            scheduleDoorUnlockWait();
                        }
                        break;
                    }
                }
                return handled;
            }
        });

        openLayout = (RelativeLayout) view.findViewById(R.id.rl_open);
        closeLayout = (RelativeLayout) view.findViewById(R.id.rl_close);
        carDescCloseText = (TextView) view.findViewById(R.id.tv_car_desc_close);
        carLicenceCloseText = (TextView) view.findViewById(R.id.tv_car_licence_close);
        pointTipsCloseText = (TextView) view.findViewById(R.id.tv_point_tips_close);

        // Dragging the full panel down collapses it. dy is positive when the finger moves up. The
        // bottom margin is kept within [-closePanelHeight, 0], or [-200, 0] before measuring. A
        // release with the margin below -20 resets it to 0 and toggles to the compact panel; for
        // example, a 30 px drag down gives -30 and collapses. A smaller drag leaves the margin
        // where the finger left it.
        openLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                int openEventY = (int) event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    openStartY = openEventY;
                    openLastY = openEventY;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int dy = openLastY - openEventY;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openLayout.getLayoutParams();
                    params.bottomMargin = (params.bottomMargin + dy <= 0 ? params.bottomMargin + dy : 0);
                    int minBottomMargin = -200;
                    if (closePanelHeight != -1) {
                        minBottomMargin = -closePanelHeight;
                    }
                    params.bottomMargin = params.bottomMargin < minBottomMargin ? minBottomMargin : params.bottomMargin;

                    openLayout.setLayoutParams(params);
                    openLastY = openEventY;
                    handled = true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openLayout.getLayoutParams();
                    if (params.bottomMargin < -20) {
                        params.bottomMargin = 0;
                        openLayout.setLayoutParams(params);
                        handled = true;
                        toggleMenuPanel();
                    }
                }
                return handled;
            }
        });

        // Mirror of the full-panel drag. Pulling the compact strip up raises its bottom margin,
        // bounded to [0, closePanelHeight], or [0, 200] before measuring. A release above 20 px
        // resets the margin and toggles back to the full panel; for example, a 25 px pull reopens
        // it.
        closeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                int closeEventY = (int) event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeStartY = closeEventY;
                    closeLastY = closeEventY;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int dy = closeLastY - closeEventY;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeLayout.getLayoutParams();
                    params.bottomMargin = (params.bottomMargin + dy >= 0 ? params.bottomMargin + dy : 0);
                    int maxBottomMargin = 200;
                    if (closePanelHeight != -1) {
                        maxBottomMargin = closePanelHeight;
                    }
                    params.bottomMargin = params.bottomMargin > maxBottomMargin ? maxBottomMargin : params.bottomMargin;

                    closeLayout.setLayoutParams(params);
                    closeLastY = closeEventY;
                    handled = true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeLayout.getLayoutParams();
                    if (params.bottomMargin > 20) {
                        params.bottomMargin = 0;
                        closeLayout.setLayoutParams(params);
                        handled = true;
                        toggleMenuPanel();
                    }
                }
                return handled;
            }
        });

        // Both retractable handles and the three open/close buttons all reach toggleMenuPanel
        // through onClick.
        view.findViewById(R.id.iv_retractable_close).setOnClickListener(this);
        view.findViewById(R.id.iv_retractable_open).setOnClickListener(this);

        horizontalLayout = (LinearLayout) view.findViewById(R.id.ll_horizontal);
        openCloseButton = (ImageButton) view.findViewById(R.id.ib_open_close);
        openCloseButton.setOnClickListener(this);
        verticalLayout = (LinearLayout) view.findViewById(R.id.ll_vertical);
        openCloseHorizontalButton = (ImageButton) view.findViewById(R.id.ib_open_close_horizontal);
        openCloseHorizontalButton.setOnClickListener(this);

        verticalCloseLayout = (LinearLayout) view.findViewById(R.id.ll_vertical_Close);
        openCloseCloseButton = (ImageButton) view.findViewById(R.id.ib_open_close_close);
        locButtonClose = (ImageButton) view.findViewById(R.id.ib_loc_close);
        openCloseCloseButton.setOnClickListener(this);
        locButtonClose.setOnClickListener(this);
        // The customer-service chat button is shown and wired only when AppConfig.strictMode is
        // set. Otherwise its layout visibility stands and clicks on it are not wired.
        if (AppConfig.strictMode) {
            view.findViewById(R.id.ib_fetchCar_customerService).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ib_fetchCar_customerService).setOnClickListener(this);
        }
    }

    /**
     * The map fragment was added with an asynchronous commit in onCreateView, so its MapView and
     * BaiduMap are read here. This happens only when either field is still null.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (baiduMap == null || mapView == null) {
            initBaiduMap();
        }
    }

    /**
     * Starts the map at zoom 17 with rotate and overlook gestures, the compass and zoom controls
     * turned off. The fragment goes into fl_fetch_map through the child fragment manager, so its
     * lifecycle follows this fragment.
     */
    private void initMapFragment() {
        // 初始化地图
        MapStatus status = new MapStatus.Builder().zoom(17).build();
        mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(status)
            .overlookingGesturesEnabled(false).rotateGesturesEnabled(false).compassEnabled(false)
            .zoomControlsEnabled(false));
        getChildFragmentManager().beginTransaction().add(R.id.fl_fetch_map, mapFragment, "map_fetch_fragment")
            .commit();
    }

    /**
     * Refresh data actively.
     */
    public void refresh() {
        // Runs one trip poll. If the reply has a trip, bindOrder also clears and restarts the
        // countdown and re-poll timers.
        fetchOrderInfo();
    }

    /**
     * Swaps between the full and the compact bottom panel. Going to compact: the icons change,
     * both button bars are anchored above rl_close, and only the compact vertical bar is shown.
     * Going to full: the bars are anchored above rl_open, the compact bar is hidden, and
     * initPanelLayout picks the horizontal or vertical bar from panelRatio.
     */
    private void toggleMenuPanel() {
        if (openLayout.getVisibility() == View.VISIBLE) {
            openLayout.setVisibility(View.INVISIBLE);
            closeLayout.setVisibility(View.VISIBLE);

            openCloseButton.setImageResource(R.drawable.fetch_car_close_icon);
            openCloseHorizontalButton.setImageResource(R.drawable.fetch_car_close_icon);
            openCloseCloseButton.setImageResource(R.drawable.fetch_car_close_icon);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) horizontalLayout.getLayoutParams();
            // addRule with ABOVE replaces the earlier anchor for that verb, so toggling back and
            // forth does not pile up rules.
            params.addRule(RelativeLayout.ABOVE, R.id.rl_close);
            params.bottomMargin = 0;
            horizontalLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) verticalLayout.getLayoutParams();
            params2.addRule(RelativeLayout.ABOVE, R.id.rl_close);
            params2.bottomMargin = 0;
            verticalLayout.setLayoutParams(params2);

            verticalCloseLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.INVISIBLE);
            horizontalLayout.setVisibility(View.INVISIBLE);
        } else {
            initPanelLayout();
            openLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.INVISIBLE);

            openCloseButton.setImageResource(R.drawable.fetch_car_open_icon);
            openCloseHorizontalButton.setImageResource(R.drawable.fetch_car_open_icon);
            openCloseCloseButton.setImageResource(R.drawable.fetch_car_open_icon);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) horizontalLayout.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.rl_open);
            params.bottomMargin = 0;
            horizontalLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) verticalLayout.getLayoutParams();
            params2.addRule(RelativeLayout.ABOVE, R.id.rl_open);
            params2.bottomMargin = 0;
            verticalLayout.setLayoutParams(params2);

            verticalCloseLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Select operate layout according the value of slide panels.
     */
    private void initPanelLayout() {
        // On the first call, three one-shot pre-draw listeners record the map height, the full
        // panel height and the compact panel height. Each calls updatePanelState, which waits
        // until all three are known. Once panelRatio is set, later calls only re-apply it. A call
        // made before measuring finishes registers another set of listeners, because panelRatio is
        // still -1.
        if (panelRatio == -1) {
            mapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // Each listener removes itself before measuring, so it runs on one pre-draw
                    // pass only.
                    mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                    mapHeight = mapView.getHeight();
                    updatePanelState();
                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });
            openLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    openLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    openPanelHeight = openLayout.getHeight();
                    updatePanelState();
                    return true;
                }
            });
            closeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    closeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    closePanelHeight = closeLayout.getHeight();
                    updatePanelState();
                    return true;
                }
            });

        } else {
            applyPanelVisibility();
        }
    }

    /**
     * Computes, in integer percent, the space above the full panel relative to the screen height:
     * (map + compact - full) * 100 / screen. Example: map 1200, compact 200, full 500 and screen
     * 1920 give 90000 / 1920 = 46, which is above 37, so the vertical bar is used. The ratio is
     * computed once; later measurements only re-apply it.
     */
    private void updatePanelState() {
        if (mapHeight != -1 && closePanelHeight != -1 && openPanelHeight != -1) {
            if (panelRatio == -1) {
                panelRatio = (mapHeight + closePanelHeight - openPanelHeight) * 100
                    / AppManager.getInstance().getScreenHeight();
            }
            applyPanelVisibility();
        }
    }

    /**
     * A ratio from 0 to 37 inclusive picks the horizontal bar. A negative ratio (full panel taller
     * than the map plus the compact panel) or one above 37 picks the vertical bar.
     */
    private void applyPanelVisibility() {
        if (panelRatio >= 0 && panelRatio <= 37) {
            horizontalLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.GONE);
        } else {
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the map container, which onPause hides again, as do the paths that leave this trip
     * state. It asks the shared client for a fresh fix, which arrives through the listener. The
     * slide icon's frame animation restarts on a freshly set drawable each time.
     */
    @Override
    public void onResume() {
        mapContainer.setVisibility(View.VISIBLE);
        super.onResume();
        MainApp.getInstance().startLocation();

        slideUnlockIcon.setImageResource(R.drawable.open_door);
        unlockAnimation = (AnimationDrawable) slideUnlockIcon.getDrawable();
        unlockAnimation.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapContainer.setVisibility(View.INVISIBLE);
        // unlockAnimation is set in onResume, so it is already assigned when pause runs.
        unlockAnimation.stop();
        if (unlockPopup != null && unlockPopup.isShowing()) {
            unlockPopup.dismiss();
        }
    }

    /**
     * Operate titlebar layout.
     * 
     * @param view
     */
    private void initTitleBar(View view) {
        // The left button opens the activity's drawer. The right button is the menu toggle, which
        // toggleMenu rotates and switches between the menu and close icons.
        ImageButton leftButton = (ImageButton) view.findViewById(R.id.ib_title_bar_left);
        leftButton.setImageResource(R.drawable.main_page_icon_menu);
        leftButton.setOnClickListener(this);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title_bar_title);
        titleText.setText(R.string.fetch_car_title);
        menuButton = (ImageButton) view.findViewById(R.id.ib_title_bar_right);
        menuButton.setImageResource(R.drawable.common_icon_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);
    }

    private void openMainDrawer() {
        FragmentActivity fa = getActivity();
        // Acts only when the host is MainActivity.
        if (fa != null && fa instanceof MainActivity) {
            MainActivity activity = (MainActivity) fa;
            activity.toggleMenu();
        }
    }

    /**
     * Inquiry the details of the order in hand.
     */
    private void fetchOrderInfo() {
        // Polls only when a user is logged in; with no user nothing is sent and no retry is
        // scheduled. A reply is ignored once the activity is finishing or the fragment is
        // detached. Success with no trip or an empty orderId sends MainActivity to fragment 1.
        // Success with a trip binds it. Any other status retries in 60 s through message 1.
        if (AppManager.getInstance().getUserInfo() != null) {
            TourStatusRequest request = new TourStatusRequest();
            new ApiResponseHandler(request, new ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

                        hideLoading();
                        if (result.status == 0) {
                            TourStatusResult tourResult = (TourStatusResult) result;
                            if (tourResult.tourInfo == null || TextUtils.isEmpty(tourResult.tourInfo.orderId)) {
                                FragmentActivity fa = getActivity();
                                if (fa != null && fa instanceof MainActivity) {
                                    ((MainActivity) fa).showFragment(1);
                                }
                            } else {
                                // Runs for the first trip this fragment sees. It sizes the car
                                // image to the app's item size, loads the image, and starts the
                                // one-time Bluetooth info request. Later polls skip this block, so
                                // a changed image URL or order id is not reloaded here.
                                if (order == null) {
                                    ViewGroup.LayoutParams params = carImage.getLayoutParams();
                                    params.width = AppManager.getInstance().getItemWidth();
                                    params.height = AppManager.getInstance().getItemHeight();
                                    carImage.setLayoutParams(params);
                                    carImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    ImageLoader.getInstance().displayImage(tourResult.tourInfo.imageUrl, carImage,
                                        AppManager.getInstance().getDefaultImageOptions());
                                    // 获取开锁的蓝牙信息
                                    fetchBleUnlockInfo(tourResult.tourInfo.orderId);
                                }
                                // Stored before binding, so the handler, clicks and refreshFeeText
                                // all see the new trip.
                                order = tourResult.tourInfo;
                                bindOrder(order);
                                showCarMarker();
                            }
                        } else {
                            // Removing first keeps a single queued re-poll even when several polls
                            // fail.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 60 * 1000);
                        }
                    }
                }
            });
            HttpManager.execute(request);
        }
    }

    /**
     * Asks whether this order's car can be opened over Bluetooth. Only a success reply of type
     * OpenDoorResponse changes state: supported == 1 stores the info and shows the Bluetooth
     * controls, and any other value clears it. Replies that arrive while the fragment is hidden or
     * detached are dropped, and the request is not retried.
     */
    private void fetchBleUnlockInfo(final String orderId) {
        OpenDoorRequest request = new OpenDoorRequest(orderId);
        new ApiResponseHandler(request, new ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (getActivity() != null && MainFetchCarFragment.this.isAdded() && MainFetchCarFragment.this.isVisible()) {
                    if (result != null && result.status == 0
                        && result instanceof OpenDoorResponse) {
                        OpenDoorResponse response = (OpenDoorResponse) result;
                        DoorInfo info = response.doorInfo;
                        if (info.supported == 1) {
                            bleUnlockInfo = info;
                            refreshBleUnlockView();
                        } else {
                            bleUnlockInfo = null;
                        }
                    }
                }
            }
        });
        HttpManager.execute(request);
    }

    /**
     * Listens for adapter on/off broadcasts. The receiver is unregistered in onDestroyView from
     * the same activity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(bluetoothStateReceiver, intentFilter);
        }
    }

    /**
     * The popup is anchored in this view tree, so it is dismissed together with the views. The
     * receiver registered in onViewCreated is removed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(bluetoothStateReceiver);
        }
        if (unlockPopup != null) {
            unlockPopup.dismiss();
        }
    }

    /**
     * With Bluetooth info, this shows the Bluetooth and long-press controls in place of the
     * slider. It colours the Bluetooth label c0 with the enabled icon, or c8 with the disabled
     * icon, depending on the adapter state, and shows the hint popup. Without the info, the slider
     * comes back. It runs from the info reply and from every Bluetooth state broadcast, so
     * listeners are set again and the popup is shown again each time.
     */
    private void refreshBleUnlockView() {
        if (getView() != null) {
            ViewGroup rootView = (ViewGroup) getView();
            if (rootView != null) {
                ViewGroup bleUnlockWrapper = (ViewGroup) rootView
                    .findViewById(R.id.ll_mainfetch_bleUnlockWrapper);
                if (bleUnlockInfo != null) {
                    bleUnlockWrapper.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ll_slide_unlock).setVisibility(View.GONE);
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        ((TextView) bleUnlockWrapper.findViewById(R.id.tv_mainfetch_bleUnlock))
                            .setTextColor(getResources().getColor(R.color.c0));
                        ((TextView) bleUnlockWrapper.findViewById(R.id.tv_mainfetch_bleUnlock))
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.open_door_icon_ble, 0, 0, 0);
                    } else {
                        ((TextView) bleUnlockWrapper.findViewById(R.id.tv_mainfetch_bleUnlock))
                            .setTextColor(getResources().getColor(R.color.c8));
                        ((TextView) bleUnlockWrapper.findViewById(R.id.tv_mainfetch_bleUnlock))
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.open_door_icon_unble, 0, 0, 0);
                    }
                    bleUnlockWrapper.findViewById(R.id.tv_mainfetch_bleUnlock).setOnClickListener(this);
                    bleUnlockWrapper.findViewById(R.id.tv_mainfetch_longPressUnlock).setOnTouchListener(
                        unlockTouchListener);
                    // The popup and its text view are created once and then reused. The
                    // transparent background drawable is set along with it.
                    if (unlockPopup == null) {
                        TextView notifyView = new TextView(getContext());
                        notifyView.setBackgroundResource(R.drawable.mainfetch_notify_useble);
                        unlockPopup = new PopupWindow(notifyView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                        unlockPopup.setAnimationStyle(R.style.dialog_side_animation);
                        unlockPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // A touch within the rightmost 30 dp of the hint closes it, and every
                        // touch is consumed. Example: on a 600 px wide hint at density 3, only
                        // touches with x above 510 dismiss it.
                        notifyView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // 点击右侧关闭区域时关闭提示
                                if (event.getX() > v.getWidth() - ConvertUtils.dp2px(30)) {
                                    unlockPopup.dismiss();
                                }
                                return true;
                            }
                        });
                    }

                    unlockAnchor = rootView.findViewById(R.id.fl_unlock_wrapper);

                    // The x offset is 13/20 of the anchor width, with the integer division done
                    // first: a 390 px anchor gives 390 / 20 * 13 = 19 * 13 = 247 px. The y offset
                    // of minus twice the anchor height lifts the popup two anchor heights above
                    // the usual drop-down spot. Before the anchor is laid out, both sizes are 0.
                    unlockPopup.showAsDropDown(unlockAnchor, unlockAnchor.getWidth() / 20 * 13,
                        unlockAnchor.getHeight() * -2);
                } else {
                    bleUnlockWrapper.setVisibility(View.GONE);
                    rootView.findViewById(R.id.ll_slide_unlock).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Refresh the 'fee' text according to order status and time countdown.
     */
    private void refreshFeeText() {
        // There are three cases. Status 1 hides the map and, for order stage 0 or 3, switches the
        // activity to fragment 3; no timer is posted. Billing type 0 shows the time left to pick
        // up, ticks every second through message 2, and re-polls the trip once the deadline
        // passes. Any other case shows the elapsed time and amount, with the amount coloured c5,
        // and re-polls in 60 s.
        if (order != null) {
            if (order.status == 1) {
                mapContainer.setVisibility(View.INVISIBLE);
                if (order.orderStage == 0 || order.orderStage == 3) {
                    switchOrderStage(3);
                }
            } else if (order.billingType == 0) {

                // Whole seconds left, truncated. For example, 90500 ms left gives 90, shown as
                // 01:30.
                long delta = (deadline - System.currentTimeMillis()) / 1000;
                if (delta > 0) {
                    feeDescText.setText(getString(R.string.fetch_car_fee_start, formatCountdown(delta)));
                    handler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    handler.removeMessages(2);
                    fetchOrderInfo();
                }
            } else {
                String durationStr = FormatUtils.formatTime(order.durationSeconds * 1000L);
                // The colour span covers the last amount.length() characters of desc, so it lands
                // on the amount only while the format string ends with it.
                String amount = getString(R.string.money_rmb, Double.toString(order.amount));
                String desc = getString(R.string.fetch_car_fee_amount, durationStr, amount);
                SpannableString ss = new SpannableString(desc);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c5)), desc.length() - amount.length(),
                    desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                feeDescText.setText(ss);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 60000);
            }
        }
    }

    /**
     * Format remaining seconds as mm:ss.
     * 
     * @param delta:
     *            remaining seconds.
     * @return time format string.
     */
    private String formatCountdown(long delta) {
        // Pads minutes and seconds to two digits. Minutes are not capped at 59: 125 s shows 02:05,
        // and 3725 s gives 62 min 5 s, shown as 62:05. The only caller passes delta > 0.
        long minutes = delta / 60;
        long seconds = delta % 60;
        String minutesStr = Long.toString(minutes);
        String secondsStr = Long.toString(seconds);
        if (minutes < 10) {
            minutesStr = "0" + minutesStr;
        }
        if (seconds < 10) {
            secondsStr = "0" + secondsStr;
        }
        return minutesStr + ":" + secondsStr;
    }

    /**
     * Bind order data to view
     * 
     * @param order
     */
    private void bindOrder(final CarDetail order) {
        // Requires non-null pointAddr, address, parkFloor, parkNum and pointTips, because
        // each is trimmed. Blank values hide their views.
        if (order != null) {
            // canCall 1 shows the free-call button; any other value hides it.
            if (order.canCall == 1) {
                toCallButton.setVisibility(View.VISIBLE);
            } else {
                toCallButton.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(order.panoramaUrl)) {
                panoramaButton.setVisibility(View.GONE);
            } else {
                panoramaButton.setVisibility(View.VISIBLE);
            }
            nameText.setText(order.startPointName);

            if (!TextUtils.isEmpty(order.pointAddr.trim())) {
                pointAddrText.setText(order.pointAddr);
                pointAddrText.setVisibility(View.VISIBLE);
            } else {
                pointAddrText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(order.address.trim())) {
                addrText.setText(order.address);
                addrText.setVisibility(View.VISIBLE);
            } else {
                addrText.setVisibility(View.GONE);
            }
            // Parking floor and number are shown together, and both views are hidden only when both
            // are blank.
            if (TextUtils.isEmpty(order.parkFloor.trim()) && TextUtils.isEmpty(order.parkNum.trim())) {
                carPosText.setVisibility(View.GONE);
                pointTipsCloseText.setVisibility(View.GONE);
            } else {
                carPosText.setVisibility(View.VISIBLE);
                // Floor and number are joined through contact_string_with_space, and the same text
                // goes to the compact panel's tips view.
                carPosText.setText(getString(R.string.contact_string_with_space, order.parkFloor, order.parkNum));
                pointTipsCloseText.setVisibility(View.VISIBLE);
                pointTipsCloseText.setText(getString(R.string.contact_string_with_space, order.parkFloor,
                    order.parkNum));
            }
            carLicenceText.setText(order.plateNumber);
            carLicenceCloseText.setText(order.plateNumber);
            carDescText.setText(buildCarDesc(order));
            carDescCloseText.setText(buildCarDesc(order));
            // Drops the queued tick and re-poll, so the refreshFeeText call below starts one fresh
            // chain instead of adding another on every poll.
            handler.removeMessages(2);
            handler.removeMessages(1);

            // deadline is an absolute time. For example, countdownSeconds 900 puts it 900000 ms
            // after now; the 1000L keeps the multiplication in long.
            deadline = System.currentTimeMillis() + order.countdownSeconds * 1000L;
            if (!TextUtils.isEmpty(order.pointTips.trim())) {
                pointTipsText.setVisibility(View.VISIBLE);
                pointTipsText.setText(order.pointTips);
            } else {
                pointTipsText.setVisibility(View.GONE);
            }

            // refreshFeeText runs last because it reads the freshly set deadline and may switch
            // fragments.
            showActivityIntro(order);
            refreshFeeText();
        }
    }

    /**
     * Inflates the promotion intro into vs_fetchCar_carActIntro, found from mapContainer's
     * grandparent. It fills the text with a clickable rules link and wires the icon to the same
     * web page. ViewStub.inflate replaces the stub in the hierarchy, so later calls find no stub
     * and leave the first trip's intro as it was. Nothing happens while activityInfo is null.
     */
    private void showActivityIntro(final CarDetail order) {
        if (order.activityInfo != null && getActivity() != null) {
            View rootView = (View) mapContainer.getParent().getParent();
            ViewStub activityStub = (ViewStub) rootView.findViewById(R.id.vs_fetchCar_carActIntro);
            if (activityStub != null) {
                if (activityStub.getVisibility() != View.VISIBLE) {
                    activityStub.inflate();
                }
                final View introView = rootView.findViewById(activityStub.getInflatedId())
                    .findViewById(R.id.ll_fetchCar_introWrapper);

                // Hides the small icon and shows the expanded intro with zero margins.
                introView.findViewById(R.id.iv_carActivity_activityIcon).setVisibility(View.GONE);
                introView.findViewById(R.id.ll_carActivity_introWrapper).setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) introView.findViewById(R.id.ll_carActivity_introWrapper)
                    .getLayoutParams()).setMargins(0, 0, 0, 0);
                introView.findViewById(R.id.tv_carActivity_hideIntro).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slides the intro off to the right over 600 ms. Nothing here brings it
                        // back.
                        new SlideOutRightAnimator().setDuration(600).setTarget(introView).start();
                    }
                });

                // The link range runs from description.length() to the end, so the clickable span
                // covers exactly the appended suffix. ssb.length() is read after both appends,
                // because Java evaluates the receiver chain before the arguments.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(order.activityInfo.description).append(" 更多活动规则")
                    .setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            Intent intent = WebViewActvity.createIntent(getContext(), order.activityInfo.title,
                                order.activityInfo.linkUrl);
                            startActivity(intent);
                        }
                    }, order.activityInfo.description.length(), ssb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) introView.findViewById(R.id.tv_carActivity_intro)).setMovementMethod(LinkMovementMethod
                    .getInstance());
                // Colours the same suffix c0. The LinkMovementMethod set just above is what lets
                // the ClickableSpan receive taps.
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c0)), order.activityInfo.description.length(),
                    ssb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) introView.findViewById(R.id.tv_carActivity_intro)).setText(ssb);

                ImageView activityIcon = (ImageView) rootView.findViewById(R.id.iv_fetchCar_activityIcon);
                activityIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebViewActvity.createIntent(getContext(), order.activityInfo.title,
                            order.activityInfo.linkUrl);
                        startActivity(intent);
                    }
                });
                ImageLoader.getInstance().displayImage(order.activityInfo.iconUrl, activityIcon);
            }
        }
    }

    /**
     * Build the car description string.
     * 
     * @param order
     * @return car description string
     */
    private String buildCarDesc(CarDetail order) {
        // Joins brand, model and colour, skipping any that are empty or null, each followed by a
        // space. Example: brand X, empty model and colour Y give "X Y " with a trailing space; all
        // empty gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(order.brand)) {
            sb.append(order.brand);
            sb.append(" ");
        }
        if (!TextUtils.isEmpty(order.model)) {
            sb.append(order.model);
            sb.append(" ");
        }
        if (!TextUtils.isEmpty(order.color)) {
            sb.append(order.color);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Check whether arrived the destination(usually the car parking place), If arrived, open car door.
     */
    private void checkArrival() {
        // Last step of a server-side unlock. Without a trip, car id or order id, it ends the
        // unlock and shows a toast. It uses the stored fix, or 0,0 when there is none.
        if (order == null || TextUtils.isEmpty(order.carId) || TextUtils.isEmpty(order.orderId)) {
            unlockInProgress = false;
            ToastUtils.showAppToast(getString(R.string.msg_getorder_failur));
            return;
        }

        double lat = 0;
        double lng = 0;

        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        // Order stage 1 or 2 goes straight to the pre-use photo screen with "before", and no open
        // request is sent.
        if (order.orderStage == 1 || order.orderStage == 2) {
            unlockInProgress = false;
            hideLoading();
            startActivity(UseCarPhotoGraphActivity.newIntent(getActivity(), "before", order.orderId, order.carId, lat,
                lng, null));
        } else {

            OpenCarRequest request = new OpenCarRequest(order.carId, order.orderId, lat, lng);
            new ApiResponseHandler(request, new ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // Cleared before the attached check, so the back key is released even when the
                    // fragment is gone.
                    unlockInProgress = false;
                    if (MainFetchCarFragment.this != null && getActivity() != null && !getActivity().isFinishing()
                        && isAdded()) {

                        hideLoading();
                        // Reply handling: 0 re-polls the trip, 2 shows the too-far dialog, and any
                        // other status shows the server's message.
                        if (result.status == 0) {
                            fetchOrderInfo();
                        } else if (result.status == 2) {
                            showFarDialog();
                        } else {
                            Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * Find car use sound.
     */
    private void requestFindCar() {
        // Asks the server to make the car sound. Success and failure both just show the server's
        // message.
        if (order == null || TextUtils.isEmpty(order.carId)) {
            ToastUtils.showAppToast(getString(R.string.msg_getorder_failur));
            return;
        }
        FindCarRequest request = new FindCarRequest(order.carId);
        new ApiResponseHandler(request, new ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (MainFetchCarFragment.this != null && getActivity() != null && !getActivity().isFinishing()
                    && isAdded()) {

                    hideLoading();
                    if (result.status == 0) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * Switch to fragment index appointed.
     * 
     * @param index
     *            : number of fragment.
     */
    private void switchOrderStage(int index) {
        // Switches MainActivity to the fragment at index. Index 3 also opens the car evaluation
        // screen when AppManager reports its extra flag. Nothing happens without an order id or a
        // MainActivity host.
        if (order == null || TextUtils.isEmpty(order.orderId)) {
            ToastUtils.showAppToast(getString(R.string.msg_getorder_failur));
            return;
        }

        FragmentActivity fa = getActivity();
        if (fa != null && fa instanceof MainActivity) {
            ((MainActivity) fa).showFragment(index);
            if (index == 3 && AppManager.getInstance().hasExtraFlag()) {
                startActivity(CarEvaluationActivity.newIntent(getActivity(), order.orderId));
            }
        }

    }

    /**
     * Cancel a order
     * 
     * @param reasonId
     * @param reason
     */
    private void cancelOrder(int reasonId, String reason) {
        // Sends the cancellation with the reason id and free text. Status 0 hides the map and
        // returns to fragment 1. Status 1101 opens the payment screen for this order with the flag
        // true. Any other status shows the message. Nothing is sent without an order id.
        if (order != null && !TextUtils.isEmpty(order.orderId)) {
            CancelOrderRequest cancelOrderRequest = new CancelOrderRequest(order.orderId, reasonId, reason);
            new ApiResponseHandler(cancelOrderRequest, new ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    if (MainFetchCarFragment.this != null && getActivity() != null && !getActivity().isFinishing()
                        && isAdded()) {

                        hideLoading();
                        if (result.status == 0) {
                            Toast.makeText(getActivity(), getString(R.string.fetch_car_cancel_order_success),
                                Toast.LENGTH_LONG).show();
                            mapContainer.setVisibility(View.INVISIBLE);
                            switchOrderStage(1);
                        } else if (result.status == 1101) {
                            startActivity(PayOrderActivity.createIntent(getActivity(), order.orderId, true));
                        } else {
                            Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            HttpManager.execute(cancelOrderRequest);
            showLoading();
        }
    }

    /**
     * Asks for a fresh fix for walking navigation. The listener opens the route if a fix arrives
     * within 8 s; otherwise message 4 ends the wait with a toast. Starting again replaces the
     * earlier timeout.
     */
    private void startWalkTimer() {
        showLoading();
        this.walkPending = true;
        MainApp.getInstance().startLocation();
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 8000);
    }

    /**
     * Builds the route from the fix to the car's point, titled with the displayed pick-up name. It
     * does nothing without a trip or a fix.
     */
    private void openWalkRoute() {
        if (order == null) {
            return;
        }
        BDLocation curLocation = this.location;
        if (curLocation == null) {
            return;
        }
        startActivity(WalkRouteLineActivity.newIntent(getActivity(), curLocation.getLatitude(),
            curLocation.getLongitude(), order.latitude, order.longitude, nameText.getText().toString().trim()));
    }

    /**
     * While the tutorial overlay is visible, the first click on any view wired to this listener
     * only dismisses the overlay, and the clicked action is skipped.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (promptView.getVisibility() == View.VISIBLE) {
            promptView.setVisibility(View.GONE);
            functionPrompt.setVisibility(View.GONE);
            navPrompt.setVisibility(View.GONE);

        } else {
            switch (id) {
                // Both service-phone views fall through to the same call dialog.
                case R.id.ll_service_phone:

                case R.id.tv_service_phone:
                    showCallServiceDialog();

                    break;

                case R.id.tv_to_call:
                    if (order != null) {
                        EventTracker.SearchCarEvents.clickContact(getActivity());
                        // The call button hides after one use. The next bindOrder shows it again
                        // if canCall is still 1.
                        toCallButton.setVisibility(View.GONE);
                        startActivity(FreeCallActivity.newIntent(getActivity(), order.carId, order.orderId));
                    }
                    break;

                case R.id.ib_title_bar_left:
                    openMainDrawer();
                    break;

                case R.id.ib_loc:
                case R.id.ib_loc_horizontal:
                case R.id.ib_loc_close:
                    MainApp.getInstance().startLocation();
                    break;

                // Closes the menu, then takes the same location-then-server unlock path as the
                // slider.
                case R.id.tv_menu_unlock:
                    toggleMenu();
                    scheduleDoorUnlockWait();
                    break;

                case R.id.tv_search_car:
                    EventTracker.SearchCarEvents.clickSoundSearch(getActivity());
                    toggleMenu();
                    requestFindCar();
                    break;

                case R.id.ib_title_bar_right:
                    EventTracker.SearchCarEvents.clickMore(getActivity());
                    toggleMenu();
                    break;
                case R.id.tv_upload_breakdown:
                    EventTracker.SearchCarEvents.clickFaultReport(getActivity());
                    toggleMenu();
                    if (order != null) {
                        startActivity(UploadBreakdownActivity.createIntent(getActivity(), order.orderId));
                    }
                    break;

                case R.id.tv_feedback:
                    EventTracker.SearchCarEvents.clickFeedback(getActivity());
                    toggleMenu();
                    if (order != null) {
                        startActivity(FeedbackTripActivity.createIntent(getActivity(), order.orderId));
                    }
                    break;

                case R.id.iv_retractable_open:
                case R.id.iv_retractable_close:
                case R.id.ib_open_close:
                case R.id.ib_open_close_horizontal:
                case R.id.ib_open_close_close:

                    toggleMenuPanel();
                    break;
                case R.id.ib_fetchCar_customerService:
                    CustomerServiceManager.getInstance().startChat();
                    break;

                // The Bluetooth unlock is routed through
                // FetchCarPermissions.requestLocationPermission. Its result returns through
                // onRequestPermissionsResult.
                case R.id.tv_mainfetch_bleUnlock:
                    FetchCarPermissions.requestLocationPermission(MainFetchCarFragment.this);
                    break;

                case R.id.ib_find_car:
                    EventTracker.SearchCarEvents.clickSearchCar(getActivity());
                    requestFindCar();
                    break;

                case R.id.ib_nav:
                    EventTracker.SearchCarEvents.clickNavigation(getActivity());
                    startWalkTimer();
                    break;

                case R.id.ib_panorama:
                    if (order != null && !TextUtils.isEmpty(order.panoramaUrl)) {
                        // Passes the start point id to the panorama screen as an extra query
                        // parameter.
                        startActivity(PanoramaWebViewActvity.createIntent("&wd_id=" + order.startPointId, getActivity(),
                            getString(R.string.fetch_car_wd_panorama), order.panoramaUrl));
                    }
                    break;

                case R.id.tv_cancel_order:
                    EventTracker.SearchCarEvents.clickCancelTrip(getActivity());
                    toggleMenu();
                    requestCancelInfo();
                    break;

                case R.id.rl_locate:
                    EventTracker.SearchCarEvents.clickVehicleLocate(getActivity());
                    toggleMenu();
                    if (order != null) {
                        startActivity(CarLocationActivity.createIntent(getActivity(), order.carId, order.plateNumber));
                    }
                    break;

                default:
            }
        }
    }

    /**
     * Hands the result to FetchCarPermissions along with this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FetchCarPermissions.onPermissionsResult(this, requestCode, grantResults);
    }
    
    /**
     * Not called within this class; it only shows a toast.
     */
    public void onLocationPermissionDenied() {
        ToastUtils.showAppToast(getString(R.string.msg_locationpermission_denied));
    }
    
    /**
     * Bluetooth LE APIs exist from API 18 (JELLY_BEAN_MR2) on, so older devices only get a toast.
     */
    public void onBluetoothUnlockClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            unlockDoorViaBluetooth();
        } else {
            ToastUtils.showAppToast("您的手机不支持蓝牙开关车门");
        }
    }

    /**
     * Opens the door over Bluetooth LE and needs both Bluetooth info and a trip. With the adapter
     * off, it offers the system enable screen and stops, so the user has to tap again afterwards.
     * Order stage 1 or 2 goes to the pre-use photo screen and passes the Bluetooth info along.
     * Otherwise it scans by device name, connects, sends the command and arms the 8 s timeout.
     */
    private void unlockDoorViaBluetooth() {
        if (bleUnlockInfo == null || order == null) {
            ToastUtils.showAppToast("蓝牙信息为空 请联网重新获取");
            return;
        }

        // Check bluetooth enable status
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            new TwoButtonDialog.Builder(getContext()).setContent(getString(R.string.setting_bluetooth_desc))
                .setRightButton(getString(R.string.confirm), new TwoButtonDialog.OnRightClickListener() {
                    @Override
                    public void onClick() {
                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    }
                }).setLeftButton(getString(R.string.cancel), null).create().show();
        } else {
            double lat = 0;
            double lng = 0;

            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            if (order.orderStage == 1 || order.orderStage == 2) {
                startActivity(UseCarPhotoGraphActivity.newIntent(getActivity(), "before", order.orderId, order.carId,
                    lat, lng, bleUnlockInfo));
            } else {
                showLoadingText(getString(R.string.msg_instruct_sending));

                // The command is "#", the door id, then ",40&"; for example, doorId 7 gives
                // "#7,40&". It is final so the nested callbacks can use it.
                final String command = "#" + bleUnlockInfo.doorId + ",40&";
                final BleManager bleManager = BleManager.getInstance();
                // Scans for the device by name, connects, then sends the command. Every failure
                // callback and the command's success cancel the 8 s timeout. A scan or connect failure
                // must pass a String, because it is cast for the toast.
                bleManager.startScan(bleUnlockInfo.name, new BleCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        BluetoothDevice device = (BluetoothDevice) result;

                        bleManager.connect(device, new BleCallbacks.ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                bleManager.sendCommand(command, new BleCallbacks.ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        handler.removeCallbacks(bleTimeoutRunnable);
                                        ToastUtils.showAppToast("开车门成功");
                                        hideLoading();
                                        bleManager.release();

                                        // On success the map is hidden and, for stage 0 or 3, the
                                        // activity moves to fragment 3, just as refreshFeeText
                                        // does for status 1.
                                        mapContainer.setVisibility(View.INVISIBLE);
                                        if (order.orderStage == 0 || order.orderStage == 3) {
                                            switchOrderStage(3);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Object result) {
                                        handler.removeCallbacks(bleTimeoutRunnable);
                                        bleManager.release();
                                        ToastUtils.showAppToast("蓝牙开车门失败");
                                        hideLoading();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Object result) {
                                handler.removeCallbacks(bleTimeoutRunnable);
                                ToastUtils.showAppToast((String) result);
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object result) {
                        handler.removeCallbacks(bleTimeoutRunnable);
                        ToastUtils.showAppToast((String) result);
                        hideLoading();
                    }
                });
                // Armed right after the scan starts. Removing first keeps a single pending timeout
                // when the unlock is tapped again.
                handler.removeCallbacks(bleTimeoutRunnable);
                handler.postDelayed(bleTimeoutRunnable, 8000);
            }
        }
    }

    /**
     * Toggles the menu. When the menu is visible it animates closed;
     * otherwise it opens it. Every animation lasts 200 ms.
     */
    private void toggleMenu() {
        // Closing rotates the menu button back from -135°, fades the background out, and slides
        // each of the three lines up by its own top plus height. Each view is hidden when its
        // animation ends, and the Bluetooth hint comes back. Opening mirrors this: the lines start
        // invisible, slide down and become visible when they land, and the hint is dismissed.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuBg.clearAnimation();
            firstLine.clearAnimation();
            secondLine.clearAnimation();
            thirdLine.clearAnimation();

            // The pivot is the button centre. Fill-after is off, so the view returns to 0°, and
            // the icon swap at the end shows the new state.
            RotateAnimation ra = new RotateAnimation(-135f, 0f, menuButton.getWidth() / 2, menuButton.getHeight() / 2);
            ra.setDuration(200);
            ra.setFillEnabled(true);
            ra.setFillAfter(false);
            ra.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuButton.setImageResource(R.drawable.common_icon_menu);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            menuButton.startAnimation(ra);

            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(200);
            aa.setInterpolator(new DecelerateInterpolator());
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuBg.setVisibility(View.INVISIBLE);
                    menuLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            menuBg.startAnimation(aa);

            // An offset of top + height moves the line fully above its own top edge. For example,
            // top 120 and height 80 slide it 200 px up.
            int line1OffsetY = firstLine.getTop() + firstLine.getHeight();

            TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, -line1OffsetY);
            ta1.setDuration(200);
            ta1.setInterpolator(new DecelerateInterpolator());
            ta1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    firstLine.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            firstLine.startAnimation(ta1);

            int line2OffsetY = secondLine.getTop() + secondLine.getHeight();
            TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, -line2OffsetY);
            ta2.setDuration(200);
            ta2.setInterpolator(new DecelerateInterpolator());
            ta2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    secondLine.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            secondLine.startAnimation(ta2);

            int line3OffsetY = thirdLine.getTop() + thirdLine.getHeight();
            TranslateAnimation ta3 = new TranslateAnimation(0, 0, 0, -line3OffsetY);
            ta3.setDuration(200);
            ta3.setInterpolator(new DecelerateInterpolator());
            ta3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thirdLine.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            thirdLine.startAnimation(ta3);

            View bleUnlockWrapper = getView().findViewById(R.id.ll_mainfetch_bleUnlockWrapper);
            // The hint comes back only if the popup exists and the Bluetooth controls are showing.
            if (unlockPopup != null && bleUnlockWrapper.getVisibility() == View.VISIBLE) {
                unlockPopup.showAsDropDown(unlockAnchor, unlockAnchor.getWidth() / 20 * 13,
                    unlockAnchor.getHeight() * -2);
            }
        } else {
            menuBg.clearAnimation();
            firstLine.clearAnimation();
            secondLine.clearAnimation();
            thirdLine.clearAnimation();
            // The lines start invisible, so they appear only through their slide-in and become
            // visible once it ends.
            firstLine.setVisibility(View.INVISIBLE);
            secondLine.setVisibility(View.INVISIBLE);
            thirdLine.setVisibility(View.INVISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            RotateAnimation ra = new RotateAnimation(0f, -135f, menuButton.getWidth() / 2, menuButton.getHeight() / 2);
            ra.setDuration(200);
            ra.setFillEnabled(true);
            ra.setFillAfter(false);
            ra.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuButton.setImageResource(R.drawable.common_icon_close);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            menuButton.startAnimation(ra);

            AlphaAnimation aa = new AlphaAnimation(0f, 1f);
            aa.setDuration(200);
            aa.setInterpolator(new DecelerateInterpolator());
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuBg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            menuBg.startAnimation(aa);

            int line1OffsetY = firstLine.getTop() + firstLine.getHeight();
            TranslateAnimation ta1 = new TranslateAnimation(0, 0, -line1OffsetY, 0);
            ta1.setDuration(200);
            ta1.setInterpolator(new DecelerateInterpolator());
            ta1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    firstLine.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            firstLine.startAnimation(ta1);

            int line2OffsetY = secondLine.getTop() + secondLine.getHeight();
            TranslateAnimation ta2 = new TranslateAnimation(0, 0, -line2OffsetY, 0);
            ta2.setDuration(200);
            ta2.setInterpolator(new DecelerateInterpolator());
            ta2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    secondLine.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            secondLine.startAnimation(ta2);

            int line3OffsetY = thirdLine.getTop() + thirdLine.getHeight();
            TranslateAnimation ta3 = new TranslateAnimation(0, 0, -line3OffsetY, 0);
            ta3.setDuration(200);
            ta3.setInterpolator(new DecelerateInterpolator());
            ta3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thirdLine.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            thirdLine.startAnimation(ta3);

            // Hides the hint while the menu is open; the closing branch shows it again.
            if (unlockPopup != null && unlockPopup.isShowing()) {
                unlockPopup.dismiss();
            }
        }
    }

    /**
     * First step of cancelling. It fetches the cancel count, fee and reasons, stores them and
     * shows the cancel dialog. Failures show the server message.
     */
    private void requestCancelInfo() {
        CancelTimesRequest cancelTimesRequest = new CancelTimesRequest();
        new ApiResponseHandler(cancelTimesRequest, new ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (MainFetchCarFragment.this != null && getActivity() != null && !getActivity().isFinishing()
                    && isAdded()) {

                    hideLoading();
                    if (result.status == 0) {
                        CancelTimesResult cancelTimesResult = (CancelTimesResult) result;
                        cancelTimes = cancelTimesResult.times;
                        cancelFee = cancelTimesResult.ddPay;
                        cancelReasons = cancelTimesResult.reasons;
                        showCancelTripDialog();
                    } else {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        HttpManager.execute(cancelTimesRequest);
        showLoading();
    }

    /**
     * Handle the back key.
     * 
     * @param keyCode
     * @param event
     * @return if execute response to this status
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Returns true when the back key was used here: an open menu is closed, and during an
        // unlock wait the key is swallowed. Any other state, and any other key, returns false so
        // the caller can handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                toggleMenu();
                return true;
            } else if (unlockInProgress) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every handler code and runnable, with removeCallbacksAndMessages(null) dropping
     * anything left, so no poll, tick or timeout runs after destruction. It also recycles the
     * marker bitmap and detaches the listener from the shared location client.
     */
    @Override
    public void onDestroy() {
        VDeviceAPI.unsetNetworkChangedCallback();
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeCallbacks(longPressRunnable);
        handler.removeCallbacks(bleTimeoutRunnable);
        handler.removeCallbacksAndMessages(null);
        if (carIcon != null) {
            carIcon.recycle();
            carIcon = null;
        }

        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }

        super.onDestroy();
    }

    /**
     * initialize and display cancel order dialog.
     */
    private void showCancelTripDialog() {
        // First cancel dialog. Confirming opens the free-text dialog. Closing with a selected
        // reason, anything but -1, cancels with that reason id and empty text, then dismisses.
        // setDefaultReason(-1) starts with nothing selected, so closing without a choice only
        // dismisses. Nothing happens without a trip.
        if (order != null) {
            if (cancelTripDialog == null) {
                cancelTripDialog = new CancelTripDialog.Builder(getActivity()).setCancelTime(cancelTimes)
                    .setFee(cancelFee).setDefaultReason(-1).setReasons(cancelReasons)
                    .setListener(new CancelTripDialog.CancelListener() {
                        @Override
                        public void onConfirm() {
                            showCancelOtherDialog();
                        }

                        @Override
                        public void onClose() {
                            if (((CancelTripDialog) cancelTripDialog).getSelectedReason() != -1) {

                                cancelOrder(((CancelTripDialog) cancelTripDialog).getSelectedReason(), "");
                            }

                            if (cancelTripDialog != null && cancelTripDialog.isShowing()) {
                                cancelTripDialog.dismiss();
                            }
                        }
                    }).build();
            }
            cancelTripDialog.show();
        }
    }

    /**
     * initialize and display 'other reason' in cancel order dialog.
     */
    private void showCancelOtherDialog() {
        // Free-text reason dialog. A non-empty reason cancels with reason id 1; an empty one only
        // closes the dialog. Its dismissal also closes the first dialog, so both go away together.
        if (order != null) {
            if (otherCancelDialog == null) {
                otherCancelDialog = new CancelTripOtherDialog.Builder(getActivity())
                    .setMessage(R.string.cancel_dialog_other_title)
                    .setListener(new CancelTripOtherDialog.OtherReasonListener() {
                        @Override
                        public void onCommit() {
                            String reason = ((CancelTripOtherDialog) otherCancelDialog).getReason();
                            if (!TextUtils.isEmpty(reason)) {
                                cancelOrder(1, reason);
                            }

                            if (otherCancelDialog != null && otherCancelDialog.isShowing()) {
                                otherCancelDialog.dismiss();
                            }
                        }

                        @Override
                        public void onDismissed() {
                            // The first dialog need to be closed.
                            if (cancelTripDialog != null && cancelTripDialog.isShowing()) {
                                cancelTripDialog.dismiss();
                            }
                        }
                    }).build();
            }
            otherCancelDialog.show();
        }
    }

    /**
     * Asks for a fresh fix and waits up to 5 s for it, through the location callback or message 3,
     * before opening the door. unlockInProgress makes the back key be swallowed until checkArrival
     * finishes.
     */
    private void scheduleDoorUnlockWait() {
        showLoading();
        this.fetchPending = true;
        MainApp.getInstance().startLocation();
        // Removing before posting keeps a single timeout, so a second trigger restarts the 5 s
        // wait instead of adding another.
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 5000);
        unlockInProgress = true;
    }

    /**
     * dialog expressed 'user is distance from target'.
     */
    private void showFarDialog() {
        // Created once and reused. The button listener adds no action of its own.
        if (farDialog == null && getActivity() != null) {
            farDialog = new SingleButtonDialog.Builder(getActivity())
                .setGravity(Gravity.CENTER).setContentRes(R.string.fetch_car_distance_far_prompt)
                .setButtonRes(R.string.confirm, new SingleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick() {
                    }
                }).build();
        }
        farDialog.show();
    }

    private void showCallServiceDialog() {
        // Created once and reused. Cancel dismisses it, and confirm starts a call intent to the
        // service number string resource.
        if (callServiceDialog == null) {
            callServiceDialog = new TwoButtonDialog.Builder(getActivity())
                .setGravity(Gravity.CENTER).setContent(R.string.setting_call_service_phone)
                .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                    @Override
                    public void onClick() {
                        if (callServiceDialog != null && callServiceDialog.isShowing()) {
                            callServiceDialog.dismiss();
                        }
                    }
                }).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                    @Override
                    public void onClick() {
                        startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                    }
                }).create();
        }
        callServiceDialog.show();
    }

    /**
     * Reads MapView and BaiduMap from the child map fragment, turns off zoom controls and rotate
     * and overlook gestures, and enables the my-location layer in NORMAL mode. It then sets up the
     * panel layout, whose measuring needs mapView.
     */
    private void initBaiduMap() {
        mapView = mapFragment.getMapView();
        // Hide map logo.
        View oneChild = mapView.getChildAt(1);
        // Relies on the logo being child 1 of the MapView, and hides it only when that child is an
        // ImageView.
        if (oneChild != null && oneChild instanceof ImageView) {
            oneChild.setVisibility(View.INVISIBLE);
        }

        baiduMap = mapFragment.getBaiduMap();
        mapView.showZoomControls(false);

        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        baiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
            true, null);
        baiduMap.setMyLocationConfigeration(config);

        initPanelLayout();
    }

}
