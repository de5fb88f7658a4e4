/*
 * Polls the running fee of a trip in progress for a car and an order, sending action get_cur and
 * the current position, and maps the data object onto a TourFeeData. createResult delegates to
 * parseFee, which builds a TourFeeResult. The mapping from keys to TourFeeData fields is fixed in
 * that constructor, so any code reading the fee info depends on it staying in step.
 */
package com.soltevel.app.car.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.Coupon;
import com.soltevel.app.car.entity.TourFeeData;

/**
 * 用车过程中费用接口
 */
public class TourFeeRequest extends CarApiRequest {
    private String carId;
    private String tourOrderId;
    private double latitude;
    private double longitude;

    /**
     * Arguments take latitude before longitude, while the parameters are added longitude first, as
     * jing and then wei.
     */
    public TourFeeRequest(String carId, String tourOrderId, double latitude, double longitude) {
        super("/api/use_car_fee.php");
        this.carId = carId;
        this.tourOrderId = tourOrderId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "get_cur");
        params.put("car_id", this.carId); // 车辆id
        params.put("ddid", this.tourOrderId); // 订单id
        params.put("jing", this.longitude); // 经度
        params.put("wei", this.latitude); // 纬度
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseFee(json);
    }

    protected TourFeeResult parseFee(JSONObject json) throws JSONException {
        return new TourFeeResult(json);
    }

    /**
     * TourFeeData fields are reused for unrelated keys: orderNo holds distance, payType total
     * time, address the rental charge, phone the outlet id. Consumers must follow this mapping.
     */
    public class TourFeeResult extends ResponseResult {
        /**
         * feeInfo is created before data is checked, so it is never null. With no data object,
         * every field keeps TourFeeData's initial value.
         */
        public final TourFeeData feeInfo;

        public TourFeeResult(JSONObject json) throws JSONException {
            super(json);
            JSONObject obj = json.optJSONObject("data");
            feeInfo = new TourFeeData();
            if (obj != null) {
                feeInfo.orderNo = obj.optString("distance"); // 已行驶距离
                feeInfo.payType = obj.optInt("total_time");// 累计用时
                feeInfo.carNo = obj.optString("charge_distance"); // 计费里程
                feeInfo.carType = obj.optString("charge_min"); // 计费时长
                feeInfo.address = obj.optString("charge_total"); // 车辆租金
                feeInfo.days = obj.optInt("pop_flag"); // 是否显示活动弹层
                feeInfo.count = obj.optInt("syh_yd_flag"); // 临时费用标志
                feeInfo.startDate = obj.optString("syh_fee");// 临时费用
                // optDouble without a fallback gives NaN for park_fee, dyn_price, bjmp_price and
                // activity_money when missing. car_lat and car_lng fall back to 0, so a missing
                // car position reads as 0, 0 rather than NaN.
                feeInfo.fee = obj.optDouble("park_fee"); // 停车费
                feeInfo.endDate = obj.optString("wd_name");// 网点名称
                feeInfo.remark = obj.optString("wd_floor");// 网点楼层

                feeInfo.title = obj.optString("syh_rec_cw");
                feeInfo.subtitle = obj.optString("close_alert");
                feeInfo.price = obj.optDouble("dyn_price"); // 调度费
                feeInfo.deposit = obj.optDouble("bjmp_price"); // 保价费
                feeInfo.endLatitude = obj.optDouble("car_lat", 0);// 车辆纬度
                feeInfo.endLongitude = obj.optDouble("car_lng", 0); // 车辆经度
                feeInfo.phone = obj.optString("wd_id"); // 网点id
                feeInfo.name = obj.optString("mileage_speciprice_des");// 里程特价描述
                feeInfo.city = obj.optString("time_speciprice_des");// 时长特价描述

                // The activity_ keys fill province, rate, website, note and status, again reusing
                // fields unrelated to their names. rate is NaN and status is 0 when no activity is
                // present.
                feeInfo.province = obj.optString("activity_title");
                feeInfo.rate = obj.optDouble("activity_money");
                feeInfo.website = obj.optString("activity_url");
                feeInfo.note = obj.optString("activity_rule");
                feeInfo.status = obj.optInt("activity_type");

                JSONObject couponJson = obj.optJSONObject("coupon");
                if (couponJson != null) {
                    Coupon coupon = new Coupon();
                    // A coupon without id reads as "0" and one without money as 0. feeInfo.coupon
                    // is set only when coupon is an object, so it can be null.
                    coupon.couponId = couponJson.optString("id", "0");
                    coupon.discount = couponJson.optDouble("money", 0);
                    coupon.couponName = couponJson.optString("name");
                    feeInfo.coupon = coupon;
                }
            }
        }
    }
}
