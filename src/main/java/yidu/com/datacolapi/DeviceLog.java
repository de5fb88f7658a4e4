/*
 * Collects a one-time snapshot of device and app facts and turns it into the JSON client-info
 * block attached to each event. The constructor fills the fields once from system services, Build
 * constants, AppConfig and the "yiduDataApi" preferences; later changes to AppConfig do not reach
 * an object that already exists. The device id is generated on first use and afterwards read back
 * from preferences, and md5 also serves DataCollector for session ids. toJson writes a fixed set
 * of core keys, using an empty string for missing values, and adds the optional keys only when
 * they have values.
 */
package yidu.com.datacolapi;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLog extends BaseEvent {
    public String libVersion;
    public String carrierCode;
    public String longitude;
    public String latitude;
    public String appVersion;
    public String appKey;
    public String deviceName;
    public String platform;
    public String language;
    public String network;
    public String osVersion;
    public String sessionId;
    public String resolution;
    public String timestamp;
    public String deviceId;
    public String moduleName;
    public String channelId;
    public String userId;
    public String provider;

    @SuppressWarnings("deprecation")
    public DeviceLog(Context context) {
        super();
        // Read only when READ_PHONE_STATE is granted; otherwise carrierCode stays null and toJson
        // omits mccmnc.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            carrierCode = getCarrierCode(manager);
        }
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        deviceName = getDeviceName();
        deviceId = getDeviceId(context);
        platform = "Android";
        moduleName = android.os.Build.MODEL;
        language = getLanguage();
        // Captured once when the object is built, not per event.
        timestamp = String.valueOf(System.currentTimeMillis());
        libVersion = "1.0";
        network = getNetworkType(connManager);
        appVersion = getAppVersion(context);
        resolution = getResolution(context);
        osVersion = android.os.Build.VERSION.RELEASE;
        // Copied at construction, so AppConfig.appKey must already be set, which
        // DataCollector.init does before creating this object.
        appKey = AppConfig.appKey;
        channelId = AppConfig.channelId;
        // Null when the key is absent; this class only reads the user id and never writes it.
        userId = getPrefs(context).getString("useridentifier", null);

        //渠道信息的获取
        provider=getPrefs(context).getString("Provider", null);
    }

    /**
     * 获取网络运营商编码
     *
     * @param tm TelephonyManager
     * @return String 运营商编码
     */

    public String getCarrierCode(TelephonyManager tm) {
        // A failure or a null result becomes an empty string, so callers never receive null.
        String code;
        try {
            code = tm.getNetworkOperator();
            if (code == null) {
                code = "";
            }
        } catch (Exception e) {
            code = "";
        }
        return code;
    }


    /**
     * 获取设备名称
     *
     * @return String
     */
    public String getDeviceName() {
        String name = null;
        try {
            String manufacturer = android.os.Build.MANUFACTURER;

            if (manufacturer == null) {
                manufacturer = "";
            }
            String model = android.os.Build.MODEL;
            if (model == null) {
                model = "";
            }

            // Case-sensitive prefix test that avoids repeating the brand: manufacturer "samsung"
            // with model "SM-G960F" gives "Samsung SM-G960F", while "Google" with "Google Pixel"
            // gives "Google Pixel".
            if (model.startsWith(manufacturer)) {
                name = capitalize(model).trim();
            } else {
                name = (capitalize(manufacturer) + " " + model).trim();
            }

        } catch (Exception e) {
            // On an exception the method returns null.
            e.printStackTrace();
        }
        return name;
    }


    // 获取本地存储
    private static SharedPreferences getPrefs(Context context) {
        // One private preferences file holds the device id, the user id and the provider value
        // read by this class.
        return context.getSharedPreferences("yiduDataApi", Context.MODE_PRIVATE);
    }

    /**
     * 获取deviceId
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = getPrefs(context);

        String deviceId = prefs.getString("deviceid", null);
        // An empty stored value counts as missing and is regenerated; apply() saves the new id
        // asynchronously.
        if ((TextUtils.isEmpty(deviceId))) {
            deviceId = generateDeviceId(context);
            prefs.edit().putString("deviceid", deviceId).apply();

        }


        return deviceId;
    }

    // 获取设备信息是否获取到权限
    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /***
     * 生成deviceId
     *
     * @param context
     * @return
     */
    public static String generateDeviceId(Context context) {
        String imei = null;
        //获取IMEI
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays null without the permission, and string concatenation then puts the text
            // "null" into the hash input.
            imei = telephonyManager.getDeviceId();
        }
        //获取Androidid
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        //获取mac地址
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        //平台规则,根据编译文件获取设备的唯一值
        String BOARD = Build.BOARD;
        String brand = Build.BRAND;
        // Builds a digit string: the fixed prefix "35" followed by the last decimal digit of the
        // length of each of 13 Build fields, 15 characters in all. For example, a BOARD of 7 chars
        // adds "7", and a BRAND of 12 chars adds "2".
        String name = "35" + (BOARD.length() % 10) + (brand.length() % 10)
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10; // 13 位
        // The four parts are joined without separators before hashing, so the id stays the same
        // only while all four inputs stay the same.
        return md5(imei + name + androidId + mac);
    }

    /**
     * md5加密
     *
     * @param str
     * @return
     */
    public static String md5(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(str.getBytes(), 0, str.length());
        byte[] digest = messageDigest.digest();

        String hex = new String();
        for (int i = 0; i < digest.length; i++) {
            // Masking turns the signed byte into 0–255, so byte -1 becomes "ff" and byte 10
            // becomes "0a"; every byte yields two hex digits, giving 32 characters.
            int value = digest[i] & 0x0000FF;
            if (value <= 0x0F) hex += "0"; //所有的0-15的10进制数,用16进制表示后位数为一位数,
            //在这里前面补0,然后再转换为16进制
            hex += Integer.toHexString(value);
        }
        return hex.toUpperCase();//全部大写后返回

    }

    /***
     * 本地语言获取
     *
     * @return
     */
    public static String getLanguage() {
        // Returns the default locale's language code only, such as "en" or "zh", without the
        // country.
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            language = "";
        }
        return language;
    }


    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }

        char first = str.charAt(0);
        // Only the first char changes: "samsung" becomes "Samsung", and a string that already
        // starts uppercase is returned unchanged.
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }

    }

    /**
     * 获取网络类型
     *
     * @param manager 连接管理器
     * @return String 网络类型
     */
    public static String getNetworkType(ConnectivityManager manager) {
        String netType;
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Network type
            if (networkInfo == null || networkInfo.getTypeName() == null) {
                netType = "";
            } else {
                netType = networkInfo.getTypeName().toLowerCase(Locale.US);
                // Any type other than wifi is replaced by the extra info of the TYPE_MOBILE
                // network rather than a type name; if that lookup returns null, the resulting
                // exception is caught below and the result is "".
                if (!netType.equals("wifi")) {
                    netType = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();

                }
            }
        } catch (Exception e) {
            netType = "";
        }

        return netType;
    }

    /***
     * 版本信息
     *
     * @param context
     * @return
     */
    public String getAppVersion(Context context) {
        // Null when the package lookup fails; toJson then writes an empty version.
        String appVersionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = pi.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * 设备分辨率
     * @param context
     * @return
     */
    public String getResolution(Context context) {
        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Width and height of the default display's metrics, for example "1080x1920".
        return String.valueOf(displayMetrics.widthPixels) + "x" + String.valueOf(displayMetrics.heightPixels);
    }

    /**
     * 把Event转成JSON
     *
     * @return JSONObject
     * @throws JSONException
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // mccmnc, longitude, latitude, provider and chanleId appear only when non-empty; the other
        // ten keys are always present, with "" for missing data. deviceId, userId, sessionId and
        // timestamp are not written here, and DataCollector copies deviceId and userId onto each
        // event itself.
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(carrierCode)) {
            obj.put("mccmnc", carrierCode);
        }
        if (!TextUtils.isEmpty(longitude)) {
            obj.put("longitude", longitude);
        }
        if (!TextUtils.isEmpty(latitude)) {
            obj.put("latitude", latitude);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            obj.put("version", appVersion);
        }else{
            obj.put("version", "");
        }
        if (!TextUtils.isEmpty(appKey)) {
            obj.put("appkey", appKey);
        }else{
            obj.put("appkey", "");
        }
        if (!TextUtils.isEmpty(deviceName)) {
            obj.put("devicename", deviceName);
        }else{
            obj.put("devicename", "");
        }
        if (!TextUtils.isEmpty(platform)) {
            obj.put("platform", platform);
        }else{
            obj.put("platform", "");
        }
        if (!TextUtils.isEmpty(moduleName)) {
            obj.put("modulename", moduleName);
        }else{
            obj.put("modulename", "");
        }
        if (!TextUtils.isEmpty(osVersion)) {
            obj.put("os_version", osVersion);
        }else{
            obj.put("os_version", "");
        }
        if (!TextUtils.isEmpty(language)) {
            obj.put("language", language);
        }else{
            obj.put("language", "");
        }
        if (!TextUtils.isEmpty(libVersion)) {
            obj.put("lib_version", libVersion);
        }else{
            obj.put("lib_version", "");
        }
        if (!TextUtils.isEmpty(network)) {
            obj.put("network", network);
        }else{
            obj.put("network", "");
        }
        if (!TextUtils.isEmpty(resolution)) {
            obj.put("resolution", resolution);
        }else{
            obj.put("resolution", "");
        }

        if(!TextUtils.isEmpty(provider)){
            obj.put("provider",provider);
        }
      if(!TextUtils.isEmpty(channelId)){
          obj.put("chanleId",channelId);
      }
        return obj;
    }


}
