/*
 * Shows one bound credit card from values the launching intent carries, and lets the user unbind
 * it. initView reads the bank name, number, id, invalid flag and expiry from extras and fills the
 * card view. The title-bar right button toggles a confirm panel, and confirming sends a delete
 * request for the card id. The response callback shows the server message, hides the panel and
 * finishes whatever the status.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.DelCardRequest;
import com.soltevel.app.car.utils.FormatUtils;

public class CreditCardDetailActivity extends BaseActivity implements View.OnClickListener {

    private String cardNumber;
    private String cardId;
    private RelativeLayout selectLayout;
    private TextView confirmButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Every detail comes from intent extras. createIntent adds none, so missing extras leave null
     * strings and 0 for expire_valid, and in that case the card keeps its normal style.
     */
    private void initView() {
        setContentView(R.layout.activity_creditcard_detail);

        Intent detailIntent = getIntent();
        String bankName = detailIntent.getStringExtra("mBnakName");
        cardNumber = detailIntent.getStringExtra("mNumber");
        cardId = detailIntent.getStringExtra("card_id");
        int isInvalid = detailIntent.getIntExtra("expire_valid", 0);
        String expireTime = detailIntent.getStringExtra("expire");
        initTitleBar();
        View cardView = findViewById(R.id.card);
        // Only an expire_valid of 1 switches to the dark background and shows the invalid label.
        if (isInvalid == 1) {
            cardView.setBackgroundResource(R.drawable.card_list_bg_dark);
            findViewById(R.id.tv_invalid).setVisibility(View.VISIBLE);
        }
        TextView bankNameTextView = (TextView) findViewById(R.id.tv_bank_name);
        if (!TextUtils.isEmpty(bankName)) {
            bankNameTextView.setText(bankName);
        }
        TextView expireTextView = (TextView) cardView.findViewById(R.id.tv_data);
        // A four-character expiry is shown as month/year: "1225" gets a slash at index 2 to give
        // "12/25", then the prefix "有效期". Any other length leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(expireTime) && expireTime.length() == 4) {
            StringBuilder sBuilder = new StringBuilder(expireTime);
            sBuilder.insert(2, '/');
            sBuilder.insert(0, "有效期");
            expireTextView.setText(sBuilder.toString());
        }
        TextView cardNumberTextView = (TextView) findViewById(R.id.tv_credit_card_num);
        // FormatUtils.maskBankCard formats the number for display, and only its result is shown.
        String cardNumberText = FormatUtils.maskBankCard(cardNumber);
        cardNumberTextView.setText(cardNumberText);
        selectLayout = (RelativeLayout) findViewById(R.id.ll_select);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_warning);
        // Reads the cached user info, which must be present here. The warning appears only when
        // the user has more than one card.
        if (AppManager.getInstance().getUserInfo().creditCards.size() > 1) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView title = ((TextView) findViewById(R.id.tv_title_bar_title));
        TextView rightTitleTextView = (TextView) findViewById(R.id.tv_title_bar_right);
        rightTitleTextView.setText(R.string.creditcard_unbind);
        rightTitleTextView.setOnClickListener(this);
        title.setText(R.string.creditcard);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CreditCardDetailActivity.class);
        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();// 返回
        } else if (id == R.id.tv_title_bar_right) {
            // Toggles the confirm panel: GONE becomes VISIBLE, and any other state becomes GONE.
            selectLayout.setVisibility(selectLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (id == R.id.tv_confirm) {
            unbindCard(AppManager.getInstance().getUserInfo().phone);
        } else if (id == R.id.tv_cancel) {
            selectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes by cardId alone; the phone argument does not go into the request. Both status
     * branches show the server message, then the panel is hidden and the screen finishes whether
     * or not the delete succeeded.
     */
    private void unbindCard(String phoneNum) {
        DelCardRequest delCardRequest = new DelCardRequest(cardId);
        new ApiResponseHandler(delCardRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                if (!isFinishing()) {
                    hide();
                    if (responseResult.status == 0) {
                        Toast.makeText(CreditCardDetailActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CreditCardDetailActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
                    }
                    selectLayout.setVisibility(View.GONE);
                    finish();
                }
            }
        });
        HttpManager.execute(delCardRequest);
        showLoading();
    }


}
