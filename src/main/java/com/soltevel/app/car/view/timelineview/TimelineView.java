/*
 * Draws one timeline step for a list row. The caller gets a type from the row's position with
 * getTimeLineViewType and passes it to initLine or the color setters, which decide which of the
 * two lines onDraw paints. onDraw centres a square marker that is at most markerSize and never
 * larger than the shorter side. Each shown line runs from an edge to the marker's edge. Every
 * setter invalidates the view, so the next draw uses the new fields.
 */
package com.soltevel.app.car.view.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One step of a timeline: a marker with a line before it and a line after it. The line runs along
 * the longer side of the view, so the same view serves a horizontal or a vertical list. The first
 * step has no start line, the last no end line (see getTimeLineViewType).
 */
public class TimelineView extends View {
    /**
     * Step types: ONLYONE is a single-step timeline, drawn with neither line.
     */
    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private Drawable marker;
    private int markerSize;
    /**
     * Separate paints let the two lines differ in color; both start light gray and 2 dp wide.
     */
    private final Paint startPaint = new Paint();
    private final Paint endPaint = new Paint();
    private boolean showStart = true;
    private boolean showEnd = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markerSize = (int) (16 * density);
        startPaint.setStrokeWidth(2 * density);
        endPaint.setStrokeWidth(2 * density);
        startPaint.setColor(Color.LTGRAY);
        endPaint.setColor(Color.LTGRAY);
    }

    /**
     * The single-item case is checked first, so position 0 of a list of one is ONLYONE, not START.
     * For a list of three, 0 gives START, 1 gives NORMAL and 2 gives END.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    /**
     * Hides the lines that the step's type has no neighbour for.
     */
    public void initLine(int viewType) {
        showStart = viewType != START && viewType != ONLYONE;
        showEnd = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    /**
     * Both color setters also reapply the type, so each call must pass the row's current type, or
     * the other line's visibility changes too.
     */
    public void setStartLine(int color, int viewType) {
        startPaint.setColor(color);
        initLine(viewType);
    }

    public void setEndLine(int color, int viewType) {
        endPaint.setColor(color);
        initLine(viewType);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    /**
     * Takes the space offered; a side left open (unspecified) gets the marker's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
    }

    private int measure(int spec) {
        // AT_MOST and EXACTLY both take the full offered size; only UNSPECIFIED falls back to
        // markerSize, 16 dp.
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? markerSize : MeasureSpec.getSize(spec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The marker shrinks to fit the view: a 40x10 view with a 32-pixel markerSize gets a
        // 10-pixel marker.
        int size = Math.min(markerSize, Math.min(w, h));
        int cx = w / 2;
        int cy = h / 2;
        // A square view counts as horizontal.
        boolean horizontal = w >= h;
        if (horizontal) {
            // Lines stop at the marker's edge, so a gap of the marker's size stays even when no
            // marker is set.
            if (showStart) canvas.drawLine(0, cy, cx - size / 2, cy, startPaint);
            if (showEnd) canvas.drawLine(cx + size / 2, cy, w, cy, endPaint);
        } else {
            if (showStart) canvas.drawLine(cx, 0, cx, cy - size / 2, startPaint);
            if (showEnd) canvas.drawLine(cx, cy + size / 2, cx, h, endPaint);
        }
        if (marker != null) {
            // These bounds replace the drawable's own size, so the marker is scaled to the square.
            marker.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            marker.draw(canvas);
        }
    }
}
