/*
 * Sends an ApiRequest on the shared blocking client and returns the ResponseResult that its
 * callback stored in lastResult. It inherits executeWith and the static setup from HttpManager, so
 * init must run first.
 */
package com.base.sdk.net.http;

import com.base.sdk.net.http.ResponseResult.ResultCallback;

public class SyncHttpClient extends HttpManager {
    protected ResultCallback resultListener;
    protected ResponseResult lastResult;

    public SyncHttpClient() {
        this.resultListener = new ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                lastResult = result;
            }
        };
    }

    public ResponseResult executeSync(ApiRequest request) {
        request.setResponseHandler(new SyncApiResponseHandler(request, this.resultListener));

        executeWith(request, syncClient);
        return this.lastResult;
    }
}
