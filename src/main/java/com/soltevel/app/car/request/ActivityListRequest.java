/*
 * Builds the request for the activity list endpoint and turns its JSON reply into ActivityItem
 * objects. buildClientParams adds action=list to the parameters from CarBaseRequest. createResult
 * hands the reply to parseActivityListResult, which builds an ActivityListResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.ActivityItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListRequest extends
		CarBaseRequest {

	public ActivityListRequest() {
		super( "/activity/list.html");
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("action", "list");
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseActivityListResult(json);
	}

	protected ActivityListResult parseActivityListResult(
			JSONObject json) throws JSONException {
		return new ActivityListResult(
				json);
	}

	public class ActivityListResult extends
			ResponseResult {

		public final List<ActivityItem> items = new ArrayList<ActivityItem>();

		/**
		 * Reads each object in the "data" array into an ActivityItem. A missing or non-array
		 * "data" leaves items empty, and entries that are not objects are skipped. The "status"
		 * field is stored as the item's type.
		 */
		public ActivityListResult(JSONObject json)
				throws JSONException {
			super(json);
			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject obj = dataArray.optJSONObject(i);
					if (obj != null) {
						ActivityItem item = new ActivityItem();
						item.id = obj.optString("id");
						item.type = obj.optInt("status");
						item.title = obj.optString("title");
						item.h5Url = obj.optString("h5_url");
						item.imageUrl = obj.optString("img_b_url");
						item.imgSmallUrl = obj.optString("img_s_url");
						// Times are read with optLong, so an absent or non-numeric field becomes
						// 0. A missing status (type) also becomes 0.
						item.onlineStartTime = obj.optLong("online_s_time");
						item.onlineEndTime = obj.optLong("online_e_time");
						item.actStartTime = obj.optLong("act_s_time");
						item.actEndTime = obj.optLong("act_e_time");
						item.joinTime = obj.optLong("join_time");
						items.add(item);
					}
				}
			}
		}
	}
}
