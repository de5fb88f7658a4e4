package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

/**
 * Asks for the user's auth info (licence and ID photos, status) as LicenseInfoRequest does, for
 * the user given by uid and key.
 */
public class AuthInfoRequest extends LicenseInfoRequest {
    private final String uid;
    private final String key;

    public AuthInfoRequest(String uid, String key) {
        this.uid = uid;
        this.key = key;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("uid", uid);
        params.put("key", key);
        return params;
    }
}
