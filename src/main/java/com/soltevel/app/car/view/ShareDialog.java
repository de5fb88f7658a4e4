/*
 * Offers to share a web page to WeChat friends or to the timeline, with an optional authorisation
 * step chosen by the builder's shareType. With shareType 1, a tap sends a WeChat auth request
 * tagged with a state string. When a WeChatAuthEvent with that state is delivered on the main
 * thread, its code is sent to the server, and a zero status triggers the matching share. Any other
 * shareType shares at once, using the title, description and URL held in the Builder.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.view.View;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.WeixinAuthRequest;
import com.soltevel.app.car.entity.event.WeChatAuthEvent;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.utils.WeChatUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    /**
     * Holds all share data; every share method reads from it rather than from fields of the
     * dialog.
     */
    public Builder builder;

    private ShareDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected View createContentView() {
        this.contentView = layoutInflater.inflate(R.layout.common_dialog_share, null);
        this.contentView.findViewById(R.id.tv_wechat_timeline).setOnClickListener(this);
        this.contentView.findViewById(R.id.tv_wechat).setOnClickListener(this);
        this.contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatAuthorizationCodeReceive(WeChatAuthEvent event) {
        // Only the two state strings sent by startFriendsShare and startTimelineShare are handled;
        // other auth events are ignored.
        if (event.payload.state.equals("toWeChatFriends") || event.payload.state.equals("toWeChatSpace")) {
            WeChatAuthEvent.WeChatAuthPayload payload = event.payload;
            final String state = payload.state;
            WeixinAuthRequest request = new WeixinAuthRequest(event.payload.code);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The server's message is shown whatever the outcome; only status 0 leads on
                    // to a share, chosen by the state captured above.
                    ToastUtils.showShortText(result.message, getContext());
                    if (result.status == 0) {
                        switch (state) {
                            case "toWeChatFriends":
                                sendFriendsShare();
                                break;
                            case "toWeChatSpace":
                                sendTimelineShare();
                                break;
                        }
                    }
                }
            });
            HttpManager.execute(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wechat_timeline:
                startTimelineShare();
                // The dialog closes right after the share or auth request starts, before any auth
                // result arrives.
                dismiss();
                break;
            case R.id.tv_wechat:
                startFriendsShare();
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private void startFriendsShare() {
        if (builder.shareType == 1) {
            WeChatUtils.sendAuthRequest(getContext(), "toWeChatFriends");
        } else {
            sendFriendsShare();
        }

    }

    private void startTimelineShare() {
        if (builder.shareType == 1) {
            WeChatUtils.sendAuthRequest(getContext(), "toWeChatSpace");
        } else {
            sendTimelineShare();
        }
    }

    private void sendFriendsShare() {
        // The third argument picks the target: 0 here for friends, and 1 in sendTimelineShare for
        // the timeline.
        WeChatUtils.shareWebpage(builder.context, "YOUR_WECHAT_APP_ID", 0, builder.url, builder.title, builder.description, R.drawable.logo_share_wechat);
    }

    private void sendTimelineShare() {
        WeChatUtils.shareWebpage(builder.context, "YOUR_WECHAT_APP_ID", 1, builder.url, builder.title, builder.description, R.drawable.logo_share_wechat);
    }

    public static class Builder {
        private String title;
        private String description;
        private String url;
        private ShareDialog dialog;
        /**
         * A value of 1 requires WeChat authorisation before sharing; the default 0 shares
         * directly.
         */
        private int shareType;

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public ShareDialog build() {
            // Each call creates a new dialog over the same builder; the field keeps only the
            // latest one.
            dialog = new ShareDialog(this);
            return dialog;
        }
    }
}
