/*
 * Requests one page of break-down records for an order and parses each record into a CarDetail2
 * with its picture URLs. The constructor stores the order id, offset and limit, and
 * buildClientParams sends them with action=list. createResult builds a BreakDownListResult through
 * parseBreakDownListResult.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.CarDetail2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakDownListRequest extends
		CarBaseRequest {

	private String orderId;
	/**
	 * Always "list"; no code here changes it, so every call of this request asks for a listing.
	 */
	private String action = "list";
	private int offset;
	private int limit;

	public BreakDownListRequest(String orderId, int offset, int limit) {
		super("/break-down/upload.html");
		this.offset = offset;
		this.limit = limit;
		this.orderId = orderId;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("order_id", orderId);
		params.put("action", action);
		params.put("offset", offset);
		params.put("limit", limit);
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseBreakDownListResult(json);
	}

	protected BreakDownListResult parseBreakDownListResult(
			JSONObject json) throws JSONException {
		return new BreakDownListResult(
				json);
	}

	public class BreakDownListResult extends
			ResponseResult {
		public final List<CarDetail2> items = new ArrayList<CarDetail2>();

		/**
		 * Non-object entries in "data" are skipped. When "data" is missing, the result has an
		 * empty item list.
		 */
		public BreakDownListResult(
				JSONObject json) throws JSONException {
			super(json);
			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject obj = dataArray.optJSONObject(i);
					if (obj != null) {
						CarDetail2 item = new CarDetail2();
						item.id = obj.optString("id");
						item.orderId = obj.optString("order_id");
						item.time = obj.optString("time");
						item.content = obj.optString("content");
						item.breakUnits = obj.optString("break_units");
						
						// pics is always set to a non-null list, even when the record has no
						// "pics" array.
						item.pics = new ArrayList<String>();
						JSONArray imgArray = obj.optJSONArray("pics");
						if (imgArray != null) {
							for (int j = 0; j < imgArray.length(); j++) {
								String picUrl = imgArray.optString(j);
								// Empty picture strings are dropped, so an array like ["a.jpg",
								// ""] yields a one-element list.
								if(!TextUtils.isEmpty(picUrl)) {
									item.pics.add(picUrl);
								}
							}
						}
						items.add(item);
					}
				}
			}
		}
	}
}
