/*
 * Pays the fine tied to one order by pairing a PayFragment, which handles the payment, with a
 * PayFineFragment, which shows the fine's details. onCreate reads the order id, prepares
 * payCallback and fetches the fine detail. The response fills both fragments, and each fragment is
 * updated only if it is already in place when the response arrives. A successful payment shows a
 * toast and closes the screen, while a failure only shows a non-empty message.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.PayFineRequest;
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity;
import com.soltevel.app.car.entity.PayFineDetail;
import com.soltevel.app.car.fragment.PayFineFragment;
import com.soltevel.app.car.fragment.PayFragment;
import com.soltevel.app.car.fragment.PayFragment.PayResultListener;

/**
 * 支付违章罚款
 */
public class PayFineActivity extends BaseFragmentGroupActivity implements View.OnClickListener {
    /**
     * createIntent writes this key and onCreate reads it; orderId is null when the extra is
     * missing.
     */
    private static final String EXTRA_ORDER_ID = "intent_extra_order_id";

    private PayResultListener payCallback;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        Intent intent = getIntent();
        // Both the fine request and the payment fragment's arguments use this value.
        orderId = intent.getStringExtra(EXTRA_ORDER_ID);

        payCallback = new PayResultListener() {
            @Override
            public void onPayResult(int result, String msg) {
                if (result == 0) {
                    Toast.makeText(PayFineActivity.this, R.string.pay_success, Toast.LENGTH_LONG).show();
                    finish();
                } else if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(PayFineActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        };

        // The fetch is sent before the title bar is set up. Its result is applied in the callback,
        // and loading is shown until then.
        loadFineDetail("zfb");
        initTitleBar();
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.fine_pay_deposit);
    }

    private void loadFineDetail(String payMethod) {
        PayFineRequest payFineRequest = new PayFineRequest(orderId, payMethod);
        new ApiResponseHandler(payFineRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Late responses on a finishing screen are dropped before hide() runs.
                if (isFinishing()) {
                    return;
                }
                PayFineActivity.this.hide();
                if (result.status == 0) {
                    PayFineRequest.PayFineResponse payFineResponse = (PayFineRequest.PayFineResponse) result;
                    PayFineDetail detail = payFineResponse.detail;
                    if (currentFragment != null && currentFragment instanceof PayFragment) {
                        PayFragment payFragment = (PayFragment) currentFragment;
                        payFragment.setPayAmount(getString(R.string.money_rmb, detail.payAmount));
                        payFragment.setDescriptions(detail.creditCardDesc, detail.alipayDesc, detail.wxpayDesc);
                        // A creditCardFlag of 1 disables credit-card payment in the fragment; any
                        // other value enables it.
                        if (detail.creditCardFlag == 1) {
                            payFragment.setCreditCardEnabled(false);
                        } else {
                            payFragment.setCreditCardEnabled(true);
                        }
                    }

                    // The detail view lives in the content slot and is reached as
                    // secondaryFragment. It receives the same detail object the payment fragment
                    // was filled from.
                    if (secondaryFragment != null && secondaryFragment instanceof PayFineFragment) {
                        ((PayFineFragment) secondaryFragment).showDetail(detail);
                    }
                } else {
                    // On failure both fragments keep their previous state and the server message
                    // is shown.
                    Toast.makeText(PayFineActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(payFineRequest);
        showLoading();
    }

    @Override
    protected void initFragments() {
        showFragment(0);
        if (currentFragment != null && currentFragment instanceof PayFragment) {
            ((PayFragment) currentFragment).setResultListener(payCallback);
        }
    }

    @Override
    protected void initContentFragments() {
        // Content index 0 places PayFineFragment in fl_content, separate from the PayFragment in
        // fl_fragment_stub. It gets no arguments because its data arrives through showDetail.
        showContentFragment(0);
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass(int index) {
        return PayFragment.class;
    }

    @Override
    protected Bundle getFragmentArguments(int index) {
        return PayFragment.createArguments("weizhang", orderId);
    }

    @Override
    protected int getFragmentContainerId(int index) {
        return R.id.fl_fragment_stub;
    }

    @Override
    protected Class<? extends Fragment> getContentFragmentClass(int index) {
        return PayFineFragment.class;
    }

    @Override
    protected Bundle getContentFragmentArguments(int index) {
        return null;
    }

    @Override
    protected int getContentContainerId(int index) {
        return R.id.fl_content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
        }
    }

    public static Intent createIntent(Context context, String orderId) {
        Intent intent = new Intent(context, PayFineActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        return intent;
    }

}
