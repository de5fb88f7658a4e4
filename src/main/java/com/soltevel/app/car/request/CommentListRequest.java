/*
 * Requests one page of comments for an order and stores each comment in a Province object. Its
 * answers go into cities and its picture URLs go into tags. The constructor keeps the order id,
 * offset and limit, and buildClientParams sends them with action=list. createResult builds a
 * CommentListResult through parseCommentListResult.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Province;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 * 
 */
public class CommentListRequest extends CarApiRequest {

	private String orderId;
	private String action = "list";
	private int offset;
	private int limit;

	public CommentListRequest(String orderId, int offset, int limit) {
		super("/api/upload_comment.php");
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
		return parseCommentListResult(json);
	}

	protected CommentListResult parseCommentListResult(
			JSONObject json) throws JSONException {
		return new CommentListResult(
				json);
	}

	public class CommentListResult extends
			ResponseResult {
		public final List<Province> items = new ArrayList<Province>();

		public CommentListResult(JSONObject json)
				throws JSONException {
			super(json);
			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject obj = dataArray.optJSONObject(i);
					if (obj != null) {
						Province item = new Province();
						// The comment's id, order_id and time are held in provinceId, provinceName
						// and code.
						item.provinceId = obj.optString("id");
						item.provinceName = obj.optString("order_id");
						item.code = obj.optString("time");
						// Both lists are created before parsing, so they are never null even when
						// "content" or "pics" is absent.
						item.cities = new ArrayList<Province.City>();
						item.tags = new ArrayList<String>();

						JSONArray contentArray = obj.optJSONArray("content");
						JSONArray imgArray = obj.optJSONArray("pics");
						if (contentArray != null) {
							for (int j = 0; j < contentArray.length(); j++) {
								JSONObject contentObj = contentArray.optJSONObject(j);
								if (contentObj != null) {
									// City is a non-static inner class of Province and needs an
									// enclosing instance to be created. A separate Province is
									// made for each answer, so the city's enclosing instance is
									// not item.
									Province enclosingProvince = new Province();
									Province.City city = enclosingProvince.new City();
									// Each answer's question goes in cityId and its chosen option
									// in cityName. Entries in "content" that are not objects are
									// skipped.
									city.cityId = contentObj.optString("question");
									city.cityName = contentObj.optString("question_option");
									item.cities.add(city);
								}
							}
						}
						if (imgArray != null) {
							for (int j = 0; j < imgArray.length(); j++) {
								String picUrl = imgArray.optString(j);
								// Empty picture strings are not added to tags.
								if(!TextUtils.isEmpty(picUrl)) {
									item.tags.add(picUrl);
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
