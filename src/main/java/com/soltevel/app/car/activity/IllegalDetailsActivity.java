/*
 * Shows the details of one traffic violation. onCreate reads the violation id and trip id from the
 * intent, and initViews wires the views and calls loadDetail. Its callback stores the returned
 * record and fills the views through bindData. The title's right button opens the trip details for
 * the trip id. The pay button starts PayFineActivity for a result with request code 1, and any
 * return from it closes this screen.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.ViolationRecord2;
import com.soltevel.app.car.request.PeccancyDetailRequest;
import com.soltevel.app.car.utils.FormatUtils;

public class IllegalDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateText;
    private TextView dateText;
    private TextView weekText;
    private TextView hourMinuteText;
    private TextView addressText;
    private TextView actionText;
    private TextView markingText;
    private TextView fineText;
    private TextView licenceText;
    private TextView engineNoText;
    private TextView rightTitle;
    /**
     * Stays null until a successful response carries a non-null record, and bindData is only
     * called after that.
     */
    private ViolationRecord2 peccancyInfo;
    private String peccancyId;
    private String tourId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peccancyId = getIntent().getStringExtra("intent_peccancy_id");
        tourId = getIntent().getStringExtra("intent_tour_id");
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_illegal_details);
        initTitleBar();
        stateText = (TextView) findViewById(R.id.tv_illegal_state);
        dateText = (TextView) findViewById(R.id.tv_illegal_date);
        weekText = (TextView) findViewById(R.id.tv_illegal_week);
        hourMinuteText = (TextView) findViewById(R.id.tv_illegal_h_m);
        addressText = (TextView) findViewById(R.id.tv_illegal_address);
        actionText = (TextView) findViewById(R.id.tv_illegal_action);
        fineText = (TextView) findViewById(R.id.tv_illegal_fine);
        markingText = (TextView) findViewById(R.id.tv_illegal_marking);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        licenceText = (TextView) findViewById(R.id.tv_illegal_licence);
        engineNoText = (TextView) findViewById(R.id.tv_illegal_engine_no);
        // loadDetail runs last so every view field is assigned before the callback can use it.
        loadDetail();
    }

    private void bindData() {
        // Any non-empty status shows the untreated label, whatever its value. An empty status
        // leaves the layout's text.
        if (!TextUtils.isEmpty(peccancyInfo.status)) {
            stateText.setText(getString(R.string.illegal_details_untreated));
        }
        if (!TextUtils.isEmpty(peccancyInfo.happenTime)) {
            // happenTime must be a decimal count of seconds. It is multiplied by 1000 to get
            // milliseconds, so 1600000000 becomes 1600000000000 for each of the three formatters.
            dateText.setText(FormatUtils.formatChineseDate(Long.parseLong(peccancyInfo.happenTime) * 1000));
            weekText.setText(FormatUtils.getWeekdayName(Long.parseLong(peccancyInfo.happenTime) * 1000));
            hourMinuteText.setText(FormatUtils.formatTime(Long.parseLong(peccancyInfo.happenTime) * 1000));
        }
        if (!TextUtils.isEmpty(peccancyInfo.happenAddress)) {
            addressText.setText(peccancyInfo.happenAddress);
        }
        if (!TextUtils.isEmpty(peccancyInfo.happenAction)) {
            actionText.setText(peccancyInfo.happenAction);
        }
        // Units are appended only to non-empty values. For example, points "3" becomes "3" plus
        // the points unit. Views are never cleared, so an empty field leaves the layout's default
        // text.
        String marking = "";
        String fine = "";
        if (!TextUtils.isEmpty(peccancyInfo.points)) {
            marking = peccancyInfo.points + "分";
        }
        if (!TextUtils.isEmpty(peccancyInfo.fine)) {
            fine = peccancyInfo.fine + "元";
        }
        if (!TextUtils.isEmpty(peccancyInfo.points)) {
            markingText.setText(marking);
        }
        if (!TextUtils.isEmpty(peccancyInfo.fine)) {
            fineText.setText(fine);
        }
        if (!TextUtils.isEmpty(peccancyInfo.plateNumber)) {
            licenceText.setText(peccancyInfo.plateNumber);
        }
        if (!TextUtils.isEmpty(peccancyInfo.engineNumber)) {
            engineNoText.setText(peccancyInfo.engineNumber);
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.illegal_details_title);
        rightTitle = (TextView) findViewById(R.id.tv_title_bar_right);
        rightTitle.setOnClickListener(this);
        rightTitle.setText(R.string.illegal_details_trip);
    }

    private void loadDetail() {
        PeccancyDetailRequest request = new PeccancyDetailRequest(peccancyId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (!isFinishing()) {
                    // hide() from BaseActivity runs before the status check, so it applies to both
                    // success and failure.
                    hide();
                    if (result.status == 0) {
                        PeccancyDetailRequest.PeccancyDetailResponse response = (PeccancyDetailRequest.PeccancyDetailResponse) result;
                        // A null record leaves the views as laid out and shows no message.
                        if (response.peccancy != null) {
                            peccancyInfo = response.peccancy;
                            bindData();
                        }
                    } else {
                        Toast.makeText(IllegalDetailsActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
            case R.id.tv_title_bar_right:
                startActivity(HistoryTripDetailsActivity.createIntent(this, tourId));
                break;
            case R.id.tv_pay:
                // Request code 1 ties this launch to the check in onActivityResult.
                startActivityForResult(PayFineActivity.createIntent(this, peccancyId), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not checked, so returning from the pay screen for any reason
        // closes this screen.
        if (requestCode == 1) {
            finish();
        }
    }

    public static Intent createIntent(Context context, String id, String tourId) {
        Intent intent = new Intent(context, IllegalDetailsActivity.class);
        // The keys must match the ones onCreate reads.
        intent.putExtra("intent_peccancy_id", id);
        intent.putExtra("intent_tour_id", tourId);
        return intent;
    }
}
