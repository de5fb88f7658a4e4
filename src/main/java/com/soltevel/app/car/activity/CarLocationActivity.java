/*
 * Shows where a car is on a map, what parking details are known for it, and where the user is, so
 * the two can be framed together. onCreate reads the car id and plate from the intent, sets up the
 * map, asks the server for the car's position and subscribes to location events. While the screen
 * is resumed, a handler asks MainApp for a location every 1.2 seconds with request code 3. Events
 * with that code update the shared location field and the user's dot. Each server answer redraws
 * the single car marker and fits both points on screen. A dialog can also offer a call to the
 * service number.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.event.LocationEvent;
import com.soltevel.app.car.request.CarInfoRequest;
import com.soltevel.app.car.request.FindCarRequest;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车辆位置
 */
public class CarLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Car id sent with both the car-info and find-car requests; find-car is skipped when it is
     * empty.
     */
    private String carId;
    private String carNo;//车牌号
    private String wdName;//网点名称
    private String parkFloor;//停车楼层
    private String parkNum;//停车位置
    /**
     * Position reported by the server and used as-is on the map; 0,0 in both means it is unknown.
     */
    private double carLat;
    private double carLng;

    /**
     * Raw GPS position from the server, used only when carLat and carLng are both exactly zero. It
     * is converted to map coordinates first.
     */
    private double fallbackLat;
    private double fallbackLng;

    private TextView wdNameView;
    private TextView parkFloorView;
    private TextView parkNumView;

    private MapView mapView;
    private BaiduMap baiduMap;
    private BitmapDescriptor carIcon;
    /**
     * Marker currently drawn for the car; it is kept so a new server answer can remove it before
     * drawing again.
     */
    private Overlay carMarker;

    /**
     * Drives location polling: each message 3 asks MainApp for a location with request code 3,
     * then queues the next poll 1200 ms later. The loop starts in onResume and stops in onPause.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                location = MainApp.requestLocation(3);
                handler.sendEmptyMessageDelayed(3, 1200L);
            }
        }
    };
    /**
     * Latest user location, written by both the polling handler and onReceiveLocation; showCarInfo
     * reads it to frame the map.
     */
    BDLocation location;

    /**
     * Car position last placed on the map; stays null until a server answer arrives, and location
     * events only reframe the map once it is set.
     */
    private LatLng carLatLng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);

        // These keys must match the ones written by createIntent.
        carId = getIntent().getStringExtra("extra_carid");
        carNo = getIntent().getStringExtra("extra_carno");
        initViews();
        initTitleBar();
        requestCarLocation();
        // Registration is undone in onDestroy; events carry location results for request code 3.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        initMap();
        findViewById(R.id.ib_loc).setOnClickListener(this);
        TextView tvCarNo = (TextView) findViewById(R.id.tv_number);
        tvCarNo.setText(carNo);
        findViewById(R.id.tv_search_car).setOnClickListener(this);

        wdNameView = (TextView) findViewById(R.id.tv_wd_name);
        parkFloorView = (TextView) findViewById(R.id.tv_park_floor);
        parkNumView = (TextView) findViewById(R.id.tv_park_num);

        findViewById(R.id.tv_phone_number).setOnClickListener(this);
    }

    private void initMap() {
        carIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.common_icon_location_car);
        mapView = (MapView) findViewById(R.id.map_view);
        // Hides the map view's second child, but only when it is an image view.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView)) {
            child.setVisibility(View.INVISIBLE);
        }
        baiduMap = mapView.getMap();

        mapView.showZoomControls(false);//是否显示地图放大缩小按钮

        // Turns on the user's location dot; its position is later supplied through
        // setMyLocationData in onReceiveLocation.
        baiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfigeration(config);

        // Loading stays visible until a request callback calls hide().
        showLoading();

        findViewById(R.id.ib_loc).setOnClickListener(this);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
    }

    /**
     * Does nothing without a logged-in user; the same call serves the relocate button.
     */
    private void requestCarLocation() {
        if (AppManager.getInstance().getUserInfo() != null) {
            CarInfoRequest request = new CarInfoRequest(carId);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The answer can arrive after the screen is closing; views and the map are not
                    // touched then.
                    if (isFinishing()) {
                        return;
                    }
                    hide();
                    // Status 0 means success; any other status shows the server's message and
                    // leaves the map unchanged.
                    if (result.status == 0) {
                        CarInfoRequest.CarInfoResult carInfoResult = (CarInfoRequest.CarInfoResult) result;
                        carLat = carInfoResult.latitude;
                        carLng = carInfoResult.longitude;

                        fallbackLat = carInfoResult.gpsLatitude;
                        fallbackLng = carInfoResult.gpsLongitude;

                        wdName = carInfoResult.wdName;
                        parkFloor = carInfoResult.parkFloor;
                        parkNum = carInfoResult.parkNum;

                        showCarInfo();
                    } else {
                        Toast.makeText(CarLocationActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * Empty floor or spot fields are removed from the layout. An empty outlet name keeps whatever
     * text the view already had.
     */
    private void showCarInfo() {
        if (!TextUtils.isEmpty(wdName)) {
            wdNameView.setText(wdName);
        }
        if (!TextUtils.isEmpty(parkFloor)) {
            parkFloorView.setText(parkFloor);
            parkFloorView.setVisibility(View.VISIBLE);
        } else {
            parkFloorView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(parkNum)) {
            parkNumView.setText(parkNum);
            parkNumView.setVisibility(View.VISIBLE);
        } else {
            parkNumView.setVisibility(View.GONE);
        }

        // Removing the old marker keeps one car marker when the user presses relocate several
        // times.
        if (carMarker != null) {
            carMarker.remove();
        }

        // Exact zero in both fields chooses the GPS fallback. For example, a 0.0, 0.0 answer with
        // GPS values 31.2, 121.4 places the car at the converted form of 31.2, 121.4.
        if (carLat == .0 && carLng == .0) {
            carLatLng = convertCoordinate(new LatLng(fallbackLat, fallbackLng));
        } else {
            carLatLng = new LatLng(carLat, carLng);
        }

        if (carLatLng != null) {
            MarkerOptions overlayOptions = new MarkerOptions().position(carLatLng)
                    .icon(carIcon).zIndex(1);
            carMarker = baiduMap.addOverlay(overlayOptions);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(carLatLng);
            // Framing needs both points; with no user location yet, only the marker is added and
            // onReceiveLocation frames the map later.
            if (location != null) {
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                // The bounds are fitted into 80% of the map's pixel size. A 1000 by 1500 view
                // gives 800 by 1200.
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build(), (int) (mapView.getWidth() * 0.8), (int) (mapView.getHeight() * 0.8));
                baiduMap.animateMapStatus(update);
            }
        }
    }

    /**
     * Turns a raw GPS point into the map's coordinate system, using the Baidu converter with GPS
     * as its source type.
     */
    private LatLng convertCoordinate(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * Asks the server for a find-car action; the server's message is shown for success and failure
     * alike.
     */
    private void requestSearchCar() {
        if (AppManager.getInstance().getUserInfo() != null) {
            if (!TextUtils.isEmpty(carId)) {
                FindCarRequest request = new FindCarRequest(carId);
                new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                    @Override
                    public void onResult(ResponseResult result) {
                        if (isFinishing()) {
                            return;
                        }
                        hide();
                        if (result.status == 0) {
                            Toast.makeText(CarLocationActivity.this, result.message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CarLocationActivity.this, result.message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                HttpManager.execute(request);
                showLoading();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.ib_loc) {
            requestCarLocation();
        } else if (id == R.id.tv_search_car) {
            requestSearchCar();
        } else if (id == R.id.tv_phone_number) {
            showCallDialog();
        }
    }

    @Override
    protected void onPause() {
        // Stopping the poll here means no location requests are made while the screen is hidden.
        handler.removeMessages(3);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Starts polling at once; every handled message queues the next one.
        handler.sendEmptyMessage(3);
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(3);
        // Clears any remaining message or callback so the handler holds nothing for this activity
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        // The location layer is turned off before the map view is destroyed.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
        // The car icon is recycled only after the map that uses it is gone.
        if (carIcon != null) {
            carIcon.recycle();
            carIcon = null;
        }
    }

    /**
     * ASYNC delivery runs off the main thread, so the map and views are only touched inside
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveLocation(final LocationEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && mapView != null) {
                    // Only results for request code 3, the code this screen polls with, are
                    // handled here.
                    if (event.payload.requestCode == 3) {
                        location = event.payload.location;
                        if (location != null) {
                            if (carLatLng != null) {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(carLatLng);
                                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build(), (int) (mapView.getWidth() * 0.8), (int) (mapView.getHeight() * 0.8));
                                baiduMap.animateMapStatus(update);
                            }

                            // Sets the user's location dot from the radius, heading, latitude and
                            // longitude of the location.
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(location.getRadius())
                                            // 此处设置开发者获取到的方向信息，顺时针0-360
                                    .direction(location.getDirection())
                                    .latitude(location.getLatitude())
                                    .longitude(location.getLongitude()).build();
                            baiduMap.setMyLocationData(locData);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the intent this activity expects; onCreate reads both extras back under the same
     * keys.
     */
    public static Intent createIntent(Context context, String carId, String carNo) {
        Intent intent = new Intent(context, CarLocationActivity.class);
        intent.putExtra("extra_carid", carId);
        intent.putExtra("extra_carno", carNo);
        return intent;
    }

    /**
     * Built on first use and kept, so later taps show the same dialog again.
     */
    private BaseDialog callDialog = null;

    private void showCallDialog() {
        if (callDialog == null) {
            callDialog = new TwoButtonDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.setting_call_service_phone)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {

                        @Override
                        public void onClick() {
                            if (callDialog != null && callDialog.isShowing()) {
                                callDialog.dismiss();
                            }
                        }
                    }).
                            setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {

                                @Override
                                public void onClick() {
                                    // Starts a call intent for the service number kept in string
                                    // resources.
                                    startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                                }
                            }).create();
        }
        callDialog.show();
    }
}
