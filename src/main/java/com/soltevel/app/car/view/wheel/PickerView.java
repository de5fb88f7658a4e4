/*
 * Implements a drag-to-pick column of strings. Its state is a selected index plus a pixel offset
 * of the column from its resting place. Touch moves change the offset, and each time it passes
 * half a row the selection moves by one and a row is taken off the offset. onDraw lays out up to
 * three rows on each side of the selection from those two values. Release snaps the offset back to
 * zero and gives the selected string to the listener.
 */
package com.soltevel.app.car.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker drawing its strings in a column: the selected one large in the middle, its neighbours
 * smaller and fainter. Dragging moves the column; on release it settles on a row and reports it.
 */
public class PickerView extends View {
    /**
     * Rows drawn on each side of the selection; this also sets the default height and the distance
     * over which text fades.
     */
    private static final int SIDE_ROWS = 3;

    private List<String> data = new ArrayList<String>();
    private int selected;
    /**
     * Pixels the column is dragged from rest. The touch handler keeps it within half a row of
     * zero, except at either end of the data, where it can keep growing.
     */
    private float offset;
    private float lastY;
    private float maxTextSize;
    private float minTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        maxTextSize = 20 * density;
        minTextSize = 12 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    public void setData(List<String> data) {
        this.data = data;
        // Keeps the old selection if it still fits, moves to the last item if the list got
        // shorter, and uses 0 for an empty list; the offset is left as it was.
        selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
        invalidate();
    }

    /**
     * An index outside the data is ignored.
     */
    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    private float rowHeight() {
        // Row pitch is twice the largest text size: with density 2, maxTextSize 40 gives 80-pixel
        // rows.
        return maxTextSize * 2f;
    }

    /**
     * Takes the space offered; a height left open gets room for the middle row and its neighbours.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (rowHeight() * (2 * SIDE_ROWS + 1)) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The bounds skip indexes outside the data; with empty data the loop runs zero times.
        for (int i = Math.max(0, selected - SIDE_ROWS); i <= Math.min(data.size() - 1, selected + SIDE_ROWS); i++) {
            float y = centerY + (i - selected) * rowHeight() + offset;
            // Size and opacity shrink with the distance from the middle.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (rowHeight() * (SIDE_ROWS + 1)));
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
            paint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs on y, instead of putting
            // the baseline there.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Whole rows dragged past the middle change the selection, within the data.
                while (offset > rowHeight() / 2 && selected > 0) {
                    selected--;
                    offset -= rowHeight();
                }
                while (offset < -rowHeight() / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The column snaps back without animation, and the listener fires on every
                // release, even when the selection is unchanged or the touch was only a tap.
                offset = 0;
                invalidate();
                if (selectListener != null && !data.isEmpty()) {
                    selectListener.onSelect(data.get(selected));
                }
                break;
        }
        // Claims every event, including ACTION_DOWN, so the rest of the gesture is delivered here.
        return true;
    }
}
