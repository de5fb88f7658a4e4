/*
 * Web page screen whose title bar adds share and close buttons. Each time it resumes it asks the
 * server for share data by the intent's share type and id and keeps it in shareInfo; the
 * onShareToWeChat callback can also fill shareInfo from JSON. Either the share button or that
 * callback opens a single ShareDialog, which is built on first use, registered on EventBus and
 * unregistered in onDestroy. When need_to_main is set, leaving through close or through a back
 * press with no web history also opens the main screen's fragment 1.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.entity.Feedback;
import com.soltevel.app.car.request.ShareContentRequest;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.ShareDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebViewActivityWithShare extends BaseWebViewActvity implements View.OnClickListener {

    private String title;
    private String shareId;
    private int shareType;

    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title_content");
        shareId = getIntent().getStringExtra("id");
        // Share type 3 is used when the extra is absent.
        shareType = getIntent().getIntExtra("share_type", 3);
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume, so shareInfo follows the server after returning from
        // another screen.
        requestShareInfo(shareType, shareId);
    }

    private void initWebView() {
        titleBarLeftButton.setOnClickListener(this);
        findViewById(R.id.ib_title_bar_left_close).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        titleView.setText(title);

        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView rightView = (TextView) findViewById(R.id.tv_title_bar_right);
        rightView.setOnClickListener(this);
        rightView.setText(getText(R.string.share_title));
    }


    private Feedback shareInfo;

    private void requestShareInfo(int shareType, String id) {
        // The callback is attached before execute. Results that arrive once the activity is
        // finishing are dropped. Status 0 means success and the result is the ShareContentResponse
        // subtype; any other status shows the server's message.
        ShareContentRequest shareContentRequest = new ShareContentRequest(shareType, id);

        new ApiResponseHandler(shareContentRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (WebViewActivityWithShare.this == null || isFinishing()) {
                    return;
                }

                if (result.status == 0) {
                    ShareContentRequest.ShareContentResponse response = (ShareContentRequest.ShareContentResponse) result;
                    shareInfo = response.shareContent;
                } else {
                    Toast.makeText(WebViewActivityWithShare.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(shareContentRequest);
    }

    private void showShareDialog() {
        // Does nothing until shareInfo exists. The dialog is built and registered once, then its
        // builder is refilled on each call so the newest share data is used; show is skipped while
        // it is already visible.
        if (shareInfo != null) {//分享
            if (shareDialog == null) {
                shareDialog = new ShareDialog.Builder(this).build();
                EventBus.getDefault().register(shareDialog);
            }

            // rating carries need_auth, which goes to setShareType.
            shareDialog.builder.setTitle(shareInfo.title)
                    .setDescription(shareInfo.content).setUrl(shareInfo.url)
                    .setShareType(shareInfo.rating);


            if (!shareDialog.isShowing()) {
                shareDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the dialog registered in showShareDialog so EventBus drops its reference.
        if (shareDialog != null) {
            EventBus.getDefault().unregister(shareDialog);
            shareDialog = null;
        }
    }


    @Override
    public void onShareToWeChat(String shareContent) {
        super.onShareToWeChat(shareContent);
        // Empty content shows an error toast. Otherwise the JSON fills shareInfo, creating it if
        // the server reply hasn't arrived, and opens the dialog. Missing keys become 0 or an empty
        // string; malformed JSON is caught and printed, and no dialog opens.
        if (TextUtils.isEmpty(shareContent)) {
            ToastUtils.showShortText("share error!", getApplicationContext());
        } else {
            Log.d("Mingyu", "onJsWeChatShareClick() called with: shareContent = [" + shareContent + "]");
            try {
                if (shareInfo == null) {
                    shareInfo = new Feedback();
                }
                JSONObject jsonObject = new JSONObject(shareContent);
                shareInfo.rating = jsonObject.optInt("need_auth");
                jsonObject.optInt("share_type");
                shareInfo.content = jsonObject.optString("content");
                shareInfo.title = jsonObject.optString("title");
                shareInfo.url = jsonObject.optString("url");
                showShareDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Back steps through web history before leaving; close leaves at once, first opening the
        // main screen when need_to_main is set.
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            if (canWebViewGoBack()) {
                goBackInWebView();
            } else {
                finish();
            }
        } else if (id == R.id.ib_title_bar_left_close) {
            if (getIntent().getBooleanExtra("need_to_main", false)) {
                startActivity(MainActivity.newFragmentIntent(this, 1));
            }
            finish();
        } else if (id == R.id.tv_title_bar_right) {
            showShareDialog();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With need_to_main set, the back press that leaves the page opens the main screen.
            if (getIntent().getBooleanExtra("need_to_main", false) && !canWebViewGoBack()) {
                startActivity(MainActivity.newFragmentIntent(this, 1));
            }

            // Back is consumed only while the web view has history; otherwise it is passed on to
            // the superclass.
            if (canWebViewGoBack()) {
                goBackInWebView();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The URL travels under the request_code key. need_to_main is not set, so it reads as false.
     */
    public static Intent newIntent(Context context, String title, String url, int shareType, String id) {
        Intent intent = new Intent(context, WebViewActivityWithShare.class);
        intent.putExtra("title_content", title);
        intent.putExtra("request_code", url);
        intent.putExtra("share_type", shareType);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Same extras as newIntent, plus need_to_main.
     */
    public static Intent newIntentWithMain(Context context, String title, String url, int shareType, String id, boolean needToMain) {
        Intent intent = new Intent(context, WebViewActivityWithShare.class);
        intent.putExtra("title_content", title);
        intent.putExtra("request_code", url);
        intent.putExtra("share_type", shareType);
        intent.putExtra("id", id);
        intent.putExtra("need_to_main", needToMain);
        return intent;
    }
}
