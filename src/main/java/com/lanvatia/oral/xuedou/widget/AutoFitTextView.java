/*
 * Keeps text within the view's width: on each draw, when auto-fit is on, measures the current text
 * against the width minus padding on a copy of the view's paint, lowers the size one pixel at a
 * time until it fits, then applies that size in pixels.
 */
package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {

	private final String TAG = "AutoFitTextView";

	private Paint testPaint;
	private float cTextSize;
	private boolean isAutoFit = true;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Shrinks the text size step by step until the text fits into the available width
	private void refitText(String text, int textWidth) {  
		// Before layout the width is 0, and padding may leave no room: nothing to fit against.
		if (textWidth - this.getPaddingLeft() - this.getPaddingRight() <= 0) { 
			return;  
		}  

		testPaint = new Paint();  
		// Measuring on a copy leaves the drawn paint unchanged while trial sizes are tried.
		testPaint.set(getPaint());  

		int len = text.length();  
		float[] widths = new float[len];  

		int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

		Rect rect = new Rect(); 
		testPaint.getTextBounds(text, 0, text.length(), rect);
		int textWidths = rect.width();

		cTextSize = getTextSize(); 
		
		// The test uses >=, so text exactly as wide as the space still shrinks: text 200 wide with
		// 200 available drops one pixel.
		while (textWidths >= availableWidth) { 
			Log.i(TAG, "-------->textWidths:" + textWidths + ", availableWidth:" + availableWidth);
			cTextSize -= 1;  
			testPaint.setTextSize(cTextSize);
			testPaint.getTextWidths(text, widths);    
			textWidths = 0;  
			for (int i = 0; i < widths.length; ++i) {  
				// Each glyph advance is rounded up, so widths of 10.2 and 9.5 count as 11 + 10 =
				// 21.
				textWidths += (int) Math.ceil(widths[i]);  
			} 
		}
		Log.i(TAG, "<<<<<<<<<<<>>>>>>>>>>>cTextSize:" + cTextSize);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isAutoFit) {
			String text = getText().toString();
			int width = getWidth();
			refitText(text, width);
		}
	}

	public void setAutoFit(boolean isAutoFit) {
		this.isAutoFit = isAutoFit;
	}

}
