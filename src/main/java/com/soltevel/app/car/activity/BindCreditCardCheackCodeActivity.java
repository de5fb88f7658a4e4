/*
 * Shows a bind-card screen whose only behavior is a title bar with the bind-card title and a back
 * button that finishes the activity. onCreate sets the layout before initTitleBar looks up views,
 * because findViewById finds nothing until a content view exists.
 */
package com.soltevel.app.car.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;

/**
 * description:绑定银行卡验证码页面
 * */
public class BindCreditCardCheackCodeActivity extends BaseActivity implements View.OnClickListener{
    
    /**页面初始化*/
    private void initContentView(){
        this.setContentView(R.layout.activity_bind_credit_card_cheack_code);
        
        //标题栏
        this.initTitleBar();
    }
    
    /**标题栏初始化*/
    private void initTitleBar(){
        this.findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView)this.findViewById(R.id.tvBarTitle)).setText(R.string.bind_credit_car);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack://返回
            this.finish();
            break;
        // Any other clicked view is ignored.
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initContentView();
    }

}
