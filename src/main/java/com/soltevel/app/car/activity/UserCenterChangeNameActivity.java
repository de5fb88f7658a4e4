/*
 * Edits the user's nickname and hands it back to the caller as an activity result instead of
 * saving it. The field is prefilled from the cached user and focused, and the soft keyboard is
 * requested at once and again after a short delay. Confirm trims the input and accepts it only at
 * two or more characters, returning RESULT_OK with the name under the extra intent_name; back
 * finishes without setting a result.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterChangeNameActivity extends BaseActivity implements
        OnClickListener {
    private EditText nameInput;
    private ImageButton clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The layout is inflated here, so every lookup in this method has to follow this call.
        setContentView(R.layout.activity_user_center_change_name);
        initTitleBar();
        clearButton = (ImageButton) findViewById(R.id.ib_clear_name);
        clearButton.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.et_name);
        // The watcher is attached before the prefill, so the setText below also updates the clear
        // button's visibility.
        bindNameWatcher();
        if (AppManager.getInstance().getUserInfo() != null) {
            if (!TextUtils.isEmpty(AppManager.getInstance().getUserInfo().nickName)) {
                nameInput.setText(AppManager.getInstance().getUserInfo().nickName);
            }
        }
        focusNameInput();
    }

    private void initTitleBar() {
        View leftButton = findViewById(R.id.ib_title_bar_left);
        leftButton.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        titleView.setText(R.string.user_center_user_info);

        TextView rightButton = (TextView) findViewById(R.id.tv_title_bar_right);
        rightButton.setText(R.string.confirm);
        rightButton.setOnClickListener(this);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, UserCenterChangeNameActivity.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_clear_name) {// 清除昵称
            nameInput.setText("");
        } else if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.tv_title_bar_right) {
            String nameStr = nameInput.getText().toString().trim();
            // Whitespace-only input trims to empty and gets the empty-name message, while a
            // one-character name gets the too-short message; for example, " a " trims to "a" and
            // is rejected.
            if (TextUtils.isEmpty(nameStr)) {
                Toast.makeText(this, R.string.user_center_name_error,
                        Toast.LENGTH_LONG).show();
            } else if (nameStr.length() < 2) {
                Toast.makeText(this, R.string.user_center_name_short_error,
                        Toast.LENGTH_LONG).show();
            } else {
                Intent mIntent = new Intent();
                mIntent.putExtra("intent_name", nameStr);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        }
    }

    private void bindNameWatcher() {
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible exactly when the field holds text.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void focusNameInput() {
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) nameInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, 0);

        // A first showSoftInput call can be ignored while the window is still being laid out, so
        // this repeats it once after 998 ms, on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) nameInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameInput, 0);
            }
        }, 998);

    }
}
