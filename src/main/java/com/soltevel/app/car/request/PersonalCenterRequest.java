/*
 * Fetches the personal center activity entry (its title, H5 page URL, image URL and id), sending
 * only the base parameters.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterRequest extends CarBaseRequest {

	public class PersonalCenterResponse extends ResponseResult {

		public String title;
		public String h5Url;
		public String imageUrl;
		public String id;
		public PersonalCenterResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject jsonObject = json.optJSONObject("data");
			// All four fields stay null when "data" is missing. When it is present, missing keys
			// give empty strings, so null and empty mean different things here.
			if (jsonObject != null) {
				title = jsonObject.optString("title");
				h5Url = jsonObject.optString("h5_url");
				imageUrl = jsonObject.optString("img_b_url");
				id = jsonObject.optString("id");
			}

		}
	}

	public PersonalCenterRequest() {
		super("/activity/personal-center.html");
	}

	protected PersonalCenterResponse createResponse(JSONObject json) throws JSONException {
        return new PersonalCenterResponse(json);
    }
	
	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
