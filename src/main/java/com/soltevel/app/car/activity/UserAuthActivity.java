/*
 * First asks the server for the user's auth record, then either shows the stored images or runs
 * the photo steps held by the UserAuthFragment delegate. Each photo goes from UserAuthPermissions
 * to the camera and comes back through onActivityResult into a delegate slot. Step progress is
 * written to prefs on every pause and is cleared only after a successful upload, which then leads
 * to the student card auth, the guide's next screen, or just closes. Server callbacks check
 * viewDelegate for null, because the presenter base drops it in onDestroy.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.charging.UserAuthFragment;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.mvpbase.presenter.ActivityPresenter;
import com.soltevel.app.car.entity.ViolationOrder;
import com.soltevel.app.car.request.LicenseInfoRequest;
import com.soltevel.app.car.request.LicenseOcrUploadRequest;
import com.soltevel.app.car.utils.CameraUtils;
import com.soltevel.app.car.utils.ToastUtils;

import java.io.File;

import org.json.JSONException;

/**
 * Real-name auth: the ID card, the driving licence (front and back) and a portrait, taken in three
 * steps on UserAuthFragment and uploaded together. A submitted or passed auth shows its images
 * instead. Unfinished steps are kept in prefs under "userauth_step" + the user's userId and
 * restored on the next visit.
 */
public class UserAuthActivity extends ActivityPresenter<UserAuthFragment>
        implements UserAuthFragment.AuthCallback, View.OnClickListener {

    /** Folder of the photos taken here; the splash image cache lives in it too. */
    public static final String headDir = Environment.getExternalStorageDirectory().getPath() + "/YiDu/Car/Head";

    /**
     * Passed to UserAuthPermissions and checked in onActivityResult, so only camera results of
     * this screen fill a slot.
     */
    private static final int REQUEST_PHOTO = 1001;

    /**
     * Read once from the intent in onCreate; it decides whether goNext opens another screen or
     * only closes.
     */
    private boolean isGuide;
    /**
     * photoIndex and photoPath are set in takePhoto and read in onActivityResult to tell which
     * slot and file a camera result belongs to; they are kept only in memory.
     */
    private int photoIndex;
    private String photoPath;

    /** isGuide: reached right after login; a skip leads on to the next step of the guide. */
    public static Intent buildIntent(Context context, boolean isGuide) {
        Intent intent = new Intent(context, UserAuthActivity.class);
        intent.putExtra("intent_is_guide", isGuide);
        return intent;
    }

    @Override
    protected Class<UserAuthFragment> getDelegateClass() {
        return UserAuthFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means the screen is not part of the guide, so it gets no skip button.
        isGuide = getIntent().getBooleanExtra("intent_is_guide", false);
        viewDelegate.setTitle(getString(R.string.title_id_auth));
        if (isGuide) {
            // This right title is the skip button, and its click leads to goNext.
            viewDelegate.setRightTitle(getString(R.string.user_center_driving_licence_auth_skip));
        }
        loadAuthInfo();
    }

    @Override
    protected void bindEventListener() {
        viewDelegate.setClickListeners(this, R.id.ib_title_bar_left, R.id.tv_title_bar_right);
    }

    /** Status 1 (under review) and 2 (passed) show the submitted images; others start the steps. */
    private void loadAuthInfo() {
        LicenseInfoRequest request = new LicenseInfoRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // The reply can arrive after onDestroy has cleared the delegate, and using it then
                // would throw.
                if (viewDelegate == null) {
                    return;
                }
                viewDelegate.hideLoading();
                // Anything but a status-0 LicenseInfoResult counts as having no record, so a
                // failed request starts the steps just as for a new user.
                LicenseInfoRequest.UserAuthInfo info = result.status == 0 && result instanceof LicenseInfoRequest.LicenseInfoResult
                        ? ((LicenseInfoRequest.LicenseInfoResult) result).info : null;
                if (info != null && (info.status == 1 || info.status == 2)) {
                    if (info.status == 1) {
                        viewDelegate.showAuthing();
                    } else {
                        viewDelegate.showAuthPassed();
                    }
                    viewDelegate.showImagePanel();
                    // Status 1 uses the authing text and marker, status 2 the success text and
                    // marker_activity; the four image fields are passed in this order.
                    viewDelegate.showSuccessImages(UserAuthActivity.this,
                            getString(info.status == 1 ? R.string.user_center_identity_authing : R.string.user_center_identity_auth_success),
                            info.status == 1 ? R.drawable.marker : R.drawable.marker_activity,
                            info.idcardUserFront, info.driveLicenceFront, info.driveLicenceBack, info.idcardUserHand);
                } else {
                    // Any other status, or no record, starts the steps; status 3 also shows the
                    // refusal reason with the option to auth again.
                    startSteps();
                    if (info != null && info.status == 3) {
                        viewDelegate.showReauthDialog(getString(R.string.user_center_identity_auth_failed) + " "
                                + info.licenseRefuseReason, UserAuthActivity.this);
                    }
                }
            }
        });
        HttpManager.execute(request);
        // The loading view is shown after sending; each branch of the callback hides it first.
        viewDelegate.showLoading();
    }

    private void startSteps() {
        viewDelegate.start(this);
        // The saved steps are restored after start; restoreAuthProcess gets null when nothing is
        // cached under this key.
        viewDelegate.restoreAuthProcess(AppManager.getInstance().getPrefs().getString(cacheKey(), null));
    }

    private String cacheKey() {
        ViolationOrder user = AppManager.getInstance().getUserInfo();
        // userId 42 gives "userauth_step42"; with no user logged in the key is the bare prefix.
        return "userauth_step" + (user != null ? user.userId : "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            String json = viewDelegate.getCacheJson();
            // Saved on every pause, so leaving for the camera saves too; an empty json leaves the
            // earlier entry in place rather than clearing it.
            if (!TextUtils.isEmpty(json)) {
                AppManager.getInstance().getPrefs().edit().putString(cacheKey(), json).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotoRequested(int index, String name, String path) {
        // At time t, name "idcard" gives headDir/userauth_idcard_t.jpg; a null name becomes
        // "portrait", and the timestamp keeps a retake from overwriting the last photo.
        String file = headDir + "/userauth_" + (name != null ? name : "portrait") + "_" + System.currentTimeMillis() + ".jpg";
        // The slot index and target file go along with the permission request.
        UserAuthPermissions.requestAuthPermissions(this, REQUEST_PHOTO, index, file);
    }

    /** Opens the camera writing to path; the photo fills the step slot index when it returns. */
    void takePhoto(int requestCode, int index, String path) {
        photoIndex = index;
        photoPath = path;
        CameraUtils.takePhoto(path, this, requestCode);
    }

    void showPermissionTips() {
        ToastUtils.showLongText("权限被拒绝,请前往设置页面授予权限！", this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded with its request code to UserAuthPermissions.
        UserAuthPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code, or a file the camera did not write leaves the slot
        // unchanged.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && photoPath != null
                && new File(photoPath).exists()) {
            viewDelegate.setImagePath(photoPath, photoIndex);
            // Runs after setImagePath, so the buttons reflect the new photo.
            viewDelegate.updateNextButtons();
        }
    }

    /**
     * Uploads the four photos with the typed name and ID number. csAuth: the user chose to go on
     * to the student card auth afterwards.
     */
    @Override
    public void submitAuth(String[] paths, final boolean csAuth) {
        // paths arrive in step-slot order and feed the request's arguments in the order 0, 3, 1,
        // 2; name and ID number come from the two form fields, the other optional arguments are
        // null and the last flag false.
        LicenseOcrUploadRequest request = new LicenseOcrUploadRequest(AppManager.getInstance().getUid(),
                AppManager.getInstance().getUserKey(), paths[0], paths[3], paths[1], paths[2],
                viewDelegate.getInputText(R.id.et_userauth_name), null,
                viewDelegate.getInputText(R.id.et_userauth_num), null, null, null, false);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (viewDelegate == null) {
                    return;
                }
                viewDelegate.hideLoading();
                if (result.status == 0) {
                    // The saved steps are removed only here, so a failed upload keeps them for the
                    // next visit.
                    AppManager.getInstance().getPrefs().edit().remove(cacheKey()).apply();
                    viewDelegate.showToast(getString(R.string.user_center_identity_authing));
                    if (csAuth) {
                        startActivity(CsAuthActivity.newUserIntent(UserAuthActivity.this));
                        // finish keeps a back press from returning to this finished auth screen.
                        finish();
                    } else {
                        goNext();
                    }
                } else {
                    // On failure the server's message is shown and the steps stay as they are for
                    // another try.
                    viewDelegate.showToast(result.message);
                }
            }
        });
        HttpManager.execute(request);
        viewDelegate.showLoading();
    }

    @Override
    public void onImageClick(String url) {
        startActivity(ShowBigImageActivity.newIntent(this, url));
    }

    /** In the guide: card upload when a credit card is required, else the main screen. */
    private void goNext() {
        // Outside the guide this only closes the screen.
        if (isGuide) {
            if (AppManager.getInstance().isCreditCardInfoRequired()) {
                startActivity(CreditCardIdentityInfoUploadActivity.createIntent(this, true));
            } else {
                startActivity(MainActivity.newDefaultIntent(this));
            }
        }
        finish();
    }

    /**
     * Title bar back and skip, the student card link on step 3, and the reauth dialog's buttons
     * (view id 1 cancel, 2 auth again).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            // Going through onBackPressed lets the title back button step back through the steps
            // first.
            onBackPressed();
        } else if (id == R.id.tv_title_bar_right) {
            goNext();
        } else if (id == R.id.tv_userauth_csauth) {
            viewDelegate.showExitDialog();
        } else if (id == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The delegate gets the back press first; the activity closes only when goBack returns
        // false.
        if (!viewDelegate.goBack()) {
            super.onBackPressed();
        }
    }
}
