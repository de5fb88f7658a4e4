/*
 * Shows how much the user can still invoice and links to requesting an invoice or to the record
 * list. initAmount shows the amount from the cached user info and disables the request button when
 * it is under 200, the same minimum the submit screen checks. The title bar's right button logs an
 * event and opens the record list. The request button logs an event, opens the submit screen and
 * closes this one.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;

/**
 * 可开发票金额
 * 
 */
public class InvoiceMyAmountActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setContentView(R.layout.activity_invoice_my_amount);
        // 初始化控件
        initAmount();
        initTitleBar();
	}
	
    /**
     * Reads getUserInfo twice without a null check, so user info must be present when this screen
     * opens.
     */
    private void initAmount() {
        ((TextView)this.findViewById(R.id.tv_amount)).setText(FormatUtils.formatMoney(
                AppManager.getInstance().getUserInfo().invoiceAmount));
        TextView tInvoice = (TextView)this.findViewById(R.id.tv_invoice);
        tInvoice.setOnClickListener(this);
        // An amount of 150 disables the button, while 200 leaves it enabled.
        if (AppManager.getInstance().getUserInfo().invoiceAmount < 200) {
            tInvoice.setEnabled(false);
        }
    }

	private void initTitleBar(){
		//头部左边的按钮
		this.findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		//标题
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_bar_title);
		tvTitle.setText(R.string.invoice_title);
		
		//右边的按钮(记录)
		TextView tRight = (TextView)this.findViewById(R.id.tv_title_bar_right);
		tRight.setText(R.string.invoice_log);
		tRight.setOnClickListener(this);
    }
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_title_bar_left) {//返回
			this.finish();
		} else if (id == R.id.tv_title_bar_right) {//记录
			EventTracker.SettingsHelpEvents.clickInvoiceHistory(this);
			this.startActivity(InvoiceListActivity.newIntent(this));
		} else if (id == R.id.tv_invoice) { // 申请发票
		    EventTracker.SettingsHelpEvents.clickInvoiceRequest(this);
		    this.startActivity(InvoiceInfoSubmitActivity.newIntent(this));
		    // Finishing here means Back from the submit screen skips this one.
		    this.finish();
		}
	}
	
	public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, InvoiceMyAmountActivity.class);
        return intent;
    }
}
