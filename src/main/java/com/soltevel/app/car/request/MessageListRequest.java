/*
 * Loads a page of messages from /customer/info.html with type msg, offset and limit, and stores
 * each element of the reply's data array as a TripRecord. UnreadCountRequest uses the same path
 * with type msg_unread.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.TripRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends CarBaseRequest {
	private int offset;
    private int limit;

	@Override
	protected ResponseResult createResult(JSONObject obj) throws JSONException {
		return createResponse(obj);
	}

	public MessageListRequest(int offset, int limit) {
		super("/customer/info.html");
        this.offset = offset;
        this.limit = limit;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params =  super.buildClientParams();
		params.add("type", "msg");
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
	}

	protected MessageListResponse createResponse(JSONObject obj) throws JSONException {
		return new MessageListResponse(obj);
	}

	public class MessageListResponse extends ResponseResult {
		/**
		 * Final and initialized at declaration, so it is empty, not null, when data is missing.
		 */
		public final List<TripRecord> messages = new ArrayList<TripRecord>();
		public MessageListResponse(JSONObject obj) throws JSONException {
			super(obj);
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					// Elements that are not JSON objects are skipped.
					if (object != null) {
						TripRecord message = new TripRecord();
						// The message keys fill TripRecord fields: id into title, type into note,
						// msg into code, status into count and time into timestamp. Absent strings
						// give "" and absent numbers give 0.
						message.title = object.optString("id");
                        message.note = object.optString("type");
                        message.code = object.optString("msg");
                        message.count = object.optInt("status");
                        message.timestamp = object.optLong("time");
                        messages.add(message);
					}
				}
			}
		}
	}
}
