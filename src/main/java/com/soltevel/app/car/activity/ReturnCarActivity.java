/*
 * Runs the screen where a renter ends a trip: it shows the fee breakdown passed in the starting
 * intent, lets the user change coupon, return point and parking floor and space, then locks and
 * sends CarCloseRequest. The lock path runs from onClick on iv_lock to the photo screen, the park
 * dialog or locateAndReturn, then showLocationDialog, showConfirmLockDialog and requestReturnCar.
 * Location fixes arrive through one BDLocationListener registered in onCreate. The flags
 * awaitingPositionRefresh, awaitingLocateForReturn and pendingReturnRequest record which step
 * waits for a fix, and a 5-second MSG_LOCATION_TIMEOUT on timeoutHandler finishes the same steps
 * with whatever currentLocation holds. onDestroy removes the timeout and unregisters the listener.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.PackageUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.TourFeeData;
import com.soltevel.app.car.request.CarCloseRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.ParkDialog;
import com.soltevel.app.car.view.ReturnCarLocationDialog;
import com.soltevel.app.car.view.SingleButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.wheel.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 还车
 */
public class ReturnCarActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Label views whose text fillFeeInfo builds from tourFeeData. tvPriceYdKey switches between
     * the up and down wording by the sign of tourFeeData.price, and tapping it opens the dynamic
     * price page.
     */
    private TextView tvPriceKmKey, tvPriceMinKey, tvPriceYd, tvPriceYdKey;

    /**
     * Value views for the mileage and time charges. Each Special view shows optional extra text
     * and is hidden when that text is empty.
     */
    private TextView tvPriceKm;
    private TextView tvPriceMin;
    private TextView tvPriceKmSpecial;
    private TextView tvPriceMinSpecial;

    private View parkingKeyView, bjmpKeyView;
    /**
     * fillFeeInfo hides the whole parent row of tvPriceParking or tvPriceBjmp when its amount is
     * not positive. Tapping tvPriceActivityKey opens tourFeeData.website.
     */
    private TextView tvPriceParking, tvPriceBjmp, tvPriceActivityKey;
    /**
     * Floor sent in CarCloseRequest. It stays 1 unless the park dialog is confirmed, which
     * replaces it with the FLOOR_OFFSETS entry for the chosen label.
     */
    private int floorValue = 1;
    /**
     * Map dialog where the user confirms the return position. It is created on first use, and its
     * listener is attached only then.
     */
    private ReturnCarLocationDialog locationDialog;
    // 经纬度
    private double userLatitude = 0.0, userLongitude = 0.0;
    /**
     * Built lazily in showParkDialog. The floor picker's confirm button writes the chosen floor
     * text into it only while it is showing.
     */
    private ParkDialog parkDialog;
    /**
     * Built once in showFloorPicker and reused, so the picker keeps its last position between
     * openings.
     */
    private Dialog floorDialog;
    /**
     * Twelve display labels added by initFloorList, from up_6 to down_6, in the same order as
     * FLOOR_OFFSETS. The park dialog accepts a floor only if its text is one of these labels.
     */
    private List<String> floorLabels = new ArrayList<>();
    /**
     * Set to true only when the floor picker is confirmed while the park dialog is showing. The
     * park dialog's confirm button is enabled only when this flag and parkHasInput are both true.
     */
    private boolean floorChanged = false; // 楼层是否修改
    private boolean parkHasInput = false; // 是否已输入车位号
    /**
     * Parking-space text sent with the close request. It stays null unless the park dialog is
     * confirmed.
     */
    private String parkNote;
    private TextView tvPriceActivity;
    /**
     * Row for the dynamic price adjustment, visible only when tourFeeData.price is nonzero.
     */
    private View rlYd;

    /**
     * Order matters here. initFloorList needs resources, so it runs after super.onCreate.
     * setContentView must run before bindViews, fillFeeInfo and initTitleBar, because they look up
     * views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFloorList();
        carId = getIntent().getStringExtra("intent_extra_car_id");
        orderId = getIntent().getStringExtra("intent_extra_order_id");
        tourFeeData = getIntent().getParcelableExtra("intent_extra_fee_data");
        cameraFlag=getIntent().getIntExtra("intent_extra_camera_flag",0);
        // A non-empty tourFeeData.phone becomes both the original and the current return point id.
        // onActivityResult compares the two to choose the position label, and returnPointId is
        // sent with the close request.
        if (null != tourFeeData && !TextUtils.isEmpty(tourFeeData.phone)) {
            originalPointId = tourFeeData.phone;
            returnPointId = originalPointId;
        }
        setContentView(R.layout.activity_return_car);
        bindViews();
        //填入费用信息
        fillFeeInfo();
        initTitleBar();
        // The callback body is posted to the UI thread because it touches views, dialogs and the
        // same flags that timeoutHandler reads on the main looper. This keeps the two paths from
        // interleaving.
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(final com.baidu.location.BDLocation location) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null fix, or one with both coordinates equal to Double.MIN_VALUE,
                        // prompts for permission or GPS. Processing still continues, so the
                        // waiting steps below may run with a null or invalid currentLocation.
                        if (null == location || (location.getLatitude() == Double.MIN_VALUE && location.getLongitude() == Double.MIN_VALUE)) {
                            checkLocationPermission();
                        }
                        // A position refresh stores the fix and opens the change-point screen. The
                        // pending timeout is left in place, but it finds this flag already cleared
                        // and does nothing for this step.
                        if (awaitingPositionRefresh) {
                            awaitingPositionRefresh = false;
                            currentLocation = location;
                            if (null != currentLocation) {
                                startChangePoint(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAddrStr(), returnPointId);
                            }
                        }
                        // At most one of these two branches runs per fix, and the
                        // locate-for-return step is checked first. That step hides the loader and
                        // shows the map dialog only when the fix is non-null; with a null fix,
                        // only the loader is hidden.
                        if (awaitingLocateForReturn) {
                            hide();
                            timeoutHandler.removeMessages(MSG_LOCATION_TIMEOUT);
                            awaitingLocateForReturn = false;
                            currentLocation = location;
                            if (null != location) {
                                showLocationDialog(new LatLng(location.getLatitude(), location.getLongitude()));
                            }
                        } else if (pendingReturnRequest) {
                            // The return request is sent even when the fix is null.
                            // requestReturnCar then reports latitude and longitude 0.
                            pendingReturnRequest = false;
                            timeoutHandler.removeMessages(MSG_LOCATION_TIMEOUT);
                            currentLocation = location;
                            requestReturnCar();
                        }
                    }
                });
            }
        };
        // Registers on the location client held by MainApp. onDestroy must unregister it with the
        // same listener object.
        MainApp.getInstance().locationClient.registerLocationListener(locationListener);
    }

    /**
     * A latitude or longitude of exactly 0 counts as no position, and the screen is not opened.
     * The city comes from MainApp.lastLocation when present. newIntent takes longitude before
     * latitude. The chosen point returns through onActivityResult under requestCodeChangePoint.
     */
    private void startChangePoint(double latitude, double longitude, String address, String returnPointId) {
        if (0 == latitude || 0 == longitude) {
            return;
        }
        String cityName = null;
        if (null != MainApp.getInstance().lastLocation) {
            cityName = MainApp.getInstance().lastLocation.getCity();
        }
        startActivityForResult(ReturnCarChangePointActivity.newIntent(this, longitude, latitude, cityName, address, returnPointId), requestCodeChangePoint);
    }

    /**
     * Valid only after setContentView. The fields set here are read by fillFeeInfo,
     * onActivityResult and setCoupon.
     */
    private void bindViews() {
        //重新定位
        findViewById(R.id.rl_position_fouce).setOnClickListener(this);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvParkTips = (TextView) findViewById(R.id.tv_park_tips);
        tvPriceKmKey = (TextView) findViewById(R.id.tv_price_km_key);
        tvPriceKm = (TextView) findViewById(R.id.tv_price_km);
        tvPriceKmSpecial = (TextView) findViewById(R.id.tv_price_km_special);

        tvPriceMinKey = (TextView) findViewById(R.id.tv_price_min_key);
        tvPriceMin = (TextView) findViewById(R.id.tv_price_min);
        tvPriceMinSpecial = (TextView) findViewById(R.id.tv_price_min_special);

        parkingKeyView = findViewById(R.id.tv_price_parking_key);
        tvPriceParking = (TextView) findViewById(R.id.tv_price_parking);

        bjmpKeyView = findViewById(R.id.tv_price_bjmp_key);
        tvPriceBjmp = (TextView) findViewById(R.id.tv_price_bjmp);

        rlYd = findViewById(R.id.rl_yd);
        tvPriceYd = (TextView) findViewById(R.id.tv_price_yd);
        tvPriceYdKey = (TextView) findViewById(R.id.tv_price_yd_key);
        tvPriceYdKey.setOnClickListener(this);
        tvPriceActivityKey = (TextView) findViewById(R.id.tv_price_activity_key);
        tvPriceActivity = (TextView) findViewById(R.id.tv_price_activity);
        tvPriceActivityKey.setOnClickListener(this);
        tvCoupon = (TextView) findViewById(R.id.tv_returncar_coupon);
        tvCoupon.setOnClickListener(this);
        tvShifu = (TextView) findViewById(R.id.tv_shifu);
        tvPositionLabel = (TextView) findViewById(R.id.tv_returncar_positionLabel);
        tvReturnTip = (TextView) findViewById(R.id.tv_return_car_tip);
        ivLock = (ImageView) findViewById(R.id.iv_lock);
        findViewById(R.id.tv_service_phone).setOnClickListener(this);
        //这里设置图片的半隐藏效果
        ivLock.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                ivLock.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = ivLock.getHeight();

                RelativeLayout.LayoutParams tvReturnTipParams = (RelativeLayout.LayoutParams) tvReturnTip.getLayoutParams();
                tvReturnTipParams.topMargin += height / 2;
                tvReturnTip.setLayoutParams(tvReturnTipParams);

                RelativeLayout.LayoutParams ivParam = (RelativeLayout.LayoutParams) ivLock.getLayoutParams();
                ivParam.bottomMargin = -(height / 2);
                ivLock.setLayoutParams(ivParam);
                return true;
            }
        });
        ivLock.setOnClickListener(this);
    }

    /**
     * Does nothing when tourFeeData is null, leaving the layout's default texts. Empty orderNo,
     * carNo and carType are written back as "0" into tourFeeData itself, so later reads in this
     * method see "0".
     */
    private void fillFeeInfo() {
        if (null != tourFeeData) {
            if (!TextUtils.isEmpty(tourFeeData.subtitle)) {
                findViewById(R.id.rl_info).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_close).setOnClickListener(this);
                TextView tvInfo = (TextView) findViewById(R.id.tv_info);
                tvInfo.setText(tourFeeData.subtitle);
            }

            // Position text is formatted from the endDate and remark fields. onActivityResult
            // later replaces it with the chosen point's name and wdFloor.
            tvPosition.setText(getString(R.string.return_car_position_value, tourFeeData.endDate, tourFeeData.remark));
            //停车提示
            if(!TextUtils.isEmpty(tourFeeData.title)){
                tvParkTips.setVisibility(View.VISIBLE);
                tvParkTips.setText(Html.fromHtml(tourFeeData.title));
            }else{
                tvParkTips.setVisibility(View.GONE);
            }
            //0
            if(TextUtils.isEmpty(tourFeeData.orderNo)){
                // Replacing the empty value with "0" lets the format show a 0 amount instead of an
                // empty one.
                tourFeeData.orderNo = "0";
            }
            tvPriceKmKey.setText(getString(R.string.payorder_mileage, tourFeeData.orderNo));
            if(TextUtils.isEmpty(tourFeeData.carNo)){
                tourFeeData.carNo = "0";
            }
            tvPriceKm.setText(getString(R.string.money_rmb, tourFeeData.carNo));
            if(!TextUtils.isEmpty(tourFeeData.name)){
                tvPriceKmSpecial.setText(tourFeeData.name);
                tvPriceKmSpecial.setVisibility(View.VISIBLE);
            }else{
                tvPriceKmSpecial.setVisibility(View.GONE);
            }

            tvPriceMinKey.setText(getString(R.string.payorder_time, tourFeeData.payType));
            if(TextUtils.isEmpty(tourFeeData.carType)){
                tourFeeData.carType = "0";
            }
            tvPriceMin.setText(getString(R.string.money_rmb, tourFeeData.carType));
            if(!TextUtils.isEmpty(tourFeeData.city)){
                tvPriceMinSpecial.setText(tourFeeData.city);
                tvPriceMinSpecial.setVisibility(View.VISIBLE);
            }else{
                tvPriceMinSpecial.setVisibility(View.GONE);
            }
            // fee and deposit are floats shown with money_rmb_float. A value of zero or less hides
            // the row through its parent view.
            if (tourFeeData.fee > 0) {
                tvPriceParking.setText(getString(R.string.money_rmb_float, tourFeeData.fee));
            } else {
                ((View) tvPriceParking.getParent()).setVisibility(View.GONE);
            }
            if (tourFeeData.deposit > 0) {
                tvPriceBjmp.setText(getString(R.string.money_rmb_float, tourFeeData.deposit));
            } else {
                ((View) tvPriceBjmp.getParent()).setVisibility(View.GONE);
            }
            // The sign of price picks the up or down label, and the magnitude is shown through
            // Math.abs. Example: -3.5 shows the down label with 3.5. Exactly 0 hides the row.
            if (tourFeeData.price > 0) {
                tvPriceYdKey.setText(R.string.return_car_dyn_fee_up);
                tvPriceYd.setText(getString(R.string.money_rmb_float, Math.abs(tourFeeData.price)));
                rlYd.setVisibility(View.VISIBLE);
            } else if (tourFeeData.price < 0){
                tvPriceYdKey.setText(R.string.return_car_dyn_fee_down);
                tvPriceYd.setText(getString(R.string.money_rmb_float, Math.abs(tourFeeData.price)));
                rlYd.setVisibility(View.VISIBLE);
            }else{
                rlYd.setVisibility(View.GONE);
            }
                // status chooses the activity section. Status 1 shows the simple row with province
                // as its key and rate as its value, or hides that row if province is empty. Status
                // 2 shows the detailed block with note as its rule text and the extra-charge
                // flags. Any other value hides both sections.
                switch (tourFeeData.status) {
                    case 1: {
                        ((View) findViewById(R.id.tv_returnCar_activityPriceLabel).getParent()).setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(tourFeeData.province)) {
                            tvPriceActivityKey.setText(tourFeeData.province);
                            tvPriceActivity.setText(getString(R.string.money_rmb_float, tourFeeData.rate));
                        } else {
                            ((View) tvPriceActivityKey.getParent()).setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 2: {
                        ((View) tvPriceActivityKey.getParent()).setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(tourFeeData.province)) {
                            ((TextView) findViewById(R.id.tv_returnCar_activityPriceLabel)).setText(tourFeeData.province);
                            ((TextView) findViewById(R.id.tv_returnCar_activityRule)).setText(tourFeeData.note);
                            ((TextView) findViewById(R.id.tv_returnCar_activtyPrice)).setText(getString(R.string.money_rmb_float, tourFeeData.rate));
                            // carNo is at least "0" at this point. Text that does not parse as a
                            // number throws, the exception is caught, and distance stays 0.
                            // Example: "12.5" shows the extra-km flag, while "0" hides the flag's
                            // parent row.
                            double distance = 0;
                            try {
                             distance = Double.parseDouble(tourFeeData.carNo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(tourFeeData.carNo) && distance > 0) {
                                findViewById(R.id.tv_returnCar_extraKmFlag).setVisibility(View.VISIBLE);
                            } else {
                                ((View)findViewById(R.id.tv_returnCar_extraKmFlag).getParent()).setVisibility(View.GONE);
                            }
                            // Same rule for carType: a positive parsed value shows the
                            // extra-minute flag, and 0 or unparsable text hides its parent row.
                            double carTypeFee = 0;
                            try {
                                carTypeFee = Double.parseDouble(tourFeeData.carType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(tourFeeData.carType) && carTypeFee > 0) {
                                findViewById(R.id.tv_returnCar_extraMinFlag).setVisibility(View.VISIBLE);
                            } else {
                                ((View)findViewById(R.id.tv_returnCar_extraMinFlag).getParent()).setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                    default: {//不显示
                        ((View) findViewById(R.id.tv_returnCar_activityPriceLabel).getParent()).setVisibility(View.GONE);
                        ((View) tvPriceActivityKey.getParent()).setVisibility(View.GONE);
                        break;
                    }

            }
            // A coupon chosen by the server goes through updateCoupon, which accepts the "-1" and
            // "0" markers as they are, unlike setCoupon.
            if (null != tourFeeData.coupon) {
                updateCoupon(tourFeeData.coupon.couponId, tourFeeData.coupon.couponName, tourFeeData.coupon.discount);
            }
            // tvShifu shows tourFeeData.address through the money_rmb format.
            tvShifu.setText(getString(R.string.money_rmb, tourFeeData.address));
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(R.string.return_car_title);
    }

    /**
     * Called only from the location listener or the timeout, after the user confirms locking.
     * Requires tourFeeData to be non-null; the lock tap checks this. Without a fix, the device
     * coordinates are sent as 0.
     */
    private void requestReturnCar() {
        if (requestInFlight) {
            // requestInFlight blocks a second request while one is outstanding and shows a toast
            // instead.
            ToastUtils.showAppToast("\u6b63\u5728\u8bf7\u6c42\u8bf7\u7a0d\u540e");
            return;
        }
        if (TextUtils.isEmpty(carId)) {
            returnInProgress = false;
            return;
        }
        //设置后台返回要汇报的经纬度
        double latitude = 0;
        double longitude = 0;
        if (null != currentLocation) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        }
        // The request carries two positions: the device fix (latitude, longitude) and the map
        // centre the user confirmed in the location dialog (userLatitude, userLongitude). It also
        // carries the parking note and floor, tourFeeData.days, the coupon id and the return point
        // id.
        CarCloseRequest request = new CarCloseRequest(carId, orderId, latitude,
                longitude, parkNote, floorValue, tourFeeData.days, userLatitude, userLongitude, couponId, returnPointId);
        new ApiResponseHandler(request,
                new ResponseResult.ResultCallback() {
                    @Override
                    public void onResult(ResponseResult responseResult) {
                        Log.d("requestLock", "OnRemoteApiFinish() called with: end");
                        // Both flags are cleared before the finishing check, so a later attempt is
                        // not blocked even when the response arrives late.
                        requestInFlight = false;
                        returnInProgress = false;
                        if (ReturnCarActivity.this == null || ReturnCarActivity.this.isFinishing()) {
                            return;
                        }
                        hide();
                        // Status 0 shows a success toast, opens the share page for orderId with
                        // clientversion "android_" plus the version code, and closes this screen.
                        // Status 1201 opens the payment page and closes this screen. Status 1202
                        // shows the server message in a dialog and keeps this screen open. Any
                        // other status shows the message as a toast.
                        if (responseResult.status == 0 && !ReturnCarActivity.this.isFinishing()) {
                            Toast.makeText(ReturnCarActivity.this,
                                    R.string.return_car_success, Toast.LENGTH_SHORT)
                                    .show();
                            String clientVersion = "android_" + PackageUtils.getVersionCode(MainApp.getInstance());
                            startActivity(WebViewActivityWithShare.newIntentWithMain(ReturnCarActivity.this, getString(R.string.share_title), ServerUrls.getApiUrl()
                                    + getString(R.string.return_car_share_url) + orderId + "&clientversion=" + clientVersion, 2, orderId, true));

                            ReturnCarActivity.this.finish();
                        } else if (responseResult.status == 1201 && !ReturnCarActivity.this.isFinishing()) {
                            //跳转支付页面
                            Intent intent = PayOrderActivity.createIntent(ReturnCarActivity.this, orderId, true);
                            startActivity(intent);
                            ReturnCarActivity.this.finish();
                        } else if (responseResult.status == 1202 && !ReturnCarActivity.this.isFinishing()) {
                            showMessageDialog(responseResult.message);
                        } else {
                            Toast.makeText(ReturnCarActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The request is queued first, and then the loader and requestInFlight are set. The
        // callback clears the flag and hides the loader.
        HttpManager.execute(request);

        showLoading();
        requestInFlight = true;
    }

    /**
     * Single-button notice used for status 1202, so the user stays on this screen and can try
     * again. Its button listener does nothing.
     */
    private void showMessageDialog(String content) {
        SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder(this);
        builder.setContent(content)
                .setGravity(Gravity.CENTER)
                .setTitleRes(R.string.friends_notify)
                .setButtonRes(R.string.button_ok, new SingleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick() {

                    }
                })
                .build()
                .show();

    }

    /**
     * View fields filled by bindViews and initTitleBar. onActivityResult, setCoupon and
     * updateCoupon update them after a result comes back.
     */
    private TextView tvTitle;
    private TextView tvPosition;
    private TextView tvPositionLabel;
    private TextView tvCoupon;
    private TextView tvReturnTip, tvParkTips;
    private ImageView ivLock;
    private TextView tvShifu;

    /**
     * Read from the intent in onCreate. An empty carId makes requestReturnCar return without
     * sending a request.
     */
    private String carId;
    private String orderId;
    private TourFeeData tourFeeData;
    /**
     * couponId is "-1" after setCoupon rejects a choice. originalPointId is fixed in onCreate.
     * returnPointId follows the change-point result and is sent with the request.
     */
    private String couponId, originalPointId, returnPointId;

    /**
     * Created as a field on the main thread, so it handles messages on the main looper, the same
     * thread the listener's runnables use. When a timeout fires, each waiting step goes ahead with
     * whatever currentLocation holds; the return request may go out with 0 coordinates.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOCATION_TIMEOUT) {
                if (pendingReturnRequest) {
                    pendingReturnRequest = false;
                    requestReturnCar();
                }
                if (awaitingPositionRefresh) {
                    awaitingPositionRefresh = false;
                    if (null != currentLocation) {
                        startChangePoint(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAddrStr(), returnPointId);
                    }
                }
                if (awaitingLocateForReturn) {
                    hide();
                    awaitingLocateForReturn = false;
                    // The stored fix is used unless it is null or both coordinates are
                    // Double.MIN_VALUE; otherwise the timeout toast is shown.
                    if (null != currentLocation && (currentLocation.getLatitude() != Double.MIN_VALUE || currentLocation.getLongitude() != Double.MIN_VALUE)) {
                        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        showLocationDialog(latLng);
                    } else {
                        ToastUtils.showAppToast("\u5b9a\u4f4d\u8d85\u65f6");
                    }
                }
            }
        }
    };

    /**
     * One message id serves all three waits. Each starter removes any queued message before
     * posting a new one, so at most one timeout is pending at a time.
     */
    private static final int MSG_LOCATION_TIMEOUT = 3;
    /**
     * Request code for the change-point screen. The coupon page uses the literal 1001.
     */
    private final int requestCodeChangePoint = 1002;
    /**
     * Built lazily in showGpsSettingsDialog and reused on later calls.
     */
    private BaseDialog gpsDialog;

    /**
     * 检查APP定位权限
     */
    private void checkLocationPermission() {
        // Permission is checked before GPS, so one failed fix opens at most one of the two
        // dialogs.
        if (!PermissionUtils.hasLocationPermission()) {
            showAppPermissionDialog();
        } else {
            checkGpsEnabled();
        }
    }

    /**
     * 检查手机是否打开了GPS
     */
    private void checkGpsEnabled() {
        // Shows nothing when GPS is already on.
        if (!PermissionUtils.isGpsEnabled()) {
            showGpsSettingsDialog();
        }
    }

    /**
     * GPS设置提示弹层
     */
    private void showGpsSettingsDialog() {
        // Built once and shown on every call. The cancel button dismisses it only if it is
        // showing.
        if (gpsDialog == null) {
            gpsDialog = new TwoButtonDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setContent("\u8bf7\u6253\u5f00GPS\u5b9a\u4f4d")
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (null != gpsDialog && gpsDialog.isShowing()) {
                                gpsDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton("\u53bb\u8bbe\u7f6e", new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // The settings activity may be missing on some devices; a failed start
                            // is logged, and the dialog is dismissed either way.
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e("MainActivity", "android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS start error");
                            }
                            gpsDialog.dismiss();
                        }
                    }).create();
        }
        gpsDialog.show();
    }

    private BaseDialog appSettingsDialog;

    /**
     * APP定位权限提示弹层
     */
    private void showAppPermissionDialog() {
        // Same pattern as the GPS dialog, but the right button opens this app's details page,
        // found through a "package:" URI built from the app's package name.
        if (appSettingsDialog == null) {
            appSettingsDialog = new TwoButtonDialog.Builder(this)
                    .setTitle("\u8bf7\u6253\u5f00GPS\u5b9a\u4f4d")
                    .setGravity(Gravity.CENTER)
                    .setContent("\u5e94\u7528\u4fe1\u606f->\u6743\u9650\u7ba1\u7406->\u5141\u8bb8\u5b9a\u4f4d")
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (null != appSettingsDialog && appSettingsDialog.isShowing()) {
                                appSettingsDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton("\u53bb\u8bbe\u7f6e", new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            try {
                                Uri uri = Uri.parse("package:" + MainApp.getInstance().getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e("MainActivity", "android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS start error");
                            }
                            appSettingsDialog.dismiss();
                        }
                    }).create();
        }
        appSettingsDialog.show();
    }

    /**
     * pendingReturnRequest is set by the confirm-lock button and waits for a fix or the timeout.
     * awaitingPositionRefresh is set by the reposition tap. requestInFlight covers the time the
     * close request is outstanding.
     */
    private boolean pendingReturnRequest, returnInProgress, requestInFlight,
            awaitingPositionRefresh;
    /**
     * Last fix stored by the listener while a step was waiting. showLocationDialog,
     * requestReturnCar and the timeout read it.
     */
    private BDLocation currentLocation;
    /**
     * Starts as false, so unboxing it in the listener and timeout conditions does not meet null.
     */
    private Boolean awaitingLocateForReturn = false;
    /**
     * Read from the intent with 0 as default. The values 1 and 3 send the lock tap to the photo
     * screen instead of the lock flow on this screen.
     */
    private int cameraFlag;

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with one of the ids bound in bindViews,
        // fillFeeInfo or initTitleBar.
        final int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.tv_service_phone) {
            showServicePhoneDialog();
        } else if (id == R.id.iv_close) {
            findViewById(R.id.rl_info).setVisibility(View.GONE);
        } else if (id == R.id.tv_returncar_coupon) {
            EventTracker.ChangeCarEvents.clickCoupon(this);
            Log.d("Kaiwen", "onClick() called with: v = currentId=[" + couponId + "]");
            // The coupon page receives the current couponId as a query parameter. Its result comes
            // back in onActivityResult under request code 1001.
            Intent intent = WebViewActvity.createIntentWithParams("&choosed_coupon_id=" + couponId, this,
                    getString(R.string.return_car_user_coupon), ServerUrls.getApiUrl() + getString(R.string.html_url_return_car_choose_coupon));
            startActivityForResult(intent, 1001);
        } else if (id == R.id.rl_position_fouce) {
            // Starts a new fix and restarts the 5-second timeout. Whichever comes first opens the
            // change-point screen.
            awaitingPositionRefresh = true;
            MainApp.getInstance().startLocation();
            timeoutHandler.removeMessages(MSG_LOCATION_TIMEOUT);
            timeoutHandler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, 5000);
        } else if (id == R.id.iv_lock) {//锁车
            EventTracker.ChangeCarEvents.clickLockDoor(this);
            // Without fee data, neither the park dialog nor the request can be built, so the tap
            // ends here with a toast.
            if (null == tourFeeData) {
                ToastUtils.showLongText("\u8ba2\u5355\u4fe1\u606f\u4e22\u5931", this);
                return;
            }
            // cameraFlag 1 or 3 hands order, car, fee data, coupon and return point to the photo
            // screen. Otherwise, tourFeeData.days equal to 2 needs the park dialog before locking,
            // and any other value goes straight to locateAndReturn.
            if(cameraFlag==1 || cameraFlag==3){//还车后拍照
                startActivity(UseCarPhotoGraphActivity.newIntent(this,"after",orderId,carId,tourFeeData,couponId,returnPointId));
            }else{
                if (tourFeeData.days == 2) {
                    showParkDialog();
                } else {
                    locateAndReturn();
                }
            }
        } else if (id == R.id.tv_price_yd_key) {
            Intent intent = WebViewActvity.createIntent(this, getResources().getString(R.string.html_title_dyn_price), ServerUrls.getApiUrl() + getString(R.string.html_url_dyn_price));
            startActivity(intent);
        } else if (id == R.id.tv_price_activity_key) {
            // Opens the activity page only when both the website and province fields are
            // non-empty.
            if (!TextUtils.isEmpty(tourFeeData.website) && !TextUtils.isEmpty(tourFeeData.province)) {
                Intent intent = WebViewActvity.createIntent(this, tourFeeData.province, tourFeeData.website);
                startActivity(intent);
            }
        }
    }

    /**
     * Built lazily and reused. The confirm button dials the number from the
     * setting_service_phone_number resource.
     */
    private BaseDialog servicePhoneDialog;

    /**
     * 拨打客服电话
     */
    private void showServicePhoneDialog() {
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
                            startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                        }
                    }).create();
        }
        servicePhoneDialog.show();
    }

    /**
     * When both end coordinates are nonzero, the map dialog opens at once with them as target. If
     * either is 0, it shows the loader and waits for a fix or the 5-second timeout, and the
     * listener then opens the dialog with the device position as target.
     */
    private void locateAndReturn() {
        if (null == tourFeeData) {
            return;
        }
        if (0 == tourFeeData.endLatitude || 0 == tourFeeData.endLongitude) {
            awaitingLocateForReturn = true;
            showLoading();
            MainApp.getInstance().startLocation();
            timeoutHandler.removeMessages(MSG_LOCATION_TIMEOUT);
            timeoutHandler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, 5000);
        } else {
            LatLng latLng = new LatLng(tourFeeData.endLatitude, tourFeeData.endLongitude);
            showLocationDialog(latLng);
        }
    }

    /**
     * Parallel to floorLabels: the label at index i maps to FLOOR_OFFSETS[i], so both must keep 12
     * entries in the same order. The up_1 label maps to 1, and down_2 (index 7) maps to -2.
     */
    private static final int FLOOR_OFFSETS[] = new int[]{6, 5, 4, 3, 2, 1, -1, -2, -3, -4, -5, -6};
    /**
     * Initial picker selection: the down_2 label, set by initFloorList.
     */
    private String selectedFloor;

    /**
     * 选择楼层
     */
    public void showFloorPicker(Context context, int resId) {
        // Everything inside this block runs only on the first call. Later calls just show the same
        // dialog again. The initial selection is the index of selectedFloor; for the default
        // down_2 that is 7.
        if (null == floorDialog) {
            floorDialog = new Dialog(context, resId);
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.pick_floor_dialog, null);
            final PickerView floorPicker = (PickerView) view.findViewById(R.id.pv);
            floorPicker.setData(floorLabels);
            floorPicker.setSelected(floorLabels.indexOf(selectedFloor));
            final WindowManager.LayoutParams params = floorDialog.getWindow().getAttributes();

            // Anchors the window to the bottom-left corner with no offset.
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.x = 0;
            params.y = 0;

            // The dialog spans the full screen width and one third of its height. Example: a
            // 1080x1920 screen gives a 1080x640 window.
            int screenWidth = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            int screenHeight = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getHeight();

             view.setMinimumWidth(screenWidth + 0);
             view.setMinimumHeight(10);

            view.findViewById(R.id.tv_title_bar_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消
                    floorDialog.dismiss();
                }
            });
            // The selected floor reaches the park dialog only on this confirm button, and only
            // while that dialog is showing. The confirm button is then enabled only if a space
            // number was already entered.
            view.findViewById(R.id.tv_title_bar_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //确认
                    if (null != parkDialog && parkDialog.isShowing()) {
                        parkDialog.setFloorTextColor(R.color.c9);
                        parkDialog.setFloorText(selectedFloor);
                        parkDialog.setConfirmEnabled(parkHasInput);
                        floorChanged = true;
                    }
                    floorDialog.dismiss();
                }
            });
            floorPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Any non-empty text from the picker becomes selectedFloor. It has no effect
                    // until the picker's confirm button is pressed.
                    if (!TextUtils.isEmpty(text)) {
                        if (floorLabels.indexOf(text) < floorLabels.size()) {
                            selectedFloor = text;
                        }
                    }

                }
            });

            // Applies the gravity and offsets set above to the dialog window.
            floorDialog.onWindowAttributesChanged(params);

            floorDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            floorDialog.setContentView(view);
            // Sets the size after setContentView so the content fills the one-third-height window.
            floorDialog.getWindow().setLayout(screenWidth, screenHeight / 3);

        }
        if (null != floorDialog && !floorDialog.isShowing()) {
            floorDialog.show();
        }
    }

    /**
     * The extra keys must match those read in onCreate. The camera flag falls back to 0 when
     * absent.
     */
    public static Intent newIntent(Context context, String carId, String orderId, TourFeeData feeData, int cameraFlag) {
        Intent intent = new Intent(context, ReturnCarActivity.class);
        intent.putExtra("intent_extra_car_id", carId);
        intent.putExtra("intent_extra_order_id", orderId);
        intent.putExtra("intent_extra_fee_data", feeData);
        intent.putExtra("intent_extra_camera_flag",cameraFlag);
        return intent;
    }

    /**
     * The map shows the target point and a current point. The current point is taken from
     * currentLocation, else from MainApp.lastLocation, else from the target itself. On confirm,
     * the map centre is stored for the request and the confirm-lock dialog follows.
     */
    private void showLocationDialog(LatLng targetPoint) {
        if (null == locationDialog) {
            locationDialog = new ReturnCarLocationDialog();
            locationDialog.setListener(new ReturnCarLocationDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    if (null != locationDialog) {
                        if (null != locationDialog.getMapCenter()) {
                            userLatitude = locationDialog.getMapCenter().latitude;
                            userLongitude = locationDialog.getMapCenter().longitude;
                        }
                        showConfirmLockDialog();
                        locationDialog.dismiss();
                    }
                }

                @Override
                public void onClose() {
                    if (null != locationDialog && locationDialog.getDialog().isShowing()) {
                        locationDialog.dismiss();
                    }
                }
            });
        }
        // 当前位置点
        LatLng currentPosition;
        if (null != currentLocation) {
            currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        } else if (null != MainApp.getInstance().lastLocation) {
            BDLocation location = MainApp.getInstance().lastLocation;
            currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            currentPosition = targetPoint;
        }
        locationDialog.showDialog(getFragmentManager(), targetPoint, currentPosition);
    }

    /**
     * 显示输入停车位置的弹层
     */
    private void showParkDialog() {
        // Built once. onConfirm requires a non-empty space text and a floor text that exactly
        // matches one of floorLabels, and only then stores floor and note. onInputChanged enables
        // confirm only when text exists and the floor was confirmed in the picker.
        if (null == parkDialog) {
            parkDialog = new ParkDialog.Builder(this).setListener(new ParkDialog.ParkDialogListener() {
                @Override
                public void onFloorClick() {
                    showFloorPicker(ReturnCarActivity.this, R.style.dialog_animation);
                }

                @Override
                public void onConfirm() {
                    if (TextUtils.isEmpty(parkDialog.getParkText()) || !floorLabels.contains(parkDialog.getFloorText())) {
                        ToastUtils.showAppToast("\u8bf7\u8f93\u5165\u5408\u6cd5\u7684\u697c\u5c42\u548c\u8f66\u4f4d\u53f7");
                    } else {
                        // The floor text was checked to be in floorLabels just above, so indexOf
                        // is never -1 here. For example, the down_3 label at index 8 gives
                        // floorValue -3.
                        floorValue = FLOOR_OFFSETS[floorLabels.indexOf(parkDialog.getFloorText())];
                        parkNote = parkDialog.getParkText();
                        parkDialog.dismiss();
                        showConfirmLockDialog();
                    }
                }

                @Override
                public void onCancel() {
                    parkDialog.dismiss();
                }

                @Override
                public void onInputChanged() {
                    if (TextUtils.isEmpty(parkDialog.getParkText())) {
                        parkHasInput = false;
                        parkDialog.setConfirmEnabled(false);
                    } else {
                        parkHasInput = true;
                        parkDialog.setConfirmEnabled(floorChanged);
                    }
                }

                @Override
                public void onShow() {
                    Window window = parkDialog.getWindow();
                    // Places the dialog 15% of the screen height below the top. Example: a height
                    // of 1920 gives an offset of 288.
                    int offset = (int) (AppManager.getInstance().getScreenHeight() * 0.15);
                    window.getAttributes().y = offset;
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                }
            }).build();
        }
        parkDialog.show();
    }

    /**
     * Called once from onCreate. The order of the adds must match FLOOR_OFFSETS index by index.
     * The default selection is the down_2 label.
     */
    private void initFloorList() {
        floorLabels.add(getString(R.string.return_car_paringnum_floor_up_6));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_up_5));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_up_4));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_up_3));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_up_2));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_up_1));

        floorLabels.add(getString(R.string.return_car_paringnum_floor_down_1));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_down_2));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_down_3));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_down_4));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_down_5));
        floorLabels.add(getString(R.string.return_car_paringnum_floor_down_6));
        selectedFloor = getString(R.string.return_car_paringnum_floor_down_2);
    }

    private BaseDialog confirmDialog;

    /**
     * Builds a new dialog on every call and replaces the field. Confirm starts a fresh fix and the
     * 5-second timeout. requestReturnCar then runs from the listener when the fix arrives, or from
     * the timeout.
     */
    private void showConfirmLockDialog() {
        confirmDialog = new TwoButtonDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setContent(R.string.return_car_isConfirm_lock)
                .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                    @Override
                    public void onClick() {
                        if (null != confirmDialog && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    }
                })
                .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                    @Override
                    public void onClick() {
                        showLoading();
                        pendingReturnRequest = true;
                        MainApp.getInstance().startLocation();
                        timeoutHandler.removeMessages(MSG_LOCATION_TIMEOUT);
                        timeoutHandler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, 5000);
                        returnInProgress = true;
                    }
                })
                .create();
        confirmDialog.show();
    }

    private BDLocationListener locationListener;

    @Override
    protected void onDestroy() {
        // Removing the timeout keeps the handler from acting on a destroyed screen. Unregistering
        // stops the shared location client from calling this listener.
        timeoutHandler.removeMessages(MSG_LOCATION_TIMEOUT);
        if (null != locationListener) {
            MainApp.getInstance().locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press, change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                setCoupon(data.getStringExtra("intent_coupon_id"), data.getStringExtra("intent_coupon_name"),
                        data.getDoubleExtra("intent_coupon_money", 0.0));
            } else if (requestCode == requestCodeChangePoint) {

                // Stores the chosen point's id for the request and refreshes the tips and position
                // text. The label shows the default wording when the new id equals the original,
                // and the changed wording otherwise. Example: original "A12" and new "B3" gives
                // the changed label.
                AroundPoint point = data.getParcelableExtra("result_extra_point");
                returnPointId = point.pointId;
                if(TextUtils.isEmpty(point.syhRecCw)){
                    tvParkTips.setVisibility(View.GONE);
                }else{
                    tvParkTips.setVisibility(View.VISIBLE);
                    tvParkTips.setText(Html.fromHtml(point.syhRecCw));
                }
                tvPosition.setText(getString(R.string.return_car_position_value, point.name, point.wdFloor));
                if (!TextUtils.isEmpty(originalPointId) && !TextUtils.isEmpty(returnPointId) && originalPointId.equals(returnPointId)) {
                    tvPositionLabel.setText(R.string.return_car_position_key);
                } else {
                    tvPositionLabel.setText(R.string.return_car_change_position_key);
                }
            }
        }
    }

    /**
     * Accepts a coupon only when its id is non-empty, not "0", and its money is not negative; an
     * empty name leaves the previous text. Anything else shows the no-coupon text and stores "-1".
     * Example: id "0" is stored as "-1".
     */
    private void setCoupon(String couponId, String couponName, double couponMoney) {
        if (!TextUtils.isEmpty(couponId) && !couponId.equals("0") && !(couponMoney < 0)) {
            this.couponId = couponId;
            if (!TextUtils.isEmpty(couponName)) {
                tvCoupon.setText(couponName);
            }
        } else {
            tvCoupon.setText(getString(R.string.coupon_nousecoupon));
            this.couponId = "-1";
        }
    }

    /**
     * Used for the server's preselected coupon: "-1" shows the no-coupon text, "0" shows the
     * null_coupon text, and anything else shows the name if one is present. The id is stored
     * exactly as given, including "0" or null.
     */
    private void updateCoupon(String couponId, String couponName, double couponMoney) {
        if (!TextUtils.isEmpty(couponId) && couponId.equals("-1")) {
            tvCoupon.setText(R.string.coupon_nousecoupon);
        } else if (!TextUtils.isEmpty(couponId) && couponId.equals("0")) {
            tvCoupon.setText(getString(R.string.null_coupon));
        } else if (!TextUtils.isEmpty(couponName)) {
            tvCoupon.setText(couponName);
        }
        this.couponId = couponId;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
