/*
 * Loads the self-service payment list and turns each object in the "data" array into a TripDetail.
 * The list field starts empty, so it is never null, and it stays empty when "data" is missing or
 * is not an array.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.TripDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListRequest extends CarServiceRequest {

	public class PaymentListResponse extends ResponseResult {

		public List<TripDetail> list = new ArrayList<TripDetail>();

		public PaymentListResponse(JSONObject json) throws JSONException {
			super(json);
			JSONArray jsonArray = json.optJSONArray("data");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJson = jsonArray.optJSONObject(i);
					if (itemJson != null) {
						// Keys are stored in TripDetail fields as follows: "types" goes to tripId,
						// "id" to startAddress, "name" to startTime, "money" to mileageKm, "time"
						// to endAddress and "status_desc" to endTime. Readers of this list must
						// use that mapping.
						TripDetail tripDetail = new TripDetail();
						tripDetail.tripId = itemJson.optInt("types");
						tripDetail.startAddress = itemJson.optString("id");
						tripDetail.startTime = itemJson.optString("name");
						tripDetail.mileageKm = itemJson.optDouble("money");
						tripDetail.status = itemJson.optInt("status");
						tripDetail.endAddress = itemJson.optString("time");
						tripDetail.endTime = itemJson.optString("status_desc");
						list.add(tripDetail);
					}
				}
			}
		}
	}

	public PaymentListRequest() {
		super("/zzjf/self-service-payment-list.html");
	}

	protected PaymentListResponse createResponse(JSONObject json) throws JSONException {
		return new PaymentListResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
