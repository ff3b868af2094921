/*
 * A horizontal bar whose filled length is number/max of the view width, drawn in one colour from
 * the left edge.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenveria.android.vdj.R;

/**
 * 首页销量排行的数量条：长度为 number / max
 */
public class HomeStockNumberView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int number;
	private int max;

	public HomeStockNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.major_blue));
	}

	public void setNumber(int number, int max) {
		this.number = number;
		this.max = max;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (max > 0 && number > 0) {
			// Width 200 with number 30 and max 120 fills 50 pixels; a number above max is capped
			// at full width, and zero or negative values draw nothing.
			canvas.drawRect(0, 0, getWidth() * Math.min(number, max) / (float) max, getHeight(), paint);
		}
	}
}
