/*
 * Hosts a sliding-menu screen whose menu side always holds MainMenuFragment and whose content area
 * swaps among fragments by numeric id (1 page, 2 fetch car, 3 journey, any other id falls back to
 * the page). onCreate may bind the push registration id, may show a one-time auth prompt, builds
 * the sliding menu and starts a repeating handler message that keeps the image upload service
 * going; onPostCreate then requests advertisements, which are shown only while the page fragment
 * is current. The static intent factories write extras that onCreate, initFragment and onNewIntent
 * read back to log out, exit, switch fragments or focus a point or city. The back key goes to the
 * menu and the current fragment before an exit confirmation.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.umeng.message.PushAgent;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity;
import com.soltevel.app.car.entity.ActivityItem;
import com.soltevel.app.car.entity.event.ConfigEvent;
import com.soltevel.app.car.fragment.MainFetchCarFragment;
import com.soltevel.app.car.fragment.MainJourneyFragment;
import com.soltevel.app.car.fragment.MainMenuFragment;
import com.soltevel.app.car.fragment.MainPageFragment;
import com.soltevel.app.car.manager.UpdateChecker;
import com.soltevel.app.car.request.ActivityCurrentRequest;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.request.PushTokenRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.PermissionUtils;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.AdvertiseDialog;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.SlidingMenu;
import com.soltevel.app.car.view.TwoButtonDialog;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * currentFragment is inherited and is set in showFragment; showAdvertiseDialog, onRestart,
 * onNewIntent and onKeyDown all branch on its runtime type.
 */
public class MainActivity extends BaseFragmentGroupActivity {

    private SlidingMenu slidingMenu;
    private BaseDialog exitDialog;
    /**
     * Built once from the first advertisement list that gets shown and reused afterwards, so a
     * later list does not rebuild its content.
     */
    public AdvertiseDialog advertiseDialog;
    /**
     * Starts empty in onCreate and is replaced by the response list in loadAdvertises;
     * showAdvertiseDialog checks it for both null and empty.
     */
    private List<ActivityItem> advertiseList;
    private BaseDialog authDialog;

    /**
     * Shown when GPS is off; both GPS dialogs are created lazily on first use and reused.
     */
    private BaseDialog gpsDialog;
    /**
     * Shown when location permission is missing; it leads to this app's settings page.
     */
    private BaseDialog gpsSettingsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_slidemenu);

        advertiseList = new ArrayList<>();

        // A logout intent skips all setup below, including the sliding menu and the upload timer,
        // and leaves for HomeActivity.
        final Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("intent_extra_fragment_logout", false)) {
            goHome();
            return;
        }

        // Permission results come back through onRequestPermissionsResult, which forwards them to
        // MainActivityPermissions.
        MainActivityPermissions.requestStoragePermission(this);

        // The registration id is sent only when user info and uid exist and no device token is
        // saved yet; a successful bind saves the token, so later launches skip this block.
        if (AppManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(AppManager.getInstance().getUid()) && TextUtils.isEmpty(AppManager.getInstance().getDeviceToken())) {
            String token = PushAgent.getInstance(this).getRegistrationId();
            // If the phone or the registration id is empty nothing is sent, and the check runs
            // again on the next onCreate.
            if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().phone) && !TextUtils.isEmpty(token)) {
                bindPushToken(token);
            }
        }
        // The auth prompt appears at most once per stored prefs, because showAuthDialog sets
        // prefs_show_auth. It also needs drivingLicenseAuth status 4 and a non-empty authUrl.
        if (AppManager.getInstance().getUserInfo() != null && AppManager.getInstance().getUserInfo().drivingLicenseAuth != null && AppManager.getInstance().getUserInfo().drivingLicenseAuth.status == 4 &&
                (!AppManager.getInstance().getPrefs().getBoolean("prefs_show_auth", false)) &&
                !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().authUrl)) {
            showAuthDialog(AppManager.getInstance().getUserInfo().authUrl);
        }

        initSlidingMenu();

        // Clearing first keeps a single pending 0x4 message; the first upload check runs 10000 ms
        // after creation and handleMessage re-arms it from then on.
        handler.removeMessages(0x4);
        handler.sendEmptyMessageDelayed(0x4, 10000);

        EventBus.getDefault().post(new ConfigEvent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Advertisements are requested only when the stored user has both a nickname and a phone;
        // the response callback hides the loading view whatever its status.
        if (AppManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().nickName)
                && !TextUtils.isEmpty(AppManager.getInstance().getUserInfo().phone)) {
            loadAdvertises();
            showLoading();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GPS dialog reappears each time while GPS
        // stays off.
        ensureGpsEnabled();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage and posted runnables run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The service is touched only when UploadUseCarImageService.isRunning is false. If
                // the system still lists it as running it is stopped and restarted only when
                // stopService returns true; otherwise it is simply started.
                case 0x4:
                    try {
                        if (NetworkUtils.isConnected()) {
                            if (!UploadUseCarImageService.isRunning) {
                                Log.d("UploadUseCarImageServic", "handleMessage() called with: msg = [" + msg + "]");
                                Intent intent = new Intent(MainApp.getInstance(), UploadUseCarImageService.class);
                                if (ServiceUtils.isServiceRunning(UploadUseCarImageService.class.getName())) {
                                    if (MainApp.getInstance().stopService(intent)) {
                                        MainApp.getInstance().startService(intent);
                                    }
                                } else {
                                    MainApp.getInstance().startService(intent);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Next check comes after 3 minutes on Wi-Fi or 4G and 5 minutes otherwise; on
                    // Wi-Fi that is 3 * 60 * 1000 = 180000 ms. The message is re-armed even while
                    // offline, so the loop lasts until onDestroy.
                    int delayMinutes = 5;
                    if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI
                            || NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_4G) {
                        delayMinutes = 3;
                    }
                    handler.removeMessages(0x4);
                    handler.sendEmptyMessageDelayed(0x4, delayMinutes * 60 * 1000);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
            handler.removeCallbacks(checkUpdateTask);
            handler.removeMessages(0x4);
            // Passing null removes every pending message and runnable, which already covers the
            // 0x4 loop and checkUpdateTask, so nothing queued runs against the destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs the update check with this activity and false as its argument; only queued through
     * postCheckUpdate.
     */
    private Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            new UpdateChecker.UpdateCheckerBuilder().setActivity(MainActivity.this).build().checkUpdate(false);
        }
    };

    /**
     * The check runs 3000 ms later unless onDestroy removes it first.
     */
    public void postCheckUpdate() {
        handler.postDelayed(checkUpdateTask, 3000);
    }

    public void showStoragePermissionToast() {
        ToastUtils.showAppToast(getString(R.string.msg_nofilerw_permission));
    }

    public void showPermissionDenied(PermissionRequest eventMessage) {
        ToastUtils.showAppToast(getString(R.string.msg_nofilerw_permission));
    }

    private void showAuthDialog(String url) {
        // The flag is committed synchronously before the dialog shows, so the prompt never returns
        // even if it is cancelled.
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_show_auth", true).commit();
        // Built once with the first url as its text; later calls reuse that content.
        if (authDialog == null) {
            authDialog = new TwoButtonDialog.Builder(this)
                    .setGravity(Gravity.LEFT)
                    .setContent(url)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (authDialog != null && authDialog.isShowing()) {
                                authDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.go_auth, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // Tracks the entry with value 2, then opens UserAuthActivity; the
                            // dialog itself is not dismissed here.
                            EventTracker.VerificationEvents.trackVerificationEntry(MainActivity.this, 2);
                            startActivity(UserAuthActivity.buildIntent(MainActivity.this, false));
                        }
                    })
                    .create();
        }
        authDialog.show();
    }

    private void loadAdvertises() {
        final ActivityCurrentRequest activityCurrentRequest = new ActivityCurrentRequest();
        new ApiResponseHandler(activityCurrentRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {

                // Responses arriving after the activity starts finishing are ignored.
                if (!MainActivity.this.isFinishing()) {
                    MainActivity.this.hide();
                    if (responseResult.status == 0) {
                        // A status-0 response of any other type is dropped without touching the
                        // stored list.
                        if (!(responseResult instanceof ActivityCurrentRequest.ActivityListResponse)) {
                            return;
                        }
                        ActivityCurrentRequest.ActivityListResponse activityListResponse = (ActivityCurrentRequest.ActivityListResponse) responseResult;
                        MainActivity.this.advertiseList = activityListResponse.activities;
                        showAdvertiseDialog();
                    }
                }
            }
        });

        HttpManager.execute(activityCurrentRequest);
    }

    public void showAdvertiseDialog() {
        // Only the page fragment gets the dialog; with another fragment current, the list stays
        // stored and a later call can still show it.
        if (currentFragment == null || !(currentFragment instanceof MainPageFragment)) {
            return;
        }
        if (MainActivity.this.advertiseList != null && MainActivity.this.advertiseList.size() != 0) {
            // Parallel arrays indexed like the list, while adverIds joins the ids with commas and
            // no trailing comma, e.g. ids a, b, c give "a,b,c".
            String[] urls = new String[advertiseList.size()];
            String[] contents = new String[advertiseList.size()];
            String[] titles = new String[advertiseList.size()];
            String[] ids = new String[advertiseList.size()];
            final StringBuilder adverIds = new StringBuilder();
            for (int i = 0; i < advertiseList.size(); i++) {
                final ActivityItem activityItem = advertiseList.get(i);
                adverIds.append(activityItem.id);
                urls[i] = activityItem.imageUrl;
                contents[i] = activityItem.content;
                titles[i] = activityItem.title;
                ids[i] = activityItem.id;
                if (i != advertiseList.size() - 1) {
                    adverIds.append(",");
                }
            }
            // The same id string is shown only once across launches unless AppConfig.retryCount is
            // 1; the comparison is order-sensitive, so the same ids in a new order count as new.
            final String oldAds = AppManager.getInstance().getPrefs().getString("prefs_advertise_id", null);
            if (!TextUtils.isEmpty(oldAds) && oldAds.equals(adverIds.toString())
                    && AppConfig.retryCount != 1) {
                return;
            }
            // Saved before showing, so a dialog that fails to appear still counts as seen.
            AppManager.getInstance().getPrefs().edit().putString("prefs_advertise_id", adverIds.toString()).commit();

            if (advertiseDialog == null) {
                // Its dialog title comes from the first item only, and the ids are passed as the
                // links.
                advertiseDialog = new AdvertiseDialog.Builder(MainActivity.this).setTitles(titles).setTitle(advertiseList.get(0).dialogTitle).setImageUrls(urls).setDescriptions(contents).setLinks(ids)
                        .build();
            }
            // Guards against showing the same dialog twice.
            if (!advertiseDialog.isShowing()) {

                advertiseDialog.show();
            }
        }
    }


    /**
     * On status 0 the token is saved, which makes the onCreate check skip future binds; a failure
     * leaves nothing saved so the next creation retries.
     */
    private void bindPushToken(final String token) {
        final PushTokenRequest pushTokenRequest = new PushTokenRequest(token);
        new ApiResponseHandler(pushTokenRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                if (!MainActivity.this.isFinishing()) {
                    MainActivity.this.hide();
                    if (responseResult.status == 0) {
                        AppManager.getInstance().saveDeviceToken(token);
                    }
                }
            }
        });
        HttpManager.execute(pushTokenRequest);
        showLoading();
    }

    private void initSlidingMenu() {

        this.setSlidingMenu((SlidingMenu) this.findViewById(R.id.slidingMenu));
        // The menu is 76% of screen width truncated to int, e.g. a 1080 px screen gives 1080 *
        // 0.76 = 820.8, so 820 px.
        this.getSlidingMenu().setMenuViewWithWidth(this.getLayoutInflater().inflate(R.layout.layout_menu, null), (int) (AppManager.getInstance().getScreenWidth() * 0.76f));
        this.getSlidingMenu().setMainView(this.getLayoutInflater().inflate(R.layout.layout_main, null));

    }

    public void toggleMenu() {
        this.getSlidingMenu().toggle();
    }

    @Override
    protected void initFragment() {
        final Intent intent = getIntent();
        // Defaults to 1 when the intent or the extra is absent; unknown ids also end at the page
        // through getFragmentClass.
        int id = 1;
        if (intent != null) {
            id = intent.getIntExtra("intent_extra_fragment_id", 1);
        }
        showFragment(id);
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass(int fragmentId) {
        Class<? extends Fragment> fragmentCls;
        switch (fragmentId) {
            case 1:
                fragmentCls = MainPageFragment.class;
                break;
            case 2:
                fragmentCls = MainFetchCarFragment.class;
                break;
            case 3:
                fragmentCls = MainJourneyFragment.class;
                break;
            default:
                fragmentCls = MainPageFragment.class;
                break;
        }
        return fragmentCls;
    }

    @Override
    protected Bundle getFragmentArguments(int fragmentId) {
        // showFragment passes this null straight to setArguments, so content fragments get no
        // arguments.
        return null;
    }

    @Override
    protected int getFragmentContainerId(int fragmentId) {
        return R.id.fl_main;
    }

    @Override
    protected void initDefaultFragment() {
        // The menu side has one fragment: every getMenu* method ignores its id and returns
        // MainMenuFragment in fl_menu.
        this.showMenuFragment(0);
    }

    @Override
    protected Class<? extends Fragment> getMenuFragmentClass(int fragmentId) {

        return MainMenuFragment.class;
    }

    @Override
    protected Bundle getMenuFragmentArguments(int fragmentId) {

        return null;
    }

    @Override
    protected int getMenuContainerId(int fragmentId) {

        return R.id.fl_menu;
    }

    @Override
    public void showFragment(int fragmentId) {
        // A new fragment instance is created on every call, even for the class already shown, and
        // replaces whatever fl_main holds, tagged with its class name.
        Class<? extends Fragment> fragmentCls = getFragmentClass(fragmentId);

        FragmentTransaction transaction = getFragmentTransaction(fragmentId, 0);

        Bundle args = getFragmentArguments(fragmentId);

        Fragment fragment = Fragment.instantiate(this, fragmentCls.getName());
        fragment.setArguments(args);

        transaction.replace(getFragmentContainerId(fragmentId), fragment, fragmentCls.getName());

        // Set before commit so instanceof checks see the new fragment immediately, even though the
        // transaction runs later.
        currentFragment = fragment;

        // Allowing state loss lets this run after state is saved, e.g. from onNewIntent, at the
        // cost of the change possibly missing from a restored state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If user info is gone but uid and key remain stored, it is fetched again; nothing on
        // screen is refreshed from here.
        if (AppManager.getInstance().getUserInfo() == null && !TextUtils.isEmpty(AppManager.getInstance().getUid())
                && !TextUtils.isEmpty(AppManager.getInstance().getUserKey())) {
            fetchUserInfo(AppManager.getInstance().getUid(), AppManager.getInstance().getUserKey());
        }
        // Returning to the fetch-car fragment always refreshes it.
        if (currentFragment != null && currentFragment instanceof MainFetchCarFragment) {
            ((MainFetchCarFragment) currentFragment).refresh();
        }
    }

    private void fetchUserInfo(String uid, String token) {
        CustomerInfoRequest customerInfoRequest = new CustomerInfoRequest(uid, token);
        new ApiResponseHandler(customerInfoRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                // No finishing check or hide here; on status 0 the response is cast directly to
                // CustomerInfoResult and replaces the stored user info.
                if (responseResult.status == 0) {
                    CustomerInfoRequest.CustomerInfoResult customerInfoResult = (CustomerInfoRequest.CustomerInfoResult) responseResult;
                    AppManager.getInstance().setUserInfo(customerInfoResult.customer);
                }
            }
        });
        HttpManager.execute(customerInfoRequest);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Logout wins over exit, and both win over navigation extras.
            if (intent.getBooleanExtra("intent_extra_fragment_logout", false)) {
                goHome();
            } else if (intent.getBooleanExtra("intent_extra_fragment_exit", false)) {
                // Same shutdown as the exit dialog's confirm button: finish, then stop location.
                finish();
                MainApp.getInstance().stopLocation();
            } else {
                String pointId = intent.getStringExtra("intent_extra_point_id");
                String cityId = intent.getStringExtra("intent_extra_city_id");
                // Both ids select a point; a city alone, with pointId absent, moves the map. An
                // empty but non-null pointId matches neither case, and both act on the fragment
                // current before any switch below.
                if (!TextUtils.isEmpty(pointId) && !TextUtils.isEmpty(cityId) && currentFragment != null && (currentFragment instanceof MainPageFragment)) {
                    ((MainPageFragment) currentFragment).selectPoint(pointId, cityId);
                }
                if (pointId == null && !TextUtils.isEmpty(cityId) && currentFragment != null && (currentFragment instanceof MainPageFragment)) {
                    ((MainPageFragment) currentFragment).moveToCity(cityId);
                }
                // -1 means no switch, so intents without a fragment id keep the current fragment.
                int fragmentId = intent.getIntExtra("intent_extra_fragment_id", -1);
                if (fragmentId != -1) {
                    showFragment(fragmentId);
                }
            }
        }
    }

    /**
     * Pairs with the selectPoint branch of onNewIntent.
     */
    public static Intent newIntentWithPointAndCity(Context context, String pointId, String cityId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent_extra_point_id", pointId);
        intent.putExtra("intent_extra_city_id", cityId);
        return intent;
    }

    /**
     * Pairs with the moveToCity branch, since pointId stays null.
     */
    public static Intent newIntentWithCity(Context context, String cityId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent_extra_city_id", cityId);
        return intent;
    }

    /**
     * Carries no extras, so onNewIntent changes nothing and a fresh start opens fragment 1.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Passing false writes an extra that reads as no logout.
     */
    public static Intent newLogoutIntent(Context context, boolean logout) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent_extra_fragment_logout", logout);
        return intent;
    }

    public static Intent newExitIntent(Context context, boolean exit) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent_extra_fragment_exit", exit);
        return intent;
    }

    /**
     * Read by initFragment on creation and by onNewIntent afterwards.
     */
    public static Intent newFragmentIntent(Context context, int fragmentId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent_extra_fragment_id", fragmentId);
        return intent;
    }

    private void goHome() {
        // Finishing after starting HomeActivity keeps this screen off the back stack.
        startActivity(HomeActivity.createIntent(this));
        finish();
    }

    /**
     * 返回键：先收起侧滑菜单，其次交给当前页面处理，否则弹出退出确认框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always returns true, so it never reaches the default handler and the app closes only
        // through the exit dialog. The fetch-car fragment is asked first, then journey; a true
        // return consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open menu only closes; the fragments are not asked.
            if (getSlidingMenu() != null && getSlidingMenu().isOpen()) {
                getSlidingMenu().toggle();
            } else if (currentFragment == null || !(currentFragment instanceof MainFetchCarFragment)
                    || !((MainFetchCarFragment) currentFragment).handleBackKey(keyCode, event)) {
                if (currentFragment == null || !(currentFragment instanceof MainJourneyFragment)
                        || !((MainJourneyFragment) currentFragment).handleBackKey(keyCode, event)) {
                    showExitDialog(this);
                }
            }
            return true;
        }

        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog(Context context) {
        // Built once with the first context passed in; confirm finishes and stops location.
        if (exitDialog == null) {
            exitDialog = new TwoButtonDialog.Builder(context)
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.confirm_exit_app)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                            MainApp.getInstance().stopLocation();
                        }
                    }).create();
        }
        exitDialog.show();
    }

    public static Intent newDefaultIntent(Context context) {
        // orderStatus 0 opens fetch car (2), orderStatus 1 opens journey (3), and no user or any
        // other status opens the page (1).
        int fragmentId = 1;
        // Reads the stored user each call, so the result follows the latest orderStatus.
        if (AppManager.getInstance().getUserInfo() != null) {
            if (AppManager.getInstance().getUserInfo().orderStatus == 0) {
                fragmentId = 2;
            } else if (AppManager.getInstance().getUserInfo().orderStatus == 1) {
                fragmentId = 3;
            }
        }
        return newFragmentIntent(context, fragmentId);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    /**
     * Without location permission the app settings dialog is shown; the GPS check runs only once
     * permission is held.
     */
    public void checkLocationPermission() {

        if (!PermissionUtils.hasLocationPermission()) {
            showGpsSettingsDialog();
        } else {
            ensureGpsEnabled();
        }
    }

    private void ensureGpsEnabled() {
        if (!PermissionUtils.isGpsEnabled()) {
            showGpsDialog();
        }
    }

    private void showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = new TwoButtonDialog.Builder(this).setGravity(Gravity.CENTER).setContent("请打开GPS定位")
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (gpsDialog != null && gpsDialog.isShowing()) {
                                gpsDialog.dismiss();
                            }
                        }
                    }).setRightButton("去设置", new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {

                            // startActivity throws ActivityNotFoundException when nothing handles
                            // the action; the error is only logged and the dialog still closes.
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e("MainActivity", "android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS start error");
                            }

                            gpsDialog.dismiss();
                        }
                    }).create();
        }

        gpsDialog.show();
    }

    private void showGpsSettingsDialog() {
        if (gpsSettingsDialog == null) {
            gpsSettingsDialog = new TwoButtonDialog.Builder(this)
                    .setTitle("请打开GPS定位").setGravity(Gravity.CENTER).setContent("应用信息->权限管理->允许定位").setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (gpsSettingsDialog != null && gpsSettingsDialog.isShowing()) {
                                gpsSettingsDialog.dismiss();
                            }
                        }
                    }).setRightButton("去设置", new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {

                            try {
                                // Builds a URI like "package:" plus this app's package name so the
                                // details page opens for this app.
                                Uri packageURI = Uri.parse("package:" + MainApp.getInstance().getPackageName());
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e("MainActivity", "android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS start error");

                            }

                            gpsSettingsDialog.dismiss();
                        }
                    }).create();
        }
        gpsSettingsDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are forwarded to the generated helper.
        MainActivityPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
