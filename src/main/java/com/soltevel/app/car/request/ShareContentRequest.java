/*
 * Fetches share content for a numeric type, optionally tied to an order or activity id, and parses
 * it into a Feedback that also holds a "need_auth" value in rating. The two-argument constructor
 * decides which parameter the id goes to, and buildClientParams sends it only when non-empty.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Feedback;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContentRequest extends CarBaseRequest {

	public class ShareContentResponse extends ResponseResult {

		public final Feedback shareContent;

		public ShareContentResponse(JSONObject json) throws JSONException {
			super(json);
			shareContent = new Feedback();
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				shareContent.title = data.optString("title");
				shareContent.content = data.optString("content");
				shareContent.url = data.optString("url");
				shareContent.description = data.optString("desc");
				// rating defaults to 0 when "need_auth" is missing.
				shareContent.rating = data.optInt("need_auth");
			}
		}
	}

	private int type;
	private String ddId;
	private String activityId;

	public ShareContentRequest(int type) {
		super("/share/get-share-contents.html");
		this.type = type;
	}

	public ShareContentRequest(int type, String id) {
		super("/share/get-share-contents.html");
		this.type = type;
		// Types 2 and 4 send the id as "dd_id", and types 3, 5 and 6 send it as "activity_id". For
		// any other type the id is dropped; for example, type 1 with id "A" sends only type=1.
		if (this.type == 2 || this.type == 4) {
			ddId = id;
		} else if (this.type == 3 || this.type == 5 || this.type == 6) {
			activityId = id;
		}
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		// type is always sent, and each id parameter is added only when the constructor stored a
		// non-empty value in it.
		params.put("type", type);
		if (!TextUtils.isEmpty(ddId)) {
			params.put("dd_id", ddId);
		}
		if (!TextUtils.isEmpty(activityId)) {
			params.put("activity_id", activityId);
		}

		return params;
	}

	protected ShareContentResponse createResponse(JSONObject json) throws JSONException {
		return new ShareContentResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
