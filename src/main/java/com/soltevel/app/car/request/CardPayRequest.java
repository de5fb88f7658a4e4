/*
 * Works the same way as the zfb payment request, but with method card. It posts type and an
 * optional pay_id to /api/use_car_pay_exec.php and reads h5_url, h5_title and activity_id from the
 * reply's data object.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayRequest extends CarApiRequest {


    private String payId;
    private String type;

    @Override
    protected ResponseResult createResult(JSONObject obj) throws JSONException {
        return createResponse(obj);
    }

    public CardPayRequest(String type,String payId) {
        super("/api/use_car_pay_exec.php");
        this.type = type;
        this.payId = payId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params =  super.buildClientParams();
        // Only the pay_id line is under this if; type and method are added in every case.
        if (!TextUtils.isEmpty(payId))
        params.add("pay_id", payId);
        params.add("type", type);
        params.add("method", "card");
        return params;
    }

    protected CardPayResponse createResponse(JSONObject obj) throws JSONException {
        return new CardPayResponse(obj);
    }

    public class CardPayResponse extends ResponseResult {

        public String h5Url;
        public String h5Title;
        public String activityId;

        public CardPayResponse(JSONObject object) throws JSONException {
            super(object);
            JSONObject obj = object.optJSONObject("data");
            // With no data object the three fields stay null; absent keys inside it give "".
            if (null != obj) {
                h5Url = obj.optString("h5_url");
                h5Title = obj.optString("h5_title");
                activityId = obj.optString("activity_id");
            }
        }
    }
}
