/*
 * Lets the user price a car trip before booking: it reads the car and the start and end points
 * from the launching intent, shows the car's unit prices and any discount or promotion, and lets
 * the user add waypoints, change the destination and pick a return time. Each of those changes
 * calls refreshRouteCost. Once a return time is set, refreshRouteCost asks the Baidu route planner
 * for a driving route through the waypoints. The answer arrives in onGetDrivingRouteResult, which
 * prices the distance per kilometre plus the minutes from now until the return time. Waypoints
 * live as child rows of a container, each carrying its chosen place as the view tag, and the
 * destination is picked in two steps: a place search (request 101), then a nearby-point picker
 * (request 102).
 */
package com.soltevel.app.car.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.daimajia.androidanimations.library.sliders.SlideOutRightAnimator;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.Car;
import com.soltevel.app.car.entity.HourMinuteWheelItem;
import com.soltevel.app.car.entity.TimeWheelItem;
import com.soltevel.app.car.view.wheel.OnWheelChangedListener;
import com.soltevel.app.car.view.wheel.WheelPickerDialog;
import com.soltevel.app.car.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * 车型选择-费用试算
 *
 */
public class ChooseCarEstimateCostActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {
	
	/**
	 * Coordinates and name of a chosen waypoint, stored as the tag of its address row so
	 * refreshRouteCost can read the place back from the view tree.
	 */
	private class PoiPoint {
		public double latitude;
		public double longitude;
		public String name;
	}

	private RelativeLayout addressItem;
	private TextView startAddressView;
	private TextView endAddressView;
	private TextView dateView;
	private TextView costView;
	private LinearLayout addressContainer;
	private ImageView addButton;
	private ImageView deleteButton;
	private ImageView endDeleteButton;
	private ImageView endRightIcon;
	private Car car;
	
	private double myLng;
	private double myLat;
	private AroundPoint startPoint;
	/**
	 * Pressing the end delete button resets this to startPoint. When both share a pointId and no
	 * waypoint is set, no route is requested.
	 */
	private AroundPoint endPoint;
	/**
	 * Parsed from the car's string prices in onCreate. A price that fails to parse, and any parse
	 * after it in the same try block, leaves its field at 0.
	 */
	private double pricePerKm;
	private double pricePerMinute;
	
	/**
	 * The address row whose text was last tapped; the result of request 100 fills this row.
	 */
	private View currentAddressItem;
	
	RoutePlanSearch routePlanSearch = null;
	
	private WheelPickerDialog<TimeWheelItem, HourMinuteWheelItem> dateTimePicker;
	private List<HourMinuteWheelItem> todayTimeSlots = new ArrayList<HourMinuteWheelItem>();
	private List<HourMinuteWheelItem> allTimeSlots = new ArrayList<HourMinuteWheelItem>();
	private List<TimeWheelItem> dayOptions = new ArrayList<TimeWheelItem>();
	/**
	 * Chosen return time in epoch milliseconds. It stays 0 until the user picks one, and
	 * refreshRouteCost shows the empty price while it is not positive.
	 */
	private long estimatedTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_estimatecost);
		car = getIntent().getParcelableExtra("intent_extra_car");
		myLat = getIntent().getDoubleExtra("intent_extra_point_my_lat", 0);
		myLng = getIntent().getDoubleExtra("intent_extra_point_my_lng", 0);
		startPoint = getIntent().getParcelableExtra("intent_extra_start_point");
		endPoint = getIntent().getParcelableExtra("intent_extra_end_point");
		// The car is required for prices and discount display, so without it the screen closes
		// before any view is bound.
		if(car == null){
			finish();
			return;
		}
		try {
			pricePerKm = Double.parseDouble(car.pricePerKm);
			pricePerMinute = Double.parseDouble(car.pricePerMinute);
		} catch (Exception e) {
		}
		initViews();
		initRoutePlanSearch();
	}
	
	private void initViews(){
		initTitleBar();
		startAddressView = (TextView) findViewById(R.id.tv_start_address);
		endAddressView = (TextView) findViewById(R.id.tv_end_address);
		costView = (TextView) findViewById(R.id.tv_cost);
		dateView = (TextView) findViewById(R.id.tv_date);
		addressContainer = (LinearLayout) findViewById(R.id.ll_addr);
		addButton = (ImageView) findViewById(R.id.iv_add);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);
		endDeleteButton = (ImageView) findViewById(R.id.iv_end_delete);
		endRightIcon = (ImageView) findViewById(R.id.iv_end_right);

		addButton.setOnClickListener(this);
		endDeleteButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		findViewById(R.id.tv_address).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		dateView.setOnClickListener(this);
		// Both points are read without a null check, so the launching intent must carry the start
		// and end points.
		startAddressView.setText(startPoint.name);
		endAddressView.setText(endPoint.name);
		endAddressView.setOnClickListener(this);
		
		TextView discountView = (TextView) findViewById(R.id.tv_discount);
		TextView pricePerKmView = (TextView) findViewById(R.id.tv_price_per_km);
		TextView pricePerMinuteView = (TextView) findViewById(R.id.tv_price_per_minute);
		ImageView discountIconView = (ImageView) findViewById(R.id.iv_discount_icon);
		// discountType 1, 2 or 3 picks the icon and text, and only types 2 and 3 format
		// discountValue into the string. Any other value leaves the discount views as the layout
		// defines them.
		if(car.discountType == 1){
			discountIconView.setImageResource(R.drawable.common_icon_discount_price);
			discountView.setText(R.string.choose_car_discount_price);
			discountView.setVisibility(View.VISIBLE);
		}else if(car.discountType == 2){
			discountIconView.setImageResource(R.drawable.common_icon_discount_off);
			discountView.setText(getString(R.string.choose_car_discount_off, car.discountValue));
			discountView.setVisibility(View.VISIBLE);
		}else if(car.discountType == 3){
			discountIconView.setImageResource(R.drawable.common_icon_discount_up);
			discountView.setText(getString(R.string.choose_car_discount_up, car.discountValue));
			discountView.setVisibility(View.VISIBLE);
		}
		//单价
		pricePerKmView.setText(getString(R.string.choose_car_price, car.pricePerKm));
		pricePerMinuteView.setText(getString(R.string.choose_car_price, car.pricePerMinute));
		
		// The promotion block is optional and is only inflated when the car carries an activity
		// description.
		bindActivityIntro((ViewStub)findViewById(R.id.vs_carEstimatecost_carActivityIntro));
	}
	
	/**
	 * Shows the car's promotion text with a tappable "more rules" suffix and an icon, both opening
	 * the promotion link in a web view, plus a button that slides the block away.
	 */
	private void bindActivityIntro(ViewStub viewStub){
		if(car.activityInfo == null||TextUtils.isEmpty(car.activityInfo.description)){
			return;
		}
		// Inflates the stub unless it already reports visible; the inflated layout is then found
		// by the stub's inflated id rather than through the stub itself.
		if(viewStub.getVisibility() != View.VISIBLE){
			viewStub.inflate();
		}
		View contentView = findViewById(viewStub.getInflatedId());
		final View introWrapper = contentView.findViewById(R.id.ll_carActivity_introWrapper);
		introWrapper.setVisibility(View.VISIBLE);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(car.activityInfo.description);
		builder.append(" 更多活动规则>");
		// The clickable span covers only the appended suffix, from the description's length to the
		// end. For a 10-character description that is characters 10 to 18, because the suffix is 8
		// characters.
		builder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = WebViewActvity.createIntent(ChooseCarEstimateCostActivity.this, car.activityInfo.title, car.activityInfo.linkUrl);
				startActivity(intent);
			}
		}, car.activityInfo.description.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c0)), car.activityInfo.description.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)contentView.findViewById(R.id.tv_carActivity_intro)).setText(builder);
		((TextView)contentView.findViewById(R.id.tv_carActivity_intro)).setMovementMethod(LinkMovementMethod.getInstance());
		
		// Loads the promotion icon asynchronously through the shared image loader.
		ImageLoader.getInstance().displayImage(car.activityInfo.iconUrl, (ImageView)contentView.findViewById(R.id.iv_carActivity_activityIcon));
		
		contentView.findViewById(R.id.tv_carActivity_hideIntro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides the wrapper out to the right over 500 ms and only then sets it to GONE,
				// so the space collapses after the animation. The listener is removed once it has
				// run.
				new SlideOutRightAnimator().setDuration(500).setTarget(introWrapper).addAnimatorListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						introWrapper.setVisibility(View.GONE);
						animation.removeAllListeners();
					}
					@Override
					public void onAnimationCancel(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}}).start();
			}
		});
		
		View.OnClickListener introIconClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = WebViewActvity.createIntent(ChooseCarEstimateCostActivity.this, car.activityInfo.title, car.activityInfo.linkUrl);
				startActivity(intent);
			}
		};
		contentView.findViewById(R.id.iv_carActivity_activityIcon).setOnClickListener(introIconClick);
	}

	private void initRoutePlanSearch() {
		// 初始化搜索模块，注册事件监听
		routePlanSearch = RoutePlanSearch.newInstance();
		routePlanSearch.setOnGetRoutePlanResultListener(this);
	}

	private void initTitleBar(){
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(R.string.select_car);
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView rightButton = (TextView)findViewById(R.id.tv_title_bar_right);
		rightButton.setText(R.string.select_car_billing_rule);
		rightButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves the title bar, the fixed views and every inflated waypoint row,
		// dispatching on view id. Rows share ids, so the row is found through the clicked view's
		// parent.
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			finish();
			break;
		case R.id.tv_title_bar_right:
			startActivity(WebViewActvity.createIntent(this, getString(R.string.select_car_billing_rule), 
					ServerUrls.getApiUrl() + getString(R.string.select_car_billing_rule_url)));
			break;
		case R.id.tv_address:
			// Remembered so that the result of request 100 is written into the row that was
			// tapped.
			currentAddressItem = (View)v.getParent();
			startActivityForResult(ChooseCarSearchPOIActivity.newIntent(this), 100);
			break;
		case R.id.tv_date:
			showTimePicker();
			break;
		case R.id.iv_add:
			// The container holds at most 7 children. New rows go in before the last child, so
			// that child always stays at the bottom.
			if (addressContainer.getChildCount() < 7) {
				addressItem = (RelativeLayout) View.inflate(ChooseCarEstimateCostActivity.this, R.layout.activity_select_car_estimatecost_list_item, null);
				addressItem.findViewById(R.id.iv_remove).setOnClickListener(this);
				addressItem.findViewById(R.id.tv_address).setOnClickListener(this);
				addressItem.findViewById(R.id.iv_delete).setOnClickListener(this);
				int index = addressContainer.getChildCount() - 1;
				addressContainer.addView(addressItem, index);
			} 
			break;
		case R.id.iv_delete:
			// Clearing the text and the tag makes refreshRouteCost skip this row; the delete
			// button hides until a new place is chosen.
			final View item = (View)v.getParent();
			((TextView)item.findViewById(R.id.tv_address)).setText("");
			item.setTag(null);
			v.setVisibility(View.INVISIBLE);
			refreshRouteCost();
			break;
		case R.id.tv_end_address:
			startActivityForResult(ChooseCarSearchPOIActivity.newIntent(this), 101);
			break;
		case R.id.iv_end_delete:
			// Clearing the destination makes the trip return to the start, so a route is only
			// requested while some waypoint remains.
			endPoint = startPoint;
			endAddressView.setText(endPoint.name);
			endDeleteButton.setVisibility(View.INVISIBLE);
			endRightIcon.setVisibility(View.VISIBLE);
			refreshRouteCost();
			break;
		case R.id.iv_remove:
			// Position is found by identity among the container's children; -1 means the row is no
			// longer attached and nothing is removed.
			final int index = indexOfChild(addressContainer, (View) v.getParent());
			if (index > -1 && index < addressContainer.getChildCount()) {
				addressContainer.removeViewAt(index);
				refreshRouteCost();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the two-wheel day and half-hour dialog on first use, then refreshes its options every
	 * time it is opened.
	 */
	private void showTimePicker(){
		if(dateTimePicker == null){
			dateTimePicker = new WheelPickerDialog<TimeWheelItem, HourMinuteWheelItem>(this);
			dateTimePicker.setTitle(R.string.estimate_return_time);
			dateTimePicker.setOnWheelChangedListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView view, int oldIndex, int newIndex) {
					// First-wheel index 0 is today. Moving onto it limits the second wheel to
					// today's remaining slots, and moving off it restores the full day.
					if(newIndex == 0){
						dateTimePicker.setSecondWheelItems(todayTimeSlots, R.layout.layout_wheel_text, R.id.wheel_textView);
					}
					if(oldIndex == 0){
						dateTimePicker.setSecondWheelItems(allTimeSlots, R.layout.layout_wheel_text, R.id.wheel_textView);
					}
				}
			});
			dateTimePicker.setOnWheelSelectedListener(new WheelPickerDialog.OnWheelSelectedListener<TimeWheelItem, HourMinuteWheelItem>() {
				@Override
				public void onSelected(TimeWheelItem day,
						HourMinuteWheelItem timeSlot) {
					// Both wheels must have a selection; a null item, such as an empty slot list
					// late at night, changes nothing.
					if(day != null && timeSlot != null){
						estimatedTime = composeTimeMillis(day.timestamp, timeSlot.hour, timeSlot.minute);
						dateView.setText(day.getLabel() + " " + timeSlot.getLabel());
						refreshRouteCost();
					}
				}
			});
		}if(!dateTimePicker.isShowing()){
			loadTimeOptions();
			dateTimePicker.setFirstWheelItems(dayOptions, R.layout.layout_wheel_text, R.id.wheel_textView);
			dateTimePicker.setSecondWheelItems(todayTimeSlots, R.layout.layout_wheel_text, R.id.wheel_textView);
			dateTimePicker.show();
		}
	}
	
	/**
	 * Fills the day wheel with 7 days starting now and the slot lists with half-hour steps.
	 * Today's slots start after the current time: at 14:20 the first is 14:30, at 14:40 the first
	 * is 15:00, and at 23:45 the list is empty.
	 */
	private void loadTimeOptions(){
		dayOptions.clear();
		long currentTimeMillis = System.currentTimeMillis();
		for(int i = 0; i < 7; i ++){
			// Each day keeps the current time of day; composeTimeMillis later replaces the hour
			// and minute.
			TimeWheelItem item = new TimeWheelItem(currentTimeMillis + i * DateUtils.DAY_IN_MILLIS);
			dayOptions.add(item);
		}
		
		todayTimeSlots.clear();
		int hourOfDay = getHourOfDay(currentTimeMillis);
		int minuteOfHour = getMinuteOfHour(currentTimeMillis);
		for(int i = 0; i < 24; i ++){
			if(i < hourOfDay){
				continue;
			}
			if(i == hourOfDay){
				if(minuteOfHour < 30){
					HourMinuteWheelItem item = new HourMinuteWheelItem(hourOfDay, 30);
					todayTimeSlots.add(item);
				}
				continue;
			}
			for(int j = 0; j < 2; j ++){
				if(j == 0){
					HourMinuteWheelItem item = new HourMinuteWheelItem(i, 0);
					todayTimeSlots.add(item);
				}else{
					HourMinuteWheelItem item = new HourMinuteWheelItem(i, 30);
					todayTimeSlots.add(item);
				}
			}
		}
		
		// The full day: 48 slots from 00:00 to 23:30.
		allTimeSlots.clear();
		for(int i = 0; i < 24; i ++){
			for(int j = 0; j < 2; j ++){
				if(j == 0){
					HourMinuteWheelItem item = new HourMinuteWheelItem(i, 0);
					allTimeSlots.add(item);
				}else{
					HourMinuteWheelItem item = new HourMinuteWheelItem(i, 30);
					allTimeSlots.add(item);
				}
			}
		}
	}
	
	private int getHourOfDay(long timeMillis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	private int getMinuteOfHour(long timeMillis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.MINUTE);
	}
	
	/**
	 * Keeps the date, seconds and milliseconds of dayMillis and replaces only the hour and minute.
	 * A day item made at 14:20:15, combined with slot 9:30, gives 09:30:15 on that day in the
	 * device time zone.
	 */
	private long composeTimeMillis(long dayMillis, int hourOfDay, int minuteOfHour){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dayMillis);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minuteOfHour);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Compares by reference and returns -1 when the view is not a direct child.
	 */
	private int indexOfChild(ViewGroup parent, View child) {
		final int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			if (parent.getChildAt(i) == child)
				return i;
		}
		return -1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 is a waypoint place search, 101 is the destination place search, and
		// 102 is the nearby-point picker that follows it.
		if(requestCode == 100){
			if(resultCode == Activity.RESULT_OK && currentAddressItem != null){
				double pointLat = data.getDoubleExtra("extra_poi_lat", 0);
				double pointLng = data.getDoubleExtra("extra_poi_lng", 0);
				String pointName = data.getStringExtra("extra_poi_name");
				// A result is accepted only with a non-empty name and both coordinates nonzero;
				// otherwise the row is left as it was.
				if(!TextUtils.isEmpty(pointName) && pointLat != 0 && pointLng != 0){
					((TextView)currentAddressItem.findViewById(R.id.tv_address)).setText(pointName);
					currentAddressItem.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
					PoiPoint poi = new PoiPoint();
					poi.latitude = pointLat;
					poi.longitude = pointLng;
					poi.name = pointName;
					currentAddressItem.setTag(poi);
					refreshRouteCost();
				}
			}
		}else if(requestCode == 101){
			if(resultCode == Activity.RESULT_OK){
				double pointLat = data.getDoubleExtra("extra_poi_lat", 0);
				double pointLng = data.getDoubleExtra("extra_poi_lng", 0);
				String pointName = data.getStringExtra("extra_poi_name");
				if(!TextUtils.isEmpty(pointName) && pointLat != 0 && pointLng != 0){
					// Chains to the nearby-point picker with the searched coordinates and name,
					// the city of the last known location (or null), and the start's pointId. Its
					// answer returns as request 102.
					startActivityForResult(NearbyPointActivity.createIntent(this, pointLng, pointLat, 
							MainApp.getInstance().lastLocation != null ? MainApp.getInstance().lastLocation.getCity() : null, pointName, startPoint.pointId), 102);
				}
			}
		}else if(requestCode == 102){
			if(resultCode == Activity.RESULT_OK){
				// The picker returns a full AroundPoint, which replaces the destination and swaps
				// the delete and arrow icons.
				endPoint = data.getParcelableExtra("result_extra_point");
				endAddressView.setText(endPoint.name);
				endDeleteButton.setVisibility(View.VISIBLE);
				endRightIcon.setVisibility(View.INVISIBLE);
				refreshRouteCost();
			}
		}
	}

	/**
	 * Starts an asynchronous driving search when a return time is set and the trip is not empty.
	 * Otherwise it shows the empty price at once, and the search result is priced later in
	 * onGetDrivingRouteResult.
	 */
	private void refreshRouteCost() {
		if(estimatedTime > 0){
			List<PlanNode> passByPlanNodes = new ArrayList<PlanNode>();
			int childCount = addressContainer.getChildCount();
			//遍历途经点
			for(int i = 1; i < childCount; i ++) {
				// Children are scanned from index 1, and only rows tagged with a PoiPoint become
				// waypoints, in on-screen order; cleared or unset rows are skipped.
				Object tag = addressContainer.getChildAt(i).getTag();
				if(tag != null && tag instanceof PoiPoint){
					PoiPoint poi = (PoiPoint)tag;
					LatLng latlng = new LatLng(poi.latitude, poi.longitude);
					PlanNode passByPlanNode = PlanNode.withLocation(latlng);
					passByPlanNodes.add(passByPlanNode);
				}
			}
			// A route is needed when there is any waypoint or when the destination's pointId
			// differs from the start's.
			if (passByPlanNodes.size() > 0 || !startPoint.pointId.equals(endPoint.pointId)) {
				routePlanSearch.drivingSearch(new DrivingRoutePlanOption()
				.from(PlanNode.withLocation(new LatLng(startPoint.latitude, startPoint.longitude)))
				.passBy(passByPlanNodes)
				.to(PlanNode.withLocation(new LatLng(endPoint.latitude, endPoint.longitude))));
			}else{
				costView.setText(R.string.money_rmb_null);
			}
		}else{
			costView.setText(R.string.money_rmb_null);
		}
	}
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
			// The route length in metres is priced per kilometre, fraction included, for the first
			// route line only.
			double kmPrice = result.getRouteLines().get(0).getDistance() / 1000.0 * pricePerKm;
			// Minutes are counted from the moment the route result arrives. If the return time has
			// already passed, the cost text is left unchanged.
			long intervalInMillis = estimatedTime - System.currentTimeMillis();
			if(intervalInMillis >= 0){
				// Whole minutes, because the long division truncates before widening to double.
				// Example: 12,345 m at 2 per km gives 24.69, and 95.5 minutes counts as 95; at 0.3
				// per minute that is 28.5, and the sum 53.19 is cut to 53.
				double totalMinutes = intervalInMillis / DateUtils.MINUTE_IN_MILLIS;
				int totalPrice = (int)(kmPrice + totalMinutes * pricePerMinute);
				costView.setText(getString(R.string.money_rmb, Integer.toString(totalPrice)));
			}
		}else{
			// A null or failed result shows a toast and keeps the previous cost text.
			Toast.makeText(this, R.string.main_page_map_route_plan_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only driving searches are issued here, so the other route callbacks are left empty.
	 */
	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetMassTransitRouteResult(
			MassTransitRouteResult massTransitRouteResult) {
	}
	
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}
	
	@Override
	protected void onDestroy() {
		// Releases the search instance created in initRoutePlanSearch; it is null only when
		// onCreate finished early.
		if (routePlanSearch != null){
			routePlanSearch.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the launch intent. Its extra keys must match the ones read in onCreate, and car,
	 * startPoint and endPoint must be non-null for the screen to work.
	 */
	public static Intent createIntent(Context context, Car car, AroundPoint startPoint, AroundPoint endPoint, double lat, double lng){
		Intent intent = new Intent(context, ChooseCarEstimateCostActivity.class);
		intent.putExtra("intent_extra_car", car);
		intent.putExtra("intent_extra_start_point", startPoint);
		intent.putExtra("intent_extra_end_point", endPoint);
		intent.putExtra("intent_extra_point_my_lat", lat);
		intent.putExtra("intent_extra_point_my_lng", lng);
		return intent;
	}
	
}
