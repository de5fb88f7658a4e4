/*
 * Asks /customer/info.html with type msg_unread for the unread message count, and reads it from
 * the data object's msg_unread key.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadCountRequest extends CarBaseRequest {
	@Override
	protected ResponseResult createResult(JSONObject obj) throws JSONException {
		// Builds the response directly, with no createResponse step in between.
		return new UnreadCountResponse(obj);
	}

	public UnreadCountRequest() {
		super("/customer/info.html");
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params =  super.buildClientParams();
		params.add("type", "msg_unread");
		return params;
	}

	public class UnreadCountResponse extends ResponseResult {
		public int unreadCount;

		public UnreadCountResponse(JSONObject obj) throws JSONException {
			super(obj);
			JSONObject object = obj.optJSONObject("data");
			// unreadCount stays 0 without a data object, and also when the key is absent.
			if (object != null) {
				unreadCount = object.optInt("msg_unread");
			}
		}
	}
}
