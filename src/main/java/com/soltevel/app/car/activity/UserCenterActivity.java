/*
 * Shows the current user's personal center: avatar, nickname or masked phone, driving-licence and
 * cs card status, a promotional banner, and links to related screens. Views are bound once in
 * onCreate. Each onStart paints the user cached in AppManager at once and fires a customer-info
 * request; on success that request replaces the cached user and repaints the auth status and
 * avatar. The banner comes from a separate request and becomes clickable only when an image URL
 * arrives. Logout is confirmed in a dialog and may take two steps: when a device token exists, its
 * push session is deleted first and the logout request runs from that callback; on success the
 * cached user is cleared and MainActivity is started in logout mode.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.request.LogoutRequest;
import com.soltevel.app.car.request.PersonalCenterRequest;
import com.soltevel.app.car.request.PushTokenRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.CircleImageView;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog.OnLeftClickListener;
import com.soltevel.app.car.view.TwoButtonDialog.OnRightClickListener;

/**
 * Acts as the click listener for each view registered with this in initViews and initTitleBar, and
 * onClick routes them by view id; the banner image gets its own listener instead.
 */
public class UserCenterActivity extends BaseActivity implements OnClickListener {
    private CircleImageView photoView;
    private TextView phoneText;
    private ImageView activityImage;
    private TextView authStatusText;
    /**
     * Built on the first logout tap and reused afterwards, so both button listeners refer back to
     * this same field.
     */
    private BaseDialog logoutDialog;// 退出dialog
    private LinearLayout csCardLayout;
    private TextView csCardStatusText;
    int screenWidth = AppManager.getInstance().getScreenWidth();
    /**
     * The banner is a third of the screen width tall; for example, 1080 px wide gives 360 px. Both
     * values are read from AppManager when the activity object is constructed.
     */
    int bannerHeight = screenWidth / 3;
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1000) {

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews and initTitleBar, because every
        // findViewById in them depends on it.
        setContentView(R.layout.activity_user_center);
        messageHandler.sendEmptyMessage(1000);
        initViews();
        initTitleBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initViews() {
        photoView = (CircleImageView) findViewById(R.id.iv_photo);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        authStatusText = (TextView) findViewById(R.id.tv_auth_status);
        findViewById(R.id.tv_invoice).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.rl_user_info).setOnClickListener(this);
        findViewById(R.id.ll_driving_licence_auth).setOnClickListener(this);
        findViewById(R.id.tv_auth_status).setOnClickListener(this);
        activityImage = (ImageView) findViewById(R.id.iv_activity);
        // Forces the banner to full width and one-third-width height, so FIT_XY stretches any
        // image into a 3:1 box.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        activityImage.setLayoutParams(layoutParams);
        activityImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts the banner request; activityImage is already bound above, so the callback can use
        // it.
        loadActivityBanner();

        csCardLayout = (LinearLayout) findViewById(R.id.ll_cs_card);
        View csCardDivider = findViewById(R.id.view_up_cs_card);
        View viewImageTop = findViewById(R.id.view_image_top);
        csCardLayout.setOnClickListener(this);
        findViewById(R.id.ll_usercenter_userinfo).setOnClickListener(this);
        csCardStatusText = (TextView) findViewById(R.id.tv_cs_card_status);
        findViewById(R.id.tv_usercenter_shareCode).setOnClickListener(this);
        // Visibility here comes from the cached user at creation only; onStart does not call this
        // again, so later changes to the user appear only when the activity is recreated.
        updateCsCardViews(csCardDivider, viewImageTop);
    }

    /**
     * Shows the cs card row, its divider and its top spacer only when csCardEnabled is 1, and
     * hides all three otherwise. It then sets the status text from csAuthStatus 1 to 5. With no
     * cached user nothing changes, and a status outside 1..5 leaves the text untouched.
     */
    private void updateCsCardViews(View csCardDivider, View imageTopView) {
        if (AppManager.getInstance().getUserInfo() != null) {
            if (AppManager.getInstance().getUserInfo().csCardEnabled == 1) {
                csCardLayout.setVisibility(View.VISIBLE);
                csCardDivider.setVisibility(View.VISIBLE);
                imageTopView.setVisibility(View.VISIBLE);
            } else {
                csCardLayout.setVisibility(View.GONE);
                csCardDivider.setVisibility(View.GONE);
                imageTopView.setVisibility(View.GONE);
            }
            if (AppManager.getInstance().getUserInfo().csAuthStatus == 1) {// 还没有提交审核
                csCardStatusText.setText(R.string.cs_auth_unverify);
                csCardStatusText.setTextColor(getResources().getColor(R.color.c5));
            } else if (AppManager.getInstance().getUserInfo().csAuthStatus == 2) {// 已经提交审核，审核中。
                csCardStatusText.setText(R.string.cs_auth_verifying);
                csCardStatusText.setTextColor(getResources().getColor(R.color.c5));
            } else if (AppManager.getInstance().getUserInfo().csAuthStatus == 3) {// 通过
                csCardStatusText.setText(R.string.cs_auth_passed);
                // Only the passed state uses colour c4; every other listed state uses c5.
                csCardStatusText.setTextColor(getResources().getColor(R.color.c4));
            } else if (AppManager.getInstance().getUserInfo().csAuthStatus == 4) {// 审核无法通过
                csCardStatusText.setText(R.string.cs_auth_unpassed);
                csCardStatusText.setTextColor(getResources().getColor(R.color.c5));
            } else if (AppManager.getInstance().getUserInfo().csAuthStatus == 5) {// 过期
                csCardStatusText.setText(R.string.cs_auth_timeout);
                csCardStatusText.setTextColor(getResources().getColor(R.color.c5));
            }
        }
    }

    /**
     * Requests banner data. On status 0 it loads imageUrl into activityImage and attaches a click
     * that opens the h5 page with share data; any other status shows the server message in a short
     * toast.
     */
    private void loadActivityBanner() {
        PersonalCenterRequest request = new PersonalCenterRequest();
        new ApiResponseHandler(request,
                new ResultCallback() {

                    @Override
                    public void onResult(final ResponseResult result) {
                        if (result.status == 0) {
                            final PersonalCenterRequest.PersonalCenterResponse response = (PersonalCenterRequest.PersonalCenterResponse) result;
                            final String picUrl = response.imageUrl;
                            final String h5Url = response.h5Url;
                            final String title = response.title;
                            final String shareId = response.id;
                            // With an empty image URL, the banner keeps its layout image and gets
                            // no click listener.
                            if (!TextUtils.isEmpty(picUrl)) {
                                // NONE keeps the decoded bitmap unscaled, and the ImageView's
                                // FIT_XY then fits it to the banner box. The placeholder shows
                                // while loading and on failure, and RGB_565 uses two bytes per
                                // pixel.
                                ImageScaleType scaleType = ImageScaleType.NONE;
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.user_info_campaign_default)
                                        .showImageOnFail(R.drawable.user_info_campaign_default)
                                        .imageScaleType(scaleType).cacheInMemory(true).cacheOnDisk(true)
                                        .bitmapConfig(Config.RGB_565).build();
                                ImageLoader.getInstance().displayImage(picUrl,
                                        activityImage, options);
                                activityImage
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The click is tracked even when no h5 URL exists
                                                // and nothing opens.
                                                EventTracker.PersonalEvents
                                                        .clickAd(UserCenterActivity.this);
                                                if (!TextUtils.isEmpty(h5Url)
                                                        && !TextUtils
                                                        .isEmpty(h5Url)) {
                                                    // The constant 6 and the banner id are passed as
                                                    // given to WebViewActivityWithShare, together with
                                                    // the title and URL.
                                                    startActivity(WebViewActivityWithShare
                                                            .newIntent(
                                                                    UserCenterActivity.this,
                                                                    title,
                                                                    h5Url, 6,
                                                                    shareId));
                                                }

                                            }
                                        });
                            }

                        } else {
                            Toast.makeText(UserCenterActivity.this,
                                    result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        HttpManager.execute(request);

    }

    /**
     * Runs on every return to this screen, so the name, auth status and avatar are refreshed each
     * time; with no cached user, nothing is shown or requested.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (AppManager.getInstance() != null && AppManager.getInstance().getUserInfo() != null) {
            String uid = AppManager.getInstance().getUserInfo().userId;
            String key = AppManager.getInstance().getUserInfo().userKey;
            // The request is sent before the local paint below. Cached data appears at once, and
            // the callback later repaints only the auth status and avatar, not the name text.
            updateUserInfo(uid, key);
            // An empty or null nickname falls back to the phone number as masked by
            // FormatUtils.maskPhone.
            if (TextUtils.isEmpty(AppManager.getInstance().getUserInfo().nickName)) {
                String phone = FormatUtils.maskPhone(AppManager.getInstance()
                        .getUserInfo().phone);
                phoneText.setText(phone);
            } else {
                String nickName = AppManager.getInstance().getUserInfo().nickName;
                phoneText.setText(nickName);
            }

            refreshAuthStatus();
        }

    }

    private void initTitleBar() {
        View leftButton = findViewById(R.id.ib_title_bar_left);
        leftButton.setOnClickListener(this);
    }

    /**
     * Two user-info ids open the same screen with the same tracking event, and the licence row and
     * its status label share one branch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.tv_logout) {
            showLogoutDialog(this);
        } else if (id == R.id.rl_user_info) {
            EventTracker.PersonalEvents.clickAvatar(this);
            startActivity(UserCenterUserInfoActivity.createIntent(this));
        } else if (id == R.id.ll_driving_licence_auth
                || id == R.id.tv_auth_status) {
            MobclickAgent.onEvent(this, "Personal_shenfenrenzhengBtn");
            startActivity(UserAuthActivity.buildIntent(this, false));
        } else if (id == R.id.ll_cs_card) {
            EventTracker.PersonalEvents.clickStudent(this);
            // csAuthStatus 1 opens the application screen, and every other status, including
            // unknown values, opens the info screen. With no cached user, the tap is only tracked.
            if (AppManager.getInstance().getUserInfo() != null) {
                if (AppManager.getInstance().getUserInfo().csAuthStatus == 1) {
                    startActivity(CsAuthActivity.newUserIntent(this));
                } else {
                    startActivity(CsAuthInfoActivity.newIntent(this));
                }
            }

        } else if (id == R.id.ll_usercenter_userinfo) {
            EventTracker.PersonalEvents.clickAvatar(this);
            startActivity(UserCenterUserInfoActivity.createIntent(this));
        } else if (id == R.id.tv_invoice) {
            EventTracker.PersonalEvents.clickInvoice(this);
            startActivity(InvoiceMyAmountActivity.newIntent(this));
        } else if (id == R.id.tv_usercenter_shareCode) {
            startActivity(ShareActivity.newIntent(this));
        }

    }

    public static Intent createIntent(Context context) {
        return new Intent(context, UserCenterActivity.class);
    }

    /**
     * Fetches the customer record by uid and key. On status 0 it replaces the cached user in
     * AppManager and repaints the auth status and avatar; other statuses are ignored, so the
     * cached data stays in place.
     */
    private void updateUserInfo(String uid, String userKey) {
        CustomerInfoRequest request = new CustomerInfoRequest(uid, userKey);
        new ApiResponseHandler(request,
                new ResultCallback() {

                    @Override
                    public void onResult(final ResponseResult result) {
                        if (result.status == 0) {
                            final CustomerInfoRequest.CustomerInfoResult response = (CustomerInfoRequest.CustomerInfoResult) result;
                            AppManager.getInstance().setUserInfo(response.customer);
                            refreshAuthStatus();
                        }

                    }
                });
        HttpManager.execute(request);
    }

    /**
     * The text defaults to unauth when drivingLicenseAuth is null, the status is 0, or the status
     * is not listed. Statuses 1 and 2 use a c1 background with c4 text. Statuses 0, 3 and 4 use
     * btn_status_style with c1 text. An unlisted status keeps the background and colour from the
     * previous call.
     */
    private void refreshAuthStatus() {
        int resStatus = R.string.user_center_identity_unauth;
        if (AppManager.getInstance().getUserInfo().drivingLicenseAuth != null) {
            int status = AppManager.getInstance().getUserInfo().drivingLicenseAuth.status;
            if (status == 1) {
                authStatusText.setBackgroundResource(R.color.c1);
                authStatusText.setTextColor(getResources().getColor(R.color.c4));
                resStatus = R.string.user_center_identity_authing;
            } else if (status == 2) {
                authStatusText.setBackgroundResource(R.color.c1);
                authStatusText.setTextColor(getResources().getColor(R.color.c4));
                resStatus = R.string.user_center_identity_auth_success;
            } else if (status == 3) {
                authStatusText
                        .setBackgroundResource(R.drawable.btn_status_style);
                authStatusText.setTextColor(getResources().getColor(R.color.c1));
                resStatus = R.string.user_center_identity_auth_failed;
            } else if (status == 4) {
                authStatusText
                        .setBackgroundResource(R.drawable.btn_status_style);
                authStatusText.setTextColor(getResources().getColor(R.color.c1));
                resStatus = R.string.user_center_identity_auth_wait_real_name;
            } else if (status == 0) {
                authStatusText
                        .setBackgroundResource(R.drawable.btn_status_style);
                authStatusText.setTextColor(getResources().getColor(R.color.c1));
            }
        }
        authStatusText.setText(resStatus);
        // The avatar loads only when headImageUrl is non-empty; otherwise photoView keeps whatever
        // it showed before.
        if (AppManager.getInstance().getUserInfo() != null) {
            if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().headImageUrl)) {
                ImageLoader.getInstance().displayImage(
                        AppManager.getInstance().getUserInfo().headImageUrl, photoView);
            }
        }

    }

    /**
     * Cancel only dismisses the dialog. Confirm leaves it showing and starts logout, deleting the
     * push session first when AppManager holds a non-empty device token.
     */
    private void showLogoutDialog(Context context) {
        if (logoutDialog == null) {
            logoutDialog = new TwoButtonDialog.Builder(context)
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.user_center_exit_user)
                    .setLeftButton(R.string.cancel, new OnLeftClickListener() {

                        @Override
                        public void onClick() {
                            if (logoutDialog != null && logoutDialog.isShowing()) {
                                logoutDialog.dismiss();

                            }

                        }
                    }).setRightButton(R.string.confirm, new OnRightClickListener() {

                        @Override
                        public void onClick() {

                            String token = AppManager.getInstance()
                                    .getDeviceToken();
                            if (!TextUtils.isEmpty(token)) {
                                deleteSession(token);
                            } else {
                                logout();
                            }

                        }
                    }).create();

        }
        logoutDialog.show();
    }

    private void logout() {
        requestLogout();
    }

    /**
     * Sends a "del" push-token request and shows loading. The callback hides loading and chains
     * into logout whatever the result status, so a failed delete still logs out. With no cached
     * user nothing is sent, and confirm does nothing visible.
     */
    private void deleteSession(String token) {
        if (AppManager.getInstance().getUserInfo() != null) {
            PushTokenRequest tokenRequest = new PushTokenRequest(token, "del");
            new ApiResponseHandler(tokenRequest,
                    new ResultCallback() {

                        @Override
                        public void onResult(ResponseResult result) {
                            // Once the activity is finishing, the chain stops here, so no loading
                            // or new activity is started from a closing screen.
                            if (!isFinishing()) {
                                hide();
                                logout();

                            }

                        }
                    });
            HttpManager.execute(tokenRequest);
            showLoading();
        }

    }

    /**
     * Sends the push registration id with the logout request and shows loading until the callback
     * hides it.
     */
    private void requestLogout() {
        String tokenStr = PushAgent.getInstance(this).getRegistrationId();

        if (TextUtils.isEmpty(tokenStr)) {
            // An empty id is sent as null rather than as an empty string.
            tokenStr = null;
        }
        LogoutRequest request = new LogoutRequest(tokenStr);
        new ApiResponseHandler(request,
                new ResultCallback() {

                    @Override
                    public void onResult(ResponseResult result) {
                        if (!isFinishing()) {
                            hide();
                            if (result.status == 0) {
                                Toast.makeText(UserCenterActivity.this,
                                        result.message, Toast.LENGTH_SHORT)
                                        .show();
                                // The cached user is cleared before MainActivity starts in logout
                                // mode, and then this screen finishes. On failure the user stays
                                // and only the message is shown.
                                AppManager.getInstance().clearUser();
                                startActivity(MainActivity.newLogoutIntent(
                                        UserCenterActivity.this, true));
                                finish();
                            } else {
                                Toast.makeText(UserCenterActivity.this,
                                        result.message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    }
                });
        HttpManager.execute(request);
        showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued messages, including the one sent from onCreate, so none are delivered
        // after destruction.
        messageHandler.removeCallbacksAndMessages(null);
    }

}
