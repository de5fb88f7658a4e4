/*
 * Process-wide singleton that init(Context) must create before getInstance returns anything but
 * null. The constructor reads device identifiers, loads the stored uid and key from default
 * SharedPreferences, sets up HttpManager, derives layout sizes from the screen, measures the
 * marker background and configures the global ImageLoader. loadMarkers fetches two marker lists
 * and fills two in-memory bitmap maps, taking copies from disk first, downloading the rest and
 * then writing the maps back to disk; the getters for marker bitmaps read those maps. Login state
 * lives in fields mirrored to preferences, and recently used points are kept there as JSON.
 */
package com.soltevel.app.car.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.DigestHelper;
import com.base.sdk.util.FileUtils;
import com.base.sdk.util.PackageUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.UserAuthActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.Notice;
import com.soltevel.app.car.entity.ShareInfo;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.entity.event.MarkerLoadFinishEvent;
import com.soltevel.app.car.http.EmptyNetworkListener;
import com.soltevel.app.car.http.HttpConfig;
import com.soltevel.app.car.request.CarParkIconRequest;
import com.soltevel.app.car.utils.AuthImageDownloader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager {

    /**
     * Set once by init; stays null until then, so every getInstance call before init returns null.
     */
    private static AppManager instance;
    
    /**
     * The context passed to init, held for the life of the process and used for resources,
     * preferences and system services.
     */
    private final Context appContext;
    private final SharedPreferences prefs;

    /**
     * Written only by setUserInfo, and only with a user that has a userId; clearUser resets it to
     * null.
     */
    private ViolationOrder userInfo;

    /**
     * Filled by measureMarkerSize from the bounds of the common marker background drawable.
     */
    private int markerWidth;
    private int markerHeight;
    
    private int screenWidth;
    private int screenHeight;
    /**
     * Derived from screenWidth in the constructor; the derivation there includes a worked example.
     */
    private int wideWidth;
    private int itemWidth;
    private int itemHeight;

    private DisplayImageOptions defaultImageOptions;
    
    private String uid;
    private String userKey;
    /**
     * These defaults remain only if the device lookup in the constructor throws before assigning
     * the field.
     */
    private String imei = "noimei";
    private String deviceModel = "nodevicename";

    /**
     * Plain holders that callers set and read; nothing in this class acts on them.
     */
    private int pendingType;
    private int pendingCount;

    /**
     * Set true when a splash image download starts and false when it fails or after the image is
     * written.
     */
    public static boolean splashShowing;
    
    /**
     * Replaced on each successful marker response; the marker bitmap getters resolve a type to an
     * icon URI through these lists.
     */
    public List<Notice> firstMarkers;
    public List<Notice> secondMarkers;

    public ShareInfo splashInfo;
    
    /**
     * Keyed by icon URI. Both the AsyncTask's background thread and the ImageLoader callbacks
     * write these maps, hence the synchronized wrappers.
     */
    private Map<String, Bitmap> firstBitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private Map<String, Bitmap> secondBitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    
    private AppManager(Context context) {
        this.appContext = context;
        // Any exception from the telephony lookup is swallowed. If it happens, both imei and
        // deviceModel keep their defaults, because the model is assigned after the IMEI.
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            this.imei = tm.getDeviceId();
            this.deviceModel = Build.MODEL;
        } catch (Exception e) {

        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // HttpManager must be initialised before loadMarkers issues its request. HttpConfig's
        // constructor reads MainApp.getInstance, so the application object has to exist before
        // init runs.
        HttpManager.init(getContext(), new HttpConfig(), new EmptyNetworkListener(), false);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.uid = prefs.getString("prefs_user_uid", null);
        this.userKey = prefs.getString("prefs_user_key", null);
        // For a 1080-pixel-wide screen: itemWidth = 324, itemHeight = (int)(324 × 0.48) = 155, and
        // wideWidth = 648.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        itemWidth = (int) (screenWidth * 0.3);
        itemHeight = (int) (itemWidth * 0.48);
        wideWidth = (int) (screenWidth * 0.6);
        // Both calls depend on appContext having been assigned above, since they read resources
        // and configure the global image loader.
        measureMarkerSize();
        initImageLoader(context);
    }

    /**
     * Double-checked creation: only the first call builds the instance, and the context passed to
     * any later call is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(context);
                }
            }
        }
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * 初始化Marker的宽和高
     */
    private void measureMarkerSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image header is read and no bitmap is allocated, yet
        // outWidth and outHeight are still filled in.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeResource(appContext.getResources(), R.drawable.common_marker_bg, options);
        markerWidth = options.outWidth;
        markerHeight = options.outHeight;
    }
    
    private void initImageLoader(Context context) {
        File cacheDir = FileUtils.getDiskCacheDir(context.getApplicationContext(), "YiDu/Car/cache");
        // One eighth of the maximum heap, so a 64 MB limit gives an 8 MB memory cache.
        int memoryCacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8L);
        ImageLoaderConfiguration.Builder builder = null;
        DiskCache diskCache = null;
        try {
            // A 20 MB LRU disk cache. If creating it throws IOException, the error is only printed
            // and a null diskCache is handed to the builder.
            diskCache = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 20 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The two branches differ only in the memory cache: an LRU cache on newer releases and a
        // FIFO size-limited cache on older ones.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) { 
            // Three loader threads; each URI keeps one size in memory, and LIFO ordering serves
            // the newest requests first.
            builder = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .memoryCache(new LruMemoryCache(memoryCacheBytes))
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(diskCache) 
                .imageDownloader(new AuthImageDownloader(context))
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        } else {
            builder = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheBytes))
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(diskCache)
                .imageDownloader(new AuthImageDownloader(context))
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        }
        // Global initialisation that must precede the loadImage calls in cacheMarkerBitmaps and
        // updateSplash.
        ImageLoader.getInstance().init(builder.build());
    }
    
    /**
     * 获取插图标注，并缓存Bitmap
     */
    public void loadMarkers() {
        // The response arrives through the callback. Only status 0 replaces the marker lists; any
        // other status leaves the previous lists and bitmaps in place.
        CarParkIconRequest request = new CarParkIconRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                if (result.status == 0) {
                    CarParkIconRequest.CarParkIconResponse response = (CarParkIconRequest.CarParkIconResponse) result;
                    firstMarkers = response.mainMarkers;
                    secondMarkers = response.secondaryMarkers;
                    // The maps are not cleared first, so bitmaps from earlier responses remain.
                    // Only the first list posts MarkerLoadFinishEvent.
                    cacheMarkerBitmaps(firstMarkers, firstBitmapCache, true);
                    cacheMarkerBitmaps(secondMarkers, secondBitmapCache, false);
                }
            }
        });
        HttpManager.execute(request);
    }
    
    /**
     * 优先加载本地缓存的Marker，缓存到内存中
     */
    private void cacheMarkerBitmaps(final List<Notice> markers, final Map<String, Bitmap> holder, final boolean isFirst) {
        if (markers != null) {
            // Duplicate URIs across markers collapse here, so the completion check waits for each
            // distinct icon once.
            final Set<String> uris = new HashSet<String>();
            for (Notice marker : markers) {
                uris.add(marker.title);
                uris.add(marker.content);
            }
            // URIs whose download failed count as settled, so one bad icon does not keep
            // checkFinished waiting forever.
            final Set<String> failed = new HashSet<String>();
            final ImageLoadingListener listener = new ImageLoadingListener() {

                // Ensures the finish event and the disk save run at most once for this listener.
                private boolean finished;

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A synchronized map locks on itself, so holding holder here keeps the check,
                    // the put and the scan in checkFinished atomic against other map calls. The
                    // same lock also guards failed and finished.
                    synchronized (holder) {
                        failed.add(imageUri);
                        checkFinished();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    synchronized (holder) {
                        // A download never replaces an entry already present for that URI.
                        if (!holder.containsKey(imageUri)) {
                            holder.put(imageUri, loadedImage);
                        }
                        checkFinished();
                    }
                }

                private void checkFinished() {
                    // Completion is judged by every distinct icon URI (title and content) being in
                    // the map or failed. Disk hits stored in doInBackground count toward it too.
                    if (finished) {
                        return;
                    }
                    for (String uri : uris) {
                        if (!holder.containsKey(uri) && !failed.contains(uri)) {
                            return;
                        }
                    }
                    finished = true;
                    if (isFirst) {
                        EventBus.getDefault().post(new MarkerLoadFinishEvent());
                    }
                    // Writes the whole map, including icons that were just read from disk, on a
                    // separate background task.
                    saveBitmapsToDisk(holder);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            };

            // Disk reads happen off the main thread. For each marker the title icon is tried
            // before the content icon; a disk hit goes straight into the map, and a miss starts a
            // download that reports through the listener.
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    int loaded = 0;
                    if (markers.size() > 0) {
                        for (Notice marker : markers) {
                            Bitmap icon = loadMarkerIcon(marker.title);
                            if (icon == null) {
                                ImageLoader.getInstance().loadImage(marker.title, listener);
                            } else {
                                holder.put(marker.title, icon);
                                loaded++;
                            }
                            icon = loadMarkerIcon(marker.content);
                            if (icon == null) {
                                ImageLoader.getInstance().loadImage(marker.content, listener);
                            } else {
                                holder.put(marker.content, icon);
                                loaded++;
                            }
                        }
                    }
                    return loaded;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // Posts the event only when every icon came from disk, because then no
                    // download was started and the listener never runs. With 3 markers, all 6
                    // icons must be disk hits. If any download was started, the listener posts
                    // instead, so the event is sent once either way.
                    if (result == markers.size() * 2) {
                        if (isFirst) {
                            EventBus.getDefault().post(new MarkerLoadFinishEvent());
                        }
                    }
                }
            }.execute();
        }
    }
    
    /**
     * 获取缓存文件夹中的Marker
     */
    private Bitmap loadMarkerIcon(final String uri) {
        // A null or empty URI returns null at once, and the caller then falls back to a download.
        if (!TextUtils.isEmpty(uri)) {
            // Looks in the same directory that saveBitmapsToDisk writes to. It matches the file
            // named by the URI's hex digest, ignoring case; if the directory is missing, listFiles
            // returns null and so does this method.
            File dir = new File(Environment.getExternalStorageDirectory(), "YiDu/Car/markericons");
            File[] imageFiles = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    String fileName = DigestHelper.digestHex(uri);
                    return fileName.equalsIgnoreCase(pathname.getName());
                }
            });
            if (imageFiles != null && imageFiles.length > 0) {
                // If the file cannot be decoded, the result is null, which also makes the caller
                // download the icon.
                return BitmapFactory.decodeFile(imageFiles[0].getAbsolutePath());
            }
        }
        return null;
    }
    
    /**
     * 保存Marker到本地磁盘
     */
    private void saveBitmapsToDisk(final Map<String, Bitmap> cache) {

        // Each entry becomes a PNG named by the hex digest of its URI, which is the name
        // loadMarkerIcon looks for on the next run. Existing files with that name are overwritten.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int saved = 0;
                Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
                File dir = new File(Environment.getExternalStorageDirectory(), "YiDu/Car/markericons");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                while (it.hasNext()) {
                    FileOutputStream fos = null;
                    try {
                        Map.Entry<String, Bitmap> entry = it.next();
                        String key = entry.getKey();
                        Bitmap bitmap = entry.getValue();
                        String fileName = DigestHelper.digestHex(key);
                        File file = new File(dir, fileName);
                        fos = new FileOutputStream(file);
                        // For PNG the quality value of 100 has no effect, since the format is
                        // lossless.
                        boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        if (compressed) {
                            saved++;
                        }
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return saved;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }

        }.execute();
    }
    
    /**
     * 更新闪屏信息并缓存闪屏图片
     */
    public void updateSplash(final ShareInfo share) {
        // The field is replaced even when share is null, before any of the checks below.
        splashInfo = share;
        File dir = new File(UserAuthActivity.headDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (splashInfo == null || TextUtils.isEmpty(splashInfo.shareId)) {
            return;
        } else {
            // One file per shareId, so a new share gets a new file and an old one is reused.
            final String filePath = UserAuthActivity.headDir + "/splash_file_name" + splashInfo.shareId + ".jpg";
            if (TextUtils.isEmpty(splashInfo.imgUrl)) {
                return;
            } else {
                final File splashFile = new File(filePath);
                // When the image is already on disk, only the stored JSON is refreshed and nothing
                // is downloaded.
                if (splashFile.exists()) {
                    String shareJson = splashInfo.toJson();
                    prefs.edit().putString("com.soltevel.app.car.splash.icon.json", shareJson).commit();
                } else {
                    String lastInfo = prefs.getString("com.soltevel.app.car.splash.icon.json", "");
                    ShareInfo lastShare = null;
                    if (!TextUtils.isEmpty(lastInfo)) {
                        lastShare = new ShareInfo();
                        try {
                            // Reads back the keys id, show_count, img_url, h5_url and h5_title;
                            // malformed JSON leaves lastShare null.
                            JSONObject json = new JSONObject(lastInfo);
                            lastShare.shareId = json.optString("id");
                            lastShare.showCount = json.optInt("show_count", 0);
                            lastShare.imgUrl = json.optString("img_url");
                            lastShare.h5Url = json.optString("h5_url");
                            lastShare.h5Title = json.optString("h5_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lastShare = null;
                        }
                    }
                    if (lastShare == null || !splashFile.exists() || TextUtils.isEmpty(lastShare.shareId) || !lastShare.shareId.equals(splashInfo.shareId)) {
                        // The image is written as JPEG to filePath. After that, the JSON of the
                        // splashInfo field is stored, so the next call with the same shareId finds
                        // the file and skips the download. The field is read when the download
                        // completes, not when it starts.
                        ImageLoader.getInstance().loadImage(splashInfo.imgUrl, new ImageLoadingListener() {
    
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                splashShowing = true;
                            }
    
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                splashShowing = false;
                            }
    
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(filePath);
                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                    String json = splashInfo.toJson();
                                    prefs.edit().putString("com.soltevel.app.car.splash.icon.json", json).commit();
                                    splashShowing = false;
                                } catch (Exception e) {
                                    // On an error the preferences are not updated, so a later call
                                    // downloads again.
                                    Log.e("Global", "image loading error");
                                } finally {
                                    if (out != null) {
                                        try {
                                            out.flush();
                                            out.close();
                                            splashShowing = false;
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                            }
    
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                }
            }
        }
    }

    public Context getContext() {
        return appContext;
    }

    public String getImei() {
        return imei;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    public int getWideWidth() {
        return wideWidth;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 获取初始化Marker的宽度
     */
    public int getMarkerWidth() {
        return markerWidth;
    }

    /**
     * 获取初始化Marker的高度
     */
    public int getMarkerHeight() {
        return markerHeight;
    }

    public ViolationOrder getUserInfo() {
        return userInfo;
    }

    /**
     * Depends only on userInfo, not on the uid and userKey fields. Both userId and userKey must be
     * non-empty.
     */
    public boolean isLoggedIn() {
        ViolationOrder user = getUserInfo();
        return user != null && !TextUtils.isEmpty(user.userId) && !TextUtils.isEmpty(user.userKey);
    }

    public void setUserInfo(ViolationOrder user) {
        // A null user or one without userId is ignored, so this cannot clear userInfo; clearUser
        // does that.
        if (user != null && !TextUtils.isEmpty(user.userId)) {
            this.userInfo = user;
        }
    }

    public void setPendingType(int type) {
        this.pendingType = type;
    }

    public int getPendingType() {
        return pendingType;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    /**
     * Counts as authed when the user has a non-empty drivingLicenseImage.
     */
    public boolean isDrivingLicenseAuthed() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.drivingLicenseImage);
    }

    public boolean hasExtraFlag() {
        // Tests the lowest bit of payStatus: 5 ("101") gives true and 4 ("100") gives false. With
        // no user it is false.
        return userInfo != null ? isBitSet(userInfo.payStatus, 0) : false;
    }

    public boolean isBitSet(int value, int position) {
        // Bits are counted from the lowest. For value 6 ("110"), position 0 is not set and
        // positions 1 and 2 are.
        String s = Integer.toBinaryString(value);
        // A position at or past the string's length is false, for example value 2 ("10") at
        // position 5. A negative value yields all 32 bits, with position 31 being the sign bit.
        return s.length() > position && s.charAt(s.length() - 1 - position) == '1';
    }

    public boolean isCreditCardInfoRequired() {
        // Required only for payType 1 when the card list is null or empty.
        return userInfo != null && userInfo.payType == 1 && (userInfo.creditCards == null || userInfo.creditCards.size() == 0);
    }

    public boolean hasBoundCard() {
        return userInfo != null && userInfo.creditCards != null && userInfo.creditCards.size() > 0;
    }

    /**
     * Built on first use and then reused. Loading and failure both show the default image, no
     * scaling is applied, and RGB_565 uses 2 bytes per pixel instead of 4.
     */
    public DisplayImageOptions getDefaultImageOptions() {
        if (defaultImageOptions == null) {
            ImageScaleType imageSpec = ImageScaleType.NONE;
            defaultImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.common_image_default)
                    .showImageOnFail(R.drawable.common_image_default)
                    .imageScaleType(imageSpec)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return defaultImageOptions;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getUid() {
        // Falls back to preferences when the field is empty, so after clearUser both the field and
        // the preferences give null.
        if (TextUtils.isEmpty(uid)) {
            uid = prefs.getString("prefs_user_uid", null);
        }
        return uid;
    }

    public String getUserKey() {
        if (TextUtils.isEmpty(userKey)) {
            userKey = prefs.getString("prefs_user_key", null);
        }
        return userKey;
    }

    public void saveDeviceToken(String token) {
        // The token key is per uid, for example "prefs_um_device_token_id_42". This reads the
        // field directly, so with no uid loaded nothing is saved.
        if (uid != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("prefs_um_device_token_id_" + uid, token).commit();
        }
    }

    public String getDeviceToken() {
        String token = null;
        if (uid != null) {
            token = prefs.getString("prefs_um_device_token_id_" + uid, null);
        }
        return token;
    }

    public void setUid(String uid) {
        // The field and the stored value are updated together; commit writes synchronously on the
        // calling thread.
        this.uid = uid;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_user_uid", uid).commit();
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_user_key", userKey).commit();
    }

    public void clearUser() {
        // The token must be removed before uid is cleared, because its key is built from uid.
        if (uid != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("prefs_um_device_token_id_" + uid).commit();
        }
        this.uid = null;
        this.userKey = null;
        userInfo = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("prefs_user_uid").commit();
        editor = prefs.edit();
        editor.remove("prefs_user_key").commit();
    }

    /**
     * Values are concatenated without URL encoding, and a missing uid or key appears as the text
     * "null". Example: "uid=42&key=abc&clientversion=android_17".
     */
    public static String buildAuthQuery() {
        String clientVersion = "android_" + PackageUtils.getVersionCode(MainApp.getInstance());
        return "uid=" + AppManager.getInstance().getUid()
                + "&key=" + AppManager.getInstance().getUserKey()
                + "&clientversion=" + clientVersion;
    }

    /**
     * The result starts with "&" and is meant to be appended to an existing query. Latitude and
     * longitude are added only when a last location exists, and city only when it is non-empty.
     * MainApp's selectedCity must be non-null.
     */
    public static String buildLocationQuery() {
        String clientVersion = "android_" + PackageUtils.getVersionCode(MainApp.getInstance());
        String channel = MainApp.getInstance().getChannel();
        BDLocation location = MainApp.getInstance().lastLocation;
        String weiJing = "";
        if (location != null) {
            weiJing = "&wei=" + location.getLatitude() + "&jing=" + location.getLongitude();
            if (!TextUtils.isEmpty(location.getCity())) {
                weiJing += "&city=" + location.getCity();
            }
        }
        return weiJing + "&channel=" + channel + "&city_id=" + MainApp.getInstance().selectedCity.spotId
                + "&uid=" + AppManager.getInstance().getUid()
                + "&key=" + AppManager.getInstance().getUserKey()
                + "&clientversion=" + clientVersion;
    }

    /**
     * Returns at most the first 4 stored points, skipping any that fromJson returns as null.
     * Missing or malformed JSON gives an empty list.
     */
    public List<AroundPoint> getUsedAroundPoints() {
        List<AroundPoint> points = new ArrayList<AroundPoint>();
        String json = prefs.getString("prefs_used_around_points", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length() && i < 4; i++) {
                        JSONObject jRec = array.optJSONObject(i);
                        AroundPoint point = AroundPoint.fromJson(jRec);
                        if (point != null) {
                            points.add(point);
                        }
                    }
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }
        return points;
    }
    
    /**
     * Stored under its own key, separate from the around points. A null or empty list removes the
     * key. Each PoiInfo needs a non-null location.
     */
    public void saveUsedAddresses(List<PoiInfo> points) {
        if (points != null && points.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < points.size(); i++) {
                    PoiInfo point = points.get(i);
                    JSONObject jObj = new JSONObject();
                    jObj.put("id", point.uid);
                    jObj.put("name", point.name);
                    jObj.put("address", point.address);
                    jObj.put("lat", point.location.latitude);
                    jObj.put("lng", point.location.longitude);
                    array.put(jObj);
                }
                prefs.edit().putString("prefs_used_addr", array.toString()).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            prefs.edit().remove("prefs_used_addr").commit();
        }
    }
    
    /**
     * Null points and null JSON are skipped; if nothing is left, the key is removed rather than
     * storing an empty array.
     */
    public void saveUsedAroundPoints(List<AroundPoint> points) {
        if (points != null && points.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < points.size(); i++) {
                AroundPoint point = points.get(i);
                if (null != point) {
                    JSONObject json = point.toJson();
                    if (null != json)
                        array.put(json);
                }
            }
            if (array.length() > 0) {
                prefs.edit().putString("prefs_used_around_points", array.toString()).commit();
            } else {
                prefs.edit().remove("prefs_used_around_points").commit();
            }
        } else {
            prefs.edit().remove("prefs_used_around_points").commit();
        }
    }

    /**
     * Keeps a most-recent-first list of up to 4 points, matched by pointId. From [A,B,C,D], adding
     * E gives [E,A,B,C], while adding C moves it to the front: [C,A,B,D].
     */
    public void addUsedAroundPoint(AroundPoint point) {
        if (null != point) {
            List<AroundPoint> points = getUsedAroundPoints();
            int index = -1;
            for (int i = 0; i < points.size(); i++) {
                AroundPoint exist = points.get(i);
                if (exist.pointId.equals(point.pointId)) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                points.remove(index);
                points.add(0, point);
            } else {
                if (points.size() >= 4) {
                    points.remove(points.size() - 1);
                }
                points.add(0, point);
            }
            saveUsedAroundPoints(points);
        }
    }

    /**
     * 获取第一类插图Bitmap
     */
    public Bitmap getFirstMarkerBitmap(int type, boolean secondary) {
        // The loop does not break, so when several markers share a type the last one wins.
        // secondary selects the content icon, otherwise the title icon. Returns null when no
        // marker has that type or its bitmap is not cached yet.
        String uri = null;
        if (firstMarkers != null) {
            for (Notice notice : firstMarkers) {
                if (notice.type == type) {
                    uri = secondary ? notice.content : notice.title;
                }
            }
        }
        return firstBitmapCache.get(uri);
    }

    /**
     * 获取第二类插图Bitmap
     */
    public Bitmap getSecondMarkerBitmap(int type, boolean secondary) {
        // Same lookup as getFirstMarkerBitmap, over the second list and its cache.
        String uri = null;
        if (secondMarkers != null) {
            for (Notice notice : secondMarkers) {
                if (notice.type == type) {
                    uri = secondary ? notice.content : notice.title;
                }
            }
        }
        return secondBitmapCache.get(uri);
    }
}
