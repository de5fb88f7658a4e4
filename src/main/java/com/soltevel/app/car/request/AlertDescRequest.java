/*
 * Fetches a text description for an alert key from "/api/get_alert_desc.php". buildClientParams
 * adds the key to the parameters from super, and createResult hands the JSON to createResponse,
 * which wraps it in an AlertDescResponse. A subclass can override createResponse to return its own
 * response type.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertDescRequest extends CarApiRequest {

    public String alertKey;

    public AlertDescRequest(String alertKey) {
        super("/api/get_alert_desc.php");
        this.alertKey = alertKey;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // When the key is null or empty, no "wd_str" is added, so only the parameters from super
        // are sent.
        if (!TextUtils.isEmpty(alertKey))
            params.put("wd_str", alertKey);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    protected AlertDescResponse createResponse(JSONObject json) throws JSONException {
        return new AlertDescResponse(json);
    }

    public class AlertDescResponse extends ResponseResult {
        public String alertDesc;

        public AlertDescResponse(JSONObject json) throws JSONException {
            super(json);

            JSONObject jsonObject = json.optJSONObject("data");
            // alertDesc stays null when "data" is missing or not an object. When "data" is present
            // but has no "msg", optString gives "".
            if (jsonObject != null) {
                alertDesc = jsonObject.optString("msg");
            }

        }
    }
}
