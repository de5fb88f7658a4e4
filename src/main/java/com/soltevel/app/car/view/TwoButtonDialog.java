/*
 * Builds a dialog with an optional title, optional content text and left and right buttons. The
 * nested Builder accepts each text either as a CharSequence or as a string resource id. Its
 * create() passes the Builder to the constructor, which fills the views bound in
 * createContentView. Each configured button runs its listener, if any, then dismisses the dialog
 * through the Builder's dialog field, which only create() sets. A button that was never configured
 * keeps its layout text and gets no click handler here.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltevel.app.car.R;

/**
 * @Description: 包含两个按钮的对话框
 */

public class TwoButtonDialog extends BaseDialog {
    private View root;
    private TextView titleText;
    private Button rightButton;
    private TextView contentText;
    private Button leftButton;

    public TwoButtonDialog(final Builder builder) {
        super(builder.context);
        // An empty or null title hides the title view; content below follows the same rule.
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
                        // The listener runs before dismiss() is called.
                        builder.rightListener.onClick();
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

        // Gravity applies only to the content text and only when positive; 0 is the default when
        // setGravity is never called.
        if(builder.gravity>0){
            contentText.setGravity(builder.gravity);
        }
    }

    public static class Builder {

        private final Context context;

        private CharSequence title;
        private CharSequence leftText;
        private CharSequence rightText;
        private CharSequence content;

        private OnLeftClickListener leftListener;
        private OnRightClickListener rightListener;

        private boolean hasLeft = false;
        private boolean hasRight = false;

        private TwoButtonDialog dialog;
        private int gravity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resource-id setters resolve text immediately through the Builder's context.
         */
        private String resolveString(int resourceId) {
            return context.getResources().getString(resourceId);
        }
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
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
         * The CharSequence and resource-id overloads of each setter write the same fields, so
         * whichever is called last wins.
         */
        public Builder setLeftButton(CharSequence text, OnLeftClickListener listener) {
            this.leftText = text;
            this.leftListener = listener;
            this.hasLeft = true;
            return this;
        }
        public Builder setRightButton(CharSequence text, OnRightClickListener listener) {
            this.rightText = text;
            this.rightListener = listener;
            this.hasRight = true;
            return this;
        }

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

        public Builder setTitle(int titleId){
            this.title=resolveString(titleId);
            return this;
        }
        public Builder setContent(int messageId) {
            this.content = resolveString(messageId);
            return this;
        }

        /**
         * The dialog is recorded in the Builder before it is returned, because the click handlers
         * read that field when clicked.
         */
        public TwoButtonDialog create() {
            dialog = new TwoButtonDialog(this);
            return dialog;
        }

    }

    /**
     * The casts require tv_title and tv_content to be TextViews and btn_left and btn_right to be
     * Buttons in common_dialog_two_button.
     */
    @Override
    protected View createContentView() {
        root = layoutInflater.inflate(R.layout.common_dialog_two_button, null);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        rightButton = (Button) root.findViewById(R.id.btn_right);
        leftButton = (Button) root.findViewById(R.id.btn_left);
        contentText = (TextView) root.findViewById(R.id.tv_content);
        return root;
    }

    /**
     * Both listener interfaces have a single no-argument callback, fired before the dialog
     * dismisses.
     */
    public interface OnRightClickListener{
        void onClick();
    }
    public interface OnLeftClickListener{
        void onClick();
    }


}
