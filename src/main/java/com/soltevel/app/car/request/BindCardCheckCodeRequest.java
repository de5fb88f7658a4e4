/*
 * Reuses BindCardRequest with bindType fixed at 2, and passes orderId in the cardId slot, so it
 * goes out as card_id.
 */
package com.soltevel.app.car.request;

/**
 * Finishes binding a credit card with the SMS code the server sent.
 */
public class BindCardCheckCodeRequest extends BindCardRequest {

    public BindCardCheckCodeRequest(String cardNum, String validity, String cvv, String fullName, String idNum,
            String phone, String code, String payType, String orderId) {
        super(cardNum, validity, cvv, fullName, idNum, phone, 2, payType, orderId);
        // Set after super returns but before buildClientParams runs, so getAction sees a code and
        // sends check_code instead of bind.
        this.code = code;
    }
}
