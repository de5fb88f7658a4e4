/*
 * Requests one page of the customer's coupons filtered by status, using type=coupon on the
 * customer info endpoint. Each record is mapped onto a Coupon. createResult builds a
 * CouponListResult through parseCouponListResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListRequest extends
		CarBaseRequest {

	private int offset;
	private int limit;
	private int status;

	/**
	 * status is sent unchanged as the "status" parameter; no values are checked here.
	 */
	public CouponListRequest(int offset, int limit, int status) {
		super("/customer/info.html");
		this.offset = offset;
		this.limit = limit;
		this.status = status;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("type", "coupon");
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("status", status);
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseCouponListResult(json);
	}
	
	protected CouponListResult parseCouponListResult(
			JSONObject json) throws JSONException {
		return new CouponListResult(json);
	}

	public class CouponListResult extends ResponseResult {
		public final List<Coupon> coupons = new ArrayList<Coupon>();

		/**
		 * Entries in "data" that are not objects are skipped, and a missing array gives no
		 * coupons. Several Coupon fields hold differently named reply fields: title holds "uid",
		 * startTime holds "validtime", endTime holds "btime", amount holds "time_status",
		 * totalCount holds "use_limit", and usedCount holds "use_type".
		 */
		public CouponListResult(JSONObject json) throws JSONException {
			super(json);
			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject obj = dataArray.optJSONObject(i);
					if (obj != null) {
						Coupon item = new Coupon();
						item.couponId = obj.optString("id");
						item.title = obj.optString("uid");

						item.type = obj.optInt("type");
						item.couponName = obj.optString("name");
						// A missing "money" gives NaN, because optDouble has no fallback here.
						item.discount = obj.optDouble("money");
						item.startTime = obj.optLong("validtime");
						item.endTime = obj.optLong("btime");
						item.status = obj.optInt("status");
						item.remark = obj.optString("description");
						item.amount = obj.optInt("time_status");
						item.totalCount = obj.optInt("use_limit", 0);
						item.usedCount = obj.optInt("use_type");

						coupons.add(item);
					}
				}
			}
		}
	}
}
