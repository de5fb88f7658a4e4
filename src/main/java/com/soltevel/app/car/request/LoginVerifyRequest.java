package com.soltevel.app.car.request;

import com.blankj.utilcode.util.DeviceUtils;
import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.NetworkUtils2;
import com.base.sdk.util.TelephonyUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.PayFineDetail;
import com.soltevel.app.car.entity.PayOrderDetail;
import com.soltevel.app.car.entity.SelectItem;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.entity.ViolationRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes login and sends device identifiers with the credentials.
 */
public class LoginVerifyRequest extends CarBaseRequest {

    private String phone;
    private String randstr;
    private String checkCode;
    private String token;

    public LoginVerifyRequest(String phone, String randstr, String checkCode,
                              String token) {
        super("/login/verify.html");
        this.phone = phone;
        this.randstr = randstr;
        this.checkCode = checkCode;
        this.token = token;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // Only null is skipped here, so an empty string is still sent, unlike the isEmpty checks
        // in other requests.
        if (phone != null) {
            params.put("phone", phone);
        }
        if (randstr != null) {
            params.put("randstr", randstr);
        }
        if (checkCode != null) {
            params.put("check_code", checkCode);
        }
        if (token != null) {
            params.put("token", token);
        }
        // IP, MAC and device id are read each time the parameters are built.
        params.put("ip", NetworkUtils2.getLocalIpAddress());
        params.put("mac", DeviceUtils.getMacAddress());
        params.put("imei", TelephonyUtils.getDeviceId2(MainApp.getInstance()));
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject jsonObj) throws JSONException {
        return parseResult3(jsonObj);
    }

    protected LoginVerifyResult parseResult3(JSONObject jsonObj) throws JSONException {
        return new LoginVerifyResult(jsonObj);
    }

    /**
     * Declared as an inner class, although it reads no fields of the request.
     */
    public class LoginVerifyResult extends ResponseResult {

        public ViolationOrder info;

        public LoginVerifyResult(JSONObject jsonObj) throws JSONException {
            super(jsonObj);

            // info is never null. When data is missing, every field keeps its default.
            info = new ViolationOrder();
            JSONObject dataObj = jsonObj.optJSONObject("data");
            if (dataObj != null) {
                // new_user fills flag4. CustomerInfoRequest does not set flag4.
                info.flag4 = dataObj.optInt("new_user");
                info.mark = dataObj.optString("email");
                info.flag1 = dataObj.optInt("email_status",0);
                info.flag2 = dataObj.optInt("cs_id_card_auth");
                info.flag3 = dataObj.optInt("cs_id_card_auth_enable");
                info.code = dataObj.optString("head_image_url");
                // orderId and plateNo come from id and check_key in the response, whereas
                // CustomerInfoRequest fills them with its uid and key.
                info.orderId = dataObj.optString("id");
                info.plateNo = dataObj.optString("check_key");
                info.region = dataObj.optString("car_alert_time");
                info.createTime = dataObj.optString("license_refuse_reason");
                info.carType = dataObj.optString("name");
                info.status = dataObj.optInt("gender");
                info.ownerName = dataObj.optString("mobile");
                // optDouble defaults to NaN, so an absent balance or inv_limit gives NaN.
                info.latitude = dataObj.optDouble("balance");
                info.year = dataObj.optInt("card_type");
                info.agency = dataObj.optString("card_type_desc");
                info.city = dataObj.optString("licenseurl");
                // phone and idCard come from idcard_url and idcard_user_url here, but from
                // idcard_user_front and idcard_user_hand in CustomerInfoRequest.
                info.phone = dataObj.optString("idcard_url");
                info.idCard = dataObj.optString("idcard_user_url");
                info.remark = dataObj.optString("real_name_desc");
                info.longitude = dataObj.optDouble("inv_limit");
                info.carModel = dataObj.optString("code");
                info.payStatus = dataObj.optInt("prompt_flag");
                info.updateTime = dataObj.optString("yuee_desc");
                info.overdueDays = dataObj.optInt("yuee_point");
                info.fineCount = dataObj.optInt("car_begin");
                info.pointsDeducted = dataObj.optInt("syh_wd_num");

                JSONObject licenseObj = dataObj.optJSONObject("license");
                // fineInfo is always created when data exists, even without a license object.
                info.fineInfo = new SelectItem();
                if (licenseObj != null) {
                    info.fineInfo.label = licenseObj.optString("id");
                    info.fineInfo.value = licenseObj.optInt("auth");
                }

                // Only number, valid and id are read here, so time, location and fine keep their
                // defaults. getJSONObject throws on a non-object entry, failing the whole parse.
                JSONArray violationArray = dataObj.optJSONArray("creditcard");
                if (violationArray != null) {
                    info.violations = new ArrayList<ViolationRecord>();
                    for (int i = 0; i < violationArray.length(); i++) {
                        JSONObject itemObj = violationArray.getJSONObject(i);
                        ViolationRecord item = new ViolationRecord();
                        item.description = itemObj.optString("number");
                        item.score = itemObj.optInt("valid");
                        item.code = itemObj.optString("id");
                        info.violations.add(item);
                    }
                }
                info.payType = dataObj.optInt("bind_creditcard");
                info.totalScore = dataObj.optInt("weizhang_flag");
                info.overdueFee = dataObj.optDouble("yidi_car_fee");
                info.fineDetails = null;

                // fineDetails stays null unless weizhang_flag is 1 and weizhang is a non-empty
                // array. Entries that are not objects are skipped.
                JSONArray fineDetailArray = dataObj.optJSONArray("weizhang");
                if (info.totalScore == 1 && fineDetailArray != null
                        && fineDetailArray.length() > 0) {
                    info.fineDetails = new ArrayList<PayFineDetail>();
                    for (int i = 0; i < fineDetailArray.length(); i++) {
                        JSONObject itemObj = fineDetailArray.optJSONObject(i);
                        if (itemObj != null) {
                            PayFineDetail item = new PayFineDetail();
                            item.happenTime = itemObj.optString("happen_time");
                            item.happenAddr = itemObj.optString("happen_addr");
                            item.behavior = itemObj.optString("behavior");
                            item.fineAmount = itemObj.optString("fakuan");
                            item.deductPoints = itemObj.optString("koufen");
                            item.deductPointsPrice = itemObj.optString("koufen_price");
                            item.money = itemObj.optString("money");
                            item.postStr = itemObj.optString("post_str");
                            info.fineDetails.add(item);
                        }
                    }
                }

                // Only the first dd_pay entry is read, and payOrder stays null otherwise.
                info.payOrder = null;
                JSONArray ddPayArray = dataObj.optJSONArray("dd_pay");
                if (ddPayArray != null && ddPayArray.length() > 0) {
                    JSONObject ddPayObject = ddPayArray.optJSONObject(0);
                    if (ddPayObject != null) {
                        PayOrderDetail dd_item = new PayOrderDetail();
                        dd_item.distance = ddPayObject.optString("distance");
                        dd_item.totalTime = ddPayObject.optString("total_time");
                        dd_item.chargeTotal = ddPayObject.optString("charge_total");
                        dd_item.shewei = ddPayObject.optString("shewei");
                        dd_item.couponDiscount = ddPayObject.optString("youhui_coupon");
                        dd_item.balanceDiscount = ddPayObject.optString("youhui_yuee");
                        dd_item.chargeDistance = ddPayObject.optString("charge_distance");
                        dd_item.chargeTime = ddPayObject.optString("charge_time");
                        dd_item.chargeActual = ddPayObject.optString("charge_actual");
                        dd_item.postStr = ddPayObject.optString("post_str");
                        info.payOrder = dd_item;
                    }
                }

                // The parsed cities are stored only on MainApp, not on the result. An absent
                // city_arr keeps the previous list, and an empty one sets an empty list.
                JSONArray cityArray = dataObj.optJSONArray("city_arr");
                if (cityArray != null) {
                    List<ParkingSpot> cities = new ArrayList<ParkingSpot>();
                    for (int i = 0; i < cityArray.length(); i++) {
                        JSONObject itemObj = cityArray.optJSONObject(i);
                        if (itemObj != null) {
                            ParkingSpot city_item = new ParkingSpot();
                            city_item.spotId = itemObj.optString("id");
                            city_item.spotName = itemObj.optString("cname");
                            city_item.latitude = itemObj.optDouble("lat");
                            city_item.longitude = itemObj.optDouble("lng");
                            city_item.address = itemObj.optString("city_img");
                            city_item.capacity = itemObj.optInt("cnum");
                            cities.add(city_item);
                        }
                    }
                    MainApp.getInstance().cities = cities;
                }
            }
        }
    }
}
