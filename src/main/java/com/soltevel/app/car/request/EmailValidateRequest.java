/*
 * Adds type, email and status to CarBaseRequest's uid and key. createResult is not overridden, so
 * the reply is parsed as ApiRequest parses it by default.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

/**
 * Sends the validation mail that binds (or rebinds) the user's email; status is the screen's
 * binding state. Shares /customer/change-profile.html with ChangeProfileRequest; the type email
 * selects it.
 */
public class EmailValidateRequest extends CarBaseRequest {
    private final String email;
    private final String status;

    public EmailValidateRequest(String email, String status) {
        super("/customer/change-profile.html");
        this.email = email;
        this.status = status;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // email and status are put as given, with no empty check.
        params.put("type", "email");
        params.put("email", email);
        params.put("status", status);
        return params;
    }
}
