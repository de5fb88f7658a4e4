/*
 * Second step of binding a credit card: it takes the card holder details from the launching
 * intent, collects the SMS code, and submits everything together. On opening it starts the
 * 60-second resend countdown without sending a request. Pressing get-code sends a fresh code
 * request and restarts the same timer only on success. Submitting with a nonempty code sends the
 * bind request. On success the next screen is chosen from payType, isGuide and isPay, any open
 * identity upload screen is closed, and this screen finishes.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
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
import com.soltevel.app.car.fragment.PayFragment;
import com.soltevel.app.car.request.BindCardCheckCodeRequest;
import com.soltevel.app.car.request.BindCardRequest;

public class CreditCardCheckCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys must match between createIntent and onCreate. The pay flag, order id and pay type
     * use literal keys written out the same way in both places.
     */
    private static String keyCardNum = "intent_card_num";
    private static String keyValidityDate = "intent_validity_date";
    private static String keyCvvCode = "intent_cvv_code";
    private static String keyFullName = "intent_full_name";
    private static String keyIdNum = "intent_id_num";
    private static String keyPhoneNum = "intent_phone_num";
    private static String keyIsGuide = "intent_isguide";
    /**
     * A single timer is created in initViews and restarted by requestCode, so the get-code
     * button's enabled state and label are always driven by it.
     */
    private CountDownTimer countDownTimer;
    private EditText codeInput;
    private TextView startUseButton;
    private TextView phoneText;
    private TextView getCodeButton;
    private String cardNum;
    private String validityDate;
    private String cvvCode;
    private String fullName;
    private String idNum;
    private String phone;
    private boolean isGuide;
    /**
     * payType, isGuide and isPay are read only after a successful bind, to pick where the user
     * goes next.
     */
    private boolean isPay;
    private String payType;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardNum = getIntent().getStringExtra(keyCardNum);
        validityDate = getIntent().getStringExtra(keyValidityDate);
        cvvCode = getIntent().getStringExtra(keyCvvCode);
        fullName = getIntent().getStringExtra(keyFullName);
        idNum = getIntent().getStringExtra(keyIdNum);
        phone = getIntent().getStringExtra(keyPhoneNum);
        // Both boolean extras default to false when the caller leaves them out.
        isGuide = getIntent().getBooleanExtra(keyIsGuide, false);
        isPay = getIntent().getBooleanExtra("extra_pay", false);
        orderId = getIntent().getStringExtra("intent_id");
        payType = getIntent().getStringExtra("extra_type");
        initViews();
    }


    private void initViews() {
        // The layout is set here, before any findViewById, because initViews is the first thing to
        // touch views after onCreate reads the extras.
        setContentView(R.layout.activity_credit_card_cheackcode);
        initTitleBar();
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        phoneText.setText(phone);
        startUseButton = (TextView) findViewById(R.id.tv_start_use);
        startUseButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.et_input_code);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly six enables the start button. Other lengths leave its
                // state as it is, and onClick still checks for an empty field.
                if (s.length() == 6) {
                    startUseButton.setEnabled(true);
                }
            }
        };
        codeInput.addTextChangedListener(textWatcher);
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);
        // Counts down 60 seconds in one-second ticks. Each tick keeps the get-code button disabled
        // and shows the whole seconds left, and onFinish re-enables it with the resend label.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 45300 ms left shows as "45s".
                getCodeButton.setText(millisUntilFinished / 1000 + "s");
                getCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.main_get_code_again);
            }

        };
        // No code request is made here. The message and countdown only mean the get-code button
        // stays disabled for the first minute.
        Toast.makeText(this, "验证码已发送，请查收短信", Toast.LENGTH_SHORT).show();
        countDownTimer.start();
        codeInput.requestFocus();

    }

    private void initTitleBar() {

        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView title = ((TextView) findViewById(R.id.tv_title_bar_title));
        title.setText(R.string.creditcard_bind);
    }

    /**
     * Packs every value onCreate reads. The card details are forwarded unchanged to both bind
     * requests.
     */
    public static Intent createIntent(Context context, String cardNum, String validityDate, String cvvCode,
                                      String name, String idNum, String phone, boolean isGuide, String payType, String orderId, boolean isPay) {
        Intent intent = new Intent(context, CreditCardCheckCodeActivity.class);
        intent.putExtra(keyCardNum, cardNum);
        intent.putExtra(keyValidityDate, validityDate);
        intent.putExtra(keyCvvCode, cvvCode);
        intent.putExtra(keyFullName, name);
        intent.putExtra(keyIdNum, idNum);
        intent.putExtra(keyPhoneNum, phone);
        intent.putExtra(keyIsGuide, isGuide);
        intent.putExtra("extra_type", payType);
        intent.putExtra("intent_id", orderId);
        intent.putExtra("extra_pay", isPay);
        return intent;
    }



    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();// 返回
        } else if (id == R.id.tv_start_use) {
            // Only an empty field is rejected here. Any nonempty input is sent to the server as
            // the code.
            if (TextUtils.isEmpty(codeInput.getText().toString())) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                submitBind();
            }
        } else if (id == R.id.tv_get_code) {
            requestCode();
        }
    }

    /**
     * Sends the card details with the typed code. The callback is registered before execute, and
     * showLoading runs after it; hide is called in the callback once a result arrives.
     */
    private void submitBind() {
        BindCardCheckCodeRequest bindCardCheckCodeRequest = new BindCardCheckCodeRequest(cardNum, validityDate, cvvCode,
                fullName, idNum, phone, codeInput.getText().toString(), payType, orderId);
        new ApiResponseHandler(bindCardCheckCodeRequest, new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult responseResult) {
                if (!isFinishing()) {
                    hide();
                    if (responseResult.status == 0) {
                        //绑卡成功
                        Toast.makeText(CreditCardCheckCodeActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
                        // A nonempty payType means binding happened inside a payment. The result
                        // is sent as a local broadcast built by PayFragment.createResultIntent
                        // with the order id, and no new screen is started.
                        if (!TextUtils.isEmpty(payType)) {
                            LocalBroadcastManager.getInstance(CreditCardCheckCodeActivity.this).sendBroadcast(PayFragment.createResultIntent(0, getString(R.string.pay_success), orderId, null, "card"));
                            closeIdentityUpload();
                            finish();
                        } else {
                            // Without a pay type, the guide or pay flag sends the user to the main
                            // screen. Otherwise ShowCreditCardActivity is opened. Every branch
                            // closes the identity upload screen before finishing.
                            if (isGuide || isPay) {
                                goToMain();
                                closeIdentityUpload();
                                finish();
                            } else {
                                startActivity(ShowCreditCardActivity.newIntent(CreditCardCheckCodeActivity.this));
                                closeIdentityUpload();
                                finish();
                            }

                        }
                    } else {
                        // On failure the screen stays open with the entered code, so the user can
                        // correct it or request a new one.
                        Toast.makeText(CreditCardCheckCodeActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        HttpManager.execute(bindCardCheckCodeRequest);
        showLoading();
    }


    /**
     * Sends a new code request with the same card details. The countdown restarts only when the
     * status is 0, so after a failure the get-code button stays enabled for an immediate retry.
     */
    private void requestCode() {
        BindCardRequest bindCardRequest = new BindCardRequest(cardNum, validityDate, cvvCode, fullName, idNum, phone, 2, payType, orderId);
        new ApiResponseHandler(bindCardRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                if (!isFinishing()) {
                    hide();
                    if (responseResult.status == 0) {
                        Toast.makeText(CreditCardCheckCodeActivity.this, "验证码已发送，请查收短信", Toast.LENGTH_SHORT).show();
                        countDownTimer.start();
                        codeInput.requestFocus();

                    } else {
                        Toast.makeText(CreditCardCheckCodeActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HttpManager.execute(bindCardRequest);
        showLoading();
    }

    /**
     * Requires user info. orderStatus 0 opens main tab flag 2, 1 opens flag 3, and any other
     * value opens flag 1.
     */
    private void goToMain() {
        int flag = 1;
        // choose the main tab from the user's order status
        switch (AppManager.getInstance().getUserInfo().orderStatus) {
            case 0:
                flag = 2;
                break;
            case 1:
                flag = 3;
                break;
            default:
                flag = 1;
        }
        // The flag chosen above is passed to MainActivity.newFragmentIntent, which opens the main
        // screen with it.
        Intent intent = MainActivity.newFragmentIntent(this, flag);
        startActivity(intent);

    }

    /**
     * Finishes the identity upload screen through its static activeInstance and then clears that
     * reference. If the instance is null or already finishing, nothing is done and the reference
     * is left as it is.
     */
    public void closeIdentityUpload() {
        if (CreditCardIdentityInfoUploadActivity.activeInstance != null && !CreditCardIdentityInfoUploadActivity.activeInstance.isFinishing()) {
            CreditCardIdentityInfoUploadActivity.activeInstance.finish();
            CreditCardIdentityInfoUploadActivity.activeInstance = null;
        }
    }
}
