/*
 * Shows two WheelView columns in a dialog at the bottom of the screen and returns the chosen pair.
 * Callers load each wheel with setFirstWheelItems and setSecondWheelItems, which keep a copy of
 * the list for lookups and hand it to the wheel to inflate rows. Confirm maps each wheel's
 * getCurrentItem back into its copy. setOnWheelChangedListener watches only the first wheel, so a
 * caller can refill the second wheel from it.
 */
package com.soltevel.app.car.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltevel.app.car.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom dialog with two wheels side by side under a bar of cancel, title and confirm. Confirm
 * reports the middle row of each wheel, or null for a wheel without rows.
 */
public class WheelPickerDialog<T1 extends WheelItem, T2 extends WheelItem> extends BaseDialog {
    // Assigned in createContentView, which runs inside the base constructor: no initializers.
    private TextView titleView;
    private WheelView firstWheel;
    private WheelView secondWheel;

    /**
     * Copies of the lists last given to the wheels; the indexes a wheel reports refer to these.
     */
    private List<T1> firstItems = new ArrayList<T1>();
    private List<T2> secondItems = new ArrayList<T2>();
    private OnWheelSelectedListener<T1, T2> selectedListener;

    public interface OnWheelSelectedListener<A, B> {
        void onSelected(A first, B second);
    }

    public WheelPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Cancel only dismisses, and the selected listener is not called.
        TextView cancel = barText(context, "取消", pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = barText(context, null, pad);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = barText(context, "确定", pad);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports both picks.
                dismiss();
                if (selectedListener != null) {
                    selectedListener.onSelected(pick(firstItems, firstWheel), pick(secondItems, secondWheel));
                }
            }
        });
        bar.addView(cancel);
        // The title takes the space between the two buttons, keeping cancel on the left and
        // confirm on the right.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        firstWheel = new WheelView(context);
        secondWheel = new WheelView(context);
        wheels.addView(firstWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(secondWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        return root;
    }

    private static TextView barText(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static <T> T pick(List<T> items, WheelView wheel) {
        // An empty list gives null. Otherwise the wheel's index is used, which setItems resets to
        // 0 and onScrollChanged keeps within the item count.
        return items.isEmpty() ? null : items.get(wheel.getCurrentItem());
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the bar's centre text rather than the window title.
        titleView.setText(title);
    }

    /**
     * Told when the first wheel's row changes.
     */
    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        firstWheel.setOnWheelChangedListener(listener);
    }

    public void setOnWheelSelectedListener(OnWheelSelectedListener<T1, T2> listener) {
        this.selectedListener = listener;
    }

    public void setFirstWheelItems(List<T1> items, int layoutRes, int textViewId) {
        // Because of the copy, later changes to the caller's list don't affect what the wheel
        // shows or what confirm returns.
        firstItems = new ArrayList<T1>(items);
        firstWheel.setItems(firstItems, layoutRes, textViewId);
    }

    public void setSecondWheelItems(List<T2> items, int layoutRes, int textViewId) {
        secondItems = new ArrayList<T2>(items);
        secondWheel.setItems(secondItems, layoutRes, textViewId);
    }

    /**
     * Full width at the bottom of the screen.
     */
    @Override
    public void show() {
        getWindow().setGravity(Gravity.BOTTOM);
        showSized(0f, 1f);
    }
}
