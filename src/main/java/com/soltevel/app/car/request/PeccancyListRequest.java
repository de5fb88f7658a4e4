/*
 * Requests a page of traffic violation records, optionally for one order and filtered by status,
 * and parses them into ViolationRecord2 objects. buildClientParams adds the filters, paging values
 * and the list action to the superclass parameters. createResult passes the response through
 * parsePeccancy to build a PeccancyListResult.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.ViolationRecord2;

/**
 * 违章列表接口
 */
public class PeccancyListRequest extends CarApiRequest {
    private int offset;
    private int limit;
    private String orderId;
    private String status;

    /**
     * 操作
     */
    private String actionName = "list";

    public PeccancyListRequest(String orderId, String status, int offset, int limit) {
        super("/api/car_peccancy.php");
        this.orderId = orderId;
        this.offset = offset;
        this.limit = limit;
        this.status = status;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // Without an order id, the order_id key is left out and the query is not narrowed to one
        // order; status is put as given either way.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("order_id", orderId);
        }
        params.put("status", status);
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("action", actionName);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parsePeccancy(json);
    }

    protected PeccancyListResult parsePeccancy(JSONObject json) throws org.json.JSONException {
        return new PeccancyListResult(json);
    }

    public class PeccancyListResult extends ResponseResult {
        /**
         * records is never null and is empty when data is missing or not an array.
         */
        public final List<ViolationRecord2> records = new ArrayList<ViolationRecord2>();

        public PeccancyListResult(JSONObject json) throws JSONException {
            super(json);
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    ViolationRecord2 record = new ViolationRecord2();
                    JSONObject obj = (JSONObject) dataArray.get(i);
                    if (obj != null) {
                        record.illegalId = obj.optString("id");// 违章id
                        record.tourId = obj.optString("tour_id");// 订单Id
                        record.happenTime = obj.optString("happen_time");// 发生时间
                        record.notifyTime = obj.optString("tongzhi_time");// 通知时间
                        record.happenAddress = obj.optString("happen_addr");// 违章地点
                        record.happenAction = obj.optString("behavior");// 违章行为
                        // points and fine stay as strings exactly as sent, so any arithmetic on
                        // them needs parsing first.
                        record.points = obj.optString("koufen");// 扣分
                        record.fine = obj.optString("fakuan");// 罚款
                        record.status = obj.optString("status"); // 状态
                        records.add(record);
                    }
                }
            }
        }
    }
}
