/*
 * Shows the payment screen for one order, with a PayFragment for choosing the pay method and a
 * PayOrderFragment for the order detail, both placed through the getFragment and getOrderFragment
 * overrides of BaseFragmentGroupActivity. On create, and on every method choice, requestPayment
 * sends PayOrderRequest2 for orderId and that method. Its callback pushes the amount, descriptions
 * and credit-card switch into the pay fragment and the detail into the order fragment. The pay
 * fragment reports the outcome through payResultListener, which on success clears the stored
 * pending-order detail, may schedule a share page, and finishes. The toMain extra makes leaving by
 * back key or title bar also start the main screen on fragment index 1.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.PackageUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity;
import com.soltevel.app.car.entity.PayOrderDetail;
import com.soltevel.app.car.fragment.PayFragment;
import com.soltevel.app.car.fragment.PayOrderFragment;
import com.soltevel.app.car.request.PayOrderRequest2;
import com.soltevel.app.car.utils.EventTracker;

/**
 * 支付
 */
public class PayOrderActivity extends BaseFragmentGroupActivity implements View.OnClickListener{

	/**
	 * Read from the intent and may be null if the caller passed none. It goes into every payment
	 * request, the pay fragment's arguments and the share URL built after a successful payment.
	 */
	private String orderId;
	/**
	 * When true, leaving by the back key or the title-bar button first starts MainActivity with
	 * fragment index 1.
	 */
	private boolean toMain;
	/**
	 * When true, no share page is opened after a successful payment. Only the four-argument
	 * createIntent sets this extra; otherwise onCreate reads false.
	 */
	private boolean fromReturnDeposit;

	private PayFragment.PaySelectionListener payTypeListener;
	private PayFragment.PayResultListener payResultListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);

		orderId = this.getIntent().getStringExtra("intent_extra_order_id");
		toMain = this.getIntent().getBooleanExtra("intent_extra_to_main", false);
		fromReturnDeposit = this.getIntent().getBooleanExtra("intent_extra_from_return_deposit", false);

		// Each method picked in the pay fragment re-requests the payment detail for that method,
		// so the amount and descriptions shown follow the current choice.
		payTypeListener = new PayFragment.PaySelectionListener() {
			@Override
			public void onMethodSelected(String payMethod) {
				requestPayment(payMethod);
			}
		};

		payResultListener = new PayFragment.PayResultListener() {
			@Override
			public void onPayResult(int result, String message) {
                EventTracker.PayEvents.clickPayment(PayOrderActivity.this);
				// A result of 0 counts as success; any other value only shows the message, if
				// there is one, and the screen stays open.
				if(result == 0){
					// 支付成功清空payOrderDetail
					if(AppManager.getInstance().getUserInfo() != null){
						// Once paid, the stored payOrderDetail on the user info is cleared; this
						// is skipped when no user info is held.
						AppManager.getInstance().getUserInfo().payOrderDetail = null;
					}

					if(!fromReturnDeposit){
						if(!TextUtils.isEmpty(orderId)){
							// The version tag is "android_" plus the package version code, so code
							// 42 gives "android_42". The URL is the API base, then the share path
							// string, the order id, and "&clientversion=android_42".
							String clientVersionParam = "android_"
									+ String.valueOf(PackageUtils.getVersionCode(MainApp.getInstance()));
							final Intent intent = WebViewActivityWithShare.newIntentWithMain(PayOrderActivity.this,
									PayOrderActivity.this.getString(R.string.share_title),
									ServerUrls.getApiUrl()+PayOrderActivity.this.getString(R.string.return_car_share_url)
											+orderId+"&clientversion="+clientVersionParam,
									2,
                                    orderId, true);

							// 稍作延时后再打开分享页面
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									startActivity(intent);
								}
							}, 200);
						}
					}
					// finish() runs at once on success, whether or not a share page was scheduled;
					// the posted start fires about 200 ms later.
					finish();
				}else{
					if(!TextUtils.isEmpty(message)){
						Toast.makeText(PayOrderActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		// 默认选中支付宝
		requestPayment("zfb");

		initTitleBar();
	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(R.string.pay_title);
	}

	private void requestPayment(String payMethod) {
		PayOrderRequest2 request = new PayOrderRequest2(orderId, payMethod);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult responseResult) {
				// Responses that arrive while the activity is finishing are dropped, so no views
				// are updated and no toast is shown after it closes.
				if(isFinishing()) {
					return;
				}
				hide();

				if (responseResult.status == 0) {

					PayOrderRequest2.PayOrderResponse payOrderResponse = (PayOrderRequest2.PayOrderResponse) responseResult;

					PayOrderDetail payOrderDetail = payOrderResponse.detail;

					// Each fragment is filled only if it is currently the expected type; otherwise
					// that part of the response is ignored.
					if (currentFragment != null && currentFragment instanceof PayFragment) {
						PayFragment payFragment = (PayFragment) currentFragment;
						// chargeActual is shown through the money_rmb string resource.
						payFragment.setPayAmount(PayOrderActivity.this.getString(R.string.money_rmb, payOrderDetail.chargeActual));
						payFragment.setDescriptions(payOrderDetail.creditCardDesc, payOrderDetail.alipayDesc, payOrderDetail.wxpayDesc);
						// creditCardFlag 1 disables credit-card payment; any other value,
						// including 0, enables it.
						if(payOrderDetail.creditCardFlag == 1){
							payFragment.setCreditCardEnabled(false);
						}else{
							payFragment.setCreditCardEnabled(true);
						}
					}

					if(secondaryFragment != null && secondaryFragment instanceof PayOrderFragment){
						PayOrderFragment payOrderFragment = (PayOrderFragment) secondaryFragment;
						payOrderFragment.showOrderDetail(payOrderDetail);
					}

				} else {
					// On a non-zero status the server message is shown, and both fragments keep
					// what they showed before.
					Toast.makeText(PayOrderActivity.this, responseResult.message, Toast.LENGTH_LONG).show();
				}
			}
		});
		// The callback is attached before execute. showLoading() here is paired with hide() in the
		// callback.
		HttpManager.execute(request);
		showLoading();
	}

	@Override
	protected void initFragment() {
		// The fragment at index 0 receives both listeners. Without them, method choices and
		// payment results would not reach this activity.
		showFragment(0);

		if (currentFragment != null && currentFragment instanceof PayFragment) {
			PayFragment payFragment = (PayFragment) currentFragment;
			payFragment.setSelectionListener(payTypeListener);
			payFragment.setResultListener(payResultListener);
		}
	}

	@Override
	protected void initOrderFragment() {
		showOrderFragment(0);
	}

	@Override
	protected Class<? extends Fragment> getFragmentClass(int index) {
		// The index is ignored, so every slot gets PayFragment. Its arguments mark the "tour" flow
		// and carry orderId.
		return PayFragment.class;
	}

	@Override
	protected Bundle getFragmentArguments(int index) {
		return PayFragment.createArguments("tour", orderId);
	}

	@Override
	protected int getFragmentContainerId(int index) {
		return R.id.fl_fragment_stub;
	}

	@Override
	protected Class<? extends Fragment> getOrderFragmentClass(int index) {
		return PayOrderFragment.class;
	}

	@Override
	protected Bundle getOrderFragmentArguments(int index) {
		// The order fragment takes no arguments; it receives its data later through
		// showOrderDetail.
		return null;
	}

	@Override
	protected int getOrderFragmentContainerId(int index) {
		return R.id.fl_content;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The main screen is started first, and the default back handling still runs through
		// super.
		if(keyCode == KeyEvent.KEYCODE_BACK && toMain){
			startActivity(MainActivity.newFragmentIntent(PayOrderActivity.this, 1));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ib_title_bar_left:
				if(toMain){
					startActivity(MainActivity.newFragmentIntent(PayOrderActivity.this, 1));
				}
				finish();
				break;

			default:
				break;
		}
	}



	/**
	 * 创建跳转到支付界面的Intent
	 * @param context
	 * @param orderId 订单ID
	 * @param toMain 返回时是否回到首页
	 * @return 跳转支付界面的Intent
	 */
	public static Intent createIntent(Context context, String orderId, boolean toMain){
		// This form leaves the return-deposit extra unset, so onCreate reads false and a share
		// page may open after success.
		Intent intent = new Intent(context, PayOrderActivity.class);
		intent.putExtra("intent_extra_order_id", orderId);
		intent.putExtra("intent_extra_to_main", toMain);
		return intent;
	}

	/**
	 * 创建跳转到支付界面的Intent
	 * @param context
	 * @param orderId 订单ID
	 * @param toMain 返回时是否回到首页
	 * @param fromReturnDeposit 是否从退押金过来支付的
	 * @return 跳转支付界面的Intent
	 */
	public static Intent createIntent(Context context, String orderId, boolean toMain, boolean fromReturnDeposit){
		Intent intent = new Intent(context, PayOrderActivity.class);
		intent.putExtra("intent_extra_order_id", orderId);
		intent.putExtra("intent_extra_from_return_deposit", fromReturnDeposit);
		intent.putExtra("intent_extra_to_main", toMain);
		return intent;
	}

}
