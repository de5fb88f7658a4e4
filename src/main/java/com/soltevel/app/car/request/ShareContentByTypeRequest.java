/*
 * Fetches share content for a numeric type and parses the title, content, URL and description into
 * a Feedback. buildClientParams always sends "type" and adds "dd_id" and "activity_id" only when
 * they are non-empty.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Feedback;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContentByTypeRequest extends CarServiceRequest {

	public class ShareContentByTypeResponse extends ResponseResult {

		public final Feedback shareContent;

		public ShareContentByTypeResponse(JSONObject json) throws JSONException {
			super(json);
			// shareContent is created before the data check, so it is never null. A reply without
			// "data" leaves its fields unassigned.
			shareContent = new Feedback();
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				shareContent.title = data.optString("title");
				shareContent.content = data.optString("content");
				shareContent.url = data.optString("url");
				shareContent.description = data.optString("desc");
			}
		}
	}

	private int type;
	private String ddId;
	private String activityId;

	public ShareContentByTypeRequest(int type) {
		super("/share/get-share-contents.html");
		this.type = type;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		// type is an int, so it is always sent. For example, a caller passing 0 sends type=0.
		params.put("type", type);
		if (!TextUtils.isEmpty(ddId)) {
			params.put("dd_id", ddId);
		}
		if (!TextUtils.isEmpty(activityId)) {
			params.put("activity_id", activityId);
		}

		return params;
	}

	protected ShareContentByTypeResponse createResponse(JSONObject json) throws JSONException {
		return new ShareContentByTypeResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
