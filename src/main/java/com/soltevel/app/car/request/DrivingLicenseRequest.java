/*
 * Requests the driving-license photo for a car by adding car_id to the parameters from
 * CarServiceRequest. The reply's image URL is read into a DrivingLicenseResult, which createResult
 * builds through parseDrivingLicenseResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取行驶证照片的接口
 * 
 */
public class DrivingLicenseRequest extends
		CarServiceRequest {

	private String carId;

	public DrivingLicenseRequest(String carId) {
		super( "/customer/driving-license-info.html");
		this.carId = carId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("car_id", carId);
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseDrivingLicenseResult(json);
	}

	protected DrivingLicenseResult parseDrivingLicenseResult(
			JSONObject json) throws JSONException {
		return new DrivingLicenseResult(json);
	}

	public class DrivingLicenseResult extends
			ResponseResult {

		public String imageUrl;

		/**
		 * imageUrl stays null when the reply has no "data" object, and is "" when data lacks
		 * "img_url". Callers therefore see two different empty states.
		 */
		public DrivingLicenseResult(JSONObject json)
				throws JSONException {
			super(json);

			JSONObject dataObj = json.optJSONObject("data");
			if (dataObj != null) {
				imageUrl = dataObj.optString("img_url");
			}
		}
	}
}
