/*
 * Reads one page of the violation deposit log from "/api/peccancy_deposit_log.php", sending the
 * offset and limit as given. Each object in the "data" array becomes an Invoice that receives the
 * log keys. The list is final and starts empty, so it is never null. createResult goes through
 * createResponse, so a subclass can swap in its own response.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Invoice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeccancyDepositLogRequest extends CarApiRequest {
    private int offset;
    private int limit;

    public PeccancyDepositLogRequest(int offset, int limit) {
        super("/api/peccancy_deposit_log.php");
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return createResponse(json);
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    protected PeccancyDepositLogResponse createResponse(JSONObject json) throws JSONException {
        return new PeccancyDepositLogResponse(json);
    }

    public class PeccancyDepositLogResponse extends
            ResponseResult {
        public final List<Invoice> logs = new ArrayList<Invoice>();

        public PeccancyDepositLogResponse(JSONObject json) throws JSONException {
            super(json);

            JSONArray arr = json.optJSONArray("data");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (jo != null) {
                        // Log keys land in Invoice fields whose names differ from them: "pay_desc"
                        // into taxNo, "is_positive" into type, "id" into title, "yue" into tax,
                        // "money" into amount and "time" into issuedAt. Code reading logs must
                        // follow this mapping.
                        Invoice log = new Invoice();

                        log.taxNo = jo.optString("pay_desc");
                        // A missing "is_positive" or "time" reads as 0, and a missing "yue" or
                        // "money" as NaN.
                        log.type = jo.optInt("is_positive");
                        log.title = jo.optString("id");
                        log.tax = jo.optDouble("yue");
                        log.amount = jo.optDouble("money");
                        log.issuedAt = jo.optLong("time");

                        logs.add(log);
                    }
                }
            }
        }
    }
}
