/*
 * Fetches the full detail of one trip order, identified by ddid, and maps the response's data
 * object into a TourDetail. buildClientParams adds ddid when it is non-empty and always sets
 * action to tour_detail. createResult delegates to parseDetail, which builds a TourDetailResult.
 * Most fees and times are kept as the strings the server sends, while a few numeric fields are
 * parsed with optInt or optDouble and so carry their own fallbacks.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.TourDetail;

public class TourDetailRequest extends CarBaseRequest {
    public String ddId;

    public TourDetailRequest(String ddId) {
        super("/tour/detail.html");
        this.ddId = ddId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // When ddId is null or empty, the ddid key is omitted and only action is added to the
        // superclass parameters.
        if (!TextUtils.isEmpty(this.ddId)) {
            params.put("ddid", ddId);
        }
        params.put("action", "tour_detail");
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseDetail(json);
    }

    protected TourDetailResult parseDetail(JSONObject json) throws org.json.JSONException {
        return new TourDetailResult(json);
    }

    public class TourDetailResult extends ResponseResult {
        /**
         * tourDetail stays null when the response has no data object, so callers must null-check
         * it before reading any field.
         */
        public TourDetail tourDetail;

        public TourDetailResult(JSONObject json) throws JSONException {
            super(json);
            JSONObject dataJson = json.optJSONObject("data");

            if (dataJson != null) {
                tourDetail = new TourDetail();

                // optInt gives 0 when car_camera, discount_type or hongbao_flag is missing or not
                // numeric, so a 0 cannot be told apart from an absent key.
                tourDetail.useCarImageFlag = dataJson.optInt("car_camera");// 车源是否有摄像头
                tourDetail.violationCount = dataJson.optString("wz_num");// 车辆违章数量
                tourDetail.address = dataJson.optString("addr");// 车辆地址
                tourDetail.brand = dataJson.optString("provider");// 车辆品牌
                tourDetail.model = dataJson.optString("type");// 车辆型号
                tourDetail.plate = dataJson.optString("chepai");// 车牌

                tourDetail.distance = dataJson.optString("distance");// 已行驶了多少公里
                tourDetail.duration = dataJson.optString("total_time");// 累计用时
                tourDetail.payable = dataJson.optString("charge_total");// 车辆租金
                tourDetail.pricePerKm = dataJson.optString("price_km");// 公里 元
                tourDetail.pricePerMinute = dataJson.optString("price_min");// 分钟 元
                // reserveFee holds the shewei value as a string, and is an empty string when the
                // key is missing.
                tourDetail.reserveFee = dataJson.optString("shewei");
                tourDetail.status = dataJson.optString("status");// 当前行程状态
                tourDetail.reservationTime = dataJson.optString("yd_time");// 订单开始时间
                tourDetail.takeCarTime = dataJson.optString("car_begin_time");// 用车时间
                tourDetail.yetCarTime = dataJson.optString("finish_time");// 订单完成时间
                tourDetail.payTime = dataJson.optString("jiaofei_time");// 订单交费时间
                tourDetail.cancelTime = dataJson.optString("cancel_time");// 订单取消时间
                tourDetail.extraKmPrice = dataJson.optString("charge_distance");// 计费里程
                tourDetail.extraTimePrice = dataJson.optString("charge_time");// 计费用时
                tourDetail.actualPay = dataJson.optString("charge_actual");// 实收费用
                tourDetail.imageUrl = dataJson.optString("che_photo");// 车源图片
                tourDetail.discount = dataJson.optString("youhui_coupon");// 优惠劵费用
                tourDetail.balance = dataJson.optString("youhui_yuee");// 余额优惠费用

                tourDetail.discountType = dataJson.optInt("discount_type");// 折扣类型
                tourDetail.discountValue = dataJson.optString("discount_value");// 折扣值

                tourDetail.evaluationNum = dataJson.optString("comment_total");// 评论信息统计信息
                tourDetail.faultNum = dataJson.optString("breakdown_total");// 报修关联个数
                tourDetail.accidentNum = dataJson.optString("accident_total");// 事故关联个数
                tourDetail.feedbackNum = dataJson.optString("feedback_car_total");// 反馈关联个数

                tourDetail.redBagFlag = dataJson.optInt("hongbao_flag");// 红包标志
                // dyn_price and dd_park_fee fall back to NaN when missing, while bjmp_price below
                // falls back to 0. For example, a response without dyn_price leaves dynamicPrice
                // as NaN, and adding it to any total makes that total NaN too.
                tourDetail.dynamicPrice = dataJson.optDouble("dyn_price");// 调度费
                tourDetail.parkingPrice = dataJson.optDouble("dd_park_fee");// 停车费
                tourDetail.pointAddress = dataJson.optString("syh_wd_addr");// 网点地址

                tourDetail.bjmpPrice = dataJson.optDouble("bjmp_price", 0);// 保价费
                tourDetail.cancelReason = dataJson.optString("cancel_reason");// 取消原因
                JSONObject chargeActivityJson = dataJson.optJSONObject("charge_activity");

                // activityPrice is set only when charge_activity is an object; its money stays a
                // string.
                if (chargeActivityJson != null) {
                    TourDetail.ActivityPrice activityPrice = new TourDetail.ActivityPrice();
                    activityPrice.label = chargeActivityJson.optString("title");
                    activityPrice.type = chargeActivityJson.optInt("type");
                    activityPrice.price = chargeActivityJson.optString("money");
                    tourDetail.activityPrice = activityPrice;
                }
            }
        }
    }
}
