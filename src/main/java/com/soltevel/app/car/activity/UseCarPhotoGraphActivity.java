/*
 * Runs the car photo step, taken either before a trip starts (action "before") or when the car is
 * returned (any other action, in practice "after"). onCreate reads the intent extras, then loads
 * the per-slot photo config from a preferences cache or the server, and the slot count sets the
 * layout. Tapping an empty slot goes through the camera permission to the camera, and the capture
 * is compressed and placed back into its slot. Submitting writes one JSON record per photo into
 * preferences. "before" then opens the car over HTTP or Bluetooth, while the return path picks a
 * return spot, gets a fresh device location and sends the close request. A Handler runs 5 s
 * location timeouts and an 8 s Bluetooth timeout alongside the EventBus location replies.
 */
package com.soltevel.app.car.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.PackageUtils;
import com.base.sdk.util.StreamUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.umeng.analytics.MobclickAgent;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.charging.UseCarPhotoDelegate;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.mvpbase.presenter.ActivityPresenter;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.TourFeeData;
import com.soltevel.app.car.entity.event.LocationEvent;
import com.soltevel.app.car.manager.BleCallbacks;
import com.soltevel.app.car.manager.BleManager;
import com.soltevel.app.car.request.CarCameraStorageRequest;
import com.soltevel.app.car.request.CarCloseRequest;
import com.soltevel.app.car.request.OpenCarRequest;
import com.soltevel.app.car.request.OpenDoorRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as its own click listener, photo-slot listener and return-dialog callback. All views are
 * reached through the delegate returned by getDelegateClass.
 */
public class UseCarPhotoGraphActivity extends ActivityPresenter<UseCarPhotoDelegate> implements View.OnClickListener,
        UseCarPhotoDelegate.PhotoClickListener, UseCarPhotoDelegate.ReturnCallback{

    /**
     * Request code passed to startActivityForResult when the camera is launched.
     */
    private static final int TO_CAMERA = 1;

    /**
     * Mode string. readIntentExtras, showPhotoCount and submitPhotos all call equals on it, so it
     * must be non-null once onCreate has run.
     */
    private String action;
    private String carId;
    private String orderId;
    /**
     * Start position from the "before" intent, sent with OpenCarRequest. It stays 0 when the extra
     * is missing.
     */
    private double lat;
    private double lng;
    /**
     * Target file of the capture in progress. openCamera sets it and compressPhoto reads it, so
     * only one capture can be pending at a time.
     */
    private File photoFile;
    private TourFeeData tourFeeData;

    /**
     * Spot and floor chosen in the park dialog. They keep null and 0 unless onParkSelected ran,
     * and are always sent with CarCloseRequest.
     */
    private String parkingNum;
    private int floorNum;
    /**
     * Return point chosen on the map dialog, kept apart from the device position that is sent in
     * the same close request.
     */
    private double latitude;
    private double longitude;
    private String couponId;
    private String wdId;
    /**
     * Door data for the "before" mode. A non-empty name switches opening from HTTP to Bluetooth.
     */
    private OpenDoorRequest.OpenDoorResponse.DoorInfo bleDoorInfo;
    /**
     * Slot config with one key per slot, plus token and sMode. Each photo's index picks its key
     * when records are saved.
     */
    private CarCameraStorageRequest.CarCameraStorageResult.CameraStorageConfig photoTypeInfo;

    /**
     * Fallback for location requests that get no reply within 5 s. Message 3 pairs with
     * restartLocating and message 4 with the two dialog confirmations. It uses the app's last
     * cached location instead of a fresh fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BDLocation location = MainApp.getInstance().lastLocation;
            // The check passes when either coordinate differs from Double.MIN_VALUE, so a location
            // with only one valid coordinate still goes on.
            if (location != null && ( location.getLatitude() != Double.MIN_VALUE ||
                        location.getLongitude() != Double.MIN_VALUE)) {
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                switch (msg.what) {
                    // Timeout for the re-locate step: shows the return dialog centred on the
                    // cached position.
                    case 3:
                        if(viewDelegate != null) {
                            viewDelegate.hideLoading();
                            viewDelegate.showReturnLocationDialog(currentLatLng, UseCarPhotoGraphActivity.this);
                        }
                        break;

                    // Timeout for the lock step: submits the close request with the cached
                    // position.
                    case 4:
                        if(viewDelegate != null) {
                            viewDelegate.hideLoading();
                        }
                        submitReturnCarLocation(location);
                        break;
                    default:
                        break;

                }
            } else {
                if(viewDelegate != null) {
                    viewDelegate.hideLoading();
                }
                // With no usable cached location, the loading view is hidden and the flow stops
                // here until the user acts again.
                ToastUtils.showAppToast("定位超时");
            }
        }
    };

    /**
     * Parallel to floorValues by index. For example index 4 pairs the ground label with 0 and
     * index 5 pairs "B1" with -1, so both arrays must keep the same length and order.
     */
    private static final String[] floorNames = new String[]{"5层", "4层", "3层", "2层", "地面", "B1", "B2", "B3", "B4", "B5"};
    private static final int[] floorValues = new int[]{5, 4, 3, 2, 0, -1, -2, -3, -4, -5};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first because loadPhotoTypes builds its cache key from action and orderId.
        readIntentExtras();

        loadPhotoTypes();
    }

    /**
     * The cache key joins a fixed prefix with action and orderId. For example action "after" and
     * order "123" read "use_car_photo_type_cache" + "after123". Only a missing or empty entry goes
     * to the server.
     */
    private void loadPhotoTypes() {
        String cacheJson = AppManager.getInstance().getPrefs().getString("use_car_photo_type_cache"+action+orderId,"");
        if (!TextUtils.isEmpty(cacheJson)) {
            JSONObject objectCache = null;
            try {
                objectCache = new JSONObject(cacheJson);
            } catch (JSONException e) {
                MobclickAgent.reportError(this, e);
                // A corrupt entry is removed so the next visit falls through to the server
                // request.
                AppManager.getInstance().getPrefs().edit().remove("use_car_photo_type_cache"+action+orderId).apply();
                viewDelegate.showToast("页面初始化异常 请重试");
            }
            // objectCache stays null after a parse error, so nothing more happens in that case.
            if (objectCache != null) {
                CarCameraStorageRequest.CarCameraStorageResult.CameraStorageConfig config = CarCameraStorageRequest.CarCameraStorageResult.parseConfig(objectCache);
                // At least one key is required, since the key count is the number of photo slots.
                if (config != null && config.keys != null && config.keys.size() > 0) {
                    this.photoTypeInfo = config;
                    showPhotoCount(config.keys.size());
                } else  {
                    viewDelegate.showToast("页面初始化异常 请重试");

                }
            }
        } else {
            CarCameraStorageRequest request = new CarCameraStorageRequest(action, orderId);

            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The callback may run after the view is torn down, so a null delegate skips
                    // all UI work. A non-zero status only hides the loading view.
                    if (viewDelegate != null) {
                        viewDelegate.hideLoading();
                        if (result.status == 0 && result instanceof CarCameraStorageRequest.CarCameraStorageResult) {
                            CarCameraStorageRequest.CarCameraStorageResult cameraStorageResult = (CarCameraStorageRequest.CarCameraStorageResult) result;
                            CarCameraStorageRequest.CarCameraStorageResult.CameraStorageConfig config = cameraStorageResult.config;
                            if (config != null && config.keys != null && config.keys.size() > 0) {
                                UseCarPhotoGraphActivity.this.photoTypeInfo = config;
                                showPhotoCount(config.keys.size());

                            } else  {
                                viewDelegate.showToast("页面初始化异常 请重试");
                            }
                        }
                    }
                }
            });
            // The request is sent before the spinner is shown, and the callback hides the spinner
            // again.
            HttpManager.execute(request);
            viewDelegate.showLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The light sensor is listened to only while the screen is in the foreground. onPause
        // unregisters the same listener.
        registerLightSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(lightListener);
    }

    private void registerLightSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending location and Bluetooth timeouts so none of them reaches the UI after
        // destroy. The last call removes every remaining message and callback as well.
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only "before" and "after" change the layout. Any other action leaves the slots unset.
     */
    private void showPhotoCount(int size) {
        if (action.equals("before")) {
            viewDelegate.setupBeforeMode(size);
        } else if (action.equals("after")) {
            viewDelegate.setupAfterMode(size);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location events are received only between onStart and onStop. While stopped, the Handler
        // timeouts are the only path left.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Class getDelegateClass() {
        return UseCarPhotoDelegate.class;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Last ambient light reading in lux. It starts at 0, so openCamera shows the low-light hint
     * until a first reading arrives.
     */
    private float lightValue;
    private SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                lightValue = event.values[0];//需要的光线强度，单位：lx
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Posted on a background thread, so the body moves to the UI thread. requestCode 0 answers
     * restartLocating and 1 answers a dialog confirmation. Each case removes its matching timeout
     * message, unless that message has already run.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationReceive(final LocationEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BDLocation location = event.payload.location;
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                switch (event.payload.requestCode) {
                    case 0:
                        handler.removeMessages(3);
                        viewDelegate.hideLoading();
                        viewDelegate.showReturnLocationDialog(currentLatLng, UseCarPhotoGraphActivity.this);
                        break;
                    case 1:
                        handler.removeMessages(4);
                        viewDelegate.hideLoading();
                        submitReturnCarLocation(location);
                        break;
                }
            }
        });
    }

    public void openCamera(int clickIndex) {
        // Readings below 8 lux show the flash hint. The camera still opens.
        if (lightValue < 8) {
            ToastUtils.showLongTextAt("当前光线不佳，为保证拍照质量请打开闪光灯", getApplicationContext(), ConvertUtils.dp2px(40));
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name encodes the slot as "<millis>_<index>.jpg", for example "1700000000000_2.jpg"
        // for slot 2. compressPhoto parses the index back from the last '_'.
        photoFile = new File(AppConfig.carTmpDir + System.currentTimeMillis() + "_" + clickIndex + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, TO_CAMERA);
        // The temp directory is created if it is missing, since the camera app writes photoFile
        // into it.
        if (!photoFile.getParentFile().isDirectory() || !photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
    }

    /**
     * Runs after the camera returns and storage access is granted. A missing photoFile means
     * nothing was written, so the user is asked to retake.
     */
    public void compressPhoto() {
        if (photoFile != null && photoFile.exists()) {
            Luban.with(getApplicationContext())
                    .load(photoFile)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                            viewDelegate.showLoadingText("正在采样...");
                        }

                        @Override
                        public void onSuccess(File compressedFile) {

                            viewDelegate.hideLoading();


                            // The full-size original is deleted once the compressed copy exists.
                            photoFile.delete();
                            // the photo index sits between the last '_' and the ".jpg" suffix
                            int indexStart = photoFile.getAbsolutePath().lastIndexOf("_") + 1;
                            String indexText = photoFile.getAbsolutePath().substring(indexStart, (photoFile.getAbsolutePath().length() - ".jpg".length()));
                            // The index text must parse to a number of zero or more. A name ending
                            // in "_-1.jpg" yields -1 and is rejected with a sampling error toast.
                            if (!TextUtils.isEmpty(indexText) && Integer.parseInt(indexText) >= 0) {
                                // The saved copy is named only by a new timestamp. savePhotoInfo
                                // later stores that timestamp as the photo's "time".
                                File destFile = new File(photoFile.getParentFile(), System.currentTimeMillis() + ".jpg");
                                boolean copied = StreamUtils.copyFile(compressedFile, destFile);
                                // The compressed temp file is deleted on both branches, so only
                                // destFile remains.
                                if (copied) {
                                    compressedFile.delete();
                                    viewDelegate.setPhotoPath(destFile.getAbsolutePath(), Integer.parseInt(indexText));
                                    // The scroll target is offset by 4 from the slot, so slot 2
                                    // scrolls to position 6.
                                    viewDelegate.scrollToPhoto(Integer.parseInt(indexText) + 4);
                                } else {
                                    compressedFile.delete();
                                    viewDelegate.showToast("采样异常!");
                                }
                            } else {
                                viewDelegate.showToast("采样异常!");
                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                            viewDelegate.hideLoading();

                            // Compression failures show the throwable's message and leave the slot
                            // empty.
                            viewDelegate.showToast(e.getMessage());
                        }
                    }).launch();
        } else {
            viewDelegate.showToast(getString(R.string.msg_takeingpicture_retake));
            // Recreates the temp directory so the next capture has somewhere to land.
            if (photoFile != null && (!photoFile.getParentFile().isDirectory() ||
                    !photoFile.getParentFile().exists())) {
                photoFile.getParentFile().mkdirs();
            }
        }
    }

    /**
     * Toast shown when the storage permission is refused. The compression step is not reached.
     */
    public void onStorageDenied() {
        viewDelegate.showToast("开启示例出行文件读取权限");
    }

    public void onStorageNeverAskAgain() {
        viewDelegate.showToast("请前往设置页面开启示例出行文件读取权限");
    }

    /**
     * Toast shown when the camera permission is refused, so the camera never opens.
     */
    public void onCameraDenied() {
        viewDelegate.showToast("请开启示例出行相机权限");
    }

    public void onCameraNeverAskAgain() {
        viewDelegate.showToast("请前往设置页面开启示例出行相机权限");
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        // Registers this activity for slot taps and return-dialog results, and for clicks on
        // submit and the title-bar back button.
        viewDelegate.setListener(this);
        viewDelegate.setClickListeners(this, R.id.tv_submit, R.id.ib_title_bar_left);
    }

    /**
     * Keys match the two newIntent overloads. "before" reads the start position and door data, and
     * every other action reads the fee data, coupon and wdId.
     */
    private void readIntentExtras() {
        action = getIntent().getStringExtra("intent_extra_action");
        carId = getIntent().getStringExtra("intent_extra_car_id");
        orderId = getIntent().getStringExtra("intent_extra_order_id");
        if (action.equals("before")) {
            lat = getIntent().getDoubleExtra("intent_extra_lat", 0);
            lng = getIntent().getDoubleExtra("intent_extra_lng", 0);
            bleDoorInfo = (OpenDoorRequest.OpenDoorResponse.DoorInfo) getIntent().getSerializableExtra("bleOpenDoor");
        } else {
            tourFeeData = getIntent().getParcelableExtra("intent_extra_fee_data");
            couponId = getIntent().getStringExtra("intent_extra_coupon_id");
            wdId = getIntent().getStringExtra("intent_extra_wd_id");
        }
    }

    /**
     * Photo records are saved first. A JSON error only shows a toast, and the open or return step
     * still runs.
     */
    private void submitPhotos() {

            {
            try {
                saveAllPhotoInfo();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showAppToast("图片缓存异常");
            }
        }

        if (action.equals("before")) {
            EventTracker.PhotoEvents.clickPhoto1Submit(this);
            requestOpenCar();
        } else {
            EventTracker.PhotoEvents.clickPhoto2Submit(this);
            requestReturnLocation();
        }
    }

    /**
     * Each slot path becomes a JSON record, stored under its file name without the temp directory.
     * For example carTmpDir + "1700000000123.jpg" is stored under "1700000000123.jpg". commit
     * writes synchronously, so the records are in place before the upload service is started
     * later.
     */
    private void saveAllPhotoInfo() throws JSONException {
       if(photoTypeInfo != null) {
           List<String> photoPaths = viewDelegate.getPhotoPaths();
           for (int index = 0; index < photoPaths.size(); index++) {

               // The list position is the slot index and selects the matching config key.
               String result = savePhotoInfo(photoPaths.get(index), index,photoTypeInfo);
               // savePhotoInfo returns null after a JSON error, and those slots are skipped.
               if(!TextUtils.isEmpty(result)) {
                   AppManager.getInstance().getPrefs().edit().putString(photoPaths.get(index).replace(AppConfig.carTmpDir,""), result).commit();
               }
           }
       } else {
           // Without a loaded config, the cached JSON is parsed here instead. The while body runs
           // at most once because of the break, and an empty cache saves nothing.
           List<String> photoPaths = viewDelegate.getPhotoPaths();
           String cacheJson = AppManager.getInstance().getPrefs().getString("use_car_photo_type_cache"+action+orderId,"");
           while (!TextUtils.isEmpty(cacheJson)) {
               CarCameraStorageRequest.CarCameraStorageResult.CameraStorageConfig config = CarCameraStorageRequest.CarCameraStorageResult.parseConfig(new JSONObject(cacheJson));
               for (int index = 0; index < photoPaths.size(); index++) {
                   String result = savePhotoInfo(photoPaths.get(index), index, config);
                   if(!TextUtils.isEmpty(result)) {
                       AppManager.getInstance().getPrefs().edit().putString(photoPaths.get(index).replace(AppConfig.carTmpDir,""), result).commit();
                   }
               }
               break;
           }
       }
    }

    /**
     * Builds one photo record. String fields are added only when non-empty. When a config is
     * given, index must be below config.keys.size(). Returns null if building the JSON fails.
     */
    private String savePhotoInfo(String path,int index,CarCameraStorageRequest.CarCameraStorageResult.CameraStorageConfig config) {
        String photoJson = null;
        try {
            // For a path carTmpDir + "1700000000123.jpg", name becomes "1700000000123".
            String name = path.replace(AppConfig.carTmpDir, "").replace(".jpg", "");
            JSONObject photoInfo = new JSONObject();
            if (!TextUtils.isEmpty(path)) {
                photoInfo.put("path", path);
            }
            if (!TextUtils.isEmpty(action)) {
                photoInfo.put("action", action);
            }
            if (!TextUtils.isEmpty(carId)) {
                photoInfo.put("car_id", carId);
            }
            if (!TextUtils.isEmpty(orderId)) {
                photoInfo.put("order_id", orderId);
            }
            if (!TextUtils.isEmpty(name)) {
                photoInfo.put("time", name);
            }


            // The selected city's spotId is stored as city_id when one is set.
            ParkingSpot parkingSpot = MainApp.getInstance().selectedCity;
            if(parkingSpot != null && !TextUtils.isEmpty(parkingSpot.spotId)) {
                photoInfo.put("city_id",parkingSpot.spotId);
            }

            // Each record starts with a retry count of zero.
            photoInfo.put("reupload_count",0);

            if(config != null) {
                photoInfo.put("sName",config.keys.get(index));
                photoInfo.put("token",config.token);
                photoInfo.put("sMode",config.sMode);
            }
            photoInfo.put("index",index);

            Log.d("UseCar",photoInfo.toString());

            photoJson = photoInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photoJson;
    }

    /**
     * With no fee data nothing happens. days == 2 asks for floor and spot. Otherwise
     * endLatitude and endLongitude are used as latitude and longitude of the return point. If both
     * are 0, the current position is fetched instead.
     */
    private void requestReturnLocation() {
        if (tourFeeData != null) {
            if (tourFeeData.days == 2) {
                viewDelegate.showParkDialog(this);
            } else if (tourFeeData.endLatitude == 0 && tourFeeData.endLongitude == 0D) {
                restartLocating();
            } else {
                LatLng tarLatLng = new LatLng(tourFeeData.endLatitude, tourFeeData.endLongitude);
                viewDelegate.showReturnLocationDialog(tarLatLng, this);
            }
        }
    }

    /**
     * Asks for location with code 0, which the case-0 event branch answers. If no event comes
     * within 5 s, message 3 shows the dialog from the cached location.
     */
    private void restartLocating() {
        MainApp.requestLocation(0);
        viewDelegate.showLoadingText("正在重新获取车辆位置");
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 5000);
    }

    /**
     * Saves the map point as the return point, then asks for a fresh device location with code 1.
     * Either the event or the 5 s message 4 then submits the close request.
     */
    @Override
    public void onLocationSelected(LatLng latLng) {

            EventTracker.PhotoEvents.clickPopup2Confirm(this);
        EventTracker.PhotoEvents.clickMapPopupConfirm(this);
        Log.d("ReturnCar", "onGroundReturnCarResult() called with: latLng = [" + latLng + "]");
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;

        MainApp.requestLocation(1);

        viewDelegate.showLoadingText("正在锁车...");
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 5000);
    }

    /**
     * Basement variant of the map confirmation: it keeps floor and spot and runs the same
     * locate-then-submit flow as onLocationSelected.
     */
    @Override
    public void onParkSelected(int floorNum, String parkingNum) {

        EventTracker.PhotoEvents.clickPopup2Confirm(this);
        Log.d("ReturnCar", "onBasementReturnResult() called with: floorNum = [" + floorNum + "], parkingNum = [" + parkingNum + "]");
        this.floorNum = floorNum;
        this.parkingNum = parkingNum;

        MainApp.requestLocation(1);
        viewDelegate.showLoadingText("正在锁车...");
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 5000);
    }

    /**
     * Without a named door device, opening goes over HTTP. Status 0 opens the main screen at
     * fragment 3 and closes this one, status 2 shows the distance dialog, and other statuses show
     * the server message.
     */
    private void requestOpenCar() {
        if (bleDoorInfo == null || TextUtils.isEmpty(bleDoorInfo.name)) {
            OpenCarRequest request = new OpenCarRequest(carId, orderId, lat, lng);

            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    if (viewDelegate != null) {
                        viewDelegate.hideLoading();
                        if (result.status == 0) {
                                startActivity(MainActivity.newFragmentIntent(UseCarPhotoGraphActivity.this, 3));
                                UseCarPhotoGraphActivity.this.finish();
                        } else if (result.status == 2) {
                            viewDelegate.showFarDistanceDialog();
                        } else {
                            Toast.makeText(UseCarPhotoGraphActivity.this,result.message,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            HttpManager.execute(request);
            viewDelegate.showLoading();
        } else {
            // The Bluetooth path needs API 18 (JELLY_BEAN_MR2). Older devices only get a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //使用蓝牙开门
                openDoorByBluetooth();
            } else {
                ToastUtils.showAppToast(getString(R.string.ble_unsupport));
            }
        }
    }

    /**
     * Chains three asynchronous steps: scan for the door's name, connect to the device found, then
     * send the unlock command. Each failure path cancels the timeout and shows the status. The 8 s
     * timeout is posted after the scan starts and only shows a toast.
     */
    private void openDoorByBluetooth() {
        BleManager bleManager = BleManager.getInstance();
        bleManager.startScan(bleDoorInfo.name, new BleCallbacks.ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                handleScanFailure((String) obj);
            }

            @Override
            public void onSuccess(Object obj) {
                handleDevice((BluetoothDevice) obj);
            }

            public void handleDevice(BluetoothDevice device) {
                bleManager.connect(device, new BleCallbacks.ResultCallback() {
                    @Override
                    public void onFailure(Object obj) {
                        handleConnectFailure((String) obj);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        sendUnlockCommand((String) obj);
                    }

                    public void sendUnlockCommand(String status) {
                        String cmd;
                        // The command is framed with "#" and "&" around the door id and 40, so
                        // doorId 7 sends "#7,40&".
                        cmd = "#" + bleDoorInfo.doorId + ",40&";
                        bleManager.sendCommand(cmd, new BleCallbacks.ResultCallback() {
                            @Override
                            public void onFailure(Object obj) {
                                handleCommandFailure((String) obj);
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                handleCommandSuccess((String) obj);
                            }

                            public void handleCommandSuccess(String result) {
                                // The manager is released after the command on both success and
                                // failure. Scan and connect failures do not call release.
                                bleManager.release();
                                handler.removeCallbacks(timeoutRunnable);
                                if (viewDelegate != null) {
                                    viewDelegate.hideLoading();
                                    viewDelegate.showToast("开车门成功");
                                    startActivity(MainActivity.newFragmentIntent(UseCarPhotoGraphActivity.this, 3));
                                    UseCarPhotoGraphActivity.this.finish();
                                }
                            }

                            public void handleCommandFailure(String status) {
                                bleManager.release();
                                handler.removeCallbacks(timeoutRunnable);
                                if (viewDelegate != null) {
                                    viewDelegate.showToast("蓝牙开车门失败");
                                    viewDelegate.hideLoading();
                                }
                            }
                        });
                    }

                    public void handleConnectFailure(String status) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (viewDelegate != null) {
                            viewDelegate.showToast(status);
                            viewDelegate.hideLoading();
                        }
                    }
                });
            }

            public void handleScanFailure(String status) {
                handler.removeCallbacks(timeoutRunnable);
                if (viewDelegate != null) {
                    viewDelegate.showToast(status);
                    viewDelegate.hideLoading();
                }
            }
        });
        viewDelegate.showLoadingText(getString(R.string.msg_instruct_sending));
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 8000);
    }

    /**
     * Does nothing when carId is empty. The device position goes in lat and lng, which shadow the
     * start-position fields. tourFeeData must be non-null because its days field is read, and
     * requestReturnLocation only gets here when it is.
     */
    private void submitReturnCarLocation(final BDLocation location) {
        if (!TextUtils.isEmpty(carId)) {
            double lat = 0;
            double lng = 0;
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
            CarCloseRequest request = new CarCloseRequest(carId, orderId, lat, lng, parkingNum, floorNum, tourFeeData.days, latitude, longitude, couponId, wdId);
            ApiResponseHandler responseHandler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The upload service starts on every reply, success or not, so the photo
                    // records saved at submit are processed either way.
                    startUploadService();
                    if (viewDelegate != null) {
                        viewDelegate.hideLoading();
                        if (result.status == 0) {
                            viewDelegate.showToast(getString(R.string.return_car_success));
                            // For version code 57 this gives "android_57", which is appended to
                            // the share URL after the order id.
                            String clientVersion = "android_" + String.valueOf(PackageUtils.getVersionCode(MainApp.getInstance()));
                            Intent intent = WebViewActivityWithShare.newIntentWithMain(
                                    UseCarPhotoGraphActivity.this,
                                    getString(R.string.share_title),
                                    ServerUrls.getApiUrl() + getString(R.string.return_car_share_url) + orderId + "&clientversion=" + clientVersion,
                                    2,
                                    orderId,
                                    true);
                            startActivity(intent);
                            UseCarPhotoGraphActivity.this.finish();
                        } else if (result.status == 1201) {
                            startActivity(PayOrderActivity.createIntent(UseCarPhotoGraphActivity.this, orderId, true));
                            UseCarPhotoGraphActivity.this.finish();
                        } else {
                            viewDelegate.showToast(result.message);
                        }
                    }
                }
            });

            HttpManager.execute(request);

            viewDelegate.showLoading();
        }
    }

    /**
     * A running upload service is stopped and restarted only if the stop succeeds. The static
     * isRunning flag is set before each start. Any exception is dropped so the return flow is not
     * interrupted.
     */
    private void startUploadService() {
        try {
            Intent intent = new Intent(MainApp.getInstance(), UploadUseCarImageService.class);
            boolean isRunning = ServiceUtils.isServiceRunning(UploadUseCarImageService.class.getName());
            if (isRunning) {

                boolean stopped = MainApp.getInstance().stopService(intent);
                if (stopped) {
                    UploadUseCarImageService.isRunning = true;
                    MainApp.getInstance().startService(intent);
                }
            } else {
                UploadUseCarImageService.isRunning = true;
                MainApp.getInstance().startService(intent);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitPhotos();
                break;
            case R.id.ib_title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPhotoClicked(int clickPosition, String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            UseCarPhotoGraphPermissions.requestCameraPermission(this, clickPosition);
        } else {
            startActivity(ShowBigImageActivity.newIntent(this, "File://" + photoPath));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result goes on to the storage permission step. A cancelled capture leaves the
        // slot empty.
        if (resultCode == RESULT_OK) {
            UseCarPhotoGraphPermissions.requestStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the permission helper, which picks the granted or denied
        // callback.
        UseCarPhotoGraphPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Builds the "before" launch: start position and optional Bluetooth door data, read back by
     * readIntentExtras.
     */
    public static Intent newIntent(Context context, String action, String orderId, String carId, double lat, double lng, OpenDoorRequest.OpenDoorResponse.DoorInfo bleDoorInfo) {
        Intent intent = new Intent(context, UseCarPhotoGraphActivity.class);
        intent.putExtra("intent_extra_action", action);
        intent.putExtra("intent_extra_order_id", orderId);
        intent.putExtra("intent_extra_car_id", carId);
        intent.putExtra("intent_extra_lat", lat);
        intent.putExtra("intent_extra_lng", lng);
        intent.putExtra("bleOpenDoor", bleDoorInfo);
        return intent;
    }

    /**
     * Builds the return launch: fee data, coupon and wdId, read back in the non-"before" branch.
     */
    public static Intent newIntent(Context context, String action, String orderId, String carId, TourFeeData tourFeeData, String couponId, String wdId) {
        Intent intent = new Intent(context, UseCarPhotoGraphActivity.class);
        intent.putExtra("intent_extra_action", action);
        intent.putExtra("intent_extra_order_id", orderId);
        intent.putExtra("intent_extra_car_id", carId);
        intent.putExtra("intent_extra_fee_data", tourFeeData);
        intent.putExtra("intent_extra_coupon_id", couponId);
        intent.putExtra("intent_extra_wd_id", wdId);
        return intent;
    }

    /**
     * Posted 8 s after the Bluetooth scan starts. It only shows a toast, so the loading view stays
     * up and later BLE callbacks can still finish.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewDelegate != null) {
                viewDelegate.showToast("未连接到车辆蓝牙 走近试试");
            }

        }
    };
}
