/*
 * Shows the user's wallet: balance, deposit state, usable coupon count and whether a credit card
 * is bound, with each row opening its own page. onResume refreshes balance, deposit and coupons
 * through three separate requests, so coming back from those pages shows fresh values, while the
 * card label is set once in onCreate from cached user info. The deposit reply is kept in fields
 * that onClick later uses to choose between the deposit page, the pay-deposit page or a waiting
 * toast. Tapping the card row first reloads customer info, then picks a page from the refreshed
 * card list.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.CouponListRequest;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.request.DepositQueryRequest;
import com.soltevel.app.car.request.RechargeRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.ToastUtils;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backButton;
	private TextView titleView;
	
	private LinearLayout accountLayout;
	private TextView accountStatusView;
	
	private LinearLayout depositLayout;
	private TextView depositStatusView;
	
	private LinearLayout couponLayout;
	private TextView couponStatusView;
	
	private LinearLayout creditCardLayout;
	private TextView creditCardStatusView;
	
	//服务器返回的押金状态
	private int depositState;
	/**
	 * These deposit fields are filled only by loadWalletInfo and read by onClick; until the first
	 * reply they all hold 0.
	 */
	private int refundState;
	private double depositAmount;
	private String depositDesc;
	private int sesameCreditFlag;
	private int csAuthEnabled;
	private int csAuthStatus;
	
	public static Intent getStartIntent(Context context) {
		return new Intent(context, MyWalletActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initViews();
		setTitle();
		bindClickListeners();
		// Runs once here rather than in onResume, so the card label reflects the user info cached
		// when the page was created.
		refreshCreditCardStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each of the three loaders calls showLoading after sending and hide in its own callback,
		// so their replies can arrive in any order.
		loadWalletInfo();
		loadAlipayBalance();
		loadCouponCount();
	}

	/**
	 * With no user info the label keeps its layout text; a null or empty card list counts as not
	 * bound.
	 */
	private void refreshCreditCardStatus() {
		if (AppManager.getInstance().getUserInfo() != null) {
			if (AppManager.getInstance().getUserInfo().creditCards != null && AppManager.getInstance().getUserInfo().creditCards.size() > 0) {
				creditCardStatusView.setText(Html.fromHtml("<font color='#ff6c3e'>" + getString(R.string.user_center_binded) + "</font>"));
			} else {
				creditCardStatusView.setText(Html.fromHtml("<font color='#ff6c3e'>" + getString(R.string.user_center_no_bind) + "</font>"));
			}
		}
	}

	private void loadCouponCount() {
		// The largest int page size with offset 0 fetches every matching coupon in one page, so
		// the list size is the count shown.
		final int PAGE_SIZE = Integer.MAX_VALUE;
		final int PAGE_OFFSET = 0;
		final CouponListRequest request = new CouponListRequest(PAGE_OFFSET, PAGE_SIZE, 1);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if(isFinishing()) {
					return;
				}
				hide();
				// The type check and null list check guard the cast; when they fail the label is
				// left unchanged and no message is shown.
				if (result.status == 0 && result instanceof CouponListRequest.CouponListResult && ((CouponListRequest.CouponListResult)result).coupons != null) {
					CouponListRequest.CouponListResult response = (CouponListRequest.CouponListResult)result;
					if (response.coupons != null && response.coupons.size() > 0){
						String couponCount = String.format("%d张可用", ((CouponListRequest.CouponListResult)result).coupons.size());
						couponStatusView.setText(Html.fromHtml("<font color='#ff6c3e'>" + couponCount + "</font>"));	
					} else {
						// With an empty list the status text is hidden rather than showing a count
						// of zero.
						couponStatusView.setVisibility(View.GONE);
						
					}
				}
				
			}
		});
		HttpManager.execute(request);
		showLoading();
	}
	
	private void loadWalletInfo() {
		final DepositQueryRequest request = new DepositQueryRequest();
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				if (MyWalletActivity.this == null) {
					return;
				}
				
				if(isFinishing()) {
					return;
				}
				
				hide();
				
				if (result.status == 0) {
					DepositQueryRequest.DepositQueryResponse depositQueryResponse = (DepositQueryRequest.DepositQueryResponse) result;
					// pay and flag are copied into depositState and refundState; the other values
					// feed the deposit and pay-deposit pages opened from onClick.
					depositState = depositQueryResponse.pay;
					refundState = depositQueryResponse.flag;
					depositAmount = depositQueryResponse.deposit;
					depositDesc = depositQueryResponse.desc;
					sesameCreditFlag = depositQueryResponse.sesameCreditFlag;
					csAuthEnabled = depositQueryResponse.idCardAuthEnable;
					csAuthStatus = depositQueryResponse.idCardAuth;
					updateDepositStatus(depositQueryResponse.pay, depositQueryResponse.flag);
				} else {
					ToastUtils.showLongText(result.message, MyWalletActivity.this);
				}
			}
		});
		HttpManager.execute(request);
		showLoading();
	}
	
	private void loadAlipayBalance() {
		final RechargeRequest rechargeRequest = new RechargeRequest("zfb");
		new ApiResponseHandler(rechargeRequest, new ResponseResult.ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				if (isFinishing())
					return;
				hide();
				// Only a RechargeResponse carrying rechargeInfo updates the label; the balance is
				// formatted by FormatUtils, wrapped in a coloured font tag, followed by the
				// currency unit string and rendered with Html.fromHtml.
				if (result.status == 0 && result instanceof RechargeRequest.RechargeResponse) {
					RechargeRequest.RechargeResponse response = (RechargeRequest.RechargeResponse) result;
					if (response.rechargeInfo != null) {
						String alipayMoneyStr = "<font color='#ff6c3e'>" + FormatUtils.formatMoney(response.rechargeInfo.balance) + "</font>"
								+ MyWalletActivity.this.getResources().getString(R.string.recharge_money_rmb);
						accountStatusView.setText(Html.fromHtml(alipayMoneyStr));
					}
				}
			}

		});
		HttpManager.execute(rechargeRequest);
		showLoading();
	}
	
	private void setTitle() {
		titleView.setText("我的钱包");
	}
	
	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		depositLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		creditCardLayout.setOnClickListener(this);
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ib_title_bar_left);
		titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		
		accountLayout = (LinearLayout) findViewById(R.id.tv_mywallet_account);
		accountStatusView = (TextView) findViewById(R.id.tv_mywallet_accountStatus);
		
		depositLayout = (LinearLayout) findViewById(R.id.tv_mywallet_deposit);
		depositStatusView = (TextView) findViewById(R.id.tv_mywallet_depositStatus);
		
		couponLayout = (LinearLayout) findViewById(R.id.tv_mywallet_coupon);
		couponStatusView = (TextView) findViewById(R.id.tv_mywallet_couponStatus);
		
		creditCardLayout = (LinearLayout) findViewById(R.id.ll_mywallet_creditCard);
		creditCardStatusView = (TextView) findViewById(R.id.tv_mywallet_creditCardStatus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			// Routed through onBackPressed so the title button and system back leave the same way.
			onBackPressed();
			break;
		case R.id.tv_mywallet_account:
			EventTracker.UserCenterEvents.clickBalance(this);
			startActivity(PayBalanceActivity.createIntent(this));
			break;
		case R.id.tv_mywallet_deposit:
			EventTracker.PersonalEvents.clickDeposit(this);
			// Checked in order, so the first branch wins: depositState 1 with any refundState, or
			// refundState 2 to 8 with any depositState, opens the deposit page. For example
			// depositState 2 with refundState 3 opens it, while depositState 2 with refundState 0
			// reaches the toast. With both at 0, as before the first reply, the tap does nothing.
			if (depositState == 1 || refundState == 3 || refundState == 4 || refundState == 2 || refundState == 5 || refundState == 6 || refundState == 7 || refundState == 8) {
				startActivity(UsecarDepositActivity.createIntent(this, depositState, refundState, depositAmount, depositDesc));
			} else if (depositState == 0 && refundState == 1) {
				// The two int flags become booleans by comparing with 1, while csAuthStatus is
				// passed on unchanged.
				startActivity(PayDepositActivity.createIntent(this, depositAmount, csAuthEnabled == 1, csAuthStatus, sesameCreditFlag == 1));
			} else if(depositState == 2) {
				ToastUtils.showLongText("别急哈,正在退押金", this);
			}
			break;
		case R.id.tv_mywallet_coupon:
			EventTracker.UserCenterEvents.clickCoupons(this);
			startActivity(CouponActivity.createIntent(this));
			break;
		case R.id.ll_mywallet_creditCard:
			EventTracker.UserCenterEvents.clickCreditCard(this);
			// The card flow needs both userId and userKey; if either is empty the tap only records
			// the tracking event.
			if (AppManager.getInstance().getUserInfo() != null && 
					!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().userId) && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().userKey)) {
				bindCreditCard(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey, false);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * pay decides the text first: 1 or 2 settles it, otherwise refundState 1, 2, or 3 to 8 picks a
	 * string, and any other pair leaves it empty. Example: pay 0 with refundState 4 gives the
	 * free-deposit text. The colour depends only on refundState, with 1 getting its own colour.
	 */
	private void updateDepositStatus(int pay, int refundState) {
		String text = "";
		if (pay == 1) {
			text = getString(R.string.deposit_paid);
		} else if(pay == 2) {
			text = this.getString(R.string.deposit_refund_in);
		} else if (refundState == 1) {
			text = getString(R.string.deposit_unpaid);
		} else if (refundState == 2) {
			text = getString(R.string.deposit_unneed_pay);
		} else if (refundState == 4 || refundState == 3 || refundState == 2 || refundState == 5 || refundState == 6 || refundState == 7 || refundState == 8) {
			text = getString(R.string.deposit_free);
		}
		
		if(refundState == 1) {
			depositStatusView.setTextColor(getResources().getColor(R.color.c5));
		} else {
			depositStatusView.setTextColor(getResources().getColor(R.color.c4));
		}

		depositStatusView.setText(text);
	}
	
	/**
	 * Fetches the customer again so the choice uses the server's current card list; when
	 * checkParent is true the fresh info is only stored and no page opens. No loader is shown for
	 * this request.
	 */
	private void bindCreditCard(String userId, String userKey, final boolean checkParent) {
		final CustomerInfoRequest customerInfoRequest = new CustomerInfoRequest(userId, userKey);
		new ApiResponseHandler(customerInfoRequest, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if (result.status == 0 && !isFinishing()) {
					CustomerInfoRequest.CustomerInfoResult customerInfoResult = (CustomerInfoRequest.CustomerInfoResult) result;
					// The fresh customer replaces the one held by AppManager, so other pages
					// reading user info see it too.
					AppManager.getInstance().setUserInfo(customerInfoResult.customer);
					if (!checkParent) {
						// A non-empty card list opens the card view page; otherwise the identity
						// upload page starts the binding flow.
						if (AppManager.getInstance().getUserInfo().creditCards != null && AppManager.getInstance().getUserInfo().creditCards.size() != 0) {
							startActivity(ShowCreditCardActivity.newIntent(MyWalletActivity.this));
						} else {
							startActivity(CreditCardIdentityInfoUploadActivity.createIntent(MyWalletActivity.this, false));
						}
					}
				} else {
					// The toast uses the application instance rather than this activity.
					Toast.makeText(MainApp.getInstance(), result.message, Toast.LENGTH_LONG ).show();
				}
			}
		}); 
		HttpManager.execute(customerInfoRequest);
	}
}
