/*
 * Collects and checks the fields of a new invoice request and submits it. initViews binds the
 * inputs, shows the user's invoiceable amount and turns the identify code to upper case as it is
 * typed. The type row opens a dialog that sets invoiceType to 1 or 2 and shows or hides the
 * identify input. The title bar's right button runs submit, which checks each field in turn, stops
 * at the first failure with a toast, and passes the filled Invoice2 to submitInvoice. On a
 * successful response the record list opens and this screen closes; otherwise the server's message
 * is shown.
 */
package com.soltevel.app.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Invoice2;
import com.soltevel.app.car.request.InvoiceCreateRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.ToastUtils;

/**
 * 发票信息
 *
 */
public class InvoiceInfoSubmitActivity extends BaseActivity implements TextWatcher, View.OnClickListener{

    private EditText amountInput;
    private EditText companyInput;
    private EditText identifyInput;
    
    private EditText userNameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private TextView invoiceTypeText;
    
    /**
     * Type 1 or 2, matching the dialog items offset by one. It starts at 1, so the first item is
     * preselected and the identify input starts visible.
     */
    private int invoiceType = 1;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setContentView(R.layout.activity_invoice_info_submit);
        // 初始化控件
        initViews();
        initTitleBar();
	}

    /**
     * Reads getUserInfo without a null check, so user info must already be present when this
     * screen opens.
     */
    private void initViews() {
        ((TextView) this.findViewById(R.id.tv_amount)).setText(
                FormatUtils.formatMoney(AppManager.getInstance().getUserInfo().invoiceAmount));
        amountInput = (EditText) this.findViewById(R.id.et_amount);
        
        companyInput = (EditText) this.findViewById(R.id.et_company);
        
        identifyInput = (EditText) this.findViewById(R.id.et_inputInvoceInfo_identify);
        // This activity is the watcher, and afterTextChanged upper-cases every edit.
        identifyInput.addTextChangedListener(this);
        identifyInput.setAllCaps(true);
        
        userNameInput = (EditText) this.findViewById(R.id.et_user_name);
        phoneInput = (EditText) this.findViewById(R.id.et_phone);
        addressInput = (EditText) this.findViewById(R.id.et_address);

        // The type row is routed through onClick to the choice dialog.
        this.findViewById(R.id.rg_inputInvoceInfo_invoceType).setOnClickListener(this);
        invoiceTypeText = (TextView) this.findViewById(R.id.tv_inputInvoceInfo_desType);
    }

    private void initTitleBar() {
        // 头部左边的按钮
        this.findViewById(R.id.ib_title_bar_left).setOnClickListener(this);

        // 标题
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(R.string.invoice_info_title);

        // 右边的按钮(提交)
        TextView tRight = (TextView)this.findViewById(R.id.tv_title_bar_right);
        tRight.setText(R.string.commit);
        tRight.setOnClickListener(this);
    }

	
    private void submit () {
        Invoice2 invoice = new Invoice2();
        
        int amount = 0 ;
        String amountStr = amountInput.getText().toString();
        boolean isAmountOk = false;
        // The amount must parse as a whole integer from 200 up to the user's invoiceAmount
        // inclusive. With invoiceAmount 500, "200" and "500" pass, while "199", "501", "12.5" or
        // an empty field fail.
        try {
            amount = Integer.parseInt(amountStr);
            if (amount < 200 || amount > AppManager.getInstance().getUserInfo().invoiceAmount) {
                isAmountOk = false;
            } else {
                isAmountOk = true;
            }
        } catch (Exception e) {
            isAmountOk = false;
        }
        if (!isAmountOk) {
            ToastUtils.showLongResAt(R.string.invoice_detail_invalid_amount, this, 0);
            return;
        }
        
        // Rejects a type of zero or below with a toast.
        if (invoiceType <= 0) {
            ToastUtils.showLongTextAt("请选择一个发票类型", this, 0);
            return ;
        }
        
        // Each value is copied into invoice only after its check passes. Every failure returns, so
        // an incomplete invoice is never submitted.
        invoice.type = invoiceType;
        invoice.amount = amount;
        
        String companyStr = companyInput.getText().toString();
        // Whitespace-only text counts as empty, but the untrimmed text is what gets stored.
        if (TextUtils.isEmpty(companyStr.trim())) {
            ToastUtils.showLongResAt(R.string.invoice_detail_invalid_company, this, 0);
            return;
        }
        
        // The identify code is optional: an empty field leaves identifyCode unset. It is read
        // whatever the type, even when the personal type has hidden the input.
        String identify = identifyInput.getText().toString();
        if (!TextUtils.isEmpty(identify)) {
            invoice.identifyCode = identify.toUpperCase();
        }
        invoice.company = companyStr;
        
        String userNameStr = userNameInput.getText().toString();
        if (TextUtils.isEmpty(userNameStr.trim())) {
            ToastUtils.showLongResAt(R.string.invoice_detail_invalid_user_name, this, 0);
            return;
        }
        invoice.userName = userNameStr;
        
        String phoneStr = phoneInput.getText().toString();
        // The phone must be non-blank and must also pass FormatUtils.isValidPhone.
        if (TextUtils.isEmpty(phoneStr.trim()) || !FormatUtils.isValidPhone(phoneStr)) {
            ToastUtils.showLongResAt(R.string.invoice_detail_invalid_phone, this, 0);
            return;
        }
        invoice.phone = phoneStr;
        
        String addressStr = addressInput.getText().toString();
        if (TextUtils.isEmpty(addressStr.trim())) {
            ToastUtils.showLongResAt(R.string.invoice_detail_invalid_address, this, 0);
            return;
        }
        invoice.address = addressStr;
        
        submitInvoice(invoice);
    }
    
    private void submitInvoice(Invoice2 invoice) {
        // With no user info nothing is sent and no message is shown.
        if (AppManager.getInstance().getUserInfo() == null) {
            return ;
        }

        InvoiceCreateRequest request = new InvoiceCreateRequest(invoice);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Ignores a response that arrives after the screen has started closing.
                if (InvoiceInfoSubmitActivity.this.isFinishing())
                    return;
                
                InvoiceInfoSubmitActivity.this.hide();
                if (result.status == 0) {
                    Toast.makeText(InvoiceInfoSubmitActivity.this, R.string.invoice_detail_submit_success, Toast.LENGTH_LONG).show();
                    // On success the record list opens and this screen finishes, so Back does not
                    // return to the filled form.
                    InvoiceInfoSubmitActivity.this.startActivity(InvoiceListActivity.newIntent(InvoiceInfoSubmitActivity.this));
                    InvoiceInfoSubmitActivity.this.finish();
                } else {
                    // On failure the form stays as it is so the user can retry, and the toast
                    // shows the server's message.
                    Toast.makeText(InvoiceInfoSubmitActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        this.showLoading();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_title_bar_left) {//返回
			this.finish();
		} else if (id == R.id.tv_title_bar_right) { // 提交
		    submit();
		} else if (id == R.id.rg_inputInvoceInfo_invoceType) {
		    showInvoiceTypeDialog();
		}
	}

    private void showInvoiceTypeDialog() {
        final String[] items = new String[]{"单位", "个人"};
        
        new AlertDialog.Builder(this).setTitle("选择发票类型")
            .setSingleChoiceItems(items, invoiceType - 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    InvoiceInfoSubmitActivity.this.invoiceTypeText.setText(items[which]);
                    // which is 0 for the first item and 1 for the second, giving types 1 and 2.
                    InvoiceInfoSubmitActivity.this.invoiceType = which + 1;
                    // Hides the input's parent as a whole, so its label goes with it. It is shown
                    // only for type 1.
                    View idWrapper = (View)identifyInput.getParent();
                    if (InvoiceInfoSubmitActivity.this.invoiceType == 1) { // 单位
                        idWrapper.setVisibility(View.VISIBLE);
                    } else if (InvoiceInfoSubmitActivity.this.invoiceType == 2) { // 个人
                        idWrapper.setVisibility(View.GONE);
                    }
                }
            })
            .show();
    }
    
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, InvoiceInfoSubmitActivity.class);
        return intent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener is removed before setText and added back after, because setText would
        // otherwise call afterTextChanged again and recurse without end. The cursor is then moved
        // to the end of the upper-cased text.
        identifyInput.removeTextChangedListener(this);
        identifyInput.setText(s.toString().toUpperCase());
        identifyInput.setSelection(s.toString().length());
        identifyInput.addTextChangedListener(this);
    }
}
