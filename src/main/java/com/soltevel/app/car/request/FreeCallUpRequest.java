/*
 * Sends a car id and an order id to "/api/free_call_up.php" as "car_id" and "dd_id". Neither is
 * checked for emptiness, and the reply goes to the inherited createResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

public class FreeCallUpRequest extends CarApiRequest {

    private String carId;
    private String ddId;

    public FreeCallUpRequest(String carId, String ddId) {
        super("/api/free_call_up.php");
        this.carId = carId;
        this.ddId = ddId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams vars = super.buildClientParams();
        vars.put("car_id", carId);
        vars.put("dd_id", ddId);
        return vars;
    }
}
