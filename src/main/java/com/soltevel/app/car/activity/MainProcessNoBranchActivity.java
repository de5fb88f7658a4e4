/*
 * Reads a location (longitude, latitude, city, address) from intent extras and offers two actions
 * on it: send the coordinates in a FeedbackBuildStationRequest, or open AroundPointListActivity
 * with all four values and close. The title-bar left button only closes, and both action views are
 * stretched to AppManager's wide width.
 */
package com.soltevel.app.car.activity;

import android.os.Bundle;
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
import com.soltevel.app.car.request.FeedbackBuildStationRequest;

public class MainProcessNoBranchActivity extends BaseActivity implements View.OnClickListener{

	private TextView pressMeView;
	private TextView goLookView;

	private String locationAddress;
	private String locationCity;
	private double latitude;
	private double longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews() {
		this.setContentView(R.layout.activity_main_process_nobranch);
		
		// Missing coordinate extras become 0.0 and are sent as they are; city and address stay
		// null when absent.
		this.longitude = this.getIntent().getDoubleExtra("intent_extra_jing", 0);
		this.latitude = this.getIntent().getDoubleExtra("intent_extra_wei", 0);
		this.locationCity = this.getIntent().getStringExtra("extra_loc_city");
		this.locationAddress = this.getIntent().getStringExtra("extra_loc_addr");
		
		this.setupTitleBar();
		
		this.pressMeView = (TextView) this.findViewById(R.id.tv_main_process_pressme);
		this.goLookView = (TextView) this.findViewById(R.id.tv_main_process_go_look);

		this.goLookView.setOnClickListener(this);
		this.pressMeView.setOnClickListener(this);

		// The same LayoutParams object is edited in place, and setLayoutParams is called to apply
		// the new width.
		ViewGroup.LayoutParams layoutParams = this.pressMeView.getLayoutParams();
		layoutParams.width = AppManager.getInstance().getWideWidth();
		this.pressMeView.setLayoutParams(layoutParams);
		
		layoutParams = this.goLookView.getLayoutParams();
		layoutParams.width = AppManager.getInstance().getWideWidth();
		this.goLookView.setLayoutParams(layoutParams);
	}
	
	private void setupTitleBar() {
		this.findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.ib_title_bar_left){
			this.finish();
		} else if (id == R.id.tv_main_process_pressme){
			submitLocationFeedback();
		} else if (id == R.id.tv_main_process_go_look){
			startActivity(AroundPointListActivity.newIntent(this, longitude, latitude, locationCity, locationAddress));
			// Finishing after starting the list keeps this screen off the back stack.
			this.finish();
		}
	}
	
	private void submitLocationFeedback() {
		// showLoading comes after the request is queued, and the callback hides it unless the
		// activity is finishing.
		FeedbackBuildStationRequest request = new FeedbackBuildStationRequest(longitude, latitude);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			
			@Override
			public void onResult(ResponseResult responseResult) {
				if (!MainProcessNoBranchActivity.this.isFinishing()){
					MainProcessNoBranchActivity.this.hide();
					if (responseResult.status == 0){
						// Disabling the button after success stops a second report from this
						// screen; on failure the server message is toasted and the button stays
						// enabled.
						pressMeView.setEnabled(false);
						TextView contentView = new TextView(MainProcessNoBranchActivity.this);

						contentView.setText(R.string.feedback_success);
						contentView.setTextSize(2.1312964E09F);
						Toast toast = Toast.makeText(MainProcessNoBranchActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT);
						toast.show();

					} else {
						Toast toast = Toast.makeText(MainProcessNoBranchActivity.this, responseResult.message, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		});
		
		HttpManager.execute(request);
		showLoading();
	}
	
}
