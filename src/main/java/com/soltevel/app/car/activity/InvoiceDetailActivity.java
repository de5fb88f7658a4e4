/*
 * Shows one invoice's details, fetched by the id passed in the launching intent. onCreate reads
 * the id, sets the layout, binds the identify-code views and title bar, then calls loadInvoice,
 * which sends a record request and shows a loader. The response callback hides the loader and,
 * when status is 0 and at least one invoice came back, fills the screen through showInvoice. The
 * shown post code can be copied to the clipboard with a long press, and the title bar's left
 * button closes the screen.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Invoice2;
import com.soltevel.app.car.request.InvoiceRecordRequest;
import com.soltevel.app.car.utils.FormatUtils;

/**
 * 发票详情页
 * 
 */
public class InvoiceDetailActivity extends BaseActivity implements View.OnClickListener{
	
    /**
     * Builds the launch intent. The id goes under the same extra key that onCreate reads, so the
     * two keys must stay in step.
     */
    public static Intent newIntent(Context context, String invoiceId) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
		intent.putExtra("intent_extra_invoice_id", invoiceId);
		return intent;
	}

	
    /**
     * Read once in onCreate. It is null if the launcher omitted the extra, and it is passed
     * unchanged to the request.
     */
    private String invoiceId;

	/**
	 * Set in showInvoice and read by the long-press listener, so the copied text is whatever the
	 * view shows at that moment.
	 */
	private TextView postCodeView;
	
	/**
	 * Parent row of identifyCodeView, hidden as a whole when the invoice has no identify code.
	 */
	private View identifyWrapper;
	private TextView identifyCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before loadInvoice, which builds its request from this id.
		invoiceId = this.getIntent().getStringExtra("intent_extra_invoice_id");
		
        // The layout must be set before any view lookup. initIdentifyViews runs before loadInvoice
        // so the fields that showInvoice uses are bound before a response can arrive.
        this.setContentView(R.layout.activity_invoice_detail);
        // 初始化控件
        initIdentifyViews();
        initTitleBar();
        loadInvoice();
	}
	
	private void initIdentifyViews() {
	    identifyWrapper = this.findViewById(R.id.ll_invoiceDetail_identifyWrapper);
	    identifyCodeView = (TextView) this.findViewById(R.id.tv_invoiceDetal_identifyCode);
	}
	
    private void initTitleBar(){
		//头部左边的按钮
		this.findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		//标题
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_bar_title);
		tvTitle.setText(R.string.invoice_info_title);
    }
	
    private void loadInvoice() {
        // Asks for up to 10 records from offset 0, filtered by this id. Only the first returned
        // invoice is shown.
        InvoiceRecordRequest request = new InvoiceRecordRequest(invoiceId, 0, 10);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Skips all UI work if the screen is already closing when the response arrives.
                if (InvoiceDetailActivity.this.isFinishing()) {
                    return;
                }
                
                // Hides the loader started by showLoading on every completed response, whether it
                // succeeded or not.
                InvoiceDetailActivity.this.hide();
                // A non-zero status or an empty result leaves the layout as inflated, with no
                // message to the user.
                if (result.status == 0) {
                    InvoiceRecordRequest.InvoiceRecordResponse response = (InvoiceRecordRequest.InvoiceRecordResponse)result;
                    if (response.invoices.size() > 0) {
                        showInvoice(response.invoices.get(0));
                    }
                }
            }
        });
        HttpManager.execute(request);
        this.showLoading();
    }
    
    @SuppressLint("ResourceAsColor") 
    private void showInvoice(Invoice2 invoice) {
        TextView statusText = (TextView) this.findViewById(R.id.tv_status);
        // Status codes: 0 is checking, 1 is valid and also recolored to c3, 2 is invalid, and any
        // other value clears the text.
        if (invoice.status == 0) {
            statusText.setText(R.string.invoice_status_checking);
		} else if(invoice.status == 1) {
			statusText.setTextColor(getResources().getColor(R.color.c3));
			statusText.setText(R.string.invoice_status_valid);
		} else if(invoice.status == 2) {
		    statusText.setText(R.string.invoice_status_invalid);
		} else {
		    statusText.setText("");
		}
        
        ((TextView) this.findViewById(R.id.tv_amount)).setText(this.getString(R.string.money_rmb, FormatUtils.formatMoney(invoice.amount)));

        ((TextView) this.findViewById(R.id.tv_company)).setText(invoice.company);
        
        // The identify row is shown only for a non-empty code. A null or empty code hides the
        // whole wrapper.
        if (!TextUtils.isEmpty(invoice.identifyCode)) {
            identifyWrapper.setVisibility(View.VISIBLE);
            identifyCodeView.setText(invoice.identifyCode);
        } else {
            identifyWrapper.setVisibility(View.GONE);
        }
        
        ((TextView) this.findViewById(R.id.tv_user_name)).setText(invoice.userName);
        ((TextView) this.findViewById(R.id.tv_phone)).setText(invoice.phone);
        ((TextView) this.findViewById(R.id.tv_address)).setText(invoice.address);
        ((TextView) this.findViewById(R.id.tv_post_company)).setText(invoice.postCompany);
        
        postCodeView = ((TextView) this.findViewById(R.id.tv_post_code));
        postCodeView.setText(invoice.postCode);
        // A long press copies the shown post code and confirms with a short toast. Returning true
        // consumes the event so no click follows.
        postCodeView.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                ClipboardManager clipboard = (ClipboardManager) 
                        InvoiceDetailActivity.this.getSystemService(
                                Context.CLIPBOARD_SERVICE); 
                clipboard.setText(InvoiceDetailActivity.this.postCodeView.getText().toString());
                Toast.makeText(InvoiceDetailActivity.this, R.string.share_copy, Toast.LENGTH_SHORT)
                        .show();
                return true;
            }    
        });
    }

	
	

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and other ids are ignored.
		int id = v.getId();
		if (id == R.id.ib_title_bar_left) {//返回
			this.finish();
		}
	}
}
