/*
 * Draws a pie chart whose first slice is centered at the bottom, under a triangle marker, and
 * turns a tap into a rotation that brings the tapped slice there. setData checks the values, makes
 * them sum to max and calls ranking(), which reorders four to six values and gives each slice its
 * color and original 1-based position. onDraw computes the center and radius, which the touch
 * listener also reads, so taps rely on an earlier draw. On ACTION_UP the touch point becomes a
 * value in 0..max measured clockwise from the bottom. setPro finds the slice that holds that
 * value, and ranking(int) rotates the arrays, reports the result to OnChangeListener and redraws.
 */
package com.zenveria.android.vdj.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.mLog;

public class PieChart extends View {
	private int[] data;// 饼状图数据
	/**
	 * Total that the slices add up to; a value v spans v * 360 / max degrees, and touch values
	 * fall in 0..max.
	 */
	private int max = 100;// 数据最大值，默认值
	int radiusSmall;// 图表半径
	/**
	 * Color for each slice, kept aligned index by index with data and position whenever they are
	 * reordered.
	 */
	private int[] roundColorB;// 圆环颜色

	private int[] ColorBig;// 大圆颜色

	private float roundWidth;

	private Paint paint;

	private OnChangeListener mOnChangeListener;

	/**
	 * For each current slice, its 1-based index in the array first given to setData.
	 */
	private int[] position;// 记录颜色对应的是柱状图第几个位置

	int cx,// 圆点X轴坐标
			cy,// ...Y...
			centre;// 图表半径

	/**
	 * 柱状图与饼状图对应变化监听器
	 */
	public interface OnChangeListener {

		/**
		 * 饼状图变化是的回掉函数
		 * 
		 * @param position
		 *            所处位置
		 */
		void onPieChartChange(int position);
	}

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ColorBig = new int[6];
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PieChart);
		ColorBig[0] = mTypedArray.getColor(0, R.color.pie_big1);
		ColorBig[1] = mTypedArray.getColor(2, R.color.pie_big2);
		ColorBig[2] = mTypedArray.getColor(4, R.color.pie_big3);
		ColorBig[3] = mTypedArray.getColor(6, R.color.pie_big4);
		ColorBig[4] = mTypedArray.getColor(8, R.color.pie_big5);
		ColorBig[5] = mTypedArray.getColor(10, R.color.pie_big6);
		paddingTop = mTypedArray.getDimension(13, 10);
		roundWidth = mTypedArray.getDimension(14, 6);
		mTypedArray.recycle();

		setOnTouchListener(new OnTouchListener() {

			float x, y;// 触屏的x坐标，y坐标

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (data == null || data.length < 1) {
						return false;
					}
					x = event.getX();
					y = event.getY();
					float proUp = 0;// 触点百分比数据
					// Measures the angle from straight below the center, clockwise, as a share of
					// max: bottom-left gives 0 to max/4, top-left max/4 to max/2, top-right max/2
					// to 3max/4, and bottom-right the rest. At 45 degrees bottom-left, atan(1) =
					// PI/4, and 100 * (PI/4) / (2 PI) = 12.5, which Math.rint turns into 12.
					if (x <= cx && y >= cy) {
						proUp = (float) (Math.rint((max * Math.atan((cx - x) / (y - cy))) / 2 / Math.PI));
					} else if (x <= cx && y < cy) {
						proUp = (float) (Math.rint((max * (Math.atan((cy - y) / (cx - x))) / 2 / Math.PI + max / 4.0F)));
					} else if (x > cx && y <= cy) {
						proUp = (float) (Math.rint((max * (Math.atan((x - cx) / (cy - y))) / 2 / Math.PI + max / 2.0F)));
					} else if (x > cx && y > cy) {
						proUp = (float) (Math.rint((max * (Math.atan((y - cy) / (x - cx))) / 2 / Math.PI + max / 4.0F * 3.0F)));
					}
					mLog.d("pie", "proUp:" + proUp);
					setPro(proUp);
					break;
				}
				return true;
			}
		});

		position = new int[6];
		for (int i = 0; i < position.length; i++) {
			position[i] = i + 1;
		}
	}

	private float paddingTop;

	/**
	 * 选择饼状图大小
	 * 
	 * @param pro
	 */
	protected void setPro(float pro) {
		// A single slice has nothing to rotate to.
		if (data.length == 1) {
			return;
		}
		int index = 0;
		// Slice 0 is centered on touch value 0, so only half of it lies before slice 1, and slice
		// i spans (multi - data[i], multi).
		int one = data[0] / 2;
		for (int i = 1; i < data.length; i++) {
			int multi = one;
			for (int j = 1; j <= i; j++) {
				multi += data[j];
			}
			// With {50, 30, 20}, slice 1 spans 25 to 55 and slice 2 spans 55 to 75. A value of 40
			// picks index 1, while values below 25 or from 75 up fall in slice 0. Boundaries are
			// excluded.
			if (pro > multi - data[i] && pro < multi) {
				index += i;
			}
		}
		// Index 0 means slice 0 is already at the bottom, so nothing changes.
		if (index > 0) {
			mLog.d("pie", "index:" + index);
			ranking(index);
			postInvalidate();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data != null) {
			float start = 90;// 画圆弧开始位置
			float angle;// 圆弧经过角度

			int w = getWidth();// 图表宽度
			int h = getHeight();// 图表高度

			cx = w / 2;
			cy = (int) (h + paddingTop) / 2; // 这样最上方切割时最大半径饼状图恰好没有被切割，且不会偏移原始位置
			centre = cx > cy ? h - cy : w - cx;

			radiusSmall = (int) (centre - roundWidth / 2);// 图表最大半径
			float one = 0;
			for (int i = 0; i < data.length; i++) {
				RectF oval = new RectF(cx - radiusSmall, cy - radiusSmall, cx + radiusSmall, cy + radiusSmall);
				// Integer arithmetic truncates the sweep: 34 * 360 / 100 gives 122, not 122.4.
				angle = data[i] * 360 / max;

				if (i == 0) {
					one = data[i] * 360 / max;
					// Starting half of slice 0 before 90 degrees centers it on the bottom of the
					// circle, the point the triangle marks.
					start = start - one / 2;
				}
				paint.setStrokeWidth(0);
				paint.setColor(roundColorB[i]);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawArc(oval, start, angle, true, paint);
				start = start + angle;
				// Sweep still needed to close the circle. With {33, 33, 34} the sweeps are 118,
				// 118 and 122, and start runs from 31 to 389, so 360 - (389 - 90 + 59) = 2 degrees
				// are filled in slice 0's color.
				angle = 360 - (start - 90 + one / 2);
				if (i == data.length - 1 && angle > 0) {// 每个扇形框重合显示，最后一个弥补部分空缺
					angle += 0.1;// 线稍稍重合一下，避免马赛克
					paint.setStrokeWidth(0);
					paint.setColor(roundColorB[0]);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawArc(oval, start, angle, true, paint);
				}
			}
			/**
			 * 画三角形
			 */
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.triangle);// 获取三角形图片
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(cx - bitmap.getWidth() / 2, h - bitmap.getHeight(), cx + bitmap.getWidth() / 2, h);
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}

	/**
	 * 排行
	 * 
	 * @param j
	 */
	private void ranking(int j) {
		int[] dataRanking = new int[data.length];
		int[] bRanking = new int[data.length];
		int[] pRanking = new int[data.length];
		// Rotates left by j, so new[i] = old[(i + j) mod n]. With four slices and j = 1 the order
		// becomes 1, 2, 3, 0, which puts the touched slice at the bottom.
		for (int i = 0; i < data.length - j; i++) {
			dataRanking[i] = data[j + i];
			bRanking[i] = roundColorB[j + i];
			pRanking[i] = position[j + i];
		}
		for (int i = data.length - j; i < data.length; i++) {
			dataRanking[i] = data[i - data.length + j];
			bRanking[i] = roundColorB[i - data.length + j];
			pRanking[i] = position[i - data.length + j];
		}
		data = dataRanking;
		roundColorB = bRanking;
		position = pRanking;
		// The listener is only told when one has been set.
		if (mOnChangeListener != null) {
			mOnChangeListener.onPieChartChange(position[0]);
		}
		mLog.d("pie", "position:" + position[0]);
	}

	/**
	 * 饼状图内部数据排序，同时设置对应颜色和位置
	 */
	private void ranking() {
		// Each branch gives slice i the color ColorBig[position[i] - 1], so a slice keeps its
		// color through later rotations.
		roundColorB = new int[data.length];
		position = new int[data.length];
		if (data.length < 4) {// 如果少于4个,则按原排序
			for (int i = 0; i < data.length; i++) {
				roundColorB[i] = ColorBig[i];
				position[i] = i + 1;
			}
		} else if (data.length == 4) {// 如果等于4个,最大数据放到第二个位置，依次顺时针
			int t = data[1];
			data[1] = data[2];
			data[2] = t;

			roundColorB[0] = ColorBig[0];
			roundColorB[1] = ColorBig[2];
			roundColorB[2] = ColorBig[1];
			roundColorB[3] = ColorBig[3];

			position[0] = 1;
			position[1] = 3;
			position[2] = 2;
			position[3] = 4;
		} else if (data.length == 5) {// 如果等于5个,最大数据放到第三个位置
			// The original indices now run 0, 3, 1, 2, 4.
			int s = data[2];
			data[2] = data[1];
			data[1] = data[3];
			data[3] = s;

			roundColorB[0] = ColorBig[0];
			roundColorB[1] = ColorBig[3];
			roundColorB[2] = ColorBig[1];
			roundColorB[3] = ColorBig[2];
			roundColorB[4] = ColorBig[4];

			position[0] = 1;
			position[1] = 4;
			position[2] = 2;
			position[3] = 3;
			position[4] = 5;
		} else if (data.length == 6) {// 如果是6个,最大数据放在第四个位置，依次逆时针
			// The original indices now run 0, 3, 1, 5, 2, 4.
			int s = data[2];
			data[2] = data[1];
			data[1] = data[3];
			data[3] = data[5];
			data[5] = data[4];
			data[4] = s;

			roundColorB[0] = ColorBig[0];
			roundColorB[1] = ColorBig[3];
			roundColorB[2] = ColorBig[1];
			roundColorB[3] = ColorBig[5];
			roundColorB[4] = ColorBig[2];
			roundColorB[5] = ColorBig[4];

			position[0] = 1;
			position[1] = 4;
			position[2] = 2;
			position[3] = 6;
			position[4] = 3;
			position[5] = 5;
		}
		for (int i = 0; i < data.length; i++) {
			mLog.d("pie", "data[" + i + "]:" + data[i]);
		}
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
		// Bad input returns silently and keeps the previous data; each value must lie in 1..max.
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
		// Working on a copy keeps ranking's in-place swaps away from the caller's array.
		this.data = data.clone();
		// With max 100 and {20, 30}, the sum is 50, so item 0 becomes 70. A sum above max shrinks
		// item 0 instead.
		if (sum != max) {// 当计算总值不等于手动设置时，扩大最大数据寻找中心值；
			int[] newData = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				// Each value is copied first; item 0 then also gets the gap.
				newData[i] = data[i];
				if (i == 0) {// 只扩大最大的数据
					newData[0] = data[0] + max - sum;
				}
			}
			this.data = newData;
		}
		ranking();// 数据重新排序
		postInvalidate();
	}

	/**
	 * 设置数据排序后位置监听器
	 * 
	 * @param onChangeListener
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		mOnChangeListener = onChangeListener;
	}
}
