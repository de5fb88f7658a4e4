/*
 * Queries the user's deposit status and the related verification flags. Only the base parameters
 * are sent, and DepositQueryResponse copies each value from "data" into a public field. When
 * "data" is missing, every field keeps its Java default (0, 0.0 or null).
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositQueryRequest extends CarBaseRequest {

	public class DepositQueryResponse extends ResponseResult {
		public int flag;
		public int pay;
		public String desc;
		public double deposit;
		public int sesameCreditFlag;
		public int idCardAuthEnable;
		public int idCardAuth;
		public int creditCardFlag;
		public int csfFlag;
		public int sesameCredit;


		public DepositQueryResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				flag = data.optInt("flag");
				// pay defaults to -1 so that a missing "pay" key can be told apart from a value of
				// 0. The other ints default to 0.
				pay = data.optInt("pay", -1);
				desc = data.optString("desc");
				// optDouble yields NaN when "deposit" is missing.
				deposit = data.optDouble("deposit");
				sesameCreditFlag = data.optInt("sesame_credit_flag");
				idCardAuthEnable = data.optInt("cs_id_card_auth_enable");
				idCardAuth = data.optInt("cs_id_card_auth");
				creditCardFlag = data.optInt("credit_card_flag");
				csfFlag = data.optInt("csf_flag");
				sesameCredit = data.optInt("sesame_credit");
			}
		}
	}

	public DepositQueryRequest() {
		super("/car/query-deposit.html");
	}

	protected DepositQueryResponse createResponse(JSONObject json) throws JSONException {
        return new DepositQueryResponse(json);
    }

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
