/*
 * Shows a prompt fetched for a set of points, lets the user register an alert for those points, or
 * moves on to a list of points around the same location. onCreate reads the location from the
 * launching intent, then initViews reads the point ids, sends the prompt request and wires the
 * buttons. The point ids string is shared by both server calls, and the location fields are only
 * handed on to the nearby-points page.
 */
package com.soltevel.app.car.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.AddAlertRequest;
import com.soltevel.app.car.request.AlertDescRequest;

/**
 * 搜索网点无车处理页面
 */
public class MainProcessNoCarActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Coordinates fall back to 0 when the launching intent lacks the extra; this page only
	 * forwards them and never checks them.
	 */
	private double lat;
	private double lng;
	private String city;
	private String address;
	private TextView carRemindView;
	private TextView goLookView;
	/**
	 * Read once in initViews and sent as it is in both the prompt request and the add-alert
	 * request; a missing extra reaches the request constructors as null.
	 */
	private String pointIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lat = getIntent().getDoubleExtra("intent_extra_lat", 0);
		lng = getIntent().getDoubleExtra("intent_extra_lng", 0);
		city = getIntent().getStringExtra("extra_loc_city");
		address = getIntent().getStringExtra("extra_loc_addr");
		initViews();
	}
	
	private void initViews() {
		// The layout must be set before any findViewById below, and pointIds must be read before
		// loadPointInfo builds its request from it.
		setContentView(R.layout.activity_main_process_nocar);
		pointIds = getIntent().getStringExtra("intent_extra_pointids");
		loadPointInfo();
		initTitleBar();
		carRemindView = (TextView) findViewById(R.id.tv_main_process_car_remind);
		goLookView = (TextView) findViewById(R.id.tv_main_process_go_look);
		goLookView.setOnClickListener(this);
		carRemindView.setOnClickListener(this);
		// Both buttons get the same width from AppManager; the params object is fetched, changed
		// and set back so the new width takes effect.
		ViewGroup.LayoutParams params = carRemindView.getLayoutParams();
		params.width = AppManager.getInstance().getWideWidth();
		carRemindView.setLayoutParams(params);
		params = goLookView.getLayoutParams();
		params.width = AppManager.getInstance().getWideWidth();
		goLookView.setLayoutParams(params);
	}
	
	/**
	 * Fetches the alert text for the points. The loader shown by showLoading is hidden in the callback.
	 * The isFinishing guard keeps a late reply from touching views of a closing page. Only a
	 * non-empty description replaces the prompt text.
	 */
	private void loadPointInfo() {
		final AlertDescRequest request = new AlertDescRequest(pointIds);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if(isFinishing()) return;
				hide();
				if(result.status == 0) {
					AlertDescRequest.AlertDescResponse response = (AlertDescRequest.AlertDescResponse) result;
					if(!TextUtils.isEmpty(response.alertDesc)) {
						showPrompt(response.alertDesc);
					}
				} else {
					Toast.makeText(MainProcessNoCarActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The handler is built around the request before execute, so the callback is attached by
		// the time the request goes out.
		HttpManager.execute(request);
		showLoading();
	}
	
	protected void showPrompt(String desc) {
		((TextView)findViewById(R.id.tv_prompt)).setText(desc);
	}
	
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			finish();
			break;
		case R.id.tv_main_process_go_look:
			// Arguments go as lng then lat, and any change must keep to the order newIntent takes;
			// finishing afterwards drops this page, so going back from the list skips it.
			startActivity(AroundPointListActivity.newIntent(this, lng, lat, city, address));
			finish();
			break;
		case R.id.tv_main_process_car_remind:
			// Each tap sends a new add-alert request for the same point ids as long as the button
			// is enabled.
			final AddAlertRequest request = new AddAlertRequest(pointIds);
			new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					if(isFinishing()) return;
					hide();
					if(result.status == 0) {
						// Disabling the button after success stops a second alert for the same
						// points; on failure it stays enabled so the user can retry. Both outcomes
						// show the server's message.
						carRemindView.setEnabled(false);
						Toast.makeText(MainProcessNoCarActivity.this, result.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MainProcessNoCarActivity.this, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			HttpManager.execute(request);
			showLoading();
			break;
		default:
			break;
		}
	}
	
}
