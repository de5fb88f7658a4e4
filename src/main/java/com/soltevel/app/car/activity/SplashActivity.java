/*
 * Runs the launch screen: in test builds it first asks for a server environment, then restores a
 * saved login by fetching customer info, walks the user through location and storage permission
 * prompts, and may show a cached splash ad with a countdown. After that it opens the guide, home,
 * main or a shared H5 page. Most control passes through handler messages: the ad countdown, skip
 * tap, timeouts and failed image loads all end in jumpMessage, which sets readyToNavigate and
 * calls tryNavigate. tryNavigate leaves only once login is no longer requesting, and the login
 * callback calls it too, so whichever finishes last moves on. Settings dialogs and denials set
 * recheckOnResume so onResume re-runs the location check.
 */
package com.soltevel.app.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.LocationServiceUtils;
import com.base.sdk.util.NetworkUtils2;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.umeng.analytics.MobclickAgent;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.ShareInfo;
import com.soltevel.app.car.request.AdShowRequest;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.KeyboardUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog.OnLeftClickListener;
import com.soltevel.app.car.view.TwoButtonDialog.OnRightClickListener;

import permissions.dispatcher.PermissionRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The 2-second timeout is armed before the request is sent, so a silent server still leads to
	 * navigation, and the callback cancels it. On success loadSplashAd runs before updateSplash,
	 * so it works from the ad cached by an earlier launch. On failure the cached ad JSON is
	 * deleted first, so loadSplashAd finds no cache and schedules a plain 2-second jump.
	 */
	void requestIconConfig() {
		handler.sendEmptyMessageDelayed(timeoutMessage, splashDelayMillis);
		AdShowRequest request = new AdShowRequest();

		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult response) {
				handler.removeMessages(timeoutMessage);
				if (response.status == 0) {
					AdShowRequest.AdShowResponse res = (AdShowRequest.AdShowResponse) response;
					loadSplashAd();
					// 保存闪屏
					AppManager.getInstance().updateSplash(res.ad);
				} else {
					AppManager.getInstance().getPrefs().edit().remove("com.soltevel.app.car.splash.icon.json").commit();
					loadSplashAd();
				}
			}
		});
		HttpManager.execute(request);
	}

	/**
	 * Sets the flag that makes onResume run checkLocationService again, then shows the
	 * read-permission toast.
	 */
	void onStorageDenied() {
		recheckOnResume = true;
		showFileReadError();
	}

	/**
	 * cancel or proceed hands the user's choice back to the pending PermissionRequest; the dialog
	 * itself changes no permission.
	 */
	void showStoragePermissionRationale(final PermissionRequest eventMessage) {
		new TwoButtonDialog.Builder(this).setTitle("温馨提示")
				.setContent("示例出行需要使用存储权限 ").setLeftButton("拒绝", new OnLeftClickListener() {
					@Override
					public void onClick() {
						eventMessage.cancel();

					}
				}).setRightButton("允许", new OnRightClickListener() {

					@Override
					public void onClick() {
						eventMessage.proceed();

					}
				}).create().show();
	}

	/**
	 * recheckOnResume is set before offering the app-details settings page, so when the user comes
	 * back onResume restarts the chain from the location check.
	 */
	void showSdCardPermissionRationale() {
		recheckOnResume = true;
		new TwoButtonDialog.Builder(this).setTitle("温馨提示")
				.setContent("请前往应用详情页面允许示例出行SD卡读取权限")
				.setLeftButton("拒绝", new OnLeftClickListener() {

					@Override
					public void onClick() {
						showFileReadError();
					}
				}).setRightButton("去手动设置", new OnRightClickListener() {
					@Override
					public void onClick() {
						Intent i = IntentUtils.getAppDetailsSettingsIntent(getPackageName());
						startActivity(i);
					}
				})
				.create().show();
	}

	private void showFileReadError() {
        ToastUtils.showLongText("获取文件读取权限失败", getApplicationContext());
    }

	/**
	 * waitingForLocation gates the listener so only the first fix after this call is acted on. The
	 * timeout sends jumpMessage if no fix arrives within 2 seconds, and the listener cancels it
	 * when one does.
	 */
	void startLocating() {
		waitingForLocation = true;
		MainApp.getInstance().startLocation();
		// 超时
		handler.sendEmptyMessageDelayed(timeoutMessage, splashDelayMillis);
	}

	/**
	 * Same pattern as the storage rationale: the buttons only cancel or proceed the pending
	 * location PermissionRequest.
	 */
	void  showLocationRationale(final PermissionRequest eventMessage){
		new TwoButtonDialog.Builder(this).setTitle("友情提示")
				.setContent("示例出行需要位置权限").setLeftButton("拒绝", new OnLeftClickListener() {
					@Override
					public void onClick() {
							eventMessage.cancel();

					}
				}).setRightButton("允许", new OnRightClickListener() {

					@Override
					public void onClick() {
						eventMessage.proceed();

					}
				}).create().show();
	}

	/**
	 * The dialog is built once and reused on later calls. recheckOnResume makes onResume re-run
	 * checkLocationService after the user returns from location settings, so turning location on
	 * continues to the permission request.
	 */
	private void showLocationServiceDialog() {
		recheckOnResume = true;
		if (null == locationDialog) {
			locationDialog = new TwoButtonDialog.Builder(this)
					.setGravity(Gravity.CENTER)
					.setContent("请开启位置服务并允许示例出行定位权限")
					.setLeftButton(R.string.cancel, new OnLeftClickListener() {
						@Override
						public void onClick() {
							if (locationDialog != null && locationDialog.isShowing()) {
								locationDialog.dismiss();
							}
						}
					})
					.setRightButton("去设置", new OnRightClickListener() {
						@Override
						public void onClick() {
							LocationServiceUtils.openLocationSettings(SplashActivity.this);
							locationDialog.dismiss();
						}
					}).create();
		}
		locationDialog.show();
	}
	/**
	 * Returning from the app-details settings page repeats the location check through
	 * recheckOnResume. The left button only shows the error toast.
	 */
	void  showLocationPermissionMissing(){
		recheckOnResume = true;
			 new TwoButtonDialog.Builder(this)
					.setTitle("友情提示")
					.setContent("示例出行缺少定位权限 请前往设置权限打开所需权限")
			 .setLeftButton("拒绝", new OnLeftClickListener() {

				 @Override
				 public void onClick() {
					 showLocationError();
				 }
			 })
			 .setRightButton("去手动设置", new OnRightClickListener() {
				 @Override
				 public void onClick() {
					 Intent i = IntentUtils.getAppDetailsSettingsIntent(getPackageName());
					 startActivity(i);
				 }
			 })
			 .create().show();
	}
	void onLocationServiceError(){
		recheckOnResume = true;
		showLocationError();
	}
	/**
	 * Re-reads intent_save from getIntent, which still returns the launch intent because nothing
	 * here calls setIntent.
	 */
	private void showLocationError() {
		ToastUtils.showLongText("系统定位异常", this);
		fromSaveIntent = getIntent().getBooleanExtra("intent_save", false);
	}

	private void registerLocationListener() {
		locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// 收到定位
				if (!SplashActivity.this.isFinishing() && bdLocation != null && waitingForLocation) {
					// Clearing the flag, unregistering and removing the timeout together mean this
					// fix is handled once and the timeout can no longer send a second jump.
					waitingForLocation = false;
					MainApp.getInstance().locationClient.unRegisterLocationListener(locationListener);
					handler.removeMessages(timeoutMessage);
					// 接收到定位请求
					if (Intent.ACTION_VIEW.equals(getIntent().getAction()) || fromSaveIntent) {
						// Deep links (ACTION_VIEW) and intent_save launches navigate at once,
						// skipping the storage request and splash ad. Other launches go on to the
						// storage permission request.
						handler.sendEmptyMessage(jumpMessage);
					} else {
						SplashPermissions.requestStoragePermission(SplashActivity.this);
					}
				}
			}
		};
		MainApp.getInstance().locationClient.registerLocationListener(locationListener);
	}

	private void loadSplashAd() {


		// 判断有没有缓存
		String adJson = AppManager.getInstance().getPrefs().getString("com.soltevel.app.car.splash.icon.json", "");
		// The cache is the ad JSON in prefs; an empty string means no cached ad and leaves adInfo
		// as it was.
		if (!TextUtils.isEmpty(adJson)) {
			adInfo = new ShareInfo();
			try {
				JSONObject adObject = new JSONObject(adJson);
				adInfo.shareId = adObject.optString("id");
				adInfo.showCount = adObject.optInt("show_count", 0);
				adInfo.imgUrl = adObject.optString("img_url");
				adInfo.h5Url = adObject.optString("h5_url");
				adInfo.h5Title = adObject.optString("h5_title");
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed cache leaves adInfo null, which keeps path empty below and so skips
				// the ad.
				adInfo = null;
			}

		}
		String path = "";
		if (adInfo != null && !TextUtils.isEmpty(adInfo.shareId)) {
			// The image is looked up by ad id under UserAuthActivity.headDir; no id means no path.
			path = UserAuthActivity.headDir + "/splash_file_name" + adInfo.shareId + ".jpg";
		}
		// The stored count only applies to the day it was saved; a different or missing date
		// resets it to 0.
		showCount = AppManager.getInstance().getPrefs().getInt("com.soltevel.app.car.splash.icon.count", 0);
		String savedDate = AppManager.getInstance().getPrefs().getString("com.soltevel.app.car.splash.save.time", "");
		String today = FormatUtils.formatChineseDate(System.currentTimeMillis());
		if (TextUtils.isEmpty(savedDate) || !savedDate.equals(today)) {
			showCount = 0;
		}


		// path is tested first, so adInfo.showCount is read only when adInfo is non-null. Example:
		// cached show_count 3 and a count of 2 saved today gives 2 < 3, so the ad shows;
		// showAdMessage then stores 3, and later launches that day skip it. splashShowing also
		// suppresses the ad.
		if (!TextUtils.isEmpty(path) && new File(path).exists() && !AppManager.getInstance().splashShowing && showCount < adInfo.showCount) {
			// 文件存在
			//跳转广告
			ImageLoader.getInstance().displayImage("File://" + path, adImage, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed or cancelled load hides the ad and jumps at once, without the
					// 2-second wait.
					handler.sendEmptyMessage(jumpMessage);
					adLayout.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// The layout becomes visible only after the bitmap is loaded; showAdMessage
					// starts the countdown.
					handler.sendEmptyMessage(showAdMessage);
					adLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					handler.sendEmptyMessage(jumpMessage);
					adLayout.setVisibility(View.GONE);
				}
			});
		} else {
            // No ad to show gives a plain 2-second splash.
            handler.sendEmptyMessageDelayed(jumpMessage, splashDelayMillis);
		}
	}

	/**
	 * Set by dialogs and denial paths; onResume consumes it to repeat checkLocationService once.
	 */
	private boolean recheckOnResume;
	// 欢迎页面
	private View adLayout;
	private ImageView adImage;
	// 倒计时
	private TextView countdownText;
	// 跳转
	private final int jumpMessage = 0x267;
	// 显示广告
	private final int showAdMessage = 0x268;
	// 倒计时
	private final int countdownMessage = 0x269;
	// 超时
	private final int timeoutMessage = 0x26a;
	// 再次重试
	private final int retryMessage = 0x26b;
	/**
	 * Shared by the plain splash jump, the location timeout and the ad-request timeout.
	 */
	private final long splashDelayMillis = 2*1000;
	// 间隔多少毫秒
	private final int tickMillis = 1000;
	/**
	 * Login progress. tryNavigate waits while it is requesting; the other three values pick the
	 * destination.
	 */
	private enum RequestState {
		requestNotLogin,
		requesting,
		requestFailed,
		requestSuccess
	}
	private RequestState requestState;
	/**
	 * Set only by jumpMessage; together with requestState it forms the two conditions tryNavigate
	 * needs.
	 */
	private boolean readyToNavigate = false;
	ShareInfo adInfo = null;
	/**
	 * Launch-intent flag that, like a deep link, sends the flow past the storage request and
	 * splash ad.
	 */
	private boolean fromSaveIntent;
	private BDLocationListener locationListener;
	private boolean waitingForLocation = false;
	/**
	 * Built lazily by showLocationServiceDialog and kept for reuse.
	 */
	private BaseDialog locationDialog;

	private int showCount;
	/**
	 * How long a shown ad stays up before the countdown jumps.
	 */
	private long adDurationMillis = 3000L;

	private long remainingMillis = 0;
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread building
	 * the activity and handles every message on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (jumpMessage == msg.what) {
				readyToNavigate = true;

				tryNavigate();

			} else if (showAdMessage == msg.what) {
				String time2 = FormatUtils.formatChineseDate(System.currentTimeMillis());
				// A show is counted only once the image has loaded. Today's date and showCount + 1
				// are written, so a count reset to 0 for a new day is stored as 1.
				AppManager.getInstance().getPrefs().edit().putString("com.soltevel.app.car.splash.save.time", time2).commit();
				AppManager.getInstance().getPrefs().edit().putInt("com.soltevel.app.car.splash.icon.count", showCount + 1).commit();

				// Trace: 3000 ms shows "3"; each tick subtracts 1000, showing "2" at 2000, "1" at
				// 1000, then "0" at 0 and sends jumpMessage, so the ad stays about three seconds.
				remainingMillis = adDurationMillis;
				countdownText.setText(remainingMillis / 1000L + "");
				sendEmptyMessageDelayed(countdownMessage, tickMillis);
			} else if (countdownMessage == msg.what) {
					remainingMillis = remainingMillis - tickMillis;
					countdownText.setText(remainingMillis / 1000L + "");
					if (remainingMillis <= 0) {
						handler.removeMessages(countdownMessage);
						handler.sendEmptyMessage(jumpMessage);
					} else {
						sendEmptyMessageDelayed(countdownMessage, tickMillis);
					}
			} else if (timeoutMessage == msg.what) {
				// Both the location and ad-request timeouts end here as an ordinary jump.
				handler.sendEmptyMessage(jumpMessage);
			}

		}
	};

	// 初始化、加载广告，跳转
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarUtils.setStatusBarAlpha(this);
		setContentView(R.layout.activity_splash);
		// Navigation waits for a choice here, since initAndNavigate runs from the click. Index 1
		// calls resetUrls; index 0 keeps the current URLs.
		if (AppConfig.buildType == AppConfig.BuildType.Test) {
			new AlertDialog.Builder(this).setTitle("HI 请选择一个环境类型").setSingleChoiceItems(new String[]{"测试", "预发布"},
					-1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i) {
						case 1:
							ServerUrls.resetUrls();
							break;
						default:
							break;
					}
					dialogInterface.dismiss();
					initAndNavigate();
				}
			}).create().show();
		}else {
			initAndNavigate();
		}
	}

	private void initAndNavigate(){
		// Read before anything else so the location listener and tryNavigate paths see it.
		fromSaveIntent = getIntent().getBooleanExtra("intent_save", false);
		// 初始化View
		initViews();
		registerLocationListener();
		MobclickAgent.enableEncrypt(true);
		MobclickAgent.openActivityDurationTrack(false);
		boolean networkAvailable = NetworkUtils2.isNetworkAvailable(this);
		// Without network only the toast is shown; login, location and the ad flow are not started
		// from here.
		if (!networkAvailable) {
			Toast.makeText(this, R.string.err_tips_network_unavailable, Toast.LENGTH_LONG).show();
		}else {
			String uid = AppManager.getInstance().getUid();
			String userKey = AppManager.getInstance().getUserKey();
			if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userKey)) {
				requestState = RequestState.requestNotLogin;
				String action = getIntent().getAction();
				// Not-logged-in deep links and intent_save launches skip the location and storage
				// checks and jump after the 2-second splash.
				if (Intent.ACTION_VIEW.equals(action) || fromSaveIntent) {
					handler.sendEmptyMessageDelayed(jumpMessage, splashDelayMillis);
					return;
				}
			} else {
				// Marks login as pending before sending it, so a jump that fires first waits in
				// tryNavigate.
				requestState = RequestState.requesting;
				login(uid, userKey);
			}
			checkLocationService();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// fromSaveIntent keeps its value from the first launch, and the new intent is not stored
		// with setIntent, so prepareLoginRedirect reads the original intent.
		if (fromSaveIntent) {
			boolean handled = prepareLoginRedirect();
			if (!handled) {
				checkLocationService();
			}
		}
	}

	/**
	 * Returns true only when no login is saved and the original intent is a deep link, after
	 * scheduling a 2-second jump. Otherwise it starts login or records requestNotLogin and returns
	 * false so the caller runs the location check.
	 */
	private boolean prepareLoginRedirect() {
		String uid = AppManager.getInstance().getUid();
		String userKey = AppManager.getInstance().getUserKey();
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userKey)) {
			requestState = RequestState.requestNotLogin;
			String action = getIntent().getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				handler.sendEmptyMessageDelayed(jumpMessage, splashDelayMillis);
				return true;
			}
		} else {
			requestState = RequestState.requesting;
			login(uid, userKey);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (recheckOnResume) {
			// Cleared before the check so each setting of the flag yields one re-check.
			recheckOnResume = false;
			checkLocationService();
		}
	}

	private void checkLocationService() {
		// With location on, the permission request goes through SplashPermissions; with it off,
		// the settings dialog is shown instead.
		if (LocationServiceUtils.isLocationEnabled(this)) {
			SplashPermissions.requestLocationPermission(this);
		} else {
			showLocationServiceDialog();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null drops every pending jump, timeout and countdown tick, so none reaches
		// tryNavigate after destruction.
		handler.removeCallbacksAndMessages(null);
		if (locationListener != null){
			MainApp.getInstance().locationClient.unRegisterLocationListener(locationListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_skip:
			// Skip ends the splash at once; login still has to finish before tryNavigate leaves.
			handler.sendEmptyMessage(jumpMessage);
			break;
		case R.id.iv_advertisement:
			// 跳转H5
			
			if (adInfo != null && (adInfo == null || !TextUtils.isEmpty(adInfo.h5Url))) {
				// 有H5 地址 跳转
				handler.removeMessages(showAdMessage);
				// Removing the ad and countdown messages pauses the splash while the H5 page is
				// open. Navigation then waits for onActivityResult with RESULT_OK or a skip tap.
				handler.removeMessages(countdownMessage);
				Intent intent = WebViewActvity.createIntentWithUrl(this, adInfo.h5Title, adInfo.h5Url, 1000);
				startActivityForResult(intent, 1000);
			}else{
				handler.sendEmptyMessage(jumpMessage);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 matches the web view started from the ad tap; other results are
		// ignored.
		super.onActivityResult(requestCode, resultCode, data);
		// H5 后
		if (resultCode == RESULT_OK && requestCode == 1000) {
			// 跳出
			handler.sendEmptyMessage(jumpMessage);
		}
	}

	// 跳转MainActivity
	private void tryNavigate() {
		// A splash that has moved on already opens nothing more (a second skip tap, a late ad).
		if (isFinishing()) {
			return;
		}
		// Leaves only when jumpMessage has fired and login is not requesting. A login still in
		// flight is picked up later by the login callback, which calls this again.
		if (readyToNavigate) {
			if (requestState != RequestState.requesting) {
				if (requestState == RequestState.requestNotLogin){
					// First launch without login goes to the guide until
					// prefs_is_user_guide_showed is set; later launches go home.
					if (!AppManager.getInstance().getPrefs().getBoolean("prefs_is_user_guide_showed", false)) {
						startActivity(GuideActivity.newIntent(this));
					}else {
						// 走首页
						startActivity(HomeActivity.createIntent(this));
					}
					finish();
				}else if (requestState == RequestState.requestFailed){
					// A failed login goes home only while the keyboard is inactive; otherwise this
					// call does nothing.
					if (!KeyboardUtils.isActive((Context) this)){
					// 走首页
					startActivity(HomeActivity.createIntent(this));
					finish();
					}
				}else if (requestState == RequestState.requestSuccess){
					if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
						Uri uri = getIntent().getData();
						// The whole URI query string is parsed as one JSON object. Type "2" with a
						// url under the H5 base followed by "/" opens the share web view; anything
						// else, or unparsable JSON, falls through to openMainActivity.
						if (uri != null && uri.getQuery() != null) {
							String from = uri.getQuery().toString();

							try {
								JSONObject jsonObject = new JSONObject(from);
								String type = jsonObject.optString("type");
								String title = jsonObject.optString("title");
								String url = jsonObject.optString("url");
								String activityId = jsonObject.optString("activity_id");
								// 分享: only the app's own H5 pages open in its web view
								if (!TextUtils.isEmpty(type) && "2".equals(type) && url.startsWith(ServerUrls.getH5Url() + "/")) {
									startActivity(WebViewActivityWithShare.newIntentWithMain(this, title, url, 3, activityId, true));
									finish();
									return;
								}
							} catch (JSONException e) {
								// 解析失败时走下面的默认跳转
								e.printStackTrace();
							}
						}
					}
					openMainActivity();
				}
			}
		}
	}

	/**
	 * Maps the stored order status to a tab: 0 gives tab 2, 1 gives tab 3, and any other value or
	 * missing user info gives tab 1.
	 */
	private void openMainActivity(){
		int tabIndex = 1;
		int orderStatus = -1;
		if (AppManager.getInstance().getUserInfo() != null){
			orderStatus = AppManager.getInstance().getUserInfo().orderStatus;
		}
		if (orderStatus == 0){
			tabIndex = 2;
		}else if (orderStatus == 1){
			tabIndex = 3;
		}
		startActivity(MainActivity.newFragmentIntent(this, tabIndex));

		finish();
	}
	/**
	 * 登录
	 */
	private void login(String userId, final String userKey) {
		// The new state is stored before tryNavigate, which chooses the destination from it.
		// Results that arrive after the activity starts finishing are dropped.
		CustomerInfoRequest request = new CustomerInfoRequest(userId, userKey);

		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult response) {
				if (SplashActivity.this !=null && !SplashActivity.this.isFinishing()){
				if (response.status == 0) {
					CustomerInfoRequest.CustomerInfoResult res = (CustomerInfoRequest.CustomerInfoResult) response;
					// The stored customer supplies the orderStatus that openMainActivity reads.
					AppManager.getInstance().setUserInfo(res.customer);
					// 登录成功
					requestState = RequestState.requestSuccess;
				} else {
					requestState = RequestState.requestFailed;
				}
					tryNavigate();
				}
			}
		});
		HttpManager.execute(request);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are passed to SplashPermissions, which matches them to the pending request.
		SplashPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Must run before loadSplashAd or the handler touches adImage, adLayout or countdownText;
	 * initAndNavigate calls it first.
	 */
	private void initViews() {
		findViewById(R.id.ll_skip).setOnClickListener(this);
		adLayout = findViewById(R.id.rl_advertisement);
		countdownText = (TextView) findViewById(R.id.tv_timer);
		adImage = (ImageView) findViewById(R.id.iv_advertisement);
		adImage.setOnClickListener(this);

	}

}
