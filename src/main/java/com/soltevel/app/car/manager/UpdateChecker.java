/*
 * Built through UpdateCheckerBuilder around the activity that owns the check. checkUpdate sends a
 * VersionCheckRequest through HttpManager and handles the answer in its callback. The callback
 * compares the server's versionCode with the installed one read from PackageManager, then starts
 * the update dialog, shows a toast, or does nothing. The activity is used for the finishing check,
 * the intent, the toast and the package lookup.
 */
package com.soltevel.app.car.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.activity.UpdateAppDialogActivity;
import com.soltevel.app.car.request.VersionCheckRequest;
import com.soltevel.app.car.utils.ToastUtils;

/**
 * Asks the server for the newest version and, when its versionCode is above the installed one,
 * opens UpdateAppDialogActivity with the version info.
 */
public class UpdateChecker {

    /**
     * Held for the checker's whole life; the response callback reads it when the result comes
     * back.
     */
    private final Activity activity;

    private UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * showResult is true for a check the user asked for: then "already the newest" and failures
     * are told with a toast. The automatic check stays silent.
     */
    public void checkUpdate(final boolean showResult) {
        VersionCheckRequest request = new VersionCheckRequest();
        // The handler is created with the request before HttpManager.execute runs it, and is not
        // stored in a variable here.
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // A result arriving after the activity began finishing is dropped, so no dialog or
                // toast appears on a closing screen.
                if (activity.isFinishing()) {
                    return;
                }
                // Success needs both status 0 and the VersionResult type. Anything else counts as
                // a failure, and its message is shown only for a user-asked check.
                if (result.status == 0 && result instanceof VersionCheckRequest.VersionResult) {
                    VersionCheckRequest.VersionInfo info = ((VersionCheckRequest.VersionResult) result).info;
                    // The comparison is strictly greater. For example, server 12 against installed
                    // 12 counts as up to date, while 13 opens the dialog. A null info also counts
                    // as up to date.
                    if (info != null && info.versionCode > installedVersionCode()) {
                        // One dialog at a time: a second check while it shows opens nothing.
                        if (!UpdateAppDialogActivity.isVisible) {
                            Intent intent = new Intent(activity, UpdateAppDialogActivity.class);
                            // The key is spelt as UpdateAppDialogActivity reads it.
                            intent.putExtra("upate_info", info);
                            activity.startActivity(intent);
                        }
                    } else if (showResult) {
                        ToastUtils.showShortText("当前已是最新版本", activity);
                    }
                } else if (showResult) {
                    ToastUtils.showShortText(result.message, activity);
                }
            }
        });
        HttpManager.execute(request);
    }

    /**
     * Falls back to 0 when the package lookup fails, so any server versionCode above 0 then counts
     * as newer.
     */
    private int installedVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The builder only stores the activity, and build passes on whatever was set last. checkUpdate
     * relies on that activity, so setActivity must come before build.
     */
    public static class UpdateCheckerBuilder {
        private Activity activity;

        public UpdateCheckerBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public UpdateChecker build() {
            return new UpdateChecker(activity);
        }
    }
}
