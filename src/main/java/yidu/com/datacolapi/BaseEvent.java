/*
 * Abstract base for events that serialize themselves into a JSON object.
 */
package yidu.com.datacolapi;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {

    public abstract JSONObject toJson() throws JSONException;

}
