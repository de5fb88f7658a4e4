/*
 * Shows the cost breakdown for paying a fine: licence points, the point price, the fine amount,
 * the amount paid and an optional procedure fee. onCreateView inflates the layout and binds the
 * views, and showDetail then fills them from a PayFineDetail, so showDetail only works once the
 * view exists.
 */
package com.soltevel.app.car.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.PayFineDetail;

/**
 * 支付罚金组件
 *
 */
public class PayFineFragment extends BaseFragment {

    private TextView scoreView;         // 驾驶证记分
    private TextView priceScoreView;
    private TextView priceFineView;     // 罚单金额
    private TextView payAmountView;     // 实付金额

    private RelativeLayout procedureLayout;
    private TextView procedureFeeLabel;
    private TextView procedureFeeView;  // 手续费

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here; the framework adds
        // the returned view to the container.
        View root = inflater.inflate(R.layout.fragment_pay_fine, null);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        scoreView = (TextView) root.findViewById(R.id.tv_score);
        priceScoreView = (TextView) root.findViewById(R.id.tv_price_score);
        priceFineView = (TextView) root.findViewById(R.id.tv_price_fine);
        payAmountView = (TextView) root.findViewById(R.id.tv_shifu);
        procedureFeeLabel = (TextView) root.findViewById(R.id.tv_procedures_fee);
        procedureFeeView = (TextView) root.findViewById(R.id.tv_price_procedures_fee);
        procedureLayout = (RelativeLayout) root.findViewById(R.id.rl_procedures);
    }

    /**
     * Relies on the views bound in onCreateView. A null detail changes nothing on screen.
     */
    public void showDetail(PayFineDetail detail) {
        if (detail != null) {
            // The whole procedure-fee row is shown only for a fee above zero; zero or less hides
            // it. A later detail with no fee therefore removes a row that an earlier detail
            // showed.
            if (detail.proceduresFee > 0) {
                procedureLayout.setVisibility(View.VISIBLE);
                procedureFeeLabel.setText(getString(R.string.fine_pay_procedures_fee));
                procedureFeeView.setText(getString(R.string.money_rmb, detail.proceduresFee.toString()));
            } else {
                procedureLayout.setVisibility(View.GONE);
            }
            
            // Each text below is set only when its field is non-empty, so a null or empty field
            // leaves whatever the view showed before.
            if (!TextUtils.isEmpty(detail.score)) {
                scoreView.setText(getString(R.string.fine_pay_score, detail.score));
            }
            if (!TextUtils.isEmpty(detail.scorePrice)) {
                priceScoreView.setText(getString(R.string.money_rmb, detail.scorePrice));
            }
            if (!TextUtils.isEmpty(detail.finePrice)) {
                priceFineView.setText(getString(R.string.money_rmb, detail.finePrice));
            }
            if (!TextUtils.isEmpty(detail.payAmount)) {
                payAmountView.setText(getString(R.string.money_rmb, detail.payAmount));
            }
        }
    }
}
