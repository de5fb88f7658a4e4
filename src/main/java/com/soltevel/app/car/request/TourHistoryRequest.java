/*
 * Loads the user's trip list and splits the response into the trip in progress and past trips.
 * buildClientParams adds offset, limit and the tour_list action to the superclass parameters.
 * createResult delegates to parseHistory, which builds a TourHistoryResult from the dd_now and
 * dd_old arrays of the data object, mapping both with the same key set into TourHistoryItem.
 */
package com.soltevel.app.car.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.TourHistoryItem;

public class TourHistoryRequest extends CarBaseRequest {
    /**
     * offset and limit are sent as given, with no range check here.
     */
    private int offset;
    private int limit;

    private String actionName = "tour_list";

    public TourHistoryRequest(int offset, int limit) {
        super("/tour/history-list.html");
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("action", actionName);

        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseHistory(json);
    }

    protected TourHistoryResult parseHistory(JSONObject json) throws org.json.JSONException {
        return new TourHistoryResult(json);
    }

    public class TourHistoryResult extends ResponseResult {
        /**
         * currentTours holds at most one item, since only the first dd_now element is read. For
         * example, a dd_now of three orders still yields a list of one, and an empty dd_now yields
         * an empty list because optJSONObject(0) returns null.
         */
        public final List<TourHistoryItem> currentTours = new ArrayList<TourHistoryItem>();
        /**
         * pastTours keeps every object element of dd_old in order. Both lists are never null and
         * stay empty when data or either array is missing.
         */
        public final List<TourHistoryItem> pastTours = new ArrayList<TourHistoryItem>();

        public TourHistoryResult(JSONObject json) throws JSONException {
            super(json);
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                JSONArray currentJsonArray = dataJson.optJSONArray("dd_now");
                JSONArray pastJsonArray = dataJson.optJSONArray("dd_old");
                if (currentJsonArray != null) {
                    // 当前行程只取第一条
                    JSONObject obj = currentJsonArray.optJSONObject(0);
                    if (obj != null) {
                        // The same eleven keys are read here and in the dd_old loop below, so a
                        // new field has to be added in both places to keep current and past items
                        // alike.
                        TourHistoryItem order = new TourHistoryItem();
                        order.tourId = obj.optString("dd_id");// 订单Id
                        order.date = obj.optString("date");// 订单开始时间
                        order.state = obj.optString("status");// 订单状态
                        order.address = obj.optString("addr");// 车辆地址
                        order.carNumber = obj.optString("chepai");// 车牌

                        // Violation counts stay strings, so comparing them with zero or adding
                        // them needs parsing first.
                        order.illegalCount = obj.optString("wz_num");// 违章共有多少条
                        order.unreadIllegalCount = obj.optString("wz_num_no");// 有多少条未接收的违章

                        order.model = obj.optString("ck_type");// 车辆型号
                        order.brand = obj.optString("ck_provider");// 车辆品牌

                        order.pickupPoint = obj.optString("wd_name");// 取车网点名称
                        order.returnPoint = obj.optString("ret_wd_name");// 还车网点名称
                        currentTours.add(order);
                    }
                }
                if (pastJsonArray != null) {
                    for (int i = 0; i < pastJsonArray.length(); i++) {
                        JSONObject obj = pastJsonArray.optJSONObject(i);
                        if (obj != null) {
                            TourHistoryItem order = new TourHistoryItem();
                            order.tourId = obj.optString("dd_id");// 订单Id
                            order.date = obj.optString("date");// 订单开始时间
                            order.state = obj.optString("status");// 订单状态
                            order.address = obj.optString("addr");// 车辆地址
                            order.carNumber = obj.optString("chepai");// 车牌

                            order.illegalCount = obj.optString("wz_num");// 违章共有多少条
                            order.unreadIllegalCount = obj.optString("wz_num_no");// 有多少条未接收的违章

                            order.model = obj.optString("ck_type");// 车辆型号
                            order.brand = obj.optString("ck_provider");// 车辆品牌

                            order.pickupPoint = obj.optString("wd_name");// 取车网点名称
                            order.returnPoint = obj.optString("ret_wd_name");// 还车网点名称

                            pastTours.add(order);
                        }
                    }
                }
            }
        }
    }
}
