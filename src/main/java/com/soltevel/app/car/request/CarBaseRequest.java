package com.soltevel.app.car.request;

import com.base.sdk.net.http.ApiRequest;
import com.soltevel.app.car.common.ServerUrls;

/**
 * Base of the app's *.html requests: the path is relative to ServerUrls.getApiUrl, and the
 * parameters go in a POST body.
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
    protected int getMethod() {
        return 2;
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
