/*
 * Lets the user choose between a single-party and a multi-party accident for an order. The order
 * id from the extra_order_id extra is passed on to AccidentSinglePopActivity or
 * AccidentMultiplePopActivity, and the back button closes this screen.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;

public class AccidentTypeOptActivity extends BaseActivity implements View
        .OnClickListener {


    /**
     * Received from the launching intent and passed unchanged to whichever option screen is
     * chosen.
     */
    private String orderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getIntent().getStringExtra("extra_order_id");

        initViews();
    }


    private void initViews() {
        setContentView(R.layout.activity_accident_type_opt);

        initTitleBar();

        findViewById(R.id.iv_single).setOnClickListener(this);
        findViewById(R.id.iv_multiple).setOnClickListener(this);
    }


    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string
                .upload_accident_type_opt_title);
    }


    /**
     * The order id is stored under extra_order_id, the key onCreate reads back.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, AccidentTypeOptActivity.class);
        intent.putExtra("extra_order_id", orderId);
        context.startActivity(intent);
    }


    /**
     * This screen is not finished after starting either option, so going back from the option
     * screen returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_single:
                AccidentSinglePopActivity.start(this, orderId);
                break;
            case R.id.iv_multiple:
                AccidentMultiplePopActivity.start(this, orderId);
                break;
            case R.id.ib_title_bar_left:
                finish();
                break;
        }
    }
}
