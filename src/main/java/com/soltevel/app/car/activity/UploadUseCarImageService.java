/*
 * Drains queued car photos from AppConfig.carTmpDir in the background, one file at a time. onStart
 * lists up to 30 .jpg/.png files and posts message 100. Each 100 handles files[index]: its
 * metadata is read from shared preferences under the file name, and the file is then deleted,
 * dropped after too many retries, or uploaded. An upload goes either through the app's own server
 * or through UploadManager. Each upload callback advances index and posts 100 again, so only one
 * upload is ever in flight. Message 31, scheduled in onCreate, stops the service after a time
 * limit. onDestroy sets cancelled, nulls the handler and cancels the tracked requests, so late
 * callbacks neither record retries nor restart the loop.
 */
package com.soltevel.app.car.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.loopj.android.http.RequestHandle;
import com.base.sdk.net.http.ResponseResult;
import com.blankj.utilcode.util.NetworkUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.request.CarCameraUploadRequest;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUseCarImageService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so other code can tell whether a drain is under
     * way.
     */
    public static boolean isRunning = false;
    /**
     * Position in files. It moves forward only when the current file is finished, which keeps the
     * uploads sequential.
     */
    private int index = 0;
    private int total;
    private File[] files;
    private UploadManager uploadManager;
    private UploadOptions uploadOptions;
    /**
     * Read by the upload cancellation signal and by both upload callbacks; once true, a failure no
     * longer increments the retry count.
     */
    private boolean cancelled;
    private List<RequestHandle> pendingRequests;

    /**
     * Created with the service instance on the main thread, so every step of the loop runs there.
     * Message 100 processes the next file and message 31 is the time limit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (index >= total) {
                    handler.removeMessages(100);
                    handler.removeMessages(31);
                    handler.removeCallbacksAndMessages(null);
                    stopSelf();
                } else {
                    String fileName = files[index].getName();
                    String info = AppManager.getInstance().getPrefs().getString(fileName, "");
                    // A file with no preferences entry has nothing to upload with, so it is
                    // deleted and skipped.
                    if (TextUtils.isEmpty(info)) {
                        files[index].delete();
                        index++;
                        sendEmptyMessage(100);
                    } else {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(info);
                            int reUploadCount = jsonObject.optInt("reupload_count");
                            String imagePath = jsonObject.optString("path");

                            int imageIndex = 0;
                            String carId = null;
                            String action = jsonObject.optString("action");
                            String orderId = jsonObject.optString("order_id");
                            // This cache entry is removed for every file that has metadata, before
                            // the retry limit is checked.
                            removeUseCarCache(action,orderId);
                            // The count starts at 0 and each failed upload adds 1, so a file gets
                            // attempts at counts 0 to 3, one per pass over it, and is discarded
                            // once the count reaches 4.
                            if (reUploadCount > 3) {
                                deleteImageFile(imagePath);
                                removeCache(imagePath);
                                index++;
                                sendEmptyMessage(100);
                            } else {
                                carId = jsonObject.optString("car_id");
                                String time = jsonObject.optString("time");
                                imageIndex = jsonObject.optInt("index");
                                String cityId = jsonObject.optString("city_id");
                                int sMode = jsonObject.optInt("sMode");
                                String upToken = jsonObject.optString("token");
                                String sName = jsonObject.optString("sName");
                                // The stored time is in milliseconds and is sent in seconds, for
                                // example "90500" becomes 90.
                                long timeSeconds = Long.valueOf(time) / 1000L;
                                uploadImage(action, orderId, imagePath, imageIndex, carId, timeSeconds, cityId, sMode, upToken, sName, fileName, jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else if (msg.what == 31) {
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // Files above 512 KB are uploaded in 256 KB chunks. Connect timeout is 10 s and response
        // timeout 60 s. A Test build may point the uploads at another host with -Dapp.uploadHost.
        String uploadHost = AppConfig.buildType == AppConfig.BuildType.Test ? System.getProperty("app.uploadHost") : null;
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(uploadHost == null ? FixedZone.zone1 : new FixedZone(new String[]{uploadHost})).build();
        pendingRequests = new ArrayList<>();
        uploadManager = new UploadManager(config);
        uploadOptions = new UploadOptions(null, "image/jpeg", false, null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        }, null);
        // The time limit is 2 minutes on 4G or Wi-Fi and 5 minutes otherwise; 1000 * 60 * 2 is
        // 120000 ms.
        int time = (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_4G ||
                NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI) ? 2 : 5;
        handler.sendEmptyMessageDelayed(31, 1000 * 60 * time);
        Log.d("UploadUseCarImageServic", "onCreate() called");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The directory is re-listed on every start command, keeping only .jpg and .png files.
        files = new File(AppConfig.carTmpDir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".jpg") || pathname.getName().endsWith(".png");
            }
        });
        if (files == null || (files != null && files.length == 0)) {
            stopSelf();
        } else {
            // At most 30 files per run: with 45 queued, the first 30 in listFiles order are
            // handled and the rest wait for a later start.
            total = files.length <= 30 ? files.length : 30;
            handler.sendEmptyMessage(100);
        }
    }

    private void uploadImage(String action, String orderId, String imagePath, int index, String carId, long time, String cityId, int sMode
            , String upToken, final String sName, final String fileName, final JSONObject jsonObject) {
        Log.d("UploadUseCarImageServic", "A upLoadImage() called with: action = [" + action + "], orderId = [" + orderId + "], imagePath = [" + imagePath + "], index = [" + index + "], carId = [" + carId + "], timeStamp = [" + time + "], sMode = [" + sMode + "], sName = [" + sName + "]");
        // sMode 1 posts through HttpManager, and sMode 2 puts the file to storage under key sName
        // with the stored token. Any other mode deletes the file and its entry without uploading.
        switch (sMode) {
            case 1://使用自有服务器上传
                CarCameraUploadRequest request = new CarCameraUploadRequest(action, orderId,
                        imagePath, index, carId, time);
                new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

                    @Override
                    public void onResult(ResponseResult response) {
                        // Success deletes the file and its preferences entry; a failure before
                        // cancellation saves an incremented retry count. Either way the loop moves
                        // on to the next file.
                        if (response.status == 0) {
                            Log.d("UploadUseCarImageServic", "OnRemoteApiFinish() called with: response = [" + response + "]");
                            deleteImageFile(imagePath);
                            removeCache(imagePath);
                        } else if (!cancelled) {
                            saveRetryInfo(jsonObject, fileName);
                        }
                        // After onDestroy the handler is null, so a callback arriving late does
                        // not restart the loop.
                        if (handler != null) {
                            UploadUseCarImageService.this.index++;
                            handler.sendEmptyMessage(100);
                        }
                    }

                });
                pendingRequests.add(HttpManager.execute(request));
                break;
            case 2://使用七牛云服务器
                uploadManager.put(imagePath, sName, upToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    Log.d("UploadUseCarImageServic", "Bcomplete() called with: key = [" + key + "], info = [" + info + "], response = [" + response + "]");
                                    deleteImageFile(imagePath);
                                    removeCache(imagePath);
                                } else if (!cancelled) {
                                    Log.d("UploadUseCarImageServic", "Ccomplete() called with: key = [" + key + "], info = [" + info + "], response = [" + response + "]");
                                    saveRetryInfo(jsonObject, fileName);
                                }
                                if (handler != null) {
                                    UploadUseCarImageService.this.index++;
                                    handler.sendEmptyMessage(100);
                                }
                            }
                        }, uploadOptions);
                break;
            default:
                deleteImageFile(imagePath);
                removeCache(imagePath);
                this.index++;
                handler.sendEmptyMessage(100);
                break;
        }
    }

    private void saveRetryInfo(JSONObject jsonObject, String fileName) {
        try {
            jsonObject.put("reupload_count", jsonObject.optInt("reupload_count") + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saved under the file name, the same key that message 100 reads on the next pass.
        AppManager.getInstance().getPrefs().edit().putString(fileName, jsonObject.toString()).apply();
    }

    private void removeCache(String path) {
        // Stripping the carTmpDir prefix from a path inside that directory leaves the file name,
        // which is the key the metadata is stored under.
        AppManager.getInstance().getPrefs().edit().remove(path.replace(AppConfig.carTmpDir, "")).commit();
    }

    private void deleteImageFile(String imagePath) {
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void removeUseCarCache(String action, String orderId) {
        // The cache key is this prefix followed by action and then orderId.
        AppManager.getInstance().getPrefs().edit().remove("use_car_photo_type_cache" + action + orderId).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        total = 0;
        index = 0;
        files = null;
        handler.removeMessages(100);
        handler.removeMessages(31);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // The flag is set before the requests are cancelled, so any failure reported from now on
        // skips saveRetryInfo.
        cancelled = true;
        for (RequestHandle requestHandle : pendingRequests) {
            requestHandle.cancel(true);
        }
        pendingRequests.clear();
        pendingRequests = null;
        Log.d("UploadUseCarImageServic", "onDestroy() called");
    }
}
