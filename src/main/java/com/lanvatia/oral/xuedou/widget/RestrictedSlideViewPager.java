package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RestrictedSlideViewPager extends ViewPager {
	
	private final String TAG = "RestrictedSlideViewPager";

	private boolean restricted = true;

	private float x;
	private float xLast;
	private float xDistance;
	private float xVector;

	private float yLast;
	private float yDistance;
	
	private int minScrollX;

	public RestrictedSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		minScrollX = getScrollX();
	}
	
	public RestrictedSlideViewPager(Context context) {
		super(context);
		minScrollX = getScrollX();
	}
	
	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}
	
	// Prevents scrolling back before the current page, unless setRestricted(false)
	@Override
	public void scrollTo(int x, int y) {
		// The floor is recomputed on every call, e.g. width 720 on page 2 gives 1440.
		int minCurrentItem = getCurrentItem();
		minScrollX = getWidth() * minCurrentItem;
		// While restricted, any smaller x is clamped, so pages before the current one cannot be
		// scrolled back to.
		if (restricted && x < minScrollX) {
			super.scrollTo(minScrollX, y);
		} else {
			super.scrollTo(x, y);
		}
	}
	
}
