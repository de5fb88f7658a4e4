/*
 * Builds an around query for the shared choose-car endpoint from the caller's position, the best
 * point known so far and optional place names. It then parses the response's data array into
 * AroundPoint objects. All parameters are fixed at construction, so each query needs a new
 * request. parsePoint is static and package-visible, so other requests here can map point objects
 * with the same keys, and AroundPointResponse uses it for every entry.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.AroundPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the points around a place with their cars. The nearest point known so far (id, distance,
 * car count) goes along. Shares /choose-car/index.html with
 * ChooseCarRequest; the action around selects the list.
 */
public class AroundPointRequest2 extends CarBaseRequest {
    /**
     * Fixed at construction and read only by buildClientParams. The constructor takes longitude
     * before latitude.
     */
    private final double longitude;
    private final double latitude;
    private final String firstPointId;
    private final double firstDistance;
    private final int firstCarCount;
    private final String city;
    private final String address;
    private final String cityId;

    public AroundPointRequest2(double longitude, double latitude, String firstPointId, double firstDistance,
            int firstCarCount, String city, String address, String cityId) {
        super("/choose-car/index.html");
        this.longitude = longitude;
        this.latitude = latitude;
        this.firstPointId = firstPointId;
        this.firstDistance = firstDistance;
        this.firstCarCount = firstCarCount;
        this.city = city;
        this.address = address;
        this.cityId = cityId;
    }

    /**
     * Protected and not final, so a subclass can override it to send the same parameters under
     * another action.
     */
    protected String getAction() {
        return "around";
    }

    /**
     * Empty text values are left out; the numbers always go.
     */
    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", getAction());
        // The longitude is sent under jing and the latitude under wei. Swapping the constructor
        // arguments would swap the values sent.
        params.put("jing", longitude);
        params.put("wei", latitude);
        // With no nearest point known, the id is left out, but first_distance and first_car_num
        // are still sent. The caller's values, for example 0.0 and 0, reach the server.
        if (!TextUtils.isEmpty(firstPointId)) params.put("first_wd_id", firstPointId);
        params.put("first_distance", firstDistance);
        params.put("first_car_num", firstCarCount);
        if (!TextUtils.isEmpty(city)) params.put("city", city);
        if (!TextUtils.isEmpty(address)) params.put("addr", address);
        if (!TextUtils.isEmpty(cityId)) params.put("city_id", cityId);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new AroundPointResponse(json);
    }

    /**
     * Reads one point with the keys AroundPointRequest reads from wd_info.
     */
    static AroundPoint parsePoint(JSONObject obj) {
        // Every key is read with an opt method, so a missing key never throws and each number
        // falls back to 0.
        AroundPoint point = new AroundPoint();
        point.pointId = obj.optString("id");
        point.number = obj.optString("bianhao");
        point.name = obj.optString("name");
        // optInt also accepts numeric strings, so "1" and 1 both read as 1.
        point.status = obj.optInt("status");
        point.areaId = obj.optString("area");
        point.provinceId = obj.optInt("province");
        point.cityId = obj.optString("wd_city_id");
        point.districtId = obj.optString("wd_district_id");
        point.streetId = obj.optString("wd_street_id");
        point.address = obj.optString("addr");
        // The explicit 0 default makes a missing coordinate read as 0 rather than the NaN that
        // optDouble gives without a default.
        point.longitude = obj.optDouble("addr_jing", 0);
        point.latitude = obj.optDouble("addr_wei", 0);
        point.walkAddr = obj.optString("walkaddr");
        point.walkLongitude = obj.optDouble("walkaddr_jing", 0);
        point.walkLatitude = obj.optDouble("walkaddr_wei", 0);
        point.driveAddr = obj.optString("driveaddr");
        point.driveLongitude = obj.optDouble("driveaddr_jing", 0);
        point.driveLatitude = obj.optDouble("driveaddr_wei", 0);
        point.parkingNum = obj.optInt("cw_num");
        point.availableNum = obj.optInt("car_avail_num");
        point.desc = obj.optString("wd_desc");
        point.managerName = obj.optString("fuzeren_name");
        point.managerPhone = obj.optString("fuzeren_phone");
        point.valid = obj.optInt("valid");
        point.distance = obj.optDouble("distance", 0);
        // The flags are read as ints and copied without checks.
        point.tejiaFlag = obj.optInt("tejia_flag");
        point.syhFlag = obj.optInt("syh_flag");
        // The key names differ from the field names here: change_car_flag fills syhPFlag and
        // real_h5_url fills panoramaUrl. Match the server by key, not by field name.
        point.syhPFlag = obj.optInt("change_car_flag");
        // max_distance is kept as text, unlike distance, which is parsed as a double.
        point.maxDistance = obj.optString("max_distance");
        point.panoramaUrl = obj.optString("real_h5_url");
        point.wdFloor = obj.optString("wd_floor");
        point.syhRecCw = obj.optString("syh_rec_cw");
        point.iconType = obj.optInt("icon_type");
        return point;
    }

    /**
     * points is never null; entries that are not objects are skipped.
     */
    public static class AroundPointResponse extends ResponseResult {
        public final List<AroundPoint> points = new ArrayList<AroundPoint>();

        public AroundPointResponse(JSONObject json) throws JSONException {
            super(json);
            // Missing data, or data that is not an array, leaves points empty instead of failing.
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        // Entries are parsed in array order, so points keeps the server's order.
                        points.add(parsePoint(obj));
                    }
                }
            }
        }
    }
}
