/*
 * Asks the use-car API for cancel_times and reads the reply's data object into a fee amount, a
 * count and a list of reasons. createResult passes the JSON to parseCancelTimesResult, which
 * builds a CancelTimesResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Region;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelTimesRequest extends CarApiRequest {

	public CancelTimesRequest() {
		super("/api/use_car.php");
	}

	@Override
	protected RequestParams buildClientParams() {
		final RequestParams params = super.buildClientParams();
		params.put("action", "cancel_times");
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseCancelTimesResult(json);
	}
	
	protected CancelTimesResult parseCancelTimesResult(JSONObject json)
			throws JSONException {
		return new CancelTimesResult(json);
	}

	public class CancelTimesResult extends ResponseResult {

		/**
		 * 罚款金额
		 */
		public double ddPay;

		/**
		 * 取消次数
		 */
		public int times;
		
		public List<Region> reasons = new ArrayList<Region>();

		/**
		 * With no "data" object, ddPay and times keep their Java defaults of 0 and reasons stays
		 * empty. A missing "dd_pay" inside data gives NaN, because optDouble has no fallback here.
		 */
		public CancelTimesResult(JSONObject json) throws JSONException {
			super(json);
			JSONObject dataObj = json.optJSONObject("data");
			if (dataObj != null) {
				ddPay = dataObj.optDouble("dd_pay");
				times = dataObj.optInt("times");
				JSONArray reasonArray = dataObj.optJSONArray("reasons");
				if (reasonArray != null && reasonArray.length() > 0) {
					for (int i = 0; i < reasonArray.length(); i++) {
						Region item = new Region();
						// getJSONObject throws JSONException when a reasons entry is not an
						// object, so one bad entry makes the whole constructor fail.
						JSONObject reasonObj = reasonArray.getJSONObject(i);
						// Each reason is stored in a Region: the reason id becomes regionId and
						// the text becomes regionName.
						item.regionId = reasonObj.optInt("reason_id");
						item.regionName = reasonObj.optString("reason");
						reasons.add(item);
					}
				}
			}
		}
	}
}
