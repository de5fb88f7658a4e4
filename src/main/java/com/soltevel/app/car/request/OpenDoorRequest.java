/*
 * Asks the server about the order's door unit and returns it as a DoorInfo. buildClientParams adds
 * the action and the order id, under the name ddid, to CarApiRequest's params. OpenDoorResponse
 * copies data's supported, name and door_id into the DoorInfo it always creates.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the order's car opens over Bluetooth, and the door unit to talk to. Shares
 * /api/use_car.php with OpenCarRequest; the action door selects it.
 */
public class OpenDoorRequest extends CarApiRequest {
    private final String orderId;

    public OpenDoorRequest(String orderId) {
        super("/api/use_car.php");
        this.orderId = orderId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "door");
        params.put("ddid", orderId);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new OpenDoorResponse(json);
    }

    /**
     * doorInfo is never null; without data supported is 0.
     */
    public static class OpenDoorResponse extends ResponseResult {
        public final DoorInfo doorInfo = new DoorInfo();

        public OpenDoorResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.optJSONObject("data");
            // With data present, a missing name or door_id reads as an empty string. Without data,
            // both stay null and supported stays 0.
            if (data != null) {
                doorInfo.supported = data.optInt("supported");
                doorInfo.name = data.optString("name");
                doorInfo.doorId = data.optString("door_id");
            }
        }

        /**
         * supported 1: the car opens over Bluetooth; name is the device to scan for.
         */
        public static class DoorInfo implements Serializable {
            public int supported;
            public String name;
            public String doorId;
        }
    }
}
