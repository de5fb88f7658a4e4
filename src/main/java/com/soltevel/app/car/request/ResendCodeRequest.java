/*
 * Sends BindCardRequest's form with no code, so the action is bind; the given uid and key replace
 * the stored user's.
 */
package com.soltevel.app.car.request;

/**
 * Asks again for the SMS code of a card binding, for the user given by uid and key.
 */
public class ResendCodeRequest extends BindCardRequest {

    public ResendCodeRequest(String uid, String key, String cardNum, String validity, String cvv, String fullName,
            String idNum, String phone, int bindType) {
        // payType and cardId are null, so pay_type and card_id are left out.
        super(cardNum, validity, cvv, fullName, idNum, phone, bindType, null, null);
        this.uid = uid;
        this.key = key;
    }
}
