/*
 * Pages through the feedback records of one order by posting to "/feed-back/upload.html" with
 * action "list", an offset and a limit. Each object in the reply's "data" array becomes a
 * CarDetail2 carrying its non-empty picture URLs. The records list is final and created empty, so
 * it is never null. createResult goes through createResponse, so a subclass can return a different
 * response.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.CarDetail2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListRequest extends CarBaseRequest {
    /**
     * This is always sent as the "action" parameter, and nothing in this class changes it.
     */
    private String action = "list";
    private String orderId;
    private int offset;
    private int limit;

    public FeedbackListRequest(String orderId, int offset, int limit) {
        super("/feed-back/upload.html");
        this.offset = offset;
        this.limit = limit;
        this.orderId = orderId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // order_id is sent without an emptiness check, and offset and limit are passed as given
        // with no range check.
        params.put("order_id", orderId);
        params.put("action", action);
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    protected FeedbackListResponse createResponse(JSONObject json) throws JSONException {
        return new FeedbackListResponse(json);
    }

    public class FeedbackListResponse extends
            ResponseResult {
        public final List<CarDetail2> records = new ArrayList<CarDetail2>();

        public FeedbackListResponse(JSONObject json) throws JSONException {
            super(json);

            JSONArray arr = json.optJSONArray("data");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.optJSONObject(i);
                    // Entries that are not objects are skipped, so records can be shorter than the
                    // array.
                    if (jsonObject != null) {
                        // Feedback keys are stored in CarDetail2 fields of the same names.
                        CarDetail2 carDetail2 = new CarDetail2();
                        carDetail2.id = jsonObject.optString("id");
                        carDetail2.orderId = jsonObject.optString("order_id");
                        carDetail2.time = jsonObject.optString("time");
                        carDetail2.content = jsonObject.optString("content");
                        // pics always gets a new list, so it is empty rather than null when "pics"
                        // is missing.
                        carDetail2.pics = new ArrayList<String>();
                        JSONArray picJsonArray = jsonObject.optJSONArray("pics");
                        if (picJsonArray != null) {
                            for (int j = 0; j < picJsonArray.length(); j++) {
                                String pic = picJsonArray.optString(j);
                                // Blank entries are dropped, so ["a.jpg", "", "b.jpg"] yields two
                                // URLs.
                                if (!TextUtils.isEmpty(pic)) {
                                    carDetail2.pics.add(pic);
                                }
                            }
                        }
                        records.add(carDetail2);
                    }
                }
            }
        }
    }
}
