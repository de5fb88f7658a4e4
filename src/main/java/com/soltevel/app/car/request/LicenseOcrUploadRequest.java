/*
 * Uploads ID card and driving license photos for verification, optionally with ID card text
 * fields, and reads back the first element of the returned data array. The constructor turns
 * isDetect into recognizeStatus. buildClientParams always sends uid, key and recognize_status,
 * adds each ic_* field only when it is non-empty, and then attaches the four images as file
 * through file4.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  身份证认证     ---- 请求对象
 */

public class LicenseOcrUploadRequest extends CarBaseRequest {

    private String uid;
    private String key;
    private String icName;
    private String icBirthday;
    private String icNo;
    private String icSex;
    private String icAddr;
    private String icNation;
    private String idCardFrontPath;
    private String idCardBackPath;

    /**
     * Stays 0 when isDetect is true and is set to 1 only when isDetect is false.
     */
    private int recognizeStatus = 0;

    private String licenseFrontPath;
    private String licenseBackPath;

    public LicenseOcrUploadRequest(String uid, String key, String idCardFrontPath,String idCardBackPath, String licenseFrontPath,String licenseBackPath, String icName,String icBirthday, String icNo, String icSex, String icAddr,String icNation,boolean isDetect) {
        super("/license/upload.html");

        this.uid = uid;
        this.key = key;
        this.idCardFrontPath = idCardFrontPath;
        this.idCardBackPath = idCardBackPath;

        this.licenseFrontPath = licenseFrontPath;
        this.licenseBackPath = licenseBackPath;

        this.icName = icName;
        this.icBirthday = icBirthday;
        this.icNo = icNo;
        this.icSex = icSex;
        this.icAddr = icAddr;
        this.icNation = icNation;

        if(!isDetect){
            recognizeStatus = 1;
        }
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();

        params.put("uid", this.uid);
        params.put("key", this.key);

        // Each ic_* field is sent only when non-empty, so a blank field is left out rather than
        // sent as "".
        if (!TextUtils.isEmpty(icName)) {
            params.put("ic_name", this.icName);
        }
        if (!TextUtils.isEmpty(icBirthday)) {
            params.put("ic_birthday", this.icBirthday);
        }
        if (!TextUtils.isEmpty(icNo)) {
            params.put("ic_no", this.icNo);
        }
        if (!TextUtils.isEmpty(icSex)) {
            params.put("ic_sex", this.icSex);
        }
        if (!TextUtils.isEmpty(icAddr)) {
            params.put("ic_addr", this.icAddr);
        }
        if (!TextUtils.isEmpty(icNation)) {
            params.put("ic_nation", this.icNation);
        }
        params.put("recognize_status", this.recognizeStatus);

        // All four files share one try block, so the first missing file stops the puts after it.
        // If the second file is missing, only "file" is attached. Paths must be non-null, since
        // new File(null) throws NullPointerException, which this catch does not handle.
        try {
            params.put("file", new File(this.idCardFrontPath));
            params.put("file2", new File(this.idCardBackPath));
            params.put("file3", new File(this.licenseFrontPath));
            params.put("file4", new File(this.licenseBackPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject jsonObj) throws JSONException {
        return new LicenseOcrResult(jsonObj);
    }

    public static class LicenseOcrResult extends ResponseResult {

        public String value;

        public LicenseOcrResult(JSONObject jsonObj) throws JSONException {
            super(jsonObj);
            // value stays null when data is not an array. It is "" when the array is empty,
            // because optString returns "" for an out-of-range index.
            JSONArray array = jsonObj.optJSONArray("data");

            if (array != null) {
                this.value = array.optString(0);
            }
        }
    }
}
