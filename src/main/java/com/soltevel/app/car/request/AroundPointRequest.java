/*
 * Queries a point using a full URL supplied by the caller and parses the reply into a NearbyPoint
 * whose location holds an AroundPoint. The constructor takes the whole URL, and getFullUrl returns
 * it unchanged. createResult builds an AroundPointResponse, which copies the car id and each
 * wd_info key into typed fields.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.NearbyPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class AroundPointRequest extends CarBaseRequest {
	/**
	 * Holds the URL given to the constructor so that getFullUrl can return it exactly as passed.
	 */
	private final String fullUrl;

	public AroundPointRequest(String fullUrl) {
        super(fullUrl);
        this.fullUrl = fullUrl;
	}

	@Override
	public String getFullUrl() {
		return fullUrl;
	}

	public static class AroundPointResponse extends ResponseResult {
		public NearbyPoint carInfo;

		public AroundPointResponse(JSONObject json) throws JSONException {
			super(json);
			// carInfo stays null when json is null or has no "data" object. carInfo.location is
			// set only when "wd_info" is present, so callers must check both levels.
			if (json != null) {
				JSONObject info = json.optJSONObject("data");
				if (info != null) {
					carInfo = new NearbyPoint();
					carInfo.name = info.optString("car_id");
					JSONObject wdInfo = info.optJSONObject("wd_info");

					if (wdInfo != null) {
						AroundPoint point = new AroundPoint();
						point.pointId = wdInfo.optString("id");
						point.number = wdInfo.optString("bianhao");
						point.name = wdInfo.optString("name");
						point.status = wdInfo.optInt("status");
						point.areaId = wdInfo.optString("area");
						// provinceId is read as an int and defaults to 0 when missing, while the
						// city, district and street ids stay strings.
						point.provinceId = wdInfo.optInt("province");
						point.cityId = wdInfo.optString("wd_city_id");
						point.districtId = wdInfo.optString("wd_district_id");
						point.streetId = wdInfo.optString("wd_street_id");
						point.address = wdInfo.optString("addr");
						// Coordinates default to 0 rather than NaN when a key is missing or not
						// numeric. For example, a reply without "addr_jing" gives a longitude of
						// 0.0.
						point.longitude = wdInfo.optDouble("addr_jing", 0);
						point.latitude = wdInfo.optDouble("addr_wei", 0);
						point.walkAddr = wdInfo.optString("walkaddr");
						point.walkLongitude = wdInfo.optDouble("walkaddr_jing", 0);
						point.walkLatitude = wdInfo.optDouble("walkaddr_wei", 0);
						point.driveAddr = wdInfo.optString("driveaddr");
						point.driveLongitude = wdInfo.optDouble("driveaddr_jing", 0);
						point.driveLatitude = wdInfo.optDouble("driveaddr_wei", 0);
						point.parkingNum = wdInfo.optInt("cw_num");
						point.availableNum = wdInfo.optInt("car_avail_num");
						point.desc = wdInfo.optString("wd_desc");
						point.managerName = wdInfo.optString("fuzeren_name");
						point.managerPhone = wdInfo.optString("fuzeren_phone");
						point.valid = wdInfo.optInt("valid");

						point.tejiaFlag = wdInfo.optInt("tejia_flag");

						point.syhFlag = wdInfo.optInt("syh_flag");
						point.maxDistance = wdInfo.optString("max_distance");
						point.syhPFlag = wdInfo.optInt("change_car_flag");
						point.panoramaUrl = wdInfo.optString("real_h5_url");
						point.wdFloor = wdInfo.optString("wd_floor");
						point.syhRecCw = wdInfo.optString("syh_rec_cw");
						carInfo.location = point;


					}
				}
			}
		}
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return new AroundPointResponse(json);
	}

}
