/*
 * Requests the signed-in user's profile with uid and key, then parses the response into one
 * ViolationOrder plus a city list. createResult goes through the overridable
 * parseCustomerInfoResult. Its CustomerInfoResult is an inner class, so it can copy the request's
 * uid and key into the profile. Parsing fills the flat profile fields, license auth, credit cards,
 * fine details, the city list and the first pending payment. As a side effect, it writes the city
 * list into the MainApp singleton.
 */
package com.soltevel.app.car.request;

import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.entity.PayFineDetail;
import com.soltevel.app.car.entity.PayOrderDetail;
import com.soltevel.app.car.entity.FineInfo;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.entity.ViolationRecord;
import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's profile with type always "user" into a ViolationOrder.
 */
public class CustomerInfoRequest extends CarBaseRequest {

    private String uid;
    private String key;

    public CustomerInfoRequest(String uid, String key) {
        super("/customer/info.html");
        this.uid = uid;
        this.key = key;
    }

    /**
     * type is fixed to "user". uid and key are added without any null or empty check.
     */
    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("uid", this.uid);
        params.put("key", this.key);
        params.put("type","user");
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject jsonObj) throws JSONException {
        return parseCustomerInfoResult(jsonObj);
    }

    /**
     * Protected hook: a subclass can override it to return its own CustomerInfoResult subclass
     * while createResult stays unchanged.
     */
    protected CustomerInfoResult parseCustomerInfoResult(JSONObject jsonObj) throws JSONException {
        return new CustomerInfoResult(jsonObj);
    }

    /**
     * Non-static, so each result is tied to the request that created it and reads that request's
     * uid and key.
     */
    public class CustomerInfoResult extends ResponseResult {

        /**
         * Always non-null, even when the response has no data object. Its fields then stay at the
         * ViolationOrder defaults.
         */
        public final ViolationOrder customer = new ViolationOrder();
        /**
         * Stays null when data or city_arr is absent. An empty city_arr gives an empty list.
         */
        public List<ParkingSpot> cities;
        public CustomerInfoResult(JSONObject jsonObj) throws JSONException {
            super(jsonObj);

            JSONObject dataObj = jsonObj.optJSONObject("data");
            if (dataObj != null) {
                customer.email = dataObj.optString("email");
                // Missing keys fall back to the org.json opt defaults: "" for optString, 0 for
                // optInt and NaN for optDouble. So balance and invoiceAmount can be NaN.
                customer.emailStatus = dataObj.optInt("email_status",0);
                customer.csAuthStatus = dataObj.optInt("cs_id_card_auth");
                customer.csCardEnabled = dataObj.optInt("cs_id_card_auth_enable");
                customer.headImageUrl = dataObj.optString("head_image_url");
                // Taken from the request, not the response, so the profile carries the credentials
                // that fetched it.
                customer.userId = uid;
                customer.userKey = key;
                customer.noticeMinutes = dataObj.optString("car_alert_time");
                customer.licenseRefuseReason = dataObj.optString("license_refuse_reason");
                customer.nickName = dataObj.optString("name");
                customer.sex = dataObj.optInt("gender");
                customer.phone = dataObj.optString("mobile");
                customer.balance = dataObj.optDouble("balance");
                customer.cardType = dataObj.optInt("card_type");
                customer.cardTypeDesc = dataObj.optString("card_type_desc");
                customer.drivingLicenseImage = dataObj.optString("licenseurl");
                customer.frontImageUrl = dataObj.optString("drive_licence_front");
                customer.backImageUrl = dataObj.optString("drive_licence_back");
                customer.idcardUserFront = dataObj.optString("idcard_user_front");
                customer.idcardUserHand = dataObj.optString("idcard_user_hand");
                customer.realNameDesc = dataObj.optString("real_name_desc");
                customer.invoiceAmount = dataObj.optDouble("inv_limit");
                customer.shareCode = dataObj.optString("code");
                customer.payStatus = dataObj.optInt("prompt_flag");
                customer.orderStatus = dataObj.optInt("car_begin");
                customer.walletDescription = dataObj.optString("yuee_desc");
                customer.walletNotice = dataObj.optInt("yuee_point");
                customer.syhPointNum = dataObj.optInt("syh_wd_num");
                customer.authUrl = dataObj.optString("auth_url");
                customer.arAccess = dataObj.optString("ar_access");

                JSONObject licenseObj = dataObj.optJSONObject("license");
                // drivingLicenseAuth is always created when data exists, even without a license
                // object. Its id and status then keep their defaults.
                customer.drivingLicenseAuth = new FineInfo();
                if (licenseObj != null) {
                    customer.drivingLicenseAuth.id = licenseObj.optString("id");
                    customer.drivingLicenseAuth.status = licenseObj.optInt("auth", 0);
                    // score is set only when the license object exists.
                    customer.score = licenseObj.optString("score");
                }

                // getJSONObject throws JSONException on any entry that is not an object, so one
                // bad card fails the whole result. A missing array leaves creditCards at its
                // default.
                JSONArray creditCardArray = dataObj.optJSONArray("creditcard");
                if (creditCardArray != null) {
                    customer.creditCards = new ArrayList<ViolationRecord>();
                    for (int i = 0; i < creditCardArray.length(); i++) {
                        JSONObject itemObj = creditCardArray.getJSONObject(i);
                        ViolationRecord item = new ViolationRecord();
                        item.cardNumber = itemObj.optString("number");
                        item.valid = itemObj.optInt("valid");
                        item.cardId = itemObj.optString("id");
                        item.expireDate = itemObj.optString("expire");
                        item.bankName = itemObj.optString("bank_name");
                        item.expireValid = itemObj.optInt("expire_valid");

                        customer.creditCards.add(item);
                    }
                }
                customer.payType = dataObj.optInt("bind_creditcard");
                // weizhang_flag is stored in totalScore, and only the value 1 enables the fine
                // details below.
                customer.totalScore = dataObj.optInt("weizhang_flag");
                customer.overdueFee = dataObj.optDouble("yidi_car_fee");
                customer.fineDetails = null;

                JSONArray fineDetailArray = dataObj.optJSONArray("weizhang");
                // fineDetails stays null unless the flag is exactly 1 and the array has at least
                // one entry. Entries that are not objects are skipped, so flag 1 with [obj, 5,
                // obj] yields two items.
                if (customer.totalScore == 1 && fineDetailArray != null
                        && fineDetailArray.length() > 0) {
                    customer.fineDetails = new ArrayList<PayFineDetail>();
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
                            customer.fineDetails.add(item);
                        }
                    }
                }

                JSONArray city_arr = dataObj.optJSONArray("city_arr");
                if (city_arr != null) {
                    cities = new ArrayList<ParkingSpot>();
                    for (int i = 0; i < city_arr.length(); i++) {
                        JSONObject itemObj = city_arr.optJSONObject(i);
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
                    // Replaces the app-wide city list whenever this response has city_arr, even
                    // with an empty list. A response without it leaves the previous list in place.
                    MainApp.getInstance().cities = cities;
                }

                // Only the first dd_pay entry is read. A missing array, an empty array or a first
                // entry that is not an object leaves payOrderDetail null.
                customer.payOrderDetail = null;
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
                        dd_item.chargeMin = ddPayObject.optString("charge_time");
                        dd_item.chargeActual = ddPayObject.optString("charge_actual");
                        dd_item.postStr = ddPayObject.optString("post_str");
                        customer.payOrderDetail = dd_item;
                    }
                }

            }
        }
    }
}
