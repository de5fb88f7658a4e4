/*
 * Makes a ScrollView act as a picker wheel. setItems fills a vertical column with fixed-height
 * rows, two blank rows above and below the items, so scrollY divided by the row height is the
 * index of the item in the middle slot. onScrollChanged turns each scroll position into
 * currentItem and reports changes. onTouchEvent starts settleTask when the finger lifts, and
 * settleTask polls until scrolling stops, then smooth-scrolls so the current row lines up with the
 * lines onDraw paints.
 */
package com.soltevel.app.car.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * A vertical wheel of rows: five rows are visible and the middle one is the current item. After a
 * drag or fling the wheel settles on the nearest row.
 */
public class WheelView extends ScrollView {
    private static final int VISIBLE_ITEMS = 5;

    private LinearLayout rows;
    private int itemHeight;
    private int itemCount;
    private int currentItem;
    /**
     * The scroll position seen at the previous settle check; -1 forces at least one more check.
     */
    private int lastScrollY;
    private OnWheelChangedListener changedListener;
    private final Paint linePaint = new Paint();

    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            // Still moving: look again shortly. At rest: snap the middle row into place.
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                // Polls every 50 ms until two reads in a row match.
                postDelayed(this, 50);
            } else {
                // This scroll triggers onScrollChanged again, which keeps currentItem in step.
                smoothScrollTo(0, currentItem * itemHeight);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // 40 dp rows; the wheel is five of them tall.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.changedListener = listener;
    }

    /**
     * Replaces the rows, each inflated from layoutRes with its label in textViewId, and moves back
     * to the first row without telling the listener.
     */
    public void setItems(List<? extends WheelItem> items, int layoutRes, int textViewId) {
        rows.removeAllViews();
        // Two blank rows (VISIBLE_ITEMS / 2) before and after the items let the first and last
        // items reach the middle slot.
        addPadding();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (WheelItem item : items) {
            View row = inflater.inflate(layoutRes, rows, false);
            ((TextView) row.findViewById(textViewId)).setText(item.getLabel());
            // A fixed height makes every row exactly itemHeight, whatever the inflated layout asks
            // for, which the index arithmetic depends on.
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
        addPadding();
        itemCount = items.size();
        currentItem = 0;
        // currentItem is reset before scrolling back, so the onScrollChanged this causes sees
        // index 0 unchanged and does not call the listener.
        scrollTo(0, 0);
    }

    private void addPadding() {
        for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
            rows.addView(new View(getContext()), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly five rows, whatever the parent offers; the width follows
        // the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounding picks the nearest row: with 80-pixel rows, scrollY 130 gives 1.625 and so index
        // 2. The clamp keeps the index from 0 to itemCount - 1.
        int index = Math.max(0, Math.min(itemCount - 1, Math.round(t / (float) itemHeight)));
        // With no items the clamp gives 0, and nothing is reported.
        if (itemCount > 0 && index != currentItem) {
            int old = currentItem;
            currentItem = index;
            if (changedListener != null) {
                changedListener.onChanged(this, old, index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Scroll positions are never negative, so the first check never matches and the settle
            // task waits at least one 50 ms step.
            lastScrollY = -1;
            // Removing pending runs first keeps a single settle loop across repeated touches.
            removeCallbacks(settleTask);
            post(settleTask);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Two lines frame the middle row; the canvas is in content coordinates.
        int top = getScrollY() + itemHeight * (VISIBLE_ITEMS / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
