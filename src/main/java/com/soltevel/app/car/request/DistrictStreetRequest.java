/*
 * Loads districts with their streets, plus a list of cities, for one city id from
 * "/api/get_dist_street_info.php". The id is sent as "city_id" only when it is non-empty.
 * DistrictStreetResponse walks "data.dist_arr" and builds a District for each object, adding an
 * Area for each entry of that district's "street_arr". It then walks "data.city_arr" into
 * ParkingSpot objects. Both result lists are final and created empty, so neither is ever null.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Area;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.District;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictStreetRequest extends CarApiRequest {
    private String cityId;

    public DistrictStreetRequest(String cityId) {
        super("/api/get_dist_street_info.php");
        this.cityId = cityId;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        if (!TextUtils.isEmpty(cityId))
            params.put("city_id", cityId);
        return params;
    }

    protected DistrictStreetResponse createResponse(JSONObject json) throws JSONException {
        return new DistrictStreetResponse(json);
    }

    public class DistrictStreetResponse extends ResponseResult {
        public final List<District> districts = new ArrayList<District>();
        public final List<ParkingSpot> cities = new ArrayList<ParkingSpot>();

        public DistrictStreetResponse(JSONObject json) throws JSONException {
            super(json);

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // This logs the name of the thread that runs the parsing and has no effect on the
                // result.
                Log.d("ThreadPool", "APIDistrictStreetInfoResponse() called with: threadName = [" + Thread.currentThread().getName() + "]");
                JSONArray distArr = data.optJSONArray("dist_arr");
                if (distArr != null) {

                    // Districts keep the array order, and entries that are not objects are
                    // skipped.
                    for (int i = 0; i < distArr.length(); i++) {
                        JSONObject distJson = distArr.optJSONObject(i);
                        if (distJson != null) {
                            District district = new District();
                            district.id = distJson.optString("id");
                            district.name = distJson.optString("dname");
                            // optDouble also converts numeric strings, so "30.5" in the JSON
                            // becomes 30.5.
                            district.latitude = distJson.optDouble("lat");
                            district.longitude = distJson.optDouble("lng");

                            JSONArray streetArr = distJson.optJSONArray("street_arr");
                            if (streetArr != null) {
                                for (int m = 0; m < streetArr.length(); m++) {
                                    JSONObject streetJson = streetArr.optJSONObject(m);
                                    // Missing coordinates give NaN.
                                    Area street = new Area();

                                    street.id = streetJson.optString("id");
                                    street.name = streetJson.optString("sname");
                                    street.latitude = streetJson.optDouble("lat");
                                    street.longitude = streetJson.optDouble("lng");

                                    district.areas.add(street);
                                }
                            }

                            // A district is added only after its streets are read, so a district
                            // without "street_arr" is still listed, with no areas.
                            districts.add(district);
                        }
                    }
                }

                // "city_arr" is read separately from "dist_arr", so one list can be filled while
                // the other stays empty.
                JSONArray cityArr = data.optJSONArray("city_arr");
                if (cityArr != null) {
                    for (int i = 0; i < cityArr.length(); i++) {
                        JSONObject cityJson = cityArr.optJSONObject(i);
                        if (cityJson != null) {
                            // City keys are stored in a ParkingSpot. "cname" goes to spotName.
                            ParkingSpot city = new ParkingSpot();
                            city.spotId = cityJson.optString("id");
                            city.spotName = cityJson.optString("cname");
                            city.latitude = cityJson.optDouble("lat");
                            city.longitude = cityJson.optDouble("lng");
                            // "city_img" goes into iconUrl and becomes "" when missing.
                            city.iconUrl = cityJson.optString("city_img");

                            cities.add(city);
                        }
                    }
                }
            }
        }
    }
}
