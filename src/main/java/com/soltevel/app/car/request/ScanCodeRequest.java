/*
 * Sends the scanned text as qr_content with the action scan, and reads the reply into a
 * ScanResult. car_id becomes carCode, and wd_info is turned into the point by
 * AroundPointRequest2.parsePoint.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.ScanResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a scanned car QR code to the car and the point it stands at. Shares
 * /choose-car/index.html with ChooseCarRequest; the action scan selects it.
 */
public class ScanCodeRequest extends CarBaseRequest {
    private final String content;

    public ScanCodeRequest(String content) {
        super("/choose-car/index.html");
        this.content = content;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "scan");
        // content is sent as given, with no trimming or empty check.
        params.put("qr_content", content);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new Result(json);
    }

    /**
     * scanResult is never null; point stays null without wd_info.
     */
    public static class Result extends ResponseResult {
        public final ScanResult scanResult = new ScanResult();

        public Result(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.optJSONObject("data");
            // Without data, scanResult keeps the values a new ScanResult starts with. With data
            // but no car_id, carCode becomes an empty string.
            if (data != null) {
                scanResult.carCode = data.optString("car_id");
                JSONObject wdInfo = data.optJSONObject("wd_info");
                if (wdInfo != null) {
                    scanResult.point = AroundPointRequest2.parsePoint(wdInfo);
                }
            }
        }
    }
}
