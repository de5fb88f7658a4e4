/*
 * Loads the deposit history from "/car/deposit-list.html". buildClientParams is not overridden, so
 * no parameters are added here. Each object in the reply's "data" array becomes a Reward.
 * createResult goes through createResponse, so a subclass can swap the response type.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Reward;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositListRequest extends CarServiceRequest {

    public DepositListRequest() {
        super("/car/deposit-list.html");
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    protected DepositListResponse createResponse(JSONObject json) throws JSONException {
        return new DepositListResponse(json);
    }

    public class DepositListResponse extends ResponseResult {
        /**
         * This list is never null. It is empty when "data" is missing, not an array or empty.
         */
        public List<Reward> deposits = new ArrayList<Reward>();

        public DepositListResponse(JSONObject json) throws JSONException {
            super(json);

            JSONArray arr = json.optJSONArray("data");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.optJSONObject(i);
                    // Non-object entries are skipped, so deposits can be shorter than the array.
                    if (jo != null) {
                        Reward reward = new Reward();
                        reward.rewardName = jo.optString("title");
                        // A missing "deposit" reads as NaN and a missing "timestamp" as 0.
                        // "method" goes into source and "sign" into remark.
                        reward.amount = jo.optDouble("deposit");
                        reward.timestamp = jo.optLong("timestamp");
                        reward.source = jo.optString("method");
                        reward.remark = jo.optString("sign");
                        deposits.add(reward);
                    }
                }
            }
        }
    }
}
