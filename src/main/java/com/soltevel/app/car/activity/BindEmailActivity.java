/*
 * Lets the user enter an email address and ask the server to send a verification mail, either to
 * bind a new address or, when the cached user's emailStatus is 2, to change it. The send button in
 * the title bar calls requestEmailCode, whose callback shows the server message in a reused dialog
 * and then reloads the cached user info from the server. Leaving through the back arrow or the
 * back key can first open the main screen, when the intent flags it.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.request.EmailValidateRequest;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.SingleButtonDialog;

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {

	private TextView sendButton;
	private EditText emailInput;
	/**
	 * When true the send button starts disabled, and the text watcher enables it once the input
	 * differs from the already verified address.
	 */
	private boolean isAuthRequired;
	
	private BaseDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews() {
		setContentView(R.layout.activity_bind_email);
		// initTitleBar must run before the isAuthRequired block below, because it is what assigns
		// sendButton.
		initTitleBar();
		emailInput = (EditText) findViewById(R.id.et_email);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("intent_eamil"))) {
			emailInput.setText(getIntent().getStringExtra("intent_eamil"));
		}
		isAuthRequired = getIntent().getBooleanExtra("intent_auth", false);
		if (isAuthRequired) {
			sendButton.setEnabled(false);
			sendButton.setTextColor(getResources().getColor(R.color.right_button_not_enabled));
		} else {
			sendButton.setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg_color));
			sendButton.setTextColor(getResources().getColor(R.color.c0));
		}
		emailInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button stays disabled only while the input equals the cached email and that
				// email has emailStatus 2; any other text, empty included, enables it, and
				// requestEmailCode then rejects empty input.
				if (isAuthRequired && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().email) 
						&& AppManager.getInstance().getUserInfo().emailStatus == 2
						&& s.toString().equals(AppManager.getInstance().getUserInfo().email)) {
					sendButton.setEnabled(false);
					sendButton.setTextColor(getResources().getColor(R.color.right_button_not_enabled));
				} else {
					sendButton.setEnabled(true);
					sendButton.setTextColor(getResources().getColor(R.color.c0));
				}
			}
		});
	}
	
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		if (AppManager.getInstance().getUserInfo().emailStatus == 2) {
			titleView.setText(R.string.change_email);
		} else {
			titleView.setText(R.string.bind_email_title);
		}
		sendButton = (TextView) findViewById(R.id.tv_title_bar_right);
		sendButton.setTextColor(getResources().getColor(R.color.c0));
		sendButton.setText(R.string.send);
		sendButton.setOnClickListener(this);
	}
	
	/**
	 * The extra key intent_eamil must match the spelling initViews reads back.
	 */
	public static Intent createIntent(Context context, String email, boolean requiredAuth) {
		Intent intent = new Intent(context, BindEmailActivity.class);
		intent.putExtra("intent_eamil", email);
		intent.putExtra("intent_auth", requiredAuth);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			// intent_need_to_main is not set by createIntent; only when it is present and true
			// does leaving open the main screen first.
			if (getIntent().getBooleanExtra("intent_need_to_main", false)) {
				returnToMain();
			}
			finish();
			break;
			
		case R.id.tv_title_bar_right:
			requestEmailCode(AppManager.getInstance().getUserInfo().emailStatus == 2 ? "change" : "bind");
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("intent_need_to_main", false)) {
			returnToMain();
		}
		finish();
	}
	
	/**
	 * Picks the main screen tab from orderStatus: 0 gives index 2, 1 gives index 3, and any other
	 * value keeps index 1.
	 */
	private void returnToMain() {
		int currentIndex = 1;
		int orderStatus = AppManager.getInstance().getUserInfo().orderStatus;
		if (orderStatus == 0) {
			currentIndex = 2;
		} else if (orderStatus == 1) {
			currentIndex = 3;
		}
		startActivity(MainActivity.newFragmentIntent(this, currentIndex));
	}
	
	private void requestEmailCode(final String status) {
		// The input is trimmed, so text made only of spaces counts as empty and produces only the
		// error toast.
		final String email = emailInput.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, R.string.user_center_email_error, Toast.LENGTH_LONG).show();
		} else {
			EmailValidateRequest request = new EmailValidateRequest(email, status);
			ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					// Runs whatever the response status, so the message dialog is shown and the
					// cached user info is reloaded after failures too.
					if (!BindEmailActivity.this.isFinishing()) {
						BindEmailActivity.this.hide();
						sendButton.setText(R.string.resend);
						showMessageDialog(result.message);
						refreshUserInfo(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey);
					}
				}
			});
			HttpManager.execute(request);
			// The loading indicator is shown after the request is queued and hidden again in the
			// callback.
			showLoading();
		}
	}
	
	private void refreshUserInfo(String uid, String key) {
		CustomerInfoRequest request = new CustomerInfoRequest(uid, key);
		ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// Only a successful response replaces the cached user info; a failure keeps the
				// old copy.
				if (result.status == 0) {
					CustomerInfoRequest.CustomerInfoResult customerResult = (CustomerInfoRequest.CustomerInfoResult) result;
					AppManager.getInstance().setUserInfo(customerResult.customer);
				}
			}
		});
		HttpManager.execute(request);
	}
	
	private void showMessageDialog(String message) {
		// The dialog is built once; its content is replaced on every call, so repeated sends reuse
		// the same dialog.
		if (dialog == null) {
			dialog = new SingleButtonDialog.Builder(this).setGravity(Gravity.CENTER).
					setContent(message).setButtonRes(R.string.confirm, new SingleButtonDialog.ButtonClickListener() {
						
						@Override
						public void onClick() {
							dialog.dismiss();
						}
					}).build();
		}
		((SingleButtonDialog)dialog).setContent(message);
		dialog.show();
	}
}
