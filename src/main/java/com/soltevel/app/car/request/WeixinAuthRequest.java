/*
 * Sends an authorization code to the weixin-auth endpoint on top of the base service parameters.
 * The path is a public static field shared by every instance.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

public class WeixinAuthRequest extends CarServiceRequest {

    public String code;
    public static String weixinAuthPath = "/wei-xin/weixin-auth.html";

    public WeixinAuthRequest(String code) {
        super(weixinAuthPath);
        this.code = code;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("code", code);
        return params;
    }

}
