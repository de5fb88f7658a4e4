/*
 * A PayFragment variant with credit-card payment turned off that fetches payment keys for payId.
 * Each request method registers a callback with ApiResponseHandler, runs the request through
 * HttpManager and shows loading. The callback hides loading and, only for a PayKeyInfo matching
 * the requested method, starts Alipay with the post string or Wechat with the copied params.
 * Otherwise it toasts the response message.
 */
package com.soltevel.app.car.fragment

import android.os.Bundle
import android.view.View
import com.base.sdk.net.http.ApiResponseHandler
import com.base.sdk.net.http.HttpManager
import com.base.sdk.net.http.ResponseResult
import com.soltevel.app.car.entity.WxPayParams
import com.soltevel.app.car.request.PayKeyRequest
import com.soltevel.app.car.utils.ToastUtils

/**
 * @description 支付界面(现金券)
 */
class PayFragmentWithCashCoupon : PayFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCreditCardEnabled(false)
    }

    override fun requestAlipayOrder() {
        // 请求支付宝订单信息
        val request = PayKeyRequest("zfb", payId)
        ApiResponseHandler(request, ResponseResult.ResultCallback { response ->
            if (isVisible && activity != null) {
                hideLoading()

                // The payMethod check rejects a key issued for another payment type, and any other
                // response only shows its message.
                if (response is PayKeyRequest.PayKeyInfo && response.payMethod == "zfb") {
                    payWithAlipay(response.zfbPostStr)
                } else {
                    ToastUtils.showAppToast(response.message)
                }
            }
        })
        HttpManager.execute(request)
        showLoading()
    }

    override fun requestWechatOrder() {
        // 请求微信订单信息
        val request = PayKeyRequest("wx", payId)
        ApiResponseHandler(request, ResponseResult.ResultCallback { response ->
            if (isVisible && activity != null) {
                hideLoading()

                if (response is PayKeyRequest.PayKeyInfo && response.payMethod == "wx") {
                    val wxPayParams = WxPayParams()
                    wxPayParams.appId = response.wxAppId
                    wxPayParams.nonceStr = response.wxNonceStr
                    wxPayParams.packageValue = response.wxPackage
                    wxPayParams.partnerId = response.wxPartnerId
                    wxPayParams.prepayId = response.wxPrepayId
                    // The timestamp is converted to a string for the params object.
                    wxPayParams.timestamp = response.wxTimestamp.toString()
                    wxPayParams.sign = response.wxSign
                    sendWechatPay(wxPayParams)
                } else {
                    ToastUtils.showAppToast(response.message)
                }
            }
        })
        HttpManager.execute(request)
        showLoading()
    }

    override fun requestCreditCardPay() {
        // 暂不支持
        ToastUtils.showAppToast("暂不支持行用卡支付")
    }


}
