/*
 * Fetches the user's student verification info from "/student-validate/get-info.html" and stores
 * it in a Reservation, reusing that entity's fields for the student keys. createResult goes
 * through createResponse, so a subclass can swap the response.
 */
package com.soltevel.app.car.request;

import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Reservation;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoRequest extends CarServiceRequest {
    public StudentInfoRequest() {
        super("/student-validate/get-info.html");
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    protected StudentInfoResponse createResponse(JSONObject json) throws JSONException {
        return new StudentInfoResponse(json);
    }

    public class StudentInfoResponse extends ResponseResult {
        public Reservation studentInfo;

        public StudentInfoResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject jsonObject = json.optJSONObject("data");
            // studentInfo stays null when "data" is missing or not an object.
            if (jsonObject != null) {
                studentInfo = new Reservation();
                // The keys map as follows: "url" into reservationId, "auth" into status,
                // "auth_desc" into startTime, "admission_time" into endTime, "graduation_time"
                // into place, "name" into note and "years" into count. Missing ints read as 0 and
                // missing strings as "".
                studentInfo.reservationId = jsonObject.optString("url");
                studentInfo.status = jsonObject.optInt("auth");
                studentInfo.startTime = jsonObject.optString("auth_desc");
                studentInfo.endTime = jsonObject.optString("admission_time");
                studentInfo.place = jsonObject.optString("graduation_time");
                studentInfo.note = jsonObject.optString("name");
                studentInfo.count = jsonObject.optInt("years");
            }
        }
    }
}
