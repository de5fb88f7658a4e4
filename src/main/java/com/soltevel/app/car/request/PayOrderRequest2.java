/*
 * Loads the trip payment summary for a pay id and method, sending the fixed "type" value "tour" to
 * the endpoint it shares with PayFineRequest. PayOrderResponse always creates a PayOrderDetail.
 * When "data" is present, it copies charges, discounts, distances, payment channel texts, fees and
 * activity data into it.
 */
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

	public class PayOrderResponse extends ResponseResult {

		public final PayOrderDetail detail;

		public PayOrderResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			detail = new PayOrderDetail();
			if (data != null) {
				// Every string field uses optString, so a missing key gives an empty string rather
				// than null.
				detail.postStr = data.optString("post_str");
				detail.chargeDistance = data.optString("charge_distance");
				detail.chargeMin = data.optString("charge_min");
				detail.chargeTotal = data.optString("charge_total");
				detail.chargeActual = data.optString("charge_actual");
				detail.shewei = data.optString("shewei");
				detail.couponDiscount = data.optString("youhui_coupon");
				detail.balanceDiscount = data.optString("youhui_yuee");
				detail.distance = data.optString("distance");
				detail.totalTime = data.optString("total_time");

				detail.creditCardDesc = data.optString("card_desc");
				detail.alipayDesc = data.optString("zfb_desc");
				detail.wxpayDesc = data.optString("wx_desc");

				// creditCardFlag and activityType default to 0 when their keys are missing.
				detail.creditCardFlag = data.optInt("card_gray");
				// The fee, price and activity amounts use optDouble with no fallback, so a missing
				// key gives NaN. Check with Double.isNaN before summing or formatting. For
				// example, a reply without "dd_park_fee" leaves parkingFee as NaN.
				detail.reserveFee = data.optDouble("dd_yd_fee");
				detail.parkingFee = data.optDouble("dd_park_fee");
				detail.dynPrice = data.optDouble("dyn_price");
				detail.bjmpPrice = data.optDouble("bjmp_price");

				detail.mileageSpeciPriceDes = data.optString("mileage_speciprice_des");
				detail.timeSpeciPriceDes  = data.optString("time_speciprice_des");

				detail.activityTitle = data.optString("activity_title");
				detail.activityMoney  = data.optDouble("activity_money");
				detail.activityUrl = data.optString("activity_url");

				detail.activityType = data.optInt("activity_type");
				detail.activityRule = data.optString("activity_rule");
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
