/*
 * Fetches an advertisement from the ad show endpoint and parses it into a ShareInfo. The request
 * sends only the base parameters, and createResult hands the JSON to createResponse, which builds
 * an AdShowResponse whose ad field is filled from the "data" object.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * AdShowRequest  广告获取
 * 
 */
public class AdShowRequest extends CarServiceRequest {

	public class AdShowResponse extends ResponseResult {

		public final ShareInfo ad;


		public AdShowResponse(JSONObject json) throws JSONException {
			super(json);
			// The ShareInfo is created before the data check, so ad is never null. When "data" is
			// missing, its fields are left unassigned.
			ad = new ShareInfo();
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				ad.shareId = data.optString("id");
				ad.showCount = data.optInt("show_count", 0);
				ad.imgUrl = data.optString("img_url");
				ad.h5Url = data.optString("h5_url");
				ad.h5Title = data.optString("h5_title");
			}
		}
	}

	public AdShowRequest() {
		super("/ad/show.html");
	}

	@Override
	protected RequestParams buildClientParams() {
		return super.buildClientParams();
	}

	protected AdShowResponse createResponse(JSONObject json) throws JSONException {
        return new AdShowResponse(json);
    }

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
