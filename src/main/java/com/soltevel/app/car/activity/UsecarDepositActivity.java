/*
 * Shows whether the car-use deposit is free or paid, using the payment type, amount and text
 * passed in the launching intent, and offers to return it. Tapping the return button first queries
 * the server. The answer's flag picks one of six dialogs, leading to violation handling, trip
 * payment, a call to customer service, an explanation page, the return request itself or the
 * self-service fee list. A successful return request closes the screen. The title bar goes back or
 * opens the deposit history.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.request.ReturnDepositQueryRequest;
import com.soltevel.app.car.request.ReturnDepositRequest;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.TwoButtonHasPicDialog;

public class UsecarDepositActivity extends BaseActivity implements View.OnClickListener {

	private static String extraPayKey = "intent_pay";
	private static String extraFlagKey = "intent_flag";
	private static String extraDepositKey = "intent_deposit";
	private static String extraDescKey = "intent_desc";

	private int payType; // 是否需要付费 0 免费 1收费
	private int flag; // 枚举状态
	private double deposit; // 收费金额
	private String desc; // 描述

	private RelativeLayout freeLayout;
	private TextView descView;
	private RelativeLayout paidLayout;
	private TextView depositFeeView;
	private TextView feeExplainView;
	/**
	 * The dialogs live in fields so that their button listeners, created before the field is
	 * assigned, can dismiss them when clicked.
	 */
	private BaseDialog illegalDialog;
	private BaseDialog unpayDialog;
	private BaseDialog serviceDialog;
	private BaseDialog knowDialog;
	private BaseDialog returnDialog;
	private BaseDialog unpayFeeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usecar_deposit);

		// Missing extras fall back to 0, 0, 0.0 and null. That leaves the free layout visible with
		// empty text.
		payType = getIntent().getIntExtra(extraPayKey, 0);
		flag = getIntent().getIntExtra(extraFlagKey, 0);
		deposit = getIntent().getDoubleExtra(extraDepositKey, 0);
		desc = getIntent().getStringExtra(extraDescKey);

		initViews();
		refreshPayView();
	}

	private void refreshPayView() {
		// Only payType 1 counts as paid; any other value shows the free layout. String.valueOf
		// prints a double, so an amount of 500 appears as 500.0.
		if (payType == 1) {
			paidLayout.setVisibility(View.VISIBLE);
			freeLayout.setVisibility(View.GONE);
			depositFeeView.setText(String.valueOf(deposit));
			feeExplainView.setText(desc);

		} else {
			paidLayout.setVisibility(View.GONE);
			freeLayout.setVisibility(View.VISIBLE);
			descView.setText(desc);

		}
	}

	private void initViews() {

		initTitleBar();

		freeLayout = (RelativeLayout) findViewById(R.id.fl_free_or_no_need);
		descView = (TextView) findViewById(R.id.tv_desc);

		paidLayout = (RelativeLayout) findViewById(R.id.rl_paid);
		depositFeeView = (TextView) findViewById(R.id.tv_deposit_fee);
		feeExplainView = (TextView) findViewById(R.id.tv_fee_explain_desc);

		findViewById(R.id.tv_return_deposit).setOnClickListener(this);
		findViewById(R.id.tv_fee_desc).setOnClickListener(this);
	}

	private void initTitleBar() {

		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
		title.setText(R.string.activity_usecar_deposit_title);
		TextView right = (TextView) findViewById(R.id.tv_title_bar_right);
		right.setText(R.string.activity_usecar_deposit_record);
		right.setOnClickListener(this);

	}

	/**
	 * onCreate reads the values back under the same four static keys, so the keys must match on
	 * both sides.
	 */
	public static Intent createIntent(Context context, int pay, int flag, double deposit,
			String desc) {
		Intent intent = new Intent(context, UsecarDepositActivity.class);
		intent.putExtra(extraPayKey, pay);
		intent.putExtra(extraFlagKey, flag);
		intent.putExtra(extraDepositKey, deposit);
		intent.putExtra(extraDescKey, desc);
		return intent;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.ib_title_bar_left) {
			finish();
		} else if (id == R.id.tv_title_bar_right) {
			startActivity(DepositHistotyActivity.getStartIntent(this));
		} else if (id == R.id.tv_fee_desc) {
			// The page address is the shared H5 base URL followed by a path taken from string
			// resources.
			startActivity(WebViewActvity.createIntent(this,
					getString(R.string.activity_usecar_deposit_explain), ServerUrls.getH5Url()
							+ getString(R.string.activity_usecar_deposit_explain_h5url)));
		} else if (id == R.id.tv_return_deposit) {
			checkDeposit();
		}

	}

	/**
	 * 检查押金
	 */
	private void checkDeposit() {

		ReturnDepositQueryRequest request = new ReturnDepositQueryRequest();

		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

			public void onResult(ResponseResult result) {
				// A response can arrive after the screen has started closing; nothing is shown
				// then.
				if (UsecarDepositActivity.this == null || isFinishing())
					return;

				hide();
				// Status 0 means the query succeeded, and the result carries flag, tourId and
				// desc. Example: flag 2 opens the unpaid-trip dialog, whose pay button passes that
				// tourId on. A flag outside 1 to 6 falls through to a toast of the server message.
				if (result.status == 0) {

					ReturnDepositQueryRequest.ReturnDepositQueryResponse check = (ReturnDepositQueryRequest.ReturnDepositQueryResponse) result;

					if (check.flag == 1) {
						showIllegalDialog(check.tourId, check.desc);

					} else if (check.flag == 2) {
						showUnpayDialog(check.tourId, check.desc);
					} else if (check.flag == 3) {
						showServiceDialog(check.desc);
					} else if (check.flag == 4) {

						showKnowDialog(check.desc);
					} else if (check.flag == 5) {

						showReturnDialog(check.desc);
					} else if (check.flag == 6) {

						showUnpayFeeDialog();

					} else {
						// 错误提示
						ToastUtils.showLongText(result.message, UsecarDepositActivity.this);

					}
				} else {
					// 错误提示
					ToastUtils.showLongText(result.message, UsecarDepositActivity.this);
				}

			}
		});

		HttpManager.execute(request);

	}

	private void showIllegalDialog(final String tourId, String desc) {

		// Rebuilt on every call, so the tourId and desc always come from the latest check.
		if (illegalDialog != null) {
			illegalDialog.dismiss();
		}
		// desc is parsed as HTML, so markup from the server renders as styled text.
		TwoButtonHasPicDialog.Builder builder = new TwoButtonHasPicDialog.Builder(this)
				.setGravity(Gravity.CENTER)
				.setContent(Html.fromHtml(desc))
				// 违章文案
				.setImageRes(R.drawable.deposit_lllegal_icon)
				.setLeftButton(R.string.cancel, new TwoButtonHasPicDialog.OnLeftClickListener() {
					@Override
					public void onClick() {
						// Cancel closes the whole screen, not only the dialog, and does so only
						// while the dialog is still showing.
						if (illegalDialog != null && illegalDialog.isShowing()) {
							illegalDialog.dismiss();
							finish();
						}
					}
				}).setRightButton(R.string.select_car_to_handle, new TwoButtonHasPicDialog.OnRightClickListener() {
					@Override
					public void onClick() {
						// The violation screen is started on top, so this screen stays underneath.
						illegalDialog.dismiss();

						// 取tourId
						startActivity(UntreatedIllegalActivity.createIntentWithTourId(
								UsecarDepositActivity.this, tourId));
					}
				});
		illegalDialog = builder.create();
		illegalDialog.show();
	}

	private void showUnpayDialog(final String tourId, String desc) {
		// Rebuilt on every call, like the illegal dialog, so the latest tourId and desc are used.
		if (unpayDialog != null) {
			unpayDialog.dismiss();
		}
		TwoButtonHasPicDialog.Builder builder = new TwoButtonHasPicDialog.Builder(this)
				.setGravity(Gravity.CENTER)
				.setContent(Html.fromHtml(desc))
				// 未付款文案
				.setImageRes(R.drawable.deposit_unpay_icon)
				.setLeftButton(R.string.cancel, new TwoButtonHasPicDialog.OnLeftClickListener() {
					@Override
					public void onClick() {
						if (unpayDialog != null && unpayDialog.isShowing()) {
							// Like the violation dialog, cancelling here also finishes the screen.
							unpayDialog.dismiss();
							finish();
						}
					}
				})
				// 支付
				.setRightButton(R.string.select_car_to_pay, new TwoButtonHasPicDialog.OnRightClickListener() {
					@Override
					public void onClick() {
						unpayDialog.dismiss();
						startActivity(PayOrderActivity.createIntent(UsecarDepositActivity.this,
								tourId, false, true));
					}
				});
		unpayDialog = builder.create();
		unpayDialog.show();
	}

	private void showServiceDialog(String desc) {
		// Built only on the first call, with desc padded by two blank lines above and one below.
		// Later calls reuse the instance, so the first call's text keeps showing.
		if (serviceDialog == null) {
			TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(this)
					.setGravity(Gravity.CENTER)
					.setContent("\n\n" + desc + "\n")
					// 客服文案
					.setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
						@Override
						public void onClick() {
							if (serviceDialog != null && serviceDialog.isShowing()) {
								serviceDialog.dismiss();
							}
						}
					}).setRightButton(R.string.activity_usecar_call_customer_service,
							new TwoButtonDialog.OnRightClickListener() {
								@Override
								public void onClick() {
									// The number to dial comes from string resources, and
									// CallIntentFactory builds the intent that is started.
									serviceDialog.dismiss();
									// 联系客服
									startActivity(CallIntentFactory
											.createCallIntent(getString(R.string.setting_service_phone_number)));
								}
							});
			serviceDialog = builder.create();
		}
		serviceDialog.show();
	}

	private void showKnowDialog(String desc) {
		// Built once and reused like the service dialog, so only the first desc is used.
		if (knowDialog == null) {
			TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(this)
					.setGravity(Gravity.CENTER)
					.setContent("\n\n" + desc + "\n")
					.setLeftButton(R.string.activity_usecar_deposit_know,
							new TwoButtonDialog.OnLeftClickListener() {
								@Override
								public void onClick() {
									if (knowDialog != null && knowDialog.isShowing()) {
										knowDialog.dismiss();
									}
								}
							})
					.setRightButton(R.string.activity_usecar_deposit_query_explain,
							new TwoButtonDialog.OnRightClickListener() {
								@Override
								public void onClick() {
									knowDialog.dismiss();
									// Titled with the deposit-record string, but loads the same
									// explanation page as the fee description link.
									startActivity(WebViewActvity.createIntent(
											UsecarDepositActivity.this,

											getString(R.string.activity_usecar_deposit_record),
											ServerUrls.getH5Url()
													+ getString(R.string.activity_usecar_deposit_explain_h5url)));
								}
							});
			knowDialog = builder.create();
		}
		knowDialog.show();
	}

	private void showReturnDialog(String desc) {
		// Built once and reused, so the first desc stays.
		if (returnDialog == null) {
			TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(this)
					.setGravity(Gravity.CENTER)
					.setContent("\n\n" + desc + "\n")
					.setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
						@Override
						public void onClick() {
							if (returnDialog != null && returnDialog.isShowing()) {
								returnDialog.dismiss();
							}
						}
					}).setRightButton(R.string.activity_usecar_deposit_return,
							new TwoButtonDialog.OnRightClickListener() {
								@Override
								public void onClick() {
									// The return request is sent only from here, after the server
									// answered with flag 5.
									returnDialog.dismiss();
									// 退还押金
									returnDeposit();
								}
							});
			returnDialog = builder.create();
		}
		returnDialog.show();
	}

	private void showUnpayFeeDialog() {
		// Built anew on every call, with fixed text from resources instead of a server desc.
		unpayFeeDialog = new TwoButtonHasPicDialog.Builder(this).setGravity(Gravity.CENTER)
				.setContent(R.string.select_car_unpay_fee)
				.setImageRes(R.drawable.common_icon_error)
				.setLeftButton(R.string.cancel, new TwoButtonHasPicDialog.OnLeftClickListener() {
					@Override
					public void onClick() {
						if (unpayFeeDialog != null && unpayFeeDialog.isShowing()) {
							unpayFeeDialog.dismiss();
						}
					}
				}).setRightButton(R.string.select_car_to_pay, new TwoButtonHasPicDialog.OnRightClickListener() {
					@Override
					public void onClick() {
						// The fee list opens on top, and this screen stays open behind it.
						startActivity(PaySelfServiceListActivity.createIntent(UsecarDepositActivity.this));
						unpayFeeDialog.dismiss();
					}
				}).create();

		unpayFeeDialog.show();
	}

	private void returnDeposit() {

		ReturnDepositRequest request = new ReturnDepositRequest();

		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

			public void onResult(ResponseResult result) {
				if (UsecarDepositActivity.this == null || isFinishing())
					return;

				hide();
				// On status 0 the screen closes. The toast below runs for every status, so the
				// server message appears on success as well as on failure.
				if (result.status == 0) {
					finish();
				}

				// 错误提示
				ToastUtils.showLongText(result.message, UsecarDepositActivity.this);

			}
		});

		HttpManager.execute(request);
	}

}
