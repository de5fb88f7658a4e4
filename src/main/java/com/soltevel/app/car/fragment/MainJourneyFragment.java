/*
 * Drives the in-trip screen for a booked car: it polls the trip status every 60 seconds, binds the
 * returned CarDetail into the views, and offers door, navigation, return-point, fee and return-car
 * actions. Actions that need the user's position share one pattern: onClick shows loading, sets a
 * pending flag, starts location and posts a timeout message. Whichever comes first, the next fix
 * in the location listener or the handler's timeout, clears the flag and runs the action. The car
 * and location fields, the pending flags and the one handler tie these paths together. Server
 * calls go through ApiResponseHandler callbacks that first check the fragment is still attached,
 * and door control switches to a Bluetooth layout once the server reports support for the order.
 */
package com.soltevel.app.car.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.vi.VDeviceAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.base.sdk.util.PackageUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.daimajia.androidanimations.library.sliders.SlideOutRightAnimator;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.AccidentTypeOptActivity;
import com.soltevel.app.car.activity.BNavigatorActivity;
import com.soltevel.app.car.activity.CarDrivingLicenseActivity;
import com.soltevel.app.car.activity.CarEvaluationActivity;
import com.soltevel.app.car.activity.CarLocationActivity;
import com.soltevel.app.car.activity.ChargingPileActivity;
import com.soltevel.app.car.activity.ChooseCarSearchPOIActivity;
import com.soltevel.app.car.activity.FeedbackTripActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.NearbyPointActivity;
import com.soltevel.app.car.activity.PanoramaCarWebViewActvity;
import com.soltevel.app.car.activity.PanoramaWebViewActvity;
import com.soltevel.app.car.activity.ReturnCarActivity;
import com.soltevel.app.car.activity.SyhPPointsActivity;
import com.soltevel.app.car.activity.SyhPointsActivity;
import com.soltevel.app.car.activity.UploadBreakdownActivity;
import com.soltevel.app.car.activity.UploadUseCarImageService;
import com.soltevel.app.car.activity.WebViewActvity;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.Car;
import com.soltevel.app.car.entity.CarDetail;
import com.soltevel.app.car.manager.BleCallbacks;
import com.soltevel.app.car.manager.BleManager;
import com.soltevel.app.car.manager.CustomerServiceManager;
import com.soltevel.app.car.manager.VoicePromptPlayer;
import com.soltevel.app.car.request.ChangeCarRequest;
import com.soltevel.app.car.request.CloseDoorRequest;
import com.soltevel.app.car.request.FindCarRequest;
import com.soltevel.app.car.request.OpenCarRequest;
import com.soltevel.app.car.request.OpenDoorRequest;
import com.soltevel.app.car.request.TourFeeRequest;
import com.soltevel.app.car.request.TourStatusRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.SingleButtonDialogFee;
import com.soltevel.app.car.view.SingleButtonDialogHasImage;
import com.soltevel.app.car.view.TwoButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用车行程中的当前行程页面
 */
public class MainJourneyFragment extends BaseFragment implements OnClickListener {

    /**
     * Banner asking the user about a change of car. bindCarInfo shows it at most once per order,
     * and iv_close, tv_change_car_cancel and tv_change_car_confirm hide it again.
     */
    private RelativeLayout changeCarConfirmLayout;
    private LinearLayout toChangeCarLayout;
	/**
	 * Trip last returned by TourStatusRequest. It is null until the first successful poll, and
	 * most actions do nothing while it is null. loadCarInfo replaces it on every poll, and that
	 * first assignment also triggers the one-time setup there.
	 */
	private CarDetail car;
    private TextView carDescView;
    private TextView carLicenceView;
    private TextView addrView;
    private TextView kmView;
    private TextView minutesView;
    private TextView feeView;
    private ImageView carPicView;
    private LinearLayout firstLineLayout;
    private LinearLayout secondLineLayout;
    private LinearLayout thirdLineLayout;
    private RelativeLayout menuLayout;
    private View menuBackground;
    private TextView panoramaView;
    private ImageButton menuButton;
	
    /**
     * Registered with MainApp's location client in onCreateView and unregistered in onDestroy, so
     * fixes reach this fragment for its whole lifetime, not only while its view is shown.
     */
    private BDLocationListener locationListener;

    private TextView returnAddrTipsView;//还车地址提示
    private TextView returnWdNameView;//还车网点名称
    /**
     * The five pending flags are set by onClick or showNavigatorSelector and cleared by whichever
     * comes first: the location listener or timeout messages 3 (open door), 4 (navigation), 5
     * (locate), 6 (return car) and 7 (change car). Clearing the flag is what stops the action from
     * running twice.
     */
    private boolean changeCarPending;
    private boolean openDoorPending;
    private boolean locatePending;
    private boolean navPending;
    private boolean returnCarPending;
    
	private View foregroundView;
	
	/**
	 * Written only when a pending action consumes a fix in the location listener, so it can be
	 * older than MainApp.getInstance().lastLocation or still null. Requests then send latitude and
	 * longitude 0.
	 */
	private BDLocation location;//当前的经纬度，所在的城市、位置
	/**
	 * Tip popup anchored to the door panel. refreshDoorPanel creates it once and reuses it;
	 * toggleMenu hides and re-shows it, and onDestroyView dismisses it.
	 */
	private PopupWindow doorPopup;
	/**
	 * Non-null only after queryDoorInfo got supported == 1. While set, refreshDoorPanel inflates
	 * the Bluetooth door layout and the Bluetooth state receiver keeps that layout current.
	 */
	private OpenDoorRequest.OpenDoorResponse.DoorInfo bleDoorInfo;//蓝牙开门信息

    /**
     * Each of these three dialogs is built on first use and kept in its field, so later calls only
     * show (or, for the fee dialog, rebind) the same instance.
     */
    private BaseDialog returnCarDialog;//还车提示对话框
    private BaseDialog feeDialog;//消费明细图标显示的
    private BaseDialog servicePhoneDialog;//是否要启动拨打电话
	
	/**
	 * Becomes true only in the navigation SDK's initSuccess callback. startNavigation checks it
	 * only for navigatorType 3, so the two external-app types work without it.
	 */
	private boolean naviReady = false;
	/**
	 * Filled by createAppDir from getSdcardPath. It stays null when external storage is not
	 * mounted, and in that case initNavi is never called.
	 */
	private String sdcardPath = null;
	/**
	 * Set before every navigation request: 1 and 2 launch external apps through URI intents, and 3
	 * uses the in-app navigation SDK. It defaults to 0, which matches no branch in
	 * startNavigation.
	 */
	private int navigatorType;//导航类型：自带导航/百度/高德
    /**
     * Restored from preferences on the first poll by comparing the stored order id, so the
     * change-car banner stays hidden for an order it was already shown for, even after the
     * fragment is recreated.
     */
    private boolean changeCarPopShown;

    /**
     * Reached only through the return-car pending path, from a fix or timeout 6. It asks the
     * server for the trip fee at the current position and opens ReturnCarActivity with the fee
     * info, the car's ids and its camera field.
     */
    private void returnCar() {
        if (AppManager.getInstance().getUserInfo() == null) {
            hideLoading();
        } else {
            // If timeout 6 fires before any fix has arrived, location is still null and the fee
            // request goes out with 0, 0 as coordinates.
            double lat = 0, lng = 0;
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
            if (car != null) {
                TourFeeRequest request = new TourFeeRequest(car.carId, car.orderId, lat, lng);
                new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

                    @Override
                    public void onResult(ResponseResult result) {
                        // The request finishes asynchronously and may arrive after the user has
                        // left. Calling getActivity or startActivity on a detached fragment would
                        // fail, so the result is dropped.
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }

                        hideLoading();
                        // Status 0 is success. A successful result with null feeInfo opens
                        // nothing, and any other status shows the server's message.
                        if (result.status == 0) {
                            TourFeeRequest.TourFeeResult feeResult = (TourFeeRequest.TourFeeResult) result;
                            if (feeResult.feeInfo != null) {
                                startActivity(ReturnCarActivity.newIntent(getActivity(), car.carId, car.orderId,
                                        feeResult.feeInfo, car.carCamera));

                            }
                        } else {
                            Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                // The request is queued first and the loading indicator shown second; the
                // callback's hideLoading closes it once a result arrives.
                HttpManager.execute(request);
                showLoading();
            }
        }
    }

    /**
     * Every timed event of the screen runs on this main-thread handler: message 2 is the periodic
     * poll, 3 to 7 are the pending-action timeouts, 8 restarts the upload service and 9 queries
     * door info. onDestroy clears all of them.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                hideLoading();
                // Re-posting before the reload makes polling periodic: onCreateView sends the
                // first message 2 at once, then one repeats every 60 000 ms until onDestroy
                // removes it.
                handler.sendEmptyMessageDelayed(2, 60000);

                loadCarInfo();
            } else if (msg.what == 3) {
                // The flag check turns a late timeout into a no-op. When a fix has already handled
                // the door, the listener has cleared the flag and removed message 3; otherwise the
                // door request goes out with whatever location holds.
                if (openDoorPending) {
                    hideLoading();
                    openDoorPending = false;

                    sendRemoteOpenDoor();
                }
            } else if (msg.what == 4) {
                if (navPending) {
                    hideLoading();
                    navPending = false;


                    // Unlike the door, return-car and change-car timeouts, a navigation timeout
                    // does not start navigation; it only tells the user with a long toast.
                    Toast.makeText(getActivity(), R.string.fetch_car_walk_loc, Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 5) {
                if (locatePending) {
                    hideLoading();
                    locatePending = false;

                    Toast.makeText(getActivity(), R.string.fetch_car_walk_loc, Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 6) {
                if (returnCarPending) {
                    hideLoading();
                    returnCarPending = false;

                    returnCar();
                }
            } else if (msg.what == 7) {
                // The change-car timeout still opens the point picker, because startSyhPPoints
                // reads MainApp's last known location rather than waiting for a new fix.
                if (changeCarPending) {
                    hideLoading();
                    changeCarPending = false;

                    startSyhPPoints();
                }
            }else if (msg.what == 8) {
                // Message 8 is posted 2 seconds after the view is created, so the activity may
                // already be finishing by the time it runs.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                try {
                    Intent intent = new Intent(MainApp.getInstance(), UploadUseCarImageService.class);
                    // A running upload service is stopped and started again only when stopService
                    // reports it was stopped; if not, nothing is started. isRunning is set before
                    // each start, and any exception here is swallowed.
                    if (ServiceUtils.isServiceRunning(UploadUseCarImageService.class.getName())) {
                        if (MainApp.getInstance().stopService(intent)) {
                            UploadUseCarImageService.isRunning = true;
                            MainApp.getInstance().startService(intent);
                        }
                    } else {
                        UploadUseCarImageService.isRunning = true;
                        MainApp.getInstance().startService(intent);
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == 9) {
                // The order id travels in msg.obj from loadCarInfo; a message without a String
                // object is ignored.
                if (msg.obj instanceof String) {
                    String orderId = (String) msg.obj;
                    queryDoorInfo(orderId);
                }
            }
        }
    };

    /**
     * Asks the server whether the order supports Bluetooth doors. With supported == 1 the door
     * info is kept and the panel rebuilt in its Bluetooth form; any other value clears
     * bleDoorInfo, and a failed request leaves it untouched.
     */
    private void queryDoorInfo(String orderId) {
        OpenDoorRequest request = new OpenDoorRequest(orderId);
        new ApiResponseHandler(request,new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                // Besides the attach checks, a response that arrives while the fragment is not
                // visible is dropped, so bleDoorInfo keeps its previous value.
                if(getActivity()==null||!isAdded()||!isVisible()){return;}

                if(result != null && result.status == 0 && result instanceof OpenDoorRequest.OpenDoorResponse) {
                    OpenDoorRequest.OpenDoorResponse openResp = (OpenDoorRequest.OpenDoorResponse) result;
                    OpenDoorRequest.OpenDoorResponse.DoorInfo info = openResp.doorInfo;
                    if(info.supported == 1) {
                        bleDoorInfo = info;

                        refreshDoorPanel();
                    } else {
                        bleDoorInfo = null;
                    }
                }
            }
        });
        HttpManager.execute(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onStart unboxes this Boolean, so it must hold a value before onStart runs. Resetting it
        // to false lets onStart show the return-car dialog unless onSaveInstanceState has set it
        // true since.
        stateSaved = false;

        View convertView = inflater.inflate(R.layout.fragment_main_current_journey,
                null);
        initViews(convertView);

        // Each fix is posted onto the main-thread handler and checked against every pending flag
        // in turn. One fix can serve several pending actions; each one it serves copies the fix
        // into location, cancels its own timeout message and runs the action.
        locationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null fix, or one whose latitude and longitude are both
                        // Double.MIN_VALUE, makes MainActivity check the location permission.
                        // Processing goes on, so pending actions can still receive this fix.
                        if (bdLocation == null
                                || (bdLocation.getLatitude() == Double.MIN_VALUE
                                && bdLocation.getLongitude() == Double.MIN_VALUE)) {
                            ((MainActivity) getActivity()).checkLocationPermission();
                        }

                        if (openDoorPending) {
                            hideLoading();
                            openDoorPending = false;
                            handler.removeMessages(3);

                            location = bdLocation;

                            sendRemoteOpenDoor();
                        }

                        if (navPending) {
                            hideLoading();
                            navPending = false;
                            handler.removeMessages(4);

                            location = bdLocation;

                            startNavigation();
                        }

                        if (locatePending) {
                            hideLoading();
                            locatePending = false;
                            handler.removeMessages(5);

                            location = bdLocation;

                            startSyhPoints();
                        }

                        if (changeCarPending) {
                            hideLoading();
                            changeCarPending = false;
                            handler.removeMessages(7);

                            location = bdLocation;

                            startSyhPPoints();
                        }

                        if (returnCarPending) {
                            hideLoading();
                            returnCarPending = false;
                            handler.removeMessages(6);

                            location = bdLocation;

                            returnCar();
                        }
                    }
                });
            }
        };
        // The listener is registered before location starts so the first fix is not missed. The
        // loading shown here stays until the first trip-status response hides it.
        MainApp.getInstance().locationClient.registerLocationListener(locationListener);
        showLoading();
        MainApp.getInstance().startLocation();

        // Starts polling at once rather than after the first 60-second delay; case 2 then keeps
        // re-posting itself.
        handler.sendEmptyMessage(2);

        // The navigation SDK is set up only when external storage is mounted and the app folder
        // exists or was created; otherwise naviReady stays false and navigatorType 3 cannot start.
        if (createAppDir()) {
            initNavi();
        }
        // Removing before posting keeps one upload-service restart queued even when the view is
        // created again.
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 2000);
        return convertView;
    }

    /**
     * Looks up the views and routes their clicks to onClick. tv_open_door and tv_close_door are
     * wired again in refreshDoorPanel, because rebuilding the door panel replaces them.
     */
    private void initViews(View convertView) {
        initTitleBar(convertView);

        foregroundView = convertView.findViewById(R.id.view_forground);
        menuLayout = (RelativeLayout) convertView.findViewById(R.id.rl_menu);
        menuBackground = convertView.findViewById(R.id.v_menu_bg);
        firstLineLayout = (LinearLayout) convertView.findViewById(R.id.ll_first_line);
        secondLineLayout = (LinearLayout) convertView.findViewById(R.id.ll_second_line);
        thirdLineLayout = (LinearLayout) convertView.findViewById(R.id.ll_third_line);

        changeCarConfirmLayout = (RelativeLayout) convertView.findViewById(R.id.rl_change_car_confirm);
        toChangeCarLayout = (LinearLayout) convertView.findViewById(R.id.ll_to_change_car);

        convertView.findViewById(R.id.tv_accident_report).setOnClickListener(this);
        convertView.findViewById(R.id.tv_upload_breakdown).setOnClickListener(this);
        convertView.findViewById(R.id.tv_feedback).setOnClickListener(this);
        convertView.findViewById(R.id.tv_comment_car).setOnClickListener(this);
        convertView.findViewById(R.id.tv_driving_license).setOnClickListener(this);
        convertView.findViewById(R.id.tv_change_car_cancel).setOnClickListener(this);
        convertView.findViewById(R.id.tv_change_car_confirm).setOnClickListener(this);
        convertView.findViewById(R.id.iv_close).setOnClickListener(this);
        convertView.findViewById(R.id.tv_car_position).setOnClickListener(this);
        convertView.findViewById(R.id.tv_find_car).setOnClickListener(this);
        convertView.findViewById(R.id.tv_open_door).setOnClickListener(this);
        convertView.findViewById(R.id.tv_close_door).setOnClickListener(this);

        carInstructionsView = (TextView) convertView.findViewById(R.id.tv_car_instructions);
        carInstructionsView.setOnClickListener(this);

        carPicView = (ImageView) convertView.findViewById(R.id.iv_car_pic);
        carDescView = (TextView) convertView.findViewById(R.id.tv_car_desc);
        carLicenceView = (TextView) convertView.findViewById(R.id.tv_car_licence);
        kmView = (TextView) convertView.findViewById(R.id.tv_km);
        minutesView = (TextView) convertView.findViewById(R.id.tv_minutes);
        feeView = (TextView) convertView.findViewById(R.id.tv_fee);
        addrView = (TextView) convertView.findViewById(R.id.tv_addr);
        returnAddrTipsView = (TextView) convertView.findViewById(R.id.tv_ret_addr_tips);
        returnWdNameView = (TextView) convertView.findViewById(R.id.tv_ret_wd_name);

        panoramaView = (TextView) convertView.findViewById(R.id.tv_panorama);
        panoramaView.setOnClickListener(this);
        convertView.findViewById(R.id.tv_nav).setOnClickListener(this);
        convertView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        convertView.findViewById(R.id.tv_service_phone).setOnClickListener(this);
        convertView.findViewById(R.id.tv_modify).setOnClickListener(this);
        convertView.findViewById(R.id.tv_reset).setOnClickListener(this);
        //更换车驾
        convertView.findViewById(R.id.tv_to_change_car).setOnClickListener(this);
        convertView.findViewById(R.id.rl_fee).setOnClickListener(this);
        // Without strictMode the customer-service button keeps its layout visibility and gets no
        // click listener.
        if (AppConfig.strictMode) {
            convertView.findViewById(R.id.ib_mainjourney_customerService).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ib_mainjourney_customerService).setOnClickListener(this);
        }

        // Shown and wired only in debugMode and hidden otherwise; tv_mainJourney_goCharging shares
        // its onClick case.
        View chargingPileBtn = convertView.findViewById(R.id.ib_mainjourney_goChargingPile);
        if (AppConfig.debugMode) {
            chargingPileBtn.setVisibility(View.VISIBLE);
            chargingPileBtn.setOnClickListener(this);
        } else {
            chargingPileBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The left button opens the host's menu through openMenu, and the right one toggles this
     * screen's own menu. menuButton is kept in a field because toggleMenu rotates it and swaps its
     * icon.
     */
    private void initTitleBar(View convertView) {
        ImageButton menuLeftButton = (ImageButton) convertView.findViewById(R.id.ib_title_bar_left);
        menuLeftButton.setImageResource(R.drawable.main_page_icon_menu);
        menuLeftButton.setOnClickListener(this);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(R.string.journey_title);

        menuButton = (ImageButton) convertView.findViewById(R.id.ib_title_bar_right);
        menuButton.setImageResource(R.drawable.common_icon_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);
    }

    /**
     * Does nothing unless the fragment is attached to a MainActivity.
     */
    private void openMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof MainActivity)) {
            ((MainActivity) activity).toggleMenu();
        }
    }

    /**
     * Null until onCreateView sets false, true after onSaveInstanceState; onStart reads it to
     * decide whether to show the return-car dialog.
     */
    private Boolean stateSaved;

    /**
     * Polls the trip status. Each success plays the battery warning, sends the host back to
     * fragment 1 when there is no active trip, and otherwise rebinds the car. The one-time setup
     * runs only while car is still null. Nothing is sent without user info.
     */
    private void loadCarInfo() {
        if (AppManager.getInstance().getUserInfo() != null) {
            TourStatusRequest request = new TourStatusRequest();
            new ApiResponseHandler(request,new ResponseResult.ResultCallback() {

                @SuppressWarnings("deprecation")
                @Override
                public void onResult(ResponseResult result) {
                    // A poll can finish after the fragment was detached; everything below needs
                    // the activity, so the result is dropped.
                    if (getActivity() == null
                            || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }

                    hideLoading();

                    if (result.status == 0
                            && result instanceof TourStatusRequest.TourStatusResult) {
                        TourStatusRequest.TourStatusResult tourResult = (TourStatusRequest.TourStatusResult) result;
                        VoicePromptPlayer voicePromptPlayer = VoicePromptPlayer.getInstance(getActivity());
                        // The battery warning from every successful poll goes to the player, so it
                        // is handed over once a minute while the trip lasts.
                        voicePromptPlayer.play(tourResult.batteryWarning);

                        // A missing trip or an empty order id means there is no active trip, and
                        // the host is asked to show fragment index 1.
                        if (tourResult.tourInfo == null
                                || TextUtils.isEmpty(tourResult.tourInfo.orderId)) {
                            FragmentActivity activity = getActivity();
                            if (activity != null && (activity instanceof MainActivity)) {
                                ((MainActivity) activity).showFragment(1);
                            }
                        } else {
                            // car is null only before the first successful poll of this fragment
                            // instance, so the banner state, picture size, image load and
                            // door-info query run once; later polls only rebind.
                            if (car == null) {
                                // Compares the stored order id with the current one. For example,
                                // stored "A" with current "A" keeps the banner hidden; a new order
                                // "B" clears the flag so the banner may show again.
                                String lastPopOid = AppManager.getInstance().getPrefs()
                                        .getString("prefs_user_pop_change_car", null);
                                if (tourResult.tourInfo.orderId.equals(lastPopOid))
                                    changeCarPopShown = true;
                                else
                                    changeCarPopShown = false;

                                // The picture view takes AppManager's item width and height before
                                // the image loads, and CENTER_INSIDE keeps the whole image visible
                                // within that box.
                                ViewGroup.LayoutParams layoutParams = carPicView
                                        .getLayoutParams();
                                layoutParams.width = AppManager
                                        .getInstance().getItemWidth();
                                layoutParams.height = AppManager
                                        .getInstance().getItemHeight();
                                carPicView.setLayoutParams(layoutParams);
                                carPicView
                                        .setScaleType(ScaleType.CENTER_INSIDE);

                                ImageLoader.getInstance().displayImage(
                                        tourResult.tourInfo.imageUrl,
                                        carPicView,
                                        AppManager.getInstance()
                                                .getDefaultImageOptions());

                                // The door-info query goes through handler message 9, which
                                // carries the order id in obj and checks its type before calling
                                // queryDoorInfo.
                                Message msg = Message.obtain();
                                msg.what = 9;
                                msg.obj = tourResult.tourInfo.orderId;
                                handler.sendMessage(msg);
                            }

                            // The car is replaced wholesale on every poll, so local edits made by
                            // updateCarPoint or updateCarLocation last only until the next poll
                            // brings the server's values.
                            car = tourResult.tourInfo;
                            bindCarInfo(car);
                        }
                    }
                }
            });
            // As in returnCar, the request is queued before the loading indicator appears, and the
            // callback hides it.
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * Undoes what the view's lifetime set up: the voice player is closed, the Bluetooth receiver
     * from onViewCreated is unregistered, and the door tip popup is dismissed so it does not stay
     * over the activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentActivity activity = getActivity();
        VoicePromptPlayer.getInstance(getActivity()).close();
        if (activity != null) {
            activity.unregisterReceiver(bluetoothReceiver);
        }

        if (doorPopup != null) {
            doorPopup.dismiss();
        }
    }

    /**
     * Registers for adapter on/off broadcasts each time a view is created, matching the unregister
     * in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(bluetoothReceiver, intentFilter);
        }
    }

    /**
     * On each adapter state change the Bluetooth door layout is rebuilt, so its icons and text
     * colours follow whether Bluetooth is on. It does nothing without Bluetooth door info or while
     * the fragment is hidden.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || !isAdded() || !isVisible()) {
                return;
            }

            if (bleDoorInfo != null) {
                refreshDoorPanel();
            }
        }
    };

    /**
     * Empties the door panel and inflates the Bluetooth or the plain layout. The Bluetooth layout
     * also shows the tip popup. Both layouts must contain tv_open_door and tv_close_door, since
     * the last two lines look them up without a null check.
     */
    private void refreshDoorPanel() {
        ViewGroup rootView = (ViewGroup) getView();
        if (rootView != null) {
            doorPanel = (ViewGroup) rootView.findViewById(R.id.ll_mainJourney_switchDoorPanel);
            doorPanel.removeAllViews();

            if (bleDoorInfo != null) {
                getActivity().getLayoutInflater().inflate(R.layout.fragment_mainjourney_switchdoor_ble, doorPanel, true);

                LinearLayout openDoorBtn = (LinearLayout) doorPanel.findViewById(R.id.tv_open_doorBle);
                LinearLayout closeDoorBtn = (LinearLayout) doorPanel.findViewById(R.id.tv_close_doorBle);
                openDoorBtn.setOnClickListener(this);
                closeDoorBtn.setOnClickListener(this);

                // Each Bluetooth button is read positionally: child 0 must be an ImageView and
                // child 1 a TextView. Enabled Bluetooth uses the "_ble" icons with colour c0,
                // disabled uses "_unble" icons with c8.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    ((ImageView) openDoorBtn.getChildAt(0)).setImageResource(R.drawable.open_door_icon_ble);
                    ((TextView) openDoorBtn.getChildAt(1)).setTextColor(
                            getResources().getColor(R.color.c0));
                    ((ImageView) closeDoorBtn.getChildAt(0)).setImageResource(R.drawable.close_door_icon_ble);
                    ((TextView) closeDoorBtn.getChildAt(1)).setTextColor(
                            getResources().getColor(R.color.c0));
                } else {
                    ((ImageView) openDoorBtn.getChildAt(0)).setImageResource(R.drawable.open_door_icon_unble);
                    ((TextView) openDoorBtn.getChildAt(1)).setTextColor(
                            getResources().getColor(R.color.c8));
                    ((ImageView) closeDoorBtn.getChildAt(0)).setImageResource(R.drawable.close_door_icon_unble);
                    ((TextView) closeDoorBtn.getChildAt(1)).setTextColor(
                            getResources().getColor(R.color.c8));
                }

                // The popup is built once and reused on later refreshes. Its touch listener
                // consumes every touch but dismisses only touches in the rightmost 30 dp.
                if (doorPopup == null) {
                    TextView tipView = new TextView(getContext());
                    tipView.setBackgroundResource(R.drawable.mainjourney_notify_useble);
                    doorPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    doorPopup.setAnimationStyle(R.style.dialog_side_animation);
                    doorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    tipView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // For example, a tip 300 px wide on a screen where dp2px(30) gives 60
                            // closes for touches with x above 240 and ignores the rest.
                            if (event.getX() > (v.getWidth() - ConvertUtils.dp2px(30))) {
                                doorPopup.dismiss();
                            }

                            return true;
                        }
                    });
                }
                // The tip sits half the panel width plus 10 px to the right and two panel heights
                // up. For a 400 × 80 panel that is x 210, y −160. It is shown again on every
                // refresh, including each Bluetooth state change.
                doorPopup.showAsDropDown(doorPanel, doorPanel.getWidth() / 2 + 10,
                        doorPanel.getHeight() * -2);
            } else {
                getActivity().getLayoutInflater().inflate(R.layout.fragment_mainjourney_switchdoor_noble, doorPanel, true);
            }

            doorPanel.findViewById(R.id.tv_open_door).setOnClickListener(this);
            doorPanel.findViewById(R.id.tv_close_door).setOnClickListener(this);
        }
    }

    /**
     * Converts seconds to whole minutes by integer division, as text. For example 125 gives "2"
     * and 59 gives "0"; zero or negative input gives "0".
     */
    private String formatMinutes(long time) {
        return time > 0 ? Long.toString(time / 60) : "0";
    }

    private TextView carInstructionsView;
    /**
     * Set by refreshDoorPanel and null before its first run; toggleMenu checks it before anchoring
     * the tip popup.
     */
    private ViewGroup doorPanel;

    /**
     * Copies trip data into the views. Nothing is bound for a null car or status 0. canChangeCar
     * and promptChangeCar are read from the car field, which every call here passes as carInfo.
     */
    private void bindCarInfo(CarDetail carInfo) {
        if (carInfo != null && carInfo.status != 0) {
            if (TextUtils.isEmpty(carInfo.panoramaUrl)) {
                panoramaView.setVisibility(View.GONE);
            } else {
                panoramaView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(carInfo.instructionsUrl)) {
                carInstructionsView.setVisibility(View.GONE);
            } else {
                carInstructionsView.setVisibility(View.VISIBLE);
            }
            carDescView.setText(buildCarDesc(carInfo));
            carLicenceView.setText(carInfo.plateNumber);
            kmView.setText(getString(R.string.journey_km_destance_value, carInfo.distance));
            // For example, 3725 seconds becomes "62" here, and FormatUtils.formatDuration turns
            // that into the displayed text.
            minutesView.setText(FormatUtils.formatDuration(formatMinutes(carInfo.durationSeconds)));
            feeView.setText(getString(R.string.money_rmb, carInfo.fee));//消费明细

            addrView.setText(carInfo.returnAddress);
            returnWdNameView.setText(carInfo.returnPointName);
            // returnTips is HTML from the server and goes through Html.fromHtml. The point-change
            // paths set it to "" so the old tip disappears until the next poll.
            if (TextUtils.isEmpty(carInfo.returnTips)) {
                returnAddrTipsView.setText("");
            } else {
                returnAddrTipsView.setText(Html.fromHtml(carInfo.returnTips));
            }

            if (car.canChangeCar == 1) {
                toChangeCarLayout.setVisibility(View.VISIBLE);
            } else {
                toChangeCarLayout.setVisibility(View.GONE);
            }

            // The banner shows at most once per order: the flag is set and the order id saved at
            // once, so later polls and new fragment instances for the same order skip it. commit
            // writes the preference synchronously.
            if (car.promptChangeCar == 1) {
                if (!changeCarPopShown) {
                    changeCarConfirmLayout.setVisibility(View.VISIBLE);
                    changeCarPopShown = true;

                    AppManager.getInstance()
                            .getPrefs()
                            .edit()
                            .putString("prefs_user_pop_change_car",
                                    car.orderId).commit();
                }
            }
            // Called on every bind that carries activity info, so with the 60-second poll the
            // intro's text and listeners are set up again each time.
            if (carInfo.activityInfo != null) {
                showCarActivity(carInfo.activityInfo);
            }
        }
    }

    // 显示车辆活动介绍
    private void showCarActivity(final Car.CarActivity carActivity) {
        // Returns early when there is no view or the stub cannot be found. A stub that is not
        // visible is inflated before the intro wrapper is shown.
        ViewStub activityViewStub = getView() == null ? null
                : (ViewStub) getView().findViewById(R.id.vs_mainJourney_carActIntro);
        if (getView() == null || activityViewStub == null) {
            return;
        }
        if (activityViewStub.getVisibility() != View.VISIBLE) {
            activityViewStub.inflate();
        }
        getView().findViewById(R.id.ll_carActivity_introWrapper).setVisibility(View.VISIBLE);

        // The text is the description followed by a fixed link suffix. Both spans start at
        // description.length(); for a 10-character description they cover index 10 to the end, and
        // only that suffix opens the web page.
        SpannableStringBuilder spb = new SpannableStringBuilder();
        spb.append(carActivity.description).append(" 更多活动规则>");
        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = WebViewActvity.createIntent(getContext(), carActivity.title, carActivity.linkUrl);
                startActivity(intent);
            }
        }, carActivity.description.length(), spb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The suffix is coloured c0. The LinkMovementMethod set two lines below is what lets the
        // ClickableSpan receive taps.
        spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c0)), carActivity.description.length(), spb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) getView().findViewById(R.id.tv_carActivity_intro)).setText(spb);
        ((TextView) getView().findViewById(R.id.tv_carActivity_intro)).setMovementMethod(LinkMovementMethod.getInstance());

        // The hide button slides the wrapper out over 600 ms. The icon below opens the same page
        // as the link text.
        getView().findViewById(R.id.tv_carActivity_hideIntro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View wrapperView = getView().findViewById(R.id.ll_carActivity_introWrapper);
                new SlideOutRightAnimator().setDuration(600).setTarget(wrapperView).start();
            }
        });
        ImageLoader.getInstance().displayImage(carActivity.iconUrl, (ImageView) getView().findViewById(R.id.iv_carActivity_activityIcon));
        getView().findViewById(R.id.iv_carActivity_activityIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebViewActvity.createIntent(getContext(), carActivity.title, carActivity.linkUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Joins brand, model and colour with a space after each non-empty part, so two parts give "X
     * Y " with a trailing space. If all three are empty the result is "".
     */
    private String buildCarDesc(CarDetail carInfo) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(carInfo.brand)) {
            builder.append(carInfo.brand).append(" ");
        }
        if (!TextUtils.isEmpty(carInfo.model)) {
            builder.append(carInfo.model).append(" ");
        }
        if (!TextUtils.isEmpty(carInfo.color)) {
            builder.append(carInfo.color).append(" ");
        }

        return builder.toString();
    }

    /**
     * Sends the remote open-door request with the current position, or 0, 0 without a fix. When
     * the fragment is hidden or the car ids are missing it sends nothing, and the caller has
     * already hidden the loading indicator.
     */
    private void sendRemoteOpenDoor() {
        if (isAdded() && isVisible()) {
            if (car != null && !TextUtils.isEmpty(car.carId) && !TextUtils.isEmpty(car.orderId)) {
                double lat = 0, lng = 0;
                if (location != null) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                }
                OpenCarRequest request = new OpenCarRequest(car.carId, car.orderId, lat, lng);
                new ApiResponseHandler(request,new ResponseResult.ResultCallback() {

                    @Override
                    public void onResult(ResponseResult result) {
                        if (MainJourneyFragment.this == null
                                || getActivity() == null
                                || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }

                        hideLoading();

                        // Success shows a fixed confirmation, and any other status shows the
                        // server's message.
                        if (result.status == 0) {
                            Toast.makeText(getActivity(),
                                    R.string.journey_open_door_success,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), result.message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                HttpManager.execute(request);
                showLoading();
            }
        }
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, and null otherwise.
     */
    private String getSdcardPath() {
        String path = null;

        String sdState = Environment.getExternalStorageState();
        if (sdState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        }

        return path;
    }

    /**
     * Starts the navigation SDK with the external storage root and the app folder also used by
     * createAppDir. Only initSuccess sets naviReady, initFailed shows a toast, and the other
     * callbacks are empty.
     */
    private void initNavi() {
        BaiduNaviManager.getInstance().init(getActivity(), sdcardPath,
                "/ExampleCo/Car/", new BaiduNaviManager.NaviInitListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {}

                    @Override
                    public void initStart() {
                    }

                    @Override
                    public void initSuccess() {
                        naviReady = true;
                    }

                    @Override
                    public void initFailed() {
                        ToastUtils.showLongText("导航初始化失败", getActivity());
                    }

                }, null);
    }

    /**
     * Reads the storage root into sdcardPath and makes sure the app folder exists below it. It
     * returns false when storage is not mounted or mkdir throws, and true otherwise.
     */
    private boolean createAppDir() {
        boolean res = false;
        sdcardPath = this.getSdcardPath();

        if (sdcardPath != null) {
            File f = new File(sdcardPath, "/ExampleCo/Car/");
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return res;
                }
            }
            res = true;
        }

        return res;
    }

    /**
     * Opens the points screen with MainApp's last fix for coordinates and city. The address comes
     * from this fragment's location when it has one. Without a last fix nothing opens.
     */
    private void startSyhPoints() {
        BDLocation bdLocation = MainApp.getInstance().lastLocation;
        if (bdLocation != null) {
            startActivity(SyhPointsActivity.newIntent(getActivity(),
                    bdLocation.getLongitude(), bdLocation.getLatitude(),
                    bdLocation.getCity(),
                    location != null ? location.getAddrStr() : bdLocation.getAddrStr()));
        }
    }

    /**
     * Same inputs as startSyhPoints, used by the change-car flow after a fix or timeout 7. Without
     * MainApp's last fix the picker does not open.
     */
    private void startSyhPPoints() {
        BDLocation bdLocation = MainApp.getInstance().lastLocation;
        if (bdLocation != null) {
            startActivity(SyhPPointsActivity.createStartIntent(getActivity(),
                    bdLocation.getLongitude(), bdLocation.getLatitude(),
                    bdLocation.getCity(),
                    location != null ? location.getAddrStr() : bdLocation.getAddrStr()));
        }
    }

    /**
     * Needs a loaded car, and naviReady for the built-in navigator. The start point is the fresh fix, else MainApp's
     * lastLocation; with neither, a toast is shown and nothing starts.
     */
    private void startNavigation() {
        // External apps (types 1 and 2) pass with naviReady false; type 3 needs it. For example
        // navigatorType 3 before initSuccess does nothing, with no message to the user.
        if ((naviReady || navigatorType != 3) && car != null) {
            BDLocation startBDLoc = location;

            if (startBDLoc == null) {
                startBDLoc = MainApp.getInstance().lastLocation;

                if (startBDLoc == null) {
                    ToastUtils.showLongText("获取地理位置失败", getActivity());
                    return;
                }
            }
            // Both ends go through getBDLocationInCoorType with "bd09ll2gcj" because the route
            // nodes are declared as GCJ02.
            startBDLoc = LocationClient.getBDLocationInCoorType(startBDLoc,
                    "bd09ll2gcj");
            //将定位的坐标结果转换为指定坐标系的结果（BD09ll坐标系-->GCJ02坐标系）
            BNRoutePlanNode sNode = new BNRoutePlanNode(startBDLoc.getLongitude(),
                    startBDLoc.getLatitude(), "", null, BNRoutePlanNode.CoordinateType.GCJ02);

            // The destination is the trip's return point, built from car.returnLatitude and
            // car.returnLongitude, so a point changed through updateCarPoint is used right away.
            BDLocation destination = new BDLocation();
            destination.setLongitude(car.returnLongitude);
            destination.setLatitude(car.returnLatitude);
            BDLocation bdCarLoc = LocationClient.getBDLocationInCoorType(destination,
                    "bd09ll2gcj");
            BNRoutePlanNode eNode = new BNRoutePlanNode(bdCarLoc.getLongitude(),
                    bdCarLoc.getLatitude(), car.returnAddress, null, BNRoutePlanNode.CoordinateType.GCJ02);

            if ((sNode != null) && (eNode != null)) {
                // Type 3 passes the start and end nodes to the SDK. NaviRoutePlanListener then
                // opens the navigator screen or shows a route-planning error.
                if (navigatorType == 3) {//系统自带的导航

                    List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                    list.add(sNode);
                    list.add(eNode);
                    BaiduNaviManager.getInstance().launchNavigator(getActivity(), list, 2, true,
                            new NaviRoutePlanListener());

                } else if (navigatorType == 1) {//进行百度导航
                    // Type 1 fills the latValue and lonValue placeholders of the
                    // uri_baidu_navigation template with the destination before conversion. For
                    // example latitude 30.5 is written as "30.5". If no app takes the intent, a
                    // toast is shown.
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(getString(R.string.uri_baidu_navigation)
                            .replace("latValue", String.valueOf(destination.getLatitude()))
                            .replace("lonValue", String.valueOf(destination.getLongitude()))
                    ));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showAppToast(getString(R.string.msg_mainjourney_baiduerror));
                    }
                } else if (navigatorType == 2) {//高德
                    // Type 2 fills the uri_gaode_navigation template with the converted GCJ02
                    // coordinates and pins the intent to one package, so only that app can receive
                    // it; a failed start shows a toast.
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(getString(R.string.uri_gaode_navigation)
                            .replace("lonValue", String.valueOf(bdCarLoc.getLongitude()))
                            .replace("latValue", String.valueOf(bdCarLoc.getLatitude()))
                    ));
                    intent.setPackage("com.autonavi.minimap");
                    try {
                        startActivity(intent);
                    }catch (Exception e){
                        ToastUtils.showAppToast(getString(R.string.msg_mainjourney_gaodeerror));
                    }
                }
            }
        }
    }

    /**
     * Single click handler for every view wired in initViews, refreshDoorPanel and initTitleBar.
     * The return-car, open-door and change-car cases all start a pending location action with a
     * 5-second timeout.
     */
    @Override
    public void onClick(final View baseView) {
        final int id = baseView.getId();
        switch (id) {
            case R.id.tv_service_phone:
                showServicePhoneDialog();
                break;
            case R.id.ib_title_bar_left:
                openMenu();

                break;
            // Return car: the fee request waits for a fix or for timeout 6, whichever comes first.
            case R.id.tv_confirm: {
                EventTracker.CurrentEvents.clickChangeCar(getActivity());
                showLoading();
                returnCarPending = true;

                MainApp.getInstance().startLocation();
                // Removing before re-posting keeps one timeout per action, so repeated taps
                // restart the 5-second window from the last tap.
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 5000);
            }

            break;
            case R.id.ib_title_bar_right:
                EventTracker.CurrentEvents.clickMore(getActivity());
                toggleMenu();
                break;
            // Both close buttons of the change-car banner only hide it; the change-car flow starts
            // only from tv_change_car_confirm or tv_to_change_car.
            case R.id.iv_close:
            case R.id.tv_change_car_cancel:
                changeCarConfirmLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_car_instructions:
                if (!TextUtils.isEmpty(car.instructionsUrl)) {
                    EventTracker.CurrentEvents.clickGuide(getActivity());
                    startActivity(PanoramaCarWebViewActvity.createIntent(getActivity(),
                            getString(R.string.choose_car_instructions), car.instructionsUrl));
                }
                break;

            case R.id.ib_mainjourney_goChargingPile:
            case R.id.tv_mainJourney_goCharging:
                startActivity(ChargingPileActivity.Companion.newIntent(getContext()));
                break;
            // The fee dialog needs a trip with an order id; without one the tap is ignored.
            case R.id.rl_fee:
                if (car != null && !TextUtils.isEmpty(car.orderId)) {
                    showFeeDialog(car);
                }
                break;
            // The selector either starts the in-app navigator directly or lets the user pick an
            // app first; both paths then wait for a fix.
            case R.id.tv_nav://导航
                EventTracker.CurrentEvents.clickNavigation(getActivity());
                showNavigatorSelector();


                break;
            // The panorama page gets the return point id as an extra "&wd_id=" query fragment
            // along with the trip's panorama URL.
            case R.id.tv_panorama:
                if (car != null && !TextUtils.isEmpty(car.panoramaUrl)) {
                    startActivity(PanoramaWebViewActvity.createIntent(
                            "&wd_id=" + car.returnPointId,
                            getActivity(),
                            getString(R.string.fetch_car_wd_panorama),
                            car.panoramaUrl));
                }
                break;
            // Request code 101 opens the POI search; onActivityResult handles its several result
            // codes.
            case R.id.tv_modify:
                EventTracker.CurrentEvents.clickModify(getActivity());
                startActivityForResult(
                        ChooseCarSearchPOIActivity.newIntent(getActivity(), true), 101);
                break;
            // Sets the return point back to the trip's start point through the same server request
            // as a picked point.
            case R.id.tv_reset:
                if (car != null) {
                    updateCarLocation(car.startPointId, car.startPointName, car.startAddress,
                            car.startLatitude, car.startLongitude);
                }

                break;
            // There is no break here: confirming hides the banner and then falls through to the
            // same change-car steps as tv_to_change_car.
            case R.id.tv_change_car_confirm:
                changeCarConfirmLayout.setVisibility(View.GONE);
            case R.id.tv_to_change_car:
                showLoading();
                changeCarPending = true;

                MainApp.getInstance().startLocation();
                handler.removeMessages(7);
                handler.sendEmptyMessageDelayed(7, 5000);
                break;
            case R.id.ib_mainjourney_customerService:
                CustomerServiceManager.getInstance().startChat();
                break;
            // Each menu item closes the menu first and then opens its screen only when the ids it
            // needs are present. tv_driving_license closes the menu only when it can open the
            // licence screen.
            case R.id.tv_car_position:
                toggleMenu();
                if (car != null) {
                    startActivity(CarLocationActivity.createIntent(getActivity(), car.carId, car.plateNumber));
                }
                break;
            case R.id.tv_find_car:
                toggleMenu();
                findCar();
                break;
            case R.id.tv_upload_breakdown:
                toggleMenu();
                if (car != null && !TextUtils.isEmpty(car.orderId)) {
                    startActivity(UploadBreakdownActivity.createIntent(getActivity(), car.orderId));
                }
                break;
            case R.id.tv_accident_report:
                toggleMenu();
                if (car != null && !TextUtils.isEmpty(car.orderId)) {
                    AccidentTypeOptActivity.start(getActivity(),car.orderId);
                }
                break;
            case R.id.tv_comment_car:
                toggleMenu();
                if (car != null && !TextUtils.isEmpty(car.orderId)) {
                    startActivity(CarEvaluationActivity.newIntent(getActivity(), car.orderId));
                }
                break;
            case R.id.tv_feedback:
                toggleMenu();
                if (car != null && !TextUtils.isEmpty(car.orderId)) {
                    startActivity(FeedbackTripActivity.createIntent(getActivity(), car.orderId));
                }
                break;
            case R.id.tv_driving_license:
                if (car != null && !TextUtils.isEmpty(car.carId)) {
                    toggleMenu();
                    startActivity(CarDrivingLicenseActivity.newIntent(getActivity(), car.carId));
                }
                break;
            // Remote open: the request waits for a fix or timeout 3, whichever comes first.
            case R.id.tv_open_door: {
                EventTracker.CurrentEvents.clickOpenDoor(getActivity());
                showLoading();
                openDoorPending = true;

                MainApp.getInstance().startLocation();
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 5000);
            }
            break;
            // Remote close needs no position, so it sends the request right away.
            case R.id.tv_close_door:
                EventTracker.CurrentEvents.clickLockSwitch(getActivity());
                closeDoor();
                break;
            // Bluetooth door actions need SDK 19 or later. JourneyPermissions receives this
            // fragment and the open or close flag; older devices only get a toast.
            case R.id.tv_open_doorBle:
                if (Build.VERSION.SDK_INT > 18) {
                    JourneyPermissions.requestLocationForJourney(this,true/*openDoor*/);
                } else {
                    ToastUtils.showAppToast(getString(R.string.ble_unsupport));
                }
                break;
            case R.id.tv_close_doorBle:
                if (Build.VERSION.SDK_INT > 18) {
                    JourneyPermissions.requestLocationForJourney(this,false/*openDoor*/);
                } else {
                    ToastUtils.showAppToast(getString(R.string.ble_unsupport));
                }
                break;
        }
    }

    /**
     * Permission results are passed on to JourneyPermissions together with this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JourneyPermissions.onPermissionsResult(MainJourneyFragment.this,requestCode,grantResults);
    }

    public void onLocationPermissionDenied() {
        ToastUtils.showAppToastRes(R.string.msg_locationpermission_denied);
    }

    /**
     * Runs one Bluetooth door command. Without a name and door id it warns and arms the timeout;
     * with Bluetooth off it offers to turn it on and arms nothing. Otherwise it scans for the
     * device by name, connects and sends the command; each outcome cancels the timeout and hides
     * loading.
     */
    public void sendBleDoorCommand(final boolean openDoor) {
        if (bleDoorInfo == null ||
                TextUtils.isEmpty(bleDoorInfo.name) ||
                TextUtils.isEmpty(bleDoorInfo.doorId)) {
            ToastUtils.showAppToast("开门密码丢失 请退出页面重试");
            handler.removeCallbacks(bleTimeoutRunnable);
            handler.postDelayed(bleTimeoutRunnable, 8000);
            return;
        }

        // The dialog's confirm button opens the system request to turn Bluetooth on; the user has
        // to tap the door button again afterwards.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(getContext());
            String tipMsg = getString(R.string.setting_bluetooth_desc);
            BaseDialog dialog = builder.setContent(tipMsg)
                    .setRightButton(getString(R.string.confirm), new TwoButtonDialog.OnRightClickListener() {

                        @Override
                        public void onClick() {
                            startActivity
                                    (new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                        }
                    }).setLeftButton(getString(R.string.cancel), null).create();
            dialog.show();
            return;
        } else {
            showLoadingText(getString(R.string.msg_instruct_sending));
            // The open command embeds the whole door id. The close command uses only the first 10
            // characters of it, so door ids shorter than 10 characters make substring throw.
            final String command = openDoor ? "#" + bleDoorInfo.doorId + ",40&"
                    : "#" + bleDoorInfo.doorId.substring(0, 10) + "00000,11&";

            final BleManager bleManager = BleManager.getInstance();
            bleManager.startScan(bleDoorInfo.name, new BleCallbacks.ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    // The scan result is used as the BluetoothDevice to connect to.
                    bleManager.connect((BluetoothDevice) result,
                            new BleCallbacks.ResultCallback() {

                                @Override
                                public void onSuccess(
                                        Object result) {
                                    bleManager.sendCommand(
                                            command,
                                            new BleCallbacks.ResultCallback() {

                                                @Override
                                                public void onSuccess(
                                                        Object result) {
                                                    handler.removeCallbacks(bleTimeoutRunnable);

                                                    hideLoading();
                                                    if (openDoor) {
                                                        ToastUtils.showAppToast("开车门成功");
                                                    } else {
                                                        ToastUtils.showAppToast("锁车门成功");
                                                    }
                                                    // The BleManager is released only after the command
                                                    // step succeeds or fails. A failed scan or connect
                                                    // skips release.
                                                    bleManager.release();
                                                }

                                                @Override
                                                public void onFailure(
                                                        Object error) {
                                                    handler.removeCallbacks(bleTimeoutRunnable);

                                                    hideLoading();
                                                    bleManager.release();

                                                    if (openDoor) {
                                                        ToastUtils.showAppToast("蓝牙开车门失败");
                                                    } else {
                                                        ToastUtils.showAppToast("蓝牙锁车门失败");
                                                    }
                                                }

                                            });
                                }

                                @Override
                                public void onFailure(
                                        Object error) {
                                    handler.removeCallbacks(bleTimeoutRunnable);

                                    hideLoading();
                                    // Scan and connect failures show the error object as text, so
                                    // those callbacks must deliver a String.
                                    ToastUtils.showAppToast((String) error);
                                }
                            });
                }

                @Override
                public void onFailure(Object error) {
                    handler.removeCallbacks(bleTimeoutRunnable);

                    hideLoading();
                    ToastUtils.showAppToast((String) error);
                }
            });
        }

        // The 8-second timeout is armed only after the scan has started. The command's success and
        // every failure callback below cancel it, so its toast appears only when none arrives in time.
        // Removing before posting keeps at most one timeout queued.
        handler.removeCallbacks(bleTimeoutRunnable);
        handler.postDelayed(bleTimeoutRunnable, 8000);
    }

    /**
     * Runs 8 seconds after it is posted unless a callback has removed it. It shows a toast and
     * nothing else.
     */
    private Runnable bleTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            ToastUtils.showAppToast("未连接到车辆蓝牙 走近试试");
        }
    };

    /**
     * With neither external app installed the in-app navigator is chosen without asking. Otherwise
     * a bottom popup offers the installed apps, the in-app option and cancel, and dims the screen
     * behind it.
     */
    private void showNavigatorSelector() {
        boolean hasBaiDu = PackageUtils.isBaiduMapInstalled(getContext());
        boolean hasGaoDe = PackageUtils.isAutoNaviInstalled(getContext());
        if (!hasBaiDu && !hasGaoDe) {
            navigatorType = 3;

            showLoading();
            navPending = true;

            MainApp.getInstance().startLocation();
            handler.removeMessages(4);
            // Navigation waits 8 seconds for a fix, longer than the 5 seconds the other pending
            // actions wait.
            handler.sendEmptyMessageDelayed(4, 8000);
        } else {
            View popupRoot = getActivity().getLayoutInflater().inflate(R.layout.dialog_navigation_selector,
                    (ViewGroup) getActivity().getWindow().getDecorView(), false);
            final PopupWindow popup = new PopupWindow(popupRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setTouchable(true);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //popup的动画Style
            popup.setAnimationStyle(R.style.growPopupAnimationStyle);
            popup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

            OnClickListener clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing first fires the dismiss listener, so the dim fades out whether an
                    // option or cancel was tapped.
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }

                    switch (v.getId()) {
                        case R.id.btn_naviDia_self:
                            navigatorType = 3;
                            break;
                        case R.id.btn_naviDia_baidu:
                            navigatorType = 1;
                            break;
                        case R.id.btn_naviDia_gaode:
                            navigatorType = 2;
                            break;
                        // Cancel returns before any loading or location request, so navigatorType
                        // keeps its previous value.
                        case R.id.btn_naviDia_cancel:
                            return;
                    }

                    showLoading();
                    navPending = true;

                    MainApp.getInstance().startLocation();
                    handler.removeMessages(4);
                    handler.sendEmptyMessageDelayed(4, 8000);
                }
            };

            TextView baiduNaviBtn = (TextView) popupRoot.findViewById(R.id.btn_naviDia_baidu);
            baiduNaviBtn.setOnClickListener(clickListener);
            TextView gaodeNaviBtn = (TextView) popupRoot.findViewById(R.id.btn_naviDia_gaode);
            gaodeNaviBtn.setOnClickListener(clickListener);
            popupRoot.findViewById(R.id.btn_naviDia_self).setOnClickListener(clickListener);
            popupRoot.findViewById(R.id.btn_naviDia_cancel).setOnClickListener(clickListener);
            // Buttons for apps that are not installed are hidden and disabled, so the popup lists
            // only launchable choices.
            if (!hasBaiDu) {
                baiduNaviBtn.setVisibility(View.GONE);
                baiduNaviBtn.setEnabled(false);
            }
            if (!hasGaoDe) {
                gaodeNaviBtn.setVisibility(View.GONE);
                gaodeNaviBtn.setEnabled(false);
            }

            // The foreground view fades from 0 to 0.7 alpha over 200 ms and keeps that alpha while
            // the popup is open; the dismiss listener runs the reverse fade.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.7f);
            alphaAnimation.setDuration(200);
            alphaAnimation.setFillAfter(true);
            foregroundView.setVisibility(View.VISIBLE);
            foregroundView.clearAnimation();
            foregroundView.startAnimation(alphaAnimation);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0);
                    alphaAnimation.setDuration(200);
                    alphaAnimation.setFillAfter(true);
                    foregroundView.clearAnimation();
                    foregroundView.startAnimation(alphaAnimation);
                    foregroundView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showFeeDialog(CarDetail car) {
        // The first call builds the dialog around this car. Later calls reuse it and only rebind
        // the fee info, so the listeners created here live as long as the dialog.
        if (feeDialog == null) {
            SingleButtonDialogFee.Builder builder = new SingleButtonDialogFee.Builder(getActivity());
            builder.setGravity(Gravity.CENTER).
                    setMessage(R.string.journey_use_car_price).
                    setFeeInfo(car,
                            new SingleButtonDialogFee.OnBjmpClickListener() {
                                @Override
                                public void onClick() {
                                    // Both links open web pages whose URL is the server API base
                                    // plus a path from resources.
                                    startActivity(WebViewActvity.createIntent(getActivity(), getResources().
                                            getString(R.string.html_title_bjmp_price), ServerUrls.getApiUrl() +
                                            getString(R.string.html_url_bjmp_price)));
                                }
                            },
                            new SingleButtonDialogFee.OnFeeDetailClickListener() {
                                @Override
                                public void onClick() {
                                    startActivity(WebViewActvity.createIntent(getActivity(), getResources().
                                            getString(R.string.html_title_dyn_price), ServerUrls.getApiUrl() +
                                            getString(R.string.html_url_dyn_price)));
                                }
                            }).
                    setButton(R.string.i_know,
                            new SingleButtonDialogFee.OnFeeButtonClickListener() {
                                @Override
                                public void onClick() {
                                    if (feeDialog != null && feeDialog.isShowing()) {
                                        feeDialog.dismiss();
                                    }
                                }
                            });
            feeDialog = builder.create();
        } else {
            ((SingleButtonDialogFee)feeDialog).bindFeeInfo(car, getActivity());
        }

        feeDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 comes from the POI search. RESULT_OK with a name and non-zero coordinates
        // opens the nearby points (102). Result 1 carries the point picked on the syh map. Result
        // 2 resets to the start point, and result 3 carries a point to use directly.
        // A latitude or longitude of 0 is treated as missing.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras default to 0.0, which the check below treats as missing.
                double lat = data.getDoubleExtra("extra_poi_lat",
                        0.0);
                double lng = data.getDoubleExtra("extra_poi_lng",
                        0.0);
                String name = data.getStringExtra("extra_poi_name");
                if (car != null && !TextUtils.isEmpty(name)
                        && lat != 0 && lng != 0) {
                    String city = null;
                    if (MainApp.getInstance().lastLocation != null) {
                        city = MainApp.getInstance().lastLocation.getCity();
                    }

                    startActivityForResult(NearbyPointActivity.createIntent(
                            getActivity(), lng, lat, city, name, car.startPointId),
                            102);
                }
            } else if (resultCode == 1 && data != null) {
                // Result 1 carries the point under "result_extra_point", result 3 under
                // "extra_point"; both go to updateCarPoint.
                updateCarPoint((AroundPoint) data.getParcelableExtra("result_extra_point"));
            } else if (resultCode == 2) {
                if (car != null) {
                    updateCarLocation(car.startPointId, car.startPointName, car.startAddress,
                            car.startLatitude, car.startLongitude);
                }
            } else if (resultCode == 3) {
                updateCarPoint((AroundPoint) data.getParcelableExtra("extra_point"));
            }
        } else if (requestCode == 102) {
            // Results of requests 102 and 103 both carry the chosen point under
            // "result_extra_point" and are applied only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                updateCarPoint((AroundPoint) data.getParcelableExtra(
                        "result_extra_point"));
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                updateCarPoint((AroundPoint) data.getParcelableExtra(
                        "result_extra_point"));
            }
        }
    }

    /**
     * Needs a trip with an order id and a point with an id. On success the point's drive address
     * and coordinates become the return point, the screen is rebound, a fresh poll is started and
     * the point is saved as a used point.
     */
    private void updateCarPoint(final AroundPoint point) {
        if (car != null && !TextUtils.isEmpty(car.orderId)
                && !TextUtils.isEmpty(point.pointId)) {
            ChangeCarRequest request = new ChangeCarRequest(car.orderId,
                    point.pointId);
            new ApiResponseHandler(request,new ResponseResult.ResultCallback() {

                @Override
                public void onResult(ResponseResult result) {
                    if (MainJourneyFragment.this == null
                            || getActivity() == null
                            || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }

                    hideLoading();

                    if (result.status == 0) {
                        // The local copy gives instant feedback; the loadCarInfo call below
                        // replaces car with the server's version shortly after.
                        car.returnPointId = point.pointId;
                        car.returnPointName = point.name;
                        car.returnAddress = point.driveAddr;
                        car.returnLatitude = point.driveLatitude;
                        car.returnLongitude = point.driveLongitude;
                        car.returnTips = "";

                        bindCarInfo(car);
                        loadCarInfo();

                        AppManager.getInstance().addUsedAroundPoint(point);
                    } else {
                        Toast.makeText(getActivity(), result.message,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * Same server request and local update as updateCarPoint, for the start point passed in. It
     * does not record a used point and reads car.orderId directly, so callers must make sure car
     * is non-null.
     */
    private void updateCarLocation(final String wdId, final String wdName, final String wdAddr,
                                   final double wdLat, final double wdLng) {
        ChangeCarRequest request = new ChangeCarRequest(car.orderId, wdId);
        new ApiResponseHandler(request,new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                if (MainJourneyFragment.this == null
                        || getActivity() == null
                        || getActivity().isFinishing() || !isAdded()) {
                    return;
                }

                hideLoading();

                if (result.status == 0) {
                    car.returnPointId = wdId;
                    car.returnPointName = wdName;
                    car.returnAddress = wdAddr;
                    car.returnLatitude = wdLat;
                    car.returnLongitude = wdLng;
                    car.returnTips = "";

                    bindCarInfo(car);
                    loadCarInfo();
                } else {
                    Toast.makeText(getActivity(), result.message,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * Asks the server to signal the car. Both outcomes show the server's message as a long toast.
     */
    private void findCar() {
        if (car != null && !TextUtils.isEmpty(car.carId)) {
            FindCarRequest request = new FindCarRequest(car.carId);
            new ApiResponseHandler(request,new ResponseResult.ResultCallback() {

                @Override
                public void onResult(ResponseResult result) {
                    if (MainJourneyFragment.this == null
                            || getActivity() == null
                            || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }

                    hideLoading();

                    if (result.status == 0) {
                        Toast.makeText(getActivity(), result.message,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), result.message,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * Remote lock for the trip's car; as in findCar, the server's message is shown for both
     * outcomes.
     */
    private void closeDoor() {
        if (car != null && !TextUtils.isEmpty(car.carId)) {
            CloseDoorRequest request = new CloseDoorRequest(car.carId,
                    car.orderId);
            new ApiResponseHandler(request,new ResponseResult.ResultCallback() {

                @Override
                public void onResult(ResponseResult result) {
                    if (MainJourneyFragment.this == null
                            || getActivity() == null
                            || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }

                    hideLoading();

                    if (result.status == 0) {
                        Toast.makeText(getActivity(), result.message,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), result.message,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * Consumes the back key only while this screen's menu is visible, closing it and returning
     * true; otherwise it returns false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && menuLayout.getVisibility() == View.VISIBLE) {
            toggleMenu();

            handled = true;
        }

        return handled;
    }

    /**
     * Receives the SDK's route-planning outcome for navigatorType 3: success opens
     * BNavigatorActivity with an empty bundle, failure shows a short toast.
     */
    public class NaviRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(getActivity(), BNavigatorActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(getActivity(), R.string.journey_route_plan_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tears down what lives longer than the view. removeCallbacksAndMessages(null) clears every
     * queued message and runnable, including the 6 and 7 timeouts and the return-car dialog
     * retries. The location listener from onCreateView is unregistered.
     */
    @Override
    public void onDestroy() {
        VDeviceAPI.unsetNetworkChangedCallback();

        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(9);
        handler.removeMessages(8);
        handler.removeCallbacks(bleTimeoutRunnable);
        handler.removeCallbacksAndMessages(null);

        if (locationListener != null) {
            MainApp.getInstance().locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    /**
     * 显示还车提示对话框
     */
    private void showReturnCarDialog(final int messageRes) {
        // Until the first poll sets car, this re-posts itself every second, because the dialog
        // needs the car's return prompt image and text.
        if (car == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showReturnCarDialog(messageRes);
                }
            }, 1000);
        } else {
            // The dialog is built once per fragment with the car at that time; later calls show
            // the same instance.
            if (returnCarDialog == null && getActivity() != null) {
                SingleButtonDialogHasImage.Builder builder = new SingleButtonDialogHasImage.Builder(getActivity());
                returnCarDialog = builder.setMessage(messageRes).
                        setImageUrl(car.returnPromptImage).
                        setPrompt(car.returnPromptText).
                        setButton(R.string.creditcard_num_pop_confirm,
                                new SingleButtonDialogHasImage.OnButtonClickListener() {//提示框点击确定之后对话框消失
                                    @Override
                                    public void onClick() {
                                        if (returnCarDialog != null && returnCarDialog.isShowing()) {
                                            returnCarDialog.dismiss();
                                        }
                                    }
                                }).
                        setCheckListener(new SingleButtonDialogHasImage.OnCheckChangeListener() { //checkBox点击事件
                    // The checkbox writes a per-user flag: checked stores false, which stops
                    // onStart from showing the dialog, and unchecked stores true. For uid "u1" the
                    // key is "u1prefs_isShowed_returnCar_dialog".
                    @Override
                    public void onChecked() {//如果选择了checkBox，就变成false
                        if ((AppManager.getInstance().getUid() != null)) {
                            AppManager.getInstance().getPrefs().edit().putBoolean(AppManager.getInstance().
                                    getUid() + "prefs_isShowed_returnCar_dialog", false).commit();
                        }
                    }
                    @Override
                    public void onUnchecked() {
                        AppManager.getInstance().getPrefs().edit().
                                putBoolean(AppManager.getInstance().getUid() + "prefs_isShowed_returnCar_dialog", true).
                                commit();
                    }
                }).
                        create();
            }

            returnCarDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // After onSaveInstanceState, for example when another activity covered this one, later
        // starts skip the dialog until onCreateView resets the flag.
        if (!stateSaved) {
            // The preference defaults to true, so a user who never ticked the checkbox sees the
            // dialog.
            if ((AppManager.getInstance().getUid() != null)
                    && AppManager.getInstance().getPrefs().getBoolean(AppManager.getInstance().
                    getUid() + "prefs_isShowed_returnCar_dialog", true)) {
                showReturnCarDialog(R.string.return_car_prompt_title);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the state as saved so the next onStart does not show the return-car dialog again.
        stateSaved = true;
    }

    private void showServicePhoneDialog() {
        Context context = getActivity();
        // Built once. Confirm starts a call to the service number resource; cancel only dismisses.
        if (servicePhoneDialog == null) {
            TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(context);
            servicePhoneDialog = builder.setGravity(Gravity.CENTER).setTitle(R.string.setting_call_service_phone).
                    setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (servicePhoneDialog != null && servicePhoneDialog.isShowing()) {
                                servicePhoneDialog.dismiss();
                            }
                        }
                    }).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                @Override
                public void onClick() {
                    startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                }
            }).create();
        }

        servicePhoneDialog.show();
    }

    /**
     * Opens or closes this screen's three-row menu with 200 ms animations. Closing rotates the
     * button back, fades the background, slides each row up and re-shows the door tip; opening
     * runs the reverse and hides the tip.
     */
    private void toggleMenu() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            //关闭
            menuBackground.clearAnimation();
            firstLineLayout.clearAnimation();
            secondLineLayout.clearAnimation();
            thirdLineLayout.clearAnimation();

            // Rotates around the button's centre in pixels. With fill-after off the rotation is
            // dropped when it ends, and the icon swap in onAnimationEnd gives the final look.
            RotateAnimation rotateAnimation = new RotateAnimation(-135, 0,
                    menuButton.getWidth() / 2, menuButton.getHeight() / 2);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuButton.setImageResource(R.drawable.common_icon_menu);
                }
            });
            menuButton.startAnimation(rotateAnimation);

            // The background and the whole menu become INVISIBLE only when the fade ends, so the
            // menu stays on screen for the full 200 ms.
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setDuration(200);
            aa.setInterpolator(new DecelerateInterpolator());
            aa.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuBackground.setVisibility(View.INVISIBLE);
                    menuLayout.setVisibility(View.INVISIBLE);
                }
            });
            menuBackground.startAnimation(aa);

            // Each row slides up by its top plus its height so its bottom ends at the menu's top
            // edge. For example a row at top 120 with height 60 moves by −180, ending at top −60.
            int firstHeight = firstLineLayout.getTop()
                    + firstLineLayout.getHeight();
            TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -firstHeight);
            ta.setDuration(200);
            ta.setInterpolator(new DecelerateInterpolator());
            ta.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    firstLineLayout.setVisibility(View.INVISIBLE);
                }
            });
            firstLineLayout.startAnimation(ta);

            int secondHeight = secondLineLayout.getTop()
                    + secondLineLayout.getHeight();
            TranslateAnimation ta2 = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -secondHeight);
            ta2.setDuration(200);
            ta2.setInterpolator(new DecelerateInterpolator());
            ta2.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    secondLineLayout.setVisibility(View.INVISIBLE);
                }
            });
            secondLineLayout.startAnimation(ta2);

            int thirdHeight = thirdLineLayout.getTop()
                    + thirdLineLayout.getHeight();
            TranslateAnimation ta3 = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -thirdHeight);
            ta3.setDuration(200);
            ta3.setInterpolator(new DecelerateInterpolator());
            ta3.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thirdLineLayout.setVisibility(View.INVISIBLE);
                }
            });
            thirdLineLayout.startAnimation(ta3);

            // The door tip comes back when the menu closes, if it exists and Bluetooth door info
            // is set; here it is offset 40 px right of centre instead of the 10 px used in
            // refreshDoorPanel.
            if (doorPopup != null && !doorPopup.isShowing()
                    && doorPanel != null && bleDoorInfo != null) {
                doorPopup.showAsDropDown(doorPanel, doorPanel.getWidth() / 2 + 40,
                        doorPanel.getHeight() * -2);
            }
        } else {
            menuBackground.clearAnimation();
            firstLineLayout.clearAnimation();
            secondLineLayout.clearAnimation();
            thirdLineLayout.clearAnimation();

            // The rows are made INVISIBLE before the menu becomes visible, and each row turns
            // VISIBLE only when its own slide-in ends.
            firstLineLayout.setVisibility(View.INVISIBLE);
            secondLineLayout.setVisibility(View.INVISIBLE);
            thirdLineLayout.setVisibility(View.INVISIBLE);

            menuLayout.setVisibility(View.VISIBLE);

            RotateAnimation rotateAnimation = new RotateAnimation(0, -135,
                    menuButton.getWidth() / 2, menuButton.getHeight() / 2);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuButton.setImageResource(R.drawable.common_icon_close);
                }
            });
            menuButton.startAnimation(rotateAnimation);

            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(200);
            aa.setInterpolator(new DecelerateInterpolator());
            aa.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuBackground.setVisibility(View.VISIBLE);
                }
            });
            menuBackground.startAnimation(aa);

            // Opening reverses the closing slide: a row at top 120 with height 60 starts shifted
            // by −180 and ends at 0.
            int firstHeight = firstLineLayout.getTop()
                    + firstLineLayout.getHeight();
            TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    -firstHeight, Animation.ABSOLUTE, 0);
            ta.setDuration(200);
            ta.setInterpolator(new DecelerateInterpolator());
            ta.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    firstLineLayout.setVisibility(View.VISIBLE);
                }
            });
            firstLineLayout.startAnimation(ta);

            int secondHeight = secondLineLayout.getTop()
                    + secondLineLayout.getHeight();
            TranslateAnimation ta2 = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    -secondHeight, Animation.ABSOLUTE, 0);
            ta2.setDuration(200);
            ta2.setInterpolator(new DecelerateInterpolator());
            ta2.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    secondLineLayout.setVisibility(View.VISIBLE);
                }
            });
            secondLineLayout.startAnimation(ta2);

            int thirdHeight = thirdLineLayout.getTop()
                    + thirdLineLayout.getHeight();
            TranslateAnimation ta3 = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    -thirdHeight, Animation.ABSOLUTE, 0);
            ta3.setDuration(200);
            ta3.setInterpolator(new DecelerateInterpolator());
            ta3.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thirdLineLayout.setVisibility(View.VISIBLE);
                }
            });
            thirdLineLayout.startAnimation(ta3);

            // The tip is dismissed while the menu is open; closing the menu shows it again.
            if (doorPopup != null && doorPopup.isShowing()) {
                doorPopup.dismiss();
            }
        }
    }
}
