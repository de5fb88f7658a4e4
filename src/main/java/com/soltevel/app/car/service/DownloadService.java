/*
 * Downloads an APK update inside a bound service, verifies it by MD5 and then offers it for
 * installation. Progress goes to one reused notification (id 0) and to a DownloadCallback. A
 * client calls bindDownloadService and then DownloadBinder.startDownload. That call builds
 * notificationBuilder first, which every later notification reuses. If a file with the expected
 * MD5 is already saved, it is installed at once; otherwise downloadApk streams the body on a
 * worker thread while a main-thread Handler lets progress through at most once per two seconds.
 * Every finishing path ends in stopDownload or stopSelf, and onDestroy nulls the shared handler
 * and manager so that late calls from the worker do nothing.
 */
package com.soltevel.app.car.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.VersionCheckRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Set by bindDownloadService and cleared by stopDownload; static so callers can read it
     * without holding a binding.
     */
    public static boolean isStarted = false;
    /**
     * Read by downloadApk after verification: true means install is offered only through the
     * notification, false lets installApk open the installer directly.
     */
    public static boolean isBound = false;
    private DownloadBinder binder = new DownloadBinder();

    // notification会和handler一起使用
    private Thread downloadThread;
    private NotificationManager notificationManager;
    /**
     * Created in onCreate with the no-argument constructor, so it runs on the main thread's
     * looper; the worker thread reaches the UI only through it.
     */
    private Handler handler;
    /**
     * Raised by the handler's what==1 tick and cleared by the worker loop, which reports progress
     * only while it is set.
     */
    private boolean progressRequested = false;

    /**
     * Built in showConnectingNotification and reused by the progress, error and install
     * notifications, so those paths rely on that call having run first.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Starting as well as binding keeps the service alive until stopSelf, not only while bound; a
     * null connection does nothing at all.
     */
    public static void bindDownloadService(Context context, ServiceConnection serviceConnection){
        if (serviceConnection != null) {
            Intent intent = new Intent(context, DownloadService.class);
            context.startService(intent);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            isStarted = true;
        }
    }

    /**
     * Only unbinds; onUnbind then stops the service.
     */
    public static void unbindDownloadService(ServiceConnection serviceConnection, Context context){
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Message codes: what==2 carries a percentage in arg1 and redraws the progress
        // notification; what==1 is a self-repeating two-second tick that permits the next progress
        // report.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After onDestroy the manager is null, so messages still queued are ignored.
                if (notificationManager == null) {
                    return;
                }
                if (msg.what == 2) {
                    int downloadProgress = msg.arg1;
                    notificationBuilder.setContentTitle("正在下载：" + AppUtils.getAppName(getPackageName()))
                            .setContentText(downloadProgress + "%")
                            .setProgress(100, downloadProgress, false)
                            .setWhen(System.currentTimeMillis());
                    notificationManager.notify(0, notificationBuilder.build());
                } else if(msg.what == 1) {
                    // 每2秒允许刷新一次进度
                    progressRequested = true;
                    // Reschedules itself, so the tick runs until onDestroy removes all messages.
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service stops as soon as the last client unbinds; a running worker stops only once
        // downloadThread is nulled.
        stopSelf();
        isBound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Nulling downloadThread ends the worker's read loop at its next check, and nulling
        // handler and notificationManager turns sendProgressMessage and installApk into no-ops.
        notificationManager = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
        downloadThread = null;
        isBound = false;
        super.onDestroy();
    }

    public class DownloadBinder extends Binder {
        /**
         * Order matters: the connecting notification creates notificationBuilder, which the error
         * paths in startDownload use.
         */
        public void startDownload(VersionCheckRequest.VersionInfo versionInfo, DownloadCallback downloadCallback) {
            // 起始通知
            showConnectingNotification();
            // 启动下载
            DownloadService.this.startDownload(versionInfo, downloadCallback);
        }
    }

    private void showConnectingNotification() {
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("开始下载")
                .setContentText("正在连接服务器")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(ConvertUtils.drawable2Bitmap(AppUtils.getAppIcon()))
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void startDownload(VersionCheckRequest.VersionInfo info, DownloadCallback callback) {
        // A second request while a worker exists, or a missing MD5, both end with an error
        // notification, stopDownload and callback.onError.
        if (downloadThread != null || TextUtils.isEmpty(info.apkMd5)) {
            showErrorNotification("安装包校验异常", callback);
            return;
        }
        String downloadUrl = info.versionUrl;
        if (TextUtils.isEmpty(downloadUrl)) {
            showErrorNotification("新版本下载路径错误", callback);
            return;
        }
        // Strips the last path segment's ".apk" suffix, e.g. ".../app-release.apk" gives
        // "app-release"; with no "/" the whole URL is used.
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length()-".apk".length());
        if (!downloadUrl.endsWith(".apk")) {
            showErrorNotification("下载包有错误", callback);
            return;
        }
        // The save directory on external storage is created if it is absent or is not a directory.
        File channelPkFile = new File(Environment.getExternalStorageDirectory(), "YiDu/Car/channelpk");
        if (!channelPkFile.exists() || !channelPkFile.isDirectory()) {
            channelPkFile.mkdirs();
        }
        // A saved file whose MD5 matches skips the network and is installed with foreground=true,
        // then onFinish is called on the caller's thread.
        File savedFile = findApkByMd5(channelPkFile, info.apkMd5);
        if (savedFile == null) {
            downloadApk(info.versionUrl, channelPkFile.getAbsolutePath(), filename, info.apkMd5, callback);
        } else {
            installApk(savedFile, true);
            callback.onFinish();
        }
    }

    /**
     * Hashes every entry in the directory, not only APKs, and returns the first match compared
     * case-insensitively; a missing directory, an empty md5 or an empty listing gives null.
     */
    private File findApkByMd5(File channelPkFile, String md5) {
        if (!channelPkFile.exists() || TextUtils.isEmpty(md5) || channelPkFile.listFiles() == null || channelPkFile.listFiles().length == 0) {
            return null;
        }

        //找到匹配md5的apk
        File[] files = channelPkFile.listFiles();
        for (File file : files) {
            String apkMd5 = FileUtils.getFileMD5ToString(file);
            if (md5.equalsIgnoreCase(apkMd5)) {
                return file;
            }
        }
        return null;
    }

    private void downloadApk(String downloadUrl, String saveDir, String fileName, String md5, DownloadCallback callback) {
        // Refuses to start a second worker while one is referenced.
        if (downloadThread != null) {
            return;
        }

        //handler开启通知更新
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);

        downloadThread = new Thread() {
            @Override
            public void run() {
                // OkHttp's execute blocks, so the request and the body copy run on this thread,
                // never on the main thread.
                OkHttpClient client = new OkHttpClient.Builder().build();
                Request request = new Request.Builder().url(downloadUrl).get().build();
                Call call = client.newCall(request);
                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                try {
                    Response response = call.execute();
                    input = new BufferedInputStream(response.body().byteStream());
                    File saveFile = null;
                    try {
                        // Leftover APKs are removed before writing, and the new name gets a
                        // millisecond suffix, e.g. "app" at time 123 becomes "app123.apk".
                        clearOldApks(saveDir);
                        saveFile = new File(saveDir+File.separator+fileName + System.currentTimeMillis()+".apk");
                        output = new BufferedOutputStream(new FileOutputStream(saveFile));
                        byte[] data = new byte[5 * 1024 * 1024];
                        long total = 0;
                        int count;
                        callback.onStart();
                        // Ends at end of stream, or early when stopDownload or onDestroy sets
                        // downloadThread to null.
                        while (downloadThread != null && (count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                            total += count;
                            if (progressRequested) {
                                progressRequested = false;
                                // Example: 2,500,000 of 10,000,000 bytes gives 0.25, so the
                                // callback gets 25.0 and the notification shows 26 because of the
                                // +1.
                                float downloadProgress = total / (float) response.body().contentLength();
                                callback.onProgress(downloadProgress*100);
                                sendProgressMessage((int) (downloadProgress * 100) + 1);
                            }
                        }
                        output.flush();
                        //最终进度需要100
                        callback.onProgress(100f);
                        sendProgressMessage(100);

                        // An empty expected MD5 or a mismatch cancels the notification, stops the
                        // service and reports an error instead of installing.
                        if (TextUtils.isEmpty(md5) || !FileUtils.getFileMD5ToString(saveFile).equalsIgnoreCase(md5)) {
                            // Copied into a local because onDestroy may null the field on the main
                            // thread at any moment.
                            NotificationManager manager = notificationManager;
                            if (manager != null) {
                                manager.cancel(0);
                            }
                            stopDownload();
                            callback.onError("安装包异常 请重新下载");
                            return;
                        }
                        if (isBound) {
                            installApk(saveFile, false);
                        } else {
                            installApk(saveFile, true);
                        }
                        callback.onFinish();
                    } catch (IOException e) {
                        // The cancel is wrapped because notificationManager may already be null
                        // after onDestroy; onError is still called either way.
                        try {
                            notificationManager.cancel(0);
                            stopDownload();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        callback.onError(e.getMessage());
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                                input.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } catch (IOException e) {
                    // Reached when execute or opening the body fails, before any file was created.
                    try { //when download failed, remove download progress window
                        notificationManager.cancel(0);
                        stopDownload();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    callback.onError(e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        downloadThread.start();
    }

    /**
     * Each matching file is renamed with a millisecond suffix and then deleted under that new
     * name; an empty path, a missing directory or no matches leaves the directory as it is.
     */
    private void clearOldApks(String destDir) {
        if (TextUtils.isEmpty(destDir)) {
            return;
        }
        File destFile = new File(destDir);
        if (!destFile.exists() || !destFile.isDirectory()) {
            return;
        }
        File[] files = destFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getAbsolutePath().endsWith(".apk");
            }
        });
        if (files == null || files.length <= 0) {
            return;
        }
        //清除目录下下载残留的apk
        for (File file : files) {
            File tempFile = new File(file.getAbsolutePath()+System.currentTimeMillis());
            file.renameTo(tempFile);
            tempFile.delete();
        }
    }

    private void sendProgressMessage(int progress) {
        // A local copy lets the worker thread call this safely after onDestroy has nulled the
        // field.
        Handler progressHandler = handler;
        if (progressHandler != null) {
            progressHandler.sendMessage(progressHandler.obtainMessage(2, progress, 0));
        }
    }

    /**
     * Posts to the main thread. When foreground is true and the app is in front, the installer is
     * launched if some activity resolves the intent. Either way the progress notification is
     * replaced by an auto-cancelling one whose tap opens the installer, and the service is
     * stopped.
     */
    private void installApk(final File file, final boolean foreground) {
        Handler installHandler = handler;
        if (installHandler == null) {
            return;
        }
        installHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notificationManager == null) {
                    return;
                }
                Intent intent = IntentUtils.getInstallAppIntent(file, "ydyc.app.provider");
                if (AppUtils.isAppForeground() && foreground) {
                    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                    // Starting only when an activity resolves avoids an ActivityNotFoundException.
                    if (resolveInfos.size() > 0) {
                        startActivity(intent);
                    }
                }
                notificationManager.cancel(0);
                PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent)
                        .setContentTitle(AppUtils.getAppName())
                        .setContentText("下载完成，请点击安装")
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL);
                notificationManager.notify(0, notificationBuilder.build());
                stopDownload();
            }
        });
    }

    private void showErrorNotification(String errorStr, DownloadCallback callback) {
        notificationBuilder.setContentTitle(AppUtils.getAppName(getPackageName()))
                .setContentText(errorStr);
        Notification notification = notificationBuilder.build();
        // Assigning the flags replaces the ongoing flag set by the builder, so the user can
        // dismiss the error notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
        stopDownload();
        callback.onError(errorStr);
    }

    /**
     * Called from both the main thread and the worker; clearing downloadThread is what ends the
     * worker's read loop.
     */
    private void stopDownload() {
        stopSelf();
        downloadThread = null;
        isStarted = false;
        isBound = false;
    }

    /**
     * Progress runs 0 to 100; onStart, onProgress, onError and the download's onFinish are called
     * on the worker thread, so implementations must switch threads before touching views.
     */
    public interface DownloadCallback {
        void onStart();
        void onProgress(float progress);
        void onError(String errorMsg);
        void onFinish();
    }
}
