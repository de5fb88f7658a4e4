/*
 * Asks "/feedbacknew/unread-quantity.html" for an unread count and exposes it from
 * "data.opinion_unread". createResult builds the response directly.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadQuantityRequest extends CarServiceRequest {
    public UnreadQuantityRequest() {
        super("/feedbacknew/unread-quantity.html");
    }

    @Override
    protected RequestParams buildClientParams() {
        // This override adds nothing and returns the parameters from super unchanged.
        return super.buildClientParams();
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new UnreadQuantityResponse(json);
    }

    public class UnreadQuantityResponse extends ResponseResult {
        public int unreadCount;

        public UnreadQuantityResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                // unreadCount is 0 both when "data" is missing and when the key is missing, so 0
                // cannot tell a true zero from an incomplete reply. A numeric string such as "3"
                // is converted to 3.
                unreadCount = jsonObject.optInt("opinion_unread");
            }
        }
    }
}
