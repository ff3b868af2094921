/*
 * Draws a line chart on a fixed X axis of 32 equal slots and lets a tap select one point to label.
 * onMeasure derives the origin, the axis sizes and the slot width. setColumnInfo supplies the
 * values and the top Y value. onDraw then draws the axis, ticks, labels and polyline in that
 * order, all with one shared Paint whose settings each step resets. The touch listener turns a
 * tap's x into a 1-based position, and drawColumn draws value and day bubbles above that point.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.mLog;

/**
 * 折线图
 * 
 * @包名： com.zenveria.android.vdj.customs
 * @文件名： LineGraphView.java
 */

@SuppressLint("Recycle")
public class LineGraphView extends View {

	private static final String tag = "LineGraphView";

	private int viewWidth;
	private int viewHeight;
	private int axisWidth;
	private int axisHeight;
	private int originX;
	private int originY;
	/**
	 * Space kept above the plot; it is subtracted when axisHeight is derived.
	 */
	private int paddingTop = 40;
	private float maxAxisValueY;
	private String[] axisMarkValueX;
	/**
	 * Tick count; the axis is split into this plus one equal slots, and tick i sits at slot i + 1,
	 * so the ticks run from slot 2 to slot 32.
	 */
	private int AxisScaleMarkNumber = 31;
	float axisTextSize;
	/**
	 * Values plotted left to right; point j sits at originX + itemWidth * (j + 2), which puts it
	 * under tick j + 1.
	 */
	float[] columnInfo;
	float itemWidth;
	/**
	 * 1-based index of the tapped point; -1 means none, so no bubble is drawn.
	 */
	int position = -1;
	private Paint paint;

	public LineGraphView(Context context) {
		this(context, null);
	}

	public LineGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineGraphView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Entries 0 to 6 are read by index when the X labels are drawn, so the array needs at
		// least seven entries.
		axisMarkValueX = context.getResources().getStringArray(R.array.axisMarkValueX);
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.LineGraphView);
		// Styleable index 0, default 30 px. Besides the text size, it sets the gap between originY
		// and the X axis line, which is twice this value.
		axisTextSize = mTypedArray.getDimension(0, 30f);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every handled action, DOWN included, returns true so that MOVE and UP events
				// keep arriving; only UP changes the selection.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if (columnInfo == null || columnInfo.length < 2) {
						return false;
					}
					float x = event.getX();
					// Slot j spans itemWidth * (j + 1.5) to itemWidth * (j + 2.5), centred on
					// point j, so a tap nearest point j selects position j + 1. The last slot is
					// centred on the final point and gives a position equal to the data length.
					for (int j = 0; j < columnInfo.length; j++) {
						float left = originX + itemWidth * (j + 1.5f);
						float right = originX + itemWidth * (j + 2.5f);
						if (x > left && x < right) {
							position = j + 1;
							postInvalidate();
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Example: a 1080 x 600 view with 30 px text gives originY 540, the axis line at y 480,
		// axisWidth 1020 and axisHeight (540 - 40 - 60) * 3 / 4 = 330.
		originX = 30;
		originY = viewHeight * 9 / 10;
		axisWidth = viewWidth - originX * 2;
		axisHeight = (int) ((originY - paddingTop - axisTextSize * 2) * 3 / 4);
		// Integer division happens before the float store: 1020 / 32 gives 31, not 31.875. Ticks
		// and points therefore land on whole pixels, and the last tick falls short of the line's
		// right end.
		itemWidth = axisWidth / (AxisScaleMarkNumber + 1);
		mLog.d(tag, "width:" + axisWidth + ",height:" + axisHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With fewer than two values nothing is drawn, not even the axes.
		if (columnInfo == null || columnInfo.length < 2) {
			return;
		}
		drawAxisX(canvas, paint);
		drawAxisScaleMarkX(canvas, paint);
		drawAxisScaleMarkValueX(canvas, paint);
		// Sets no text size of its own and uses the one drawAxisScaleMarkValueX left on the shared
		// Paint, so it must run after that call.
		drawAxisScaleMarkValueY(canvas, paint);
		drawColumn(canvas, paint);
	}

	private void drawAxisX(Canvas canvas, Paint paint) {
		paint.setColor(Color.parseColor("#8fcaea"));
		paint.setStrokeWidth(2f);
		paint.setAntiAlias(true);
		// 绘制X轴线
		canvas.drawLine(originX, originY - axisTextSize * 2, originX + axisWidth, originY - axisTextSize * 2, paint);
	}

	private void drawAxisScaleMarkX(Canvas canvas, Paint paint) {
		paint.setColor(Color.parseColor("#8fcaea"));
		paint.setStrokeWidth(2f);
		paint.setAntiAlias(true);
		for (int i = 1; i <= AxisScaleMarkNumber; i++) {
			// 绘制X刻度线
			canvas.drawLine(originX + itemWidth * (i + 1), originY - axisTextSize * 2, originX + itemWidth * (i + 1), originY - axisTextSize * 2 - 4, paint);
		}
	}

	private void drawAxisScaleMarkValueX(Canvas canvas, Paint paint) {
		paint.setColor(Color.GRAY);
		paint.setTextSize(axisTextSize);
		paint.setAntiAlias(true);
		// 绘制X刻度值
		canvas.drawText(axisMarkValueX[0], originX + itemWidth * 2 - paint.measureText(axisMarkValueX[0]) / 2, originY - axisTextSize / 2, paint);
		// Label 0 sits under tick 1 and label i under tick 5 * i, so labels mark ticks 1, 5, 10,
		// 15, 20, 25 and 30, each centred on its tick.
		for (int i = 1; i < 7; i++) {
			float textWidth = paint.measureText(axisMarkValueX[i]);
			canvas.drawText(axisMarkValueX[i], originX + itemWidth * (i * 5 + 1) - textWidth / 2, originY - axisTextSize / 2, paint);
		}
	}

	public void setColumnInfo(float[] columnInfo, float maxAxisValueY) {
		// A null array is ignored and the previous data stays. The array is kept by reference, so
		// later edits to it show on the next redraw.
		if (columnInfo != null) {
			this.maxAxisValueY = maxAxisValueY;
			this.columnInfo = columnInfo;
			postInvalidate();
		}
	}

	private void drawColumn(Canvas canvas, Paint paint) {
		if (columnInfo == null || columnInfo.length < 2) {
			return;
		}
		float qpStartX = -1;
		float qpStartY = -1;
		for (int i = 0; i < columnInfo.length - 1; i++) {
			paint.setColor(Color.parseColor("#8fcaea"));
			paint.setStrokeWidth(2f);
			paint.setAntiAlias(true);
			// 绘制折线
			float startX = originX + itemWidth * (i + 2);
			// Height is scaled by the absolute value against maxAxisValueY, so -50 and 50 plot at
			// the same height and only the red colour marks the negative. With axisHeight 330 and
			// a max of 200, a value of 100 sits 165 px above the axis.
			float startY = originY - axisTextSize * 2 - axisHeight * Math.abs(columnInfo[i]) / maxAxisValueY;
			float stopX = originX + itemWidth * (i + 3);
			float stopY = originY - axisTextSize * 2 - axisHeight * Math.abs(columnInfo[i + 1]) / maxAxisValueY;
			// 如果是负数就是红色
			if (columnInfo[i + 1] < 0) {
				paint.setColor(Color.RED);
			}
			canvas.drawLine(startX, startY, stopX, stopY, paint);

			// Picks point position - 1 as the bubble anchor. For the last position no segment
			// starts there, so the else branch runs on every pass and keeps the final segment's
			// end point. A position past the data length leaves the sentinel in place.
			if (position - 1 == i) {
				qpStartX = startX;
				qpStartY = startY;
			} else if (position == columnInfo.length) {
				qpStartX = stopX;
				qpStartY = stopY;
			}

		}

		// -1 is the no-selection sentinel for both coordinates.
		if (qpStartX != -1 && qpStartY != -1) {
			// 绘制数值
			Bitmap bitmapValue = BitmapFactory.decodeResource(getResources(), R.drawable.h_w_qp);
			int srcRightV = bitmapValue.getWidth();
			int srcBotomV = bitmapValue.getHeight();
			Rect srcV = new Rect(0, 0, srcRightV, srcBotomV);
			// The value bubble's bottom edge sits on the point, and its left edge is shifted left
			// by 1.9 / 3.25 of its width; the value text is centred across it.
			Rect dstV = new Rect((int) (qpStartX - srcRightV * 1.9f / 3.25f), (int) qpStartY - srcBotomV, (int) (qpStartX - srcRightV * 1.9f / 3.25f + srcRightV),
					(int) qpStartY);
			canvas.drawBitmap(bitmapValue, srcV, dstV, paint);
			paint.setColor(Color.GRAY);
			paint.setTextSize(axisTextSize);
			float textWidthV = paint.measureText(String.valueOf(columnInfo[position-1]));
			canvas.drawText(String.valueOf(columnInfo[position-1]), qpStartX - srcRightV * 1.9f / 3.25f + srcRightV / 2 - textWidthV / 2, qpStartY
					- srcBotomV + srcBotomV * 2 / 9 + axisTextSize / 2, paint);

			// 绘制第几日
			Bitmap bitmapDay = BitmapFactory.decodeResource(getResources(), R.drawable.h_q_qp_g);
			int srcRightD = bitmapDay.getWidth();
			int srcBotomD = bitmapDay.getHeight();
			Rect srcD = new Rect(0, 0, srcRightD, srcBotomD);
			// The day bubble uses the same horizontal shift and stacks above the value bubble with
			// a 4 px gap. It shows position followed by 日.
			Rect dstD = new Rect((int) (qpStartX - srcRightD * 1.9f / 3.25f), (int) qpStartY - srcBotomD - srcBotomV - 4, (int) (qpStartX - srcRightD * 1.9f / 3.25f
					+ srcRightD), (int) qpStartY - srcBotomV - 4);
			canvas.drawBitmap(bitmapDay, srcD, dstD, paint);
			paint.setColor(Color.parseColor("#ffffff"));
			paint.setTextSize(axisTextSize);
			float textWidthD = paint.measureText(position + "日");
			canvas.drawText(position + "日", qpStartX - srcRightD * 1.9f / 3.25f + srcRightD / 2 - textWidthD / 2, qpStartY - srcBotomV - 4 - srcBotomD / 2 + axisTextSize
					/ 2, paint);

			paint.setColor(Color.parseColor("#e89215"));
			paint.setStrokeWidth(4f);
			paint.setStyle(Paint.Style.FILL);
			// Drawn last so that the 4 px orange dot covers the line at the selected point.
			canvas.drawPoint(qpStartX, qpStartY, paint);
		}
	}

	private void drawAxisScaleMarkValueY(Canvas canvas, Paint paint) {
		paint.setColor(Color.GRAY);
		for (int i = 0; i <= 4; i++) {
			// Labels sit at 0, 1/3, 2/3, 3/3 and 4/3 of maxAxisValueY, so the fifth is above the
			// top. Values of 100 or more are cut down to tens, hundreds or thousands; with a max
			// of 1234 the labels read 0, 410, 820, 1200 and 1600.
			int val = (int) (maxAxisValueY * i / 3);
			if (val >= 100) {
				if (val < 1000) {
					val = val / 10 * 10;
				} else if (val < 10000) {
					val = val / 100 * 100;
				} else {
					val = val / 1000 * 1000;
				}
			}
			canvas.drawText(String.valueOf(val), originX, originY - axisTextSize * 2 - axisHeight * i / 3 - 2, paint);
		}
	}

}
