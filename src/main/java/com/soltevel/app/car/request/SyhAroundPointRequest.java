/*
 * Reuses AroundPointRequest2's params and parsing with the action syh, passing cityId through and
 * adding wd_id. Only the position, city, address and cityId come from the caller; the other values
 * are null or 0.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the points a car may be returned to (syh points), optionally around a start point. Sent
 * as AroundPointRequest2 with the action syh.
 */
public class SyhAroundPointRequest extends AroundPointRequest2 {
    private final String startPointId;

    public SyhAroundPointRequest(double longitude, double latitude, String city, String address, String cityId,
            String startPointId) {
        super(longitude, latitude, null, 0, 0, city, address, cityId);
        this.startPointId = startPointId;
    }

    @Override
    protected String getAction() {
        return "syh";
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // A null or empty startPointId leaves wd_id out of the form entirely rather than sending
        // it empty.
        if (!TextUtils.isEmpty(startPointId)) params.put("wd_id", startPointId);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new SyhAroundPointResponse(json);
    }

    /**
     * A distinct result type; AroundPointResponse's parsing is unchanged.
     */
    public static class SyhAroundPointResponse extends AroundPointResponse {
        public SyhAroundPointResponse(JSONObject json) throws JSONException {
            super(json);
        }
    }
}
