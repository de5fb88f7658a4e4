/*
 * Asks "/ar/find-goods.html" for the goods image tied to a beacon, sending the beacon name and
 * system version. It returns the image URL found in "data.goods_img_url". createResult delegates
 * to createResponse, which logs the raw reply before parsing.
 */
package com.soltevel.app.car.request;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FindGoodsRequest extends CarServiceRequest {
    public String beaconName;
    public String systemVersion;

    public FindGoodsRequest(String beaconName, String systemVersion) {
        super("/ar/find-goods.html");
        this.beaconName = beaconName;
        this.systemVersion = systemVersion;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams clientParams = super.buildClientParams();
        // Both values are sent as given, with no emptiness check.
        clientParams.put("beacon_name", beaconName);
        clientParams.put("systemversion", systemVersion);
        return clientParams;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    protected FindGoodsResponse createResponse(JSONObject json) throws JSONException {
        // The full reply is logged at debug level on every response, and this does not affect
        // parsing.
        Log.d("APIARLookingTreasure", "parseResponse: " + json.toString());
        return new FindGoodsResponse(json);
    }

    public class FindGoodsResponse extends ResponseResult {
        public String goodsImgUrl;

        public FindGoodsResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject jsonObject = json.optJSONObject("data");
            // goodsImgUrl stays null when "data" is missing and becomes "" when only the key is
            // missing, so callers should check for both.
            if (jsonObject != null) {
                goodsImgUrl = jsonObject.optString("goods_img_url");
            }
        }
    }
}
