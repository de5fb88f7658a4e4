package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.Area;
import com.soltevel.app.car.entity.District;
import com.soltevel.app.car.entity.ParkingSpot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the cities and a city's districts with their streets (the areas), as
 * DistrictStreetRequest does, for the main map's tiers.
 */
public class CityDistrictRequest extends CarApiRequest {
    private final String cityId;

    public CityDistrictRequest(String cityId) {
        super("/api/get_dist_street_info.php");
        this.cityId = cityId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        if (!TextUtils.isEmpty(cityId))
            params.put("city_id", cityId);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new Result(json);
    }

    /**
     * Both lists are never null; each stays empty when its array is absent.
     */
    public static class Result extends ResponseResult {
        public final List<District> districts = new ArrayList<District>();
        public final List<ParkingSpot> cities = new ArrayList<ParkingSpot>();

        public Result(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray distArr = data.optJSONArray("dist_arr");
            for (int i = 0; distArr != null && i < distArr.length(); i++) {
                JSONObject distJson = distArr.optJSONObject(i);
                if (distJson != null) {
                    District district = new District();
                    district.id = distJson.optString("id");
                    district.name = distJson.optString("dname");
                    district.latitude = distJson.optDouble("lat");
                    district.longitude = distJson.optDouble("lng");
                    JSONArray streetArr = distJson.optJSONArray("street_arr");
                    for (int m = 0; streetArr != null && m < streetArr.length(); m++) {
                        JSONObject streetJson = streetArr.optJSONObject(m);
                        if (streetJson != null) {
                            Area area = new Area();
                            area.id = streetJson.optString("id");
                            area.name = streetJson.optString("sname");
                            area.latitude = streetJson.optDouble("lat");
                            area.longitude = streetJson.optDouble("lng");
                            district.areas.add(area);
                        }
                    }
                    districts.add(district);
                }
            }
            JSONArray cityArr = data.optJSONArray("city_arr");
            for (int i = 0; cityArr != null && i < cityArr.length(); i++) {
                JSONObject cityJson = cityArr.optJSONObject(i);
                if (cityJson != null) {
                    ParkingSpot city = new ParkingSpot();
                    city.spotId = cityJson.optString("id");
                    city.spotName = cityJson.optString("cname");
                    city.latitude = cityJson.optDouble("lat");
                    city.longitude = cityJson.optDouble("lng");
                    city.iconUrl = cityJson.optString("city_img");
                    cities.add(city);
                }
            }
        }
    }
}
