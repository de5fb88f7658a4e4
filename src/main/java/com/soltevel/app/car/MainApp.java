/*
 * Holds process-wide state for the app: it sets up push notification routing, and in the main
 * process it also loads markers and remote config and runs a location service. Location is
 * pull-based. requestLocation returns the cached fix at once, queues a PendingRequest and arms an
 * 800 ms timeout on timeoutHandler. LocationReceiver then either answers every queued request with
 * the fresh fix through EventBus, or the timeout answers with the cached one. initLocation must
 * run before startLocation, because startLocation dereferences locationClient; only the
 * main-process branch of onCreate does this.
 */
package com.soltevel.app.car;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.TbsDownloader;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.request.AppConfigRequest;
import com.soltevel.app.car.activity.HomeActivity;
import com.soltevel.app.car.activity.MsgActivity;
import com.soltevel.app.car.activity.WebViewActivityWithShare;
import com.soltevel.app.car.entity.event.ConfigEvent;
import com.soltevel.app.car.entity.event.LocationEvent;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.Schedule;
import com.soltevel.app.car.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import yidu.com.datacolapi.DataCollector;

public class MainApp extends Application{

    public LocationClient locationClient;
    /**
     * Written only by LocationReceiver; the timeout path and requestLocation read it, so it stays
     * null until the first callback.
     */
    public BDLocation lastLocation;
    private LocationReceiver locationListener;

    /**
     * PendingRequest does not override equals or hashCode, so membership is by identity: two
     * requests with the same code are separate entries, and each gets its own event.
     */
    private Set<MainApp.PendingRequest> pendingRequests = new HashSet<>();

    /**
     * Created while the Application is constructed on the main thread, so timeout messages are
     * handled on the main looper.
     */
    private Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The value 1 matches the what set in scheduleTimeout. The contains check makes the
            // timeout a no-op when dispatchLocation has already answered and cleared the request.
            if (msg.what == 1){
                MainApp.PendingRequest requestToRemove = (MainApp.PendingRequest) msg.obj;

                // still pending after the timeout: deliver the last known location
                if (pendingRequests.contains(requestToRemove)){
                    dispatchTimeoutLocation(requestToRemove);
                    pendingRequests.remove(requestToRemove);
                }

            }
        }
    };

    /**
     * Chosen either from a location city name (updateSelectedCity) or from an id (selectCity), and
     * only from entries in cities. It stays unchanged when nothing matches.
     */
    public ParkingSpot selectedCity;
    public List<ParkingSpot> cities = new ArrayList<>();

    private static MainApp instance;

    private PushAgent pushAgent;

    /**
     * Cached by getChannel after the first non-empty metadata read.
     */
    private String channel;

    public static MainApp getInstance() {
        return instance;
    }

    private static void setInstance(MainApp instance) {
        MainApp.instance = instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate touches classes that may
        // live in them.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        enableStrictMode();

        pushAgent = PushAgent.getInstance(this);
        if (AppConfig.buildType==AppConfig.BuildType.Test) {
            pushAgent.setDebugMode(true);
        }else{
            pushAgent.setDebugMode(false);
        }
        // Runs in every process, because it precedes the process-name check below.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // The custom payload's data object is copied field by field into a Schedule: type
                // goes to hour, showAlert to minute, title to weekday, url to startText and
                // activity_id to endText. Invalid JSON or a missing data object leaves mSchedule
                // null.
                String custom = uMessage.custom;
                Schedule mSchedule = null;
                JSONObject mJSONObject;
                try {
                    mJSONObject = new JSONObject(custom);
                    if(mJSONObject!=null){
                        JSONObject dataJSONObj = mJSONObject.optJSONObject("data");
                        if(dataJSONObj!=null){
                            mSchedule = new Schedule();
                            mSchedule.hour = dataJSONObj.optInt("type");
                            mSchedule.minute = dataJSONObj.optInt("showAlert");
                            mSchedule.weekday = dataJSONObj.optString("title");
                            mSchedule.startText = dataJSONObj.optString("url");
                            mSchedule.endText = dataJSONObj.optString("activity_id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Routing needs both a uid and a user key. Without them the user is sent to
                // HomeActivity with a cleared task, whatever the payload says.
                if (!TextUtils.isEmpty(AppManager.getInstance().getUid()) && !TextUtils.isEmpty(AppManager.getInstance().getUserKey())) {
                    if(mSchedule==null) {
                        ToastUtils.showLongText("push data error !", MainApp.this);
                    }else {
                        // Example: data {"type":2,"title":"T","url":"u"} gives hour 2, which opens
                        // the web view with title T and url u. A missing type reads as 0 and
                        // matches neither branch, so nothing opens.
                        if (mSchedule.hour == 1) {//跳转我的消息
                            Intent intent = MsgActivity.getStartIntentWithMain(MainApp.this, true);
                            // A start from an application context rather than an activity needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainApp.this.startActivity(intent);

                        } else if (mSchedule.hour == 2) {//跳转H5

                            Intent intent = WebViewActivityWithShare.newIntentWithMain(MainApp.this, mSchedule.weekday, mSchedule.startText, 3, mSchedule.endText, true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainApp.this.startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = HomeActivity.createIntent(MainApp.getInstance());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainApp.getInstance().startActivity(intent);
                }
            }

        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        String processName = getProcessName(this, android.os.Process.myPid());
        // Each process gets its own MainApp. Only the process named after the package, or one
        // whose name can't be found, becomes the singleton and starts location, config and
        // EventBus. Other processes keep instance null, so the static location helpers return null
        // there.
        if (instance == null && (processName==null ||
                (processName!=null && processName.equals("com.soltevel.app.car")))) {
            setInstance(this);
            //X5内核不需要从云端下载，默认就可以加载X5内核
            TbsDownloader.needDownload(this, false);

            AppManager.init(getApplicationContext());

            AppManager.getInstance().loadMarkers();

            SDKInitializer.initialize(this);
            initLocation();
            startLocation();
            // Called directly once at startup. The EventBus registration on the next line lets
            // later ConfigEvents trigger reloads.
            loadAppConfig(null);

            EventBus.getDefault().register(this);

            DataCollector mDC = DataCollector.getInstance();
            mDC.init(this, "", "YOUR_DATACOL_APP_ID");
        }
        Utils.init(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        stopLocation();

        EventBus.getDefault().unregister(this);

        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1);
            timeoutHandler.removeCallbacksAndMessages(null);//removes ALL messages
            timeoutHandler = null;
        }

        // The listener is detached after stopLocation so no late callback reaches
        // dispatchLocation.
        if(locationClient!=null && locationListener!=null){
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    private void initLocation(){
        this.locationClient = new LocationClient(this.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Address data is requested so that getCity is filled in, which updateSelectedCity depends
        // on.
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIgnoreKillProcess(true);

        option.setNeedDeviceDirect(true);

        // No periodic scan interval is set, so new fixes follow the start and request calls made
        // in startLocation.
        option.setScanSpan(0);

        locationClient.setLocOption(option);

        this.locationListener = new LocationReceiver();

        locationClient.registerLocationListener(locationListener);
    }

    private void enableStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * Scans running processes for the pid. It returns null when the system gives no list or the
     * pid isn't listed; onCreate treats null as the main process.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public String getChannel() {
        // An empty result is not cached, so every call retries the metadata read until
        // UMENG_CHANNEL yields a non-empty value. Any exception is printed and the current value,
        // possibly null, is returned.
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    channel = info.metaData.getString("UMENG_CHANNEL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    public void stopLocation(){
        if (locationClient != null && locationClient.isStarted()){
            locationClient.stop();
        }

    }

    public void startLocation(){
        // Starting is skipped if already running, but a fresh fix is requested on every call, so
        // each requestLocation triggers one.
        if (!locationClient.isStarted()){
            locationClient.start();
        }
        locationClient.requestLocation();
    }

    public static BDLocation getLocation(){
        // Uses -1 as the request code for callers that don't need to tell their events apart.
        return requestLocation(-1);
    }

    /**
     * Returns lastLocation at once; it is null before the first fix or outside the main process.
     * Each call also adds a PendingRequest, which later gets exactly one LocationEvent. A fresh
     * fix arriving within 800 ms delivers it; otherwise the timeout posts lastLocation with
     * code -1.
     */
    public static BDLocation requestLocation(int requestCode){
        MainApp app = MainApp.getInstance();
        BDLocation location = null;
        if (app != null) {
            app.startLocation();
            PendingRequest request = new PendingRequest(requestCode, System.currentTimeMillis());
            app.pendingRequests.add(request);
            // Example: a call at t=1000 with code 5 arms a timeout for t=1800. A fix at t=1300
            // posts code 5 with that fix and clears the set, so the timeout then finds nothing.
            // Without a fix, at t=1800 the cached location is posted with code 5 and errorCode -1.
            scheduleTimeout(app, request);
            location = app.lastLocation;
        }
        return location;
    }

    private static void scheduleTimeout(MainApp app, MainApp.PendingRequest request){
        Message statusMsg = Message.obtain();
        statusMsg.obj = request;
        statusMsg.what = 1;
        app.timeoutHandler.sendMessageDelayed(statusMsg, 800);

    }
    private void dispatchLocation(BDLocation location) {
        List<PendingRequest> handled = new ArrayList<>();
        // Every queued request gets the same fix, each tagged with its own requestCode.
        for (PendingRequest request : pendingRequests) {
            Log.d("AppLocation", "AdispatchLocation() called with: reqeustCode = [" + request.requestCode + "]");
            handled.add(request);
            // only requests made within the last 800 ms get the fresh location
            if ((System.currentTimeMillis() - request.timestamp) <= 800){
                LocationEvent.LocationEventPayload payload = new LocationEvent.LocationEventPayload(location, request.requestCode);
                LocationEvent event = new LocationEvent(payload);
                EventBus.getDefault().post(event);
            }
        }

        // The whole set is emptied after one fix, so requests older than 800 ms are dropped here
        // without an event.
        pendingRequests.removeAll(handled);
        pendingRequests.clear();
    }
    /**
     * Posts the cached lastLocation, which may be null or stale, with code -1 so subscribers
     * can tell a timeout from a fresh fix.
     */
    private void dispatchTimeoutLocation(MainApp.PendingRequest request) {
        Log.d("AppLocation", "dispatchTimeoutLocation() called with: reqeustCode = [" + request.requestCode + "]");
        LocationEvent.LocationEventPayload payload = new LocationEvent.LocationEventPayload(lastLocation, request.requestCode);
        LocationEvent event = new LocationEvent(payload);
        event.errorCode = -1;

        EventBus.getDefault().post(event);
    }
    public static class PendingRequest{
        int requestCode;
        /**
         * Wall-clock milliseconds at request time, compared with the 800 ms window in
         * dispatchLocation.
         */
        long timestamp;
        public PendingRequest(int requestCode, long timestamp) {
            this.requestCode = requestCode;
            this.timestamp = timestamp;
        }
    }

    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The cache and the selected city are updated before dispatch, so subscribers handling
            // the event already see them.
            lastLocation = location;
            updateSelectedCity(location);
            dispatchLocation(location);
        }
    }

    private void updateSelectedCity(BDLocation location){
        if (location != null && !TextUtils.isEmpty(location.getCity())){
            String cityName = location.getCity();
            // The loop does not break, so if several spots share the city name the last one wins.
            // An empty cities list leaves selectedCity as it was.
            for(ParkingSpot spot : cities){
                if (cityName.equals(spot.spotName)){
                    selectedCity = spot;
                }
            }
        }
    }

    /**
     * cityId must be non-null, since equals is called on it. Matching is by spotId, and the last
     * match wins.
     */
    public void selectCity(String cityId){
        for(ParkingSpot spot : cities){
            if (cityId.equals(spot.spotId)){
                selectedCity = spot;
            }
        }
    }

    /**
     * The event is unused. The parameter exists so EventBus can deliver ConfigEvent on the main
     * thread, while startup passes null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadAppConfig(ConfigEvent event) {
        AppConfigRequest request = new AppConfigRequest();

        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult response) {
                // The three static AppConfig flags change only on status 0 with the expected
                // response type. Otherwise they keep their earlier values.
                if (response.status == 0
                        && response instanceof AppConfigRequest.AppConfigResponse) {
                    AppConfig.strictMode = ((AppConfigRequest.AppConfigResponse)response).config.strictMode == 1;
                    AppConfig.debugMode = ((AppConfigRequest.AppConfigResponse)response).config.debugMode == 1;
                    AppConfig.retryCount = ((AppConfigRequest.AppConfigResponse)response).config.retryCount;
                }
            }
        });

        HttpManager.execute(request);

    }

}
