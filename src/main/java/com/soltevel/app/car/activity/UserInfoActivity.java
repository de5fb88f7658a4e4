/*
 * Shows the signed-in user's driving-licence authentication state. onCreate builds the layout,
 * sizes the two licence images and the button from the screen width, then sends an AuthInfoRequest
 * with the stored id-card value and nickname. On a successful reply, InfoResultListener writes the
 * status and both image URLs into the shared user object held by AppManager and calls
 * refreshAuthStatus. That method loads the images and makes one of three layouts visible. Taps on
 * an image open a full-size viewer, the auth button hands over to DrivingLicenseAuthActivity, and
 * the back layout closes the screen.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.soltevel.app.car.request.LicenseInfoRequest;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.FineInfo;
import com.soltevel.app.car.entity.ViolationOrder;

import java.lang.ref.WeakReference;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imageFront, imageBack;
	private LinearLayout layoutType1, layoutType2, layoutType3;
	private TextView authButton, tvUserName;
	private long lastClickTime;
	// images are shown with a 5:3 width to height ratio
	private final int aspectRatioWidth = 5;
	private final int aspectRatioHeight = 3;

	public static Intent createIntent(Context context) {
		return new Intent(context, UserInfoActivity.class);
	}

	/**
	 * The handler pairs the request with a listener that holds this activity only weakly, and it
	 * is built before HttpManager.execute runs the request; the handler instance itself is not
	 * kept.
	 */
	private void sendAuthInfo(String idcard, String username) {
		AuthInfoRequest request = new AuthInfoRequest(idcard, username);
		new ApiResponseHandler(request, new InfoResultListener(this));
		HttpManager.execute(request);
	}

	/**
	 * Reads the status from AppManager's user object, so on the onCreate path it is called only
	 * after the listener has made sure drivingLicenseAuth exists. Each image is loaded only when
	 * its URL is non-empty; otherwise the ImageView keeps whatever the layout gave it.
	 */
	final void refreshAuthStatus() {
		int status = AppManager.getInstance().getUserInfo().drivingLicenseAuth.status;
		if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().frontImageUrl)) {
			ImageScaleType scaleType = ImageScaleType.NONE;
			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pay_default_background)
					.showImageOnFail(R.drawable.pay_default_background).imageScaleType(scaleType).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(AppManager.getInstance().getUserInfo().frontImageUrl, imageFront,
					displayOptions);
		}
		if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().backImageUrl)) {
			ImageScaleType scaleType = ImageScaleType.NONE;
			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pay_default_background)
					.showImageOnFail(R.drawable.pay_default_background).imageScaleType(scaleType).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(AppManager.getInstance().getUserInfo().backImageUrl, imageBack,
					displayOptions);
		}
		// A status other than 1, 2 or 3 leaves all three layouts as the layout file set them. Only
		// status 3 shows the auth button and the nickname line.
		if (status == 2) {
			layoutType2.setVisibility(View.VISIBLE);
		} else if (status == 3) {
			layoutType3.setVisibility(View.VISIBLE);
			if (AppManager.getInstance().getUserInfo().nickName != null) {
				tvUserName.setText(AppManager.getInstance().getUserInfo().nickName + getString(R.string.no_auth));
			}
			authButton.setVisibility(View.VISIBLE);
		} else if (status == 1) {
			layoutType1.setVisibility(View.VISIBLE);
		}

	}

	private void setupContent() {
		setContentView(R.layout.user_info_layout);
		bindViews();
		initTitleBar();
	}

	/**
	 * Runs right after setContentView, because every findViewById here depends on that layout
	 * being inflated.
	 */
	private void bindViews() {
		imageFront = (ImageView) findViewById(R.id.image_front);
		imageBack = (ImageView) findViewById(R.id.image_back);
		imageFront.setOnClickListener(this);
		imageBack.setOnClickListener(this);

		layoutType3 = (LinearLayout) findViewById(R.id.layout_type3);
		layoutType2 = (LinearLayout) findViewById(R.id.layout_type2);
		layoutType1 = (LinearLayout) findViewById(R.id.layout_type1);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		// Each image is 80% of the screen width, with the height following the 5:3 ratio. For
		// example, a 1080 px screen gives a width of 864 and a height of (int)(864 / 5 * 3) = 518.
		// The 1d factor keeps the division in floating point.
		ViewGroup.LayoutParams frontParams = imageFront.getLayoutParams();
		frontParams.width = (int) (AppManager.getInstance().getScreenWidth() * 0.8f);
		frontParams.height = (int) (frontParams.width * 1d / aspectRatioWidth * aspectRatioHeight);
		imageFront.setLayoutParams(frontParams);

		ViewGroup.LayoutParams backParams = imageBack.getLayoutParams();
		backParams.width = (int) (AppManager.getInstance().getScreenWidth() * 0.8f);
		// Uses the front image's width, which comes from the same expression as
		// backParams.width, so both images get the same size.
		backParams.height = (int) (frontParams.width * 1d / aspectRatioWidth * aspectRatioHeight);
		imageBack.setLayoutParams(backParams);

		authButton = (TextView) findViewById(R.id.authButton);
		ViewGroup.LayoutParams buttonParams = authButton.getLayoutParams();
		// The button width comes from AppManager rather than from the screen-width formula used
		// for the images.
		buttonParams.width = AppManager.getInstance().getWideWidth();
		authButton.setLayoutParams(buttonParams);
		authButton.setOnClickListener(this);
	}

	private void initTitleBar() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tip)).setText(R.string.user_info);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.authButton:
			// This screen closes after starting the auth flow, so back from that flow does not
			// return here.
			startActivity(DrivingLicenseAuthActivity.createIntent(UserInfoActivity.this, false));
			finish();
			break;
		case R.id.image_front:
			if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().frontImageUrl)) {
				// 大图
				if (System.currentTimeMillis() - lastClickTime >= 2000) {
					// 驾驶证已通过或驾驶证已提交，审核中
					if (AppManager.getInstance().getUserInfo().drivingLicenseAuth != null
							&& (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 1
									|| AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 2)) {
						lastClickTime = System.currentTimeMillis();
						startActivity(ShowBigImageActivity.newIntent(UserInfoActivity.this,
								AppManager.getInstance().getUserInfo().frontImageUrl));
					}
				}

			}
			break;
		case R.id.image_back:
			if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().backImageUrl)) {
				if (System.currentTimeMillis() - lastClickTime >= 2000) {
					// 驾驶证已通过或驾驶证已提交，审核中
					if (AppManager.getInstance().getUserInfo().drivingLicenseAuth != null
							&& (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 1
									|| AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 2)) {
						lastClickTime = System.currentTimeMillis();
						startActivity(ShowBigImageActivity.newIntent(UserInfoActivity.this,
								AppManager.getInstance().getUserInfo().backImageUrl));
					}
				}

			}
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContent();
		// Nothing is shown for the status until the reply arrives, because refreshAuthStatus is
		// reached only through the result listener.
		sendAuthInfo(AppManager.getInstance().getUserInfo().idcardUserFront, AppManager.getInstance().getUserInfo().nickName);

	}

	/** 认证信息结果: 存入用户信息并显示认证状态 */
	private static class InfoResultListener implements ResponseResult.ResultCallback {
		private final WeakReference<UserInfoActivity> ref;

		InfoResultListener(UserInfoActivity activity) {
			ref = new WeakReference<UserInfoActivity>(activity);
		}

		@Override
		public void onResult(ResponseResult result) {
			// The weak reference lets a destroyed activity be collected while the request is still
			// pending. A late reply for a closed or closing screen is dropped.
			UserInfoActivity activity = ref.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Any non-zero status is shown to the user as a short toast of the server message, and
			// the stored user data is left unchanged.
			if (result.status != 0) {
				Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
				return;
			}
			// The cast assumes that a successful reply to this request is always a
			// LicenseInfoResult.
			LicenseInfoRequest.UserAuthInfo info = ((LicenseInfoRequest.LicenseInfoResult) result).info;
			ViolationOrder user = AppManager.getInstance().getUserInfo();
			// A null info leaves the stored user and the screen untouched. Otherwise the FineInfo
			// holder is created on demand so that the status can be written and later read by
			// refreshAuthStatus.
			if (info != null) {
				if (user.drivingLicenseAuth == null) {
					user.drivingLicenseAuth = new FineInfo();
				}
				user.drivingLicenseAuth.status = info.status;
				user.frontImageUrl = info.driveLicenceFront;
				user.backImageUrl = info.driveLicenceBack;
				activity.refreshAuthStatus();
			}
		}
	}
}
