/*
 * Shows an order amount: onCreateView inflates the layout and binds the amount TextView, and
 * showAmount later fills it with the money value of a PayOrderInfo.
 */
package com.soltevel.app.car.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soltevel.app.car.R
import com.soltevel.app.car.activity.PayCashCouponActivity
import com.soltevel.app.car.common.fragment.BaseFragment
import com.soltevel.app.car.request.PayOrderRequest

/**
 * @description 支付-现金券用户界面
 */
class PayCashCouponUIFragment : BaseFragment() {
    private var amountView: TextView? = null

    /**
     * Read on first access from the fragment arguments under the activity's extra key; it is null
     * when the arguments or the key are absent.
     */
    private val orderId by lazy { arguments?.getString(PayCashCouponActivity.getExtraKey()) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pay_cash_coupon, container, false)

        bindViews(view)
        setupViews()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * 显示订单金额
     */
    fun showAmount(response: PayOrderRequest.PayOrderInfo) {
        // Does nothing if called before onCreateView has bound the view.
        amountView?.text = response.money
    }


    private fun bindViews(view: View?) {
        amountView = view?.findViewById<View>(R.id.tv_amount) as? TextView
    }

    private fun setupViews() {

    }


}
