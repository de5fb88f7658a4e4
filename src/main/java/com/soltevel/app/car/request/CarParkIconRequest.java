/*
 * Fetches the marker icons and reads them into two lists of Notice. The request adds type to
 * CarBaseRequest's params. The response walks data's main_icon and second_icon arrays with one
 * helper, so both lists get the same mapping for each item. The lists are created with the
 * response and are only filled, never replaced, so they are never null.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.Notice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the map marker icons of the points: each marker carries its type and two image URLs
 * (title the normal icon, content the selected one). Shares /ad/show.html with AdShowRequest;
 * the type marker selects them.
 */
public class CarParkIconRequest extends CarBaseRequest {

    public CarParkIconRequest() {
        super("/ad/show.html");
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("type", "marker");
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new CarParkIconResponse(json);
    }

    public static class CarParkIconResponse extends ResponseResult {
        public final List<Notice> mainMarkers = new ArrayList<Notice>();
        public final List<Notice> secondaryMarkers = new ArrayList<Notice>();

        public CarParkIconResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.optJSONObject("data");
            // No data leaves both lists empty; a missing array leaves only its own list empty.
            if (data != null) {
                readMarkers(data.optJSONArray("main_icon"), mainMarkers);
                readMarkers(data.optJSONArray("second_icon"), secondaryMarkers);
            }
        }

        private static void readMarkers(JSONArray array, List<Notice> markers) {
            // Entries that are not objects are skipped, so a list can be shorter than its array
            // but keeps the array's order. A missing type reads as 0, and a missing icon field
            // reads as an empty string.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        Notice marker = new Notice();
                        marker.type = obj.optInt("type");
                        marker.title = obj.optString("icon");
                        marker.content = obj.optString("icon_selected");
                        markers.add(marker);
                    }
                }
            }
        }
    }
}
