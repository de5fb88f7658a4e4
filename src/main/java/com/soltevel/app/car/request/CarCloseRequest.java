/*
 * Builds the new_close action for /api/use_car.php from the car and order ids, the user's
 * position, the car's position, parking details, and an optional coupon and return point. Only the
 * parameters are customised; no parsing method is overridden.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class CarCloseRequest extends CarApiRequest {
    private String carId;
    private String ddId;
    private double latitude;
    private double longitude;
    private String cwNum;
    private int floorNum;
    private int popFlag;
    private double carLat;
    private double carLng;
    private String couponId;
    private String retWdId;

    /**
     * Latitude comes before longitude in this signature, but longitude goes out as jing and
     * latitude as wei. Swapping the arguments swaps the coordinates.
     */
    public CarCloseRequest(String carId, String ddId, double latitude, double longitude, String cwNum, int floorNum, int popFlag, double carLat, double carLng, String couponId, String retWdId) {
        super("/api/use_car.php");
        this.carId = carId;
        this.ddId = ddId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.cwNum = cwNum;
        this.floorNum = floorNum;
        this.popFlag = popFlag;
        this.carLat = carLat;
        this.carLng = carLng;
        this.couponId = couponId;
        this.retWdId = retWdId;
    }


    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.add("action", "new_close");
        params.add("car_id", carId);
        params.add("ddid", ddId);
        params.put("jing", longitude);
        params.put("wei", latitude);
        params.put("pop_flag", popFlag);
        params.put("car_lat", carLat);
        params.put("car_lng", carLng);
        // coupon_id, cw_num and ret_wd_id are sent only when non-empty. The numeric fields,
        // floor_num included, always go out with whatever value the caller passed.
        if(!TextUtils.isEmpty(couponId))
            params.add("coupon_id", couponId);
        if(!TextUtils.isEmpty(cwNum))
            params.add("cw_num", cwNum);
        params.put("floor_num", floorNum);

        if (!TextUtils.isEmpty(retWdId))
            params.add("ret_wd_id", retWdId);
        return params;
    }
}
