/*
 * Loads the fine payment details for a pay id and method. It uses the same endpoint as
 * PayOrderRequest2 and is told apart from it by the fixed "type" value "weizhang". PayFineResponse
 * creates its PayFineDetail before reading, so detail is never null. With no "data" object, its
 * fields are left unassigned.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.PayFineDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFineRequest extends CarApiRequest {
	private String payId;
	private String method;

	public class PayFineResponse extends ResponseResult {
		public final PayFineDetail detail;
		public PayFineResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			detail = new PayFineDetail();
			if (data != null) {
				detail.score = data.optString("wz_koufen");
				detail.scorePrice = data.optString("wz_koufen_yajin");
				detail.finePrice = data.optString("wz_fakuan_yajin");
				detail.payAmount = data.optString("wz_total");

				detail.creditCardDesc = data.optString("card_desc");
				detail.alipayDesc = data.optString("zfb_desc");
				detail.wxpayDesc = data.optString("wx_desc");
				// creditCardFlag comes from "card_gray" and defaults to 0. proceduresFee comes
				// from "poundage" and is NaN when that key is missing.
				detail.creditCardFlag = data.optInt("card_gray");
				detail.proceduresFee = data.optDouble("poundage");
			}
		}
	}

	public PayFineRequest(String payId, String method) {
		super("/api/use_car_pay.php");
		this.payId = payId;
		this.method = method;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		// pay_id and method are put as given, with no empty check, unlike the optional parameters
		// in the other requests.
		params.put("pay_id", payId);
		params.put("method", method);
		params.put("type", "weizhang");
		return params;
	}

	protected PayFineResponse createResponse(JSONObject json) throws JSONException {
		return new PayFineResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
