/*
 * Draws a static pie chart whose slices run clockwise from the top. Each slice is colored by its
 * index from six styled colors. When there is no data, a gray full circle is drawn instead.
 * setData stores a checked copy of the values, and setDataNull brings back the gray circle.
 */
package com.zenveria.android.vdj.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenveria.android.vdj.R;

public class PieChartHome extends View {
	private int[] data;// 饼状图数据
	private int max = 100;// 数据最大值，默认值
	/**
	 * Colors by slice index; a missing styled value falls back to the matching pie_big resource
	 * color.
	 */
	private int[] ColorBig;// 大圆颜色
	private float roundWidth;
	private Paint paint;
	int cx,// 圆点X轴坐标
			cy,// ...Y...
			centre;// 图表半径
	int radiusSmall;// 图表半径

	public PieChartHome(Context context) {
		this(context, null);
	}

	public PieChartHome(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChartHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ColorBig = new int[6];
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PieChart);
		ColorBig[0] = mTypedArray.getColor(0, context.getResources().getColor(R.color.pie_big1));
		ColorBig[1] = mTypedArray.getColor(2, context.getResources().getColor(R.color.pie_big2));
		ColorBig[2] = mTypedArray.getColor(4, context.getResources().getColor(R.color.pie_big3));
		ColorBig[3] = mTypedArray.getColor(6, context.getResources().getColor(R.color.pie_big4));
		ColorBig[4] = mTypedArray.getColor(8, context.getResources().getColor(R.color.pie_big5));
		ColorBig[5] = mTypedArray.getColor(10, context.getResources().getColor(R.color.pie_big6));

		roundWidth = mTypedArray.getDimension(14, 6);
		mTypedArray.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// On a Canvas, 270 degrees is 12 o'clock.
		float start = 270;// 画圆弧开始位置
		float angle = 0;// 圆弧经过角度

		int w = getWidth();// 图表宽度
		int h = getHeight();// 图表高度

		cx = w / 2;
		cy = h / 2;
		// The radius is half of the shorter side when the view's size is even.
		centre = cx > cy ? h - cy : w - cx;

		radiusSmall = (int) (centre - roundWidth / 2);// 图表最大半径
		/**
		 * 画饼状图统计部分
		 */
		RectF oval = new RectF(cx - radiusSmall, cy - radiusSmall, cx + radiusSmall, cy + radiusSmall);
		if (data != null) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int i = 0; i < data.length; i++) {
				paint.setColor(ColorBig[i]);
				// When earlier slices were drawn, the last one sweeps whatever remains back to
				// 270, so truncation leaves no gap. With {33, 33, 34} and max 100 the first two
				// take 118 each, start reaches 506, and the last gets 360 - 506 + 270 = 124
				// instead of 122.
				if (i == data.length - 1 && angle > 0) {// 最后一个弥补部分空缺
					angle = 360 - start + 270;
					canvas.drawArc(oval, start, angle, true, paint);
				} else {
					angle = data[i] * 360 / max;
					canvas.drawArc(oval, start, angle, true, paint);
					start += angle;
				}
			}
		} else {// 无数据color
			paint.setColor(Color.parseColor("#cccccc"));
			canvas.drawArc(oval, start, 360, true, paint);
		}
	}

	/**
	 * With data null, onDraw falls back to the gray placeholder circle.
	 */
	public void setDataNull() {
		data = null;
		postInvalidate();
	}

	/**
	 * 设置饼状图数据
	 * 
	 * @param max
	 *            数据最大数
	 * @param data
	 *            数据的数组
	 */
	public void setData(int max, int[] data) {
		// Bad input returns without changes; each value must lie in 1..max.
		if (data == null || max < 0) {// 限制空指针
			return;
		}
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			int index = data[i];
			if (index <= 0 || index > max) {
				return;
			}
			sum += index;
		}
		this.max = max;
		// A copy, so later changes to the caller's array do not alter the chart.
		this.data = data.clone();
		if (sum != max) {// 当计算总值不等于手动设置时，扩大最大数据寻找中心值；
			int[] newData = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				if (i == 0) {// 只扩大最大的数据
					newData[0] = data[0] + max - sum;
				}
				newData[i] = data[i];
			}
			this.data = newData;
		}
		postInvalidate();
	}
}
