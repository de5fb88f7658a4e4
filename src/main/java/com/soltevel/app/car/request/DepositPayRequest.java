/*
 * Asks the server to pay a deposit of a given amount by a given method and parses the payment data
 * it returns. buildClientParams adds the amount and method to the base parameters. The response
 * branches on "pay_method": "zfb" yields a string in payUrl and "wx" fills a WxPayParams. With any
 * other value, or with no "data", both fields stay null.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.WxPayParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款。
 * 
 */
public class DepositPayRequest extends CarServiceRequest {

	public class DepositPayResponse extends ResponseResult {

		public WxPayParams weixinPay;
		public String payUrl;

		public DepositPayResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject != null) {
				String payMethod = jsonObject.optString("pay_method");
				// optString returns an empty string for a missing key, so payMethod is never null
				// here and equals cannot throw.
				if (payMethod.equals("zfb")) {
					payUrl = jsonObject.optString("post_str");
				} else if (payMethod.equals("wx")) {
					JSONObject weixinPayJson = jsonObject
							.optJSONObject("weixin_pay");
					// Each field is copied unchanged from "weixin_pay", and a missing key becomes
					// an empty string.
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
	}

	private double deposit;
	private String method;

	public DepositPayRequest(double deposit,String method) {
		super("/car/pay-deposit.html");
		this.deposit = deposit;
		this.method = method;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("deposit", deposit);
		params.put("method", method);
		return params;
	}

	protected DepositPayResponse createResponse(JSONObject json)
			throws JSONException {
		return new DepositPayResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
