/*
 * Shows the user's driving-license photo and auth state, and lets the user capture a new photo and
 * submit it. onCreate reads the guide flag, runs initViews, asks the server for license info and
 * sets up the title buttons. LicenseInfoCallback writes the reply into the shared user info from
 * AppManager and reruns initViews. A camera or gallery result is re-encoded into
 * densityHeadFilePath and shown, which enables submit. Submit uploads that file,
 * HeadUploadCallback then sends the auth request, and LicenseSubmitCallback reports the outcome
 * and closes the screen.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.AuthInfoRequest;
import com.soltevel.app.car.request.HeadUploadRequest;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.FineInfo;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.request.LicenseInfoRequest;
import com.soltevel.app.car.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 用户中心 驾照认证 界面
 * 
 */
public class UserCenterDrivingLicenceAuthActivity extends BaseActivity
		implements View.OnClickListener {

	/** 拍照上传requestCode */
	private final int cameraRequestCode = 1;

	/** 认证通过status */
	private final int statusApproved = 2;

	/** 图库上传requestCode */
	private final int galleryRequestCode = 3;

	/** 上传图片宽度最大像素 */
	private final int maxImageWidth = 800;

	/** 上传图片高度最大像素 */
	private final int maxImageHeight = 480;

	/** 宽高比分母 */
	private final int ratioDenominator = 5;

	/** 宽高比分子 */
	private final int ratioNumerator = 3;

	/** 上次点击时间 */
	private long lastClickTime = 0;

	/** 头部文件夹名称 */
	private final String headDir = Environment.getExternalStorageDirectory()
			.getPath() + "/YiDu/Car/Head";

	/** Image 后缀 */
	private final String imageSuffix = ".jpg";

	/** 头部文件名称 */
	private final String headFileName = "head";

	/** 头部文件路径 */
	private final String headFilePath = headDir + "/" + headFileName
			+ imageSuffix;

	/** 缩放头部文件名称 */
	private final String densityHeadFileName = "densityhead";

	/** 缩放头部文件路径 */
	private final String densityHeadFilePath = headDir + "/"
			+ densityHeadFileName + imageSuffix;

	/** View 拍照 弹出窗口 */
	private PopupWindow popupWindow = null;

	/** 是否为引导流程 */
	Boolean isGuide;

	/** 可供控制驾照信息 */
	View licenseStatusLayout;

	/** ImageView view 拍照图片 */
	private ImageView licenseImage;

	/** TextView 提交按钮 */
	private TextView submitButton;

	/**
	 * Shows the score text when the auth status is 3.
	 */
	private TextView licenseNoView;

	/** Uri 存本地图片路径 */
	private Uri imageUri;

	/** 已通过图片 */
	ImageView approvedImage;

	private String getPathFromUri(Uri uri) {
		// 通过ContentProvider查询文件路径
		Cursor cursor = managedQuery(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		int index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(index);
	}

	/**
	 * 提交驾照认证信息
	 * 
	 * @param uid
	 *            用户id
	 * @param token
	 *            验证 token
	 */
	private void submitLicense(String uid, String token) {

		// Called only from HeadUploadCallback after the photo upload succeeds; its result goes to
		// LicenseSubmitCallback, which hides the loading that uploadHeadImage showed.
		AuthInfoRequest request = new AuthInfoRequest(uid, token);
		new ApiResponseHandler(request, new LicenseSubmitCallback(this));
		HttpManager.execute(request);
	}

	/**
	 * 初始化View
	 */
	final void initViews() {

		// 拍照上传
		licenseImage = (ImageView) findViewById(R.id.driver_license_img);
		// The preview is 80% of the screen width with a 5:3 width-to-height ratio, e.g. a
		// 1080-pixel screen gives 864 by 518 (864 / 5 * 3 = 518.4, truncated).
		ViewGroup.LayoutParams params = licenseImage.getLayoutParams();
		params.width = (int) (AppManager.getInstance().getScreenWidth() * 0.8f);
		params.height = (int) (params.width * 1.0 / ratioDenominator
				* ratioNumerator);
		licenseImage.setLayoutParams(params);

		TextView photoButton = (TextView) findViewById(R.id.take_photo_btn);
		ViewGroup.LayoutParams buttonParams = photoButton.getLayoutParams();
		buttonParams.width = AppManager.getInstance().getWideWidth();
		photoButton.setLayoutParams(buttonParams);
		photoButton.setOnClickListener(this);

		licenseImage.setOnClickListener(this);

		// The photo button is disabled while the auth status is 1 or statusApproved, so a photo
		// can be taken only in other states or when there is no auth record.
		if (AppManager.getInstance().getUserInfo().drivingLicenseAuth != null
				&& (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 1 || AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == statusApproved)) {
			photoButton.setEnabled(false);
		} else {
			photoButton.setEnabled(true);
		}

		// 提交认证信息
		submitButton = (TextView) findViewById(R.id.action_nav_alt);
		ViewGroup.LayoutParams submitParams = submitButton.getLayoutParams();
		submitParams.width = AppManager.getInstance().getWideWidth();
		submitButton.setLayoutParams(submitParams);
		submitButton.setOnClickListener(this);
		// Submit starts disabled and is enabled only after onActivityResult has written a scaled
		// image; because LicenseInfoCallback reruns this method, the button is disabled again
		// whenever fresh info arrives.
		submitButton.setEnabled(false);

		if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().drivingLicenseImage)) {

			// The saved license image URL is loaded with no scaling, cached in memory and on disk,
			// and decoded as RGB_565, with the same placeholder for loading and for failure.
			ImageScaleType imageDecodeConfig = ImageScaleType.NONE;

			DisplayImageOptions displayOption = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_load_drivering_bg)
					.showImageOnFail(R.drawable.icon_load_drivering_bg)
					.imageScaleType(imageDecodeConfig)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565) // 使用565
					.build();

			ImageLoader.getInstance().displayImage(AppManager.getInstance().getUserInfo().drivingLicenseImage, licenseImage,
					displayOption);
		}

		licenseNoView = (TextView) findViewById(R.id.driver_license_no);

		licenseStatusLayout = findViewById(R.id.reg_upload_layout);

		approvedImage = (ImageView) findViewById(R.id.driver_license_img_tick);

		// 是否是已认证 用户
		if (AppManager.getInstance().getUserInfo() != null
				&& AppManager.getInstance().getUserInfo().drivingLicenseAuth != null) {
			// Approved status shows the tick and hides the status layout. Status 3 does the
			// reverse and, when a score is present, writes it with the score_txt suffix. Other
			// statuses leave both views unchanged.
			if (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == statusApproved) {
				approvedImage.setVisibility(View.VISIBLE);
				licenseStatusLayout.setVisibility(View.GONE);
			}
			
			if (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 3) {
				approvedImage.setVisibility(View.GONE);
				licenseStatusLayout.setVisibility(View.VISIBLE);
				if (AppManager.getInstance().getUserInfo().score != null) {
					licenseNoView.setText(
							AppManager.getInstance().getUserInfo().score
									+ this.getString(R.string.score_txt));
				}
			}

		}
	}

	/**
	 * 请求获取 驾照信息
	 * 
	 * @param uid
	 *            用户id
	 * @param token
	 *            验证 token
	 */
	private void fetchLicenseInfo(String uid, String token) {
		AuthInfoRequest request = new AuthInfoRequest(uid, token);
		new ApiResponseHandler(request, new LicenseInfoCallback(this));
		HttpManager.execute(request);
	}

	/**
	 * 初始化按钮
	 */
	private void initButtons() {
		findViewById(R.id.action_nav).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt))
				.setText(R.string.user_center_drivering_auth);

		// isGuide is a Boolean unboxed here; onCreate sets it from the Intent extra with false as
		// the default before this runs.
		if (isGuide) {
			TextView bottomView = (TextView) findViewById(R.id.action_nav_txt);
			bottomView.setText(R.string.seehomepage);
			bottomView.setOnClickListener(this);
		}
	}

	/**
	 * 按用户状态跳转到主界面对应页
	 */
	final void goNext() {
		// orderStatus 0 opens MainActivity at index 2, 1 opens it at index 3, and any other value
		// opens it at index 1.
		int status = AppManager.getInstance().getUserInfo().orderStatus;
		int index = 1;
		if (status == 0) {
			index = 2;
		} else if (status == 1) {
			index = 3;
		}
		startActivity(MainActivity.newFragmentIntent(this, index));
	}

	/**
	 * 上传头像
	 */
	private void uploadHeadImage() {
		// Does nothing when no scaled image exists yet. Otherwise it uploads the image with the
		// user's id and key, and the loading shown here stays up until the license submit finishes
		// or the upload fails.
		File scaledFile = new File(densityHeadFilePath);
		if (scaledFile.exists()) {
			HeadUploadRequest request = new HeadUploadRequest(AppManager.getInstance()
					.getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey, densityHeadFilePath, "");
			new ApiResponseHandler(request, new HeadUploadCallback(this));

			HttpManager.execute(request);
			showLoading();
		}

	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// The folder is created first so the camera app can write to headFilePath, which is passed
		// as EXTRA_OUTPUT; the photo is then read from that file in onActivityResult under
		// cameraRequestCode.
		File headFolder = new File(headDir);
		if (!headFolder.exists()) {
			headFolder.mkdirs();
		}

		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(new File(headFilePath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 开启一个带有返回值的Activity，请求码为cameraRequestCode
		startActivityForResult(intent, cameraRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case cameraRequestCode:
			// Non-OK results, such as a cancelled capture, leave everything unchanged.
			if (resultCode == Activity.RESULT_OK) {
				showLoading();
				File imgFile = new File(headFilePath);
				Bitmap bm;
				if (imgFile.exists()) {
					try {
						// The photo is decoded at a size that covers the screen width and then
						// re-encoded as JPEG at quality 30 into the scaled file, after any old copy
						// is deleted.
						bm = BitmapFactory.decodeStream(new FileInputStream(
								imgFile), null, BitmapUtils.screenSampledOptions(headFilePath));
						// Any older scaled copy is deleted first. File errors are only printed,
						// and the display step below runs only if the scaled file exists.
						File scaledFile = new File(densityHeadFilePath);
						if (scaledFile.exists()) {
							scaledFile.delete();
						}
						FileOutputStream out;
						try {
							out = new FileOutputStream(scaledFile);
							bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
							out.flush();
							out.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// A missing capture file shows the storage toast and breaks out before the
					// display step.
					hide();
					Toast.makeText(this, R.string.take_photo_sdcard_empty_txt,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The preview and the submit button depend only on the scaled file existing, so a
				// successful write is what enables submit.
				imgFile = new File(densityHeadFilePath);
				if (imgFile.exists()) {
					ImageLoader.getInstance().displayImage(
							"File://" + densityHeadFilePath, licenseImage);
					submitButton.setEnabled(true);
				}
				hide();
			}
			break;
		case galleryRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				showLoading();
				// A non-file Uri is resolved to a filesystem path through getPathFromUri and
				// wrapped as a file Uri, while a file Uri is used directly. When the Intent or its
				// data is null, imageUri keeps whatever it held before.
				if (intent != null) {
					Uri uri = intent.getData();
					if (uri != null) {
						if (!uri.toString().startsWith("file:///")) {
							String imgPath = getPathFromUri(uri);
							Log.e("TAG=====", String.valueOf(imgPath));
							if (imgPath != null) {
								imageUri = Uri.fromFile(new File(imgPath));
								Log.e("TAG=====", imageUri.toString());
							}
						} else {
							imageUri = uri;
						}
					}
				}
				Bitmap bm;
				try {
					// Unlike the camera branch, the gallery image is decoded at full size with no
					// sampling options before it is re-encoded as JPEG at quality 30.
					bm = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(imageUri));
					File scaledFile = new File(densityHeadFilePath);
					if (scaledFile.exists()) {
						scaledFile.delete();
					}
					FileOutputStream out;
					try {
						out = new FileOutputStream(scaledFile);
						bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				File imgFile = new File(densityHeadFilePath);
				if (imgFile.exists()) {
					ImageLoader.getInstance().displayImage(
							"File://" + densityHeadFilePath, licenseImage);
					submitButton.setEnabled(true);
				}
				hide();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_nav) {
			if (isGuide) {
				goNext();
			}
			finish();
		} else if (id == R.id.take_photo_btn) {
			takePhoto();
		} else if (id == R.id.action_nav_alt) {
			uploadHeadImage();
		} else if (id == R.id.action_nav_txt) {
			// From the guide's bottom link, goNext runs only when no credit-card info is needed;
			// otherwise the credit-card upload screen opens, and the screen finishes either way.
			if (!AppManager.getInstance().isCreditCardInfoRequired()) {
				goNext();
			} else {
				startActivity(CreditCardIdentityInfoUploadActivity.createIntent(this, true));
			}
			finish();
		} else if (id == R.id.driver_license_img) {
			long now = System.currentTimeMillis();
			// Taps within 2000 ms of the last opened preview are ignored; lastClickTime changes
			// only when the large image actually opens, so taps in other states never start the
			// wait.
			if (now - lastClickTime < 2000) {
				return;
			}
			// The full-size image opens only for status 1 or statusApproved.
			if (AppManager.getInstance().getUserInfo().drivingLicenseAuth != null
					&& (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 1 || AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == statusApproved)) {
				lastClickTime = System.currentTimeMillis();
				startActivity(ShowBigImageActivity.newIntent(this,
						AppManager.getInstance().getUserInfo().drivingLicenseImage));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driving_license_info_activity);
		isGuide = getIntent().getBooleanExtra("extra_is_guide", false);
		initViews();
		// The info request is sent after initViews, so LicenseInfoCallback's rerun of initViews
		// replaces the first pass; initButtons comes last and uses the isGuide value read above.
		fetchLicenseInfo(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey);
		initButtons();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: in guide mode goNext opens MainActivity first, then the
		// screen finishes; other keys return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isGuide) {
				goNext();
			}
			finish();
			return true;
		}
		return false;
	}

	/** 驾照信息结果: 存入用户信息并刷新界面 */
	private static class LicenseInfoCallback implements ResponseResult.ResultCallback {
		/**
		 * Held weakly so a pending request does not keep the activity reachable; each callback
		 * drops its result once the activity is gone or finishing.
		 */
		private final WeakReference<UserCenterDrivingLicenceAuthActivity> ref;

		LicenseInfoCallback(UserCenterDrivingLicenceAuthActivity activity) {
			ref = new WeakReference<UserCenterDrivingLicenceAuthActivity>(activity);
		}

		@Override
		public void onResult(ResponseResult result) {
			UserCenterDrivingLicenceAuthActivity activity = ref.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// A non-zero status only toasts. On success the result is cast to LicenseInfoResult
			// and, when info is present, its status and front image are copied into the shared
			// user info, with a new FineInfo created if none exists.
			if (result.status != 0) {
				Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
				return;
			}
			LicenseInfoRequest.UserAuthInfo info = ((LicenseInfoRequest.LicenseInfoResult) result).info;
			ViolationOrder user = AppManager.getInstance().getUserInfo();
			if (info != null) {
				if (user.drivingLicenseAuth == null) {
					user.drivingLicenseAuth = new FineInfo();
				}
				user.drivingLicenseAuth.status = info.status;
				user.drivingLicenseImage = info.driveLicenceFront;
				// initViews is rerun so the preview, buttons and status views reflect the new
				// info.
				activity.initViews();
			}
		}
	}

	/** 照片上传结果: 成功后提交驾照认证信息 */
	private static class HeadUploadCallback implements ResponseResult.ResultCallback {
		private final WeakReference<UserCenterDrivingLicenceAuthActivity> ref;

		HeadUploadCallback(UserCenterDrivingLicenceAuthActivity activity) {
			ref = new WeakReference<UserCenterDrivingLicenceAuthActivity>(activity);
		}

		@Override
		public void onResult(ResponseResult result) {
			UserCenterDrivingLicenceAuthActivity activity = ref.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Success keeps the loading indicator up and chains straight into submitLicense;
			// failure hides it and toasts the message.
			if (result.status == 0) {
				ViolationOrder user = AppManager.getInstance().getUserInfo();
				activity.submitLicense(user.userId, user.userKey);
			} else {
				activity.hide();
				Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 驾照认证提交结果: 成功后引导流程去主页, 并关闭本页 */
	private static class LicenseSubmitCallback implements ResponseResult.ResultCallback {
		private final WeakReference<UserCenterDrivingLicenceAuthActivity> ref;

		LicenseSubmitCallback(UserCenterDrivingLicenceAuthActivity activity) {
			ref = new WeakReference<UserCenterDrivingLicenceAuthActivity>(activity);
		}

		@Override
		public void onResult(ResponseResult result) {
			UserCenterDrivingLicenceAuthActivity activity = ref.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// The loading indicator from uploadHeadImage is hidden here for both outcomes; a
			// failure only toasts the server message and leaves the screen open.
			activity.hide();
			if (result.status == 0) {
				Toast.makeText(activity, R.string.user_center_driving_licence_auth_upload_success, Toast.LENGTH_SHORT).show();
				if (activity.isGuide) {
					activity.goNext();
				}
				activity.finish();
			} else {
				Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
