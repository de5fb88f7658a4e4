/*
 * Asks "/card/del-card.html" to delete one card. createResult is not overridden, so the reply goes
 * to the inherited handling.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class DelCardRequest extends CarBaseRequest {
    public String cardId;

    public DelCardRequest(String cardId) {
        super("/card/del-card.html");
        this.cardId = cardId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // An empty or null id leaves "card_id" out.
        if (!TextUtils.isEmpty(cardId))
            params.put("card_id", cardId);
        return params;
    }
}
