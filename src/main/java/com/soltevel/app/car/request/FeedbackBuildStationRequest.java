/*
 * Sends a map position to "/api/feedback_build_zhan.php". No response type is defined here.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

public class FeedbackBuildStationRequest extends CarApiRequest {

    public double longitude;
    public double latitude;

    public FeedbackBuildStationRequest(double longitude, double latitude) {
        super("/api/feedback_build_zhan.php");
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams vars = super.buildClientParams();
        // Longitude goes in "jing" and latitude in "wei". The constructor takes longitude first,
        // so swapping the arguments swaps the parameters.
        vars.put("jing", longitude);
        vars.put("wei", latitude);
        return vars;
    }
}
