/*
 * Shows a panorama web page in a Tencent X5 WebView with a title bar. createIntent packs the title
 * and URL into extras, and onCreate reads them back before initWebView configures the view and
 * loads the URL, then initViews sets the title and back button. The loading indicator is shown
 * before the first load and hidden whenever a page finishes. finish swaps in a blank page before
 * the activity closes.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;

/**
 * 全景图的web页面
 */
public class PanoramaCarWebViewActvity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private String url;
	private String title;
	protected String extraParams = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_panorama);
		Intent intent = getIntent();
		// This field must be set before initWebView runs, because loadPage reads it from there.
		url = intent.getStringExtra(INTENT_EXTRA_WEBVIEW_URL);
		title = intent.getStringExtra(INTENT_EXTRA_TITLE_CONTENT);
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

		clearJavascriptInterfaces();

		WebSettings settings = webView.getSettings();
		// With LOAD_NO_CACHE, every load goes to the network instead of reusing cached content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
				// 用户允许时页面才能定位，不持久化这一授权
				BaseWebViewActvity.askLocationPermission(PanoramaCarWebViewActvity.this, origin, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
					}
				});
			}
		});

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// If the URL extra was missing or empty, loadPage does nothing and no page is requested.
		loadPage(url);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不加载页面
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This also runs for the about:blank page that finish loads.
				hide();
			}
		});
	}

	private void clearJavascriptInterfaces() {
		// The check covers API levels 12 through 16, because 11 < SDK_INT < 17. On any other
		// level, no interface is removed.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 17) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	/**
	 * createIntent and onCreate both use these keys, so the sender's and receiver's keys must stay
	 * the same.
	 */
	private static final String INTENT_EXTRA_WEBVIEW_URL = "webView_url";
	private static final String INTENT_EXTRA_TITLE_CONTENT = "title_content";

	public static Intent createIntent(Context context, String title, String url) {
		Intent intent = new Intent(context, PanoramaCarWebViewActvity.class);
		intent.putExtra(INTENT_EXTRA_TITLE_CONTENT, title);
		intent.putExtra(INTENT_EXTRA_WEBVIEW_URL, url);
		return intent;
	}

	@Override
	public void onClick(View view) {
		// Only the title bar's left button closes the page. Clicks from any other view are
		// ignored.
		if (view.getId() == R.id.ib_title_bar_left) {
			this.finish();
		}
	}

	@Override
	public void finish() {
		// Loading a blank page replaces the panorama page before the activity closes.
		loadPage("about:blank");
		super.finish();
	}

	private void loadPage(String page) {
		// The null check covers calls made before initWebView has assigned the view. Null or empty
		// addresses are skipped and never passed to loadUrl.
		if (webView != null && !TextUtils.isEmpty(page)) {
			webView.loadUrl(page);
		}
	}

}
