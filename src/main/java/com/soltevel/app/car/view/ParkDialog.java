/*
 * Builds, in code, a dialog with a title, a tappable floor row, a parking spot field and cancel
 * and confirm buttons, and forwards every user action to one ParkDialogListener. createContentView
 * creates the views during the base constructor. The constructor then wires their listeners and
 * disables confirm. The dialog applies no rules of its own. The listener enables confirm through
 * setConfirmEnabled, reads the entries back through getFloorText and getParkText, and dismisses
 * the dialog.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks where the car is parked: a floor row that the caller fills from its floor picker
 * (onFloorClick, then setFloorText) and a parking spot field. The buttons only report to the
 * listener, which dismisses the dialog itself; confirm starts disabled.
 */
public class ParkDialog extends BaseDialog {
    // Assigned in createContentView, which runs inside the base constructor: no initializers.
    private TextView floorText;
    private EditText parkEdit;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * May be null; every callback checks it before calling.
     */
    private ParkDialogListener listener;

    public interface ParkDialogListener {
        /**
         * Tapping the floor row; the dialog does not change the row itself.
         */
        void onFloorClick();

        void onConfirm();

        void onCancel();

        /** The parking spot text changed. */
        void onInputChanged();

        /** The dialog's window is showing; a place to set its position. */
        void onShow();
    }

    public ParkDialog(Builder builder) {
        super(builder.context);
        // Set before the listeners below are attached, since they read this field when they fire.
        this.listener = builder.listener;
        floorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFloorClick();
                }
            }
        });
        parkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onInputChanged();
                }
            }
        });
        // Confirm stays off until the listener calls setConfirmEnabled(true).
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    protected View createContentView() {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);
        TextView title = new TextView(context);
        title.setText("请填写停车位置");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        floorText = new TextView(context);
        // Only a hint, so getFloorText returns "" until setFloorText is called.
        floorText.setHint("请选择楼层");
        floorText.setPadding(0, pad, 0, pad);
        parkEdit = new EditText(context);
        parkEdit.setHint("请输入车位号");
        // Single line, so Enter does not put a line break into the spot number.
        parkEdit.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        // Zero width with weight 1 on each button splits the row evenly between them.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams wide = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(title, wide);
        root.addView(floorText, new LinearLayout.LayoutParams(wide));
        root.addView(parkEdit, new LinearLayout.LayoutParams(wide));
        root.addView(buttons, new LinearLayout.LayoutParams(wide));
        return root;
    }

    @Override
    public void show() {
        // onShow runs after the base show, when the window exists, so the listener can adjust its
        // position.
        super.show();
        if (listener != null) {
            listener.onShow();
        }
    }

    public String getParkText() {
        // The text as typed, untrimmed; empty when nothing has been entered.
        return parkEdit.getText().toString();
    }

    public String getFloorText() {
        return floorText.getText().toString();
    }

    public void setFloorText(String floor) {
        floorText.setText(floor);
    }

    public void setFloorTextColor(int colorRes) {
        // Takes a color resource id and resolves it here, not a color value.
        floorText.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    /**
     * Collects the context and the optional listener; build() passes itself to the constructor,
     * which reads both fields. Without setListener every button and the floor row do nothing.
     */
    public static class Builder {
        private final Context context;
        private ParkDialogListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(ParkDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ParkDialog build() {
            return new ParkDialog(this);
        }
    }
}
