/*
 * Entry screen that offers login or goes straight to the main screen. Either choice starts the
 * next activity and finishes this one. createIntent clears the task so this screen becomes its
 * root. The back key is intercepted to show an exit confirmation dialog; the dialog is built on
 * first use and its confirm button finishes the activity and calls MainApp's stopLocation.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView loginText;
    private BaseDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        loginText = (TextView) findViewById(R.id.tv_login);
        loginText.setOnClickListener(this);

        findViewById(R.id.tv_title_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                startActivity(LoginActivity.newIntent(this));
                // Finishing after each start keeps this screen out of the back stack.
                finish();
                break;
            case R.id.tv_title_right:
                startActivity(MainActivity.newFragmentIntent(this, 1));
                finish();
                break;
        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the existing task and starts
        // this one as the root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // 返回键先弹出退出确认框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true, so the key counts as consumed and the dialog replaces the default
        // close. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(this);
            return true;
        }

        return false;
    }

    private void showExitDialog(Context context) {
        // Built once and reused, so repeated back presses show the same dialog instance.
        if (exitDialog == null) {
            exitDialog = new TwoButtonDialog.Builder(context)
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.confirm_exit_app)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            // The null and showing checks let a cancel tap do nothing if the
                            // dialog is already gone.
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // The activity is finished first, then location is stopped through the
                            // application singleton.
                            finish();
                            MainApp.getInstance().stopLocation();
                        }
                    })
                    .create();
        }

        exitDialog.show();
    }
}
