/*
 * Queries whether the deposit can be returned, reading a flag, a tour id and a description from
 * "data". Only the base parameters are sent.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDepositQueryRequest extends CarServiceRequest {

	public class ReturnDepositQueryResponse extends ResponseResult {
		public int flag;
		public String tourId;
		/**
		 * desc starts as an empty string, so it is not null even when "data" is missing. tourId
		 * has no such default.
		 */
		public String desc = "";

		public ReturnDepositQueryResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				flag = data.optInt("flag");
				tourId = data.optString("tour_id");
				desc = data.optString("desc");
			}
		}
	}

	public ReturnDepositQueryRequest() {
		super("/car/query-return-deposit.html");
	}

	protected ReturnDepositQueryResponse createResponse(JSONObject json) throws JSONException {
        return new ReturnDepositQueryResponse(json);
    }

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
