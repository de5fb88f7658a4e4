/*
 * Opens a URL in a Tencent SDK WebView by POST, sending the app's auth query with the intent's
 * extra parameters appended as the body. onCreate reads the URL, title and parameters, sets up the
 * WebView and posts at once, then fills the title bar. The loading indicator shown at setup is
 * hidden when the page finishes loading.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;

public class PanoramaWebViewActvity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private String url;
	private String title;
	protected String extraParams = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_panorama);
		Intent intent = getIntent();
		url = intent.getStringExtra(INTENT_EXTRA_WEBVIEW_URL);
		title = intent.getStringExtra(INTENT_EXTRA_TITLE_CONTENT);
		// Overwrites the empty default with whatever the caller passed, null included.
		extraParams = intent.getStringExtra(INTENT_EXTRA_PARAMS);
		initWebView();

		initViews();
	}

	private void initViews() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		showLoading();
		webView = (WebView) findViewById(R.id.wv_content);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hide();
			}
		});
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Body is the auth query from AppManager followed directly by extraParams, so the caller
		// must supply any separator.
		String postDatas = AppManager.buildAuthQuery() + extraParams;
		// postUrl sends the bytes as a POST body to the URL instead of a plain GET.
		webView.postUrl(url, cz.msebera.android.httpclient.util.EncodingUtils.getBytes(postDatas, "base64"));
	}

	private static final String INTENT_EXTRA_WEBVIEW_URL = "webView_url";
	private static final String INTENT_EXTRA_TITLE_CONTENT = "title_content";
	private static final String INTENT_EXTRA_PARAMS = "intent_extra_params";

	/**
	 * Unlike the other screens' factories, the params string comes first, before the context.
	 */
	public static Intent createIntent(String params, Context context, String title, String url) {
		Intent intent = new Intent(context, PanoramaWebViewActvity.class);
		intent.putExtra(INTENT_EXTRA_PARAMS, params);
		intent.putExtra(INTENT_EXTRA_TITLE_CONTENT, title);
		intent.putExtra(INTENT_EXTRA_WEBVIEW_URL, url);
		return intent;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ib_title_bar_left) {
			this.finish();
		}
	}
}
