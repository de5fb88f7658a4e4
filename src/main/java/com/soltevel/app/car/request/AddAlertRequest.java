/*
 * Sends wd_str to the alert endpoint on top of the superclass parameters, leaving it out when null
 * or empty; no response parsing is overridden.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

/**
 * 网点提示信息接口
 */
public class AddAlertRequest extends CarApiRequest {
    public String wdStr;

    public AddAlertRequest(String wdStr) {
        super("/api/add_alert.php");
        this.wdStr = wdStr;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        if (!TextUtils.isEmpty(this.wdStr)) params.put("wd_str", wdStr);
        return params;
    }
}
