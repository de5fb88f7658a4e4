/*
 * Asks /api/use_car_pay_exec.php to run a payment with method zfb and reads back the page URL,
 * title, activity id and post string from the reply's data object. buildClientParams adds type,
 * method and an optional pay_id, and createResult hands the JSON to createResponse.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPayRequest extends CarApiRequest {
    private String payId;
    private String type;

    @Override
    protected ResponseResult createResult(JSONObject obj) throws JSONException {
        return createResponse(obj);
    }

    public AlipayPayRequest(String type, String payId) {
        super("/api/use_car_pay_exec.php");
        this.type = type;
        this.payId = payId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // A null or empty payId leaves pay_id out, while type is always sent.
        if (!TextUtils.isEmpty(payId))
            params.add("pay_id", payId);
        params.add("type", type);
        params.add("method", "zfb");
        return params;
    }

    protected AlipayPayResponse createResponse(JSONObject obj) throws JSONException {
        return new AlipayPayResponse(obj);
    }

    public class AlipayPayResponse extends ResponseResult {

        public String h5Url;
        public String h5Title;
        public String activityId;
        public String postStr;

        public AlipayPayResponse(JSONObject object) throws JSONException {
            super(object);
            JSONObject obj = object.optJSONObject("data");
            // Without a data object all four fields stay null; with one, each absent key gives an
            // empty string.
            if (null != obj) {
                h5Url = obj.optString("h5_url");
                h5Title = obj.optString("h5_title");
                activityId = obj.optString("activity_id");
                postStr = obj.optString("post_str");
            }
        }
    }

}
