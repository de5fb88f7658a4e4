/*
 * Posts the report action with the order's ddid and askCode, and reads the reply's data into a
 * PromotionInfo. The uid and key passed in are put after CarBaseRequest's, under the same names,
 * so they replace the stored user's values for this request only.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.PromotionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the state (askCode) of an order from its share page. Sent to
 * /share/get-share-contents.html, the share page's request, with the action report. The answer
 * carries the promotion (data's title, content and url).
 */
public class ReportOrderRequest extends CarBaseRequest {
    private final String uid;
    private final String key;
    private final int askCode;
    private final String orderId;

    public ReportOrderRequest(String uid, String key, int askCode, String orderId) {
        super("/share/get-share-contents.html");
        this.uid = uid;
        this.key = key;
        this.askCode = askCode;
        this.orderId = orderId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "report");
        params.put("uid", uid);
        params.put("key", key);
        // askCode is sent as a number; no range is checked here.
        params.put("ask_code", askCode);
        params.put("ddid", orderId);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new ReportOrderResult(json);
    }

    /** promotion stays null when data is missing. */
    public static class ReportOrderResult extends ResponseResult {
        public PromotionInfo promotion;

        public ReportOrderResult(JSONObject json) throws JSONException {
            super(json);
            JSONObject dataObj = json.optJSONObject("data");
            // With data present, a missing title, content or url reads as an empty string, not
            // null.
            if (dataObj != null) {
                promotion = new PromotionInfo();
                promotion.title = dataObj.optString("title");
                promotion.content = dataObj.optString("content");
                promotion.url = dataObj.optString("url");
            }
        }
    }
}
