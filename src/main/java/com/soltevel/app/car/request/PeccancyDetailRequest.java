/*
 * Loads one traffic violation by id from "/api/car_peccancy.php" with action "detail" and maps the
 * reply's "data" object onto a ViolationRecord2. The action is always sent, while the id is sent
 * only when non-empty. createResult delegates to createResponse, so a subclass can return another
 * response type.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.ViolationRecord2;

import org.json.JSONException;
import org.json.JSONObject;

public class PeccancyDetailRequest extends CarApiRequest {

    public String peccancyId;
    private String action = "detail";

    public PeccancyDetailRequest(String peccancyId) {
        super("/api/car_peccancy.php");
        this.peccancyId = peccancyId;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams vars = super.buildClientParams();
        vars.put("action", action);
        // With a null or empty id, only "action" is added to the parameters from super.
        if (!TextUtils.isEmpty(peccancyId))
            vars.put("peccancy_id", peccancyId);
        return vars;
    }

    protected PeccancyDetailResponse createResponse(JSONObject json) throws JSONException {
        return new PeccancyDetailResponse(json);
    }

    public class PeccancyDetailResponse extends
            ResponseResult {
        public ViolationRecord2 peccancy;

        public PeccancyDetailResponse(JSONObject json) throws JSONException {
            super(json);

            JSONObject peccancyJson = json.optJSONObject("data");
            // peccancy stays null when "data" is missing or not an object, so callers must check
            // it before reading fields.
            if (peccancyJson != null) {
                peccancy = new ViolationRecord2();
                // Every field is read as a string, including the points and fine, and is "" when
                // missing. Pinyin keys map onto English fields, for example "koufen" to points
                // and "chepai" to plateNumber.
                peccancy.illegalId = peccancyJson.optString("id");
                peccancy.tourId = peccancyJson.optString("tour_id");
                peccancy.happenTime = peccancyJson.optString("happen_time");
                peccancy.happenAddress = peccancyJson.optString("happen_addr");
                // The other pinyin keys are "tongzhi_time" for notifyTime, "fakuan" for fine and
                // "fadongji" for engineNumber. A misspelt key leaves its field "" instead of
                // failing.
                peccancy.notifyTime = peccancyJson.optString("tongzhi_time");
                peccancy.happenAction = peccancyJson.optString("behavior");
                peccancy.points = peccancyJson.optString("koufen");
                peccancy.fine = peccancyJson.optString("fakuan");
                peccancy.status = peccancyJson.optString("status");
                peccancy.plateNumber = peccancyJson.optString("chepai");
                peccancy.engineNumber = peccancyJson.optString("fadongji");
            }
        }
    }
}
