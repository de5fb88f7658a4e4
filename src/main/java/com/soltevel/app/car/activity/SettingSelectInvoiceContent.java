/*
 * Lets the user pick one of two invoice content options on a reused radio layout, with its third
 * option and divider hidden. The current value arrives as an int extra and is pre-checked. The
 * first change sends back 0 or 1 with RESULT_OK and closes the screen, while the back button
 * closes it without setting a result.
 */
package com.soltevel.app.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;

/**
 * 切换发票内容
 */
public class SettingSelectInvoiceContent extends BaseActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton serviceChargeRadio;
    private RadioButton femaleRadio;
    private int content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing. It must be read before initViews, which uses it
        // to pre-check a button.
        content = getIntent().getIntExtra("intent_extra_content", 0);
        initViews();
        initTitleBar();
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.invoice_info_content);
    }

    private void initViews(){
        setContentView(R.layout.activity_user_center_user_info_sex);
        radioGroup = (RadioGroup) findViewById(R.id.rg_sex);
        serviceChargeRadio = (RadioButton) findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_female);
        findViewById(R.id.rb_secret).setVisibility(View.GONE);
        findViewById(R.id.v_secret).setVisibility(View.GONE);
        serviceChargeRadio.setText(getString(R.string.invoice_info_service_charge));

        // Any value other than 0 or 1 leaves both buttons unchecked.
        if(content == 0) {
            radioGroup.check(R.id.rb_male);
        }else if(content == 1){
            radioGroup.check(R.id.rb_female);
        }

        // The listener is attached after the initial check, so pre-selecting a button does not
        // return a result and close the screen at once.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_female maps to 0. For example, tapping rb_male returns 0.
                int contentValue = (checkedId == R.id.rb_female ? 1 : 0);
                Intent intent = new Intent();
                intent.putExtra("intent_extra_content", contentValue);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
        }
    }
}
