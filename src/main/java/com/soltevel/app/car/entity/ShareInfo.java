/*
 * Holds share data and serializes it to a JSON string with snake_case keys.
 */
package com.soltevel.app.car.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    public int showCount;
    public String imgUrl;
    public String h5Url;
    public String h5Title;
    public String shareId;

    public String toJson() {
        JSONObject jo = new JSONObject();
        String s = null;
        try {
            // A null field is simply left out of the JSON because put drops null values. toJson
            // returns null only if a put throws.
            jo.put("id", shareId);
            jo.put("show_count", showCount);
            jo.put("img_url", imgUrl);
            jo.put("h5_url", h5Url);
            jo.put("h5_title", h5Title);
            s = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
}
