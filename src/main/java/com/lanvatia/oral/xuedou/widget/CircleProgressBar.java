/*
 * Clickable view that draws its progress as a stroked arc over its background, redrawn whenever
 * setMainProgress stores a new value.
 */
package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button whose progress (0-100) is drawn as an arc, clockwise from the top, over its
 * background.
 */
public class CircleProgressBar extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mProgress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Makes it take clicks like a button without any click handling here.
		setClickable(true);
		mPaint.setStyle(Paint.Style.STROKE);
		// A 4dp stroke converted to pixels, which is 8px on a density-2 screen.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		mPaint.setColor(0xFF1B5E20);
	}

	public void setMainProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by half the stroke so the line stays inside the view: a 100px view
		// with an 8px stroke gets the oval 4..96.
		float half = mPaint.getStrokeWidth() / 2;
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		// -90 degrees is the top. The sweep scales 0-100 to 0-360, so progress 25 draws a quarter
		// circle.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
