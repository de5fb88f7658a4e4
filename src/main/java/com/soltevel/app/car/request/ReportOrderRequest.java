package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

/**
 * Reports the state (askCode) of an order from its share page. Sent to
 * /share/get-share-contents.html, the share page's request, with the action report.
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
        params.put("ask_code", askCode);
        params.put("ddid", orderId);
        return params;
    }
}
