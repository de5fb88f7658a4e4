/*
 * Shows an order's payment details taken from the launching Intent and starts an Alipay payment
 * for it. createIntent packs a PayDetail and an order id as extras, onCreate reads them back, and
 * initViews binds the detail to the text views through fillViews. A tap on the pay button runs
 * PayTask on a new thread through PayRequestRunnable, which posts the raw result as a what-1
 * message to the handler field. PayResultHandler then reads the status on the main thread and
 * toasts, navigates or finishes. Whenever orderId is non-empty, leaving the screen opens
 * MainActivity at fragment index 1 first.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AlipayResult;
import com.soltevel.app.car.entity.PayDetail;

import java.lang.ref.WeakReference;

/**
 * 支付界面
 * 
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	/** 上次点击时间 */
	private long lastClickTime;

	/** 订单id */
	String orderId;

	/** 支付 详情 */
	private PayDetail payDetail;

	/** 名称 控件 */
	private TextView nameView;

	/** 时长 控件 */
	private TextView durationView;

	/** 现价 控件 */
	private TextView priceView;

	/** 优惠价格 控件 */
	private TextView discountView;

	/** 服务费 控件 */
	private TextView serviceFeeView;

	/** 优惠券 控件 */
	private TextView couponView;

	/** 已抵扣余额控件 */
	private TextView payAmountView;

	/** 支付方式 控件 */
	private TextView payTypeView;

	/** 合计 控件 */
	private TextView totalView;

	/** 合计 下面 控件 */
	private TextView totalViewAlt;

	/**
	 * 创建一个Intent
	 * 
	 * @param context
	 *            context
	 * @param payDetail
	 *            PayDetail
	 * @return Intent
	 */
	public static Intent createIntent(Context context, PayDetail payDetail,
			String orderId) {
		// The extra keys must match the ones onCreate reads; orderId may be null, which later
		// makes every MainActivity jump be skipped.
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("intent_extra_pay_detail", payDetail);
		intent.putExtra("intent_extra_pay_order_id", orderId);
		return intent;
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Every view field is assigned before fillViews runs, since fillViews writes into all of
		// them.
		findViewById(R.id.pay_btn).setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.pay_name_txt);
		durationView = (TextView) findViewById(R.id.pay_duration_txt);
		priceView = (TextView) findViewById(R.id.pay_price_txt);
		discountView = (TextView) findViewById(R.id.pay_discount_txt);
		serviceFeeView = (TextView) findViewById(R.id.pay_service_fee_txt);
		couponView = (TextView) findViewById(R.id.pay_coupon_txt);
		payAmountView = (TextView) findViewById(R.id.pay_amount_txt);
		payTypeView = (TextView) findViewById(R.id.pay_type_txt);
		totalView = (TextView) findViewById(R.id.pay_total_txt);
		totalViewAlt = (TextView) findViewById(R.id.pay_total_txt_alt);

		fillViews();
	}

	/**
	 * 绑定数据到界面
	 */
	private void fillViews() {
		// Each value is bound only when non-empty, so a missing value leaves the layout's default
		// text in place; a null payDetail leaves every view untouched.
		if (payDetail != null) {
			if (!TextUtils.isEmpty(payDetail.name)) {
				nameView.setText(payDetail.name);
			}
			if (!TextUtils.isEmpty(payDetail.duration)) {
				// duration is parsed as a whole number and shown divided by 60 with integer
				// division, e.g. "330" becomes 5; a non-numeric string makes Long.parseLong throw
				// NumberFormatException.
				long duration = Long.parseLong(payDetail.duration);
				durationView.setText((duration / 60) + "");
			}
			if (!TextUtils.isEmpty(payDetail.price)) {
				priceView.setText(getString(R.string.price_format, payDetail.price));
			}
			if (!TextUtils.isEmpty(payDetail.discount)) {
				discountView.setText(getString(R.string.price_format,
						payDetail.discount));
			}
			if (!TextUtils.isEmpty(payDetail.serviceFee)) {
				serviceFeeView.setText(getString(R.string.price_format,
						payDetail.serviceFee));
			}
			if (!TextUtils.isEmpty(payDetail.coupon)) {
				couponView.setText(payDetail.coupon);
			}
			if (!TextUtils.isEmpty(payDetail.payAmount)) {
				payAmountView.setText(payDetail.payAmount);
			}
			if (!TextUtils.isEmpty(payDetail.payType)) {
				payTypeView.setText(payDetail.payType);
			}
			if (!TextUtils.isEmpty(payDetail.total)) {
				totalView.setText(getString(R.string.price_format, payDetail.total));
				totalViewAlt.setText(getString(R.string.price_format,
						payDetail.total));
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		findViewById(R.id.action_nav).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt))
				.setText(R.string.pay_title_txt);
	}

	/**
	 * 请求支付
	 */
	private void requestPay() {
		// Nothing happens when there is no detail or its payOrderId is empty; otherwise the Alipay
		// call runs off the main thread.
		if (payDetail != null) {
			String payOrderId = payDetail.payOrderId;
			if (!TextUtils.isEmpty(payOrderId)) {
				PayRequestRunnable payRunnable = new PayRequestRunnable(this, payOrderId);
				new Thread(payRunnable).start();
			}
		}
	}

	/** Handler */
	Handler handler = new PayResultHandler(this);

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pay_btn) {
			long now = System.currentTimeMillis();
			// Taps within 3000 ms of the last accepted one are ignored, e.g. after a tap accepted
			// at t=10000 a tap at t=12500 does nothing and one at t=13001 goes through;
			// lastClickTime starts at 0, so the first tap always passes.
			if (now - lastClickTime > 3000) {
				lastClickTime = System.currentTimeMillis();
				requestPay();
			}
		} else if (id == R.id.action_nav) {
			if (!TextUtils.isEmpty(orderId)) {
				startActivity(MainActivity.newFragmentIntent(this, 1));
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		payDetail = getIntent().getParcelableExtra("intent_extra_pay_detail");
		orderId = getIntent().getStringExtra("intent_extra_pay_order_id");
		initViews();
		initTitleBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default back handling still runs through super after MainActivity is started.
		if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(orderId)) {
			startActivity(MainActivity.newFragmentIntent(this, 1));
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 支付宝支付, 结果交给 handler (what 1) */
	private static class PayRequestRunnable implements Runnable {
		/**
		 * Held weakly so the background thread does not keep a finished activity reachable; if the
		 * activity is gone before run starts, no payment is made.
		 */
		private final WeakReference<PayActivity> ref;
		private final String payOrderId;

		PayRequestRunnable(PayActivity activity, String payOrderId) {
			ref = new WeakReference<PayActivity>(activity);
			this.payOrderId = payOrderId;
		}

		@Override
		public void run() {
			PayActivity activity = ref.get();
			if (activity != null) {
				// PayTask.pay blocks until the Alipay flow ends.
				String result = new PayTask(activity).pay(payOrderId, true);
				// The result string goes out as message 1 on the activity's handler, which was
				// created on the main thread along with the activity, so the result is handled
				// there.
				activity.handler.sendMessage(activity.handler.obtainMessage(1, result));
			}
		}
	}

	/** 支付结果: 9000 成功, 8000 确认中, 6001 用户取消 */
	private static class PayResultHandler extends Handler {
		private final WeakReference<PayActivity> ref;

		PayResultHandler(PayActivity activity) {
			ref = new WeakReference<PayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayActivity activity = ref.get();
			// Messages are dropped when the activity is gone or finishing, and any what other than
			// 1 is ignored.
			if (activity == null || activity.isFinishing() || msg.what != 1) {
				return;
			}
			String resultStatus = new AlipayResult((String) msg.obj).getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(activity, R.string.pay_success, Toast.LENGTH_SHORT).show();
				if (!TextUtils.isEmpty(activity.orderId)) {
					activity.startActivity(MainActivity.newFragmentIntent(activity, 1));
				}
				activity.finish();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.equals(resultStatus, "6001")) {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
};
