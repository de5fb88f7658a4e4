/*
 * Pays a self-service payment record by id, with an optional method and remark, and parses how the
 * payment is to be completed. buildClientParams always sends "id" and adds "beizhu" and "method"
 * only when they are non-empty. The response records pay_method and then fills postStr for "zfb"
 * or weixinPay for "wx".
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
public class PaymentPayRequest extends CarServiceRequest {

	public class PaymentPayResponse extends ResponseResult {

		public String payMethod;
		public String postStr;
		public WxPayParams weixinPay;

		public PaymentPayResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject == null) {
				// Returning early leaves payMethod, postStr and weixinPay all null when there is
				// no "data" object.
				return;
			}
			payMethod = jsonObject.optString("pay_method");
			// When "data" is present but the key is missing, payMethod is an empty string rather
			// than null, and neither branch runs.
			if (payMethod.equals("zfb")) {
				postStr = jsonObject.optString("post_str");
			} else if (payMethod.equals("wx")) {
				JSONObject weixinPayJson = jsonObject.optJSONObject("weixin_pay");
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
	}

	private String id;
	private String method;
	private String remark;

	/**
	 * The payId argument is stored in id and sent under the "id" key.
	 */
	public PaymentPayRequest(String payId, String method, String remark) {
		super("/zzjf/self-service-payment-pay.html");
		this.id = payId;
		this.remark = remark;
		this.method = method;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("id", id);
		if (!TextUtils.isEmpty(remark)) {
			params.put("beizhu", remark);
		}
		if (!TextUtils.isEmpty(method)) {
			params.put("method", method);
		}
		return params;
	}

	protected PaymentPayResponse createResponse(JSONObject json)
			throws JSONException {
		return new PaymentPayResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
