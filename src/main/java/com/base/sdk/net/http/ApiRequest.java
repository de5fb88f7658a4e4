/*
 * Describes one API call as a relative URL, a parameter map and a list of required keys, and turns
 * it into what HttpManager.executeWith sends. getFullUrl gives the address with client query
 * fields, buildClientParams gives the parameters, and getMethod and getAuthType pick the verb and
 * the cookie check. HttpManager sets clientInfo before the URL is built. ApiResponseHandler stores
 * itself and the result callback here, then calls parseResult or buildErrorMessage to turn the
 * reply into a ResponseResult.
 */
package com.base.sdk.net.http;

import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {
    protected final String url;
    protected final Map<String, Object> params;
    protected final String[] requiredParams;
    protected JsonHttpHandler handler;
    protected HttpManager.ClientInfoProvider clientInfo;
    protected ResultCallback resultCallback;

    public ApiRequest(String url, Map<String, Object> params, String[] requiredParams) {
        this.url = url;
        this.params = params;
        this.requiredParams = requiredParams;
    }

    public void setClientInfo(HttpManager.ClientInfoProvider clientInfo) {
        this.clientInfo = clientInfo;
    }

    protected abstract String getBaseUrl();

    public String getFullUrl() {
        String fullUrl = getBaseUrl() + this.url;
        StringBuilder result = new StringBuilder();
        result.append(fullUrl);
        if (!fullUrl.contains("?"))
            result.append("?");
        else if (fullUrl.lastIndexOf("?") != fullUrl.length() - 1) {
            result.append("&");
        }

        if (this.clientInfo != null) {
            result.append(String.format("imei=%s", clientInfo.getImei()));
            result.append(String.format("&clientversion=%s", clientInfo.getClientVersion()));
            result.append(String.format("&version=%s", String.valueOf(getRequestType())));
        }
        return result.toString();
    }

    public abstract String getPath();

    /**
     * HttpManager.executeWith reads this value. 0 removes the uid cookie for getPath() before
     * sending, and 2 refuses to send unless both the uid and the session cookie exist. Other
     * values, like this default 1, skip both steps.
     */
    public int getAuthType() {
        return 1;
    }

    /**
     * 1 is GET, 2 POST, 3 PUT and 4 DELETE in HttpManager.executeWith; any other value sends
     * nothing.
     */
    protected int getMethod() {
        return 1;
    }

    /**
     * Caps how many times ApiResponseHandler resends this request after a 401 reply.
     */
    protected int getMaxRetries() {
        return 5;
    }

    public void setResponseHandler(JsonHttpHandler handler) {
        this.handler = handler;
    }

    public JsonHttpHandler getResponseHandler() {
        return this.handler;
    }

    public void setResultCallback(ResultCallback resultListener) {
        this.resultCallback = resultListener;
    }

    public ResultCallback getResultCallback() {
        return this.resultCallback;
    }

    /**
     * Entries with a null value are skipped. Strings, files, streams and ArrayLists keep their
     * type, and anything else goes through String.valueOf, so an Integer 5 becomes '5'. A file
     * that cannot be opened is logged and left out, and the request still goes ahead.
     */
    private void addParams(RequestParams clientParams) {
        if (this.params != null) {
            Iterator<String> iterator = this.params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = this.params.get(key);
                if (value != null) {
                    if ((value instanceof String)) {
                        clientParams.put(key, (String) value);
                    } else if ((value instanceof File)) {
                        try {
                            clientParams.put(key, (File) value);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if ((value instanceof InputStream)) {
                        clientParams.put(key, (InputStream) value);
                    } else if ((value instanceof ArrayList)) {
                        clientParams.put(key, (ArrayList) value);
                    } else {
                        clientParams.put(key, String.valueOf(value));
                    }
                }
            }
        }
    }

    protected final RequestParams buildParams() {
        RequestParams clientParams = new RequestParams();

        // Required keys are checked only when params is non-null and the list is non-empty.
        // containsKey accepts a key mapped to null, which addParams then drops. A missing key
        // throws IllegalArgumentException.
        if ((this.params != null) && (this.requiredParams != null) && (this.requiredParams.length > 0)) {
            for (String param : this.requiredParams) {
                if (!this.params.containsKey(param)) {
                    throw new IllegalArgumentException();
                }
            }
            addParams(clientParams);
        } else if (this.params != null) {
            addParams(clientParams);
        }

        return clientParams;
    }

    protected RequestParams buildClientParams() {
        RequestParams clientParams = buildParams();

        if (this.clientInfo != null) {
            clientParams.put("clientversion", this.clientInfo.getClientVersion());
        }
        return clientParams;
    }

    /**
     * Status 0, which ResponseResult also gives for 200, is parsed a second time through
     * createResult so a subclass can return a richer result. A JSONException, such as a missing
     * 'status' field, yields null, and ApiResponseHandler reports that as -2.
     */
    public ResponseResult parseResult(JSONObject response) {
        ResponseResult result = null;
        try {
            result = new ResponseResult(response);
            if (result.status == 0)
                result = createResult(response);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    protected ResponseResult createResult(JSONObject response) throws JSONException {
        return new ResponseResult(response);
    }

    /**
     * Starts from getErrorMessage(1) and appends detail only while isDebugMode() returns false.
     * With a throwable whose message is 'timeout' and response 'x', the result is
     * '<message>(timeout, Response = x)'; with no throwable it is '<message>(x)'.
     */
    protected String buildErrorMessage(Throwable e, String responseContent) {
        String error = HttpManager.getInfoProvider().getErrorMessage(1);
        if (e != null) {
            if (!HttpManager.getInfoProvider().isDebugMode()) {
                error = error + "(" + e.getMessage()
                        + (responseContent != null ? new StringBuilder(", Response = ")
                        .append(responseContent).toString() : "")
                        + ")";
            }
        } else if (!HttpManager.getInfoProvider().isDebugMode()) {
            error = error + "(" + responseContent + ")";
        }

        return error;
    }

    public abstract int getRequestType();
}
