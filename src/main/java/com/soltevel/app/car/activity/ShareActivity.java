/*
 * Shows share text fetched from the server and offers two WeChat share actions, plus copying the
 * user's share code. onCreate builds the views and then calls loadShareInfo, which sends a request
 * with origin 1 and shows progress. The callback hides progress and stores the response's Feedback
 * in shareInfo, which both share actions read. Until it arrives, share taps are tracked but do
 * nothing. The share and copy handlers are bound only when user info exists, and copying also
 * needs a non-empty share code.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Feedback;
import com.soltevel.app.car.request.ShareContentRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.WeChatUtils;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView shareCodeText;
    private TextView shareContentText;
    /**
     * Stays null until a successful response. Both share cases check it before use.
     */
    private Feedback shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        initTitleBar();
        loadShareInfo(1);
    }

    private void initViews() {
        shareContentText = (TextView) findViewById(R.id.tv_share_content);
        // Click listeners and the share code are bound only when user info is present.
        if (AppManager.getInstance().getUserInfo() != null) {
            findViewById(R.id.tv_wechat_timeline).setOnClickListener(this);
            findViewById(R.id.tv_wechat).setOnClickListener(this);

            // Assigned only in this branch. The tv_share_code case in onClick can only run when
            // the listener below was set, so it never sees this field unassigned.
            shareCodeText = (TextView) findViewById(R.id.tv_share_code);
            String shareCode = AppManager.getInstance().getUserInfo().shareCode;
            if (!TextUtils.isEmpty(shareCode)) {
                shareCodeText.setText(shareCode);
                shareCodeText.setOnClickListener(this);
            }
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.share_title);
    }

    /**
     * shareOrigin is handed to ShareContentRequest unchanged. onCreate passes 1.
     */
    private void loadShareInfo(int shareOrigin) {
        ShareContentRequest request = new ShareContentRequest(shareOrigin);

        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // The response can arrive after the user has left. A finishing activity is
                // skipped, and that also skips hide(), so no views or toasts are touched on a
                // closing screen.
                if (ShareActivity.this == null || ShareActivity.this.isFinishing()) {
                    return;
                }
                // This hides the progress shown by showLoading() on both success and failure.
                ShareActivity.this.hide();
                // Status 0 means success, and only then is the result cast to
                // ShareContentResponse. Any other status shows the server's message.
                if (result.status == 0) {
                    ShareContentRequest.ShareContentResponse response = (ShareContentRequest.ShareContentResponse) result;
                    shareInfo = response.shareContent;
                    shareContentText.setText(shareInfo.content);
                } else {
                    Toast.makeText(ShareActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The request is sent first, then progress is shown. The callback's hide() undoes showLoading().
        HttpManager.execute(request);
        this.showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;

            case R.id.tv_wechat_timeline:
                EventTracker.InviteEvents.clickFriendCircle(this);
                {
                    // A tap before the content loads is still counted by the tracker but shares
                    // nothing.
                    if (shareInfo != null) {
                        // The third argument is 1 here and 0 in the tv_wechat case. It is the only
                        // argument that differs between the two share actions.
                        WeChatUtils.shareWebpage(this, "YOUR_WECHAT_APP_ID", 1,
                                shareInfo.url, shareInfo.title, shareInfo.description, R.drawable.logo_share_wechat);
                    }
                }
                break;

            case R.id.tv_wechat:
                EventTracker.InviteEvents.clickWeChat(this);
                if (shareInfo != null) {
                    WeChatUtils.shareWebpage(this, "YOUR_WECHAT_APP_ID", 0,
                            shareInfo.url, shareInfo.title, shareInfo.description, R.drawable.logo_share_wechat);
                }
                break;

            case R.id.tv_share_code:
                // This is the older plain-text clipboard API. setText replaces whatever was on the
                // clipboard with the displayed code.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(shareCodeText.getText().toString());
                Toast.makeText(this, R.string.share_copy, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Needs no extras. Everything is loaded from the server and AppManager after launch.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ShareActivity.class);
    }
}
