/*
 * Draws a white circular outline centred in the view, with a radius of half the view's width minus
 * a horizontal padding.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View
{

	/**
	 * 2 is in dp; the constructor converts it to pixels for the display's density.
	 */
	private int borderWidth = 2;
	private int horizontalPadding;

	private Paint paint;

	public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
				.getDisplayMetrics());

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public ClipImageBorderView(Context context)
	{
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		// The radius uses width only, and the stroke straddles the circle. A width of 1080 with
		// padding 40 gives radius 500 around (540, height / 2).
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - horizontalPadding, paint);
	}

	public void setHorizontalPadding(int mHorizontalPadding)
	{
		// Nothing is redrawn here; the new padding shows on the next draw.
		this.horizontalPadding = mHorizontalPadding;
	}
}
