/*
 * Draws a bar chart of up to seven values, with weekday labels under the bars and value labels on
 * the left. setColumnInfo supplies the values and the top of the scale and triggers a redraw.
 * onMeasure derives the layout geometry that every draw step and the touch handler share. Lifting
 * a finger over a column selects it through the 1-based position field. The next draw then colours
 * that column's label and shows its value in a bubble above the bar.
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

public class BarGraphView extends View {
	/**
	 * originX is a fixed 30 px margin. originY sits at 90% of the view height, and the bars stand
	 * on a baseline two text heights above it.
	 */
	private int originX, originY;
	private int width, height;
	private int paddingTop = 20;
	private int viewHeight, viewWidth;
	float[] columnInfo;
	float itemWidth;
	float axisTextSize;
	private Paint paint;
	private float maxAxisValueY;
	private String[] week;
	/**
	 * Selected column, 1-based; -1 means none is selected.
	 */
	int position = -1;

	public BarGraphView(Context context) {
		this(context, null);
	}

	public BarGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("Recycle")
	public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		week = context.getResources().getStringArray(R.array.week2);
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.BarGraphView);
		// Reads the first attribute of the BarGraphView styleable and falls back to 30 px; this
		// size also sets how far the baseline sits above originY.
		axisTextSize = array.getDimension(0, 30);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if (columnInfo == null) {
						return false;
					}
					float x = event.getX();

					// Select the column whose touch area contains x
					for (int i = 0; i < columnInfo.length; i++) {
						// Column i's touch band spans from one item width left of its bar to the
						// bar's right edge. With itemWidth 28, column 0 covers 58 to 114. A
						// release outside every band keeps the current selection.
						float left = originX + itemWidth * (i * 2 + 1);
						float right = originX + itemWidth * (i * 2 + 3);
						if (x > left && x < right) {
							position = i + 1;
							postInvalidate();
						}
					}
					return true;

				default:
					break;
				}
				// Returning true for ACTION_DOWN keeps the later events of the gesture, including
				// ACTION_UP, coming to this listener.
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		originX = 30;
		originY = viewHeight * 9 / 10;
		width = viewWidth - originX * 2;
		height = (originY - paddingTop) * 3 / 4;
		// width is an int, so this divides as integers; a 480 px view gives width 420 and
		// itemWidth 28.
		itemWidth = width / 15;
		mLog.d(TAG, "width:" + width + ",height:" + height);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn, not even the axis, until values have been set.
		if (columnInfo == null) {
			return;
		}
		super.onDraw(canvas);

		drawAxisX(canvas, paint);
		drawAxisScaleMarkValueX(canvas, paint);
		drawColumn(canvas, paint);
		drawAxisScaleMarkValueY(canvas, paint);
	}

	private static final String TAG = "BarGraphView";

	private void drawAxisX(Canvas canvas, Paint paint) {
		paint.setColor(Color.parseColor("#8fcaea"));
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		canvas.drawLine(originX - 0, originY - axisTextSize * 2, originX
				+ width, originY - axisTextSize * 2, paint);
	}

	private void drawAxisScaleMarkValueX(Canvas canvas, Paint paint) {
		paint.setTextSize(axisTextSize);
		for (int i = 1; i <= 7; i++) {
			if (i > columnInfo.length) {
				paint.setColor(Color.parseColor("#f7f6f6"));
			} else if (i == position) {
				paint.setColor(Color.parseColor("#e89215"));
			} else {
				paint.setColor(Color.GRAY);
			}
			// Label i is placed at the left edge of bar i-1, since bar i-1 starts at originX +
			// itemWidth * 2i. All seven labels are drawn, and the days beyond the value count are
			// shown in a pale colour.
			canvas.drawText(week[i - 1], (itemWidth * 2) * i + originX, originY
					- axisTextSize / 2, paint);
		}
	}

	/**
	 * A null array is ignored and the old chart stays. The array is kept by reference, so edits to
	 * it show up on the next redraw.
	 */
	public void setColumnInfo(float[] columnInfo, float maxAxisValueY) {
		if (columnInfo == null) {
			return;
		}
		this.maxAxisValueY = maxAxisValueY;
		this.columnInfo = columnInfo;
		postInvalidate();
	}

	private void drawColumn(Canvas canvas, Paint paint) {
		if (columnInfo == null) {
			return;
		}
		for (int i = 0; i < columnInfo.length; i++) {

			// The bar height is proportional to the absolute value. With height 255 and text size
			// 30, the usable span is 195 px, so a value of half the maximum rises 97.5 px above
			// the baseline.
			float leftTopY = originY - axisTextSize * 2
					- (height - axisTextSize * 2)
					* Math.abs(columnInfo[i]) / maxAxisValueY;
			float left = originX + itemWidth * (i * 2 + 2);
			float right = originX + itemWidth * (i * 2 + 3) + itemWidth / 10;
			float bottom = originY - axisTextSize * 2;
			if (columnInfo[i] > 0) {
				paint.setColor(Color.parseColor("#8fcaea"));
				canvas.drawRect(left, leftTopY, right, bottom, paint);
			} else if (columnInfo[i] < 0) {
				paint.setColor(Color.RED);
				canvas.drawRect(left, leftTopY, right, bottom, paint);
			} else {
				// A zero value draws no bar but puts the top at the baseline, so a selected zero
				// still gets its bubble on the axis.
				leftTopY = originY - axisTextSize * 2;
				
			}

			// Draw the value bubble above the selected column
			if (position == i + 1) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.h_w_qp);
				int srcRight = bitmap.getWidth();
				int srcBotom = bitmap.getHeight();
				Rect src = new Rect(0, 0, srcRight, srcBotom);
				// The bubble keeps its bitmap size, starts one item width left of the bar and ends
				// at the bar's top. The text is centred horizontally in it, with its baseline 2/9
				// of the bubble height plus half a text height below the bubble's top.
				Rect dest = new Rect((int) (left - itemWidth),
						(int) leftTopY - srcBotom,
						(int) (left - itemWidth + srcRight), (int) leftTopY);
				
				canvas.drawBitmap(bitmap, src, dest, paint);
				paint.setColor(Color.GRAY);
				paint.setTextSize(axisTextSize);
				float textWidth = paint.measureText(String
						.valueOf(columnInfo[i]));
				canvas.drawText(String.valueOf(columnInfo[i]),
						left - itemWidth + srcRight / 2 - textWidth / 2,
						leftTopY - srcBotom + srcBotom * 2 / 9 + axisTextSize
								/ 2, paint);
			}

			mLog.d(TAG, "left:" + left + ",t:" + leftTopY + ",r:" + (i * 2 + 3)
					* right + ",b:" + bottom);
		}
	}

	private void drawAxisScaleMarkValueY(Canvas canvas, Paint paint) {
		paint.setColor(Color.GRAY);
		for (int i = 0; i <= 4; i++) {
			// Labels go in thirds of the maximum, and i = 4 adds one step above it. Values from
			// 100 up are rounded down: with a maximum of 1000, the labels read 0, 330, 660, 1000
			// and 1300.
			int val = (int) (maxAxisValueY * i / 3f);
			if (val >= 100) {
				if (val < 1000) {
					val = val / 10 * 10;
				} else if (val < 10000) {
					val = val / 100 * 100;
				} else {
					val = val / 1000 * 1000;
				}
			}
			canvas.drawText(String.valueOf(val), originX, originY - axisTextSize
					* 2 - (height - axisTextSize * 2) * i / 3 - 2, paint);
		}
	}
}
