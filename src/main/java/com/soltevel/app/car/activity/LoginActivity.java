/*
 * Runs phone-number login by SMS code, then routes the user to the screen that fits their
 * verification state. Tapping "get code" checks the number and sends a code request; on success
 * the response's keyword is kept in smsToken and a 60-second countdown locks the button. Tapping
 * "start use" needs a 4-digit code and sends phone, smsToken, code and push registration id in a
 * verify request. A successful verify stores uid, user key, user info and device token in
 * AppManager, and jumpAfterLogin reads that state to choose the next screen. So a code must be
 * requested before verifying, or the stored token is still the initial value.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.umeng.message.PushAgent;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.LoginCodeRequest;
import com.soltevel.app.car.request.LoginVerifyRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    //手机号未注册时返回的状态码
    private int unregisteredStatus = 2;

    private EditText phoneEditText;
    private TextView getCodeView;
    private TextView startUseView;
    private EditText codeEditText;
    private CountDownTimer countDownTimer;
    /**
     * Filled from the code response's keyword only when a code request succeeds; login sends it
     * back so the server can match the code to that request.
     */
    private String smsToken = "";
    private ImageButton clearPhoneButton;
    /**
     * Set in onClick just before login() is called, because login reads this field rather than
     * taking the code as a parameter.
     */
    private String inputCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_login);

        initCancelButton();

        phoneEditText = (EditText) findViewById(R.id.et_phone_number);
        codeEditText = (EditText) findViewById(R.id.et_input_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        startUseView = (TextView) findViewById(R.id.tv_start_use);
        getCodeView.setOnClickListener(this);
        startUseView.setOnClickListener(this);
        clearPhoneButton = (ImageButton) findViewById(R.id.ib_clear_phone_number);
        clearPhoneButton.setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        // Enables the start button whenever the code field has any text; the exact length of 4 is
        // checked only later, on click.
        TextWatcher codeTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    startUseView.setEnabled(true);
                } else {
                    startUseView.setEnabled(false);
                }
            }
        };
        codeEditText.addTextChangedListener(codeTextWatcher);

        // Shows the clear button whenever the phone field has text, whatever its focus; the focus
        // listener below also hides it when focus leaves.
        TextWatcher phoneWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
            }
        };

        phoneEditText.addTextChangedListener(phoneWatcher);


        // Shows the clear button only while the field is focused and non-empty.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(phoneEditText.getText())) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });
        //A CountDownTimer with callbacks to be called onTick at the specified interval and onFinish when complete.

        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText(millisUntilFinished / 1000 + "s");
                getCodeView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.main_get_code_again);
            }
        };

        // Called last, after every view field is assigned, because it focuses phoneEditText.
        showKeyboardDelayed();
    }

    private void initCancelButton() {
        View cancelView = findViewById(R.id.tv_login_cancel);
        cancelView.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves for the home screen and finishes this activity; returning true consumes the
        // key. Other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(HomeActivity.createIntent(this));
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login_cancel) {
            startActivity(HomeActivity.createIntent(this));
            finish();
        }
        //获取验证码
        else if (id == R.id.tv_get_code) {
            String phone = phoneEditText.getText().toString();
            // Only a number that FormatUtils accepts is sent; otherwise a prompt toast is shown
            // and no request is made.
            if (FormatUtils.isValidPhone(phone)) {
                sendVerificationCode(phone);
            } else {
                Toast.makeText(this, R.string.main_login_input_ok_number_prompt, Toast.LENGTH_SHORT).show();
            }
        }//立即使用
        else if (id == R.id.tv_start_use) {
            inputCode = codeEditText.getText().toString();
            // A code of any length other than 4 stops here with a toast, e.g. "123" or "12345";
            // only an exactly 4-character code is verified.
            if (inputCode.length() != 4) {
                Toast.makeText(this, R.string.main_login_input_len_error_prompt, Toast.LENGTH_SHORT).show();
            } else {
                login(phoneEditText.getText().toString());
            }
        } else if (id == R.id.ib_clear_phone_number) {
            phoneEditText.setText("");
        } else if (id == R.id.tv_agreement) {
            startActivity(WebViewActvity.createIntent(this, getString(R.string.main_agreement), ServerUrls.getApiUrl() + getString(R.string.main_agreement_url)));
        }
    }




    /**
     * Builds the verify request from the phone argument plus the smsToken and inputCode fields,
     * registers the callback, runs the request and then shows loading; the callback hides it.
     */
    private void login(String phone) {
        PushAgent pushAgent = PushAgent.getInstance(this);
        String pushToken = pushAgent.getRegistrationId();
        // An empty registration id is replaced by null, so the request carries null and the device
        // token is not saved below.
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = null;
        }

        final LoginVerifyRequest loginVerifyRequest = new LoginVerifyRequest(phone, smsToken, inputCode, pushToken);
        // Copied into a final local so the anonymous callback can read it.
        final String finalPushToken = pushToken;

        new ApiResponseHandler(loginVerifyRequest, new ResultCallback() {

            @Override
            public void onResult(ResponseResult response) {
                // Skips all UI work and state writes when the response arrives after the activity
                // began finishing.
                if (isFinishing()) {
                    return;
                }
                hide();

                if (response.status == 0) {
                    Toast.makeText(LoginActivity.this, R.string.main_login_success, Toast.LENGTH_SHORT).show();
                    LoginVerifyRequest.LoginVerifyResult result = (LoginVerifyRequest.LoginVerifyResult) response;
                    // Stores credentials and user info before jumpAfterLogin, which reads
                    // AppManager to choose the next screen.
                    AppManager.getInstance().setUid(result.info.userId);
                    AppManager.getInstance().setUserKey(result.info.userKey);
                    AppManager.getInstance().setUserInfo(result.info);
                    if (!TextUtils.isEmpty(finalPushToken)) {
                        AppManager.getInstance().saveDeviceToken(finalPushToken);
                    }
                    jumpAfterLogin();
                    //jump里面已经有两个跳转，可以用finish
                    finish();
                } else {
                    // Any non-zero status shows the server's message and leaves the user on this
                    // screen to retry.
                    Toast.makeText(LoginActivity.this, response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        HttpManager.execute(loginVerifyRequest);
        showLoading();
    }


    /**
     * With the driving licence authed, the user goes to the card upload screen when a credit card
     * is required and to the main screen otherwise. Without it, the user goes to authentication, and the tracked
     * entry is 3 when isGuide is 1 and 5 otherwise.
     */
    private void jumpAfterLogin() {
        if (AppManager.getInstance().isDrivingLicenseAuthed()) {
            if (AppManager.getInstance().isCreditCardInfoRequired()) {
                startActivity(CreditCardIdentityInfoUploadActivity.createIntent(this, true));
            } else {
                startActivity(MainActivity.newDefaultIntent(this));
            }
        } else {
            //认证
            if (AppManager.getInstance().getUserInfo().isGuide == 1) {
                EventTracker.VerificationEvents.trackVerificationEntry(this, 3);
            } else {
                EventTracker.VerificationEvents.trackVerificationEntry(this, 5);
            }
            startActivity(UserAuthActivity.buildIntent(this, true));
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    private void sendVerificationCode(String phone) {
        // Sends only the phone number; the callback, not this method, stores the token and starts
        // the countdown.
        final LoginCodeRequest loginCodeRequest = new LoginCodeRequest(phone);
        new ApiResponseHandler(loginCodeRequest, new ResultCallback() {

            @Override
            public void onResult(ResponseResult response) {
                if (isFinishing()) {
                    return;
                }
                hide();
                if (response.status == 0) {
                    Toast.makeText(LoginActivity.this, R.string.main_login_message_sent, Toast.LENGTH_SHORT).show();
                    LoginCodeRequest.LoginCodeResponse result = (LoginCodeRequest.LoginCodeResponse) response;
                    // Overwrites any earlier token, so verifying always uses the latest code
                    // request.
                    smsToken = result.captchaInfo.keyword;
                    countDownTimer.start();
                    codeEditText.requestFocus();
                } else if (response.status == unregisteredStatus) {
                    Toast.makeText(LoginActivity.this, R.string.main_login_unregister_phone_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        HttpManager.execute(loginCodeRequest);
        showLoading();
    }

    /**
     * Makes the phone field focusable and focused, then asks the input method to show the keyboard
     * for it.
     */
    private void showKeyboardDelayed() {
        phoneEditText.setFocusable(true);
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneEditText, 0);

        // Repeats the keyboard request once, 998 ms later, on a java.util.Timer thread rather than
        // the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEditText, 0);
            }
        }, 998);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update views of the destroyed activity.
        countDownTimer.cancel();
    }
}
