/*
 * Asks the customer info endpoint, with type=act_unread, for the count of unread activities.
 * createResult builds an UnreadCountResult directly, without a separate parse method.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerUnreadRequest extends CarBaseRequest {

	/**
	 * 客户活动未读数
	 */
	public CustomerUnreadRequest() {
		super("/customer/info.html");
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("type", "act_unread");
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return new UnreadCountResult(json);
	}
	
	public class UnreadCountResult extends ResponseResult {

		/**
		 * 未读数
		 */
		public int unreadCount;

		/**
		 * unreadCount stays 0 when there is no "data" object or when it lacks "act_unread".
		 */
		public UnreadCountResult(JSONObject json) throws JSONException {
			super(json);
			JSONObject dataObj =json.optJSONObject("data");
			if (dataObj != null) {
				unreadCount = dataObj.optInt("act_unread");
			}
		}
	}
}
