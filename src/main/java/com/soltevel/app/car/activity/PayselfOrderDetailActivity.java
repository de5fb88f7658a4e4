/*
 * Shows the detail of a self-service payment by hosting one fragment in fl_contentWrapper, chosen
 * by the payment type from the intent. Type 7 uses the insurance detail fragment; any other value,
 * including the default -1, uses the order detail fragment. Both fragments receive the order id.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseFragmentActivity;
import com.soltevel.app.car.fragment.PaySelfInsuranceDetailFragment;
import com.soltevel.app.car.fragment.PaySelfOrderDetailsFragment;

/**
 * 待支付-交割详情
 */
public class PayselfOrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
    private String orderId;
    /**
     * Initialised but not read or written anywhere in this class.
     */
    private String orderNo = "";

    private int paymentType;

    /**
     * The value "PaymentType" matches the literal key PaySelfServiceActivity reads and writes, so
     * a type forwarded from there arrives here.
     */
    private static String PAYMENT_TYPE_KEY = "PaymentType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_self_order_details);


        readIntentExtras();
        showDetailFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title bar is the detail fragment's, whose view exists once the activity has started.
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
    }

    private void readIntentExtras() {
        orderId = this.getIntent().getStringExtra("intent_extra_id");
        paymentType = this.getIntent().getIntExtra(PAYMENT_TYPE_KEY, -1);
    }


    private void showDetailFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(paymentType == 7){
            // replace puts one fragment in the container, and each fragment is tagged with its
            // simple class name.
            ft.replace(R.id.fl_contentWrapper, PaySelfInsuranceDetailFragment.newInstance(orderId), PaySelfInsuranceDetailFragment.class.getSimpleName()).commit();
        }else {
            ft.replace(R.id.fl_contentWrapper, PaySelfOrderDetailsFragment.newInstance(orderId), PaySelfOrderDetailsFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Uses the same "intent_extra_id" key that readIntentExtras reads back.
     */
    public static Intent createIntent(Context context, String orderId, int paymentType){
        Intent intent = new Intent(context, PayselfOrderDetailActivity.class);
        intent.putExtra("intent_extra_id", orderId);
        intent.putExtra(PAYMENT_TYPE_KEY,paymentType);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_left:
                finish();
                break;

            default:
                break;
        }
    }


}
