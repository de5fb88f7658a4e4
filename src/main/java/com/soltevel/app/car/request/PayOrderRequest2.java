package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.PayOrderDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 付款。
 * 
 */
public class PayOrderRequest2 extends CarApiRequest {
	private String payId;
	private String method;

	/**
	 * Parsed payment breakdown for a trip order. detail is never null; without a "data" object all
	 * its fields stay at their defaults.
	 */
	public class PayOrderResponse extends ResponseResult {

		public final PayOrderDetail detail;

		public PayOrderResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject optJSONObject = json.optJSONObject("data");
			detail = new PayOrderDetail();
			if (optJSONObject != null) {
				detail.postStr = optJSONObject.optString("post_str");
				detail.chargeDistance = optJSONObject.optString("charge_distance");
				detail.chargeMin = optJSONObject.optString("charge_min");
				detail.chargeTotal = optJSONObject.optString("charge_total");
				detail.chargeActual = optJSONObject.optString("charge_actual");
				detail.shewei = optJSONObject.optString("shewei");
				detail.couponDiscount = optJSONObject.optString("youhui_coupon");
				detail.balanceDiscount = optJSONObject.optString("youhui_yuee");
				detail.distance = optJSONObject.optString("distance");
				detail.totalTime = optJSONObject.optString("total_time");

				detail.creditCardDesc = optJSONObject.optString("card_desc");
				detail.alipayDesc = optJSONObject.optString("zfb_desc");
				detail.wxpayDesc = optJSONObject.optString("wx_desc");

				// A missing numeric key gives 0 from optInt but NaN from optDouble. Check the fee,
				// price and money fields with isNaN before doing arithmetic or showing them.
				detail.creditCardFlag = optJSONObject.optInt("card_gray");
				detail.reserveFee = optJSONObject.optDouble("dd_yd_fee");
				detail.parkingFee = optJSONObject.optDouble("dd_park_fee");
				detail.dynPrice = optJSONObject.optDouble("dyn_price");
				detail.bjmpPrice = optJSONObject.optDouble("bjmp_price");

				detail.mileageSpeciPriceDes = optJSONObject.optString("mileage_speciprice_des");
				detail.timeSpeciPriceDes  = optJSONObject.optString("time_speciprice_des");

				detail.activityTitle = optJSONObject.optString("activity_title");
				detail.activityMoney  = optJSONObject.optDouble("activity_money");
				detail.activityUrl = optJSONObject.optString("activity_url");

				detail.activityType = optJSONObject.optInt("activity_type");
				detail.activityRule = optJSONObject.optString("activity_rule");
			}
		}
	}

	public PayOrderRequest2(String payId, String method) {
		super("/api/use_car_pay.php");
		this.payId = payId;
		this.method = method;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("pay_id", payId);
		params.put("method", method);
		// This fixed "type" is the only parameter that differs from PayFineRequest, which posts to
		// the same endpoint.
		params.put("type", "tour");
		return params;
	}

	protected PayOrderResponse createResponse(JSONObject json) throws JSONException {
		return new PayOrderResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
