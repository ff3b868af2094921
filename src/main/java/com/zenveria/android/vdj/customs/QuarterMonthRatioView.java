/*
 * Draws a ring with a percentage arc and the percentage number in its middle. onMeasure fits the
 * ring to the smaller side and centres it, and setRatio stores the percentage and requests a
 * redraw. onDraw always draws the full ring in roundColor, and adds the arc and text only for
 * ratios 1 to 100.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenveria.android.vdj.R;

/**
 * 月度环形图
 * 
 * @包名： com.zenveria.android.vdj.customs
 * @文件名： QuarterMonthRatioView.java
 */
public class QuarterMonthRatioView extends View {

	/**
	 * Bounds for the arc, matching the ring circle; rebuilt on each measure.
	 */
	RectF oval;
	private int cx;
	private int cy;
	private int viewWidth;
	private int viewHeight;
	private float ratioTextSize;
	private float ratioRoundWidth;
	private int ratioRoundColor;
	private int roundColor;
	int radius;
	int ratio = 0;
	private Paint paint = new Paint();

	public QuarterMonthRatioView(Context context) {
		this(context, null);
	}

	public QuarterMonthRatioView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("Recycle")
	public QuarterMonthRatioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.QuarterMonthRatioView);
		// Styleable indexes 0 to 3 hold text size, ring width, arc colour and ring colour; sizes
		// default to 30 px and colours to grey.
		ratioTextSize = mTypedArray.getDimension(0, 30f);
		ratioRoundWidth = mTypedArray.getDimension(1, 30f);
		ratioRoundColor = mTypedArray.getColor(2, Color.GRAY);
		roundColor = mTypedArray.getColor(3, Color.GRAY);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Radius is half the smaller side. A 200 x 100 view gives radius 50 and centre (100, 50);
		// with a 30 px width, the ring path radius is 20.
		radius = viewWidth > viewHeight ? (viewHeight / 2) : (viewWidth / 2);
		cx = viewWidth / 2;
		cy = viewHeight / 2;
		oval = new RectF(cx - (radius - ratioRoundWidth), cy - (radius - ratioRoundWidth), cx + (radius - ratioRoundWidth), cy + (radius - ratioRoundWidth));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆环
		paint.setStrokeWidth(ratioRoundWidth);
		paint.setColor(roundColor);
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		// The path radius is inset by the full stroke width, while the stroke extends only half of
		// it each way, which leaves half a width of margin to the edges.
		canvas.drawCircle(cx, cy, radius - ratioRoundWidth, paint);

		if (ratio > 0 && ratio <= 100) {
			// 圆弧
			paint.setStrokeWidth(ratioRoundWidth);
			paint.setColor(ratioRoundColor);
			paint.setStyle(Style.STROKE);
			// Starts at 270 degrees (12 o'clock) and sweeps clockwise. The sweep uses integer
			// maths, so 33 gives 11880 / 100 = 118 degrees.
			canvas.drawArc(oval, 270, ratio * 360 / 100, false, paint);
			// 百分比数
			paint.setStrokeWidth(0);
			paint.setColor(Color.GRAY);
			paint.setTextSize(ratioTextSize);
			float textWidth = paint.measureText(ratio + "%");
			// Putting the baseline at cy plus half the text size roughly centres the digits
			// vertically.
			canvas.drawText(ratio + "%", cx - textWidth / 2, cy + ratioTextSize / 2, paint);

		}

	}

	/**
	 * Any int is accepted; values outside 1 to 100 only hide the arc and text. postInvalidate
	 * allows calls from any thread.
	 */
	public void setRatio(int ratio)
	{
		this.ratio = ratio;
		postInvalidate();
	}
}
