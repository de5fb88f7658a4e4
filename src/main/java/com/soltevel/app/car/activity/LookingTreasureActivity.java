/*
 * Hosts an ARLookingTreasureView and acts as its event listener. The view is looked up and started
 * 20 ms after the layout is set, posted through a Handler. When the view reports a found device,
 * the activity requests goods info by device name and system version, plays six haptic pulses, and
 * on success shows a dialog with the goods image and a link to the user's goods page. Back
 * finishes the activity, the profile and goods clicks open web pages, and onDestroy stops any
 * running search.
 */
package com.soltevel.app.car.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.ta.utdid2.android.utils.SystemUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.FindGoodsRequest;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.ARLookingTreasureView;
import com.soltevel.app.car.view.BaseDialog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LookingTreasureActivity extends BaseActivity implements ARLookingTreasureView.TreasureEventListener {

    private ARLookingTreasureView treasureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_looking_treasure);
        // The view is set up in a callback posted 20 ms after setContentView instead of directly
        // in onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTreasureView();
            }
        }, 20);

    }

    private void initTreasureView() {

        treasureView = (ARLookingTreasureView) findViewById(R.id.atv_arlookingTreasure_treasure);
        treasureView.setVisibility(View.VISIBLE);
        treasureView.setActivity(this);
        treasureView.setEventListener(this);
        // Started only after the activity is registered as listener, so found-device events reach
        // onTreasureFound.
        treasureView.startSearchIfIdle();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        treasureView.stopSearchIfRunning();
        super.onDestroy();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LookingTreasureActivity.class);
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onTreasureFound(String uuid, String deviceName, int major, int minor) {
        Log.d("LookingTreasureActivity", "pushTreasure() called with: " + "uuid = [" + uuid + "], deviceName = [" + deviceName + "], " + "major = [" + major + "], minor = [" + minor + "]");
        // Only the device name is sent to the server; uuid, major and minor are only logged.
        requestTreasureInfo(deviceName);
        vibrateTreasureView();
    }

    /**
     * A background thread posts six haptic pulses to the UI thread, sleeping 100 ms between them,
     * about 600 ms in total. FLAG_IGNORE_GLOBAL_SETTING makes the feedback play even when haptic
     * feedback is turned off in system settings.
     */
    private void vibrateTreasureView() {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 6; i++) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (treasureView != null) {
                                treasureView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void requestTreasureInfo(String deviceName) {
        // The system version is made into a string by concatenation with an empty string.
        FindGoodsRequest findGoodsRequest = new FindGoodsRequest(deviceName, ""
                + SystemUtils.getSystemVersion());
        new ApiResponseHandler(
                findGoodsRequest, new ResultCallback() {

            @Override
            public void onResult(ResponseResult response) {
                Log.d("LookingTreasureActivity", "OnRemoteApiFinish: response=" + response.toString());

                // Stops when the activity is finishing, so no dialog is shown on a closing window.
                if (isFinishing()) {
                    return;
                }
                hide();

                if (response.status == 0) {
                    FindGoodsRequest.FindGoodsResponse findGoodsResponse = (FindGoodsRequest.FindGoodsResponse) response;
                    if (findGoodsResponse.goodsImgUrl.contains("\\")) {
                        findGoodsResponse.goodsImgUrl = findGoodsResponse.goodsImgUrl.replace("\\", "");
                    }
                    showFoundDialog(findGoodsResponse.goodsImgUrl);
                } else {
                    ToastUtils.showShortText(response.message,
                            getApplicationContext());
                }
            }
        });

        HttpManager.execute(findGoodsRequest);
        showLoading();
    }

    private void showFoundDialog(final String goodsImageUrl) {
        BaseDialog foundDialog = new BaseDialog(this) {
            @Override
            protected View createContentView() {
                View foundView = getLayoutInflater().inflate(
                        R.layout.dialog_findedtreasure, null);

                // Both buttons dismiss the dialog; only the look button then opens the goods page.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (view.getId() == R.id.tv_arlookingtreasure_look) {
                            startActivity(WebViewActvity.createIntent(
                                    LookingTreasureActivity.this, "我的宝贝",
                                    ServerUrls.getH5Url() + "/ar/my-goods.html"));
                        }
                    }
                };
                foundView.findViewById(R.id.tv_arlookingtreasure_look).setOnClickListener(onClickListener);
                foundView.findViewById(R.id.tv_arlookingtreasure_cancel).setOnClickListener(onClickListener);

                // The image is loaded only for a non-empty URL; otherwise the layout's own image
                // stays.
                if (!TextUtils.isEmpty(goodsImageUrl)) {
                    ImageLoader.getInstance().displayImage(goodsImageUrl,
                            (ImageView) foundView.findViewById(R.id.iv_arlookingtreasure_treasureIcon));
                }

                return foundView;
            }
        };

        Window window = foundDialog.getWindow();
        // Bottom gravity is set on the dialog window's layout params before it is shown.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;

        foundDialog.showSized(0.8f, 0.9f);
    }

    @Override
    public void onProfileClicked() {
        startActivity(WebViewActvity.createIntent(
                LookingTreasureActivity.this, "寻宝说明",
                ServerUrls.getH5Url() + "/ar/explain.html"));
    }

    @Override
    public void onMetreasureClicked() {
        startActivity(WebViewActvity.createIntent(
                LookingTreasureActivity.this, "我的宝贝",
                ServerUrls.getH5Url() + "/ar/my-goods.html"));
    }
}
