/*
 * Submits a car booking to /choose-car/submit-order.html with position, car and point ids, prices,
 * app version, return point, a bjmp flag and price, and the device's local IP. parseResult parses
 * replies with status 1009 into SubmitOrderResponse, which reads the deposit and verification
 * flags only in that case. Other statuses go through the base parseResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.NetworkUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderRequest extends CarBaseRequest {
    private double longitude;
    private double latitude;
    private String carId;
    private String wdId;
    private String priceKm;
    private String priceMin;
    private int appVersion;
    private String retWdId;
    private int bjmpFlag;
    private Double bjmpPrice;

    @Override
    protected ResponseResult createResult(JSONObject obj) throws JSONException {
        return createResponse(obj);
    }

    /**
     * Latitude is the first argument but is sent as wei, with longitude sent as jing.
     */
    public SubmitOrderRequest(double latitude, double longitude, String carId, String wdId, String priceKm, String priceMin, int appVersion, String retWdId, int bjmpFlag, Double bjmpPrice) {
        super("/choose-car/submit-order.html");
        this.latitude = latitude;
        this.longitude = longitude;
        this.carId = carId;
        this.wdId = wdId;
        this.priceKm = priceKm;
        this.priceMin = priceMin;
        this.appVersion = appVersion;
        this.retWdId = retWdId;
        this.bjmpFlag = bjmpFlag;
        this.bjmpPrice = bjmpPrice;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("jing", longitude);
        params.put("wei", latitude);
        params.add("car_id", carId);
        params.add("wd_id", wdId);
        params.add("price_km", priceKm);
        params.add("price_min", priceMin);
        params.add("os", "android");
        params.put("version", appVersion);
        // ret_wd_id is passed to add and bjmp_price to put, without the empty check that
        // CarCloseRequest applies to ret_wd_id.
        params.add("ret_wd_id", retWdId);
        params.put("bjmp_flag", bjmpFlag);
        params.put("bjmp_price", bjmpPrice);
        //ip
        params.add("ip",  NetworkUtils2.getLocalIpAddress());
        return params;
    }

    @Override
    public ResponseResult parseResult(JSONObject object) {
        ResponseResult result = null;
        try {
            if (new ResponseResult(object).status == 1009) {
                result = createResponse(object);
            }
            else {
                result = super.parseResult(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected SubmitOrderResponse createResponse(JSONObject obj) throws JSONException {
        return new SubmitOrderResponse(obj);
    }

    public class SubmitOrderResponse extends ResponseResult {

        public String batteryWarning;
        public double deposit;
        public int sesameCreditFlag;
        public int csIdCardAuthEnable;
        public int csIdCardAuth;

        public SubmitOrderResponse(JSONObject object) throws JSONException {
            super(object);
            JSONObject obj = object.optJSONObject("data");

            if (null != obj) {
                // Read whenever a data object exists, whatever the status; it is "" when the key
                // is absent.
                batteryWarning = obj.optString("battery_warning");

                // The deposit and auth fields are read only for status 1009 and otherwise stay 0.
                // With 1009 and no deposit key, deposit becomes NaN.
                if (status == 1009) {
                    deposit = obj.optDouble("deposit");
                    sesameCreditFlag = obj.optInt("sesame_credit_flag");
                    csIdCardAuthEnable = obj.optInt("cs_id_card_auth_enable");
                    csIdCardAuth = obj.optInt("cs_id_card_auth");
                }
            }
        }
    }
}
