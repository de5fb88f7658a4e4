/*
 * Fetches camera storage settings for one order and action, caches the raw response in shared
 * preferences on success, and exposes the parsed settings as a CameraStorageConfig.
 * buildClientParams adds action and order_id to the base parameters. createResult caches first,
 * then builds CarCameraStorageResult, which runs parseConfig on the same JSON. parseConfig is
 * public and static, so a cached string, once turned back into a JSONObject, can be parsed the
 * same way.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.common.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCameraStorageRequest extends CarServiceRequest {

    private static String cameraStoragePath = "/user-tour/car-camera-storage.html";
    private final String orderId;
    private String action;

    public CarCameraStorageRequest(String action, String orderId) {
        super(cameraStoragePath);

        this.action = action;
        this.orderId = orderId;
    }


    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", action);
        params.put("order_id", orderId);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject jsonObj) throws JSONException {
        // getInt throws JSONException when status is missing or not numeric, so such a response
        // fails before any caching or parsing. Only status 0 together with a data object is
        // cached.
        if (jsonObj.getInt("status") == 0) {
            JSONObject object = jsonObj.optJSONObject("data");
            if(object != null){
                //缓存云服务信息
                String key = "use_car_photo_type_cache"+action+orderId;
                AppManager.getInstance().getPrefs().edit().putString(key, jsonObj.toString()).commit();
            }
        }
        return new CarCameraStorageResult(jsonObj);
    }

    public static class CarCameraStorageResult extends ResponseResult {

        public CameraStorageConfig config;


        public CarCameraStorageResult(JSONObject jsonObj) throws JSONException {
            super(jsonObj);

            config = parseConfig(jsonObj);
        }

        public static CameraStorageConfig parseConfig(JSONObject jsonObj) {
            CameraStorageConfig config = new CameraStorageConfig();
            JSONObject object = jsonObj.optJSONObject("data");

            if (object != null) {
                config.sMode = object.optInt("s_mode");
                config.token = object.optString("token");
                List<String> keys = new ArrayList<String>();
                JSONArray jsonArray = object.optJSONArray("keys");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    keys.add(jsonArray.optString(i));
                }
                config.keys = keys;
            } else {
                // With no data object the whole config is null, so callers must null-check it. A
                // data object without a keys array gives an empty keys list instead.
                config = null;
            }

            return config;
        }

        public static class CameraStorageConfig {
            public int sMode;
            public String token;
            public List<String> keys;
        }

    }

}
