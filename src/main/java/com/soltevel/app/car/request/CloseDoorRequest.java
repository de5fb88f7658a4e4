/*
 * Sends the close-door command for a car within an order by adding car_id and ddid to the
 * parameters from CarServiceRequest. It defines no result parsing of its own.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

/**
 * 关门
 * 
 */
public class CloseDoorRequest extends
		CarServiceRequest {

	private String carId;

	/**
	 * 订单id
	 */
	private String ddId;

	public CloseDoorRequest(String carId, String ddId) {
		super( "/car/close-door.html");
		this.carId = carId;
		this.ddId = ddId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("car_id", carId);
		params.put("ddid", ddId);
		return params;
	}
}
