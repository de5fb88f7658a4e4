/*
 * Drives the slide-out main menu from the user stored in AppManager. onCreateView sets the wallet
 * dot and wallet text once, while onStart sets the name or masked phone, avatar and licence check
 * label each time the fragment starts. onStart also refreshes the stored user and requests the
 * settings and activity unread counts, each of which shows or hides a small dot. A tap from a user
 * with no stored info goes to HomeActivity and finishes the host. Any other tap opens the matching
 * screen, logs tracking events and, except on the service phone row, closes the sliding menu after
 * 400 ms.
 */
package com.soltevel.app.car.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.request.CustomerUnreadRequest;
import com.soltevel.app.car.request.UnreadQuantityRequest;
import com.soltevel.app.car.activity.CreditCardIdentityInfoUploadActivity;
import com.soltevel.app.car.activity.HomeActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.MyWalletActivity;
import com.soltevel.app.car.activity.OrderManagerActivity;
import com.soltevel.app.car.activity.SettingActivity;
import com.soltevel.app.car.activity.ShowCreditCardActivity;
import com.soltevel.app.car.activity.UserCenterActivity;
import com.soltevel.app.car.activity.UserCenterCampaignActivity;
import com.soltevel.app.car.activity.WebViewActivityWithShare;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.CircleImageView;
import com.soltevel.app.car.view.TwoButtonDialog;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView phoneText;
    private TextView authStatusText;
    private TextView loginText;
    private ImageView newActivityDot;
    private View newSettingDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_main_menu, null);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_photo);
        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        loginText = (TextView) view.findViewById(R.id.tv_login);
        newActivityDot = (ImageView) view.findViewById(R.id.iv_mainmenu_newActivity);
        TextView content = (TextView) view.findViewById(R.id.tv_mainmenu_myWalletDes);
        ImageView dot = (ImageView) view.findViewById(R.id.iv_mainmenu_myWalletDot);
        // The wallet dot shows only when walletNotice is exactly 1 and is hidden for any other
        // value or with no user. The dot and the wallet text are set only here, not in onStart.
        if (AppManager.getInstance().getUserInfo() != null
                && AppManager.getInstance().getUserInfo().walletNotice == 1) {
            //显示我的钱包红色点点
            dot.setVisibility(View.VISIBLE);
        } else {
            //隐藏我的钱包红色点点
            dot.setVisibility(View.INVISIBLE);
        }
        // The avatar is loaded here and again in onStart. With no user or an empty URL, the view
        // keeps its layout default.
        if (AppManager.getInstance().getUserInfo() != null
                && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().headImageUrl)) {
            ImageLoader.getInstance().displayImage(AppManager.getInstance().getUserInfo().headImageUrl, avatarView);
        }
        if (AppManager.getInstance().getUserInfo() != null
                && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().walletDescription)) {
            content.setText(AppManager.getInstance().getUserInfo().walletDescription);
        }
        authStatusText = (TextView) view.findViewById(R.id.tv_auth_status);
        view.findViewById(R.id.ll_mainmenu_userinfo).setOnClickListener(this);
        view.findViewById(R.id.ll_mainmenu_wallet).setOnClickListener(this);
        view.findViewById(R.id.ll_mainmenu_journey).setOnClickListener(this);
        view.findViewById(R.id.ll_mainmenu_activity).setOnClickListener(this);
        view.findViewById(R.id.ll_mainmenu_helper).setOnClickListener(this);
        view.findViewById(R.id.ll_mainmenu_setting).setOnClickListener(this);
        newSettingDot = view.findViewById(R.id.iv_mainmenu_newSetting);
        view.findViewById(R.id.ll_service_phone).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns early when the host is missing or finishing, so no requests are started for a
        // closing screen.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Both the user info fetch and the settings dot need a stored user with a non-empty userId
        // and userKey. Passing checkCard true means the fetch only refreshes the stored user and
        // opens no screen.
        if (AppManager.getInstance().getUserInfo() != null
                && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().userId)
                && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().userKey)) {
            fetchUserInfo(AppManager.getInstance().getUserInfo().userId,
                    AppManager.getInstance().getUserInfo().userKey, true);
            refreshSettingDot();
        }
        // Runs whatever the stored user is, because refreshMessageDot does its own uid and key
        // check.
        refreshMessageDot();

        if (AppManager.getInstance().getUserInfo() != null) {
            // An empty nickname falls back to the masked phone, and either way the login prompt is
            // hidden. With no user, the prompt shows instead of the name.
            if (TextUtils.isEmpty(AppManager.getInstance().getUserInfo().nickName)) {
                phoneText.setText(FormatUtils.maskPhone(AppManager.getInstance().getUserInfo().phone));
            } else {
                phoneText.setText(AppManager.getInstance().getUserInfo().nickName);
            }
            loginText.setVisibility(View.GONE);
            phoneText.setVisibility(View.VISIBLE);
        } else {
            phoneText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
        }
        if (AppManager.getInstance().getUserInfo() != null
                && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().headImageUrl)) {
            ImageLoader.getInstance().displayImage(AppManager.getInstance().getUserInfo().headImageUrl, avatarView);
        }
        // Status 0, 3 and 4 each show their own label and other values hide it; with no user or no
        // drivingLicenseAuth, the label is left as it was.
        if (AppManager.getInstance().getUserInfo() != null && AppManager.getInstance().getUserInfo().drivingLicenseAuth != null) {
            if (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 0) {
                authStatusText.setVisibility(View.VISIBLE);
                authStatusText.setText(R.string.user_center_identity_unauth);
            } else if (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 3) {
                authStatusText.setVisibility(View.VISIBLE);
                authStatusText.setText(R.string.user_center_identity_auth_failed);
            } else if (AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 4) {
                authStatusText.setVisibility(View.VISIBLE);
                authStatusText.setText(R.string.user_center_identity_auth_wait_real_name);
            } else {
                authStatusText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Without a stored user, any tap, including the service phone row, goes to HomeActivity
        // and finishes the host instead of opening the chosen screen.
        if (AppManager.getInstance().getUserInfo() == null) {
            startActivity(HomeActivity.createIntent(getActivity()));
            getActivity().finish();
        } else {
            // Every row but the service phone closes the menu 400 ms after the tap. The runnable
            // first checks the activity and its sliding menu, because the fragment may have lost
            // its activity by then, and it casts the host to MainActivity.
            if (id != R.id.ll_service_phone) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null
                                && ((MainActivity) getActivity()).getSlidingMenu() != null)
                            ((MainActivity) getActivity()).toggleMenu();
                    }
                }, 400);
            }
            switch (v.getId()) {
                case R.id.ll_service_phone:
                    EventTracker.UserCenterEvents.clickCustomerService(getActivity());
                    showServicePhoneDialog();
                    break;
                case R.id.ll_mainmenu_userinfo:
                    EventTracker.UserCenterEvents.clickProfile(getActivity());
                    startActivity(UserCenterActivity.createIntent(getActivity()));
                    break;
                case R.id.ll_mainmenu_wallet:
                    startActivity(MyWalletActivity.getStartIntent(getActivity()));
                    break;
                case R.id.ll_mainmenu_journey:
                    startActivity(OrderManagerActivity.createIntent(getActivity()));
                    break;
                case R.id.ll_mainmenu_activity:
                    EventTracker.UserCenterEvents.clickActivities(getActivity());
                    // The activity dot is hidden at once on tap, without waiting for the next
                    // unread count.
                    newActivityDot.setVisibility(View.INVISIBLE);
                    startActivity(UserCenterCampaignActivity.createIntent(getActivity()));
                    break;
                case R.id.ll_mainmenu_helper:
                    EventTracker.UserCenterEvents.clickUserGuide(getActivity());
                    // Returns without opening the guide when the host is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    // The page URL is the H5 base from ServerUrls followed by the guide path
                    // string resource.
                    startActivity(WebViewActivityWithShare.newIntent(
                            getActivity(),
                            getString(R.string.label_mainmenu_helpercenter),
                            ServerUrls.getH5Url() + getString(R.string.menu_user_guide_h5_url),
                            8, "0"));
                    break;
                case R.id.ll_mainmenu_setting:
                    EventTracker.UserCenterEvents.clickSettings(getActivity());
                    startActivity(SettingActivity.newIntent(getActivity()));
                    // The settings dot is hidden locally after settings is launched;
                    // refreshSettingDot can show it again on the next onStart.
                    newSettingDot.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the settings dot when the server reports an unread count above zero and hides it for
     * zero or less. A failed request or a response of another type leaves the dot as it was.
     */
    private void refreshSettingDot() {
        UnreadQuantityRequest request = new UnreadQuantityRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (result.status == 0 && result instanceof UnreadQuantityRequest.UnreadQuantityResponse) {
                    UnreadQuantityRequest.UnreadQuantityResponse response =
                            (UnreadQuantityRequest.UnreadQuantityResponse) result;
                    if (response.unreadCount > 0) {
                        newSettingDot.setVisibility(View.VISIBLE);
                    } else {
                        newSettingDot.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        HttpManager.execute(request);
    }

    /**
     * Built once on first use and reused for later taps.
     */
    private BaseDialog serviceDialog;

    private void showServicePhoneDialog() {
        if (serviceDialog == null) {
            serviceDialog = new TwoButtonDialog.Builder(getActivity())
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.setting_call_service_phone)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            // Cancel only dismisses the dialog; confirm starts a call intent to
                            // the service number string resource.
                            if (serviceDialog != null && serviceDialog.isShowing()) {
                                serviceDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                        }
                    }).create();
        }
        serviceDialog.show();
    }

    /**
     * 获取个人信息
     *
     * @param checkCard 为false时获取成功后进入信用卡页面
     */
    private void fetchUserInfo(final String uid, String token, final boolean checkCard) {
        CustomerInfoRequest request = new CustomerInfoRequest(uid, token);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Status 0 is cast straight to CustomerInfoResult, and a null customer keeps the
                // user already stored.
                if (result.status == 0) {
                    CustomerInfoRequest.CustomerInfoResult res = (CustomerInfoRequest.CustomerInfoResult) result;
                    if (res.customer != null) {
                        AppManager.getInstance().setUserInfo(res.customer);
                    }
                    // With checkCard false, a user with at least one stored credit card goes to
                    // the card list, and any other user goes to the card upload screen.
                    if (!checkCard) {
                        if (AppManager.getInstance().getUserInfo().creditCards != null
                                && AppManager.getInstance().getUserInfo().creditCards.size() != 0) {
                            startActivity(ShowCreditCardActivity.newIntent(getActivity()));
                        } else {
                            startActivity(CreditCardIdentityInfoUploadActivity.createIntent(getActivity(), false));
                        }
                    }
                } else {
                    // Failures show the server message in a toast through the application context,
                    // so this path does not need the fragment's activity.
                    Toast.makeText(MainApp.getInstance(), result.message,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
    }

    private void refreshMessageDot() {
        // Skipped unless both the uid and the user key are non-empty, so a logged-out user sends
        // no request and the dot stays as it was.
        if (!TextUtils.isEmpty(AppManager.getInstance().getUid())
                && !TextUtils.isEmpty(AppManager.getInstance()
                .getUserKey())) {
            CustomerUnreadRequest request = new CustomerUnreadRequest();
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    if (result.status == 0 &&
                            getActivity() != null && isVisible()) {
                        CustomerUnreadRequest.UnreadCountResult res =
                                (CustomerUnreadRequest.UnreadCountResult) result;
                        AppManager.getInstance().setPendingCount(res.unreadCount);
                        if (AppManager.getInstance().getPendingCount() > 0) {
                            newActivityDot.setVisibility(View.VISIBLE);
                        } else {
                            newActivityDot.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            HttpManager.execute(request);
        }
    }
}
