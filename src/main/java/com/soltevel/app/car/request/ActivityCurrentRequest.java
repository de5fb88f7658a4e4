/*
 * Sends action current to the activity list endpoint and turns the response's data array into
 * ActivityItem objects. createResult wraps the response JSON in ActivityListResponse, which parses
 * everything in its constructor. The list is therefore complete as soon as the result object
 * exists.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.ActivityItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the activities running now, shown as adverts on the main screen. Shares
 * /activity/list.html with ActivityListRequest; the action current selects them.
 */
public class ActivityCurrentRequest extends CarBaseRequest {

    public ActivityCurrentRequest() {
        super("/activity/list.html");
    }

    @Override
    protected RequestParams buildClientParams() {
        // Starts from the base parameters and only adds the action, so the shared parameters still
        // go with the request.
        RequestParams params = super.buildClientParams();
        params.put("action", "current");
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new ActivityListResponse(json);
    }

    /**
     * An inner, non-static class, so each response holds a reference to the request that made it.
     */
    public class ActivityListResponse extends ResponseResult {
        /**
         * Never null; it stays empty when data is missing or is not an array.
         */
        public final List<ActivityItem> activities = new ArrayList<ActivityItem>();

        public ActivityListResponse(JSONObject json) throws JSONException {
            super(json);
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // Entries that are not objects are skipped rather than failing the whole
                    // parse.
                    JSONObject obj = dataArray.optJSONObject(i);
                    if (obj != null) {
                        ActivityItem item = new ActivityItem();
                        // Every key is read with optString, so a missing key does not stop the
                        // item from being added.
                        item.id = obj.optString("id");
                        item.title = obj.optString("title");
                        item.dialogTitle = obj.optString("dialog_title");
                        // The main screen's advert dialog opens content as the advert's page.
                        item.content = obj.optString("h5_url");
                        item.imageUrl = obj.optString("img_b_url");
                        activities.add(item);
                    }
                }
            }
        }
    }
}
