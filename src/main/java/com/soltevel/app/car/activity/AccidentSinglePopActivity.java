/*
 * Shows the accident help screen for an order: one button dials the service number, another opens
 * a bottom popup of numbers to call, and submit moves on to the single-photo upload screen. On
 * creation it requests the order's accident contacts, and the popup is built only when that
 * request succeeds, so the popup button does nothing until then. When exactly two contacts come
 * back, they fill the popup's two contact buttons with HTML labels from formatLabel. Otherwise
 * those buttons are hidden, and only the police and cancel buttons remain.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Vehicle;
import com.soltevel.app.car.request.AccidentInfoRequest;

import java.util.List;

/**
 *  选择电话号码并拨打
 */
public class AccidentSinglePopActivity extends BaseActivity implements
		OnClickListener {
	/** 订单ID*/
	private String orderId;
	/** 弹出 可选择 框*/
	private PopupWindow popupWindow = null;
	/**
	 * Inner layout of the popup; every popup button and the outer-area tap clear its animation.
	 */
	private LinearLayout popLayout;
	/** 弹框显示的条目*/
	private List<Vehicle> items;
	/**
	 * Both labels stay empty unless fillPopupLabels sees exactly two contacts; an empty label
	 * hides its button in initPopupWindow.
	 */
	private String firstContactLabel = "";
	private String secondContactLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read under the same extra key that start() writes.
		orderId = getIntent().getStringExtra("extra_order_id");
		initViews();
		loadItems();
	}

	private void initViews() {
		setContentView(R.layout.activity_accident_single_pop);
		initTitleBar();
		findViewById(R.id.btn_2).setOnClickListener(this);
		findViewById(R.id.btn_3).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tv_title_bar_title);
		titleText.setText(R.string.upload_accident_pop_title);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_2:
			startActivity(CallIntentFactory
					.createCallIntent(getString(R.string.setting_service_phone_number)));
			break;
		case R.id.btn_3:
			// popupWindow stays null until the contacts request succeeds, so taps before then are
			// ignored.
			if (popupWindow != null) {
				popupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.tv_submit:
			AccidentSingleUpLoadActivity
					.start(AccidentSinglePopActivity.this, orderId);
			break;
		case R.id.ib_title_bar_left:
			finish();
			break;
		}
	}

	/** 初始化  popupWindow */
	private void initPopupWindow() {
		popupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.pop_select_get_pic_way, null);
		popLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// An empty background drawable, together with focusable and outside-touchable, lets a
		// touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button firstContactButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button secondContactButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		Button callPoliceButton = (Button) view
				.findViewById(R.id.item_popupwindows_call_police);

		// Labels hold HTML from formatLabel, so they are rendered with Html.fromHtml; an empty
		// label means the contact list didn't have two entries, and the button is hidden.
		if (!TextUtils.isEmpty(firstContactLabel)) {
			firstContactButton.setText(Html.fromHtml(firstContactLabel));
		} else {
			firstContactButton.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(secondContactLabel)) {
			secondContactButton.setText(Html.fromHtml((secondContactLabel)));
		} else {
			secondContactButton.setVisibility(View.GONE);
		}
		// Tapping the popup's outer area only clears the animation and doesn't dismiss the popup.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popLayout.clearAnimation();
			}
		});
		firstContactButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// firstContactButton is visible only when items holds exactly two entries, so get(0) is in range.
				// It calls the first entry's plateNo.
				startActivity(CallIntentFactory.createCallIntent(items.get(0).plateNo));
				popupWindow.dismiss();
				popLayout.clearAnimation();
			}
		});
		secondContactButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like firstContactButton, this is reachable only with two entries, and it uses the second
				// entry's plateNo.
				startActivity(CallIntentFactory.createCallIntent(items.get(1).plateNo));
				popupWindow.dismiss();
				popLayout.clearAnimation();

			}
		});
		callPoliceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(CallIntentFactory
						.createCallIntent(getString(R.string.setting_call_police_phone_number)));
				popupWindow.dismiss();
				popLayout.clearAnimation();

			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popLayout.clearAnimation();
			}
		});

	}

	public static void start(Context context, String orderId) {
		Intent intent = new Intent(context, AccidentSinglePopActivity.class);
		intent.putExtra("extra_order_id", orderId);
		context.startActivity(intent);
	}

	/** 加载数据*/
	private void loadItems() {
		// Without user info no request is made, and the popup is never built.
		if (AppManager.getInstance().getUserInfo() != null) {
			AccidentInfoRequest request = new AccidentInfoRequest(orderId);
			new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (isFinishing()) {
						return;
					}
					hide();
					// On status 0 the result is cast to the contacts response, and its list feeds
					// the popup; on any other status the message is shown and the popup stays
					// unbuilt.
					if (result.status == 0) {
						AccidentInfoRequest.AccidentContactsResponse contactsResponse = (AccidentInfoRequest.AccidentContactsResponse) result;
						items = contactsResponse.accidentContacts;
						fillPopupLabels();
					} else {
						Toast.makeText(AccidentSinglePopActivity.this,
								result.message, Toast.LENGTH_LONG).show();
					}
				}
			});
			HttpManager.execute(request);
		}
	}

	/** 填充多内容标签*/
	private void fillPopupLabels() {
		// Only a list of exactly two contacts fills the labels; with one or three contacts the
		// popup is still built, but without contact buttons.
		if (items.size() == 2) {
			firstContactLabel = formatLabel(items.get(0));
			secondContactLabel = formatLabel(items.get(1));
		}

		/** 已经得到内容后才初始化界面*/
		initPopupWindow();

	}

	/**
	 * Example: vehicleId V1, plateNo P1 and brand B1 give V1 <font color='#15bdf4'>P1</font>
	 * (B1), which shows P1 in blue once passed through Html.fromHtml.
	 */
	private String formatLabel(Vehicle vehicle) {
		return vehicle.vehicleId + " "
				+ "<font color='#15bdf4'>" + vehicle.plateNo + "</font>" + "  "
				+ "(" + vehicle.brand + ")";
	}

}
