/*
 * Turns the typed callbacks of JsonHttpHandler into one ResponseResult delivered to the request's
 * ResultCallback. The constructor links handler, request and callback both ways. A JSON object
 * reply is parsed by the request, while array, text and error replies go through handleFailure,
 * which maps them to negative statuses. Once a result is delivered the request reference is
 * cleared, so later callbacks on this handler do nothing. A 401 resend and a cancel leave it set.
 */
package com.base.sdk.net.http;

import android.text.TextUtils;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.base.sdk.net.http.ResponseResult.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseHandler extends JsonHttpHandler {
    protected ApiRequest request;
    /**
     * Counts the resends this handler instance has made after 401 replies; it is compared with the
     * request's getMaxRetries().
     */
    protected int retryCount;

    public ApiResponseHandler(ApiRequest request, ResultCallback resultListener) {
        this.request = request;
        this.request.setResultCallback(resultListener);
        this.request.setResponseHandler(this);
    }

    @Override
    public void onJsonSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (this.request != null) {
            ResultCallback callback = this.request.getResultCallback();

            // Reports -1 with getErrorMessage(1). JsonHttpHandler passes an empty object rather
            // than null for a null or 204 body. That object has no 'status' field, so parseResult
            // returns null and the reply becomes -2.
            if (response == null) {
                ResponseResult result = new ResponseResult(-1,
                        HttpManager.getInfoProvider().getErrorMessage(1));

                if (callback != null) {
                    callback.onResult(result);
                }
                if (HttpManager.debugEnabled) {
                    Log.e(HttpManager.logTag, "Fail: status = " + result.status + " message = " + result.message);
                }
            } else {
                ResponseResult result = this.request.parseResult(response);
                if (result == null) {
                    result = new ResponseResult(-2,
                            HttpManager.getInfoProvider().getErrorMessage(2));
                    if (HttpManager.debugEnabled) {
                        Log.e(HttpManager.logTag, "Fail: status = " + result.status + " message = " + result.message);
                    }
                } else {
                    // Non-zero statuses from the server also go to the global StatusListener
                    // before the callback runs.
                    if ((result.status != 0) && (HttpManager.getStatusListener() != null)) {
                        HttpManager.getStatusListener().onStatus(result.status, result.message);
                    }
                    if (HttpManager.debugEnabled) {
                        Log.i(HttpManager.logTag, "Success: status = " + result.status + " message = " + result.message);
                    }
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }

            this.request = null;
        }
    }

    /**
     * A top-level array is not an accepted reply. It goes to handleFailure with no throwable, and
     * for a success code it ends as status -3 through buildErrorMessage.
     */
    @Override
    public void onJsonArraySuccess(int statusCode, Header[] headers, JSONArray response) {
        handleFailure(statusCode, headers, null, response.toString());
    }

    /**
     * Delivers -4 with an empty message and keeps the request reference.
     */
    @Override
    public void onCancel() {
        if (this.request != null) {
            ResponseResult result = new ResponseResult(-4, "");
            ResultCallback callback = this.request.getResultCallback();
            if (callback != null)
                callback.onResult(result);
        }
    }

    @Override
    public void onJsonFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
        handleFailure(statusCode, headers, e, response.toString());
    }

    @Override
    public void onJsonArrayFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
        handleFailure(statusCode, headers, e, response.toString());
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String response, Throwable e) {
        handleFailure(statusCode, headers, e, response);
    }

    /**
     * Checks run in this order. A 407 with a ProxyAuthListener only notifies the listener and
     * delivers no result. A 401 resends through RequestExecutor while retryCount is below
     * getMaxRetries(), so with 5 the sixth 401 falls through. A 400 or 500 whose body starts with
     * '{' gives -5 or -6 carrying its 'message' field. A JSONException gives -2, and anything else
     * gives -3 from buildErrorMessage.
     */
    private void handleFailure(int statusCode, Header[] headers, Throwable e, String response) {
        if (this.request != null) {
            Log.e(HttpManager.logTag, "Fail: responseCode = " + statusCode);
            ResultCallback callback = this.request.getResultCallback();
            ResponseResult result = null;
            if ((statusCode == 407) && (HttpManager.getAuthListener() != null)) {
                HttpManager.getAuthListener().onProxyAuthRequired();
            } else {
                if ((statusCode == 401) && (this.retryCount < this.request.getMaxRetries())
                        && (HttpManager.getRequestExecutor() != null)) {
                    this.retryCount += 1;
                    HttpManager.getRequestExecutor().send(this.request, callback);
                    // Returns before clearing request, so this handler still accepts callbacks for
                    // the resend.
                    return;
                }
                if (((statusCode == 400) || (statusCode == 500)) && (!TextUtils.isEmpty(response))
                        && (response.startsWith("{"))) {
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        message = jsonObject.optString("message");
                    } catch (JSONException e1) {
                        // A body that starts with '{' but is not valid JSON leaves the message
                        // empty; the status is still -5 or -6.
                        e1.printStackTrace();
                    }

                    if (statusCode == 400) {
                        result = new ResponseResult(-5, message);
                    } else {
                        result = new ResponseResult(-6, message);
                    }
                    if (callback != null)
                        callback.onResult(result);
                } else {
                    if ((e != null) && ((e instanceof JSONException))) {
                        result = new ResponseResult(-2,
                                HttpManager.getInfoProvider().getErrorMessage(2));
                        if (callback != null)
                            callback.onResult(result);
                    } else {
                        // An empty string replaces a null body, so with no throwable the message
                        // ends in '()' rather than '(null)'.
                        if (response == null) {
                            response = "";
                        }
                        result = new ResponseResult(-3,
                                this.request.buildErrorMessage(e, response));
                        if (callback != null)
                            callback.onResult(result);
                    }
                }
            }

            if ((HttpManager.debugEnabled) && (result != null)) {
                Log.e(HttpManager.logTag, "Fail: status = " + result.status + " message = " + result.message);
            }

            this.request = null;
        }
    }
}
