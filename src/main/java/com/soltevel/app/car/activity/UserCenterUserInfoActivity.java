/*
 * Shows the signed-in user's profile from AppManager and lets the user edit it. The profile covers
 * a salutation derived from sex, the nickname, a masked phone number, the email and its binding
 * status, and the avatar. Sex and nickname edits come back from child activities through
 * onActivityResult and are sent together by saveUserName, which writes them into the shared user
 * info only when the server answers status 0. An avatar change runs as a chain of activity
 * results: the camera (101) or the gallery (9162) yields a file, cropPhoto downsamples, rotates
 * and recompresses it and then launches a crop activity (2000), and uploadHeadPhoto sends the crop
 * output. On API 23 and above the popup's buttons first check runtime permissions and, if any are
 * missing, resume through onRequestPermissionsResult with request code 100 or 101.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.ChangeProfileRequest;
import com.soltevel.app.car.request.HeadImageUploadRequest;
import com.soltevel.app.car.utils.BitmapUtils;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.KeyboardUtils;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.CircleImageView;
import com.soltevel.app.car.view.TwoButtonDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserCenterUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 
	 * 头像照片
	 * 
	 */
	private CircleImageView headPhotoView;

	/**
	 * Shows the salutation built by getSexTitle; tapping it opens the sex picker.
	 */
	private TextView nameTitleView;

	private TextView phoneView;

	/**
	 * Holds the nickname on screen; saveUserName reads its text back as the value to submit.
	 */
	private TextView nameView;

	/**
	 * 
	 * 显示修改邮箱的左边提示信息
	 * 
	 */
	private TextView emailStatusView;

	/**
	 * 
	 * 显示邮箱帐号的TextView
	 * 
	 */
	private TextView emailView;

	/**
	 * 
	 * 用户性别
	 * 
	 */
	private int sex;

	/**
	 * Nickname as last loaded or submitted; handleBackPress compares it with the stored nickname
	 * to detect unsaved edits.
	 */
	private String userName;

	/**
	 * Built lazily on the first unsaved-changes back press and reused on later ones.
	 */
	private BaseDialog dialog;

	/**
	 * 存放图片的目录
	 */
	private final String photoDir = Environment.getExternalStorageDirectory()
			.getPath() + "/Nimbus/Car/HeadPhoto";

	/**
	 * 头像压缩后的存放路径
	 */
	private final String compressedPhotoPath = photoDir
			+ "/compressheadphoto.jpg";

	/**
	 * 头像的存放路径
	 */
	private final String headPhotoPath = photoDir + "/headphoto.jpg";

	/**
	 * 修改头像用到的弹出窗口
	 */
	private PopupWindow popupWindow = null;

	/**
	 * 头像截取用到的路径
	 */
	private final String cropPhotoPath = photoDir + "/cuthead.jpg";

	/**
	 * 临时文件所在磁盘的目录
	 */
	private File tempDir;

	/**
	 * 选择性别的请求码
	 */
	private final int sexRequestCode = 100;

	/**
	 * 拍照的请求码
	 */
	private final int cameraRequestCode = 101;

	/**
	 * The order matters: the layout must be set before prepareTempDir and initViews look up views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_user_info);

		prepareTempDir();

		initViews();
		initTitleBar();
	}

	/**
	 * 创建临时目录存放临时的图片或者其他
	 */
	private void prepareTempDir() {
		tempDir = new File(Environment.getExternalStorageDirectory(), "Temp");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
	}

	/**
	 * Runs each time the screen becomes visible, so returning from BindEmailActivity shows the
	 * updated email and status. The two email views are looked up here because initViews never
	 * looks them up.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (emailView == null) {
			emailView = (TextView) findViewById(R.id.tv_email);
		}

		if (emailStatusView == null) {
			emailStatusView = (TextView) findViewById(R.id.tv_email_status);
		}

		// 初始化邮箱
		if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().email)) {
			emailView.setText(AppManager.getInstance().getUserInfo().email);
		}

		// 设置邮箱状态
		int emailStatus = AppManager.getInstance().getUserInfo().emailStatus;

		// Status 0 shows the bind prompt, 1 shows verifying and 2 shows change email; any other
		// value leaves the previous text.
		if (emailStatus == 0) {
			emailStatusView.setText(R.string.bind_email_title);
		} else if (emailStatus == 1) {
			emailStatusView
					.setText(getString(R.string.bind_email_verifying));
		} else if (emailStatus == 2) {
			emailStatusView.setText(R.string.change_email);
		}

	}

	/**
	 * Profile fields are filled only when user info exists and sex is 1 to 3; otherwise they keep
	 * their layout defaults. The four click listeners are registered either way.
	 */
	private void initViews() {
		findViewById(R.id.rl_head_photo).setOnClickListener(this);
		headPhotoView = (CircleImageView) findViewById(R.id.iv_head_photo);
		nameTitleView = (TextView) findViewById(R.id.tv_name_title);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setOnClickListener(this);
		if (AppManager.getInstance().getUserInfo() != null
				&& AppManager.getInstance().getUserInfo().sex >= 1
				&& AppManager.getInstance().getUserInfo().sex <= 3) {
			nameTitleView.setText(getSexTitle(AppManager.getInstance()
					.getUserInfo().sex));

			sex = AppManager.getInstance().getUserInfo().sex;

			userName = AppManager.getInstance().getUserInfo().nickName;

			// An empty nickname keeps the layout's placeholder text and colour.
			if (!TextUtils.isEmpty(userName)) {
				nameView.setTextColor(getResources().getColor(R.color.c7));
				nameView.setText(userName);
			}

			phoneView.setText(FormatUtils.maskPhone(AppManager.getInstance()
					.getUserInfo().phone));

			// 设置头像
			if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().headImageUrl)) {
				final ImageScaleType imageScaleType = ImageScaleType.NONE;

				// NONE turns off scaling and RGB_565 uses 2 bytes per pixel instead of 4, so a
				// 200x200 avatar needs about 80 KB. The default icon is shown while loading and on
				// failure.
				DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.user_icon_photo)
						.showImageOnFail(R.drawable.user_icon_photo)
						.imageScaleType(imageScaleType).cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				
				ImageLoader.getInstance().displayImage(
						AppManager.getInstance().getUserInfo().headImageUrl,
						headPhotoView, displayOptions);
			}
		}
		
		findViewById(R.id.tv_name_title).setOnClickListener(this);
		findViewById(R.id.ll_email).setOnClickListener(this);
	}

	/**
	 * Returns the sir title for 1, the madam title for 2 and the secret title for anything else,
	 * including 3.
	 */
	private String getSexTitle(int sex) {
		String title = getResources().getString(
				R.string.user_center_name_title_secret);

		if (sex == 2) {
			title = getResources().getString(
					R.string.user_center_name_title_madam);
		} else if (sex == 1) {
			title = getResources().getString(
					R.string.user_center_name_title_sir);
		}

		return title;
	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title))
				.setText(R.string.user_center_user_info);
	}

	/**
	 * Finishes directly only when the local sex and userName match the stored ones. For example,
	 * if the stored sex is 1 and the user picked 2 but the save failed, the values differ and the
	 * confirm dialog appears; a successful save updates the stored values, so the screen then
	 * closes at once. An empty userName never counts as unchanged.
	 */
	private void handleBackPress() {
		if (sex == AppManager.getInstance().getUserInfo().sex
				&& ((userName == null && AppManager.getInstance().getUserInfo().nickName == null) || (!TextUtils
						.isEmpty(userName) && userName
						.equals(AppManager.getInstance().getUserInfo().nickName)))) {
			finish();
		} else {
			if (dialog == null) {
				// Cancel only dismisses the dialog; confirm finishes and drops the unsaved edits.
				dialog = new TwoButtonDialog.Builder(this).setGravity(Gravity.CENTER)
						.setContent(R.string.user_center_modify_userinfo_back)
						.setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {

							@Override
							public void onClick() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {

							@Override
							public void onClick() {
								finish();
							}
						}).create();
			}
			dialog.show();
		}

	}

	/**
	 * The back key is consumed so that handleBackPress decides; other keys return false without
	 * reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return true;
		}
		return false;
	}

	/**
	 * The checks are independent ifs, so one tap runs only the branch whose id matches.
	 */
	@Override
	public void onClick(View view) {
		// 处理返回按钮
		if (view.getId() == R.id.ib_title_bar_left) {
			handleBackPress();
		}

		if (view.getId() == R.id.tv_name_title) {
			startActivityForResult(
					UserCenterUserInfoSelectSexActivity.createIntent(this, sex),
					sexRequestCode);
		}

		if (view.getId() == R.id.rl_head_photo) {
			showPhotoPopup();
		}

		if (view.getId() == R.id.tv_name) {
			// Request code 102 is matched in onActivityResult, which reads the "intent_name"
			// extra.
			startActivityForResult(UserCenterChangeNameActivity.createIntent(this),
					102);
		}

		if (view.getId() == R.id.ll_email) {
			// Only status 2 counts as a bound email for the binding screen.
			boolean isEmailBound = AppManager.getInstance().getUserInfo().emailStatus == 2 ? true
					: false;
			startActivity(BindEmailActivity.createIntent(this, AppManager
					.getInstance().getUserInfo().email, isEmailBound));
		}
	}

	private void showPhotoPopup() {
		// Built once and kept; later taps only reshow it at the bottom of the decor view.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(UserCenterUserInfoActivity.this);
			View view = getLayoutInflater().inflate(
					R.layout.pop_select_get_pic_way, null);
			final LinearLayout popupLayout = (LinearLayout) view
					.findViewById(R.id.ll_popup);

			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A non-null background together with outside-touchable lets a tap outside the popup
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			RelativeLayout parent = (RelativeLayout) view
					.findViewById(R.id.parent);
			Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button galleryButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// The shared popup layout carries an extra item that is hidden on this screen.
			view.findViewById(R.id.item_popupwindows_call_police)
					.setVisibility(View.GONE);
			parent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupLayout.clearAnimation();
				}
			});
			cameraButton.setText(R.string.user_center_user_info_camera);
			galleryButton.setText(R.string.user_center_user_info_photo);
			cameraButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Runtime permissions exist only from API 23. If any of the three is missing,
					// request code 100 makes onRequestPermissionsResult take the photo after the
					// grant.
					if (Build.VERSION.SDK_INT >= 23) {
						boolean hasCameraPermission = PermissionUtils
								.hasPermission(
										UserCenterUserInfoActivity.this,
										Manifest.permission.CAMERA);

						boolean hasExternalStoragePermission = PermissionUtils
								.hasPermission(
										UserCenterUserInfoActivity.this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE);

						boolean hasReadStoragePermission = PermissionUtils
								.hasPermission(
										UserCenterUserInfoActivity.this,
										Manifest.permission.READ_EXTERNAL_STORAGE);

						if (!hasCameraPermission
								|| !hasExternalStoragePermission
								|| !hasReadStoragePermission) {
							// 没有权限，需要请求
							String[] permissionArray = {
									Manifest.permission.CAMERA,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE };
							PermissionUtils
									.requestPermission(
											UserCenterUserInfoActivity.this,
											permissionArray,
											100);

							// The popup closes before returning, so the permission prompt is not
							// shown underneath it.
							popupWindow.dismiss();
							popupLayout.clearAnimation();
							return;
						}
					}

					// 有权限,拍照
					takePhoto(headPhotoPath);
					popupWindow.dismiss();
					popupLayout.clearAnimation();
				}
			});
			galleryButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The gallery needs only the two storage permissions; request code 101 resumes
					// in openGallery.
					if (Build.VERSION.SDK_INT >= 23) {
						boolean hasExternalStoragePermission = PermissionUtils
								.hasPermission(
										UserCenterUserInfoActivity.this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE);

						boolean hasReadStoragePermission = PermissionUtils
								.hasPermission(
										UserCenterUserInfoActivity.this,
										Manifest.permission.READ_EXTERNAL_STORAGE);

						if (!hasExternalStoragePermission
								|| !hasReadStoragePermission) {
							// 没有权限，需要请求
							String[] permissionArray = {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE };
							PermissionUtils
									.requestPermission(
											UserCenterUserInfoActivity.this,
											permissionArray,
											101);

							popupWindow.dismiss();
							popupLayout.clearAnimation();
							return;
						}
					}

					// 打开相册选择照片
					openGallery();
					popupWindow.dismiss();
					popupLayout.clearAnimation();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
					popupLayout.clearAnimation();
				}
			});

		}
		popupWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Result code 9162 is matched in onActivityResult, which resolves the returned URI to a file
	 * path.
	 */
	private void openGallery() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(openAlbumIntent,
				"请选择图片");
		startActivityForResult(wrapperIntent, 9162);
	}

	/**
	 * 启动摄像头拍照
	 * 
	 * @param photoPath
	 *            拍照保存的路径
	 */
	private void takePhoto(String photoPath) {
		// Below API 23 the camera is probed by opening it; a failure only shows a hint toast, and
		// the capture still starts.
		if (Build.VERSION.SDK_INT < 23
				&& !UserCenterUserInfoActivity.isCameraAvailable()) {
			ToastUtils.showLongText("如果获取摄像头失败\n请在手机系统设置中\n允许Nimbus使用摄像头拍照功能",
					UserCenterUserInfoActivity.this);
		}
		File photoFileDir = new File(photoDir);
		if (!photoFileDir.exists()) {
			photoFileDir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(photoPath);
		// With EXTRA_OUTPUT the camera writes the full image to photoPath, so onActivityResult
		// reads that file rather than the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, cameraRequestCode);
	}

	/**
	 * Each call sends both the nickname from nameView and the current sex, so a sex change also
	 * resubmits the name and a name change resubmits the sex. userName is overwritten before the
	 * emptiness check, so a blank entry sends nothing but still leaves userName empty.
	 */
	private void saveUserName() {
		userName = nameView.getText().toString().trim();
		if (TextUtils.isEmpty(userName) || userName.trim().length() == 0) {
			Toast.makeText(this, R.string.user_center_name_error,
					Toast.LENGTH_LONG).show();
		} else {
			ChangeProfileRequest changeProfileRequest = new ChangeProfileRequest(
					userName, Integer.toString(sex));
			new ApiResponseHandler(
					changeProfileRequest,
					new ResponseResult.ResultCallback() {
						@Override
						public void onResult(ResponseResult response) {
							// Skips UI work when the activity is closing; AppManager is updated
							// only on status 0.
							if (!isFinishing()) {
								hide();
								if (response.status == 0) {
									AppManager.getInstance().getUserInfo().sex = sex;
									AppManager.getInstance().getUserInfo().nickName = userName;
								} else {
									Toast.makeText(
											UserCenterUserInfoActivity.this,
											response.message, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

					});
			// 执行网络请求
			HttpManager.execute(changeProfileRequest);
			// The loading indicator is removed by hide() in the callback.
			showLoading();
		}
	}

	/**
	 * 判断相机是否可用.
	 */
	@SuppressWarnings({ "deprecation" })
	public static boolean isCameraAvailable() {
		Camera camera = null;
		boolean isAvailable = false;
		try {
			camera = Camera.open();
			Camera.Parameters mParameters = camera.getParameters();
			camera.setParameters(mParameters);

			isAvailable = true;
		} catch (Exception e) {
		}

		if (camera != null) {
			try {
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return isAvailable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child activity changes nothing for any request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == sexRequestCode) {
			// When the extra is missing, the stored sex is kept.
			sex = data.getIntExtra("intent_extra_sex",
					AppManager.getInstance().getUserInfo().sex);
			nameTitleView.setText(getSexTitle(sex));

			saveUserName();
		}

		if (requestCode == 102) {
			String name = data.getStringExtra("intent_name");
			nameView.setText(name);
			nameView.setTextColor(getResources().getColor(R.color.c7));
			saveUserName();
		}

		// The gallery URI is turned into a file path so that cropPhoto can read it as a file; a
		// null URI is ignored.
		if (requestCode == 9162) {
			if (data.getData() != null) {
				Uri localUri = data.getData();
				String path = KeyboardUtils.getPathFromUri(
						MainApp.getInstance(), localUri);
				cropPhoto(path, compressedPhotoPath);
			}
		} else if (requestCode == cameraRequestCode) {
			// The camera wrote to headPhotoPath, as set in takePhoto.
			cropPhoto(headPhotoPath, compressedPhotoPath);
		} else if (requestCode == 2000) {
			// The crop activity wrote its output to cropPhotoPath through EXTRA_OUTPUT.
			uploadHeadPhoto(cropPhotoPath);
		}
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, UserCenterUserInfoActivity.class);
	}

	/**
	 * 剪裁头像
	 * 
	 * @param imagePath
	 *            选择照片或者是拍照照片的路径
	 * @param path
	 *            压缩后图片的保存路径
	 */
	private void cropPhoto(String imagePath, String path) {
		// 判断图片是否存在
		File file = new File(imagePath);
		// A missing source file shows a toast asking the user to choose again, and no crop starts.
		if (!file.exists()) {
			hide();
			Toast.makeText(this, R.string.user_center_choose_pic_again,
					Toast.LENGTH_SHORT).show();
			hide();
		} else {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				// The bitmap is decoded with BitmapUtils' sampled options and then rotated by the
				// degrees BitmapUtils reads from the file, so the saved JPEG has that rotation
				// applied.
				BitmapFactory.Options options = BitmapUtils.screenSampledOptions(imagePath);
				int rotationDegrees = 0;
				rotationDegrees = BitmapUtils.readRotationDegrees(imagePath);

				Bitmap bmp = BitmapFactory.decodeStream(inputStream, null,
						options);
				Bitmap rotatedBmp = BitmapUtils.rotateBitmap(bmp, rotationDegrees);

				File compressFile = new File(path);
				// Deleting first means the existence check below fails if this run's write never
				// created the file, instead of cropping a stale one.
				if (compressFile.exists()) {
					compressFile.delete();
				}

				FileOutputStream fos;
				try {
					fos = new FileOutputStream(compressFile);
					// JPEG quality 30 of 100 keeps the file small before cropping and upload.
					rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 30, fos);
					fos.flush();
					fos.close();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
					if (rotatedBmp != null && !rotatedBmp.isRecycled()) {
						rotatedBmp.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The presence of the compressed file is the only success test for the steps above.
			File compressedFile = new File(path);
			if (compressedFile.exists()) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.putExtra("crop", "true");

				// From API 24, file URIs passed to another app are rejected, so a FileProvider
				// content URI is used with read and write grants, both to that package and on the
				// intent.
				if (Build.VERSION.SDK_INT >= 24) {
					Uri contentUri = FileProvider.getUriForFile(this,
							"ydyc.app.provider", compressedFile);
					grantUriPermission("com.android.camera", contentUri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.setDataAndType(contentUri, "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(new File(path)),
							"image/*");
				}

				// The crop result goes to cropPhotoPath; because return-data is false, no bitmap
				// comes back in the intent and request 2000 reads the file.
				Uri uri = Uri.fromFile(new File(cropPhotoPath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// 下面这个aspectX是宽高的比例
				intent.putExtra("aspectX", 1); // 输出是X方向比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG);
				// A 1:1 aspect with 720x720 output gives a square avatar.
				intent.putExtra("outputX", 720); // 输出X方向像素
				intent.putExtra("outputY", 720);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true); // 去除黑边
				intent.putExtra("return-data", false);
				startActivityForResult(intent, 2000);
			} else {
				Toast.makeText(this, "图片加载失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 上传头像
	 * 
	 * @param path
	 *            头像图片路径
	 */
	private void uploadHeadPhoto(String path) {
		// Credentials come from the user info when it is loaded, and otherwise from AppManager's
		// uid and key. If those are empty too, the method returns with no request and no message.
		File imageFile = new File(path);

		if (!imageFile.exists()) {
			ToastUtils.showLongText("没找到文件", this);
			hide();
			return;
		}

		String uid;
		String userKey;

		if (AppManager.getInstance().getUserInfo() == null) {
			if (TextUtils.isEmpty(AppManager.getInstance().getUid())
					|| TextUtils
							.isEmpty(AppManager.getInstance().getUserKey())) {
				return;
			}
			
			uid = AppManager.getInstance().getUid();
			userKey = AppManager.getInstance().getUserKey();
		} else {
			uid = AppManager.getInstance().getUserInfo().userId;
			userKey = AppManager.getInstance().getUserInfo().userKey;
		}
		
		HeadImageUploadRequest headImageRequest = new HeadImageUploadRequest(uid,
				userKey, path);
		new ApiResponseHandler(
				headImageRequest,
				new ResponseResult.ResultCallback() {
					@Override
					public void onResult(ResponseResult response) {
						if (!isFinishing()) {
							hide();
							if (response.status == 0) {
								Toast.makeText(
										UserCenterUserInfoActivity.this,
										R.string.user_center_driving_licence_auth_upload_success,
										Toast.LENGTH_SHORT).show();

								// On success the new avatar is shown from the local crop file
								// rather than fetched again from the server.
								if (new File(cropPhotoPath).exists()) {
									ImageLoader.getInstance()
											.displayImage(
													"File://"
															+ cropPhotoPath,
													headPhotoView);
								}
							} else {
								Toast.makeText(
										UserCenterUserInfoActivity.this,
										response.message, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});

		// 执行上传图片的请求
		HttpManager.execute(headImageRequest);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Index 0, 1 and 2 follow the order of the requested array, so camera and both storage
		// permissions must all be granted. Code 101 needs the two storage permissions, and any
		// other code goes to super.
		if (requestCode == 100) {
			if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {
				// 有权限,拍照
				takePhoto(headPhotoPath);
			} else {
				// 没有权限,弹框
				ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！",
						UserCenterUserInfoActivity.this);
			}
		} else if (requestCode == 101) {
			if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// 有权限,调用相册
				openGallery();
			} else {
				// 没有权限,弹框
				ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！",
						UserCenterUserInfoActivity.this);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
}
