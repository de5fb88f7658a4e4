/*
 * Requests top-up options from /api/use_car_pay.php for a given payment method with type chongzhi,
 * and reads the reply into a TripSummary. Each entry of the cz_desc array becomes a Brand in
 * rechargeInfo.items, and the other data keys go into summary fields. createResult reaches
 * RechargeResponse through createResponse.
 */
package com.soltevel.app.car.request;

import java.util.ArrayList;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Brand;
import com.soltevel.app.car.entity.TripSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest extends CarApiRequest {
    private String payMethod;

    @Override
    protected ResponseResult createResult(JSONObject obj) throws JSONException {
        return createResponse(obj);
    }

    public RechargeRequest(String payMethod) {
        super("/api/use_car_pay.php");
        this.payMethod = payMethod;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // payMethod is sent as given, with no empty check.
        params.add("method", payMethod);
        params.add("type", "chongzhi");
        return params;
    }

    protected RechargeResponse createResponse(JSONObject obj) throws JSONException {
        return new RechargeResponse(obj);
    }

    public class RechargeResponse extends ResponseResult {

        public final TripSummary rechargeInfo;

        public RechargeResponse(JSONObject object) throws JSONException {
            super(object);
            JSONObject obj = object.optJSONObject("data");

            // rechargeInfo is never null, but items is created only when data exists. Without
            // data, items keeps whatever TripSummary starts with.
            rechargeInfo = new TripSummary();
            if (null != obj) {

                rechargeInfo.items = new ArrayList<Brand>();
                JSONArray array = obj.optJSONArray("cz_desc");
                if (null != array) {
                    for (int i=0; i< array.length(); i++) {
                        // Unlike the opt calls, getJSONObject throws JSONException for a
                        // non-object element, and the constructor passes it on. One bad entry
                        // therefore aborts the whole response.
                        JSONObject summaryObj = array.getJSONObject(i);
                        Brand brand = new Brand();
                        // cz_id, money, desc and desc_color fill brandId, brandName, logoUrl and
                        // sort. sort is 0 when desc_color is absent or not numeric.
                        brand.brandId = summaryObj.optString("cz_id");
                        brand.brandName = summaryObj.optString("money");
                        brand.logoUrl = summaryObj.optString("desc");
                        brand.sort = summaryObj.optInt("desc_color");
                        rechargeInfo.items.add(brand);
                    }
                }

                // Texts and flags reuse TripSummary fields. balance is NaN when absent.
                rechargeInfo.endTime = obj.optString("card_desc");
                rechargeInfo.startTime = obj.optString("zfb_desc");
                rechargeInfo.summaryText = obj.optString("wx_desc");
                rechargeInfo.pointCount = obj.optInt("card_gray");
                rechargeInfo.balance = obj.optDouble("balance");
            }
        }
    }
}
