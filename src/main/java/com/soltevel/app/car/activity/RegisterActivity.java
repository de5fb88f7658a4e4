/*
 * Registers a phone number with two server requests and then routes the new user onward. A tap on
 * get-code validates the number and sends a RegisterRequest with "register"; on success
 * SendCodeCallback toasts, starts a 60-second countdown that holds the button disabled, and
 * focuses the code field. A tap on register requires the agreement checkbox and a valid number,
 * copies the code field into referralCode and sends a "check_code" request carrying the push
 * registration id. RegisterRequestCallback then stores that id and calls navigateNext. Text
 * watchers keep the register button, the clear button and the phone prefix in step with what is
 * typed.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.ResponseResult;
import com.umeng.message.PushAgent;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.RegisterRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/** 注册方式 短信 */
	private String registerType = "register";

	/** 电话号码 输入框 */
	EditText phoneInput;

	/** 验证码 输入框 */
	EditText codeInput;

	/** 获取验证码 按钮 */
	TextView getCodeButton;

	/** 注册 按钮 */
	TextView registerButton;

	/** ImageButton 清除内容 */
	ImageButton clearButton;

	/** 注册须知 */
	private CheckBox agreementCheck;

	/** 验证码 */
	private String referralCode = "";

	String phoneNumber;

	/** 倒计时 */
	CountDownTimer countDownTimer;

	/**
	 * 创建一个Intent
	 * 
	 * @param context
	 *            context
	 * @return Intent
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, RegisterActivity.class);
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobileNumber
	 *            号码
	 */
	private void sendCode(String mobileNumber) {
		// The loading indicator shown once the request is sent is hidden again in
		// SendCodeCallback, whatever the status.
		RegisterRequest request = new RegisterRequest(mobileNumber,
				registerType, "register", phoneNumber,
				referralCode);
		new ApiResponseHandler(request, new SendCodeCallback(this));
		HttpManager.execute(request);
		showLoading();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// initViews sets the content view itself, so onCreate only needs to call it; every
		// findViewById below depends on this.
		setContentView(R.layout.register_activity);
		initNavButtons();

		phoneInput = (EditText) findViewById(R.id.phone_number_edt);
		codeInput = (EditText) findViewById(R.id.authentication_code_edt);
		getCodeButton = (TextView) findViewById(R.id.get_auth_code_btn);
		getCodeButton.setOnClickListener(this);

		registerButton = (TextView) findViewById(R.id.register_action_btn);
		registerButton.setOnClickListener(this);

		// 注册须知
		agreementCheck = (CheckBox) findViewById(R.id.agreement_ckb);
		findViewById(R.id.agreement_txt).setOnClickListener(this);

		// The register button is enabled exactly when the code field holds at least one character.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int textLength = s.length();
				if (textLength == 0) {
					registerButton.setEnabled(false);
				} else {
					registerButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		codeInput.addTextChangedListener(watcher);

		// The timer runs 60000 ms with 1000 ms ticks, and each tick shows whole seconds left
		// through the get_code_timer format, e.g. 42700 ms left shows 42. onFinish restores the
		// label and re-enables the button. It is only started by SendCodeCallback after a
		// successful send.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				int second = (int) (millisUntilFinished / 1000);
				String counter = getResources().getString(
						R.string.get_code_timer);
				getCodeButton.setText(String.format(counter, second));
				getCodeButton.setEnabled(false);
			}

			@Override
			public void onFinish() {
				getCodeButton.setText(R.string.get_auth_code_btn_txt);
				getCodeButton.setEnabled(true);
			}
		};

		// 清除按钮
		clearButton = (ImageButton) findViewById(R.id.clear_btn);
		clearButton.setOnClickListener(this);

		// 去除电话号码前面的86
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int count,
					int after) {
				// Reads the field itself rather than s; the clear button is shown only while the
				// field holds text.
				String number = phoneInput.getText().toString();
				if (TextUtils.isEmpty(number)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
				// A leading "+86" or "086" is cut off, e.g. "+86555" becomes "555". setText fires
				// this watcher again, which strips again only if another such prefix follows, and
				// the cursor is moved to the end of the shortened text.
				if (!TextUtils.isEmpty(number)
						&& (number.startsWith("+86") || number
								.startsWith("086"))) {
					number = number.substring(3);
					phoneInput.setText(number);
					Editable editable = phoneInput.getText();
					phoneInput.setSelection(editable.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the clear button; gaining it shows the button only if
				// the number is non-empty.
				if (hasFocus) {
					String number = phoneInput.getText().toString();
					if (TextUtils.isEmpty(number)) {
						clearButton.setVisibility(View.GONE);
					} else {
						clearButton.setVisibility(View.VISIBLE);
					}
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		showKeyboard();
	}

	/**
	 * 注册账号
	 * 
	 * @param mobileNumber
	 *            手机号码
	 */
	private void register(String mobileNumber) {
		// An empty push registration id is turned into null before it goes into the request and
		// callback; the callback saves the id only when it is non-empty.
		String deviceToken = PushAgent.getInstance(this).getRegistrationId();
		if (TextUtils.isEmpty(deviceToken)) {
			deviceToken = null;
		}
		RegisterRequest request = new RegisterRequest(mobileNumber,
				registerType, "check_code",
				phoneNumber, referralCode, deviceToken);
		// The loading shown after this request is hidden in RegisterRequestCallback for both
		// outcomes.
		new ApiResponseHandler(request, new RegisterRequestCallback(this, deviceToken));
		HttpManager.execute(request);
		showLoading();
	}

	/**
	 * 初始化按钮
	 */
	private void initNavButtons() {
		findViewById(R.id.home_action_btn).setOnClickListener(this);
		findViewById(R.id.login_action_btn).setOnClickListener(this);
	}

	/**
	 * 跳转到下一步
	 */
	final void navigateNext() {

		// 驾照是否认证
		if (AppManager.getInstance().isDrivingLicenseAuthed()) {

			// 是否需要上传信用卡证件信息
			if (!AppManager.getInstance().isCreditCardInfoRequired()) {
				// Reached only when the license is authed and no credit-card info is required;
				// otherwise the credit-card upload screen opens, or the license auth screen when
				// not authed, each created with true.
				Intent intent = MainActivity.newDefaultIntent(this);
				startActivity(intent);
			} else {
				startActivity(CreditCardIdentityInfoUploadActivity.createIntent(this, true));
			}
		} else {
			startActivity(DrivingLicenseAuthActivity
					.createIntent(this,true));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens HomeActivity, finishes and consumes the key; every other key returns
		// false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(HomeActivity.createIntent(this));
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 显示输入法
	 */
	private void showKeyboard() {
		// The phone field is made focusable and focused so the soft keyboard targets it.
		phoneInput.setFocusable(true);
		phoneInput.setFocusableInTouchMode(true);
		phoneInput.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) phoneInput
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(phoneInput, 0);

		// A second show request with SHOW_FORCED runs 998 ms later on a java.util.Timer thread,
		// after the immediate request above.
		new Timer().schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) phoneInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneInput,
						InputMethodManager.SHOW_FORCED);
			}
		}, 998);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.home_action_btn) {
			startActivity(HomeActivity.createIntent(this));
			finish();
		} else if (id == R.id.login_action_btn) {
			startActivity(LoginActivity.newIntent(this));
			finish();
		} else if (id == R.id.get_auth_code_btn) {
			String phone = phoneInput.getText().toString();
			// A code is requested only for a number FormatUtils.isValidPhone accepts; otherwise a toast is
			// shown.
			if (FormatUtils.isValidPhone(phone)) {
				sendCode(phone);
			} else {
				Toast.makeText(this, R.string.auth_code_txt, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == R.id.register_action_btn) {
			// The agreement check comes first, so an unchecked box blocks registration even with a
			// valid number.
			if (!agreementCheck.isChecked()) {
				Toast.makeText(this, R.string.register_agreement_alert,
						Toast.LENGTH_SHORT).show();
			} else {
				String phone = phoneInput.getText().toString();
				if (FormatUtils.isValidPhone(phone)) {
					// The typed code is stored in referralCode before register puts it into the
					// request.
					referralCode = codeInput.getText().toString();
					register(phone);
				} else {
					Toast.makeText(this, R.string.auth_code_txt,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (id == R.id.agreement_txt) {
			// The agreement page URL is the API base from ServerUrls followed by the
			// url_remaining_agreement string.
			startActivity(WebViewActvity.createIntent(this,
					getString(R.string.website_settings_agreement),
					ServerUrls.getApiUrl()
							+ getString(R.string.url_remaining_agreement)));
		} else if (id == R.id.clear_btn) {
			// Clearing the text fires the phone watcher, which then hides the clear button.
			phoneInput.setText("");
		}
	}

	/** 验证码请求结果: 成功后开始倒计时 */
	private static class SendCodeCallback implements ResponseResult.ResultCallback {
		/**
		 * Held weakly so a pending request does not keep the activity reachable; results that
		 * arrive after it is gone or finishing are dropped.
		 */
		private final WeakReference<RegisterActivity> ref;

		SendCodeCallback(RegisterActivity activity) {
			ref = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void onResult(ResponseResult result) {
			RegisterActivity activity = ref.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.hide();
			// Status 0 counts as success; any other status shows the server's message.
			if (result.status == 0) {
				Toast.makeText(activity, R.string.main_login_message_sent, Toast.LENGTH_SHORT).show();
				activity.countDownTimer.start();
				activity.codeInput.requestFocus();
			} else {
				Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 注册请求结果: 成功后保存推送token并跳转 */
	private static class RegisterRequestCallback implements ResponseResult.ResultCallback {
		private final WeakReference<RegisterActivity> ref;
		private final String deviceToken;

		RegisterRequestCallback(RegisterActivity activity, String deviceToken) {
			ref = new WeakReference<RegisterActivity>(activity);
			this.deviceToken = deviceToken;
		}

		@Override
		public void onResult(ResponseResult result) {
			RegisterActivity activity = ref.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.hide();
			// On status 0 the token captured when the request was built is saved, navigateNext
			// opens the next screen, and this one finishes; other statuses only toast the message.
			if (result.status == 0) {
				if (!TextUtils.isEmpty(deviceToken)) {
					AppManager.getInstance().saveDeviceToken(deviceToken);
				}
				activity.navigateNext();
				activity.finish();
			} else {
				Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
