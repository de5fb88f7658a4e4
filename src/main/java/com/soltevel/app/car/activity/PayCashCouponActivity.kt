/*
 * Screen for buying a cash coupon, launched with an order id that sits in the intent extras. The
 * order id goes to two fragments. The primary pay panel gets it through
 * PayFragment.createArguments, and the secondary UI fragment gets it in a bundle under the same
 * extra key. After creation the activity registers itself as the pay fragment's result and
 * selection listener. Each resume fetches the payment order and pushes pay id, amount and
 * descriptions into both fragments. A pay result with code 0 clears the user's pending order
 * detail and closes the screen.
 */
package com.soltevel.app.car.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.base.sdk.net.http.ApiResponseHandler
import com.base.sdk.net.http.HttpManager
import com.base.sdk.net.http.ResponseResult
import com.soltevel.app.car.R
import com.soltevel.app.car.common.AppManager
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity
import com.soltevel.app.car.fragment.PayCashCouponUIFragment
import com.soltevel.app.car.fragment.PayFragment
import com.soltevel.app.car.fragment.PayFragmentWithCashCoupon
import com.soltevel.app.car.request.PayOrderRequest
import com.soltevel.app.car.utils.ToastUtils

class PayCashCouponActivity: BaseFragmentGroupActivity(), PayFragment.PayResultListener, PayFragment.PaySelectionListener{

    companion object {
        /**
         * The same key names the launching intent extra and the entry in the secondary fragment's
         * arguments, so both read the id under one name.
         */
        private var orderIdExtraKey = "cash_coupon_order_id"

        fun getExtraKey(): String {
            return orderIdExtraKey
        }

        fun newIntent(context: Context, cashCouponOrderId: String): Intent {
            val intent = Intent(context, PayCashCouponActivity::class.java)
            intent.putExtra(getExtraKey(), cashCouponOrderId)
            return intent
        }

    }

    /**
     * Read from the intent on first access and then kept; null when the activity was started
     * without the extra.
     */
    val orderId: String? by lazy {
        intent.getStringExtra(getExtraKey())
    }

    private val payType = "cashcoupon"

    /**
     * Every index maps to the same fragment class; only index 0 is ever shown.
     */
    override fun getPrimaryFragmentClass(index: Int): Class<out Fragment> {
        return PayFragmentWithCashCoupon::class.java
    }

    override fun getSecondaryFragmentClass(index: Int): Class<out Fragment>? {
        return PayCashCouponUIFragment::class.java
    }

    override fun getPrimaryContainerId(index: Int): Int {
        return R.id.fl_cashCoupon_payPanel
    }

    override fun getSecondaryContainerId(index: Int): Int {
        return R.id.fl_content
    }

    override fun getPrimaryFragmentArguments(index: Int): Bundle? {
        return PayFragment.createArguments(payType, orderId)
    }

    override fun getSecondaryFragmentArguments(index: Int): Bundle? {
        val bundle = Bundle()
        bundle.putString(getExtraKey(), orderId)
        return bundle
    }

    override fun initPrimaryFragment() {
        showPrimaryFragment(0)
    }

    override fun initSecondaryFragment() {
        showSecondaryFragment(0)
    }

    /**
     * The as? casts mean that if currentFragment is not a PayFragment here, no listener is set and
     * pay results never reach onPayResult.
     */
    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)

        (currentFragment as? PayFragment)?.setResultListener(this)
        (currentFragment as? PayFragment)?.setSelectionListener(this)
    }

    /**
     * Runs on every resume, not just the first, so the order is fetched again each time the screen
     * comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()

        loadPayOrder()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_pay_cash_coupon)

        initTitleBar()
    }

    private fun loadPayOrder() {
        // Copied to a local because a lazy-delegated property can't be smart-cast to non-null.
        val orderId = this.orderId
        // Without an order id, no request is sent and showLoading isn't called.
        if (orderId != null) {
            var request = PayOrderRequest(orderId)
            ApiResponseHandler(request, object : ResponseResult.ResultCallback {
                override fun onResult(result: ResponseResult?) {
                    if (result != null && !isFinishing) {
                        hide()
                        // Status 0 with the order means success. Anything else, a failed request
                        // included, shows the message.
                        if (result.status == 0 && result is PayOrderRequest.PayOrderInfo) {
                            showPayCashCouponInfo(result)
                        } else {
                            ToastUtils.showAppToast(result.message)
                        }
                    }
                }
            })
            HttpManager.execute(request)

            showLoading()

        }
    }

    /**
     * Fills the pay panel with pay id, amount and per-method descriptions, with an empty first
     * description, then shows the amount in the secondary fragment. Each step is skipped if its
     * fragment is not of the expected type.
     */
    fun showPayCashCouponInfo(payCashCouponInfo: PayOrderRequest.PayOrderInfo) {
        (currentFragment as? PayFragmentWithCashCoupon)?.setPayId(payCashCouponInfo.payId)

        (currentFragment as? PayFragmentWithCashCoupon)?.setPayAmount(payCashCouponInfo.money)
        (currentFragment as? PayFragmentWithCashCoupon)?.setDescriptions("", payCashCouponInfo.zfbDesc, payCashCouponInfo.wxDesc)

        (secondaryFragment as? PayCashCouponUIFragment)?.showAmount(payCashCouponInfo)
    }

    /**
     * Code 0 clears the cached payOrderDetail on the user info and closes the screen, and code 1
     * shows the message. Any other code is ignored.
     */
    override fun onPayResult(code: Int, message: String?) {
        if (code == 0) {
            if (AppManager.getInstance().getUserInfo().payOrderDetail != null) {
                AppManager.getInstance().getUserInfo().payOrderDetail = null
            }
            finish()
        } else if (code == 1) {
            ToastUtils.showAppToast(message)
        }
    }

    override fun onMethodSelected(type: String) {
        //do nothing
    }

    private fun initTitleBar() {
        (findViewById<View>(R.id.tv_title_bar_title) as? TextView)?.text = "购买代金券"
    }
}
