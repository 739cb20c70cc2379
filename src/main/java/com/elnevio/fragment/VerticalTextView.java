/*
 * A TextView that rotates its canvas 90 degrees about its measured center and shifts it by a third
 * of its measured width before normal TextView drawing. Measuring is left to TextView, so layout
 * still sizes the view as horizontal text.
 */
package com.elnevio.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {
	private Context ct;

	public VerticalTextView(Context context) {
		super(context);
		ct = context;
	}

	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ct = context;
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ct = context;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
	canvas.rotate(90, getMeasuredWidth()/2, getMeasuredHeight()/2);
	canvas.translate(0,(getMeasuredWidth()/3));
	
	super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec , heightMeasureSpec);
	}
}
