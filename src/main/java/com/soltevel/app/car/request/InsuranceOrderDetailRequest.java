/*
 * Fetches one insurance payment record by id from /zzjf/self-service-payment-detail-insurance.html
 * and maps its data object into an InsuranceOrderDetail. The static nested classes hold the
 * result: the detail carries amounts, channels, statuses and two lists. One list holds
 * InsuranceRecord entries and the other NameValuePair entries, and both are built from time and
 * desc pairs. createResult builds the response directly, without a separate factory method.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceOrderDetailRequest extends CarServiceRequest {
    /**
     * Public and non-final, so it can be read or replaced after construction and before
     * buildClientParams runs.
     */
    public String id;

    public InsuranceOrderDetailRequest(String id) {
        super("/zzjf/self-service-payment-detail-insurance.html");
        this.id = id;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params =  super.buildClientParams();
        params.add("id", id);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject object) throws JSONException {
        return new InsuranceOrderDetailResponse(object);
    }

    /**
     * Plain holder filled by InsuranceOrderDetailResponse. Its int fields default to 0, and the
     * list fields stay null when their arrays are missing or empty.
     */
    public static class InsuranceOrderDetail
    {
        public int id;
        public int ddId;
        public int wzNumber;
        public String name;
        public double money;
        public double payMoney;
        public String payChannel;
        public double refundMoney;
        public String refundChannel;
        public String time;
        public int status;
        public String statusDesc;
        public int insuranceStatus;
        public String insuranceStatusDesc;
        public List<InsuranceRecord> insuranceRecords;
        public List<NameValuePair> operationRecords;

        public static class InsuranceRecord {
            public String time;
            public String desc;

            public InsuranceRecord(String time, String desc) {
                this.time = time;
                this.desc = desc;
            }
        }
    }

    public static class InsuranceOrderDetailResponse extends ResponseResult
    {
        /**
         * Null when the reply has no data object, so callers must check it before reading.
         */
        public InsuranceOrderDetail detail;

        public InsuranceOrderDetailResponse(JSONObject object) throws JSONException {
            super(object);
            JSONObject dataObj = object.optJSONObject("data");
            if (dataObj != null) {
                detail = new InsuranceOrderDetail();
                detail.id = dataObj.optInt("id");
                detail.ddId = dataObj.optInt("dd_id");
                detail.wzNumber = dataObj.optInt("wz_num_no");
                detail.name = dataObj.optString("name");
                // optDouble gives NaN for an absent or non-numeric key, so money, payMoney and
                // refundMoney can be NaN. The optInt fields fall back to 0 instead.
                detail.money = dataObj.optDouble("money");
                detail.payMoney = dataObj.optDouble("pay_money");
                detail.payChannel = dataObj.optString("pay_channel");
                detail.refundMoney = dataObj.optDouble("refund_money");
                detail.refundChannel = dataObj.optString("refund_channel");
                detail.time = dataObj.optString("time");
                detail.status = dataObj.optInt("status");
                detail.statusDesc = dataObj.optString("status_desc");
                detail.insuranceStatus = dataObj.optInt("insurance_status");
                detail.insuranceStatusDesc = dataObj.optString("insurance_status_desc");

                JSONArray recordsArray = dataObj.optJSONArray("insurance_record");
                // An empty array is treated like a missing one, so insuranceRecords is either null
                // or non-empty, never an empty list.
                if (recordsArray != null && recordsArray.length() > 0) {
                    List<InsuranceOrderDetail.InsuranceRecord> records = new ArrayList<InsuranceOrderDetail.InsuranceRecord>();
                    for (int i = 0; i < recordsArray.length(); i++) {
                        JSONObject obj = recordsArray.optJSONObject(i);
                        records.add(new InsuranceOrderDetail.InsuranceRecord(obj.optString("time"), obj.optString("desc")));
                    }
                    detail.insuranceRecords = records;
                }

                // The operation records reuse the same array variable and the same time and desc
                // keys. They go into NameValuePair with time as the first argument and desc as the
                // second, and the same null-or-non-empty rule applies.
                recordsArray = dataObj.optJSONArray("operation_record");
                if (recordsArray != null && recordsArray.length() > 0) {
                    List<NameValuePair> records = new ArrayList<NameValuePair>();
                    for (int i = 0; i < recordsArray.length(); i++) {
                        JSONObject obj = recordsArray.optJSONObject(i);
                        records.add(new NameValuePair(obj.optString("time"), obj.optString("desc")));
                    }
                    detail.operationRecords = records;
                }
            }
        }
    }
}
