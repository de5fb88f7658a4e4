/*
 * A dialog with a text box for typing a cancellation reason. The title-bar right button shows the
 * cancel string while the box is empty and the commit string once it has text, but in both states
 * it calls the listener's onCommit. The caller then reads the text through getReason. Any
 * dismissal calls onDismissed. show positions the dialog and raises the soft keyboard on the text
 * box.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;

import java.util.Timer;
import java.util.TimerTask;

public class CancelTripOtherDialog extends BaseDialog {

    private View rootView;
    private TextView titleText;
    private TextView rightButton;
    private EditText reasonInput;

    public interface OtherReasonListener {
        void onCommit();
        void onDismissed();
    }


    public static class Builder {
        private Context context;
        private String message;
        private OtherReasonListener listener;
        private CancelTripOtherDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resolves the string at call time; if it is unset or empty, the layout's own title stays.
         */
        public Builder setMessage(int messageId) {
            message = context.getResources().getString(messageId);
            return this;
        }

        public CancelTripOtherDialog build() {
            dialog = new CancelTripOtherDialog(this);
            return dialog;
        }

        public Builder setListener(OtherReasonListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public CancelTripOtherDialog(final Builder builder) {
        super(builder.context);
        if (!TextUtils.isEmpty(builder.message)) {
            titleText.setText(builder.message);
        }
        // Runs whatever the text state is; the caller decides what an empty reason means.
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.listener.onCommit();
            }
        });
        // Fires on every dismissal, including one the caller makes after onCommit.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (builder.listener != null) {
                    builder.listener.onDismissed();
                }
            }
        });
    }


    @Override
    public void show() {
        super.showSized(0.75f, 0.9f);
        Window window = getWindow();
        // Same placement as CancelTripDialog: y is a tenth of the screen height below the top.
        window.getAttributes().y = (int) (AppManager.getInstance().getScreenHeight() * 0.1);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // 让输入框获得焦点并弹出软键盘，延时后再弹出一次
        reasonInput.setFocusable(true);
        reasonInput.setFocusableInTouchMode(true);
        reasonInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) reasonInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(reasonInput, 0);
        // The delayed request runs once, on the Timer's own thread, about one second after show.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) reasonInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(reasonInput, 0);
            }
        }, 998);
    }

    @Override
    protected View createContentView() {
        rootView = layoutInflater.inflate(R.layout.dialog_cancle_other_reason, null);

        titleText = (TextView) rootView.findViewById(R.id.tv_title_bar_title);
        rightButton = (TextView) rootView.findViewById(R.id.tv_title_bar_right);
        reasonInput = (EditText) rootView.findViewById(R.id.et_reason);

        // The label depends only on empty versus non-empty, so whitespace alone counts as text
        // here even though getReason trims it.
        reasonInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    rightButton.setText(R.string.cancel);
                } else {
                    rightButton.setText(R.string.commit);
                }
            }
        });
        return rootView;
    }

    public String getReason() {
        // Trimmed, so input made only of spaces returns an empty string.
        return reasonInput.getText().toString().trim();
    }
}
