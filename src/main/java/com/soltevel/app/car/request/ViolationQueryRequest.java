/*
 * Fetches records for order ddid through action weizhang on /api/use_car.php. It turns each
 * element of the reply's data array into a ViolationRecord2 holding time, address, behavior,
 * points, fine and status. createResult reaches ViolationQueryResponse through createResponse.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.ViolationRecord2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolationQueryRequest extends CarApiRequest {
    private String ddId;
    /**
     * Constant in practice; nothing reassigns it.
     */
    private String action = "weizhang";

    @Override
    protected ResponseResult createResult(JSONObject obj) throws JSONException {
        return createResponse(obj);
    }

    public ViolationQueryRequest(String ddId) {
        super("/api/use_car.php");
        this.ddId = ddId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params =  super.buildClientParams();
        params.add("ddid", ddId);
        params.add("action", action);
        return params;
    }

    protected ViolationQueryResponse createResponse(JSONObject obj) throws JSONException {
        return new ViolationQueryResponse(obj);
    }

    public class ViolationQueryResponse extends ResponseResult {

        /**
         * Final and created at declaration, so a missing data array yields an empty list.
         */
        public final List<ViolationRecord2> violations = new ArrayList<ViolationRecord2>();

        public ViolationQueryResponse(JSONObject object) throws JSONException {
            super(object);
            JSONArray array = object.optJSONArray("data");
            if(null != array){
                for(int i=0;i<array.length();i++){
                    // A record is created for every index but is added only inside the null check.
                    ViolationRecord2 record = new ViolationRecord2();
                    // The cast throws ClassCastException when an element is not a JSON object.
                    // That ends the whole parse rather than skipping the element as the other list
                    // requests do.
                    JSONObject obj = (JSONObject) array.get(i);
                    if (null != obj) {
                        record.happenTime =obj.optString("happen_time");
                        record.happenAddress =obj.optString("happen_addr");
                        record.happenAction =obj.optString("behavior");
                        // points and fine come from the koufen and fakuan keys and are kept as
                        // strings, so no numeric parsing happens here.
                        record.points =obj.optString("koufen");
                        record.fine =obj.optString("fakuan");
                        record.status =obj.optString("status");
                        violations.add(record);
                    }
                }
            }
        }
    }


}
