/*
 * Verifies a phone login and turns the response into the user's profile as a ViolationOrder.
 * buildClientParams sends whichever of phone, randstr, check_code and token are non-null, plus the
 * device IP, MAC and IMEI. createResult goes through the overridable parseLoginVerifyResult into
 * the inner LoginVerifyResult. Parsing follows the same layout as the customer info response but
 * takes the credentials from the response. As a side effect, it writes the city list into the
 * MainApp singleton.
 */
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
import com.soltevel.app.car.entity.FineInfo;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.entity.ViolationRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerifyRequest extends CarBaseRequest {

    private String phone;
    private String randstr;
    private String checkCode;
    private String token;

    /**
     * Each argument may be null, and a null one is simply not sent.
     */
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
        // Only null is filtered here, so an empty string is still sent, unlike the
        // TextUtils.isEmpty checks in the upload requests.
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
        // Device values are always added, read from the utility calls each time the parameters are
        // built.
        params.put("ip", NetworkUtils2.getLocalIpAddress());
        params.put("mac", DeviceUtils.getMacAddress());
        // The IMEI lookup uses the application instance from MainApp as its context.
        params.put("imei", TelephonyUtils.getDeviceId(MainApp.getInstance()));
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject jsonObj) throws JSONException {
        return parseLoginVerifyResult(jsonObj);
    }

    /**
     * Protected hook, so a subclass can return its own LoginVerifyResult subclass without changing
     * createResult.
     */
    protected LoginVerifyResult parseLoginVerifyResult(JSONObject jsonObj) throws JSONException {
        return new LoginVerifyResult(jsonObj);
    }

    /**
     * An inner class, but unlike CustomerInfoResult it reads nothing from the enclosing request.
     */
    public class LoginVerifyResult extends ResponseResult {

        public ViolationOrder info;

        public LoginVerifyResult(JSONObject jsonObj) throws JSONException {
            super(jsonObj);

            // info is created before the data check, so it is non-null even for a response without
            // data.
            info = new ViolationOrder();
            JSONObject dataObj = jsonObj.optJSONObject("data");
            if (dataObj != null) {
                // new_user fills isGuide. CustomerInfoRequest does not set isGuide.
                info.isGuide = dataObj.optInt("new_user");
                info.email = dataObj.optString("email");
                // Missing keys take the opt defaults: "" for strings, 0 for ints and NaN for
                // doubles such as balance and invoiceAmount.
                info.emailStatus = dataObj.optInt("email_status",0);
                info.csAuthStatus = dataObj.optInt("cs_id_card_auth");
                info.csCardEnabled = dataObj.optInt("cs_id_card_auth_enable");
                info.headImageUrl = dataObj.optString("head_image_url");
                // userId and userKey come from id and check_key in the response, whereas
                // CustomerInfoRequest fills them with its uid and key.
                info.userId = dataObj.optString("id");
                info.userKey = dataObj.optString("check_key");
                info.noticeMinutes = dataObj.optString("car_alert_time");
                info.licenseRefuseReason = dataObj.optString("license_refuse_reason");
                info.nickName = dataObj.optString("name");
                info.sex = dataObj.optInt("gender");
                info.phone = dataObj.optString("mobile");
                info.balance = dataObj.optDouble("balance");
                info.cardType = dataObj.optInt("card_type");
                info.cardTypeDesc = dataObj.optString("card_type_desc");
                info.drivingLicenseImage = dataObj.optString("licenseurl");
                // idcardUserFront and idcardUserHand come from idcard_url and idcard_user_url here,
                // but from idcard_user_front and idcard_user_hand in CustomerInfoRequest.
                info.idcardUserFront = dataObj.optString("idcard_url");
                info.idcardUserHand = dataObj.optString("idcard_user_url");
                info.realNameDesc = dataObj.optString("real_name_desc");
                info.invoiceAmount = dataObj.optDouble("inv_limit");
                info.shareCode = dataObj.optString("code");
                info.payStatus = dataObj.optInt("prompt_flag");
                info.walletDescription = dataObj.optString("yuee_desc");
                info.walletNotice = dataObj.optInt("yuee_point");
                info.orderStatus = dataObj.optInt("car_begin");
                info.syhPointNum = dataObj.optInt("syh_wd_num");
                info.authUrl = dataObj.optString("auth_url");
                info.arAccess = dataObj.optString("ar_access");

                JSONObject licenseObj = dataObj.optJSONObject("license");
                // drivingLicenseAuth is always created when data exists, even without a license object.
                info.drivingLicenseAuth = new FineInfo();
                if (licenseObj != null) {
                    info.drivingLicenseAuth.id = licenseObj.optString("id");
                    // status falls back to 0 when auth is missing. score is set only when a
                    // license object is present.
                    info.drivingLicenseAuth.status = licenseObj.optInt("auth");
                    info.score = licenseObj.optString("score");
                }

                // Only number, valid and id are read here, so expireDate, bankName and expireValid
                // keep their defaults. getJSONObject throws on a non-object entry, failing the whole parse.
                JSONArray creditCardArray = dataObj.optJSONArray("creditcard");
                if (creditCardArray != null) {
                    info.creditCards = new ArrayList<ViolationRecord>();
                    for (int i = 0; i < creditCardArray.length(); i++) {
                        JSONObject itemObj = creditCardArray.getJSONObject(i);
                        ViolationRecord item = new ViolationRecord();
                        item.cardNumber = itemObj.optString("number");
                        item.valid = itemObj.optInt("valid");
                        item.cardId = itemObj.optString("id");
                        info.creditCards.add(item);
                    }
                }
                info.payType = dataObj.optInt("bind_creditcard");
                // weizhang_flag goes into totalScore, and only the value 1 enables the fine list
                // below.
                info.totalScore = dataObj.optInt("weizhang_flag");
                info.overdueFee = dataObj.optDouble("yidi_car_fee");
                info.fineDetails = null;

                JSONArray fineDetailArray = dataObj.optJSONArray("weizhang");
                // fineDetails stays null unless the flag is exactly 1 and weizhang has at least
                // one entry. Entries that are not objects are skipped, so flag 1 with [obj, "x",
                // obj] gives two details, and with flag 0 the array is ignored.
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
                            item.finePrice = itemObj.optString("fakuan");
                            item.score = itemObj.optString("koufen");
                            item.scorePrice = itemObj.optString("koufen_price");
                            item.money = itemObj.optString("money");
                            item.postStr = itemObj.optString("post_str");
                            info.fineDetails.add(item);
                        }
                    }
                }

                info.payOrderDetail = null;
                JSONArray ddPayArray = dataObj.optJSONArray("dd_pay");
                // Only the first dd_pay entry is used. A missing or empty array, or a first entry
                // that is not an object, leaves payOrderDetail null.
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
                        dd_item.chargeMin = ddPayObject.optString("charge_time");
                        dd_item.chargeActual = ddPayObject.optString("charge_actual");
                        dd_item.postStr = ddPayObject.optString("post_str");
                        info.payOrderDetail = dd_item;
                    }
                }

                JSONArray cityArray = dataObj.optJSONArray("city_arr");
                if (cityArray != null) {
                    // The list is local and not kept on the result; it reaches the app only
                    // through MainApp. That list is replaced whenever city_arr is present, even as
                    // an empty array.
                    List<ParkingSpot> cities = new ArrayList<ParkingSpot>();
                    for (int i = 0; i < cityArray.length(); i++) {
                        JSONObject itemObj = cityArray.optJSONObject(i);
                        if (itemObj != null) {
                            ParkingSpot city_item = new ParkingSpot();
                            city_item.spotId = itemObj.optString("id");
                            city_item.spotName = itemObj.optString("cname");
                            city_item.latitude = itemObj.optDouble("lat");
                            city_item.longitude = itemObj.optDouble("lng");
                            city_item.iconUrl = itemObj.optString("city_img");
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
