/*
 * Reuses AroundPointRequest2's params and parsing for the car-change list; only the action and the
 * result class differ.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the points where the car may be changed during a trip. Sent as AroundPointRequest2 with
 * the action change.
 */
public class ChangeAroundPointRequest extends AroundPointRequest2 {

    public ChangeAroundPointRequest(double longitude, double latitude, String city, String address) {
        // Passes null and 0 for the three values after latitude and null for the last, so only the
        // position, city and address come from the caller.
        super(longitude, latitude, null, 0, 0, city, address, null);
    }

    @Override
    protected String getAction() {
        return "change";
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new ChangeAroundPointResponse(json);
    }

    /**
     * A distinct result type; AroundPointResponse's parsing is unchanged.
     */
    public static class ChangeAroundPointResponse extends AroundPointResponse {
        public ChangeAroundPointResponse(JSONObject json) throws JSONException {
            super(json);
        }
    }
}
