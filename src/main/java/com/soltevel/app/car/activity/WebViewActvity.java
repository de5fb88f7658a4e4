/*
 * Shows a web page under a title bar that callers can configure. Three factory methods build the
 * launching intent: plain title and URL; title and URL with a "webView_url" marker and the
 * "webView_no_params" flag; or title and URL with extra params. onCreate sets up the title bar and
 * adds a right-hand button, either for the parking charge page or for any "webView_right_text".
 * Tapping that button opens another instance of this screen on a rule page. Back steps through web
 * history before closing, and a positive "webView_url" marker returns RESULT_OK to the caller.
 * finish blanks the page first.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.ServerUrls;

/**
 * 嵌入式网页加载界面
 */
public class WebViewActvity extends BaseWebViewActvity implements View.OnClickListener{

	private String title;
	private TextView titleView;
	private String rightText;

	/**
	 * The URL travels under the "request_code" key, as it does in all three factory methods.
	 */
	public static Intent createIntent(Context context, String title, String url){
		Intent intent = new Intent(context, WebViewActvity.class);
		intent.putExtra("title_content", title);
		intent.putExtra("request_code", url);
		return intent;
	}
	/**
	 * 加载网页，带 webView_url 标识，不附加参数
	 */
	public static Intent createIntentWithUrl(Context context, String title, String url,int webView_Url){
		Intent intent = new Intent(context, WebViewActvity.class);
		intent.putExtra("title_content", title);
		intent.putExtra("request_code", url);
		intent.putExtra("webView_url", webView_Url);
		intent.putExtra("webView_no_params", true);
		return intent;
	}

	/**
	 * 加载网页，附带额外参数
	 */
	public static Intent createIntentWithParams(String params, Context context, String title, String url){
		Intent intent = new Intent(context, WebViewActvity.class);
		intent.putExtra("intent_extra_params", params);
		intent.putExtra("title_content", title);
		intent.putExtra("request_code", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title_content");
		// No factory method here sets "webView_right_text"; when it is null or empty, the
		// right-button setup below is skipped.
		rightText=getIntent().getStringExtra("webView_right_text");
		//初始化WebView
		initWebView();
	}

	private void initWebView() {
		//title
		titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		
		titleBarLeftButton.setOnClickListener(this);
		View webCloseLayout = findViewById(R.id.ib_title_bar_left_close);
		webCloseLayout.setOnClickListener(this);
		
		//收费标准右侧说明按钮
		if (getResources().getString(R.string.optional_Parkingcharge).equals(title)) {
			TextView rightView = (TextView) findViewById(R.id.tv_title_bar_right);
			rightView.setVisibility(View.VISIBLE);
			rightView.setTextColor(getResources().getColor(R.color.c0));
			rightView.setText(R.string.optional_charging_rule);
			rightView.setOnClickListener(this);
		}
		
		// Runs after the parking check, so when both apply, the text from rightText replaces the
		// charging-rule text.
		if (!TextUtils.isEmpty(rightText)) {
			TextView rightView = (TextView) findViewById(R.id.tv_title_bar_right);
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(rightText);
			rightView.setOnClickListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Marker 200 closes at once, skipping both web history and the result set below.
		if (200 == getIntent().getIntExtra("webView_url", 0)) {
			finish();
		}else {
			 if(canWebViewGoBack()) {
				goBackInWebView();
			} else {
			// Any positive marker, for example 100, returns RESULT_OK with "request" set to
			// "webView_url". The default of 0, used when the extra is absent, returns no result.
			if(getIntent().getIntExtra("webView_url", 0)>0){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("request", "webView_url");
				setResult(RESULT_OK, resultIntent);
			}
			finish();
		}
	}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.ib_title_bar_left_close == id) {
			if(getIntent().getIntExtra("webView_url", 0)>0){
				// The close button returns RESULT_OK for any positive marker, including 200, but
				// without a data intent.
				setResult(RESULT_OK);
			}
			finish();
		} else if (R.id.ib_title_bar_left == id) {
			if (canWebViewGoBack()) {
				goBackInWebView();
			} else {
				finish();
			}
		} else if (R.id.tv_title_bar_right == id) {
			// Only the member-rule text opens the member rule page; any other right-hand text,
			// including the parking case, opens the parking help page.
			if (getString(R.string.user_center_member_rule).equals(rightText)) {
				startActivity(WebViewActvity.createIntent(WebViewActvity.this, getResources()
						.getString(R.string.user_center_member_rule),
						ServerUrls.getApiUrl() + getString(R.string.html_url_member_rule)));
			}else {
				startActivity(WebViewActvity.createIntent(WebViewActvity.this, getResources()
						.getString(R.string.optional_charging_rule),
						ServerUrls.getApiUrl() + getString(R.string.help_parking_url)));
			}
		}
	}

	@Override
	public void finish() {
		// Replaces the page with a blank one before the activity closes; every close path in this
		// class ends here.
		loadUrlInWebView("about:blank");
		super.finish();
	}
}
