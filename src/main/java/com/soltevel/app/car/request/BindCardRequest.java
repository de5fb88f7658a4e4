/*
 * Builds the card-binding call on CarBaseRequest: the constructor fixes the card fields,
 * buildClientParams turns them into the form, and createResult reads the reply into a
 * BindCardResponse. Whether the action is bind or check_code depends only on the mutable code
 * field. Subclasses and the older constructor fill that field in after the main constructor has
 * run. When uid and key are set, they are put after CarBaseRequest's and under the same names, so
 * they replace the stored user's values.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a credit card. bindType 1 binds at once, 2 asks for an SMS code first (and sends it
 * again). Shares /card/del-card.html with DelCardRequest; the action bind selects it.
 */
public class BindCardRequest extends CarBaseRequest {
    protected final String cardNum;
    protected final String validity;
    protected final String cvv;
    protected final String fullName;
    protected final String idNum;
    protected final String phone;
    protected final int bindType;
    protected final String payType;
    protected final String cardId;
    /**
     * uid, key and code are not final, so subclasses and the older constructor can fill them after
     * this(...) or super(...) returns. They stay null otherwise and are then left out of the form.
     */
    protected String uid;
    protected String key;
    protected String code;

    public BindCardRequest(String cardNum, String validity, String cvv, String fullName, String idNum,
            String phone, int bindType, String payType, String cardId) {
        super("/card/del-card.html");
        this.cardNum = cardNum;
        this.validity = validity;
        this.cvv = cvv;
        this.fullName = fullName;
        this.idNum = idNum;
        this.phone = phone;
        this.bindType = bindType;
        this.payType = payType;
        this.cardId = cardId;
    }

    /**
     * The older screens' form: binds for the user given by uid and key with the SMS code.
     */
    public BindCardRequest(String uid, String key, String cardNum, String validity, String cvv, String fullName,
            String idNum, String phone, String code) {
        // Fixes bindType at 2 and leaves payType and cardId null, so pay_type and card_id are
        // omitted.
        this(cardNum, validity, cvv, fullName, idNum, phone, 2, null, null);
        this.uid = uid;
        this.key = key;
        this.code = code;
    }

    /**
     * Any non-null code gives check_code, even an empty string; only null gives bind.
     */
    protected String getAction() {
        return code == null ? "bind" : "check_code";
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", getAction());
        params.put("card_num", cardNum);
        params.put("validity", validity);
        params.put("cvv", cvv);
        params.put("name", fullName);
        params.put("id_num", idNum);
        params.put("mobile", phone);
        params.put("bind_type", bindType);
        // The optional fields use isEmpty, so null and "" are both left out. uid, key and code
        // below use a null test, so an empty string is still sent for them.
        if (!TextUtils.isEmpty(payType)) params.put("pay_type", payType);
        if (!TextUtils.isEmpty(cardId)) params.put("card_id", cardId);
        if (uid != null) params.put("uid", uid);
        if (key != null) params.put("key", key);
        if (code != null) params.put("code", code);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new BindCardResponse(json);
    }

    /**
     * bindType 1: bound; 2: the SMS code has been sent and must be checked.
     */
    public static class BindCardResponse extends ResponseResult {
        public int bindType;

        public BindCardResponse(JSONObject json) throws JSONException {
            super(json);
            // With no data object, bindType keeps 0, which is neither 1 nor 2; optInt also gives 0
            // when bind_type is missing.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                bindType = data.optInt("bind_type");
            }
        }
    }
}
