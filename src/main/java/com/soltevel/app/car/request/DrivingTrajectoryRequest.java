/*
 * Fetches the driving route of one order from "/user-tour/driving-trajectory.html". Unlike the
 * other requests here, buildClientParams starts from a new RequestParams instead of the one from
 * super, so "dd_id" is the only parameter sent. The static DrivingTrajectoryResponse reads the
 * pickup and return names and addresses plus a "points" array of latitude/longitude strings. It
 * packs them into a TrajectoryData that holds Baidu map LatLng points.
 */
package com.soltevel.app.car.request;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行驶轨迹
 */
public class DrivingTrajectoryRequest extends CarServiceRequest {
    public String ddId;

    public DrivingTrajectoryRequest(String ddId) {
        super("/user-tour/driving-trajectory.html");
        this.ddId = ddId;
    }

    @Override
    protected RequestParams buildClientParams() {
        // Because this starts from a new RequestParams, nothing from super is included. Switching
        // to super.buildClientParams() would change what the server receives.
        RequestParams clientParams = new RequestParams();
        clientParams.put("dd_id", ddId);
        return clientParams;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new DrivingTrajectoryResponse(json);
    }

    /**
     * Being static, this response can be built without an enclosing request instance, unlike the
     * inner response classes elsewhere here.
     */
    public static class DrivingTrajectoryResponse extends ResponseResult {
        public TrajectoryData trajectory;

        public DrivingTrajectoryResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.optJSONObject("data");
            // trajectory stays null when "data" is missing, so callers must check it before use.
            if (null != data) {
                String takeName = data.optString("take_name");
                String takeAddr = data.optString("take_addr");
                String returnName = data.optString("return_name");
                String returnAddr = data.optString("return_addr");
                ArrayList<LatLng> points = new ArrayList<>();
                JSONArray pointsArray = data.optJSONArray("points");
                if (null != pointsArray && pointsArray.length() > 0) {
                    for (int i = 0; i < pointsArray.length(); i++) {
                        JSONObject point = pointsArray.optJSONObject(i);
                        // Coordinates arrive as strings and are parsed below. For "lat":"31.2" and
                        // "lng":"121.4" the point becomes LatLng(31.2, 121.4).
                        String latStr = point.optString("lat");
                        String lngStr = point.optString("lng");
                        // Both values are parsed before the add, so one bad coordinate drops the
                        // whole point. A missing key gives "", which throws NumberFormatException
                        // and is skipped the same way.
                        try {
                            double lat = Double.parseDouble(latStr);
                            double lng = Double.parseDouble(lngStr);
                            points.add(new LatLng(lat, lng));
                        } catch (Exception e) {
                            // points that cannot be parsed are skipped
                        }
                    }
                }
                // This is built even when points is empty, so a trajectory can have names and
                // addresses but no route.
                trajectory = new TrajectoryData(takeName, takeAddr, returnName, returnAddr, points);
            }
        }
    }

    /**
     * Plain holder for the parsed route. points is the list handed to the constructor, not a copy.
     */
    public static class TrajectoryData {
        public String takeName;
        public String takeAddr;
        public String returnName;
        public String returnAddr;
        public List<LatLng> points;

        public TrajectoryData(String takeName, String takeAddr, String returnName, String returnAddr, List<LatLng> points) {
            this.takeName = takeName;
            this.takeAddr = takeAddr;
            this.returnName = returnName;
            this.returnAddr = returnAddr;
            this.points = points;
        }
    }
}
