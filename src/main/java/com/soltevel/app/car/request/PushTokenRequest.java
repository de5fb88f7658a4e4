/*
 * Registers a push token with "/token/register-push.html", always sending "type" as "2" along with
 * the token. "action" is sent only when the two-argument constructor receives a non-empty value.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class PushTokenRequest extends CarBaseRequest {
    private String token;
    /**
     * The one-argument constructor leaves this null, so no "action" is sent.
     */
    private String action;

    public PushTokenRequest(String token) {
        super("/token/register-push.html");
        this.token = token;
    }

    public PushTokenRequest(String token, String action) {
        super("/token/register-push.html");
        this.token = token;
        this.action = action;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams clientParams = super.buildClientParams();
        clientParams.put("type", "2");
        clientParams.put("token", token);
        if (!TextUtils.isEmpty(action))
            clientParams.put("action", action);
        return clientParams;
    }
}
