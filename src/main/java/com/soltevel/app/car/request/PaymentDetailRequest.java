/*
 * Loads one self-service payment record by id and parses it into a PayOrderInfo with amounts,
 * channels, status and an operation history. buildClientParams sends "id" only when recordId is
 * non-empty. The response builds detail only when "data" is present. It then turns each object in
 * "operation_record" into a NameValuePair of time and description.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.NameValuePair;
import com.soltevel.app.car.entity.PayOrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailRequest extends CarServiceRequest {

	public class PaymentDetailResponse extends ResponseResult {

		public PayOrderInfo detail;

		public PaymentDetailResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject != null) {
				// detail is null when the reply has no "data" object, so callers must check it
				// before use.
				detail = new PayOrderInfo();
				detail.id = jsonObject.optString("id");
				detail.tripId = jsonObject.optString("dd_id");
				detail.title = jsonObject.optString("name");
				// The three amounts use optDouble and become NaN when missing. The status is
				// stored in orderType as an int that defaults to 0.
				detail.amount = jsonObject.optDouble("money");
				detail.payAmount = jsonObject.optDouble("pay_money");
				detail.refundAmount = jsonObject.optDouble("refund_money");
				detail.payDesc = jsonObject.optString("pay_channel");
				detail.refundDesc = jsonObject.optString("refund_channel");
				detail.time = jsonObject.optString("time");
				detail.orderType = jsonObject.optInt("status");
				detail.statusText = jsonObject.optString("status_desc");
				detail.wxpayDesc = jsonObject.optString("wx_desc");
				detail.alipayDesc = jsonObject.optString("zfb_desc");
				JSONArray jsonArray = jsonObject.optJSONArray("operation_record");
				if (jsonArray != null) {
					// records is only assigned here when "operation_record" is an array.
					// Otherwise this constructor does not touch it.
					detail.records = new ArrayList<>();
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						// Array entries that are not objects are skipped, so records can hold
						// fewer items than the array. For example, three entries where one is a
						// string give two pairs.
						JSONObject recordObj = jsonArray.optJSONObject(i);
						if (recordObj != null) {
							NameValuePair nameValuePair = new NameValuePair();
							nameValuePair.name = recordObj.optString("time");
							nameValuePair.value = recordObj.optString("desc");
							detail.records.add(nameValuePair);
						}
					}
				}
			}
		}
	}
	/**
	 * This field is public and is read when buildClientParams runs, so changing it before the
	 * request is built changes the id that is sent.
	 */
	public String recordId;

	public PaymentDetailRequest(String recordId) {
		super("/zzjf/self-service-payment-detail.html");
		this.recordId = recordId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		if (!TextUtils.isEmpty(recordId)) {
			params.put("id", recordId);
		}
		return params;
	}

	protected PaymentDetailResponse createResponse(JSONObject json) throws JSONException {
		return new PaymentDetailResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
