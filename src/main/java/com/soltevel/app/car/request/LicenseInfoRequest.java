/*
 * Fetches the user's identity and license verification info and parses the data object into a
 * UserAuthInfo. The request adds no parameters of its own beyond the base class. createResult
 * hands the whole JSON to LicenseInfoResult.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取认证信息
 */
public class LicenseInfoRequest extends CarBaseRequest {

    public LicenseInfoRequest() {
        super("/user-center/license-info.html");
    }

    @Override
    protected ResponseResult createResult(JSONObject jsonObj) throws JSONException {
        return new LicenseInfoResult(jsonObj);
    }

    public static class LicenseInfoResult extends ResponseResult {

        /**
         * Null when the response has no data object. Otherwise it is present, with any missing
         * keys at the opt defaults: 0 for ints and "" for strings.
         */
        public UserAuthInfo info;

        public LicenseInfoResult(JSONObject jsonObj) throws JSONException {
            super(jsonObj);
            JSONObject dataObj = jsonObj.optJSONObject("data");
            if (dataObj != null) {
                info = new UserAuthInfo();
                info.status = dataObj.optInt("status");
                info.driveLicenceFront = dataObj.optString("drive_licence_front");
                info.driveLicenceBack = dataObj.optString("drive_licence_back");
                info.idcardUserFront = dataObj.optString("idcard_user_front");
                info.idcardUserHand = dataObj.optString("idcard_user_hand");
                info.ocrIdCard = dataObj.optInt("ocr_id_card");
                info.licenseRefuseReason = dataObj.optString("license_refuse_reason");
            }
        }
    }

    /**
     * Plain holder for the verification fields. status and ocrIdCard keep the raw integers from
     * the response.
     */
    public static class UserAuthInfo {
        public int status;
        public String driveLicenceFront;
        public String driveLicenceBack;
        public String idcardUserFront;
        public String idcardUserHand;
        public int ocrIdCard;
        public String licenseRefuseReason;

        @Override
        public String toString() {
            // The labels use the JSON key names rather than the field names, so logged output
            // lines up with the response.
            return "UserAuthInfo{" +
                    "status=" + status +
                    ", drive_licence_front='" + driveLicenceFront + '\'' +
                    ", drive_licence_back='" + driveLicenceBack + '\'' +
                    ", idcard_user_front='" + idcardUserFront + '\'' +
                    ", idcard_user_hand='" + idcardUserHand + '\'' +
                    ", ocr_id_card=" + ocrIdCard +
                    ", license_refuse_reason='" + licenseRefuseReason + '\'' +
                    '}';
        }
    }
}
