/*
 * Calls dispatchMessage directly for every message on the sending thread, skipping the Handler and
 * the interrupt check of the base postMessage.
 */
package com.base.sdk.net.http;

import android.os.Message;

import com.base.sdk.net.http.ResponseResult.ResultCallback;

public class SyncApiResponseHandler extends ApiResponseHandler {


    public SyncApiResponseHandler(ApiRequest request, ResultCallback resultListener) {
        super(request, resultListener);
    }

    @Override
    protected void postMessage(Message message) {
        dispatchMessage(message);
    }
}
