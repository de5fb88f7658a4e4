/*
 * Requests the details of one car by id and reads the reply into final fields: location name,
 * parking floor and number, two pairs of coordinates, and a time string. createResult goes through
 * parseCarInfoResult to build a CarInfoResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoRequest extends CarApiRequest {

	private String carId;

	public CarInfoRequest(String carId) {
		super("/api/car_info.php");
		this.carId = carId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("car_id", carId);
		return params;
	};

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseCarInfoResult(json);
	}

	protected CarInfoResult parseCarInfoResult(JSONObject json)
			throws JSONException {
		return new CarInfoResult(json);
	}

	public class CarInfoResult extends ResponseResult {

		// 网点名称
		public final String wdName;
		// 车位楼层
		public final String parkFloor;
		// 车位编号
		public final String parkNum;
		// 车辆位置
		public final double latitude;
		public final double longitude;
		public final double gpsLatitude;
		public final double gpsLongitude;
		public final String time;

		public CarInfoResult(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			// An empty object stands in for a missing "data" object. The final fields must all be
			// assigned, so in that case the strings become "" and the coordinates 0.
			if (data == null) data = new JSONObject();
			wdName = data.optString("wd_name");
			parkFloor = data.optString("cw_floor");
			parkNum = data.optString("cw_bianhao");

			// car_lat/car_lng fill latitude/longitude, and lat/lng fill the gps pair. Each missing
			// value becomes 0, not NaN.
			latitude = data.optDouble("car_lat", 0);
			longitude = data.optDouble("car_lng", 0);
			gpsLatitude = data.optDouble("lat", 0);
			gpsLongitude = data.optDouble("lng", 0);
			time = data.optString("time");
		}
	}
}
