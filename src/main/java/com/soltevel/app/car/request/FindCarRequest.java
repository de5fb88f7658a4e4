/*
 * Sends a car id to "/api/find_car.php" as "car_id" without an emptiness check. The reply goes to
 * the inherited createResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

public class FindCarRequest extends CarApiRequest {
    private String carId;

    public FindCarRequest(String carId) {
        super("/api/find_car.php");
        this.carId = carId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams vars = super.buildClientParams();
        vars.put("car_id", carId);
        return vars;
    }
}
