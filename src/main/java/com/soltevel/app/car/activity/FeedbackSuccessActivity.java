/*
 * Confirmation screen shown after feedback, with a button to MainActivity and a title button to
 * FeedbackHistoryActivity. Each time it starts, it asks the server for the unread message count
 * and shows or hides a dot beside that title button.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.UnreadQuantityRequest;

public class FeedbackSuccessActivity extends BaseActivity implements OnClickListener {

    private ImageButton rightButton;
    /**
     * Visible only after a successful unread query returned a count above zero.
     */
    private View unreadDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_success);
        initViews();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just on creation, so the dot is refreshed when returning from
        // the history screen.
        loadUnreadCount();
    }

    /**
     * 获取用户未读消息数量
     */
    private void loadUnreadCount() {
        UnreadQuantityRequest request = new UnreadQuantityRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Acts only on status 0 with the expected response type; other results leave the
                // dot as it was. For example, unreadCount 3 shows the dot and 0 hides it.
                if (result.status == 0 && result instanceof UnreadQuantityRequest.UnreadQuantityResponse) {
                    if (((UnreadQuantityRequest.UnreadQuantityResponse) result).unreadCount > 0) {
                        unreadDot.setVisibility(View.VISIBLE);
                    } else {
                        unreadDot.setVisibility(View.GONE);
                    }
                }
            }
        });
        HttpManager.execute(request);
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        rightButton = (ImageButton) findViewById(R.id.ib_title_bar_right);
        unreadDot = findViewById(R.id.v_unReadDot);
        TextView btn = (TextView) findViewById(R.id.tv_selector_rentcar);
        LayoutParams params = btn.getLayoutParams();
        // The main button's width is set from AppManager's wide width instead of the layout value.
        params.width = AppManager.getInstance().getWideWidth();
        btn.setLayoutParams(params);
        btn.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.title_feedback);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title))
                .setText(R.string.feedback_title);
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Back finishes the screen, the main button opens MainActivity and the right title button
        // opens the feedback history. Other ids are ignored.
        switch (v.getId()) {
            case R.id.ib_title_bar_left: {
                finish();
            }
            break;
            case R.id.tv_selector_rentcar: {
                startActivity(MainActivity.newIntent(this));
            }
            break;
            case R.id.ib_title_bar_right: {
                startActivity(FeedbackHistoryActivity.createIntent(this));
            }
            break;
        }
    }


    public static Intent createIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, FeedbackSuccessActivity.class);
        return intent;
    }
}
