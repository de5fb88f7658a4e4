/*
 * Lets the user fill six damage-photo slots for an order and upload them. Tapping an empty slot
 * checks camera and storage permissions, then starts the system camera writing to one shared
 * temporary file, with the slot index as the request code. onActivityResult decodes and
 * recompresses that file into a uniquely named copy in the same folder and records its path in
 * picPaths. picPaths is the one piece of state shared by display, removal, submit enabling and
 * upload, and it is kept across recreation through the saved instance state. Submitting sends the
 * non-empty paths with the order id and opens the done screen on success.
 */
package com.soltevel.app.car.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.UploadFilesRequest;
import com.soltevel.app.car.utils.BitmapUtils;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 事故前提下上传 车辆损失部位 图片
 */
public class AccidentMultipleUpLoadActivity extends BaseActivity implements
		OnClickListener {
	/** 订单ID*/
	private String orderId;
	/** 六张 关闭 图标*/
	private ImageView closeIcon1, closeIcon2, closeIcon3, closeIcon4,
			closeIcon5, closeIcon6;
	/** 六种 拍照上传 图标*/
	private ImageView picImage1, picImage2, picImage3, picImage4, picImage5,
			picImage6;
	/** 提交 按钮*/
	private TextView submitText;
	/** 图片路径数组*/
	private String[] picPaths = new String[6];
	/** 文件夹路径*/
	private final String photoDir = Environment.getExternalStorageDirectory()
			.getPath() + "/YiDu/Car/accident/";
	/** 临时文件路径保存 */
	private final String tempPhotoPath = photoDir + "accident .jpg";
	/** 保存的文件前缀*/
	private final String savedPhotoPrefix = "accidentdown";
	/** 保存的文件 后缀*/
	private final String savedPhotoSuffix = ".jpg";
	/** 权限请求码*/
	private final int permissionRequestCode = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order id comes from the extra written by start(); getStringExtra returns null if the
		// screen was opened without it.
		orderId = getIntent().getStringExtra("extra_order_id");
		initViews();
		// Every file in photoDir is deleted on a fresh start, when picPaths starts empty, so
		// nothing still refers to those files. On recreation the saved paths are restored.
		if (savedInstanceState == null) {
			clearOldPhotos();
		} else {
			String[] savedPaths = savedInstanceState.getStringArray("pic_paths");
			// The saved array is restored only if it has exactly six entries; showPhoto then
			// redraws each non-empty slot and re-evaluates the submit button.
			if (savedPaths != null && savedPaths.length == picPaths.length) {
				picPaths = savedPaths;
				for (int i = 0; i < picPaths.length; i++) {
					showPhoto(i);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving picPaths keeps captured slots when the activity is recreated, such as after a
		// configuration change; onCreate reads it back under the same key.
		outState.putStringArray("pic_paths", picPaths);
	}

	private void initViews() {
		setContentView(R.layout.activity_accident_multiple_upload);
		initTitleBar();

		closeIcon1 = (ImageView) findViewById(R.id.iv_close_1);
		closeIcon1.setOnClickListener(this);
		closeIcon2 = (ImageView) findViewById(R.id.iv_close_2);
		closeIcon2.setOnClickListener(this);
		closeIcon3 = (ImageView) findViewById(R.id.iv_close_3);
		closeIcon3.setOnClickListener(this);
		closeIcon4 = (ImageView) findViewById(R.id.iv_close_4);
		closeIcon4.setOnClickListener(this);
		closeIcon5 = (ImageView) findViewById(R.id.iv_close_5);
		closeIcon5.setOnClickListener(this);
		closeIcon6 = (ImageView) findViewById(R.id.iv_close_6);
		closeIcon6.setOnClickListener(this);

		picImage1 = (ImageView) findViewById(R.id.iv_pic_1);
		picImage1.setOnClickListener(this);
		picImage2 = (ImageView) findViewById(R.id.iv_pic_2);
		picImage2.setOnClickListener(this);
		picImage3 = (ImageView) findViewById(R.id.iv_pic_3);
		picImage3.setOnClickListener(this);
		picImage4 = (ImageView) findViewById(R.id.iv_pic_4);
		picImage4.setOnClickListener(this);
		picImage5 = (ImageView) findViewById(R.id.iv_pic_5);
		picImage5.setOnClickListener(this);
		picImage6 = (ImageView) findViewById(R.id.iv_pic_6);
		picImage6.setOnClickListener(this);

		submitText = (TextView) findViewById(R.id.tv_submit);
		submitText.setOnClickListener(this);
	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tv_title_bar_title);
		titleText.setText(R.string.upload_accident_take_pic_title);
	}

	@Override
	public void onClick(View view) {
		// A slot's picture and close icons map to the same index through indexOfViewId; picture
		// taps go to openPhotoPicker with that index, and close taps go to removePhoto with the
		// raw view id.
		switch (view.getId()) {
		case R.id.iv_pic_1:
		case R.id.iv_pic_2:
		case R.id.iv_pic_3:
		case R.id.iv_pic_4:
		case R.id.iv_pic_5:
		case R.id.iv_pic_6:
			openPhotoPicker(indexOfViewId(view.getId()));
			break;
		case R.id.iv_close_1:
		case R.id.iv_close_2:
		case R.id.iv_close_3:
		case R.id.iv_close_4:
		case R.id.iv_close_5:
		case R.id.iv_close_6:
			removePhoto(view.getId());
			break;
		case R.id.tv_submit:
			submit();
			break;
		case R.id.ib_title_bar_left:
			finish();
			break;
		}
	}

	/**
	 * Opening this screen through start puts the order id under the key that onCreate reads.
	 */
	public static void start(Context context, String orderId) {
		Intent intent = new Intent(context,
				AccidentMultipleUpLoadActivity.class);
		intent.putExtra("extra_order_id", orderId);
		context.startActivity(intent);
	}

	/** 相机操作*/
	private void openPhotoPicker(int index) {

		// On Android 6.0 and later all three permissions must already be granted; if any is
		// missing they are requested together and this tap ends, so the user taps the slot again
		// after granting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean cameraPermission = PermissionUtils.hasPermission(this,
					Manifest.permission.CAMERA);
			boolean storagePermission = PermissionUtils.hasPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			boolean readPermission = PermissionUtils.hasPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (!cameraPermission || !storagePermission || !readPermission) {
				PermissionUtils.requestPermission(this, new String[] {
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE },
						permissionRequestCode);
				return;
			}

		}

		/** 跳转到自定义图片显示*/
		if (!TextUtils.isEmpty(picPaths[index])) {
			startActivity(ShowBigImageActivity.newIntent(this, "File://"
					+ picPaths[index]));
			return;
		}
		// The camera writes to the temporary path shared by all slots, and the slot index 0 to 5
		// is passed as the request code so onActivityResult knows which slot to fill.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(tempPhotoPath)));
		startActivityForResult(intent, index);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			// Fewer than three results, as when the request is cancelled, count as denied; when
			// all three are granted nothing more happens here.
			if (grantResults.length < 3
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED
					|| grantResults[1] != PackageManager.PERMISSION_GRANTED
					|| grantResults[2] != PackageManager.PERMISSION_GRANTED) {
				ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！", this);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/** 根据View ID获取索引*/
	private int indexOfViewId(int viewId) {
		// -1 stands for a view id outside the six slots, and removePhoto checks for it.
		int index = -1;
		switch (viewId) {
		case R.id.iv_pic_1:
		case R.id.iv_close_1:
			index = 0;
			break;
		case R.id.iv_pic_2:
		case R.id.iv_close_2:
			index = 1;
			break;
		case R.id.iv_pic_3:
		case R.id.iv_close_3:
			index = 2;
			break;
		case R.id.iv_pic_4:
		case R.id.iv_close_4:
			index = 3;
			break;
		case R.id.iv_pic_5:
		case R.id.iv_close_5:
			index = 4;
			break;
		case R.id.iv_pic_6:
		case R.id.iv_close_6:
			index = 5;
			break;
		}
		return index;
	}

	/** 占位图标*/
	private int placeholderIconRes(int index) {
		// -1 is returned for an index outside 0 to 5, and removePhoto then leaves the picture and
		// close views untouched.
		int iconRes = -1;
		switch (index) {
		case 0:
			iconRes = R.drawable.accident_multiple_icon_1;
			break;
		case 1:
			iconRes = R.drawable.accident_multiple_icon_2;
			break;
		case 2:
			iconRes = R.drawable.accident_multiple_icon_3;
			break;
		case 3:
			iconRes = R.drawable.accident_multiple_icon_4;
			break;
		case 4:
			iconRes = R.drawable.accident_multiple_icon_5;
			break;
		case 5:
			iconRes = R.drawable.accident_multiple_icon_6;
			break;
		}
		return iconRes;
	}

	/** 获取pic View*/
	private ImageView getPicView(int index) {
		// Returns null for an index outside 0 to 5; callers pass indexes from indexOfViewId or the
		// request code.
		ImageView picView = null;
		switch (index) {
		case 0:
			picView = picImage1;
			break;
		case 1:
			picView = picImage2;
			break;
		case 2:
			picView = picImage3;
			break;
		case 3:
			picView = picImage4;
			break;
		case 4:
			picView = picImage5;
			break;
		case 5:
			picView = picImage6;
			break;
		}
		return picView;
	}

	/** 提交照片信息*/
	private void submit() {
		// When there is no user info, nothing is sent and no message is shown.
		if (AppManager.getInstance().getUserInfo() != null) {
			List<String> paths = new ArrayList<String>();
			// Paths are collected in slot order and empty slots are skipped; with only slot 6
			// empty, five paths are sent.
			for (int i = 0; i < picPaths.length; i++) {
				if (!TextUtils.isEmpty(picPaths[i])) {
					paths.add(picPaths[i]);
				}
			}
			UploadFilesRequest request = new UploadFilesRequest(
					1, orderId, paths);
			// The callback is registered before execute, and the loading indicator is shown after
			// it; the callback returns early if the activity is finishing, so it doesn't touch a
			// closing screen.
			new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (isFinishing()) {
						return;
					}
					hide();
					// Status 0 is success: the server message is shown and the done screen opens
					// with the same order id; any other status only shows the message.
					if (result.status == 0) {
						Toast.makeText(AccidentMultipleUpLoadActivity.this,
								result.message, Toast.LENGTH_SHORT).show();
						AccidentUoLoadDoneActivity
								.start(AccidentMultipleUpLoadActivity.this,
										AccidentMultipleUpLoadActivity.this.orderId);
					} else {
						Toast.makeText(AccidentMultipleUpLoadActivity.this,
								result.message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			HttpManager.execute(request);
			showLoading();
		}
	}

	/** 获取关闭View*/
	private ImageView getCloseView(int index) {
		ImageView closeView = null;
		switch (index) {
		case 0:
			closeView = closeIcon1;
			break;
		case 1:
			closeView = closeIcon2;
			break;
		case 2:
			closeView = closeIcon3;
			break;
		case 3:
			closeView = closeIcon4;
			break;
		case 4:
			closeView = closeIcon5;
			break;
		case 5:
			closeView = closeIcon6;
			break;
		}
		return closeView;
	}

	/** 更新  影像提交状态*/
	private void updateSubmitState() {
		// Submit is enabled only when the first five slots are filled, so the sixth is optional.
		// Example: slots 1 to 5 filled with slot 6 empty enables it, and clearing slot 3 disables
		// it again.
		boolean enable = !TextUtils.isEmpty(picPaths[0])
				&& !TextUtils.isEmpty(picPaths[1])
				&& !TextUtils.isEmpty(picPaths[2])
				&& !TextUtils.isEmpty(picPaths[3])
				&& !TextUtils.isEmpty(picPaths[4]);
		submitText.setEnabled(enable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture is ignored and the slot stays as it was.
		if (resultCode == RESULT_OK) {
			showLoading();
			File tempPhoto = new File(tempPhotoPath);
			// If the camera wrote no temporary file, the loading indicator is hidden and a failure
			// message is shown.
			if (!tempPhoto.exists()) {
				hide();
				Toast.makeText(
						this,
						R.string.upload_breakdown_camera_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Each kept photo is named from the prefix, the current time in milliseconds and .jpg,
			// so a later capture doesn't overwrite the file of an earlier slot the way the shared
			// temporary file would.
			String savedPhotoPath = photoDir + savedPhotoPrefix
					+ System.currentTimeMillis() + savedPhotoSuffix;
			try {
				/** 处理取出的临时图片*/
				InputStream is = new FileInputStream(tempPhoto);
				Bitmap bitmap = BitmapFactory.decodeStream(is, null,
						BitmapUtils.screenSampledOptions(tempPhotoPath));
				// A null bitmap means the temporary file couldn't be decoded; nothing is written,
				// and the existence check below then leaves the slot unchanged.
				if (bitmap != null) {
					File picFile = new File(savedPhotoPath);
					if (picFile.exists()) {
						picFile.delete();
					}
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(picFile);
						/** 压缩图片质量,这里取百分之30*/
						bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The slot is updated only if the compressed copy exists on disk, so a decode or write
			// failure leaves picPaths as it was; the loading indicator is hidden either way.
			File savedPic = new File(savedPhotoPath);
			if (savedPic.exists()) {
				// requestCode is the slot index passed to startActivityForResult in
				// openPhotoPicker.
				picPaths[requestCode] = savedPhotoPath;
				showPhoto(requestCode);
			}
			hide();

		}
	}

	/** 移除Photo*/
	private void removePhoto(int viewId) {
		int index = indexOfViewId(viewId);
		if (index != -1) {
			// An empty string, not null, marks the slot as free; every check uses
			// TextUtils.isEmpty, which treats both alike. The saved file stays on disk until
			// clearOldPhotos runs on a fresh start.
			picPaths[index] = "";
			int iconRes = placeholderIconRes(index);
			if (iconRes != -1) {
				ImageView picView = getPicView(index);
				picView.setImageResource(iconRes);
				getCloseView(index).setVisibility(View.GONE);
			}
			updateSubmitState();
		}
	}

	/** 显示照片*/
	private void showPhoto(int index) {
		if (!TextUtils.isEmpty(picPaths[index])) {
			// Empty slots are skipped, so redrawing all six after recreation shows only the filled
			// ones; the close icon is made visible so the slot can be cleared.
			ImageLoader.getInstance().displayImage("File://" + picPaths[index],
					getPicView(index));
			getCloseView(index).setVisibility(View.VISIBLE);
			updateSubmitState();
		}
	}

	/** 清除目录下文件*/
	private void clearOldPhotos() {
		File folder = new File(photoDir);
		// A missing folder is created so the camera and the compressed copies have somewhere to be
		// written; an existing folder has its plain files deleted, and subfolders are left alone.
		if (!folder.exists()) {
			folder.mkdirs();
		} else {
			File[] photos = folder.listFiles();
			if (photos != null) {
				for (File photo : photos) {
					if (photo.isFile()) {
						try {
							photo.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
