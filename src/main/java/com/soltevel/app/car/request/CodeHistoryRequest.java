/*
 * Requests one page of code usage records and maps each record onto a Contact object. The
 * constructor keeps offset and limit, and buildClientParams sends them with action=list.
 * createResult builds a CodeHistoryResult through parseCodeHistoryResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Contact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取码使用记录接口
 * 
 */
public class CodeHistoryRequest extends
		CarBaseRequest {

	/**
	 * 分页的单页内数据条数
	 */
	private int limit;

	/**
	 * 数据在列表内的偏移量
	 */
	private int offset;

	/**
	 * 获取码使用记录接口
	 * 
	 * @param offset
	 *            游标 分页
	 * @param limit
	 *            每页长度
	 */
	public CodeHistoryRequest(int offset, int limit) {
		super( "/code/history.html");
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		params.put("action", "list");
		params.put("offset", offset);
		params.put("limit", limit);
		return params;
	}

	@Override
	protected ResponseResult createResult(JSONObject json)
			throws JSONException {
		return parseCodeHistoryResult(json);
	}

	protected CodeHistoryResult parseCodeHistoryResult(
			JSONObject json) throws JSONException {
		return new CodeHistoryResult(
				json);
	}

	public class CodeHistoryResult extends
			ResponseResult {

		public final List<Contact> items = new ArrayList<Contact>();

		/**
		 * Contact fields are reused as holders for the record fields: name holds "time", address
		 * holds "type", phone holds "code", email holds "user", and remark holds "desc". Readers
		 * of items must use this mapping. A missing "data" array gives an empty list, and entries
		 * that are not objects are skipped.
		 */
		public CodeHistoryResult(JSONObject json)
				throws JSONException {
			super(json);
			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject obj = dataArray.optJSONObject(i);
					if (obj != null) {
						Contact item = new Contact();
						item.name = obj.optString("time");
						item.address = obj.optString("type");
						item.phone = obj.optString("code");
						item.email = obj.optString("user");
						item.remark = obj.optString("desc");
						items.add(item);
					}
				}
			}
		}
	}
}
