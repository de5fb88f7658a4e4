/*
 * Lets the user pick one of three payment methods (credit card, Alipay, WeChat), asks the server
 * for order data for that method and starts the payment. Outcomes reach the host through
 * PayResultListener by two routes. Alipay results come back from a worker thread through
 * payHandler. Other results arrive as a local broadcast built by createResultIntent and caught by
 * a receiver that is registered in onCreateView and removed in onDestroyView. The fragment must be
 * created with the bundle from createArguments. The hide flags are remembered so that calls made
 * before the view exists still take effect, while setters that touch views directly need the view
 * to exist first.
 */
package com.soltevel.app.car.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.AlipayPayRequest;
import com.soltevel.app.car.request.CardPayRequest;
import com.soltevel.app.car.request.DepositPayRequest;
import com.soltevel.app.car.request.PayExecRequest;
import com.soltevel.app.car.request.PaymentPayRequest;
import com.soltevel.app.car.activity.CreditCardIdentityInfoUploadActivity;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.WxPayParams;
import com.soltevel.app.car.entity.AlipayResult;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

/**
 * 支付组件：信用卡、支付宝、微信支付
 *
 */
public class PayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts from the arguments and can be replaced by setPayId. startPay does nothing while it is
     * empty. It is sent, together with payScene, in the Alipay, WeChat and card requests.
     */
    protected String payId;
    /**
     * Set only from the arguments in onCreateView.
     */
    private String payScene;

    private TextView creditCardTitle;
    private TextView creditCardDesc;
    private TextView alipayDesc;
    private TextView wechatDesc;

    private RadioButton creditCardRadio;
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;

    private TextView payButton;
    private LinearLayout creditCardLayout;

    private PaySelectionListener selectionListener;
    private PayResultListener resultListener;

    /**
     * Kept so that showConfirmDialog does not open a second dialog while one is still showing.
     */
    private BaseDialog dialog;

    /**
     * Stored by setPayAmount and inserted into the card confirmation text. It stays null if
     * setPayAmount is never called.
     */
    private String payAmount;
    /**
     * The three hide flags are set by hideContent, hideBottomBar and hideCreditCard. bindViews
     * reads them, so a hide call made before onCreateView is applied when the view is built.
     */
    private boolean contentHidden;
    private boolean bottomHidden;
    private boolean creditCardHidden;

    /**
     * Filled from successful Alipay, WeChat and card responses before the payment or result
     * callback, and null until then. They are public so the host can read them after a result.
     */
    public String shareH5Url;
    public String shareH5Title;
    public String shareActivityId;

    private BroadcastReceiver resultReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay, null);
        // getArguments() is null unless a bundle such as the one from createArguments was set, and
        // in that case these lines throw.
        payScene = getArguments().getString("arg_pay_scene");
        payId = getArguments().getString("arg_pay_id");
        bindViews(root);
        // Registered once for each created view and paired with the unregister in onDestroyView.
        registerResultReceiver();
        return root;
    }

    private void registerResultReceiver() {
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive after the activity is gone or finishing are dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A missing code reads as 0, which is the value the other success paths in this
                // class report.
                int resultCode = intent.getIntExtra("intent_result_code", 0);
                String resultMsg = intent.getStringExtra("intent_result_msg");
                if (resultListener != null) {
                    resultListener.onPayResult(resultCode, resultMsg);
                }
            }
        };
        // Only broadcasts sent through this same LocalBroadcastManager, with the action used in
        // createResultIntent, reach the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(resultReceiver, new IntentFilter("com.soltevel.app.car.pay.result"));
    }

    private void bindViews(View root) {
        // Applies hide calls that were made before the view existed.
        if (contentHidden) {
            root.findViewById(R.id.fl_content).setVisibility(View.GONE);
        }
        if (bottomHidden) {
            root.findViewById(R.id.v_divider_bottom).setVisibility(View.GONE);
            root.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }

        if (creditCardHidden) {
            root.findViewById(R.id.ll_credit_card).setVisibility(View.GONE);
        }
        creditCardDesc = (TextView) root.findViewById(R.id.tv_des_credit_card);
        creditCardTitle = (TextView) root.findViewById(R.id.tv_credit_card_title);
        alipayDesc = (TextView) root.findViewById(R.id.tv_des_alipay);
        wechatDesc = (TextView) root.findViewById(R.id.tv_des_wechat);

        creditCardRadio = (RadioButton) root.findViewById(R.id.rb_credit_card);
        alipayRadio = (RadioButton) root.findViewById(R.id.rb_alipay);
        wechatRadio = (RadioButton) root.findViewById(R.id.rb_wechat);

        // The pay button and the three method rows all go through onClick.
        payButton = (TextView) root.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);

        creditCardLayout = (LinearLayout) root.findViewById(R.id.ll_credit_card);
        creditCardLayout.setOnClickListener(this);
        root.findViewById(R.id.ll_alipay).setOnClickListener(this);
        root.findViewById(R.id.ll_wechat_pay).setOnClickListener(this);
        bindRadioListeners();
    }

    /**
     * The three radios are kept mutually exclusive by hand. Checking one unchecks the other two,
     * whose listeners then fire with isChecked false and do nothing, so only the newly checked
     * radio reports its code ("card", "zfb" or "wx") to selectionListener.
     */
    private void bindRadioListeners() {
        creditCardRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayRadio.setChecked(false);
                    wechatRadio.setChecked(false);
                    if (selectionListener != null) {
                        selectionListener.onMethodSelected("card");
                    }
                }
            }
        });
        alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    creditCardRadio.setChecked(false);
                    wechatRadio.setChecked(false);
                    if (selectionListener != null) {
                        selectionListener.onMethodSelected("zfb");
                    }
                }
            }
        });
        wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    creditCardRadio.setChecked(false);
                    alipayRadio.setChecked(false);
                    if (selectionListener != null) {
                        selectionListener.onMethodSelected("wx");
                    }
                }
            }
        });
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setSelectionListener(PaySelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setResultListener(PayResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Uses payButton directly, so it must be called after onCreateView. The amount is also kept
     * for the card confirmation dialog.
     */
    public void setPayAmount(String amount) {
        payAmount = amount;
        payButton.setText(getString(R.string.pay_now_c2, amount));
    }

    /**
     * Each text is rendered as HTML. An empty or null argument leaves that description unchanged.
     */
    public void setDescriptions(String creditCardDesc, String alipayDesc, String wechatDesc) {
        if (!TextUtils.isEmpty(creditCardDesc)) {
            this.creditCardDesc.setText(Html.fromHtml(creditCardDesc));
        }
        if (!TextUtils.isEmpty(alipayDesc)) {
            this.alipayDesc.setText(Html.fromHtml(alipayDesc));
        }
        if (!TextUtils.isEmpty(wechatDesc)) {
            this.wechatDesc.setText(Html.fromHtml(wechatDesc));
        }
    }

    /**
     * 动态设置信用卡的功能是否可用
     *
     * @param enabled
     */
    public void setCreditCardEnabled(boolean enabled) {
        // Disabling greys out the texts and stops both the row click and the radio itself from
        // being used.
        if (enabled) {
            creditCardTitle.setTextColor(getResources().getColor(R.color.c2));
            creditCardDesc.setTextColor(getResources().getColor(R.color.c4));
            creditCardLayout.setClickable(true);
            creditCardRadio.setEnabled(true);
        } else {
            creditCardTitle.setTextColor(getResources().getColor(R.color.common_text_disable_color));
            creditCardDesc.setTextColor(getResources().getColor(R.color.common_text_disable_color));
            creditCardLayout.setClickable(false);
            creditCardRadio.setEnabled(false);
        }
    }

    /**
     * 隐藏该Fragment中的整体内容
     */
    public void hideContent() {
        // The flag is set first because getView() is null before onCreateView; bindViews then
        // hides the content when the view is built.
        contentHidden = true;
        View contentView = getView();
        if (contentView != null) {
            contentView.findViewById(R.id.fl_content).setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏底部的操作区域
     */
    public void hideBottomBar() {
        bottomHidden = true;
        View root = getView();
        if (root != null) {
            root.findViewById(R.id.v_divider_bottom).setVisibility(View.GONE);
            root.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏信用卡的支付方式
     */
    public void hideCreditCard() {
        creditCardHidden = true;
        View root = getView();
        if (root != null) {
            root.findViewById(R.id.ll_credit_card).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping a row checks its radio, which runs the exclusivity listener and notifies
        // selectionListener.
        switch (view.getId()) {
        case R.id.tv_pay:
            startPay();
            break;
        case R.id.ll_credit_card:
            creditCardRadio.setChecked(true);
            break;
        case R.id.ll_alipay:
            alipayRadio.setChecked(true);
            break;
        case R.id.ll_wechat_pay:
            wechatRadio.setChecked(true);
            break;
        default:
            break;
        }
    }

    public void startPay() {
        // No payment starts until a pay id is known.
        if (TextUtils.isEmpty(payId)) {
            return;
        }
        // Alipay and WeChat request an order immediately, while credit card first asks for
        // confirmation. If no radio is checked, nothing happens.
        if (alipayRadio.isChecked()) {
            requestAlipayOrder();
        } else if (wechatRadio.isChecked()) {
            requestWechatOrder();
        } else if (creditCardRadio.isChecked()) {
            showConfirmDialog();
        }
    }

    /**
     * 按金额获取支付数据，并按所选方式发起支付
     */
    public void requestPayOrder(double deposit) {
        // The method is "zfb" or "wx", and stays empty if credit card or nothing is checked.
        String payMethod = "";
        if (alipayRadio.isChecked()) {
            payMethod = "zfb";
        } else if (wechatRadio.isChecked()) {
            payMethod = "wx";
        }
        DepositPayRequest request = new DepositPayRequest(deposit, payMethod);
        // The callback is attached to the request before it is executed. The response decides the
        // path: a non-empty payUrl goes to Alipay, otherwise a non-null weixinPay goes to WeChat,
        // otherwise only the loading indicator is hidden.
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Results that arrive after the fragment is detached or the activity is closing
                // are ignored and the loading indicator is left alone.
                if (getActivity() != null && !isDetached() && !getActivity().isFinishing()) {
                    hideLoading();
                    if (result.status == 0) {
                        // 解析获取支付宝支付orderString
                        DepositPayRequest.DepositPayResponse orderResponse = (DepositPayRequest.DepositPayResponse) result;
                        if (!TextUtils.isEmpty(orderResponse.payUrl)) {
                            payWithAlipay(orderResponse.payUrl);
                            // 解析获取微信支付数据
                        } else if (orderResponse.weixinPay != null) {
                            sendWechatPay(orderResponse.weixinPay);
                        }
                     // 提示错误
                    } else {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Loading is shown after the request is queued and hidden in the callback on every path
        // that passes the lifecycle guard.
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * 请求支付订单，并按所选方式发起支付
     */
    public void requestCardPayOrder(String outTradeNo, String phone) {
        // Same flow as requestPayOrder, but keyed by an order number and phone, with the Alipay
        // order string read from postStr.
        String payMethod = "";
        if (alipayRadio.isChecked()) {
            payMethod = "zfb";
        } else if (wechatRadio.isChecked()) {
            payMethod = "wx";
        }
        PaymentPayRequest request = new PaymentPayRequest(outTradeNo, payMethod, phone);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                hideLoading();
                if (result.status == 0) {
                    // 解析获取支付宝支付orderString
                    PaymentPayRequest.PaymentPayResponse orderResponse = (PaymentPayRequest.PaymentPayResponse) result;
                    if (!TextUtils.isEmpty(orderResponse.postStr)) {
                        payWithAlipay(orderResponse.postStr);
                        // 解析获取微信支付数据
                    } else if (orderResponse.weixinPay != null) {
                        sendWechatPay(orderResponse.weixinPay);
                    }
                 // 提示错误
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * 请求支付宝订单字符串，并发起支付
     */
    protected void requestAlipayOrder() {
        // The server returns the Alipay order string for this scene and pay id. On success the
        // share fields are stored before the payment starts, and on failure the server message is
        // shown as a toast.
        AlipayPayRequest request = new AlipayPayRequest(payScene, payId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                hideLoading();
                if (result.status == 0) {
                    // 解析获取支付宝支付orderString
                    AlipayPayRequest.AlipayPayResponse orderResponse = (AlipayPayRequest.AlipayPayResponse) result;
                    shareH5Url = orderResponse.h5Url;
                    shareH5Title = orderResponse.h5Title;
                    shareActivityId = orderResponse.activityId;
                    payWithAlipay(orderResponse.postStr);
                 // 提示错误
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * 跳转第三方进行支付
     *
     * @param orderString
     *            支付宝支付的orderString
     */
    protected void payWithAlipay(final String orderString) {
        // An empty order string starts nothing and reports no result.
        if (TextUtils.isEmpty(orderString)) {
            return;
        }

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw
        // result string is handed to payHandler so that listeners are not called from this thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask pay = new PayTask(getActivity());
                String result = pay.pay(orderString, true);
                Message msg = new Message();
                // The value 1 matches the only case payHandler acts on.
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Turns the Alipay status into a listener call. "9000" gives (0, ""); "8000" gives code 1 with
     * a "result being confirmed" message; "6001" gives no call at all; any other status gives code
     * 1 with a "payment failed" message. For example, a status of "4000" reaches the last branch
     * and reports (1, "支付失败").
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                AlipayResult payResult = new AlipayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (resultListener != null) {
                        resultListener.onPayResult(0, "");
                    }
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        if (resultListener != null) {
                            resultListener.onPayResult(1, "支付结果确认中");
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                    } else {
                        if (resultListener != null) {
                            resultListener.onPayResult(1, "支付失败");
                        }
                    }
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * 请求微信支付参数，并发起支付
     */
    protected void requestWechatOrder() {
        // Fetches the WeChat parameters for this scene and pay id and hands them to the WeChat
        // SDK. This method does not report the payment outcome itself.
        PayExecRequest request = new PayExecRequest(payScene, payId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                hideLoading();
                if (result.status == 0) {
                    PayExecRequest.PayExecResponse orderResponse = (PayExecRequest.PayExecResponse) result;
                    shareH5Url = orderResponse.h5Url;
                    shareH5Title = orderResponse.h5Title;
                    shareActivityId = orderResponse.activityId;
                    sendWechatPay(orderResponse.weixinPay);
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * 请求信用卡支付，需要补充身份信息时跳转到上传页面
     */
    protected void requestCreditCardPay() {
        // Card payment is settled by the server call alone. Status 0 reports (0, "") straight to
        // resultListener. Status 1301 opens the identity-upload screen with payId and payScene and
        // reports nothing. Any other status shows the server message.
        CardPayRequest request = new CardPayRequest(payScene, payId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                hideLoading();
                if (result.status == 0) {
                    CardPayRequest.CardPayResponse orderResponse = (CardPayRequest.CardPayResponse) result;
                    shareH5Url = orderResponse.h5Url;
                    shareH5Title = orderResponse.h5Title;
                    shareActivityId = orderResponse.activityId;
                    if (resultListener != null) {
                        resultListener.onPayResult(0, "");
                    }
                } else if (result.status == 1301) {
                    startActivity(CreditCardIdentityInfoUploadActivity.createIntentWithIdAndType(getActivity(), false, payId, payScene));
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * 发起微信支付的请求
     */
    protected void sendWechatPay(WxPayParams params) {
        // Copies each server-supplied field into a PayReq and sends it. Nothing here reports the
        // outcome to resultListener.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getActivity(), null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payRequest = new PayReq();
        payRequest.appId = params.appId;
        payRequest.partnerId = params.partnerId;
        payRequest.prepayId = params.prepayId;
        payRequest.packageValue = params.packageValue;
        payRequest.nonceStr = params.nonceStr;
        payRequest.timeStamp = params.timestamp;
        payRequest.sign = params.sign;
        iwxapi.sendReq(payRequest);
    }

    /**
     * 信用卡支付确认对话框
     */
    private void showConfirmDialog() {
        // The dialog text includes payAmount. Only the confirm button calls requestCreditCardPay;
        // the cancel handler does nothing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new TwoButtonDialog.Builder(getActivity()).setGravity(Gravity.CENTER)
                    .setContent(getString(R.string.pay_creditcard_confirm, payAmount))
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            requestCreditCardPay();
                        }
                    }).create();
            dialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the receiver registered in onCreateView so results no longer reach a destroyed
        // view.
        if (broadcastManager != null && resultReceiver != null) {
            broadcastManager.unregisterReceiver(resultReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Receives "card", "zfb" or "wx" whenever a radio becomes checked.
     */
    public interface PaySelectionListener {
        public void onMethodSelected(String payMethod);
    }

    /**
     * Code 0 is used for success and 1 for the Alipay failure and pending cases. Broadcast results
     * pass through whatever code they carry.
     */
    public interface PayResultListener {
        public void onPayResult(int code, String msg);
    }

    /**
     * Builds a broadcast with the action the receiver filters on. Once sent through
     * LocalBroadcastManager, it delivers only the code and message to resultListener; the pay id,
     * scene and method extras are not read by this class.
     */
    public static Intent createResultIntent(int resultCode, String resultMsg, String payId, String payScene,
            String payWay) {
        Intent intent = new Intent("com.soltevel.app.car.pay.result");
        intent.putExtra("intent_result_code", resultCode);
        intent.putExtra("intent_result_msg", resultMsg);
        intent.putExtra("intent_result_pay_id", payId);
        intent.putExtra("intent_result_pay_scene", payScene);
        intent.putExtra("intent_result_pay_method", payWay);
        return intent;
    }

    /**
     * The keys here match the ones read in onCreateView.
     */
    public static Bundle createArguments(String payScene, String payId) {
        Bundle args = new Bundle();
        args.putString("arg_pay_scene", payScene);
        args.putString("arg_pay_id", payId);
        return args;
    }
}
