/*
 * Asks the server to open a car for an order, sending action open, the car id, the order id and
 * the position; no response parsing is overridden.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

/**
 * 租车开车接口
 */
public class OpenCarRequest extends CarApiRequest {
    private String carId;
    private String ddId;
    private double latitude;
    private double longitude;

    /**
     * Arguments take latitude before longitude, while the parameters are added longitude first, so
     * callers must keep the argument order to avoid swapping the position.
     */
    public OpenCarRequest(String carId, String ddId, double latitude, double longitude) {
        super("/api/use_car.php");
        this.carId = carId;
        this.ddId = ddId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "open");
        params.put("car_id", this.carId); // 车辆id
        params.put("ddid", this.ddId); // 订单id
        params.put("jing", this.longitude); // 经度
        params.put("wei", this.latitude); // 纬度
        return params;
    }
}
