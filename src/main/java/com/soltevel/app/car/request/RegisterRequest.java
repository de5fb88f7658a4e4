/*
 * Sends the phone number with its type and stage to /login/code.html, with the stage string sent
 * as action. The same class serves both stages, and the caller picks the stage through that
 * string. The three optional values are added only when they are non-empty.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

/**
 * Registers a mobile number in two stages: "register" asks for the SMS code, "check_code" sends
 * it back (with the push device token). Sent to /login/code.html as LoginCodeRequest asks for a
 * code.
 */
public class RegisterRequest extends CarBaseRequest {
    private final String mobile;
    private final String type;
    private final String stage;
    private final String code;
    private final String referralCode;
    private final String deviceToken;

    public RegisterRequest(String mobile, String type, String stage, String code, String referralCode) {
        // Passes null as the device token, so device_token is left out of the form.
        this(mobile, type, stage, code, referralCode, null);
    }

    public RegisterRequest(String mobile, String type, String stage, String code, String referralCode,
            String deviceToken) {
        super("/login/code.html");
        this.mobile = mobile;
        this.type = type;
        this.stage = stage;
        this.code = code;
        this.referralCode = referralCode;
        this.deviceToken = deviceToken;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // The mobile goes out as phone; type is always sent as given.
        params.put("phone", mobile);
        params.put("type", type);
        params.put("action", stage);
        // isEmpty drops both null and "", so a request built with an empty code sends no code
        // field at all.
        if (!TextUtils.isEmpty(code)) params.put("code", code);
        if (!TextUtils.isEmpty(referralCode)) params.put("referral_code", referralCode);
        if (!TextUtils.isEmpty(deviceToken)) params.put("device_token", deviceToken);
        return params;
    }
}
