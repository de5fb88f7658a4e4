/*
 * Requests the camera photos for one order id from "/tour/get-car-camera.html" and splits the
 * reply into pictures taken before and after. The id goes out as "ddid". The response reads the
 * objects "data.before" and "data.after" and copies their keys "0_p" through "5_p" into two lists.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCameraRequest extends CarServiceRequest {

    private String ddId;

    public CarCameraRequest(String ddId) {
        super("/tour/get-car-camera.html");
        this.ddId = ddId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams vars = super.buildClientParams();
        // ddId is sent without an emptiness check, unlike the requests here that skip empty
        // values.
        vars.put("ddid", ddId);
        return vars;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    protected CarCameraResponse createResponse(JSONObject json) throws JSONException {
        return new CarCameraResponse(json);
    }

    public class CarCameraResponse extends ResponseResult {
        /**
         * Both lists are created at declaration, so callers get an empty list, never null, when
         * "data" or a sub-object is missing.
         */
        public List<String> beforePics = new ArrayList<String>();
        public List<String> afterPics = new ArrayList<String>();

        public CarCameraResponse(JSONObject json) throws JSONException {
            super(json);

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject before = data.optJSONObject("before");
                JSONObject after = data.optJSONObject("after");
                // Whenever a sub-object exists, its list gets exactly six entries, where index i
                // comes from key "i_p". A missing key adds "" instead of shrinking the list, so
                // positions 0 to 5 always line up.
                if (before != null) {
                    beforePics.add(before.optString("0_p"));
                    beforePics.add(before.optString("1_p"));
                    beforePics.add(before.optString("2_p"));
                    beforePics.add(before.optString("3_p"));
                    beforePics.add(before.optString("4_p"));
                    beforePics.add(before.optString("5_p"));
                }

                if (after != null) {
                    afterPics.add(after.optString("0_p"));
                    afterPics.add(after.optString("1_p"));
                    afterPics.add(after.optString("2_p"));
                    afterPics.add(after.optString("3_p"));
                    afterPics.add(after.optString("4_p"));
                    afterPics.add(after.optString("5_p"));
                }
            }

        }
    }
}
