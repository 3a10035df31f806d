/*
 * ImageView with only the top two corners rounded, 8dp each. Overriding draw clips the background
 * as well as the image, and the path is rebuilt on every draw from the current size.
 */
package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with round top corners. The clip is applied in draw(), so a picture set as the
 * background (as CustomImageLoader.setBackground(true) does) is rounded too.
 */
public class UpCircleAngleImageView extends ImageView {

	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public UpCircleAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		// 8dp corners, top-left and top-right only
		float r = 8 * getResources().getDisplayMetrics().density;
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		// The array holds x and y radii for the top-left, top-right, bottom-right and bottom-left
		// corners, so the last four zeros keep the bottom square.
		mPath.addRoundRect(mRect, new float[] { r, r, r, r, 0, 0, 0, 0 }, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}
}
