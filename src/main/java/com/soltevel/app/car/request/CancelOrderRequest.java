/*
 * Sends a cancel action for order ddid to /api/use_car.php, with an optional reason text and
 * reason id, and reads the reply's data object into a PayOrderDetail. createResult delegates to
 * createResponse, whose CancelOrderResponse fills the detail from the charge, discount, distance
 * and time keys.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.PayOrderDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderRequest extends CarApiRequest {
    private int reasonId;
    private String reason;
    private String ddId;


    @Override
    protected ResponseResult createResult(JSONObject obj) throws JSONException {
        return createResponse(obj);
    }

    public CancelOrderRequest(String ddId, int reasonId, String reason) {
        super("/api/use_car.php");
        this.ddId = ddId;
        this.reasonId = reasonId;
        this.reason = reason;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.add("action", "cancel");
        params.add("ddid", ddId);
        // TextUtils.isEmpty covers both null and "", so either one leaves reason out.
        if(!TextUtils.isEmpty(reason))
            params.add("reason", reason);
        // -1 stands for no reason id. For example, new CancelOrderRequest(id, -1, "late") sends
        // only reason, while a reasonId of 3 also sends reason_id=3.
        if(reasonId != -1)
            params.put("reason_id", reasonId);
        return params;
    }

    protected CancelOrderResponse createResponse(JSONObject obj) throws JSONException {
        return new CancelOrderResponse(obj);
    }

    public class CancelOrderResponse extends ResponseResult {

        public final PayOrderDetail orderDetail;

        public CancelOrderResponse(JSONObject object) throws JSONException {
            super(object);
            JSONObject obj = object.optJSONObject("data");

            // Created before the null check, so orderDetail is never null. A missing data object
            // leaves its fields at their defaults, and absent keys read as "".
            orderDetail = new PayOrderDetail();
            if (null != obj) {

                orderDetail.postStr = obj.optString("post_str");
                orderDetail.chargeDistance = obj.optString("charge_distance");
                orderDetail.chargeMin = obj.optString("charge_min");
                orderDetail.chargeTotal = obj.optString("charge_total");

                orderDetail.chargeActual = obj.optString("charge_actual");
                orderDetail.shewei = obj.optString("shewei");

                orderDetail.couponDiscount = obj.optString("youhui_coupon");
                orderDetail.balanceDiscount = obj.optString("youhui_yuee");

                orderDetail.distance = obj.optString("distance");
                orderDetail.totalTime = obj.optString("total_time");
            }
        }
    }
}
