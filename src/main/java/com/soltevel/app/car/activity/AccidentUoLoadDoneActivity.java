/*
 * Shows the confirmation after an accident upload. The return button starts the main screen built
 * by MainActivity.newIntent. The title bar's left button, shown with a close icon, just finishes
 * this screen.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;

/**
 * 事故上传完成
 */

public class AccidentUoLoadDoneActivity extends BaseActivity implements View.OnClickListener {

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getIntent().getStringExtra("extra_order_id");

        initViews();
    }


    private void initViews() {
        setContentView(R.layout.activity_accident_done);

        initTitleBar();

        findViewById(R.id.tv_return).setOnClickListener(this);
    }

    /**
     * Started by the upload screen after a successful submit, with the order id under
     * extra_order_id.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, AccidentUoLoadDoneActivity
                .class);
        intent.putExtra("extra_order_id", orderId);
        context.startActivity(intent);
    }

    /**
     * The shared title bar's left button is given the close icon here, but its tap still only
     * finishes this screen.
     */
    private void initTitleBar() {
        ImageButton backButton = (ImageButton) findViewById(R.id
                .ib_title_bar_left);
        backButton.setImageResource(R.drawable.common_icon_close);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string
                .upload_accident_done_title);
    }


    /**
     * The return button starts the main screen without finishing this one. Whether earlier screens
     * are cleared depends on the intent that MainActivity.newIntent builds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return:
                startActivity(MainActivity.newIntent(this));
                break;
            case R.id.ib_title_bar_left:
                finish();
                break;
        }
    }
}
