/*
 * Holds one collected event's fields and converts them into a JSON object, writing only non-empty
 * fields except args, which is always present.
 */
package yidu.com.datacolapi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据
 */
public class EventData extends BaseEvent {
    public String eventId;
    public String args;
    public String time;
    public String userId;
    public String deviceId;
    public JSONObject clientInfo;
    public String sessionId;
    public String label;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        if (!TextUtils.isEmpty(eventId))
            jo.put("event_id", eventId);
        if (!TextUtils.isEmpty(time))
            jo.put("time", time);
        if (!TextUtils.isEmpty(userId))
            jo.put("userId", userId);
        if (!TextUtils.isEmpty(deviceId))
            jo.put("deviceId", deviceId);
        // args is always emitted, as an empty string when unset, so every record carries the key.
        if (!TextUtils.isEmpty(args))
            jo.put("args", args);
		else 
			jo.put("args", "");
        // An empty clientInfo object is skipped, just like an empty string field.
        if (clientInfo != null && clientInfo.length() > 0)
            jo.put("clientInfo", clientInfo);
        if (!TextUtils.isEmpty(sessionId))
            jo.put("sessionId", sessionId);
        if (!TextUtils.isEmpty(label))
            jo.put("label", label);

        return jo;
    }

}
