/*
 * Drives the photo screens shown before and after using a car, and the dialogs used to return the
 * car. setupBeforeMode or setupAfterMode builds a PhotoAdapter whose path array holds one slot per
 * photo; setPhotoPath fills a slot, and clearing a slot or filling the last one toggles the submit
 * button. Return-car flows are chained: the location dialog or the park dialog (with its floor
 * picker) leads to one confirm dialog, which hands the result to a ReturnCallback. The dialogs are
 * built once and reused, so their listeners and the floor state stay on this delegate between
 * showings.
 */
package com.soltevel.app.car.charging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.ScreenUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.mvpbase.view.ViewDelegate;
import com.soltevel.app.car.view.ParkDialog;
import com.soltevel.app.car.view.ReturnCarLocationDialog;
import com.soltevel.app.car.view.SingleButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.wheel.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the view side of the before and after car-use photo screens, plus the return-car dialogs
 * for map location or parking floor and number.
 */
public class UseCarPhotoDelegate extends ViewDelegate {

	/**
	 * Must be one of floorNames, because the picker's first selection is floorNames.indexOf of
	 * this value, index 7 for B2; it then follows the picker's scroll.
	 */
	private String selectedFloor = "B2";// 定义默认层
	/**
	 * Set to true only by the floor picker's confirm button; nothing in this class sets it back to
	 * false.
	 */
	private boolean floorConfirmed;// 是否确认了楼层
	private boolean parkingNumEntered;// 是否输入了车位号
	private Dialog floorDialog;// 楼层选择
	private ParkDialog parkDialog;
	private ReturnCarLocationDialog returnLocationDialog;
	/**
	 * Recreated whenever it is not showing, so its button listeners always hold the arguments of
	 * the latest showReturnConfirmDialog call.
	 */
	private TwoButtonDialog returnConfirmDialog;
	// 楼层的集合
	List<String> floorNames = Arrays.asList("6层", "5层", "4层", "3层", "2层", "地面", "B1", "B2", "B3", "B4", "B5", "B6");
	/**
	 * Told of taps on a photo slot by PhotoAdapter.onClick; may be null, in which case taps do
	 * nothing.
	 */
	PhotoClickListener listener;

	@Override
	public int getLayoutId() {
		return R.layout.delegate_usecar_photograp;
	}

	/**
	 * Must run before setPhotoPath, getPhotoPaths or scrollToPhoto have any effect, because it
	 * creates photoAdapter through setupPhotoList.
	 */
	public void setupBeforeMode(int maxCount) {
		TextView title = getView(R.id.tv_title_bar_title);
		title.setText(R.string.activity_usecar_before_title);
		TextView prompt = getView(R.id.tv_use_car_promp);
		prompt.setText(R.string.activity_usecar_before_promp);
		((TextView) getView(R.id.tv_submit)).setText(R.string.commit);
		setupPhotoList(maxCount);
	}

	////////////////////////////////////////////////////////////////////////
	////////////////////////// setupAfterMode ////////////////////////////////
	///////////////////////////////////////////////////////////////////////

	public void setupAfterMode(int maxCount) {
		TextView title = getView(R.id.tv_title_bar_title);
		title.setText(R.string.activity_usecar_after_title);
		TextView prompt = getView(R.id.tv_use_car_promp);
		prompt.setText(R.string.activity_usecar_after_promp);
		((TextView) getView(R.id.tv_submit)).setText(R.string.main_login_next);
		setupPhotoList(maxCount);
	}

	/**
	 * Null until setupBeforeMode or setupAfterMode runs; each of those replaces it, dropping any
	 * paths already set.
	 */
	private PhotoAdapter photoAdapter;

	/**
	 * Two photos use a vertical single-column list, and any other count uses a 3-column grid; the
	 * adapter is built against the same count.
	 */
	private void setupPhotoList(int maxCount) {
		RecyclerView photoList = getView(R.id.rv_usecar_photos);
		if (maxCount == 2) {// 两张图片时单列显示
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getRootView().getContext());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			photoList.setLayoutManager(linearLayoutManager);
		} else {// 其余情况按3列网格显示
			photoList.setLayoutManager(new GridLayoutManager(getRootView().getContext(), 3));
		}
		photoAdapter = new PhotoAdapter(maxCount);
		photoList.setAdapter(photoAdapter);
	}

	public void showFarDistanceDialog() {
		// Shows nothing if the root view is not created yet, since the dialog needs its context.
		if (getRootView() != null) {
			new SingleButtonDialog.Builder(getRootView().getContext()).setGravity(Gravity.CENTER)
					.setContentRes(R.string.fetch_car_distance_far_prompt)
					.setButtonRes(R.string.confirm, new SingleButtonDialog.ButtonClickListener() {
						@Override
						public void onClick() {

						}
					}).build().show();
		}
	}

	public void scrollToPhoto(int currentIndex) {
		// Index 0 and any index beyond the last slot are ignored; for example, with 6 slots only 1
		// through 5 scroll.
		if (currentIndex > 0 && photoAdapter != null && currentIndex < photoAdapter.getItemCount()) {
			RecyclerView photoList = getView(R.id.rv_usecar_photos);
			photoList.scrollToPosition(currentIndex);
		}
	}

	public void showReturnLocationDialog(final LatLng currentLatLag, final ReturnCallback callback) {
		// The dialog and its listener are created on the first call only, so the callback passed
		// then is the one every later confirm uses.
		if (returnLocationDialog == null) {
			returnLocationDialog = new ReturnCarLocationDialog();
			returnLocationDialog.setListener(new ReturnCarLocationDialog.ActionListener() {

				// 设定地点时的用户的点击动作
				@Override
				public void onConfirm() {
					// Confirm does nothing while the map center is unknown; otherwise it closes
					// this dialog and moves on to the confirm dialog with floor 0 and no parking
					// number.
					if (returnLocationDialog != null && returnLocationDialog.getDialog().isShowing()) {
						if (returnLocationDialog.getMapCenter() != null) {
							returnLocationDialog.dismiss();
							double latitude = returnLocationDialog.getMapCenter().latitude;
							double longitude = returnLocationDialog.getMapCenter().longitude;
							showReturnConfirmDialog(callback, new LatLng(latitude, longitude), 0, null);
						}
					}
				}

				// 关闭弹窗
				@Override
				public void onClose() {
					if (returnLocationDialog != null && returnLocationDialog.getDialog().isShowing()) {
						returnLocationDialog.dismiss();
					}
				}
			});
		}
		// Avoids showing the same fragment twice when the method is called while it is visible.
		if (!returnLocationDialog.isVisible()) {
			returnLocationDialog.showDialog(getActivity().getFragmentManager(), currentLatLag, currentLatLag);
		}
	}

	/**
	 * Shared by the map path and the parking path; the pair latLng and parkingNum tells the right
	 * button which callback method to call.
	 */
	private void showReturnConfirmDialog(final ReturnCallback callback, final LatLng latLng, final int floor,
			final String parkingNum) {
		// 未显示时重新构建，使按钮使用本次传入的参数
		if (returnConfirmDialog == null || !returnConfirmDialog.isShowing()) {
			// Building again here means a dialog still showing keeps its earlier arguments, and
			// only a closed one picks up new ones.
			returnConfirmDialog = new TwoButtonDialog.Builder(getActivity()).setGravity(Gravity.CENTER)
					.setContent(R.string.return_car_isConfirm_lock)
					.setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {

						@Override
						public void onClick() {
							if (returnConfirmDialog != null && returnConfirmDialog.isShowing()) {
								returnConfirmDialog.dismiss();
							}
						}
					})
					.setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {

						@Override
						public void onClick() {
							// A null latLng with a non-null parkingNum marks the parking path from
							// the park dialog. The map path always passes a location with floor 0
							// and a null parkingNum, so it reaches onLocationSelected.
							if (latLng == null && parkingNum != null) {// 来自停车弹窗：latLng为null，parkingNum为车位号
								callback.onParkSelected(floor, parkingNum);
							} else {
								callback.onLocationSelected(latLng);
							}
							returnConfirmDialog.dismiss();
						}
					}).create();
		}
		// A dialog that is already showing is left as it is rather than shown a second time.
		if (returnConfirmDialog != null && !returnConfirmDialog.isShowing()) {
			returnConfirmDialog.show();
		}
	}

	/**
	 * 还车相关，用户到达停车点的操作
	 * 
	 * @param callback
	 */
	public void showParkDialog(final ReturnCallback callback) {
		// As with the location dialog, the listener and callback are bound only when the park
		// dialog is first built.
		if (parkDialog == null) {
			parkDialog = new ParkDialog.Builder(getActivity()).setListener(new ParkDialog.ParkDialogListener() {

				// 关于楼层如何选择
				@Override
				public void onFloorClick() {
					showFloorPicker(getActivity(), R.style.dialog_animation);
				}

				// 确认楼层和车位后的操作
				@Override
				public void onConfirm() {
					// Both the parking number and a floor name from floorNames are required, so
					// the indexOf below never returns -1.
					if (TextUtils.isEmpty(parkDialog.getParkText()) || !floorNames.contains(parkDialog.getFloorText())) {
						// Returning here leaves the park dialog open so the user can complete the
						// missing field.
						return;
					}
					// 楼层集合
					int[] floors = { 6, 5, 4, 3, 2, 0, -1, -2, -3, -4, -5, -6 };
					// 根据索引获得楼层值
					int floor = floors[floorNames.indexOf(parkDialog.getFloorText())];
					// The floor number is taken from floors at the same index as the chosen name,
					// e.g. B2 sits at index 7 and maps to -2, and the entry at index 5 maps to 0.
					String parkingNum = parkDialog.getParkText();
					parkDialog.dismiss();
					showReturnConfirmDialog(callback, null, floor, parkingNum);
				}

				@Override
				public void onCancel() {
					parkDialog.dismiss();
				}

				/**
				 * 检查车辆信息，以便判断总的弹窗中的确定按钮是否高亮
				 */
				@Override
				public void onInputChanged() {
					// An empty parking number disables confirm whatever the floor state is.
					if (TextUtils.isEmpty(parkDialog.getParkText())) {
						parkingNumEntered = false;
						parkDialog.setConfirmEnabled(false);
					} else {
						parkingNumEntered = true;
						// Confirm is enabled only when both a parking number is entered and a
						// floor is confirmed. The flags live on the delegate, so they persist while
						// the park dialog is reused.
						parkDialog.setConfirmEnabled(floorConfirmed);
					}
				}

				// 设置弹窗的坐标以及显示效果
				@Override
				public void onShow() {
					Window window = parkDialog.getWindow();
					// Offsets the dialog down from the top by 15% of the screen height, e.g. 288
					// pixels on a 1920-pixel screen.
					window.getAttributes().y = (int) (AppManager.getInstance().getScreenHeight() * 0.15);
					window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				}
			}).build();
		}
		if (parkDialog != null && !parkDialog.isShowing()) {
			parkDialog.show();
		}
	}

	/**
	 * 选择楼层，这里的楼层层数pv，其实就是个自定义的view
	 */
	public void showFloorPicker(Context context, int style) {
		// The picker dialog is built only once, so the context and style from the first call are
		// kept for later calls.
		if (floorDialog == null) {
			// 初始化构建dialog
			floorDialog = new Dialog(context, style);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 得到加载view
			View rootView = inflater.inflate(R.layout.pick_floor_dialog, null);
			PickerView pickerView;
			View cancelButton, confirmButton;

			// 获取控件
			pickerView = (PickerView) rootView.findViewById(R.id.pv);
			cancelButton = rootView.findViewById(R.id.tv_title_bar_left);
			confirmButton = rootView.findViewById(R.id.tv_title_bar_right);

			// 选择楼层
			ArrayList<String> floors = new ArrayList<String>();
			floors.addAll(floorNames);
			pickerView.setData(floors);
			// Opens on the last floor chosen, since selectedFloor holds the picker's latest valid
			// selection.
			pickerView.setSelected(floorNames.indexOf(selectedFloor));
			WindowManager.LayoutParams lp = floorDialog.getWindow().getAttributes();
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.x = 0;
			lp.y = 0;

			// 获取屏幕相关
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			rootView.setMinimumWidth(screenWidth + lp.x);
			rootView.setMinimumHeight(10);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					floorDialog.dismiss();
				}
			});

			// 确认选择楼层
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parkDialog != null && parkDialog.isShowing()) {
						parkDialog.setFloorTextColor(R.color.c9);
						parkDialog.setFloorText(selectedFloor);
						// The floor text and flag are updated only while the park dialog is
						// showing; if it is not, the picker just closes.
						floorConfirmed = true;
						// This is the other half of the rule in onInputChanged: a confirmed floor
						// enables confirm only if a parking number is already entered.
						parkDialog.setConfirmEnabled(parkingNumEntered);
					}
					// Closing without confirming leaves selectedFloor at the scrolled value but
					// does not mark the floor as confirmed.
					floorDialog.dismiss();
				}
			});

			// 选择楼层的滚轮操作
			pickerView.setOnSelectListener(new PickerView.OnSelectListener() {
				@Override
				public void onSelect(String text) {
					// Ignores empty text or text not in floorNames, so selectedFloor always stays
					// a valid floorNames entry.
					if (!TextUtils.isEmpty(text) && floorNames.contains(text)) {
						selectedFloor = text;
					}
				}
			});
			floorDialog.onWindowAttributesChanged(lp);
			floorDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			floorDialog.setContentView(rootView);
			Window dialogWindow = floorDialog.getWindow();
			// Full screen width and a third of its height, e.g. 1080 by 640 on a 1080 by 1920
			// screen.
			dialogWindow.setLayout(screenWidth, screenHeight / 3);
		}
		if (floorDialog != null && !floorDialog.isShowing()) {
			floorDialog.show();
		}
	}

	/**
	 * 以列表形式返回照片路径
	 * 
	 * @return
	 */
	public List<String> getPhotoPaths() {
		// Slots never filled are null, and slots cleared with the close button are empty strings.
		if (photoAdapter != null && photoAdapter.photoPaths != null) {
			// The list is fixed-size and wraps the adapter's own array, in slot order.
			return Arrays.asList(photoAdapter.photoPaths);
		}
		return new ArrayList<>();
	}

	public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> implements View.OnClickListener {
		// 正反面模板对象
		private final int[] frontTemplates = { R.drawable.usecarcamera_fronttemplet,
				R.drawable.usecarcamera_backtemplet };
		// 未拍照时的本地默认图
		private final int[] promptImages = { R.drawable.use_car_prompt_camera_1, R.drawable.use_car_prompt_camera_2,
				R.drawable.use_car_prompt_camera_3, R.drawable.use_car_prompt_camera_4,
				R.drawable.use_car_prompt_camera_5, R.drawable.use_car_prompt_camera_6 };
		private final Context context;
		public String[] photoPaths;
		private int photoCount;
		private ImageLoader imageLoader;
		private final LayoutInflater inflater;
		private int[] templates;

		/**
		 * Needs the delegate's root view, since the context is taken from it.
		 */
		public PhotoAdapter(int maxCount) {
			this.photoCount = maxCount;// 总共几张图片
			if (photoCount == 2) {
				// 两张图片时使用正反面模板
				templates = frontTemplates;
			} else {
				templates = promptImages;
			}
			// One slot per photo; all start null until setPhotoAt fills them.
			photoPaths = new String[photoCount];
			context = getRootView().getContext();
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
		}

		public PhotoViewHolder createPhotoHolder(ViewGroup vg, int viewType) {

			View v = inflater.inflate(R.layout.activity_use_car_before_camera_item, vg, false);
			PhotoViewHolder item = new PhotoViewHolder(v);
			item.picture.setOnClickListener(this);
			item.closeButton.setOnClickListener(this);
			// With more than two photos each picture is a square a quarter of the screen wide,
			// e.g. 270 by 270 on a 1080-wide screen.
			if (this.photoCount > 2) {
				// 多于两张图片时
				ViewGroup.LayoutParams llp = item.picture.getLayoutParams();
				llp.width = ScreenUtils.getScreenWidth() / 4;
				llp.height = llp.width;// 方形
				item.picture.setLayoutParams(llp);
			}
			return item;
		}

		/*
		 * 真正实现fill真正的方法
		 */
		public void bindPhoto(PhotoViewHolder photoHolder, int i) {
			// An empty slot shows a template image and the camera icon; a filled one shows the
			// file and the close button.
			String photoPath = photoPaths[i];
			if (TextUtils.isEmpty(photoPath)) {
				photoHolder.closeButton.setVisibility(View.INVISIBLE);
				// The modulo repeats templates when slots outnumber them, e.g. slot 6 of 8 uses
				// the first of the six prompt images.
				photoHolder.picture.setImageResource(templates[i % templates.length]);
				photoHolder.cameraIcon.setVisibility(View.VISIBLE);
			} else {
				photoHolder.closeButton.setVisibility(View.VISIBLE);
				imageLoader.displayImage("File://".concat(photoPath), photoHolder.picture);
				photoHolder.cameraIcon.setVisibility(View.GONE);
			}
			// Tags hold the slot position so that the shared onClick knows which slot was tapped.
			photoHolder.closeButton.setTag(i);
			photoHolder.picture.setTag(i);
			if (photoCount == 2) {
				// 两张图片时显示对应的提示文字
				String[] prompts = context.getResources().getStringArray(R.array.usecar_camera_prompt_sample);
				// The prompt list depends on the count, and is picked the same way as the
				// templates.
				photoHolder.promptText.setText(prompts[i % prompts.length]);
			} else {
				String[] prompts = context.getResources().getStringArray(R.array.use_car_before_camera_prompt);
				photoHolder.promptText.setText(prompts[i % prompts.length]);
			}
		}

		/*
		 * 创建一个holder对象
		 */
		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
			return createPhotoHolder(vg, viewType);
		}

		@Override
		public void onBindViewHolder(PhotoViewHolder photoHolder, int i) {
			bindPhoto(photoHolder, i);

		}

		@Override
		public int getItemCount() {
			// One item per slot, maxCount in all.
			return photoPaths != null ? photoPaths.length : 0;
		}

		// 点击照片或删除按钮的操作
		@Override
		public void onClick(View v) {
			// Only views tagged in bindPhoto carry an Integer, so other views are ignored.
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int index = (int) tag;
				switch (v.getId()) {
				case R.id.iv_pic:
					if (listener != null) {
						// The path passed on may be null or empty when the slot has no photo yet.
						listener.onPhotoClicked(index, photoPaths[index]);
					}
					break;
				case R.id.iv_close:
					// An empty string marks the slot empty for bindPhoto and isAllPhotosSet just
					// as null does.
					photoPaths[index] = "";
					notifyDataSetChanged();
					// After a removal at least one slot is empty, so submit cannot stay enabled.
					getView(R.id.tv_submit).setEnabled(false);
					break;
				default:
					break;
				}
			}
		}

		public void setPhotoAt(String absolutePath, int currentIndex) {
			// The index must lie within 0 to maxCount minus 1, the array's length.
			photoPaths[currentIndex] = absolutePath;
			notifyDataSetChanged();
		}

		/**
		 * Null and empty paths both count as missing.
		 */
		public boolean isAllPhotosSet() {
			for (String path : photoPaths) {
				if (TextUtils.isEmpty(path)) {
					return false;
				}
			}
			return true;
		}

		public class PhotoViewHolder extends RecyclerView.ViewHolder {

			ImageView picture;
			ImageView cameraIcon;
			ImageView closeButton;
			TextView promptText;

			public PhotoViewHolder(View itemView) {
				super(itemView);

				picture = (ImageView) itemView.findViewById(R.id.iv_pic);
				cameraIcon = (ImageView) itemView.findViewById(R.id.iv_camera);
				closeButton = (ImageView) itemView.findViewById(R.id.iv_close);
				promptText = (TextView) itemView.findViewById(R.id.tv_prompt);
			}
		}
	}


	/**
	 * 回调自定，主要是还车用
	 */
	public interface ReturnCallback {

		void onParkSelected(int floor, String parkingNum);

		void onLocationSelected(LatLng latLng);
	}


	/**
	 * 自定义返回的接口
	 */
	public interface PhotoClickListener {
		void onPhotoClicked(int index, String photoPath);
	}

	/**
	 * Read by the adapter on every tap, so it can be set or replaced at any time.
	 */
	public void setListener(PhotoClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置指定位置的照片路径，并更新提交按钮状态
	 * @param absolutePath
	 * @param currentIndex
	 */
	public void setPhotoPath(String absolutePath, int currentIndex) {
		// Needs setupBeforeMode or setupAfterMode to have run first, since photoAdapter is created
		// there.
		photoAdapter.setPhotoAt(absolutePath, currentIndex);
		// Submit becomes enabled only when this call fills the last empty slot; with any slot left
		// empty it is disabled.
		getView(R.id.tv_submit).setEnabled(photoAdapter.isAllPhotosSet());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
