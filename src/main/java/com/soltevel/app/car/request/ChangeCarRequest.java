/*
 * Sends the use-car change request that sets a new return location for an order. It adds tour_id,
 * ret_wd_id and action=ret_wd_id to the base parameters and defines no result parsing of its own.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

public class ChangeCarRequest extends CarApiRequest {

	/**
	 * 订单id
	 */
	private String tourId;

	/**
	 * 归还网点ID
	 */
	private String retWdId;

	/**
	 * 修改归还网点
	 * 
	 * @param tourId
	 *            订单id
	 * @param retWdId
	 *            归还网点id
	 */
	public ChangeCarRequest(String tourId, String retWdId) {
		super( "/api/use_car_change.php");
		this.tourId = tourId;
		this.retWdId = retWdId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("tour_id", tourId);
		params.put("ret_wd_id", retWdId);
		params.put("action", "ret_wd_id");
		return params;
	}
}
