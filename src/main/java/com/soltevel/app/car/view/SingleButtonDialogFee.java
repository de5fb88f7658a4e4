/*
 * Shows a single-button dialog with a car's per-kilometre and per-minute prices, a discount icon,
 * an optional fee adjustment row and an optional bjmp row. The nested Builder collects texts,
 * listeners, gravity and a CarDetail. Its create() passes the Builder to the constructor, which
 * fills the views bound in createContentView and then calls bindFeeInfo. The constructor reads the
 * view fields right after super returns, so it depends on createContentView having run by then.
 * The button's click handler dismisses through the Builder's dialog field, which only create()
 * sets.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.entity.CarDetail;

public class SingleButtonDialogFee extends BaseDialog{
    private View root;
    private TextView title;
    private Button btnRight;
    private RelativeLayout contentLayout;
    private ImageView discountIcon;
    private TextView pricePerKm, pricePerMinute;
    private TextView bjmpTitle, bjmpPrice;
    private LinearLayout bjmpLayout;
    private LinearLayout feeLayout;
    private TextView feeText;

    /**
     * With an empty or null message the title is hidden. Without setButton the button keeps its
     * layout text and gets no click handler here. The fee and bjmp rows always get handlers, and
     * these do nothing while their listeners are null.
     */
    public SingleButtonDialogFee(final Builder builder) {
        super(builder.context);
        if (!TextUtils.isEmpty(builder.message)) {
            title.setText(builder.message);
        } else {
            title.setVisibility(View.GONE);
        }
        if (builder.hasButton) {
            btnRight.setText(builder.buttonText);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.buttonListener != null) {
                        builder.buttonListener.onClick();
                    }
                    // Dismissal follows the listener call and happens even when no listener was
                    // given.
                    builder.dialog.dismiss();
                }
            });
        }
        feeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.feeListener != null) {
                    builder.feeListener.onClick();
                }
            }
        });
        bjmpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.bjmpListener != null) {
                    builder.bjmpListener.onClick();
                }
            }
        });

        // Zero is the Builder's default when setGravity is never called, so the layout's own
        // gravity stays; any positive Gravity value replaces it.
        if(builder.gravity>0){
            contentLayout.setGravity(builder.gravity);
        }

        bindFeeInfo(builder.feeInfo,builder.context);
    }

    /**
     * Does nothing when feeInfo is null or its carId is empty, leaving every fee view as the
     * layout defines it. A discountType other than 1, 2 or 3 leaves the icon unchanged. Calling it
     * again after construction rebinds only the views the new data touches.
     */
    public void bindFeeInfo(CarDetail feeInfo, Context context) {
        if(feeInfo != null && !TextUtils.isEmpty(feeInfo.carId)) {
            if (feeInfo.discountType == 1) {
                discountIcon.setImageResource(R.drawable.common_icon_discount_price);
            } else if (feeInfo.discountType == 2) {
                discountIcon.setImageResource(R.drawable.common_icon_discount_off);
            } else if (feeInfo.discountType == 3) {
                discountIcon.setImageResource(R.drawable.common_icon_discount_up);
            }
            pricePerKm.setText(context.getString(R.string.choose_car_price, feeInfo.pricePerKm));
            pricePerMinute.setText(context.getString(R.string.choose_car_price, feeInfo.pricePerMinute));

            // The sign picks the string and the arrow icon, while Math.abs supplies the number. An
            // adjustment of -5 formats choose_car_fee_down with 5 and shows the down arrow;
            // exactly 0 hides the row.
            if(feeInfo.feeAdjustment > 0) {
                feeText.setText(context.getString(R.string.choose_car_fee_up, Math.abs(feeInfo.feeAdjustment)));
                feeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_icon_price_up, 0, 0, 0);
                feeLayout.setVisibility(View.VISIBLE);
            } else if(feeInfo.feeAdjustment < 0) {
                feeText.setText(context.getString(R.string.choose_car_fee_down, Math.abs(feeInfo.feeAdjustment)));
                feeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_icon_price_down, 0, 0, 0);
                feeLayout.setVisibility(View.VISIBLE);
            } else {
                feeLayout.setVisibility(View.GONE);
            }

        /*不计免赔价格大于0时显示，否则隐藏*/
            if (feeInfo.bjmpPrice <= 0) {
                bjmpLayout.setVisibility(View.GONE);
            } else {
                bjmpLayout.setVisibility(View.VISIBLE);
                // The formatted bjmp price is prefixed with " + " before it is shown.
                bjmpPrice.setText(" + " + context.getString(R.string.choose_car_bjmp_price, feeInfo.bjmpPrice));
                bjmpTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_icon_bjmp, 0, 0, 0);
            }
        }
    }

    /**
     * Collects settings for one dialog, and every setter returns the Builder for chaining. Click
     * handlers read the dialog field only when clicked, so after a second create() on the same
     * Builder they dismiss the newer dialog.
     */
    public static class Builder {

        private final Context context;
        private CharSequence message;
        private CharSequence buttonText;
        private OnFeeButtonClickListener buttonListener;
        private OnBjmpClickListener bjmpListener;
        private OnFeeDetailClickListener feeListener;

        private boolean hasButton = false;

        private SingleButtonDialogFee dialog;
        private CarDetail feeInfo;
        private int gravity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Text is resolved from the Builder's context at the moment the setter is called, not when
         * the dialog is built.
         */
        private String resolveString(int resourceId) {
            return context.getResources().getString(resourceId);
        }
        public Builder setButton(int textId, OnFeeButtonClickListener listener) {
            this.buttonText = resolveString(textId);
            this.buttonListener = listener;
            this.hasButton = true;
            return this;
        }

        /**
         * Stores the data and both row listeners together. Either listener may be null, and taps
         * on that row then do nothing.
         */
        public Builder setFeeInfo(CarDetail info, OnBjmpClickListener bjmpListener,OnFeeDetailClickListener feeDetailClick){
            this.feeInfo = info;
            this.bjmpListener = bjmpListener;
            this.feeListener = feeDetailClick;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = resolveString(messageId);
            return this;
        }

        public SingleButtonDialogFee create() {
            dialog = new SingleButtonDialogFee(this);
            return dialog;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

    }

    /**
     * Binds each view field that the constructor and bindFeeInfo read. The casts require these ids
     * in common_dialog_single_button_fee to be of the matching view types.
     */
    @Override
    protected View createContentView() {
        root = layoutInflater.inflate(R.layout.common_dialog_single_button_fee, null);
        title = (TextView) root.findViewById(R.id.tv_title);
        btnRight = (Button) root.findViewById(R.id.btn_right);
        discountIcon = (ImageView) root.findViewById(R.id.iv_discount_icon);
        pricePerKm = (TextView) root.findViewById(R.id.tv_price_per_km);
        pricePerMinute = (TextView) root.findViewById(R.id.tv_price_per_minute);
        bjmpTitle = (TextView) root.findViewById(R.id.tv_bjmp);
        bjmpPrice = (TextView) root.findViewById(R.id.tv_bjmp_price);
        bjmpLayout = (LinearLayout) root.findViewById(R.id.ll_bjmp);
        contentLayout=(RelativeLayout) root.findViewById(R.id.rl_content);
        feeLayout = (LinearLayout) root.findViewById(R.id.ll_syh);
        feeText = (TextView) root.findViewById(R.id.tv_fee_syh);
        return root;
    }

    /**
     * Each of the three listener interfaces has one no-argument callback; they differ only in what
     * fires them: the fee row, the bjmp row or the button.
     */
    public interface OnFeeDetailClickListener{
        void onClick();
    }

    public interface OnBjmpClickListener{
        void onClick();
    }

    public interface OnFeeButtonClickListener{
        void onClick();
    }
}
