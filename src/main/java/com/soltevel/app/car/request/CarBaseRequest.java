/*
 * Fixes, for every subclass, the base URL, the path, the method and request type handed to
 * ApiRequest, and the uid and key that open each form. Subclasses call super.buildClientParams
 * first and then add their own fields.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ApiRequest;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;

/**
 * Base of the app's *.html requests: the path is relative to ServerUrls.getApiUrl, and the
 * parameters, with the stored user's uid and key, go in a POST body.
 */
public class CarBaseRequest extends ApiRequest {

    public CarBaseRequest(String path) {
        super(path, null, null);
    }

    @Override
    protected String getBaseUrl() {
        return ServerUrls.getApiUrl();
    }

    @Override
    public String getPath() {
        return this.url;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // Read from AppManager when the params are built, not when the request is constructed.
        params.put("uid", AppManager.getInstance().getUid());
        params.put("key", AppManager.getInstance().getUserKey());
        return params;
    }

    @Override
    protected int getMethod() {
        // The same constant for every request in this package; none of the subclasses here
        // overrides it or getRequestType.
        return 2;
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
