/*
 * Lets the user pay a car-use deposit through a PayFragment, while this screen shows the amount
 * and the alternative options beside it. Launch options arrive as intent extras and are read in
 * onCreate. Every onResume queries the deposit status again. For certain pay and flag values the
 * response forwards the user to UsecarDepositActivity; otherwise it adjusts which alternatives
 * stay visible. Pay taps go to the fragment, whose result comes back through payCallback set in
 * initFragments. An EventBus registration lasting from onCreate to onDestroy also closes the
 * screen when a NowUseCarEvent is posted.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.DepositQueryRequest;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity;
import com.soltevel.app.car.entity.event.NowUseCarEvent;
import com.soltevel.app.car.fragment.PayFragment;
import com.soltevel.app.car.fragment.PayFragment.PayResultListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayDepositActivity extends BaseFragmentGroupActivity implements View.OnClickListener {

    /**
     * These extra keys are shared by the two factories and onCreate, so the values must match on
     * both sides.
     */
    private static String EXTRA_DEPOSIT = "intent_deposit";
    private static String EXTRA_SHOW_CSAUTH = "intent_show_csauth";
    private static String EXTRA_SHOW_SESAME = "intent_show_sesame";
    private static String EXTRA_CS_STATUS = "intent_cs_status";
    private static String EXTRA_NEW = "intent_new";

    /**
     * Amount from the launching intent, 0 when it is absent. It is both displayed and passed to
     * requestPayOrder.
     */
    private double deposit;
    private TextView payFeeView;
    private TextView depositFeeView;
    private TextView sesameCreditView;
    private View creditCardBindView;
    private TextView sesameCreditPrefixView;
    private TextView freeDepositMsgView;

    private boolean showCsAuth;
    private boolean showSesame;
    /**
     * Set only through createIntentWithNew. It changes the title-bar button, back navigation and
     * what follows a successful payment.
     */
    private boolean isNew;

    private PayResultListener payCallback;
    /**
     * A value of 0 makes the CS auth button do nothing, 1 opens CsAuthActivity, and any other
     * value opens CsAuthInfoActivity.
     */
    private int csStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deposit = getIntent().getDoubleExtra(EXTRA_DEPOSIT, 0);
        showSesame = getIntent().getBooleanExtra(EXTRA_SHOW_SESAME, false);
        showCsAuth = getIntent().getBooleanExtra(EXTRA_SHOW_CSAUTH, false);
        isNew = getIntent().getBooleanExtra(EXTRA_NEW, false);
        csStatus = getIntent().getIntExtra(EXTRA_CS_STATUS, 0);
        setContentView(R.layout.activity_pay_deposit);
        initViews();
        // finishWithNowUseCar receives events only while this registration holds; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        initTitleBar();

        creditCardBindView = findViewById(R.id.tv_creditcard_bind);
        creditCardBindView.setOnClickListener(this);

        TextView csAuthView = (TextView) findViewById(R.id.tv_cs_auth);
        csAuthView.setOnClickListener(this);

        sesameCreditPrefixView = (TextView) findViewById(R.id.tv_sesame_credit_prefix);
        sesameCreditView = (TextView) findViewById(R.id.tv_sesame_credit);
        payFeeView = (TextView) findViewById(R.id.tv_pay_fee);

        sesameCreditView.setOnClickListener(this);

        findViewById(R.id.tv_pay).setOnClickListener(this);
        depositFeeView = (TextView) findViewById(R.id.tv_deposit_fee);
        // String.valueOf on a double gives Java's decimal form, so a deposit of 500 shows as
        // "500.0" in both views.
        payFeeView.setText(getString(R.string.money_rmb, String.valueOf(deposit)));
        depositFeeView.setText(String.valueOf(deposit));
        findViewById(R.id.tv_fee_desc).setOnClickListener(this);

        TextView csPrefixView = (TextView) findViewById(R.id.tv_cs_prefix);
        freeDepositMsgView = (TextView) findViewById(R.id.tv_payDeposit_freeDepositMsg);

        // These visibilities come from the intent and are set once here. applyDepositStatus later
        // reads sesameCreditView's visibility to count the options shown.
        if (showSesame) {
            sesameCreditPrefixView.setVisibility(View.VISIBLE);
            sesameCreditView.setVisibility(View.VISIBLE);
        } else {
            sesameCreditPrefixView.setVisibility(View.GONE);
            sesameCreditView.setVisibility(View.GONE);
        }

        if (showCsAuth) {
            csAuthView.setVisibility(View.VISIBLE);
            csPrefixView.setVisibility(View.VISIBLE);
        } else {
            csAuthView.setVisibility(View.GONE);
            csPrefixView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the screens opened here applies the
        // fragment descriptions again and fetches the status again. The first description is left
        // empty.
        if (currentFragment != null && currentFragment instanceof PayFragment) {
            ((PayFragment) currentFragment).setDescriptions("", getString(R.string.pay_deposit_alipay_desc),
                    getString(R.string.pay_deposit_wxinpay_desc));
        }
        refreshDepositStatus();
    }


    //刷新用车保证金支付状态
    private void refreshDepositStatus() {
        requestDepositStatus();
    }

    private void requestDepositStatus() {
        DepositQueryRequest request = new DepositQueryRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Any response that is not a DepositQueryResponse is ignored without a message. No
                // loading indicator is shown for this query.
                if (!(result instanceof DepositQueryRequest.DepositQueryResponse)) {
                    return;
                }
                if (isFinishing() || getFragmentManager() == null) {
                    return;
                }
                DepositQueryRequest.DepositQueryResponse depositQueryResponse = (DepositQueryRequest.DepositQueryResponse) result;
                // A pay value of 1, or a flag of 2, 3 or 4, hands the server's values to
                // UsecarDepositActivity and closes this screen; for example, pay 0 with flag 1
                // stays here.
                if (depositQueryResponse.pay == 1 || depositQueryResponse.flag == 3 || depositQueryResponse.flag == 4
                        || depositQueryResponse.flag == 2) {
                    startActivity(UsecarDepositActivity.createIntent(PayDepositActivity.this, depositQueryResponse.pay,
                            depositQueryResponse.flag, depositQueryResponse.deposit, depositQueryResponse.desc));
                    finish();
                }
                // This also runs after finish() above, updating the views of the closing screen.
                applyDepositStatus(depositQueryResponse);
            }
        });
        HttpManager.execute(request);
    }

    private void applyDepositStatus(DepositQueryRequest.DepositQueryResponse response) {
        String sesameStr = "满" + String.valueOf(response.sesameCredit) + "分";
        String content = getString(R.string.activity_pay_usecar_deposit_sesame_credit) + sesameStr;
        sesameCreditView.setText(content);

        // count is the number of visible alternatives. Example: creditCardFlag 1 with sesame
        // hidden gives 1, which hides the sesame prefix but keeps the message. Neither gives 0,
        // which hides both. Both give 2 and leave the views as initViews set them.
        int count = 0;

        if (response.creditCardFlag == 1) {
            creditCardBindView.setVisibility(View.VISIBLE);
            count += 1;
        } else {
            creditCardBindView.setVisibility(View.GONE);
        }

        if (sesameCreditView.getVisibility() == View.VISIBLE) {
            count += 1;
        }

        // This class never makes these two views visible again, so a later response with more
        // options does not bring them back.
        if (count <= 1) {
            sesameCreditPrefixView.setVisibility(View.GONE);
        }

        if (count == 0) {
            freeDepositMsgView.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.activity_pay_usecar_deposit_title);

        TextView rightView = (TextView) findViewById(R.id.tv_title_bar_right);
        rightView.setOnClickListener(this);
        // A new user sees a skip button here instead of the deposit record link, and onClick
        // branches on the same flag.
        if (isNew) {
            rightView.setText(R.string.user_center_driving_licence_auth_skip);
        } else {
            rightView.setText(R.string.activity_usecar_deposit_record);
        }
    }

    /**
     * Leaves EXTRA_NEW unset, so the screen opens with isNew false.
     */
    public static Intent createIntent(Context context, double deposit, boolean showCsAuth, int csStatus, boolean showSesame) {
        Intent intent = new Intent(context, PayDepositActivity.class);
        intent.putExtra(EXTRA_DEPOSIT, deposit);
        intent.putExtra(EXTRA_SHOW_CSAUTH, showCsAuth);
        intent.putExtra(EXTRA_SHOW_SESAME, showSesame);
        intent.putExtra(EXTRA_CS_STATUS, csStatus);
        return intent;
    }

    public static Intent createIntentWithNew(Context context, double deposit, boolean showCsAuth, int csStatus,
            boolean showSesame, boolean isNew) {
        Intent intent = new Intent(context, PayDepositActivity.class);
        intent.putExtra(EXTRA_DEPOSIT, deposit);
        intent.putExtra(EXTRA_SHOW_CSAUTH, showCsAuth);
        intent.putExtra(EXTRA_SHOW_SESAME, showSesame);
        intent.putExtra(EXTRA_NEW, isNew);
        intent.putExtra(EXTRA_CS_STATUS, csStatus);
        return intent;
    }


    @Override
    public void onBackPressed() {
        // A new user is sent to the main screen's fragment index 1 before this screen closes;
        // anyone else simply returns.
        if (isNew) {
            startActivity(MainActivity.newFragmentIntent(this, 1));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_title_bar_left) {
            onBackPressed();
        } else if (viewId == R.id.tv_title_bar_right) {
            if (isNew) {
                startActivity(MainActivity.newIntent(this));
            } else {
                startActivity(DepositHistotyActivity.getStartIntent(this));
            }
        } else if (viewId == R.id.tv_creditcard_bind) {
            startActivity(CreditCardIdentityInfoUploadActivity.createIntentWithPay(this, this.isNew, false));
        } else if (viewId == R.id.tv_cs_auth) {
            if (csStatus != 0) {
                if (csStatus == 1) {
                    startActivity(CsAuthActivity.newUserIntent(this));
                } else {
                    startActivity(CsAuthInfoActivity.newIntent(this));
                }
            }

        } else if (viewId == R.id.tv_sesame_credit) {
            startActivity(WebViewActvity.createIntent(this, getString(R.string.activity_pay_usecar_deposit_sesame_credit),
                    ServerUrls.getH5Url() + getString(R.string.activity_usecar_deposit_sesame_credit_h5url)));
        } else if (viewId == R.id.tv_pay) {
            // The deposit read from the intent is the amount ordered; the fragment then runs the
            // payment and reports through payCallback.
            PayFragment fragment = (PayFragment) currentFragment;
            fragment.requestPayOrder(deposit);
        } else if (viewId == R.id.tv_fee_desc) {
            startActivity(WebViewActvity.createIntent(this, getString(R.string.activity_usecar_deposit_explain),
                    ServerUrls.getH5Url() + getString(R.string.activity_usecar_deposit_explain_h5url)));
        }
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishWithNowUseCar(NowUseCarEvent event) {
        finish();
    }

    @Override
    protected void initFragments() {
        showFragment(0);
        // On success a new user is sent to the main screen, and the screen finishes either way. A
        // failure shows msg only when it is non-empty and keeps the screen open.
        payCallback = new PayResultListener() {
            @Override
            public void onPayResult(int result, String msg) {
                if (result == 0) {
                    if (isNew) {
                        startActivity(MainActivity.newIntent(PayDepositActivity.this));
                    }
                    finish();
                } else if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(PayDepositActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        };
        // The fragment's own content, bottom bar and credit-card option are hidden, leaving this
        // screen's layout and pay button to drive it.
        if (currentFragment != null && currentFragment instanceof PayFragment) {
            ((PayFragment) currentFragment).setResultListener(payCallback);
            ((PayFragment) currentFragment).hideContent();
            ((PayFragment) currentFragment).hideBottomBar();
            ((PayFragment) currentFragment).hideCreditCard();
        }
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass(int index) {
        return PayFragment.class;
    }

    @Override
    protected Bundle getFragmentArguments(int index) {
        // Payment type "usecardeposit" with no id, because this screen has no selected option to
        // pass.
        return PayFragment.createArguments("usecardeposit", null);
    }

    @Override
    protected int getFragmentContainerId(int index) {
        return R.id.fl_fragment_stub;
    }
}
