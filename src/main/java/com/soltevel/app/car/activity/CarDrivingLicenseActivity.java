/*
 * Shows the driving license image of the car whose id arrives in the launching intent. onCreate
 * builds the views first and then sends a DrivingLicenseRequest, whose callback takes one of three
 * paths: it loads the returned image URL into ivLicense and hides the empty-state views, shows the
 * empty state when the URL is empty, or toasts the server message when the status is non-zero.
 * licenseUrl is set only on success, and onClick checks it before opening the full-size viewer.
 * The service-phone text opens a confirm dialog that is built once and then starts a call intent.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.DrivingLicenseRequest;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

/**
 * 行驶证页面
 */
public class CarDrivingLicenseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivLicense;
    private String licenseUrl;
    private TextView servicePhoneView;
    private BaseDialog callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newIntent writes; a missing extra gives null, which is passed
        // to the request unchanged.
        String carId = getIntent().getStringExtra("intent_car_id");
        // initViews must run before loadLicense so that ivLicense and servicePhoneView exist when
        // the response callback touches them.
        initViews();
        loadLicense(carId);
    }

    private void loadLicense(final String carId) {
        final DrivingLicenseRequest request = new DrivingLicenseRequest(carId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // The response can arrive after the user has left; returning early keeps a
                // finishing activity's views untouched.
                if (isFinishing()) {
                    return;
                }
                hide();
                // Status 0 is success; any other status only shows the server message as a long
                // toast and leaves the layout as inflated.
                if (result.status == 0) {
                    DrivingLicenseRequest.DrivingLicenseResult data = (DrivingLicenseRequest.DrivingLicenseResult) result;
                    if (!TextUtils.isEmpty(data.imageUrl)) {
                        hideEmptyState();
                        licenseUrl = data.imageUrl;
                        // NONE keeps the library from scaling the image down while decoding, and
                        // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha.
                        ImageScaleType scaleType = ImageScaleType.NONE;
                        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                                .imageScaleType(scaleType)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance().displayImage(licenseUrl, ivLicense, imageOptions);
                    } else {
                        showEmptyState();
                    }
                } else {
                    Toast.makeText(CarDrivingLicenseActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The callback is attached to the request by the handler above, so it is in place before
        // the request runs.
        HttpManager.execute(request);
    }

    private void initViews() {
        setContentView(R.layout.activity_driving_license);
        initTitleBar();
        ivLicense = (ImageView) findViewById(R.id.iv_license);
        ivLicense.setOnClickListener(this);

        servicePhoneView = (TextView) findViewById(R.id.tv_sevice_phone);
        servicePhoneView.setOnClickListener(this);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(R.string.activity_driving_license_title);
    }

    private void showEmptyState() {
        servicePhoneView.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_none_desc).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_error).setVisibility(View.VISIBLE);
    }

    private void hideEmptyState() {
        // INVISIBLE rather than GONE keeps the space these views take, so the license image does
        // not shift.
        servicePhoneView.setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_none_desc).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_error).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_license) {
            // Taps before a successful load, or after the server returned no URL, do nothing.
            if (!TextUtils.isEmpty(licenseUrl)) {
                startActivity(ShowBigImageActivity.newIntent(this, licenseUrl));
            }
        } else if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.tv_sevice_phone) {//电话
            showServiceDialog();
        }
    }

    public static Intent newIntent(Context context, String carId) {
        Intent intent = new Intent(context, CarDrivingLicenseActivity.class);
        intent.putExtra("intent_car_id", carId);
        return intent;
    }

    private void showServiceDialog() {
        // The dialog is built on first use and reused on later taps, so its listeners are created
        // only once.
        if (callDialog == null) {
            TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(this);
            callDialog = builder.setGravity(Gravity.CENTER)
                    .setContent(R.string.setting_call_service_phone)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (callDialog != null && callDialog.isShowing()) {
                                callDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                                @Override
                                public void onClick() {
                                    // Confirm starts a call to the service number from resources;
                                    // this listener does not dismiss the dialog.
                                    startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                                }
                            }
                    )
                    .create();
        }
        callDialog.show();
    }
}
