/*
 * Holds a status code and a message, set either directly or read from a reply's 'status' field and
 * its 'msg' or 'message' field. Status 0 marks success, and ApiResponseHandler sets negative codes
 * for local failures.
 */
package com.base.sdk.net.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseResult {
    public int status;
    public String message;

    public ResponseResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public ResponseResult(JSONObject response) throws JSONException {
        this.status = response.getInt("status");
        // 200 is mapped to 0, so both mean success.
        if (this.status == 200) {
            this.status = 0;
        }
        this.message = response.optString("msg");
        if (TextUtils.isEmpty(this.message))
            this.message = response.optString("message");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status = " + this.status).append(" ");
        sb.append("msg = " + this.message).append(" ");
        return sb.toString();
    }

    public static interface ResultCallback {
        public void onResult(ResponseResult result);
    }
}
