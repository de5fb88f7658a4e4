/*
 * Shows the details of one past car trip, identified by the order id that createIntent puts into
 * the launching Intent. onCreate finds the views and then starts four HTTP requests: trip detail,
 * driving trajectory, share content and violation list. Each request's callback fills its part of
 * the screen when its answer arrives. The detail callback replaces tripDetail and calls
 * bindTripDetail. The trajectory callback draws on the Baidu map built by initMap, and the
 * violation callback feeds showViolationCount and the inner adapter through the shared
 * violationList field. onClick routes taps on the title bar, count rows, red bag, map and
 * violation row to other screens or to the share dialog.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.DisplayUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Feedback;
import com.soltevel.app.car.entity.TourDetail;
import com.soltevel.app.car.entity.ViolationRecord2;
import com.soltevel.app.car.request.DrivingTrajectoryRequest;
import com.soltevel.app.car.request.PeccancyListRequest;
import com.soltevel.app.car.request.ShareContentRequest;
import com.soltevel.app.car.request.TourDetailRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.ListViewUtils;
import com.soltevel.app.car.utils.MapUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用车历史记录--行程详情Activity
 */
public class HistoryTripDetailsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView carImage, discountIcon, redBagIcon;
	private TextView titleRightText, carModelText, carPlateText, cancelReasonText;
	private TextView activityPriceLabelText, activityPriceText;
	private TextView pricePerKmText, pricePerMinuteText, evaluationNumText, faultNumText, accidentNumText, feedbackNumText;
	private TextView chargeTotalText, balanceText, violationCountText,  queryDetailsText;
	private TextView distanceText, totalTimeText, totalDistanceText, totalMinutesText, reservationTimeText, takeCarTimeText, yetCarTimeText, payTimeText, cancelTimeText;
	private TextView kmPriceText, minutePriceText, payableText, reserveFeeText, discountText, actualPayText;
	private TextView dynamicDescText, parkingPriceText, bjmpPriceText, randomPriceText; 
	private RelativeLayout randomLayout, parkingLayout, bjmpLayout, cancelLayout;
	private LinearLayout violationLayout, reservationLayout, takeCarLayout, yetCarLayout, payLayout, useCarImageLayout;
	private View payDivider, takeCarDivider, yetCarDivider, cancelDivider;
	private ScrollView scrollView;
	/**
	 * Holds the records from the last successful violation response. TripViolationAdapter reads
	 * this field directly, so it must be set before the adapter is attached.
	 */
	private List<ViolationRecord2> violationList;
	private ListView violationListView;
	private ShareDialog shareDialog;
	/**
	 * Share content from loadShareInfo. It stays null until that request returns status 0, and
	 * showShareDialog does nothing while it is null.
	 */
	private Feedback shareInfo;
	
	/**
	 * Intent extra key, written by createIntent and read back in initViews.
	 */
	private static String EXTRA_ORDER_ID = "ddid";
	/**
	 * Starts as an empty TourDetail in initViews. It is replaced only by a successful detail
	 * response whose body is non-null.
	 */
	private TourDetail tripDetail;
	/**
	 * Order id taken from the Intent. It is passed to every request and to every screen opened
	 * from onClick, and it is null when the extra was not set.
	 */
	private String orderId;
	
	private TextureMapView mapView;
	private BaiduMap baiduMap;
	private View mapWrapper;
	/**
	 * Set only by drawTrack after a non-empty trajectory has been drawn. onClick uses it to choose
	 * between opening the path screen and showing a toast.
	 */
	private boolean hasTrack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_trip_details);
		
		// initViews must run first, because it reads orderId, which every load call below uses,
		// and it finds the views that their callbacks write to.
		initViews();
		loadTripDetail();
		// The map is set up before the track request is sent, so that drawTrack finds a map to
		// draw on.
		initMap(savedInstanceState);
		loadTripTrack();
		loadShareInfo(4, orderId);
		loadViolations();
	}
	
	
	private void initViews() {
		// 行程详情
		tripDetail = new TourDetail();
		Intent intent = getIntent();
		orderId = intent.getStringExtra(EXTRA_ORDER_ID);

		initTitleBar();

		scrollView = (ScrollView) findViewById(R.id.sv);
		evaluationNumText = (TextView) findViewById(R.id.tv_evaluation_num);
		faultNumText = (TextView) findViewById(R.id.tv_fault_num);
		accidentNumText = (TextView) findViewById(R.id.tv_accident_num);
		feedbackNumText = (TextView) findViewById(R.id.tv_feedback_num);
		findViewById(R.id.ll_evaluation).setOnClickListener(this);
		findViewById(R.id.ll_fault).setOnClickListener(this);
		findViewById(R.id.ll_accident).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		
		redBagIcon = (ImageView) findViewById(R.id.iv_red_bag);
		redBagIcon.setOnClickListener(this);
		
		violationCountText = (TextView) findViewById(R.id.tv_wz_num);
		carModelText = (TextView) findViewById(R.id.tv_car_model);
		carPlateText = (TextView) findViewById(R.id.tv_car_chepai);
		
		distanceText = (TextView) findViewById(R.id.tv_distance);
		
		totalTimeText = (TextView) findViewById(R.id.tv_total_time);		// 总时间："2小时47分钟"
		totalDistanceText = (TextView) findViewById(R.id.tv_total_distance);// 总距离："20.72" 数字部分
		totalMinutesText = (TextView) findViewById(R.id.tv_total_time2);		// 总时间数字部分："||分钟"
		
		kmPriceText = (TextView) findViewById(R.id.tv_price_km);
		minutePriceText = (TextView) findViewById(R.id.tv_price_min);
		payableText = (TextView) findViewById(R.id.tv_yingfu);
		reserveFeeText = (TextView) findViewById(R.id.tv_shewei);
		discountText = (TextView) findViewById(R.id.tv_youhui);
		actualPayText = (TextView) findViewById(R.id.tv_shifu);
		
		chargeTotalText = (TextView) findViewById(R.id.tv_charge_total);
		balanceText = (TextView) findViewById(R.id.tv_balance);
		
		reservationTimeText = (TextView) findViewById(R.id.tv_yd);
		takeCarTimeText = (TextView) findViewById(R.id.tv_take_car);
		yetCarTimeText = (TextView) findViewById(R.id.tv_yet_car);
		payTimeText = (TextView) findViewById(R.id.tv_pay_time);
		cancelTimeText = (TextView) findViewById(R.id.tv_cancel_time);
		
		violationLayout = (LinearLayout) findViewById(R.id.ll_wz);
		reservationLayout = (LinearLayout) findViewById(R.id.ll_reservation);
		takeCarLayout = (LinearLayout) findViewById(R.id.ll_takecar);
		yetCarLayout = (LinearLayout) findViewById(R.id.ll_yetcar);
		payLayout = (LinearLayout) findViewById(R.id.ll_pay);
		cancelLayout = (RelativeLayout) findViewById(R.id.ll_cancel);
		
		payDivider = findViewById(R.id.v_pay);
		takeCarDivider = findViewById(R.id.v_takecar);
		yetCarDivider = findViewById(R.id.v_yetcar);
		cancelDivider = findViewById(R.id.v_cancel);
		
		carImage = (ImageView) findViewById(R.id.iv_car);
		
		violationListView = (ListView) findViewById(R.id.lv_wz_info);
		
		pricePerKmText = (TextView) findViewById(R.id.tv_price_per_km);
		pricePerMinuteText = (TextView) findViewById(R.id.tv_price_per_minute);
		
		//动态
		discountIcon = (ImageView) findViewById(R.id.iv_discount_icon);
		parkingPriceText = (TextView) findViewById(R.id.tv_price_parking);
		randomPriceText = (TextView) findViewById(R.id.tv_price_random);
		dynamicDescText = (TextView) findViewById(R.id.tv_dyn_desc);
		randomLayout = (RelativeLayout) findViewById(R.id.rl_random);
		parkingLayout = (RelativeLayout) findViewById(R.id.rl_parking);
		bjmpLayout = (RelativeLayout) findViewById(R.id.rl_bjmp);
		bjmpPriceText = (TextView) findViewById(R.id.tv_price_bjmp);
		cancelReasonText = (TextView) findViewById(R.id.tv_cancel_reason);
		
		useCarImageLayout = (LinearLayout) findViewById(R.id.ll_use_car_image);
		queryDetailsText = (TextView) findViewById(R.id.tv_query_details);
		queryDetailsText.setOnClickListener(this);
		
		
		activityPriceLabelText = (TextView) findViewById(R.id.tv_tripDet_activityPriceLabel);
		activityPriceText = (TextView) findViewById(R.id.tv_tripDet_activtyPrice);
	}
	
	
	private void loadTripTrack() {
		// String.valueOf turns a null orderId into the text "null" rather than passing null on.
		DrivingTrajectoryRequest request = new DrivingTrajectoryRequest(String.valueOf(orderId));
		ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				// Any result that is not a trajectory response is treated as a failure, and its
				// message is shown as a short toast.
				if (result instanceof DrivingTrajectoryRequest.DrivingTrajectoryResponse) {
					DrivingTrajectoryRequest.DrivingTrajectoryResponse trajectoryResponse = (DrivingTrajectoryRequest.DrivingTrajectoryResponse) result;
					drawTrack(trajectoryResponse.trajectory);
				} else {
					ToastUtils.showShortText(result.message, getApplicationContext());
				}
			}
		});
		HttpManager.execute(request);
	}
	
	
	/**
	 * Draws the route as a green polyline 4 dp wide, puts start and end markers on the first and
	 * last points, then fits the map to the route. Nothing is drawn, and hasTrack stays false,
	 * when the map is null or the point list is null or empty. With a single point, both markers
	 * sit on the same spot.
	 */
	private void drawTrack(DrivingTrajectoryRequest.TrajectoryData trajectory) {
		if (baiduMap != null && trajectory.points != null && trajectory.points.size() > 0) {
			PolylineOptions polylineOptions = new PolylineOptions().color(Color.parseColor("#65D5A5")).width((int)DisplayUtils.dpToPx(this, 4)).points(trajectory.points);
			baiduMap.addOverlay(polylineOptions);
			
			MarkerOptions markerStart = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.drivingtrajectory_start_small)).position(trajectory.points.get(0));
			MarkerOptions markerEnd = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.drivingtrajectory_end_small)).position(trajectory.points.get(trajectory.points.size() - 1));
			baiduMap.addOverlay(markerStart);
			baiduMap.addOverlay(markerEnd);
			
			fitMapToPoints(trajectory.points);
			hasTrack = true;
		}
	}
	
	private void fitMapToPoints(List<LatLng> points) {
		// Builds bounds that contain every point, so the animated camera update shows the whole
		// route at once.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latLng : points) {
			builder.include(latLng);
		}
		
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
		try {
			baiduMap.animateMapStatus(update);
		} catch (Exception e) {
			// 忽略地图状态更新失败
		}
	}
	
	/**
	 * Creates the TextureMapView with the saved state, hides its logo and zoom controls, and
	 * disables all gestures, so the map acts as a static preview. Taps are taken by mapWrapper
	 * instead, and onClick handles them.
	 */
	private void initMap(Bundle savedInstanceState) {
		mapWrapper = findViewById(R.id.fl_tripDetails_mapWrapper);
		
		mapView = (TextureMapView) findViewById(R.id.mv_tripDetails_trajectory);
		mapView.onCreate(this, savedInstanceState);
		mapView.setClickable(true);
		MapUtils.hideBaiduLogo(mapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		
		baiduMap.getUiSettings().setAllGesturesEnabled(false);	// 禁止手势操作
		
		mapWrapper.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls are forwarded to the map view, as the Baidu map SDK requires. mapView is
		// assigned in onCreate, before any of these callbacks can run.
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Scrolls back near the top, to y = 20 px, when the user returns from another screen.
		// showViolationList does the same after it fills the list.
		scrollView.smoothScrollTo(0, 20);
	}
	
	
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.trip_manage_history_trip_details);
		
		// The right-hand title text becomes the share entry. bindTripDetail later hides it when
		// the trip has a cancel time.
		titleRightText = (TextView) findViewById(R.id.tv_title_bar_right);
		titleRightText.setOnClickListener(this);
		titleRightText.setText(R.string.menu_share);
	}
	
	
	/**
	 * Copies tripDetail into the views. Most text views are written only when the server value is
	 * non-empty, so otherwise they keep their layout defaults. The timestamp rows (reservation,
	 * takeCar, yetCar, pay, cancel) appear only for positive second values, and those values are
	 * converted to milliseconds for FormatUtils.formatDateTime.
	 */
	@SuppressLint("StringFormatMatches")
	private void bindTripDetail() {
		if (tripDetail != null) {
			
			// The sign of dynamicPrice picks the row text: positive shows the add text, negative
			// shows the reduce text, and zero hides the row. The amount itself is written below,
			// whatever its sign.
			if (tripDetail.dynamicPrice > 0) {
				randomLayout.setVisibility(View.VISIBLE);
				dynamicDescText.setText(R.string.trip_dyn_add);
			} else if (tripDetail.dynamicPrice == 0) {
				randomLayout.setVisibility(View.GONE);
			} else {
				randomLayout.setVisibility(View.VISIBLE);
				dynamicDescText.setText(R.string.trip_dyn_reduce);
			}
			
			
			// The parking row is only ever made visible here, never hidden. When parkingPrice is
			// zero or less, the row keeps its layout visibility.
			if (tripDetail.parkingPrice > 0) {
				parkingLayout.setVisibility(View.VISIBLE);
				parkingPriceText.setText(getString(R.string.money_rmb, tripDetail.parkingPrice));
			}
			
			randomPriceText.setText(getString(R.string.money_rmb, tripDetail.dynamicPrice));
			
			
			
			// The model text needs both parts; for example, brand "A" and model "B" give "A B".
			if (!TextUtils.isEmpty(tripDetail.brand) && !TextUtils.isEmpty(tripDetail.model)) carModelText.setText(tripDetail.brand + " " + tripDetail.model);
			if (!TextUtils.isEmpty(tripDetail.plate)) carPlateText.setText(tripDetail.plate);
			// An activity price shows its label row. For activity type 2, the extra-km and
			// extra-time price rows are then checked one after the other.
			if (tripDetail.activityPrice != null) {
				((View)activityPriceLabelText.getParent()).setVisibility(View.VISIBLE);
				activityPriceLabelText.setText(tripDetail.activityPrice.label);
				activityPriceText.setText(getString(R.string.money_rmb, tripDetail.activityPrice.price));
				if (tripDetail.activityPrice.type == 2) {
					// 判断超公里价和超时长价是否存在及是否为正
					double price = 0;
					try {
						// Any parse failure, including a null string, leaves price at 0, so the
						// row is hidden. For example, "abc" gives 0 and hides the row, while "1.5"
						// shows the flag.
						price = Double.parseDouble(tripDetail.extraKmPrice);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (TextUtils.isEmpty(tripDetail.extraKmPrice) || price <= 0) {
						((View)kmPriceText.getParent()).setVisibility(View.GONE);
					} else {
						findViewById(R.id.tv_tripDet_extraKmFlag).setVisibility(View.VISIBLE);
					}

					try {
						// price is reset to 0 on failure here because it may still hold the
						// extra-km value parsed above.
						price = Double.parseDouble(tripDetail.extraTimePrice);
					} catch (Exception e) {
						e.printStackTrace();
						price = 0;
					}
					if (TextUtils.isEmpty(tripDetail.extraTimePrice) || price <= 0) {
						((View)minutePriceText.getParent()).setVisibility(View.GONE);
					} else {
						findViewById(R.id.tv_tripDet_extraTimeFlag).setVisibility(View.VISIBLE);
					}
				}
			} else {
				((View)activityPriceLabelText.getParent()).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(tripDetail.distance)) {
				// The distance appears twice: once with the km unit appended, and once as the bare
				// number.
				distanceText.setText(tripDetail.distance + getString(R.string.trip_details_danwei_km));
				totalDistanceText.setText(tripDetail.distance);		// "20.37" km
			}
			if (!TextUtils.isEmpty(tripDetail.duration)) {
				// 总时间："2小时18分钟" 
				String time = Long.parseLong(tripDetail.duration)/60+"";
				String totalTime = FormatUtils.formatDuration(time);
				totalTimeText.setText(totalTime);
				
				// 总时间数字部分："||" 分钟
				totalMinutesText.setText(time);
			}
			
			// These amounts are written even when their rows were hidden above, so hiding a row
			// does not depend on this text.
			if (!TextUtils.isEmpty(tripDetail.extraKmPrice)) {
				kmPriceText.setText(getString(R.string.money_rmb, tripDetail.extraKmPrice));
			}
			if (!TextUtils.isEmpty(tripDetail.extraTimePrice)) {
				minutePriceText.setText(getString(R.string.money_rmb, tripDetail.extraTimePrice));
			}
			if (!TextUtils.isEmpty(tripDetail.payable)) {
				payableText.setText(getString(R.string.money_rmb, tripDetail.payable));
			}
			
			// reserveFee, discount and balance are shown as raw strings, without the money format
			// that the other amounts use.
			if (!TextUtils.isEmpty(tripDetail.reserveFee)) reserveFeeText.setText(tripDetail.reserveFee);
			if (!TextUtils.isEmpty(tripDetail.discount))   discountText.setText(tripDetail.discount);
			if (!TextUtils.isEmpty(tripDetail.balance))    balanceText.setText(tripDetail.balance);
			if (!TextUtils.isEmpty(tripDetail.actualPay))  actualPayText.setText(getString(R.string.money_rmb, tripDetail.actualPay));
			// chargeTotalText repeats the payable amount.
			if (!TextUtils.isEmpty(tripDetail.payable)) 
				chargeTotalText.setText(getString(R.string.money_rmb, tripDetail.payable));
			
			
			// The empty and "0" checks run first, so parseInt only sees non-empty text. The
			// seconds are multiplied by 1000 in long arithmetic; for example, 1500000000 becomes
			// 1500000000000 milliseconds.
			if (!TextUtils.isEmpty(tripDetail.reservationTime) && !"0".equals(tripDetail.reservationTime) && Integer.parseInt(tripDetail.reservationTime) >= 0) {
				reservationLayout.setVisibility(View.VISIBLE);
				reservationTimeText.setText(FormatUtils.formatDateTime(Long.parseLong(tripDetail.reservationTime)*1000));
			} else {
				reservationLayout.setVisibility(View.GONE);
			}
			
			
			// The takeCar, yetCar, pay and cancel rows follow the same rule, and each also toggles
			// its divider.
			if (!TextUtils.isEmpty(tripDetail.takeCarTime) && !"0".equals(tripDetail.takeCarTime) && Integer.parseInt(tripDetail.takeCarTime) >= 0) {
				takeCarLayout.setVisibility(View.VISIBLE);
				takeCarDivider.setVisibility(View.VISIBLE);
				takeCarTimeText.setText(FormatUtils.formatDateTime(Long.parseLong(tripDetail.takeCarTime)*1000));
			} else {
				takeCarLayout.setVisibility(View.GONE);
				takeCarDivider.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(tripDetail.yetCarTime) && !"0".equals(tripDetail.yetCarTime) && Integer.parseInt(tripDetail.yetCarTime) >= 0) {
				yetCarLayout.setVisibility(View.VISIBLE);
				yetCarDivider.setVisibility(View.VISIBLE);
				yetCarTimeText.setText(FormatUtils.formatDateTime(Long.parseLong(tripDetail.yetCarTime)*1000));
			} else {
				yetCarLayout.setVisibility(View.GONE);
				yetCarDivider.setVisibility(View.GONE);
			}
			
			// payTime is also rejected when it holds the literal text "null".
			if (!TextUtils.isEmpty(tripDetail.payTime) && !"null".equals(tripDetail.payTime) && !"0".equals(tripDetail.payTime) && Integer.parseInt(tripDetail.payTime) >= 0) {
				payLayout.setVisibility(View.VISIBLE);
				payDivider.setVisibility(View.VISIBLE);
				payTimeText.setText(FormatUtils.formatDateTime(Long.parseLong(tripDetail.payTime)*1000));
			} else {
				payLayout.setVisibility(View.GONE);
				payDivider.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(tripDetail.cancelTime) && !"0".equals(tripDetail.cancelTime) && Integer.parseInt(tripDetail.cancelTime) >= 0) {
				cancelLayout.setVisibility(View.VISIBLE);
				cancelDivider.setVisibility(View.VISIBLE);
				cancelTimeText.setText(FormatUtils.formatDateTime(Long.parseLong(tripDetail.cancelTime)*1000));
				// A trip with a cancel time hides the share action; every other trip shows it.
				titleRightText.setVisibility(View.GONE);
			} else {
				cancelLayout.setVisibility(View.GONE);
				cancelDivider.setVisibility(View.GONE);
				titleRightText.setVisibility(View.VISIBLE);
			}
			
			if (!TextUtils.isEmpty(tripDetail.imageUrl)) {
				// Resizes the car image to the item size from AppManager before loading it.
				// CENTER_INSIDE keeps the whole picture inside that box.
				ViewGroup.LayoutParams lp = carImage.getLayoutParams();
				lp.width = AppManager.getInstance().getItemWidth();
				lp.height = AppManager.getInstance().getItemHeight();
				carImage.setLayoutParams(lp);
				carImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ImageLoader.getInstance().displayImage(tripDetail.imageUrl, carImage, AppManager.getInstance().getDefaultImageOptions());
			}
			
			// 优惠类型
			if (tripDetail.discountType == 1) {
				// discountType 1, 2 and 3 each pick an icon. Any other value leaves the icon as it
				// is laid out.
				discountIcon.setImageResource(R.drawable.common_icon_discount_price);
			} else if (tripDetail.discountType == 2) {
				discountIcon.setImageResource(R.drawable.common_icon_discount_off);
			} else if (tripDetail.discountType == 3) {
				discountIcon.setImageResource(R.drawable.common_icon_discount_up);
			}
			
			pricePerKmText.setText(getString(R.string.choose_car_price, tripDetail.pricePerKm));
			pricePerMinuteText.setText(getString(R.string.choose_car_price, tripDetail.pricePerMinute));
			
			if (!TextUtils.isEmpty(tripDetail.evaluationNum)) evaluationNumText.setText(tripDetail.evaluationNum);
			if (!TextUtils.isEmpty(tripDetail.faultNum)) faultNumText.setText(tripDetail.faultNum);
			if (!TextUtils.isEmpty(tripDetail.accidentNum)) accidentNumText.setText(tripDetail.accidentNum);
			if (!TextUtils.isEmpty(tripDetail.feedbackNum)) feedbackNumText.setText(tripDetail.feedbackNum);
			
			if (tripDetail.redBagFlag == 1) {
				// Only redBagFlag 1 shows the red bag icon, and tapping that icon opens the share
				// dialog.
				redBagIcon.setVisibility(View.VISIBLE);
			} else {
				redBagIcon.setVisibility(View.GONE);
			}
			
			if (tripDetail.bjmpPrice > 0) {
				// bjmpLayout is shown only for a positive bjmpPrice, and hidden for zero or a
				// negative value.
				bjmpLayout.setVisibility(View.VISIBLE);
				bjmpPriceText.setText(getString(R.string.choose_car_price, tripDetail.bjmpPrice));
			} else {
				bjmpLayout.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(tripDetail.cancelReason)) cancelReasonText.setText(tripDetail.cancelReason);	
			
			// 是否显示取车取还车图片的Flag.
			if ( tripDetail.useCarImageFlag == 0 ) {
				// Flag 0 hides both the image row and its query-details link; any other value
				// shows both.
				useCarImageLayout.setVisibility(View.GONE);
				queryDetailsText.setVisibility(View.GONE);
			} else {
				useCarImageLayout.setVisibility(View.VISIBLE);
				queryDetailsText.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	
	/**
	 * Fetches the detail for orderId. On status 0 with a non-null body, the result replaces
	 * tripDetail and bindTripDetail runs; any other status shows the server message as a short
	 * toast.
	 */
	private void loadTripDetail() {
		TourDetailRequest request = new TourDetailRequest(orderId);
		ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				// Answers that arrive once the Activity is finishing are dropped, so no view is
				// touched on a closing screen.
				if (!isFinishing()) {
					// hide() is called by every response callback in this class, while showLoading
					// is called only in loadShareInfo.
					hide();
					
					if (result.status == 0) {
						TourDetailRequest.TourDetailResult detailResult = (TourDetailRequest.TourDetailResult) result;
						if (detailResult.tourDetail != null) {
							tripDetail = detailResult.tourDetail;
							bindTripDetail();
						}
						
					} else {
						Toast.makeText(HistoryTripDetailsActivity.this, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		HttpManager.execute(request);
	}
	
	
	private void loadViolations() {
		PeccancyListRequest request = new PeccancyListRequest(orderId, "", 0, 10);
		ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if (!isFinishing()) {
					hide();
					
					// A successful result feeds the count and the list from the same records.
					if (result.status == 0) {
						PeccancyListRequest.PeccancyListResult peccancyListResult = (PeccancyListRequest.PeccancyListResult) result;
						showViolationCount(peccancyListResult.records);
						showViolationList(peccancyListResult.records);
					} else {
						Toast.makeText(HistoryTripDetailsActivity.this, result.message, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		HttpManager.execute(request);
	}


	/**
	 * Counts the qualifying records and, when there is at least one, shows the row with the count
	 * followed by the suffix text. For example, 3 qualifying records give "3" plus the suffix; 0
	 * hides both the row and the count. records must not be null.
	 */
	protected void showViolationCount(List<ViolationRecord2> records) {
		int count = 0;
		
		for (int i = 0; i < records.size(); i++) {
			ViolationRecord2 record = records.get(i);
			
			// Java binds && tighter than ||, so a status "1" record always counts, while a status "2"
			// record counts only when it has an address. Any other status is never counted.
			if ("1".equals(record.status) || "2".equals(record.status) && !TextUtils.isEmpty(record.happenAddress)) {
				++count;
			}
		}
		
		if (count > 0) {
			violationLayout.setVisibility(View.VISIBLE);
			violationCountText.setVisibility(View.VISIBLE);
			violationCountText.setText(count + getString(R.string.trip_details_tiaoweizhangjilu));
			// The click listener is attached only here, so the row does nothing until a non-zero
			// count arrives.
			violationLayout.setOnClickListener(this);
		} else {
			violationLayout.setVisibility(View.GONE);
			violationCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Attaches a new adapter over the response records. fitListViewHeight is then called after
	 * setAdapter so it works on the new rows, and the scroll position is reset near the top.
	 */
	private void showViolationList(List<ViolationRecord2> records) {
		violationList = new ArrayList<ViolationRecord2>();
		// The adapter reads this field rather than a copy, so it has to be set before setAdapter
		// is called.
		violationList = records;
		violationListView.setAdapter(new TripViolationAdapter());
		ListViewUtils.fitListViewHeight(violationListView);
		scrollView.smoothScrollTo(0, 20);
	}
	
	
	@Override
	public void onClick(View v) {

		// Dispatches by view id. Most branches open a list screen for the same orderId. Share
		// opens a web page whose URL joins the API base URL, a share path string and the order id.
		int id = v.getId();
		if (id == R.id.ib_title_bar_left) {
			finish();
		} else if (id == R.id.tv_title_bar_right) {
			EventTracker.TripEvents.clickShare(this);
			startActivity(WebViewActivityWithShare.newIntentWithMain(this, getString(R.string.share_title), ServerUrls.getApiUrl() + getString(R.string.trip_details_share_url) + orderId, 2, orderId, false));
			// finish() removes this screen after the share page starts, so pressing back from
			// there does not return here.
			finish();
		} else if (id == R.id.ll_wz) {
			startActivity(UntreatedIllegalActivity.createIntentWithTourId(this, orderId));
			
		} else if (id == R.id.ll_evaluation) {
			startActivity(CommentListActivity.createIntent(this, orderId));
		} else if (id == R.id.ll_fault) {
			startActivity(BreakdownListActivity.createIntent(this, orderId));
		} else if (id == R.id.ll_accident) {
			startActivity(AccidentListActivity.createIntent(this, orderId));
		} else if (id == R.id.ll_feedback) {
			startActivity(FeedbackListActivity.createIntent(this, orderId));
		} else if (id == R.id.iv_red_bag) {
			EventTracker.TripEvents.clickRedPacket(this);
			showShareDialog();
		} else if (id == R.id.tv_query_details) {	// 查看车况对比.
			EventTracker.TripEvents.clickCompare(this);
			// Only this branch checks orderId. An empty id shows a toast instead of opening the
			// image details screen.
			if ( TextUtils.isEmpty(this.orderId) ) {
				ToastUtils.showLongText("订单编号无效", this);
			} else {
				startActivity(HistoryTripUseCarImageDetails.createIntent(this, this.orderId));
			}
		} else if (id == R.id.fl_tripDetails_mapWrapper) {
			// hasTrack stays false until a non-empty trajectory has been drawn, so a map tap
			// before any track data, or without it, only shows a toast.
			if (hasTrack) {
				startActivity(HistoryTripPathActivity.newIntent(this, orderId));
			} else {
				ToastUtils.showShortText("暂无行驶轨迹", this);
			}
		}
	}
	
	/**
	 * 生成intent的方法
	 */
	public static Intent createIntent(Context context, String id) {
		
		// Stores the id under EXTRA_ORDER_ID, the key that initViews reads back.
		Intent intent = new Intent(context, HistoryTripDetailsActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, id);
		return intent;
	}
	

	/**
	 * 用车历史记录--加载分享内容
	 */
	private void loadShareInfo(int shareType, String tourId) {
		// On status 0, the share content is stored for showShareDialog. A red bag tap therefore
		// has no effect until this answer has arrived.
		ShareContentRequest request = new ShareContentRequest(shareType, tourId);
		ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if (HistoryTripDetailsActivity.this != null && !isFinishing()) {
					hide();
					
					if (result.status == 0) {
						ShareContentRequest.ShareContentResponse shareResponse = (ShareContentRequest.ShareContentResponse) result;
						shareInfo = shareResponse.shareContent;
						
					} else {
						Toast.makeText(HistoryTripDetailsActivity.this, result.message, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		HttpManager.execute(request);
		// showLoading runs after the request is handed to HttpManager, and the response callbacks
		// call hide().
		showLoading();
	}
	
	/**
	 * 用车历史记录--显示分享对话框
	 */
	private void showShareDialog() {
		// Does nothing until shareInfo has loaded. The dialog is built once from the first
		// shareInfo and then reused, and later taps show it only when it is not already showing.
		if (shareInfo != null) {
			if (shareDialog == null) {
				shareDialog = new ShareDialog.Builder(this).setTitle(shareInfo.title).setDescription(shareInfo.content).setUrl(shareInfo.url).build();
			}
			
			if (!shareDialog.isShowing()) {
				shareDialog.show();
			}
		}
	}

	/**
	 * 行程详情_违章信息内部适配器
	 */
	private class TripViolationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The size comes from the shared violationList, which showViolationList sets before it
			// attaches this adapter.
			return violationList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView looks rows up in violationList by position itself, so it does not call
			// getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is ignored. Each row shows
			// happenTime, converted from seconds to milliseconds and formatted as a date and time,
			// and the code label followed by illegalId.
			View viewItem = View.inflate(HistoryTripDetailsActivity.this, R.layout.wz_list_item, null);
			TextView time = (TextView) viewItem.findViewById(R.id.tv_wz_time);
			TextView code = (TextView) viewItem.findViewById(R.id.tv_wz_code);
			time.setText(FormatUtils.formatDateTime(Long.parseLong(violationList.get(position).happenTime)*1000));
			code.setText(getString(R.string.trip_manage_wz_code) + violationList.get(position).illegalId);
			return viewItem;
		}
	}

	
}
