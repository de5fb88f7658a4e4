/*
 * Asks the update endpoint for the latest app version and parses the data object into a
 * VersionResult. createResult delegates to parseVersion. The result constructor copies each value
 * both into its own public fields and into a VersionInfo, so either form can be read.
 */
package com.soltevel.app.car.request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;

/**
 * 更新接口
 */
public class VersionCheckRequest extends CarApiRequest {

    public VersionCheckRequest() {
        super("/api/update_version.php");
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "version");
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseVersion(json);
    }

    protected VersionResult parseVersion(JSONObject json) throws JSONException {
        return new VersionResult(json);
    }

    public class VersionResult extends ResponseResult {
        public String versionName;
        public int versionCode;
        public String versionUrl;
        public String versionDesc;

        public long apkSize;
        public String apkMd5;

        /**
         * info is null when the response has no data object. force_update is stored only here,
         * with no matching top-level field.
         */
        public VersionInfo info;

        public VersionResult(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                info = new VersionInfo();
                versionName = data.optString("version_name");
                info.versionName = versionName;
                // version_code falls back to 0 when missing or not numeric, as do apk_size and
                // force_update, so 0 also stands for an absent value.
                versionCode = data.optInt("version_code", 0);
                info.versionCode = versionCode;
                versionDesc = data.optString("version_desc");
                info.versionDesc = versionDesc;
                versionUrl = data.optString("version_url");
                info.versionUrl = versionUrl;
                apkSize = data.optLong("apk_size");
                info.apkSize = apkSize;
                apkMd5 = data.optString("apk_md5");
                info.apkMd5 = apkMd5;
                info.forceUpdate = data.optInt("force_update");
            }
        }
    }

    /**
     * VersionInfo is static and Serializable, so it can be held or passed on without a
     * VersionCheckRequest instance, unlike the inner VersionResult.
     */
    public static class VersionInfo implements Serializable {
        public String versionName;
        public int versionCode;
        public String versionUrl;
        public String versionDesc;

        public long apkSize;
        public String apkMd5;
        public int forceUpdate;
    }
}
