/*
 * Shows two entries, trips and pending payments, each with a count label filled from a server
 * call, and opens the matching screen on tap. onCreate finds views, sets the title and listeners,
 * and asks for the trip count once. The unpaid count is asked for in onResume, so it runs on first
 * show after onCreate and again every time the screen comes back. Each request shows the loading
 * indicator after sending and hides it in its callback.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.TripDetail;
import com.soltevel.app.car.request.PaymentListRequest;
import com.soltevel.app.car.request.TourHistoryRequest;
import com.soltevel.app.car.utils.EventTracker;

import java.util.Iterator;

public class OrderManagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private View backButton;
	private View journeyManagerView;
	private TextView journeyCountView;
	private View payFeeView;
	private TextView payFeeCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);

		// findViews must run first, because initTitle and bindClickListeners use the fields it
		// sets.
		findViews();
		initTitle();
		bindClickListeners();

		requestJourneyCount();
	}

	private void requestJourneyCount() {
		TourHistoryRequest request = new TourHistoryRequest(0, Integer.MAX_VALUE);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// A reply that arrives while the activity is closing is dropped.
				if (isFinishing()) {
					return;
				}
				hide();
				if (result.status == 0) {
					TourHistoryRequest.TourHistoryResult historyResult;
					historyResult = (TourHistoryRequest.TourHistoryResult) result;
					// Sums current and past tours, counting a null list as zero: 2 current and 3
					// past give "5个行程".
					int tripCount = 0;
					if (historyResult.currentTours != null) {
						tripCount += historyResult.currentTours.size();
					}
					if (historyResult.pastTours != null) {
						tripCount += historyResult.pastTours.size();
					}

					// Zero trips or a failed request clear the label instead of showing a count.
					if (tripCount > 0) {
						journeyCountView.setText(tripCount + "个行程");
					} else {
						journeyCountView.setText("");
					}
				} else {
					journeyCountView.setText("");
				}
			}
		});
		HttpManager.execute(request);
		showLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestUnpaidCount();
	}

	private void requestUnpaidCount() {
		PaymentListRequest request = new PaymentListRequest();
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (isFinishing()) {
					return;
				}
				hide();
				// Replies of any other type leave the label unchanged.
				if (result instanceof PaymentListRequest.PaymentListResponse) {
					PaymentListRequest.PaymentListResponse rsp = (PaymentListRequest.PaymentListResponse) result;
					// Failure, a null list or an empty list all clear the label.
					if (result.status == 0 && rsp.list != null && rsp.list.size() > 0) {
						int unpaidCount = 0;
						Iterator<TripDetail> iterator = rsp.list.iterator();
						while (iterator.hasNext()) {
							TripDetail trip = iterator.next();
							// Only trips whose status is 1 count as unpaid: statuses 1, 2, 1 give
							// "2个待支付".
							if (trip.status == 1) {
								unpaidCount++;
							}
						}
						if (unpaidCount > 0) {
							payFeeCountView.setText(unpaidCount + "个待支付");
						} else {
							payFeeCountView.setText("");
						}
					} else {
						payFeeCountView.setText("");
					}
				}
			}
		});
		HttpManager.execute(request);
		showLoading();
	}

	private void initTitle() {
		titleView.setText("订单行程");
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		journeyManagerView.setOnClickListener(this);
		payFeeView.setOnClickListener(this);
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		backButton = findViewById(R.id.ib_title_bar_left);
		journeyManagerView = findViewById(R.id.tv_orderManager_journeyManager);
		journeyCountView = (TextView) findViewById(R.id.tv_orderManager_journeyCount);
		payFeeView = findViewById(R.id.tv_orderManager_payFee);
		payFeeCountView = (TextView) findViewById(R.id.tv_orderManager_payFeeCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			onBackPressed();
			break;
		case R.id.tv_orderManager_journeyManager:
			// Each tap logs a tracking event before opening the next screen.
			EventTracker.UserCenterEvents.clickTrips(this);
			startActivity(TripManageActivity.createIntent(this));
			break;
		case R.id.tv_orderManager_payFee:
			EventTracker.SettingsHelpEvents.clickAutoPayment(this);
			startActivity(PaySelfServiceListActivity.createIntent(this));
			break;
		default:
			break;
		}
	}

	/**
	 * Needs no extras; the activity reads none.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, OrderManagerActivity.class);
	}
}
