/*
 * Hosts a web page in a WebViewEx and links it to native screens. onCreate reads the target URL,
 * extra parameters and a no-params flag from the intent. initWebView then either loads the URL
 * plainly or POSTs an auth query plus those parameters to it. Navigation to "tel:" and "yidu" URLs
 * is handled natively, where the host and path segments pick a WeChat share, a share dialog or
 * another activity. A WeChat auth request started from the page comes back as an EventBus event,
 * and a successful reply runs the page's weChatCash script.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.event.NowUseCarEvent;
import com.soltevel.app.car.entity.event.WeChatAuthEvent;
import com.soltevel.app.car.request.WeixinAuthRequest;
import com.soltevel.app.car.utils.JsCallJavascriptInterface;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.utils.WeChatUtils;
import com.soltevel.app.car.view.ShareDialog;
import com.soltevel.app.car.view.WebViewEx;

import java.util.List;

import cz.msebera.android.httpclient.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewActvity extends BaseActivity implements JsCallJavascriptInterface.JsCallListener {

	/**
	 * State tag sent with the WeChat auth request; onWeChatAuthCodeReceive acts only on events
	 * whose state equals this value, so auth replies started elsewhere are ignored.
	 */
	public static String cashWithdrawTag = "HongBaoTiXian";
	private String requestUrl;
	private WebViewEx webView;
	/**
	 * Appended after the auth query in the POST body; stays empty unless the intent supplies a
	 * non-empty value.
	 */
	protected String params = "";
	protected ImageButton titleBarLeftButton;
	private ShareDialog shareDialog;
	/**
	 * When true the page is fetched with a plain GET, with no auth query or parameters.
	 */
	private boolean noParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_weview);
		// A null or empty URL leaves the WebView without any page, because initWebView skips
		// loading in that case.
		requestUrl = getIntent().getStringExtra("request_code");
        String extra = getIntent().getStringExtra("intent_extra_params");
        noParams = getIntent().getBooleanExtra("webView_no_params", false);
        if (!TextUtils.isEmpty(extra)) {
        	params = extra;
        }
        titleBarLeftButton = (ImageButton) findViewById(R.id.ib_title_bar_left);
		// titleBarLeftButton must already be found here, since onPageFinished toggles its
		// visibility.
		initWebView();
		// Pairs with the unregister in onDestroy; without it onWeChatAuthCodeReceive receives no
		// events.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		showLoading();
		webView = (WebViewEx) findViewById(R.id.wv_content);
		// Caching is off, so each load fetches the page from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The check is strictly greater than Lollipop, so this setting applies only from API 22
		// upward.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setWebChromeClientEx(new WebViewEx.WebChromeClientEx() {
			@Override
			public boolean handleGeolocationPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// The dialog reports the tapped button; only BUTTON_POSITIVE grants the location,
				// and every other button denies it.
				askLocationPermission(BaseWebViewActvity.this, origin, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
					}
				});
				return true;
			}
		});
		if(!TextUtils.isEmpty(requestUrl)){
			if (noParams) {
				webView.loadUrl(requestUrl);
			} else {
				// params is joined to the auth query with no separator, so any separator it needs
				// must be part of params itself.
				webView.postUrl(requestUrl, EncodingUtils.getBytes(AppManager.buildAuthQuery() + params, "base64"));
			}
		}
		JsCallJavascriptInterface jsInterface = new JsCallJavascriptInterface(this);
		jsInterface.setOnJsCallListener(this);
		// The interface reports page calls to this activity as its JsCallListener, which is how
		// the listener methods below are reached.
		webView.addJsInterface(jsInterface, "android_ydyc");
		webView.setWebViewClientEx(new WebViewEx.WebViewClientEx() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				hide();
				// Unless the intent carries "webView_url" equal to 200, the back button is shown
				// only while the WebView has history to go back to.
				if (getIntent().getIntExtra("webView_url", 0) != 200) {
					if (canWebViewGoBack()) {
						titleBarLeftButton.setVisibility(View.VISIBLE);
					} else {
						titleBarLeftButton.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// Returning true keeps the WebView from loading the URL itself; only URLs matching
				// neither branch fall through with false to normal loading.
				boolean ret = true;
				if (url.startsWith("tel:")) { //代表拨打电话
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
					startActivity(intent);
				} else if (!TextUtils.isEmpty("yidu") && Uri.parse(url).getScheme().equalsIgnoreCase("yidu")) {
					handleAppScheme(url);
				} else {
					ret = false;
				}
                return ret;
            }

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}
			
		});
	}
	
	/**
	 * Asks the user whether the page at origin may get the location; answer hears which button
	 * was tapped. The page gets the location only when the user allows it, and only this once.
	 */
	static void askLocationPermission(Context context, String origin, DialogInterface.OnClickListener answer) {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.web_location_prompt, origin))
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, answer)
				.setNegativeButton(R.string.cancel, answer)
				.show();
	}

	protected boolean canWebViewGoBack() {
		return webView.canGoBack();
	}
	
	protected void goBackInWebView() {
		webView.goBack();
	}
	
	protected void loadUrlInWebView(String url) {
		// Calls with an empty URL, or before the WebView is set up, do nothing.
		if (webView != null && !TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
	
	private void handleAppScheme(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		List<String> paths = uri.getPathSegments();
		StringBuilder builder = new StringBuilder();
		builder.append("/");
		builder.append(host);
		for (String path : paths) {
			builder.append("/");
			builder.append(path);
		}
		String fullPath = builder.toString();
		// Matching ignores case; a path that matches no branch does nothing.
		if ("/timeline".equalsIgnoreCase(fullPath)) { // 朋友圈
			// The timeline path passes scene 1 and the friend path passes scene 0.
			shareToWeChat(uri.getFragment(), 1);
		} else if ("/weixin".equalsIgnoreCase(fullPath)) { // 分享给朋友
			shareToWeChat(uri.getFragment(), 0);
		} else if ("/coupon".equalsIgnoreCase(fullPath)) { // 优惠券管理
			// The coupon screen opens only when AppManager holds user info; otherwise the link
			// does nothing.
			if (AppManager.getInstance().getUserInfo() != null) {
				startActivity(CouponActivity.createIntent(this));
			}
		} else if ("/mainpage".equalsIgnoreCase(fullPath)) { // 首页
			startActivity(MainActivity.newFragmentIntent(this, 1));
			// Finishing removes this page from the stack once the main screen is shown.
			finish();
		} else if ("/gosharetogetcoupon".equalsIgnoreCase(fullPath) || "/goshare".equalsIgnoreCase(fullPath)) {
			showShareDialog(uri.getFragment());
		}
	}
	
	private void shareToWeChat(String json, int scene) {
		// The JSON needs non-empty title, content and url; if any is missing nothing is shared,
		// and malformed JSON is only logged.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				String title = object.optString("title");
				String description = object.optString("content");
				String link = object.optString("url");
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(link)) {
					WeChatUtils.shareWebpage(this, "YOUR_WECHAT_APP_ID", scene, link, title, description, R.drawable.logo_share_wechat);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showShareDialog(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				String title = object.optString("title");
				String description = object.optString("content");
				String link = object.optString("url");
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(link)) {
					// The dialog is built once from the first valid payload; later calls show that
					// same dialog even if their payload differs.
					if (shareDialog == null) {
						shareDialog = new ShareDialog.Builder(this).setTitle(title)
								.setDescription(description).setUrl(link).build();
					}
					if (!shareDialog.isShowing()) {
						shareDialog.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onShareToWeChat(String jsonStr) {
	}

	@Override
	public void onCouponChosen(String couponId, String couponName, double money) {
		// These extras reach the caller only if it started this activity for a result; finish then
		// returns to it.
		Intent intent = new Intent();
		intent.putExtra("intent_coupon_id", couponId);
		intent.putExtra("intent_coupon_name", couponName);
		intent.putExtra("intent_coupon_money", money);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onWeChatCashAuth() {
		WeChatUtils.sendAuthRequest(this, cashWithdrawTag);
	}

	@Override
	public void onNowUseCarClicked() {
		// If ChooseCarActivity is active it is notified by event instead of a new main screen
		// being opened; either way this page closes.
		if (ChooseCarActivity.active) {
			EventBus.getDefault().post(new NowUseCarEvent());
		} else {
			startActivity(MainActivity.newFragmentIntent(this, 1));
		}
		finish();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWeChatAuthCodeReceive(WeChatAuthEvent event) {
		// Events that arrive while the activity is finishing, or that carry a different state, are
		// ignored.
		if (!this.isFinishing() && cashWithdrawTag.equals(event.payload.state)) {
			WeChatAuthEvent.WeChatAuthPayload authPayload = event.payload;
			WeixinAuthRequest request = new WeixinAuthRequest(authPayload.code);
			ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					ToastUtils.showShortText(result.message, BaseWebViewActvity.this.getApplicationContext());
					if (result.status == 0 && webView != null) {
						webView.loadUrl("javascript:weChatCash()");
					}
				}
			});
			HttpManager.execute(request);
		}
	}

}
