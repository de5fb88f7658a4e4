/*
 * Shows a web page with a share button in the title bar. onCreate reads the title, share id and
 * share type from the intent, sets up the title bar, and requests share content for that type. The
 * response fills shareInfo, and showShareDialog will not open until shareInfo is set. The
 * title-bar back button and the hardware back key step through web history first and close only
 * when none is left. The "need_to_main" extra makes closing also start MainActivity on fragment 1.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.entity.Feedback;
import com.soltevel.app.car.request.ShareContentByTypeRequest;
import com.soltevel.app.car.view.ShareDialog;

/**
 * 嵌入式网页加载界面，带分享功能
 */
public class WebViewActivityWithShareByYii extends BaseWebViewActvity implements View.OnClickListener {
    private String titleText;
    /**
     * Built once from shareInfo on the first tap and then reused, so later changes to shareInfo do
     * not reach an existing dialog.
     */
    private ShareDialog shareDialog;
    /**
     * Null until the share request succeeds; until then, tapping share does nothing.
     */
    private Feedback shareInfo;
    private String shareId;
    private int shareType;

    /**
     * The requestCode argument goes under "request_code". This method sets no "need_to_main", so
     * intents built only here never start MainActivity on close.
     */
    public static Intent createIntent(Context context, String title_content, String requestCode, int shareType, String id) {
        Intent intent = new Intent(context, WebViewActivityWithShareByYii.class);
        intent.putExtra("title_content", title_content);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("share_type", shareType);
        intent.putExtra("id", id);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = getIntent().getStringExtra("title_content");
        shareId = getIntent().getStringExtra("id");
        // The value 3 applies only when the intent carries no "share_type".
        shareType = getIntent().getIntExtra("share_type", 3);
        //初始化WebView
        initWebView();
        //请求分享信息
        requestShareInfo(shareType, shareId);
    }
    /**
     * Makes this activity the listener for the back, close and share views; onClick tells them
     * apart by view id.
     */
    private void initWebView() {
        titleBarLeftButton.setOnClickListener(this);
        View webCloseLayout = findViewById(R.id.ib_title_bar_left_close);
        webCloseLayout.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        titleView.setText(titleText);


        View backButton = findViewById(R.id.ib_title_bar_left);
        backButton.setOnClickListener(this);

        TextView rightView = (TextView) findViewById(R.id.tv_title_bar_right);
        rightView.setOnClickListener(this);
        rightView.setText(getText(R.string.share_title));
    }

    /**
     * 请求分享的信息
     */
    private void requestShareInfo(int shareType, String Id) {
        // The request is built from shareType alone. Its callback runs later and drops the result
        // if the activity is finishing by then.
        ShareContentByTypeRequest request = new ShareContentByTypeRequest(shareType);
        ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (null == WebViewActivityWithShareByYii.this || WebViewActivityWithShareByYii.this.isFinishing()) return;
                // Status 0 counts as success. Any other status shows the server's message in a
                // long toast and leaves shareInfo unchanged.
                if (0 == result.status) {
                    ShareContentByTypeRequest.ShareContentByTypeResponse response = (ShareContentByTypeRequest.ShareContentByTypeResponse) result;
                    WebViewActivityWithShareByYii.this.shareInfo = response.shareContent;
                } else {
                    Toast.makeText(WebViewActivityWithShareByYii.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ib_title_bar_left == id) {
            if (canWebViewGoBack()) {
                goBackInWebView();
            } else {
                finish();
            }
        } else if (R.id.ib_title_bar_left_close == id) {
            if(getIntent().getBooleanExtra("need_to_main", false)) {
                // MainActivity is started before finish so that it opens as this screen closes.
                startActivity(MainActivity.newFragmentIntent(this, 1));
            }
            finish();
        } else if (R.id.tv_title_bar_right == id) {
            showShareDialog();
        }
    }
    private void showShareDialog() {
        // Returns silently while shareInfo is null, for example before the request answers or
        // after it failed.
        if (null == shareInfo) return;
        if (null == shareDialog) {
            ShareDialog.Builder builder = new ShareDialog.Builder(WebViewActivityWithShareByYii.this);
            builder.setTitle(shareInfo.title)
                    .setDescription(shareInfo.content)
                    .setUrl(shareInfo.url);
            shareDialog = builder.build();
        }
        // Keeps a second tap from showing a dialog that is already open.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first. Only when there is none does the default handling
        // run, and "need_to_main" starts MainActivity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if(getIntent().getBooleanExtra("need_to_main", false) && !canWebViewGoBack()) {
                startActivity(MainActivity.newFragmentIntent(this, 1));
            }
            if(canWebViewGoBack()){
                goBackInWebView();
                return true;
            }
        }
        // Other keys, and back with no web history left, fall through to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
