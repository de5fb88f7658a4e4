/*
 * Starts a payment for an existing pay id and always asks for the "wx" method. A missing "data" or
 * "weixin_pay" object is replaced by an empty one, so reads of absent keys yield empty strings.
 * Besides the WeChat parameters, the response carries an H5 page URL, a title and an activity id.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.WxPayParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款。
 * 
 */
public class PayExecRequest extends CarApiRequest {

	public class PayExecResponse extends ResponseResult {

		public final WxPayParams weixinPay;

		public String h5Url;
		public String h5Title;
		public String activityId;
		public PayExecResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject == null) {
				// Substituting an empty object lets the reads below run unchanged and give empty
				// strings, with no null checks needed.
				jsonObject = new JSONObject();
			}
			h5Url = jsonObject.optString("h5_url");
			h5Title = jsonObject.optString("h5_title");
			activityId = jsonObject.optString("activity_id");

			JSONObject weixinPayJson = jsonObject.optJSONObject("weixin_pay");
			if (weixinPayJson == null) {
				weixinPayJson = new JSONObject();
			}
			// weixinPay is always created, so it is non-null even when the reply carries no
			// payment data.
			weixinPay = new WxPayParams();
			weixinPay.appId = weixinPayJson.optString("appid");
			weixinPay.nonceStr = weixinPayJson.optString("noncestr");
			weixinPay.packageValue = weixinPayJson.optString("package");
			weixinPay.partnerId = weixinPayJson.optString("partnerid");
			weixinPay.prepayId = weixinPayJson.optString("prepayid");
			weixinPay.timestamp = weixinPayJson.optString("timestamp");
			weixinPay.sign = weixinPayJson.optString("sign");
		}
	}

	private String type;
	private String payId;

	public PayExecRequest(String type,String payId) {
		super("/api/use_car_pay_exec.php");
		this.type = type;
		this.payId = payId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		// pay_id is left out when it is null or empty, while type and method are always put.
		if (!TextUtils.isEmpty(payId)) {
			params.put("pay_id", payId);
		}
		params.put("type", type);
		params.put("method", "wx");
		return params;
	}

	protected PayExecResponse createResponse(JSONObject json)
			throws JSONException {
		return new PayExecResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
