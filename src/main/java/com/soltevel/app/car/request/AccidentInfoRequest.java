/*
 * Posts an order id with action c_info to /accident/upload.html and turns the reply's data array
 * into a list of Vehicle objects. buildClientParams adds the two fields to the base parameters,
 * and createResult routes the JSON through createResponse into AccidentContactsResponse.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Vehicle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidentInfoRequest extends CarBaseRequest {
    private String orderId;
    /**
     * Fixed value; no constructor or setter changes it.
     */
    private String action = "c_info";

    @Override
    protected ResponseResult createResult(JSONObject obj) throws JSONException {
        return createResponse(obj);
    }

    public AccidentInfoRequest(String orderId) {
        super("/accident/upload.html");
        this.orderId = orderId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params =  super.buildClientParams();
        params.add("order_id", orderId);
        params.add("action", action);
        return params;
    }

    /**
     * Protected, so a subclass can override it to return another response subtype.
     */
    protected AccidentContactsResponse createResponse(JSONObject obj) throws JSONException {
        return new AccidentContactsResponse(obj);
    }

    public class AccidentContactsResponse extends ResponseResult {
        public final List<Vehicle> accidentContacts = new ArrayList<Vehicle>();

        public AccidentContactsResponse(JSONObject obj) throws JSONException {
            super(obj);
            JSONArray array = obj.optJSONArray("data");
            // A missing data array gives an empty list, and elements that are not JSON objects are
            // skipped. The keys cname, type_des and phone fill vehicleId, brand and plateNo, with
            // "" for any absent key.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        Vehicle contact = new Vehicle();
                        contact.vehicleId = object.optString("cname");
                        contact.brand = object.optString("type_des");
                        contact.plateNo = object.optString("phone");
                        accidentContacts.add(contact);
                    }
                }
            }
        }
    }
}
