/*
 * Extends LicenseInfoRequest's form with the idcard and username given here, so the call goes to
 * the same place with the same uid and key plus these two fields.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

/**
 * Asks for the user's auth info (licence and ID photos, status) as LicenseInfoRequest does, with
 * the given idcard and username beside the signed-in user's uid and key.
 */
public class AuthInfoRequest extends LicenseInfoRequest {
    private final String idcard;
    private final String username;

    public AuthInfoRequest(String idcard, String username) {
        this.idcard = idcard;
        this.username = username;
    }

    @Override
    protected RequestParams buildClientParams() {
        // The parent's params are built first, so its fields stay in the form and these two are
        // added under their own names.
        RequestParams params = super.buildClientParams();
        params.put("idcard", idcard);
        params.put("username", username);
        return params;
    }
}
