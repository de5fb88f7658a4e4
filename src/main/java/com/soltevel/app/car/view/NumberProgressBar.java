/*
 * Draws a reached line, the percentage text and an unreached line along one row centred in the
 * view. setMax and setProgress store values and invalidate. onDraw derives every position from
 * those values and the current width. onMeasure makes the height the text height plus vertical
 * padding. Sizes are given in dp and converted with the screen density once, in the constructor.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage drawn as a number where the reached part ends.
 */
public class NumberProgressBar extends View {
    /**
     * Stays positive because setMax ignores other values; onDraw divides by it.
     */
    private int max = 100;
    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap in pixels on each side of the text.
     */
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        unreachedPaint.setStrokeWidth(1 * density);
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(10 * density);
        textOffset = 3 * density;
    }

    public void setMax(int max) {
        // Zero or a negative max is ignored, so onDraw never divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamped into 0..max: 150 with max 100 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text height from ascent to descent plus vertical padding; resolveSize honours an exact
        // or smaller limit from the parent.
        int height = (int) (fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division: 1 of 3 shows "33%".
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getHeight() / 2f;
        // The reached part spans only the width left after the text and its two gaps: with width
        // 300, text 30 px and gaps of 3 px, progress 50 of 100 ends at left + 132.
        float reachedEnd = left + (width - textWidth - 2 * textOffset) * progress / max;
        // At progress 0 the line has no length, so it is skipped.
        if (reachedEnd > left) {
            canvas.drawLine(left, cy, reachedEnd, cy, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Subtracting half of descent plus ascent puts the text's vertical middle on cy.
        canvas.drawText(text, textStart, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At full progress the text ends exactly at the right edge (264 + 3 + 30 + 3 = 300), so no
        // unreached line is drawn.
        if (unreachedStart < left + width) {
            canvas.drawLine(unreachedStart, cy, left + width, cy, unreachedPaint);
        }
    }
}
