/*
 * Collects six vehicle photos, either before a rental starts ("before") or when it ends (any other
 * action), and then submits the matching request. Captured shots are compressed into uniquely
 * named files in photoPaths, and the submit button is enabled only when all six slots are filled.
 * On submit, each photo's metadata is saved to preferences. The "before" path then sends
 * OpenCarRequest. The other path goes through an optional parking-spot dialog or a return-location
 * map, a confirm dialog, and a location fix (or a 5-second timeout) before CarCloseRequest. A
 * successful return starts UploadUseCarImageService through the handler.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.PackageUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.TourFeeData;
import com.soltevel.app.car.request.CarCloseRequest;
import com.soltevel.app.car.request.OpenCarRequest;
import com.soltevel.app.car.utils.BitmapUtils;
import com.soltevel.app.car.utils.CameraUtils;
import com.soltevel.app.car.utils.KeyboardUtils;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.MyGridView;
import com.soltevel.app.car.view.ParkDialog;
import com.soltevel.app.car.view.ReturnCarLocationDialog;
import com.soltevel.app.car.view.SingleButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.wheel.PickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开车、还车拍照与结束用车提交界面
 */
public class UseCarCameraActivity extends BaseActivity implements View.OnClickListener {
	// 临时拍照文件路径
	private final static String tmpImagePath = AppConfig.carTmpDir + "tmp.jpg";

	/**
	 * Parallel to floorValues by index: the name at index j maps to floorValues[j], so both arrays
	 * must keep the same length and order.
	 */
	private static final String[] floorNames = new String[] { "5层", "4层", "3层", "2层", "地面", "B1", "B2", "B3", "B4", "B5" };
	private static final int[] floorValues = new int[] { 5, 4, 3, 2, 0, -1, -2, -3, -4, -5 };

	private String carId;
	private String orderId;
	private String action;// 判断开始用车拍照还是结束用车拍照操作标志
	private double targetLat;// 当时点选取的地图中心点纬度 还车定位用
	private double targetLng;// 当时点选取的地图中心点经度 还车定位用
	// 开始用车
	private double pickupLat;
	private double pickupLng;
	// 结束用车
	private String couponId;
	private String wdId;
	private TourFeeData tourFee;
	private ReturnCarLocationDialog returnLocationDialog;// 定位信息的提示对话框
	private BaseDialog confirmReturnDialog;// 确认还车的对话框
	private SingleButtonDialog farDistanceDialog;// 距离提示对话框
	private BDLocationListener locationListener;
	private BDLocation currentLocation;

	private TextView submitButton;// 提交按钮

	/**
	 * Every stored photo name is "<millis>" plus this suffix; buildPhotoJson strips it again to
	 * recover the time field.
	 */
	private final String photoSuffix = ".jpg";
	private final int photoCount = 6;
	/**
	 * One slot per grid position. A slot is null until its first capture and "" after its photo is
	 * removed; both count as empty for TextUtils.isEmpty.
	 */
	private String[] photoPaths = new String[photoCount];
	/**
	 * Indexed by grid position to show the placeholder image for a slot that has no photo yet.
	 */
	private final int[] photoPromptRes = new int[] { R.drawable.use_car_prompt_camera_1, R.drawable.use_car_prompt_camera_2, R.drawable.use_car_prompt_camera_3,
			R.drawable.use_car_prompt_camera_4, R.drawable.use_car_prompt_camera_5, R.drawable.use_car_prompt_camera_6 };
	private PhotoGridAdapter photoAdapter;
	private Dialog floorPickerDialog;
	private ParkDialog parkDialog;
	private String parkDesc;
	private boolean pendingReturn;// 是否是还车申请，是则在获取到当前定位时提交还车申请
	private boolean returnRequesting;// 是否正在还车申请中
	/**
	 * Message 1 is the location-timeout trigger for submitting the return. Message 2 starts the
	 * photo upload service.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 还车
				if (pendingReturn) {
					// Clearing the flag before submitting means that whichever arrives first, this
					// timeout or the location callback, is the only one that submits.
					pendingReturn = false;
					submitReturnCar();
				}
			} else if (msg.what == 2) {
				// 启动照片上传
				if (!KeyboardUtils.isServiceRunning(UseCarCameraActivity.this, UploadUseCarImageService.class.getName())) {
					// Starts the service only when it is not already running. Otherwise message 2
					// re-posts itself every 5 minutes until it can start.
					startService(new Intent(UseCarCameraActivity.this, UploadUseCarImageService.class));
				} else {
					sendEmptyMessageDelayed(2, 5 * 60 * 1000L);
				}
			}
		}
	};

	// ///////////////////////////////////////////////////////
	// Activity override
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// action must be non-null, because initIntentData and initTitleBar call equals on it.
		action = this.getIntent().getStringExtra("intent_extra_action");
		carId = this.getIntent().getStringExtra("intent_extra_car_id");
		orderId = this.getIntent().getStringExtra("intent_extra_order_id");
		initIntentData();
		initCarPhotoView();
		UseCarCameraPermissions.requestStoragePermission(this);
	}

	private void initIntentData() {
		// Only "before" reads the pickup coordinates. Every other action value takes the
		// end-of-use branch, which also sets up location tracking.
		if (action.equals("before")) {// 开始用车
			pickupLat = this.getIntent().getDoubleExtra("intent_extra_lat", 0);
			pickupLng = this.getIntent().getDoubleExtra("intent_extra_lng", 0);
		} else {// 结束用车
			tourFee = this.getIntent().getParcelableExtra("intent_extra_fee_data");
			couponId = this.getIntent().getStringExtra("intent_extra_coupon_id");
			wdId = this.getIntent().getStringExtra("intent_extra_wd_id");
			// The listener is registered only on the end-of-use path, which is why onDestroy
			// checks it for null before unregistering.
			locationListener = new BDLocationListener() { //定位监听
				@Override
				public void onReceiveLocation(final BDLocation location) {
					UseCarCameraActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// A null fix, or one with both coordinates at Double.MIN_VALUE,
							// triggers the permission and GPS checks. Only a null fix stops here;
							// the other case continues with those coordinates.
							if (null == location || location.getLatitude() == Double.MIN_VALUE && location.getLongitude() == Double.MIN_VALUE) {
								checkLocationService();
								if (null == location) return;
							}

							// needLocateOnce is set by locateReturnPoint when the order has no end
							// point, so the first fix becomes the map's starting point.
							if (needLocateOnce) { // 需要定位还车位置
								needLocateOnce = false;
								currentLocation = location;
								showLocationConfirm(new LatLng(location.getLatitude(), location.getLongitude()));
							} else {
								// This branch answers the confirm-return click. It removes the
								// pending timeout message so that submitReturnCar runs only once,
								// with this fix.
								if (pendingReturn) {// 定位完成后，立即提交还车申请
									pendingReturn = false;
									handler.removeMessages(1);

									currentLocation = location;
									submitReturnCar();
								}
							}
						}
					});
				}
			};
			MainApp.getInstance().locationClient.registerLocationListener(locationListener);
		}
	}

	/**
	 * Makes sure the temp directory exists. The grid click handler checks the same directory and
	 * refuses to open the camera when it is missing.
	 */
	void checkStorage() {
		if (!CameraUtils.ensureDirectory(AppConfig.carTmpDir)) {
			ToastUtils.showShortText("初始化文件系统失败", this);
		}
	}

	void onStoragePermissionDenied() {
		showStoragePermissionMsg();
	}

	void onStorageRationale(permissions.dispatcher.PermissionRequest request) {
		ToastUtils.showShortText(getString(R.string.msg_nofilerw_permission), this);
	}

	void showStoragePermissionDialog() {
		new TwoButtonDialog.Builder(this).setTitle(getString(R.string.friends_notify)).setContent(getString(R.string.msg_nofilerw_permission))
				.setLeftButton(getString(R.string.cancel), new TwoButtonDialog.OnLeftClickListener() {
					@Override
					public void onClick() {
						showStoragePermissionMsg();
					}
				}).setRightButton(getString(R.string.tosetting), new TwoButtonDialog.OnRightClickListener() {
					@Override
					public void onClick() {
						Intent intent = IntentUtils.getAppDetailsSettingsIntent(getPackageName());
						startActivity(intent);
					}
				}).create().show();
	}

	private void initCarPhotoView() {
		setContentView(R.layout.activity_usecar_before);
		initTitleBar();

		//获取控件
		MyGridView gridView = (MyGridView) findViewById(R.id.gv_camera);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		TextView usePromptView = (TextView) findViewById(R.id.tv_use_car_promp);

		//设置点击事件
		submitButton.setOnClickListener(this);

		photoAdapter = new PhotoGridAdapter(this);
		gridView.setAdapter(photoAdapter);
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.smoothScrollTo(0, 0);
		// An empty slot opens the camera (after the permission check). A filled slot opens a
		// full-screen preview of its file instead.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //点击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (TextUtils.isEmpty(photoPaths[position])) { //未拍过照片
							File tmpDir = new File(AppConfig.carTmpDir);
							if (tmpDir.exists()) {
								// The grid position travels as the request code, so the captured
								// image returns to the same slot.
								UseCarCameraPermissions.requestCameraPermission(UseCarCameraActivity.this, position);
							} else {
								showStoragePermissionMsg();
							}
						} else { //已经拍过照片
							Intent intent = ShowBigImageActivity.newIntent(UseCarCameraActivity.this, "File://" + photoPaths[position]);
							startActivity(intent);
						}
					}
				});

		if (action.equals("after")) {  //结束用车界面
			submitButton.setText(R.string.main_login_next);
			usePromptView.setText(R.string.activity_usecar_after_promp);
		}
	}

	/**
	 * Deleting the old temp file first lets onActivityResult's exists check reflect only this
	 * capture. The request code is offset by 100, so for example slot 3 becomes 103.
	 */
	void launchCamera(int requestCode) {
		new File(tmpImagePath).delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpImagePath)));
		startActivityForResult(intent, requestCode + 100);
	}

	private void showStoragePermissionMsg() {
		ToastUtils.showShortText(getString(R.string.msg_nofilerw_permission), this);
	}

	void showCameraInitError() {
		ToastUtils.showShortText("初始化相机失败", this);
	}

	void onCameraRationale(permissions.dispatcher.PermissionRequest request) {
		ToastUtils.showShortText(getString(R.string.msg_nocamera_permission), this);
	}

	void showCameraPermissionDialog() {
		new TwoButtonDialog.Builder(this).setTitle(getString(R.string.friends_notify)).setContent(getString(R.string.msg_nocamera_permission))
				.setLeftButton(getString(R.string.cancel), new TwoButtonDialog.OnLeftClickListener() {
					@Override
					public void onClick() {
						ToastUtils.showShortText("初始化相机失败", UseCarCameraActivity.this.getApplicationContext());
					}
				}).setRightButton(getString(R.string.tosetting), new TwoButtonDialog.OnRightClickListener() {
					@Override
					public void onClick() {
						Intent intent = IntentUtils.getAppDetailsSettingsIntent(getPackageName());
						startActivity(intent);
					}
				}).create().show();
	}

	/**
	 * 设置标题文本
	 */
	private void initTitleBar() {
		//设置点击事件
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);

		if (action.equals("before")) {// 开始用车
			tvTitle.setText(R.string.activity_usecar_before_title);
		} else {// 结束用车
			tvTitle.setText(R.string.activity_usecar_after_title);
		}
	}

	/**
	 * Turns the shared temp capture into a permanent, compressed file and stores its path in the
	 * slot encoded by requestCode. A canceled capture changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		showLoading();

		// 检查临时文件
		File tmpFile = new File(tmpImagePath);
		if (!tmpFile.exists()) {
			hide();
			Toast.makeText(this, R.string.upload_breakdown_camera_failed, Toast.LENGTH_SHORT).show();
			return;
		}

		// A file name based on the current time gives each capture its own file. For example, a
		// capture at millis M is stored as carTmpDir + "M.jpg".
		final String path = AppConfig.carTmpDir + System.currentTimeMillis() + photoSuffix;
		// 删除同名文件
		File picFile = new File(path);
		if (picFile.exists()) {
			picFile.delete();
		}

		//压缩
		if (!BitmapUtils.compressToFile(tmpImagePath, 200, path)) {
			// If compressToFile reports failure, scaleAndSaveImage is tried next, and both write
			// to the same target path.
			BitmapUtils.scaleAndSaveImage(tmpImagePath, 100, path);
		}

		hide();
		// The file is checked on disk again, so the slot stays empty when neither method produced
		// output. Example: request code 103 fills photoPaths[3].
		if (picFile.exists()) {
			photoPaths[requestCode - 100] = picFile.getAbsolutePath();
			photoAdapter.notifyDataSetChanged();
			updateSubmitEnabled();// 刷新【下一步】按钮的状态
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_title_bar_left:
				finish();
				break;
			// The photo metadata is saved before branching, so both paths persist it even if the
			// request that follows fails.
			case R.id.tv_submit:
				showLoading();// 显示加载动画
				saveCarPhotos(); //保存照片内容
				if (action.equals("before")) {// 开始用车
					submitPickupCheck();
				} else {// 结束用车
					// The spinner is hidden here because the end-of-use path waits on user dialogs
					// first. showConfirmReturnDialog shows it again on confirm.
					hide();
					handleFeeOrder();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 处理订单
	 */
	private void handleFeeOrder() {
		if (tourFee == null) {
			ToastUtils.showLongText("订单信息丢失", this);
			return;
		}

		// A days value of exactly 2 routes to the parking-spot dialog, whose confirm leads to the
		// same confirm-return dialog. Any other value goes to the location map.
		if (tourFee.days == 2) {
			showParkDialog();// 设置隐藏地点
		} else {
			locateReturnPoint();// 还车
		}
	}

	/**
	 * Set only by locateReturnPoint and cleared by the first location callback that sees it.
	 */
	private Boolean needLocateOnce = false;

	/**
	 * When the order has end coordinates of exactly 0,0, the map waits for a live fix. Otherwise
	 * it opens at the stored end point right away.
	 */
	private void locateReturnPoint() {
		if (tourFee != null) {
			if (tourFee.endLatitude == 0 && tourFee.endLongitude == 0) {
				needLocateOnce = true;
				MainApp.getInstance().startLocation();
			} else {
				// Otherwise tourFee.endLatitude and tourFee.endLongitude are passed as the latitude and
				// longitude of the dialog's first point.
				showLocationConfirm(new LatLng(tourFee.endLatitude, tourFee.endLongitude));
			}
		}
	}

	/**
	 * 结束用车
	 */
	private void submitReturnCar() {
		// With an empty carId, nothing is sent and only the in-flight flag is cleared.
		if (TextUtils.isEmpty(carId)) {
			returnRequesting = false;
		} else {
			// 未成功获取到结束时的经纬度使用0坐标上传
			double currentLat = 0;
			double currentLng = 0;
			if (currentLocation != null) {
				currentLat = currentLocation.getLatitude();
				currentLng = currentLocation.getLongitude();
			}
			// The same current coordinates fill both coordinate pairs. parkDesc and parkFloorValue
			// keep their defaults (null and 1) unless the parking dialog was confirmed.
			CarCloseRequest request = new CarCloseRequest(carId, orderId, currentLat, currentLng, parkDesc,
					parkFloorValue, tourFee.days, currentLat, currentLng, couponId, wdId);
			new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				@Override
				public void onResult(ResponseResult responseResult) {
					returnRequesting = false;
					if (UseCarCameraActivity.this == null || UseCarCameraActivity.this.isFinishing()) {
						return;
					}
					hide();
					if (responseResult.status == 0) { // 结束用车成功
						Toast.makeText(UseCarCameraActivity.this, R.string.return_car_success, Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(2); // 启动照片上传

						// 进入结尾
						String clientVersion = "android_" + String.valueOf(PackageUtils.getVersionCode(MainApp.getInstance()));
						// The share page URL is the API base, a resource path, the order id, and
						// "&clientversion=android_<versionCode>". For example, version code 57
						// gives "android_57".
						startActivity(WebViewActivityWithShare.newIntentWithMain(UseCarCameraActivity.this,
								getString(R.string.share_title),
								ServerUrls.getApiUrl() + getString(R.string.return_car_share_url) + orderId + "&clientversion=" + clientVersion,
								2, orderId, true));
						finish();
					} else if (responseResult.status == 1201) { // 已结束用车，但还没付款，进入支付界面
						startActivity(PayOrderActivity.createIntent(UseCarCameraActivity.this, orderId, true));
						finish();
					} else {
						Toast.makeText(UseCarCameraActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			HttpManager.execute(request);
			showLoading();// 显示加载动画
		}
	}

	/**
	 * 提交用车信息
	 */
	private void submitPickupCheck() {
		// Sends the pickup coordinates passed in through the intent. Status 0 opens the main
		// screen at fragment 3, status 2 shows the too-far dialog, and any other status shows the
		// server's message.
		OpenCarRequest request = new OpenCarRequest(carId, orderId, pickupLat, pickupLng);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult responseResult) {
				if (UseCarCameraActivity.this == null || UseCarCameraActivity.this.isFinishing()) {
					return;
				}
				hide();
				if (responseResult.status == 0) { // 开车成功
					startActivity(MainActivity.newFragmentIntent(UseCarCameraActivity.this, 3));
					finish();
				} else if (responseResult.status == 2) {
					showFarDistanceDialog();// 显示提示信息
				} else {
					Toast.makeText(UseCarCameraActivity.this, responseResult.message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		HttpManager.execute(request);
		showLoading();// 显示加载动画
	}

	private void saveCarPhotos() {
		// Each filled slot is stored under its bare file name, such as "<millis>.jpg". commit
		// writes synchronously, so the entries are in place before the request is sent.
		final int count = photoPaths.length;
		for (int i = 0; i < count; ++i) {
			if (!TextUtils.isEmpty(photoPaths[i])) {
				String json = buildPhotoJson(photoPaths[i], i);
				if (!TextUtils.isEmpty(json)) {
					AppManager.getInstance().getPrefs().edit().putString(photoPaths[i].replace(AppConfig.carTmpDir, ""), json).commit();
				}
			}
		}
	}
	
	/**
	 * The dialog and its listener are created once and reused on later calls. Each call shows it
	 * again with the given start point.
	 */
	private void showLocationConfirm(LatLng initialPoint) {
		if (returnLocationDialog == null) {
			returnLocationDialog = new ReturnCarLocationDialog();
			returnLocationDialog.setListener(new ReturnCarLocationDialog.ActionListener() {
				@Override
				public void onConfirm() {
					// The map center picked by the user is copied into targetLat/targetLng before
					// the confirm dialog is shown. A null center keeps the earlier values.
					if (returnLocationDialog != null && returnLocationDialog.getDialog().isShowing()) {
						if (returnLocationDialog.getMapCenter() != null) {
							targetLat = returnLocationDialog.getMapCenter().latitude;
							targetLng = returnLocationDialog.getMapCenter().longitude;
						}
						showConfirmReturnDialog();
						returnLocationDialog.dismiss();
					}

				}
				@Override
				public void onClose() {
					if (returnLocationDialog != null && returnLocationDialog.getDialog().isShowing()) {
						returnLocationDialog.dismiss();
					}
				}
			});
		}
		// When currentLocation is not set yet, initialPoint is also passed as the second point.
		returnLocationDialog.showDialog(getFragmentManager(), initialPoint, currentLocation == null ? initialPoint : new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
	}

	/**
	 * Used both for removing a single slot's photo and for removing the temp capture once all
	 * slots are filled.
	 */
	private void deletePhotoFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	private String buildPhotoJson(String path, int index) {
		JSONObject json = null;

		// Strips the directory and the ".jpg" suffix, so "<dir>/<millis>.jpg" yields "<millis>".
		String time = path.replace(AppConfig.carTmpDir, "").replace(photoSuffix, "");
		try {
			json = new JSONObject();
			if (!TextUtils.isEmpty(path)) {
				json.put("path", path);
			}
			if (!TextUtils.isEmpty(action)) {
				json.put("action", action);
			}
			if (!TextUtils.isEmpty(carId)) {
				json.put("car_id", carId);
			}
			if (!TextUtils.isEmpty(orderId)) {
				json.put("order_id", orderId);
			}
			if (!TextUtils.isEmpty(time)) {
				json.put("time", time);
			}

			// index is always written, so the stored record keeps its slot even when other fields
			// are empty; sMode 1 has UploadUseCarImageService send it to the app's own server.
			json.put("index", index);
			json.put("sMode", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		// Any JSONException yields null, and saveCarPhotos then skips that slot.
		return json == null ? null : json.toString();
	}

	/**
	 * Returns at the first empty slot, leaving the button disabled. The button is enabled only
	 * when all six slots are filled.
	 */
	private void updateSubmitEnabled() {
		for (int i = 0; i < photoCount; i++) {
			if (TextUtils.isEmpty(photoPaths[i])) {
				submitButton.setEnabled(false);
				return; // 照片有未拍或是拍摄失败的，无法提交下一步
			}
		}

		// 所有照片都OK了，清理临时文件
		deletePhotoFile(tmpImagePath);
		// The temp capture is deleted only in the all-filled case. A later retake via launchCamera
		// recreates it.
		submitButton.setEnabled(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the results to UseCarCameraPermissions, which requested the storage and camera
		// permissions.
		UseCarCameraPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Always reports six cells and reads photoPaths directly. Any change to a slot must be
	 * followed by notifyDataSetChanged to show up.
	 */
	private class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return photoCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only new views get a holder. Recycled views reuse the holder stored in their tag by
			// bindHolder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_use_car_before_camera_item, null);
				CarPhotoHolder.bindHolder(convertView);
			}

			CarPhotoHolder holder = (CarPhotoHolder) convertView.getTag();
			if (TextUtils.isEmpty(photoPaths[position])) {
				// 未拍照或拍照失败，显示提示
				holder.closeButton.setVisibility(View.INVISIBLE);	//隐藏关闭按钮
				holder.picView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.photoPath = null;
				// The close listener is removed as well, because a recycled view may still hold
				// the listener from a filled slot.
				holder.picView.setImageResource(photoPromptRes[position]);
				holder.closeButton.setOnClickListener(null);
				holder.cameraIcon.setVisibility(View.VISIBLE);
			} else {
				holder.cameraIcon.setVisibility(View.INVISIBLE);	//隐藏相机按钮
				holder.closeButton.setVisibility(View.VISIBLE);	//显示关闭按钮
				holder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.photoPath = photoPaths[position];
				ImageLoader.getInstance().displayImage("File://" + photoPaths[position], holder.picView);
				holder.closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing a photo deletes its file, resets the slot to "", and
						// re-evaluates the submit button, which becomes disabled again.
						deletePhotoFile(photoPaths[position]);
						photoPaths[position] = "";
						photoAdapter.notifyDataSetChanged();
						updateSubmitEnabled();
					}
				});
			}

			// The string array is indexed by position, so it needs at least six entries.
			String[] prompts = getResources().getStringArray(R.array.use_car_before_camera_prompt);
			holder.promptView.setText(prompts[position]);
			return convertView;
		}
	}

	private static class CarPhotoHolder {
		ImageView closeButton;// 关闭
		ImageView picView;// 照片

		TextView promptView;// 提示 

		ImageView cameraIcon; //相机按钮

		String photoPath;

		/**
		 * 获取控件
		 * @return CarPhotoHolder : 保存拍照界面的相机视图的引用
		 */
		public static CarPhotoHolder bindHolder(View convertView) {
			// The holder is stored as the view's tag, which getView reads back through getTag.
			CarPhotoHolder holder = new CarPhotoHolder();
			holder.closeButton = (ImageView) convertView.findViewById(R.id.iv_close);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.cameraIcon = (ImageView) convertView.findViewById(R.id.iv_camera);
			holder.promptView = (TextView) convertView.findViewById(R.id.tv_prompt);
			convertView.setTag(holder);
			return holder;
		}
	}

	/**
	 * Sent with the return request. It stays 1 unless the parking dialog's confirm replaces it.
	 */
	private int parkFloorValue = 1;
	/**
	 * Confirm in the parking dialog is enabled only when both hasParkDesc and floorChosen are
	 * true. Each flag's handler checks the other one.
	 */
	private boolean hasParkDesc = false;
	private boolean floorChosen = false;
	/**
	 * 显示停车隐藏位置填写对话框
	 */
	private void showParkDialog() {
		if (parkDialog == null) {
			parkDialog = new ParkDialog.Builder(this).setListener(new ParkDialog.ParkDialogListener() {
				@Override
				public void onFloorClick() {
					// 显示选择楼层对话框
					showFloorPicker(UseCarCameraActivity.this, R.style.dialog_animation);
				}
				@Override
				public void onConfirm() {//点击确定显示
					// The chosen floor text is mapped through floorNameToValue, and the parking
					// text becomes parkDesc, before confirmation is asked.
					parkFloorValue = floorNameToValue(parkDialog.getFloorText());
					parkDesc = parkDialog.getParkText();
					parkDialog.dismiss();
					showConfirmReturnDialog();
				}
				@Override
				public void onCancel() {// 取消选择隐藏对话框
					parkDialog.dismiss();
				}
				@Override
				public void onInputChanged() {
					String s = parkDialog.getParkText();
					if (TextUtils.isEmpty(s)) {
						hasParkDesc = false;
						parkDialog.setConfirmEnabled(false);
					} else {
						hasParkDesc = true;
						parkDialog.setConfirmEnabled(floorChosen);
					}
				}
				@Override
				public void onShow() {
					Window window = parkDialog.getWindow();
					// The dialog is placed 15% of the screen height below the top. For example, a
					// height of 1920 gives y = 288.
					window.getAttributes().y = (int) (AppManager.getInstance().getScreenHeight() * 0.15);
					window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				}
			}).build();
		}
		parkDialog.show();
	}

	/**
	 * Keeps the last matching index. Text that matches no name falls back to index 1, which gives
	 * 4. For example, "B1" is at index 5, which gives -1.
	 */
	private int floorNameToValue(String s) {
		int i = 1;
		for (int j = 0; j < floorNames.length; j++) {
			if (s.equals(floorNames[j])) {
				i = j;
			}
		}
		return floorValues[i];
	}

	/**
	 * Updated only by the picker's select listener. Confirming without scrolling applies this
	 * default, which matches the initial selection at index 6.
	 */
	String selectedFloor = "B2";
	/**
	 * 停车点对话框 选择楼层
	 */
	public void showFloorPicker(Context context, int style) {
		// The picker dialog is built once. Later calls only show it again if it is hidden.
		if (floorPickerDialog == null) {
			floorPickerDialog = new Dialog(context, style);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.pick_floor_dialog, null);
			PickerView floorPicker = (PickerView) view.findViewById(R.id.pv);
			//设置楼层数据
			List<String> data = new ArrayList<String>();
			data.addAll(Arrays.asList(floorNames));
			// The data list is a copy of floorNames, so the picker's indices match floorValues.
			// Index 6 is "B2".
			floorPicker.setData(data);
			//设置初始楼层
			floorPicker.setSelected(6);
			
			
			WindowManager.LayoutParams params = floorPickerDialog.getWindow().getAttributes();
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			params.x = 0;
			params.y = 0;

			// The dialog spans the full display width and one third of its height. For example,
			// 1080×1920 gives 1080×640.
			int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			int height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			view.setMinimumWidth(width + 0);
			view.setMinimumHeight(10);

			//取消
			view.findViewById(R.id.tv_title_bar_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					floorPickerDialog.dismiss();
				}
			});
			
			//设置点击事件
			view.findViewById(R.id.tv_title_bar_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = selectedFloor;
					if (!TextUtils.isEmpty(s)) {
						if (parkDialog != null && parkDialog.isShowing()) {
							parkDialog.setFloorTextColor(R.color.c9);
							parkDialog.setFloorText(s);
							floorChosen = true;
							parkDialog.setConfirmEnabled(hasParkDesc);
						}
					}
					floorPickerDialog.dismiss();
				}
			});
			//监听选择
			floorPicker.setOnSelectListener(new PickerView.OnSelectListener() {
				@Override
				public void onSelect(String text) {
					selectedFloor = text;
				}
			});

			floorPickerDialog.onWindowAttributesChanged(params);
			floorPickerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			floorPickerDialog.setContentView(view);
			// Applied after setContentView, so the window size holds for the inflated layout.
			floorPickerDialog.getWindow().setLayout(width, height / 3);
		}
		// The isShowing check prevents a second show call while the picker is already open.
		if (floorPickerDialog != null && !floorPickerDialog.isShowing()) {
			floorPickerDialog.show();
		}
	}

	/**
	 * 显示距离过远提示对话框
	 */
	private void showFarDistanceDialog() {
		// The button has an empty handler, so it only closes the dialog, which is built once and
		// reused.
		if (farDistanceDialog == null) {
			farDistanceDialog = new SingleButtonDialog.Builder(this).setGravity(Gravity.CENTER).setContentRes(R.string.fetch_car_distance_far_prompt).setButtonRes(R.string.confirm, new SingleButtonDialog.ButtonClickListener() {
				@Override
				public void onClick() {
				}
			}).build();
		}
		farDistanceDialog.show();
	}

	/**
	 * 显示确认还车对话框
	 */
	private void showConfirmReturnDialog() {
		// Built once. Reached from both the map-location confirm and the parking-dialog confirm.
		if (confirmReturnDialog == null) {
			confirmReturnDialog = new TwoButtonDialog.Builder(this).setGravity(Gravity.CENTER).setContent(R.string.return_car_isConfirm_lock)
			.setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
				@Override
				public void onClick() {
					if (confirmReturnDialog != null && confirmReturnDialog.isShowing()) {
						confirmReturnDialog.dismiss();
					}
				}
			}).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {

				//点击确定
				@Override
				public void onClick() {
					// A return now waits for a location fix. pendingReturn makes the location
					// callback submit the request, and message 1 submits it after 5 seconds if no
					// fix arrives.
					showLoading();// 显示加载对话框
					pendingReturn = true;
					MainApp.getInstance().startLocation();
					handler.removeMessages(1);
					// 定位超时后仍提交还车申请
					handler.sendEmptyMessageDelayed(1, 5000L);
					// Cleared by submitReturnCar when carId is empty, or when its response
					// arrives.
					returnRequesting = true;
				}
			}).create();
		}
		confirmReturnDialog.show();
	}

	/**
	 * Removes queued messages so no timeout submit or upload start runs after destroy, and
	 * unregisters the location listener set up for the end-of-use path.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(1);
		handler.removeMessages(2);
		handler.removeCallbacksAndMessages(null);
		if (locationListener != null) {
			MainApp.getInstance().locationClient.unRegisterLocationListener(locationListener);
		}
	}

	/**
	 * Checks the location permission first. The GPS switch is checked only once the permission is
	 * granted.
	 */
	private void checkLocationService() {
		//是否打开定位服务
		if (!PermissionUtils.hasLocationPermission()) {
			showGpsPermissionDialog();
		} else {
			//是否打开GPS
			checkGpsEnabled();
		}
	}

	private void checkGpsEnabled() {
		//判断GPS是否已经打开
		if (!PermissionUtils.isGpsEnabled()) {
			showGpsOffDialog();
		}
	}

	private BaseDialog gpsSettingDialog;
	/**
	 * Created once and reused. Its right button opens the system location-source settings.
	 */
	private void showGpsOffDialog() { //显示未打开GPS提示
		if (gpsSettingDialog == null) {
			gpsSettingDialog = new TwoButtonDialog.Builder(this).setGravity(Gravity.CENTER).setContent("请打开GPS定位")
					.setLeftButton(com.soltevel.app.car.R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
						@Override
						public void onClick() {
							if (gpsSettingDialog != null && gpsSettingDialog.isShowing()) {
								gpsSettingDialog.dismiss();
							}
						}
					}).setRightButton("去设置", new TwoButtonDialog.OnRightClickListener() {
						@Override
						public void onClick() {
							// The dialog is dismissed even when the settings screen cannot be
							// started.
							try {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							} catch (Exception e) {
								Log.e("MainActivity", "android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS start error");
							}
							gpsSettingDialog.dismiss();
						}
					}).create();
		}
		gpsSettingDialog.show();
	}

	private BaseDialog gpsPermissionDialog;
	/**
	 * Created once and reused. Its right button opens this app's details page in system settings,
	 * where the location permission can be granted.
	 */
	private void showGpsPermissionDialog() {
		if (gpsPermissionDialog == null) {
			gpsPermissionDialog = new TwoButtonDialog.Builder(this).setTitle("请打开GPS定位").setGravity(Gravity.CENTER).setContent("应用信息->权限管理->允许定位").setLeftButton(com.soltevel.app.car.R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
				@Override
				public void onClick() {
					if (gpsPermissionDialog != null && gpsPermissionDialog.isShowing()) {
						gpsPermissionDialog.dismiss();
					}
				}
			}).setRightButton("去设置", new TwoButtonDialog.OnRightClickListener() {
				@Override
				public void onClick() {
					try {
						Uri uri = Uri.parse("package:" + MainApp.getInstance().getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
						startActivity(intent);
					} catch (Exception e) {
						Log.e("MainActivity", "android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS start error");
					}
					gpsPermissionDialog.dismiss();
				}
			}).create();
		}
		gpsPermissionDialog.show();
	}
}
