/*
 * Fetches the state of the user's current trip, sending only action get, and maps the response
 * into a CarDetail plus a battery warning. createResult delegates to parseStatus, which builds a
 * TourStatusResult: the data object supplies battery_warning, and its dd object supplies the
 * order, car, outlet, return point, fee and activity fields. When data is missing, both fields
 * stay null. When data exists but dd does not, batteryWarning is set while tourInfo stays null, so
 * callers must treat a null tourInfo as having no trip to show.
 */
package com.soltevel.app.car.request;

import com.soltevel.app.car.entity.Car;
import com.soltevel.app.car.entity.CarDetail;

import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;

public class TourStatusRequest extends CarBaseRequest {

    public TourStatusRequest() {
        super("/tour/index.html");
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", "get");
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseStatus(json);
    }

    protected TourStatusResult parseStatus(JSONObject json) throws org.json.JSONException {
        return new TourStatusResult(json);
    }

    public class TourStatusResult extends ResponseResult {

        /**
         * batteryWarning is null when the response has no data object, and an empty string when
         * data has no battery_warning key.
         */
        public String batteryWarning;// 警告提示

        /**
         * tourInfo is null unless the response carries a dd object inside data.
         */
        public CarDetail tourInfo;

        public TourStatusResult(JSONObject json) throws JSONException {
            super(json);
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                this.batteryWarning = dataJson.optString("battery_warning");

                JSONObject tourJson = dataJson.optJSONObject("dd");
                if (tourJson != null) {
                    tourInfo = new CarDetail();
                    tourInfo.panoramaUrl = tourJson.optString("real_h5_url");// 实时h5地址
                    // Flags read with optInt, such as car_begin, dd_status, soc_low_flag and
                    // call_up_flag, fall back to 0 when missing, so 0 also stands for an absent
                    // flag.
                    tourInfo.orderStage = tourJson.optInt("car_begin");// 是否允许开车
                    tourInfo.status = tourJson.optInt("dd_status");// 当前行程状态
                    // Both pay times use optLong and become 0 when missing; billingType receives
                    // the dd_begin_pay_time value as a long.
                    tourInfo.countdownSeconds = tourJson.optLong("dd_left_pay_time");// 剩余结算时间
                    tourInfo.billingType = tourJson.optLong("dd_begin_pay_time");// 开始收费时间
                    // optDouble without a fallback gives NaN when missing; amount, the coordinates,
                    // feeAdjustment and bjmpPrice need a Double.isNaN check before arithmetic or map
                    // use.
                    tourInfo.amount = tourJson.optDouble("dd_pay");// 订单费用
                    tourInfo.startPointName = tourJson.optString("wd_name");// 网点名称
                    tourInfo.pointAddr = tourJson.optString("wd_addr");// 订单网点地址
                    tourInfo.address = tourJson.optString("wd_walkaddr");// 当前步行地址

                    // Each position here, walking address, driving address and return point,
                    // arrives as a jing and wei pair stored into separate longitude and latitude
                    // fields. A caller must read both values of one pair together.
                    tourInfo.longitude = tourJson.optDouble("wd_walkaddr_jing");// 当前步行地址经度
                    tourInfo.latitude = tourJson.optDouble("wd_walkaddr_wei"); // 当前步行地址纬度

                    tourInfo.startAddress = tourJson.optString("wd_driveaddr");// 当前驾车地址
                    tourInfo.startLongitude = tourJson.optDouble("wd_driveaddr_jing");// 当前驾车地址经度
                    tourInfo.startLatitude = tourJson.optDouble("wd_driveaddr_wei");// 当前驾车地址纬度

                    tourInfo.parkFloor = tourJson.optString("cw_floor");// 车辆楼层
                    tourInfo.parkNum = tourJson.optString("cw_bianhao");// 车辆编号
                    tourInfo.plateNumber = tourJson.optString("chepai");// 车牌
                    tourInfo.brand = tourJson.optString("chekuan_provider");// 车辆品牌
                    tourInfo.model = tourJson.optString("chekuan_type");// 车辆型号
                    tourInfo.color = tourJson.optString("chekuan_color");// 车辆颜色
                    tourInfo.gear = tourJson.optString("chekuan_dang");// 车辆档位
                    tourInfo.imageUrl = tourJson.optString("chekuan_photo");// 车辆缩略图
                    tourInfo.level = tourJson.optString("chekuan_level");// 车辆级别
                    tourInfo.carId = tourJson.optString("car_id");// 车源编号
                    tourInfo.orderId = tourJson.optString("dd_id");// 订单ID

                    tourInfo.distance = tourJson.optString("has_run_km");// 已经行驶了多少公里
                    // durationSeconds is a long from has_run_time and is 0 when missing, while
                    // distance and fee stay strings as sent.
                    tourInfo.durationSeconds = tourJson.optLong("has_run_time");// 已经行驶了多少时间
                    tourInfo.fee = tourJson.optString("current_charge");// 当前费用

                    tourInfo.pointTips = tourJson.optString("wd_alert");// 提示信息
                    tourInfo.discountType = tourJson.optInt("discount_type");// 折扣类型
                    tourInfo.discountValue = tourJson.optString("discount_value");// 折扣值
                    tourInfo.pricePerKm = tourJson.optString("price_km");// 价格/公里
                    tourInfo.pricePerMinute = tourJson.optString("price_min");// 价格/分钟

                    tourInfo.startPointId = tourJson.optString("wd_id");// 网点ID

                    // The return point is read from its own ret_ keys, separate from the wd_ start
                    // outlet keys. Missing keys leave empty strings.
                    tourInfo.returnPointId = tourJson.optString("ret_wd_id");// 还车网点ID
                    tourInfo.returnAddress = tourJson.optString("ret_wd_driveaddr");// 还车网点驾车地址
                    tourInfo.returnLongitude = tourJson.optDouble("ret_wd_driveaddr_jing");// 还车网点驾车地址经度
                    tourInfo.returnLatitude = tourJson.optDouble("ret_wd_driveaddr_wei");// 还车网点驾车地址纬度
                    tourInfo.returnTips = tourJson.optString("ret_addr_tips");// 还车网点地址提示

                    tourInfo.canChangeCar = tourJson.optInt("soc_low_flag");// 电量低标志位
                    tourInfo.promptChangeCar = tourJson.optInt("soc_low_send_flag");// 电量低发送标志位
                    tourInfo.returnPointName = tourJson.optString("ret_wd_name");// 还车网点名称
                    tourInfo.returnPromptImage = tourJson.optString("prompt_photo");// 信息的图片
                    tourInfo.returnPromptText = tourJson.optString("prompt_msg");// 信息
                    tourInfo.feeAdjustment = tourJson.optDouble("dyn_price");// 动态调度费
                    tourInfo.canCall = tourJson.optInt("call_up_flag");// 呼叫标志
                    tourInfo.bjmpPrice = tourJson.optDouble("bjmp_price");// 保价费
                    tourInfo.instructionsUrl = tourJson.optString("car_real_url");// 播放视频链接

                    tourInfo.carCamera = tourJson.optInt("car_camera");// 车源是否有摄像头

                    // activityInfo is set only when car_activity is an object; otherwise it keeps
                    // whatever CarDetail starts with.
                    JSONObject activityJson = tourJson.optJSONObject("car_activity");
                    if (activityJson != null) {
                        // Car.CarActivity, a nested type of Car, is reused for the trip's
                        // activity; the h5_url key fills linkUrl.
                        Car.CarActivity activity = new Car.CarActivity();
                        activity.title = activityJson.optString("title");
                        activity.iconUrl = activityJson.optString("act_icon");
                        activity.description = activityJson.optString("des");
                        activity.linkUrl = activityJson.optString("h5_url");
                        tourInfo.activityInfo = activity;
                    }
                }
            }
        }
    }
}
