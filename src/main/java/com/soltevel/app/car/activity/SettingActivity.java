/*
 * Settings screen: it shows the app version and links to feedback, a service phone call dialog,
 * the supported city list, a brand web page and an update check. onCreate builds the views and
 * asks the server for the unread feedback count to show or hide a red dot. onStart refreshes the
 * stored customer info each time the screen starts while a user is logged in. Both requests are
 * sent through HttpManager, and their results come back to ResultCallback instances.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.base.sdk.util.PackageUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.request.UnreadQuantityRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.manager.UpdateChecker;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private BaseDialog serviceDialog; // 服务电话确认框
    private View newFeedbackDot; // 新反馈提示红点
    /**
     * Time of the last tap on the update row, used to ignore taps that come within 1000 ms of the
     * one before.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();
        initTitleBar();

        checkFeedbackStatus();
    }

    private void initViews() {
        // 版本
        TextView versionTv = (TextView) findViewById(R.id.tv_version);
        // The version name is formatted into the setting_version string resource.
        String version = getString(R.string.setting_version, PackageUtils.getVersionName(SettingActivity.this));
        versionTv.setText(version);
        if (AppConfig.buildType == AppConfig.BuildType.Test) {
            versionTv.setText(version);
        }

        // 意见反馈
        findViewById(R.id.tv_setting_feedback).setOnClickListener(this);
        // Kept as a field so the feedback-count callback can show or hide it later.
        newFeedbackDot = findViewById(R.id.iv_setting_newFeedback);

        // 服务电话
        findViewById(R.id.tv_service_phone).setOnClickListener(this);

        // 支持用车城市
        findViewById(R.id.tv_supported_city).setOnClickListener(this);

        // 品牌故事
        findViewById(R.id.tv_brand).setOnClickListener(this);

        // 检测升级
        findViewById(R.id.tv_update).setOnClickListener(this);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.setting_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_title_bar_left:
            finish();
            break;

        case R.id.tv_service_phone:
            showServicePhoneDialog();
            break;

        case R.id.tv_supported_city:
            // The event is recorded before the city list opens.
            EventTracker.SettingsHelpEvents.clickEnableCityMode(SettingActivity.this);
            startActivity(SupportedCityListActivity.createIntent(SettingActivity.this));
            break;

        case R.id.tv_brand:
            EventTracker.SettingsHelpEvents.clickBrand(SettingActivity.this);
            // The page URL joins the API base URL with the relative path from setting_brand_url.
            startActivity(WebViewActvity.createIntent(SettingActivity.this, getString(R.string.setting_brand),
                    ServerUrls.getApiUrl() + getString(R.string.setting_brand_url)));
            break;

        case R.id.tv_update:
            // lastClickTime is updated even for ignored taps: taps at 0, 500, 1400 and 2600 ms run
            // a check at 0 (the field starts at 0), skip 500 and 1400 (each within 1000 ms of the
            // tap before), and check again at 2600.
            long now = System.currentTimeMillis();
            if (now - lastClickTime > 1000) {
                new UpdateChecker.UpdateCheckerBuilder().setActivity(SettingActivity.this).build().checkUpdate(true);
            }
            lastClickTime = now;
            break;

        case R.id.tv_setting_feedback:
            EventTracker.UserCenterEvents.clickFeedback(SettingActivity.this);
            startActivity(FeedbackActivity.createIntent(SettingActivity.this));
            break;
        }
    }

    /**
     * 生成 Intent
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    /**
     * 显示拨打服务电话相关的 Dialog
     */
    private void showServicePhoneDialog() {
        // The dialog is built once and reused on later taps.
        if (serviceDialog == null) {
            serviceDialog = new TwoButtonDialog.Builder(SettingActivity.this).setGravity(Gravity.CENTER)
                    .setContent(R.string.setting_call_service_phone)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            // Only dismisses the dialog if it exists and is showing.
                            if (serviceDialog != null && serviceDialog.isShowing()) {
                                serviceDialog.dismiss();
                            }
                        }
                    }).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // The phone number comes from a string resource, and CallIntentFactory
                            // builds the call intent.
                            startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                        }
                    }).create();
        }
        serviceDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, but only while user info is
        // stored.
        if (AppManager.getInstance().getUserInfo() != null) {
            loadUserInfo(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey);
        }
    }

    /**
     * 刷新客户信息
     */
    private void loadUserInfo(String uid, String key) {
        CustomerInfoRequest request = new CustomerInfoRequest(uid, key);
        // The handler is built around the request before HttpManager.execute sends it.
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult response) {
                // Status 0 counts as success; the stored user is replaced only when the result
                // carries a customer, and any other status shows the server's message in a toast.
                if (response.status == 0) {
                    CustomerInfoRequest.CustomerInfoResult result = (CustomerInfoRequest.CustomerInfoResult) response;
                    if (result.customer != null) {
                        AppManager.getInstance().setUserInfo(result.customer);
                    }
                } else {
                    Toast.makeText(SettingActivity.this, response.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
    }

    /**
     * 检查反馈状态
     */
    private void checkFeedbackStatus() {
        final UnreadQuantityRequest request = new UnreadQuantityRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult response) {
                if (response.status == 0) {
                    // The cast is guarded by instanceof; if the request fails or the type does not
                    // match, the dot keeps its current visibility.
                    if (response instanceof UnreadQuantityRequest.UnreadQuantityResponse) {
                        int unreadCount = ((UnreadQuantityRequest.UnreadQuantityResponse) response).unreadCount;
                        if (unreadCount > 0) {
                            newFeedbackDot.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE hides the dot but keeps its space in the layout.
                            newFeedbackDot.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        HttpManager.execute(request);
    }
}
