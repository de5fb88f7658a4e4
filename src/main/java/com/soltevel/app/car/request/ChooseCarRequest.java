/*
 * Calls the choose-car endpoint for a pickup and return location, and can name a car. The reply's
 * "data" is either an object with a summary or an array of cars. parseResult first reads the reply
 * as a plain ResponseResult. It then builds a full ChooseCarResult only for selected status codes,
 * and returns null if the JSON cannot be parsed.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Car;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCarRequest extends
		CarBaseRequest {

	/**
	 * 网点id
	 */
	private String wdId;

	/**
	 * 归还网点id
	 */
	private String retWdId;
	
	private String carId;

	/**
	 * 选车接口
	 */
	public ChooseCarRequest(String wdId, String retWdId, String carId) {
		super( "/choose-car/index.html");
		this.wdId = wdId;
		this.retWdId = retWdId;
		this.carId = carId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("wd_id", wdId);
		params.put("ret_wd_id", retWdId);
		// car_id is left out entirely when carId is null or empty, so the same request works with
		// or without a chosen car.
		if (!TextUtils.isEmpty(carId)) {
			params.put("car_id", carId);
		}
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseChooseCarResult(json);
	}
	
	@Override
	public ResponseResult parseResult(JSONObject json) {
		ResponseResult result = null;
		try {
			result = new ResponseResult(json);
			if (result.status == 0 || result.status == 1101 || result.status == 1102 || result.status == 1103) {
				result = parseChooseCarResult(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	protected ChooseCarResult parseChooseCarResult(JSONObject json)
			throws JSONException {
		return new ChooseCarResult(json);
	}

	public class ChooseCarResult extends
			ResponseResult {

		/**
		 * 违章总计
		 */
		public String illegalCount;

		public String orderId;

		/**
		 * 提示文字
		 */
		public String creditNotice;

		/**
		 * 车辆列表
		 */
		public final ArrayList<Car> cars = new ArrayList<Car>();

		public ChooseCarResult(JSONObject json)
				throws JSONException {
			super(json);
			// data is read with opt so that its type can be tested. An object fills illegalCount,
			// orderId and creditNotice. An array fills cars. Any other value, or none, leaves
			// every field unset and cars empty.
			Object data = json.opt("data");
			if (data instanceof JSONObject) {
				JSONObject dataObj = (JSONObject) data;
				illegalCount = dataObj.optString("weizhang_total");
				orderId = dataObj.optString("tour_id");
				creditNotice = dataObj.optString("msg");
			} else if (data instanceof JSONArray) {
				JSONArray dataArray = (JSONArray) data;
				for (int i = 0; i < dataArray.length(); i++) {
					// getJSONObject throws when an array entry is not an object, which aborts the
					// whole result.
					JSONObject obj = dataArray.getJSONObject(i);
					Car item = new Car();
					item.panoramaUrl = obj.optString("real_h5_url");
					item.carId = obj.optString("id");
					item.number = obj.optString("bianhao");
					item.carDesc = obj.optString("chekuan");
					item.licence = obj.optString("chepai");
					item.remainKm = obj.optString("dist_remain");
					item.discountType = obj.optInt("discount_type");
					item.discountValue = obj.optString("discount_value");
					item.pricePerKm = obj.optString("price_km");
					item.pricePerMinute = obj.optString("price_min");
					item.seats = obj.optString("seat");
					item.structure = obj.optString("xiang");
					item.imageUrl = obj.optString("che_photo");
					item.waitSeconds = obj.optLong("wait_time");
					// optDouble without a fallback gives NaN when "dyn_price" or "bjmp_price" is
					// absent.
					item.feeDiff = obj.optDouble("dyn_price");
					
					item.bjmpPrice = obj.optDouble("bjmp_price");
					item.bjmpType = obj.optInt("bjmp_flag");
					item.bjmpDesc = obj.optString("bjmp_desc");
					item.instructionUrl = obj.optString("car_real_url");
					
					// 活动
					JSONObject actObj = obj.optJSONObject("activity");
					// activityInfo stays unset when the car has no "activity" object.
					if (actObj != null) {
						Car.CarActivity activity = new Car.CarActivity();
						activity.title = actObj.optString("title");
						activity.iconUrl = actObj.optString("act_icon");
						activity.description = actObj.optString("des");
						activity.linkUrl = actObj.optString("h5_url");
						item.activityInfo = activity;
					}
					cars.add(item);
				}
			}
		}
	}
}
