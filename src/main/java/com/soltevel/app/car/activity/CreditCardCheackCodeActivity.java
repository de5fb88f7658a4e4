/*
 * Collects an SMS verification code to finish binding a bank card, using card details passed in
 * through createIntent's extras. onCreate reads the extras into fields before initViews shows the
 * phone number, starts a 60-second resend countdown and wires the confirm and resend buttons.
 * Confirm sends a BindCardRequest with the typed code, and resend sends a ResendCodeRequest with
 * the same card fields. Each result reaches a static nested callback that holds the activity only
 * through a WeakReference. A callback drops its result if the activity has been collected or is
 * finishing.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.BindCardRequest;
import com.soltevel.app.car.request.ResendCodeRequest;

import java.lang.ref.WeakReference;

/**
 * description:绑定银行卡验证码
 * */
public class CreditCardCheackCodeActivity extends BaseActivity implements View.OnClickListener {

    /** 绑定卡需要的参数 */
    private static String EXTRA_CARD_NUM = "intent_card_num"; // 卡号
    /**
     * These keys are shared by createIntent, which writes them, and onCreate, which reads them
     * back. Renaming a key in only one place makes the read return null, or false for
     * EXTRA_IS_GUIDE.
     */
    private static String EXTRA_VALIDITY_DATE = "intent_validity_date"; // 有效期
    private static String EXTRA_CVV_CODE = "intent_cvv_code"; // cvv码
    private static String EXTRA_FULL_NAME = "intent_full_name"; // 持卡人姓名
    private static String EXTRA_ID_NUM = "intent_id_num"; // 身份证号码
    private static String EXTRA_PHONE_NUM = "intent_phone_num"; // 手机号码
    private static String EXTRA_IS_GUIDE = "intent_isguide"; // 是否是首次绑卡

    /**
     * The card fields are filled once in onCreate and reused unchanged by both bindCard and
     * resendCode, so both requests describe the same card.
     */
    private String cardNum; // 卡号
    private String validityDate; // 有效期
    private String cvvCode; // cvv码
    private String fullName; // 持卡人姓名
    private String idNum; // 身份证号码
    private String phoneNum; // 手机号码

    private TextView phoneText; // 顶部电话显示
    /**
     * The nested watcher, timer and callbacks read and update these views through their weak
     * references to the activity.
     */
    TextView confirmButton; // 确认按钮
    TextView resendButton; // 重新发送按钮
    CountDownTimer countDownTimer; // 倒计时效果
    EditText codeInput; // 验证码输入框
    /**
     * Picks the destination after a successful bind. True goes to navigateToMain; false opens the
     * saved-card screen.
     */
    boolean isGuide; // 是否首次绑卡

    /**
     * @方法描述 创建Intent
     * @param cardNum
     *            卡号
     * @param validityDate
     *            有效期
     * @param cvvCode
     *            cvv码
     * @param fullName
     *            持卡人姓名
     * @param idNum
     *            身份证号码
     * @param phoneNum
     *            手机号码
     * 
     * */
    public static Intent createIntent(Context context, String cardNum, String validityDate, String cvvCode, String fullName, String idNum,
            String phoneNum, boolean isGuide) {
        // Each argument goes into its own extra. isGuide is stored as a boolean, and onCreate
        // reads it back with a default of false.
        Intent intent = new Intent(context, CreditCardCheackCodeActivity.class);
        intent.putExtra(EXTRA_CARD_NUM, cardNum);
        intent.putExtra(EXTRA_VALIDITY_DATE, validityDate);
        intent.putExtra(EXTRA_CVV_CODE, cvvCode);
        intent.putExtra(EXTRA_FULL_NAME, fullName);
        intent.putExtra(EXTRA_ID_NUM, idNum);
        intent.putExtra(EXTRA_PHONE_NUM, phoneNum);
        intent.putExtra(EXTRA_IS_GUIDE, isGuide);
        return intent;
    }

    /**
     * @方法说明：初始化界面
     * */
    private void initViews() {
        // The layout must be set first, because every findViewById below depends on it.
        this.setContentView(R.layout.activity_creditcard_check_code);
        // 标题栏
        this.initTitleBar();
        // 顶部电话显示
        phoneText = (TextView) this.findViewById(R.id.tv_phone);
        phoneText.setText(phoneNum);
        // 确认按钮
        confirmButton = (TextView) this.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        // 输入验证码
        codeInput = (EditText) this.findViewById(R.id.et_check_code);
        // 对输入的验证码进行监控
        CodeTextWatcher codeTextWatcher = new CodeTextWatcher(this);
        // After each edit the watcher recalculates whether confirm is enabled. Until the first
        // edit, the button keeps the state given by the layout.
        codeInput.addTextChangedListener(codeTextWatcher);

        // 重新发送
        resendButton = (TextView) this.findViewById(R.id.tv_resend);
        resendButton.setOnClickListener(this);

        // 倒计时效果
        countDownTimer = new CodeCountDownTimer(this, 60 * 1000, 1000);
        // This screen sends no code when it opens; the toast and the countdown start at once. The
        // same timer object is restarted after each successful resend.
        Toast.makeText(this, "验证码已发送，请查收短信", Toast.LENGTH_SHORT).show();
        // 开始倒计时
        countDownTimer.start();
        // 设置焦点
        codeInput.requestFocus();
    }

    /**
     * @方法说明：标题栏初始化
     * */
    private void initTitleBar() {
        this.findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.tvBarTitle)).setText(R.string.bind_credit_car);
    }

    /**
     * @方法说明：提交验证码完成绑卡
     * */
    private void bindCard() {
        // Requires user info in AppManager, because its userId and userKey are read directly. The
        // code is read from the input at click time. The ApiResponseHandler is created with the
        // request and BindCardCallback before HttpManager.execute runs. The callback calls hide()
        // to close the loading view shown here.
        BindCardRequest request = new BindCardRequest(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey, cardNum, validityDate, cvvCode, fullName,
                idNum, phoneNum, codeInput.getText().toString());
        new ApiResponseHandler(request, new BindCardCallback(this));
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * @方法说明：重新发送验证码
     * */
    private void resendCode() {
        // Sends the same card fields as bindCard plus the constant 2, with no code. On success,
        // ResendCodeCallback restarts the countdown.
        ResendCodeRequest request = new ResendCodeRequest(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey, cardNum, validityDate, cvvCode,
                fullName, idNum, phoneNum, 2);
        new ApiResponseHandler(request, new ResendCodeCallback(this));
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * @方法说明：根据订单状态，去向不同的页面
     * */
    final void navigateToMain() {

        // Maps orderStatus to a MainActivity fragment id: 0 gives 2, 1 gives 3, and any other
        // value keeps 1. For example, orderStatus 1 opens fragment 3. This method does not finish
        // the activity; BindCardCallback does that after calling it.
        int orderStatus = AppManager.getInstance().getUserInfo().orderStatus;// 订单状态
        int fragmentId = 1;
        if (orderStatus == 0) {
            fragmentId = 2;
        } else if (orderStatus == 1) {
            fragmentId = 3;
        }

        // 回到主页面
        Intent intent = MainActivity.newFragmentIntent(this, fragmentId);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        int viewID = v.getId();

        if (viewID == R.id.btnBack) {// 返回

            this.finish();
        } else if (viewID == R.id.tv_confirm) {// 完成

            // Empty input shows a toast and sends nothing, so only a non-empty code reaches
            // bindCard.
            if (TextUtils.isEmpty(codeInput.getText().toString())) {

                Toast.makeText(CreditCardCheackCodeActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {

                // 完成绑卡
                bindCard();
            }
        } else if (viewID == R.id.tv_resend) {// 重新发送

            // Can be clicked only while the button is enabled. The countdown disables it on each
            // tick, and onFinish enables it again.
            resendCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 初始化参数
        cardNum = getIntent().getStringExtra(EXTRA_CARD_NUM);
        validityDate = getIntent().getStringExtra(EXTRA_VALIDITY_DATE);
        cvvCode = getIntent().getStringExtra(EXTRA_CVV_CODE);
        fullName = getIntent().getStringExtra(EXTRA_FULL_NAME);
        idNum = getIntent().getStringExtra(EXTRA_ID_NUM);
        phoneNum = getIntent().getStringExtra(EXTRA_PHONE_NUM);
        isGuide = getIntent().getBooleanExtra(EXTRA_IS_GUIDE, false);

        // initViews must run after the extras are read, because it displays phoneNum immediately.
        this.initViews();
    }

    /** 有验证码时才可确认 */
    private static class CodeTextWatcher implements TextWatcher {
        /**
         * If the activity has been collected, edits are ignored.
         */
        private final WeakReference<CreditCardCheackCodeActivity> ref;

        CodeTextWatcher(CreditCardCheackCodeActivity activity) {
            ref = new WeakReference<CreditCardCheackCodeActivity>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            CreditCardCheackCodeActivity activity = ref.get();
            if (activity != null) {
                // Any non-empty text enables confirm; clearing the field to length zero disables
                // it.
                activity.confirmButton.setEnabled(s.length() > 0);
            }
        }
    }

    /** 重新发送按钮倒计时, e.g. 59000 ms shows "59s" */
    private static class CodeCountDownTimer extends CountDownTimer {
        private final WeakReference<CreditCardCheackCodeActivity> ref;

        CodeCountDownTimer(CreditCardCheackCodeActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            ref = new WeakReference<CreditCardCheackCodeActivity>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CreditCardCheackCodeActivity activity = ref.get();
            if (activity != null) {
                // The remaining time is converted with integer division, for example 45300 / 1000
                // = 45, which shows "45s". The button is disabled again on every tick.
                activity.resendButton.setText(millisUntilFinished / 1000 + "s");
                activity.resendButton.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            CreditCardCheackCodeActivity activity = ref.get();
            if (activity != null) {
                // Restores the resend label and makes the button clickable, so resendCode can run
                // again.
                activity.resendButton.setEnabled(true);
                activity.resendButton.setText(R.string.resend);
            }
        }
    }

    /** 绑卡结果 */
    private static class BindCardCallback implements ResponseResult.ResultCallback {
        private final WeakReference<CreditCardCheackCodeActivity> ref;

        BindCardCallback(CreditCardCheackCodeActivity activity) {
            ref = new WeakReference<CreditCardCheackCodeActivity>(activity);
        }

        @Override
        public void onResult(ResponseResult result) {
            CreditCardCheackCodeActivity activity = ref.get();
            // A result for a collected or finishing activity is dropped, so no toast or navigation
            // happens after the screen has closed.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hide();
            // The server message is shown on both success and failure.
            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
            // Only status 0 counts as success. On any other status the screen stays open so the
            // user can enter another code or resend.
            if (result.status == 0) {
                if (activity.isGuide) {
                    activity.navigateToMain();
                } else {
                    activity.startActivity(ShowCreditCardActivity.newIntent(activity));
                }
                // Finishes after starting the next screen, so back does not return to this code
                // screen.
                activity.finish();
            }
        }
    }

    /** 重新发送验证码结果: 成功后重新倒计时 */
    private static class ResendCodeCallback implements ResponseResult.ResultCallback {
        private final WeakReference<CreditCardCheackCodeActivity> ref;

        ResendCodeCallback(CreditCardCheackCodeActivity activity) {
            ref = new WeakReference<CreditCardCheackCodeActivity>(activity);
        }

        @Override
        public void onResult(ResponseResult result) {
            CreditCardCheackCodeActivity activity = ref.get();
            // Same guard as the bind callback: no UI work for a collected or finishing activity.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hide();
            if (result.status == 0) {
                Toast.makeText(activity, "验证码已发送，请查收短信", Toast.LENGTH_SHORT).show();
                // Restarts the same timer at the full 60 seconds, which disables resend again on
                // its next tick.
                activity.countDownTimer.start();
                activity.codeInput.requestFocus();
            } else {
                Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
