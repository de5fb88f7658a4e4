/*
 * Shows a two-button dialog with optional content and a checkbox row whose state is reported when
 * the right button is pressed. The nested Builder gathers content, button and checkbox texts,
 * listeners and gravity, and create() passes it to the constructor, which fills the views bound in
 * createContentView. Tapping the row toggles the box without notifying anyone. Only a right-button
 * press calls onChecked or onUnchecked, after the right listener and before the dialog is
 * dismissed through the Builder's dialog field, which only create() sets.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltevel.app.car.R;

public class TwoButtonHasCheackBoxDialog extends BaseDialog{
    private View root;
    private TextView titleText;
    private Button rightButton;
    private TextView contentText;
    private Button leftButton;
    private LinearLayout checkLayout;
    private CheckBox checkBox;
    private TextView checkBoxText;

    public TwoButtonHasCheackBoxDialog(final Builder builder) {
        super(builder.context);
        if (!TextUtils.isEmpty(builder.title)) {
            titleText.setText(builder.title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (builder.hasRight) {
            rightButton.setText(builder.rightText);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.rightListener != null) {
                        builder.rightListener.onClick();
                    }
                    // The left button does not report the checkbox. checkListener is called
                    // without a null check, so a listener given to setCheckBox must be non-null.
                    if(builder.hasCheck){
                        if(checkBox.isChecked()){
                            builder.checkListener.onChecked();
                        }else{
                            builder.checkListener.onUnchecked();
                        }
                    }
                    builder.dialog.dismiss();
                }
            });
        }
        if (builder.hasLeft) {
            leftButton.setText(builder.leftText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.leftListener != null) {
                        builder.leftListener.onClick();
                    }
                    builder.dialog.dismiss();
                }
            });
        }

        if (!TextUtils.isEmpty(builder.content)) {
            contentText.setText(builder.content);
        } else {
            contentText.setVisibility(View.GONE);
        }

        // Gravity applies only to the content text and only when positive; 0 is the unset default.
        if(builder.gravity>0){
            contentText.setGravity(builder.gravity);
        }

        // Only the label is set here; the row's visibility is not changed.
        if(builder.hasCheck){
            checkBoxText.setText(builder.checkBoxText);
        }
    }

    @Override
    protected View createContentView() {
        root = layoutInflater.inflate(R.layout.common_dialog_two_button_has_cheackbox, null);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        rightButton = (Button) root.findViewById(R.id.btn_right);
        leftButton = (Button) root.findViewById(R.id.btn_left);
        contentText = (TextView) root.findViewById(R.id.tv_content);
        checkLayout=(LinearLayout) root.findViewById(R.id.ll_cheack);
        checkBox=(CheckBox) root.findViewById(R.id.cb_isprompted);
        checkBoxText=(TextView) root.findViewById(R.id.tv_cheackbox_text);
        // The row toggles the box silently and is wired during inflation, so it works whether or
        // not setCheckBox was called.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        return root;
    }

    public interface OnRightClickListener{
        void onClick();
    }
    public interface OnLeftClickListener{
        void onClick();
    }

    public static class Builder {

        private final Context context;

        private CharSequence title;
        private CharSequence leftText;
        private CharSequence rightText;
        private CharSequence content;
        /**
         * Public, unlike the other fields, and read by the constructor only when hasCheck is true.
         */
        public CharSequence checkBoxText;

        private OnLeftClickListener leftListener;
        private OnRightClickListener rightListener;
        private OnCheckChangeListener checkListener;

        private boolean hasLeft = false;
        private boolean hasRight = false;
        private boolean hasCheck=false;

        private TwoButtonHasCheackBoxDialog dialog;
        private int gravity;

        public Builder(Context context) {
            this.context = context;
        }

        private String resolveString(int resourceId) {
            return context.getResources().getString(resourceId);
        }


        public Builder setContent(CharSequence message) {
            this.content = message;
            return this;
        }
        public Builder setGravity(int gravity){
            this.gravity=gravity;
            return this;
        }

        /**
         * Text is resolved immediately from the Builder's context; a button that is never
         * configured gets no click handler.
         */
        public Builder setLeftButton(int textId, OnLeftClickListener listener) {
            this.leftText = resolveString(textId);
            this.leftListener = listener;
            this.hasLeft = true;
            return this;
        }
        public Builder setRightButton(int textId, OnRightClickListener listener) {
            this.rightText = resolveString(textId);
            this.rightListener = listener;
            this.hasRight = true;
            return this;
        }
        /**
         * Setting hasCheck makes the constructor set the label and makes the right button report
         * the box state.
         */
        public Builder setCheckBox(int textId, OnCheckChangeListener listener) {
            this.checkBoxText = resolveString(textId);
            this.checkListener = listener;
            this.hasCheck = true;
            return this;
        }

        /**
         * The dialog is returned typed as BaseDialog, so callers need a cast to reach members
         * declared in this class.
         */
        public BaseDialog create() {
            dialog = new TwoButtonHasCheackBoxDialog(this);
            return dialog;
        }

    }

    /**
     * Called with the box state at the moment the right button is pressed, not on each toggle.
     */
    public interface OnCheckChangeListener{
        void onChecked();
        void onUnchecked();
    }


}
