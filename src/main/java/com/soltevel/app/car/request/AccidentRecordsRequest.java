/*
 * Fetches one page of accident records for an order and turns the response into a list of
 * CarDetail2 objects. buildClientParams adds order_id, action, offset and limit to the superclass
 * parameters. createResult hands the response JSON to parseRecords, which builds an
 * AccidentRecordsResult whose constructor walks the data array. UploadFilesRequest posts to the
 * same path, and only the action value tells the two apart: list here, upload there.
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
import com.soltevel.app.car.entity.CarDetail2;

/**
 * 事故情况接口
 */
public class AccidentRecordsRequest extends CarBaseRequest {
    private String orderId;
    /**
     * offset and limit are sent as given, with no range check here.
     */
    private int offset;
    private int limit;

    /**
     * 获取事故列表的接口名
     */
    private String listAction = "list";

    public AccidentRecordsRequest(String orderId, int offset, int limit) {
        super("/accident/upload.html");
        this.offset = offset;
        this.limit = limit;
        this.orderId = orderId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("order_id", orderId);
        params.put("action", listAction);
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseRecords(json);
    }

    /**
     * parseRecords is protected, so a subclass can return its own result type while createResult
     * stays unchanged.
     */
    protected AccidentRecordsResult parseRecords(JSONObject json) throws org.json.JSONException {
        return new AccidentRecordsResult(json);
    }

    /**
     * Each entry is stored in a CarDetail2: the accident id, order id, report time, description
     * and pictures.
     */
    public class AccidentRecordsResult extends ResponseResult {
        /**
         * records is never null and keeps the server's order. It stays empty when data is missing
         * or not an array, and entries of data that are not objects are skipped rather than added
         * as blanks.
         */
        public final List<CarDetail2> records = new ArrayList<CarDetail2>();

        public AccidentRecordsResult(JSONObject json) throws JSONException {
            super(json);
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    if (obj != null) {
                        CarDetail2 order = new CarDetail2();
                        order.id = obj.optString("id");// 事故ID
                        order.orderId = obj.optString("order_id");// 订单ID
                        order.time = obj.optString("time");// 上报时间
                        order.content = obj.optString("content");// 问题描述
                        order.pics = new ArrayList<String>();
                        JSONArray picsArray = obj.optJSONArray("pics");
                        if (picsArray != null) {
                            for (int j = 0; j < picsArray.length(); j++) {
                                String photoUrl = picsArray.optString(j);
                                // Empty picture strings are dropped; pics is never null for a
                                // kept record and is empty when pics is absent.
                                if (!TextUtils.isEmpty(photoUrl)) {
                                    order.pics.add(photoUrl);
                                }
                            }
                        }
                        records.add(order);
                    }
                }
            }
        }
    }
}
