/*
 * Asks the server for the payment key of a pay id with a chosen method. The response records the
 * returned pay_method and, depending on it, fills either the Alipay-style post string ("zfb") or
 * the WeChat fields from the nested "weixin_pay" object ("wx"). The h5 link, h5 title and activity
 * id are read for every method.
 */
package com.soltevel.app.car.request

import com.loopj.android.http.RequestParams
import com.base.sdk.net.http.ResponseResult
import org.json.JSONObject

class PayKeyRequest(private val method: String, private val payId: String) : CarServiceRequest("/time-coupon/get-payment-key.html") {

    override fun buildClientParams(): RequestParams {
        val requestParams = super.buildClientParams()
        requestParams.put("method", method)
        requestParams.put("pay_id", payId)

        return requestParams
    }

    override fun createResult(json: JSONObject?): ResponseResult {
        return PayKeyInfo(json)
    }

    class PayKeyInfo(json: JSONObject?) : ResponseResult(json) {
        var payMethod: String? = null

        var zfbPostStr: String? = null

        var wxAppId: String? = null
        var wxNonceStr: String? = null
        var wxPackage: String? = null
        var wxPartnerId: String? = null
        var wxPrepayId: String? = null
        /**
         * Stays 0 unless the method is "wx" and weixin_pay carries a timestamp.
         */
        var wxTimestamp: Long = 0
        var wxSign: String? = null

        var h5Url: String? = null
        var h5Title: String? = null
        var activityId: String? = null

        init {
            if (json != null) {
                val data = json.optJSONObject("data")
                if (data != null) {
                    // Every branch yields the same pay_method string. The when only decides which
                    // extra fields get filled. For example, "wx" with no weixin_pay object leaves
                    // all wx fields null and the timestamp 0, and an unknown method fills neither
                    // group.
                    payMethod = when(data.optString("pay_method")) {
                        "zfb" -> {
                            zfbPostStr = data.optString("post_str")
                            data.optString("pay_method")
                        }
                        "wx" -> {
                            val weixinPay = data.optJSONObject("weixin_pay")
                            if (weixinPay != null) {
                                wxAppId = weixinPay.optString("appid")
                                wxNonceStr = weixinPay.optString("noncestr")
                                wxPackage = weixinPay.optString("package")
                                wxPartnerId = weixinPay.optString("partnerid")
                                wxPrepayId = weixinPay.optString("prepayid")
                                wxTimestamp = weixinPay.optLong("timestamp")
                                wxSign = weixinPay.optString("sign")
                            }
                            data.optString("pay_method")
                        }
                        else -> data.optString("pay_method")
                    }

                    // optString returns an empty string, not null, for absent keys, so these three
                    // are non-null whenever "data" exists.
                    h5Url = data.optString("h5_url")
                    h5Title = data.optString("h5_title")
                    activityId = data.optString("activity_id")
                }
            }
        }
    }
}
