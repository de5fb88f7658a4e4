/*
 * Pays one self-service charge. loadOrder fetches the charge by orderId with PaymentDetailRequest,
 * fills in the title, formatted amount and fee line, and passes the Alipay and WeChat descriptions
 * to the hosted PayFragment. The fragment is cut down to its method choice, and this activity's
 * pay button starts the payment through it with the order id and the typed text. On success,
 * payResultListener opens PayselfOrderDetailActivity with the same id and payment type, then
 * finishes. A link to the trip appears when the response carries a positive trip id.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity;
import com.soltevel.app.car.entity.PayOrderInfo;
import com.soltevel.app.car.fragment.PayFragment;
import com.soltevel.app.car.request.PaymentDetailRequest;
import com.soltevel.app.car.utils.ToastUtils;

import java.text.DecimalFormat;

/**
 * 代催缴一条记录-支付详情 支付
 */
public class PaySelfServiceActivity extends BaseFragmentGroupActivity implements View.OnClickListener{

	private EditText inputEdit;
	private PayFragment.PayResultListener payResultListener;
	private String orderId;
	private TextView moneyTypeView;
	private TextView actuallyPaidView;
	private TextView payFeeView;
	private View queryDescView;
	private View queryOrderView;
	private String tripId;
	private int paymentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_self_service);

		orderId = this.getIntent().getStringExtra("intent_extra_id");
		// Defaults to -1 when the extra is missing. It is only forwarded to the detail screen
		// after a successful payment.
		paymentType = this.getIntent().getIntExtra("PaymentType", -1);

		// loadOrder runs before initViews. bindOrderDetail writes to views that initViews assigns,
		// so it depends on the response arriving after onCreate has returned.
		loadOrder();
		initViews();

		payResultListener = new PayFragment.PayResultListener() {
			@Override
			public void onPayResult(int result, String message) {
				// A result of 0 counts as success; other results only toast a non-empty message.
				if(result == 0){
					startActivity(PayselfOrderDetailActivity.createIntent(PaySelfServiceActivity.this, orderId, paymentType));
					finish();
				}else{
					if(!TextUtils.isEmpty(message)){
						Toast.makeText(PaySelfServiceActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	}

	private void initViews() {
		initTitleBar();

		inputEdit = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.tv_pay).setOnClickListener(this);

		//交易信息
		moneyTypeView = (TextView) findViewById(R.id.tv_money_type);
		actuallyPaidView = (TextView) findViewById(R.id.tv_actually_paid_money);
		payFeeView = (TextView) findViewById(R.id.tv_pay_fee);
		queryDescView = findViewById(R.id.tv_query_desc);
		queryOrderView = findViewById(R.id.tv_query_order);
		queryOrderView.setOnClickListener(this);
	}

	private void loadOrder() {
		// With no order id, a short toast is shown and no request is sent, so the page keeps its
		// layout defaults.
		if(TextUtils.isEmpty(orderId)){
			ToastUtils.showShortText("订单数据丢失",PaySelfServiceActivity.this);
		}else{
			PaymentDetailRequest request = new PaymentDetailRequest(orderId);
			new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				@Override
				public void onResult(ResponseResult responseResult) {
					if(isFinishing()) {
						return;
					}
					hide();

					if (responseResult.status == 0) {

						PaymentDetailRequest.PaymentDetailResponse response = (PaymentDetailRequest.PaymentDetailResponse) responseResult;
						if(response.detail != null){

							if (currentFragment != null && currentFragment instanceof PayFragment) {
								PayFragment payFragment = (PayFragment) currentFragment;
								// The credit-card description is left empty here. Only the Alipay and WeChat
								// descriptions come from the response.
								payFragment.setDescriptions("", response.detail.alipayDesc,response.detail.wxpayDesc);
							}

							// tripId is stored before bindOrderDetail runs, because
							// bindOrderDetail reads it to decide whether to show the trip link.
							tripId = response.detail.tripId;
							bindOrderDetail(response.detail);
						}
					} else {
						Toast.makeText(PaySelfServiceActivity.this, responseResult.message, Toast.LENGTH_LONG).show();
					}
				}
			});
			HttpManager.execute(request);
			showLoading();
		}
	}

	private void bindOrderDetail(PayOrderInfo orderInfo) {
		// The title replaces the layout's default text only when it is non-empty.
		if(!TextUtils.isEmpty(orderInfo.title)){
			moneyTypeView.setText(orderInfo.title);
		}

		// "#,###.##" groups thousands and keeps at most two decimals. For example, 1234.5 shows as
		// "1,234.5", 1234.567 as "1,234.57", and 5.0 as "5".
		DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
		String money = decimalFormat.format(orderInfo.amount);

		String descStr = getString(R.string.activity_pay_self_associated_desc);
		String totalFeeStr = getString(R.string.coupon_sign_rmb) + money;

		actuallyPaidView.setText(getString(R.string.coupon_sign_rmb) + money);
		// The grey description and the orange total share one TextView through HTML font tags.
		payFeeView.setText(Html.fromHtml("<font color='#999999'>"+ descStr +"</font>" + "<font color='#ff6c3e'>" + totalFeeStr +"</font>"));

		// tripId must parse as a decimal int here. Both trip views are revealed only for a value
		// above 0, such as "15"; "0" leaves them in their layout state.
		if(!TextUtils.isEmpty(tripId) && Integer.parseInt(tripId) > 0){
			queryOrderView.setVisibility(View.VISIBLE);
			queryDescView.setVisibility(View.VISIBLE);
		}
	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(R.string.self_service_title);
	}

	@Override
	protected void initFragment() {
		showFragment(0);

		if (currentFragment != null && currentFragment instanceof PayFragment) {
			PayFragment payFragment = (PayFragment) currentFragment;
			payFragment.setResultListener(payResultListener);
			// The fragment keeps only its method choice. This activity shows the amount itself and
			// starts the payment from tv_pay.
			payFragment.hideContent();
			payFragment.hideBottomBar();
			payFragment.hideCreditCard();
		}
	}

	@Override
	protected Class<? extends Fragment> getFragmentClass(int index) {
		return PayFragment.class;
	}

	@Override
	protected Bundle getFragmentArguments(int index) {
		// No order id goes into the arguments, because it is passed with requestCardPayOrder at
		// payment time instead.
		return PayFragment.createArguments("selfservice", null);
	}

	@Override
	protected int getFragmentContainerId(int index) {
		return R.id.fl_fragment_stub;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ib_title_bar_left:
				finish();
				break;

			case R.id.tv_pay:
				submitPayment();
				break;

			case R.id.tv_query_order:
				openTripDetail();
				break;

			default:
				break;
		}
	}

	private void openTripDetail(){
		// This is the same check that reveals the link in bindOrderDetail, so a tap opens trip
		// details only for a positive trip id.
		if(!TextUtils.isEmpty(tripId) && Integer.parseInt(tripId) > 0){
			startActivity(HistoryTripDetailsActivity.createIntent(PaySelfServiceActivity.this, tripId));
		}
	}

	private void submitPayment(){
		if (currentFragment != null && currentFragment instanceof PayFragment) {
			PayFragment payFragment = (PayFragment) currentFragment;
			// The order id and the trimmed text of the input field go to the fragment, which
			// reports the outcome through payResultListener.
			payFragment.requestCardPayOrder(orderId, inputEdit.getText().toString().trim());
		}
	}

	public static Intent createIntent(Context context, String orderId, int paymentType){
		Intent intent = new Intent(context, PaySelfServiceActivity.class);
		intent.putExtra("intent_extra_id", orderId);
		intent.putExtra("PaymentType",paymentType);
		return intent;
	}

}
