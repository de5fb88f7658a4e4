/*
 * Adds action config to the base parameters of the shared endpoint. It then reads strict_mode,
 * debug_mode and retry_count from the data object into a Config kept on the response.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the switches the server sets for the app at start-up. Shares /api/update_version.php
 * with VersionCheckRequest; the action config selects them.
 */
public class AppConfigRequest extends CarApiRequest {

    public AppConfigRequest() {
        super("/api/update_version.php");
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "config");
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new AppConfigResponse(json);
    }

    /**
     * Holds the server's integers with no range check, so retryCount may arrive as 0 or negative.
     */
    public static class Config {
        public int strictMode;
        public int debugMode;
        public int retryCount;
    }

    /**
     * config is never null; without data every switch is 0.
     */
    public static class AppConfigResponse extends ResponseResult {
        public final Config config = new Config();

        public AppConfigResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // optInt gives 0 for a missing or non-numeric key, and reads a numeric string such
                // as "3" as 3.
                config.strictMode = data.optInt("strict_mode");
                config.debugMode = data.optInt("debug_mode");
                config.retryCount = data.optInt("retry_count");
            }
        }
    }
}
