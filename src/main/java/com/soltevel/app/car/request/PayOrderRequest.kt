/*
 * Loads the payment order for an order id. The response reads pay id, amount and the per-method
 * descriptions from "data". PayCashCouponActivity treats status 0 with this type as success.
 */
package com.soltevel.app.car.request

import com.loopj.android.http.RequestParams
import com.base.sdk.net.http.ResponseResult
import org.json.JSONObject

class PayOrderRequest(private val orderId: String) : CarBaseRequest("/time-coupon/get-payemnt-order.html") {
    override fun buildClientParams(): RequestParams {
        val requestParams = super.buildClientParams()
        requestParams.put("id", orderId)
        return requestParams
    }

    override fun createResult(json: JSONObject?): ResponseResult {
        return PayOrderInfo(json)
    }

    class PayOrderInfo(json: JSONObject?) : ResponseResult(json){
        /**
         * All four fields stay null when the JSON or "data" is missing. Otherwise a missing key
         * gives an empty string.
         */
        var payId : String? = null
        var money : String? = null
        var zfbDesc : String? = null
        var wxDesc : String? = null

        init {
            if (json != null) {
                val data = json.optJSONObject("data")
                if (data != null) {
                    payId = data.optString("pay_id")
                    // The amount is kept as the server's string and shown as is, with no numeric
                    // parsing.
                    money = data.optString("money")
                    zfbDesc = data.optString("zfb_desc")
                    wxDesc = data.optString("wx_desc")
                }
            }
        }
    }
}
