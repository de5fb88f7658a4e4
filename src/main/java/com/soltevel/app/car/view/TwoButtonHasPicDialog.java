/*
 * Builds a dialog of a picture, title, message and two equal-width buttons, set up through its
 * Builder. When super returns, the content views already exist, and the constructor fills them
 * from the builder, hiding each part the builder left unset. The builder only collects values, and
 * create() hands all of it to the constructor. The click handlers read the builder's listeners
 * when a button is clicked.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-button dialog with a picture above its title and text. Each button calls its listener,
 * if any, then dismisses the dialog; a button without a setter stays hidden.
 */
public class TwoButtonHasPicDialog extends BaseDialog {
    // Assigned in createContentView, which runs inside the base constructor: no initializers.
    private ImageView image;
    private TextView titleText;
    private TextView contentText;
    private Button leftButton;
    private Button rightButton;

    /**
     * Each part shows only when the builder supplied it: a zero image resource, empty title or
     * content, or null button text hides that part.
     */
    public TwoButtonHasPicDialog(final Builder builder) {
        super(builder.context);
        if (builder.imageRes != 0) {
            image.setImageResource(builder.imageRes);
        } else {
            image.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the title.
        if (!TextUtils.isEmpty(builder.title)) {
            titleText.setText(builder.title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(builder.content)) {
            contentText.setText(builder.content);
        } else {
            contentText.setVisibility(View.GONE);
        }
        // Zero, the default, keeps the centred text.
        if (builder.gravity > 0) {
            contentText.setGravity(builder.gravity);
        }
        // Visibility depends on the text alone: a button set with a null listener still shows and
        // just dismisses.
        if (builder.leftText != null) {
            leftButton.setText(builder.leftText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.leftListener != null) {
                        builder.leftListener.onClick();
                    }
                    // Dismissal comes after the listener, so the listener runs while the dialog is
                    // still showing.
                    dismiss();
                }
            });
        } else {
            leftButton.setVisibility(View.GONE);
        }
        if (builder.rightText != null) {
            rightButton.setText(builder.rightText);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.rightListener != null) {
                        builder.rightListener.onClick();
                    }
                    dismiss();
                }
            });
        } else {
            // With one button gone, the other's weight of 1 lets it take the whole row.
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView() {
        Context context = getContext();
        // 16 dp in pixels; the title and the message use half of it as top spacing.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);
        image = new ImageView(context);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setPadding(0, pad / 2, 0, 0);
        contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER);
        contentText.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        leftButton = new Button(context);
        rightButton = new Button(context);
        // Zero width with weight 1 on both buttons splits the row evenly.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(image);
        root.addView(titleText);
        // The full width lets the message's gravity act across the whole dialog width.
        root.addView(contentText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Unset fields keep Java defaults, null or 0, which the dialog constructor treats as "hide
     * this part".
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence leftText;
        private CharSequence rightText;
        private OnLeftClickListener leftListener;
        private OnRightClickListener rightListener;
        private int imageRes;
        private int gravity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The text setters resolve string resources at once through the builder's context.
         */
        public Builder setTitleRes(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setContent(int contentId) {
            this.content = context.getString(contentId);
            return this;
        }

        public Builder setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /**
         * Takes Gravity flags for the message; only values above zero are applied.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Sets the label and the optional action together; a later call replaces both.
         */
        public Builder setLeftButton(int textId, OnLeftClickListener listener) {
            this.leftText = context.getString(textId);
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(int textId, OnRightClickListener listener) {
            this.rightText = context.getString(textId);
            this.rightListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, so the builder can be used
         * again.
         */
        public TwoButtonHasPicDialog create() {
            return new TwoButtonHasPicDialog(this);
        }
    }

    public interface OnLeftClickListener {
        void onClick();
    }

    public interface OnRightClickListener {
        void onClick();
    }
}
