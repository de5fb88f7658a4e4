/*
 * Screen shown when a traffic accident happens on an order, offering phone numbers to call.
 * onCreate lays out the title bar and buttons, then asynchronously loads the accident contacts for
 * the order id. When the response arrives, bindPopupTexts formats the contacts and initPopup
 * builds the popup. The popup has one button per contact, a police button and a cancel button. The
 * popup button does nothing until that response has been handled. The next-step button passes the
 * order id on to the upload screen.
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
import android.view.WindowManager;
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
 * 发生交通事故
 */
public class AccidentMultiplePopActivity extends BaseActivity implements OnClickListener {
	
	/* 订单id */
	private String orderId;
	/* 弹出菜单项 */
	private LinearLayout popupLayout;
	/* 联系方式列表 */
	private List<Vehicle> popupItems;
	/* 弹出窗口对象 */
	private PopupWindow popupWindow = null;
	/* 从第一项拿到的并用于显示的文本 */
	private String firstText = "";
	/* 从第二项拿到的并用于显示的文本 */
	private String secondText = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Written by start under the same key; used for the contacts request and forwarded to the
		// upload screen.
		orderId = getIntent().getStringExtra("extra_order_id");
		initViews();
		loadContacts();
	}
	
	/** 初始化各个视图 */
	private void initViews() {
		setContentView(R.layout.activity_accident_multiple_pop);
		initTitleBar();
		findViewById(R.id.iv_2).setOnClickListener(this);
		findViewById(R.id.iv_3).setOnClickListener(this);
		findViewById(R.id.tv_nextstep).setOnClickListener(this);
	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.upload_accident_pop_title);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			finish();
			break;
		case R.id.iv_2:
			// Dials the service number kept in string resources.
			startActivity(CallIntentFactory.createCallIntent(this.getString(R.string.setting_service_phone_number)));
			break;
		case R.id.iv_3:
			// popupWindow stays null until the contacts response has been handled, so taps before
			// that are ignored.
			if(popupWindow != null){
				popupWindow.showAtLocation(this.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
			break;
			
		case R.id.tv_nextstep:
			AccidentMultipleUpLoadActivity.start(this, orderId);
			break;
		
		default:
			break;
		}
	}
	
	/** 初始化弹出菜单 */
	private void initPopup() {
		// A new window is created on each call, and each call rebinds the button texts from
		// firstText and secondText.
		popupWindow = new PopupWindow(this);
		View views=getLayoutInflater().inflate(R.layout.pop_select_get_pic_way, null);
		popupLayout=(LinearLayout) views.findViewById(R.id.ll_popup);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// The background drawable, focus and outside-touchable settings together let a touch
		// outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(views);

		RelativeLayout parent = (RelativeLayout) views.findViewById(R.id.parent);
		Button firstContactButton = (Button) views
				.findViewById(R.id.item_popupwindows_camera);
		Button secondContactButton = (Button) views
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) views
				.findViewById(R.id.item_popupwindows_cancel);
		Button callPoliceButton = (Button) views
				.findViewById(R.id.item_popupwindows_call_police);
		// The texts are only filled when exactly two contacts arrived; otherwise both stay empty
		// and both contact buttons are hidden.
		if(!TextUtils.isEmpty(firstText)){
			firstContactButton.setText(Html.fromHtml(firstText));
		}else{
			firstContactButton.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(secondText)){
			secondContactButton.setText(Html.fromHtml(secondText));
		}else{
			secondContactButton.setVisibility(View.GONE);
		}

		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Touching the backdrop only stops the menu animation; it does not dismiss the
					// window.
					popupLayout.clearAnimation();
			}
		});
		// 拨号
		firstContactButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only reachable when the first button is visible, which requires exactly two
				// contacts; the number dialed is the contact's plateNo field.
				startActivity(CallIntentFactory.createCallIntent(popupItems.get(0).plateNo));
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		// 拨号
		secondContactButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the first button, this is only visible with exactly two contacts, so index
				// 1 exists.
				startActivity(CallIntentFactory.createCallIntent(popupItems.get(1).plateNo));
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		// 拨号
		callPoliceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_call_police_phone_number)));
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		// 取消
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
	}
	
	/**启动该Activity
	 * @param from 源activity
	 * @param orderId 订单id
	 */
	public static void start(Context from, String orderId) {
		Intent i = new Intent(from, AccidentMultiplePopActivity.class);
		i.putExtra("extra_order_id", orderId);
		from.startActivity(i);
	}
	
	/** 载入事故联系方式 */
	private void loadContacts() {
		// Without a logged-in user no request is sent, so the popup is never built.
		if (AppManager.getInstance().getUserInfo() == null) {
			return;
		}
		AccidentInfoRequest request = new AccidentInfoRequest(orderId);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (isFinishing()) {
					return;
				}
				// The loading view is hidden whether the request succeeded or failed.
				hide();
				// 0 表示成功
				if (result.status == 0) {
					AccidentInfoRequest.AccidentContactsResponse res = (AccidentInfoRequest.AccidentContactsResponse) result;
					popupItems=res.accidentContacts;
					// Stores the contacts first, because the popup's click handlers read them by
					// index later.
					bindPopupTexts();
				} else {
					Toast.makeText(AccidentMultiplePopActivity.this, result.message, Toast.LENGTH_LONG).show();
				}
			}
		});
		HttpManager.execute(request);
	}
	
	private void bindPopupTexts() {
		// Any count other than two leaves both texts empty.
		if(popupItems.size()==2){
			firstText=formatContact(popupItems.get(0));
			secondText=formatContact(popupItems.get(1));
		}
		initPopup();
	}
	
	private String formatContact(Vehicle detail){
		// Builds HTML for Html.fromHtml: vehicleId, then plateNo inside a colored font tag, then
		// brand in parentheses after two spaces; for example "X", "Y", "Z" gives X <font
		// color='#15bdf4'>Y</font>  (Z).
		return detail.vehicleId+" <font color='#15bdf4'>"+detail.plateNo+"</font>"
				+"  ("+detail.brand+")";
	}
}
