/*
 * Draws a ring chart of integer slices whose first slice is always centred at the bottom, under a
 * triangle pointer, and lets a tap rotate the chart so that the tapped slice moves there. setData
 * checks and copies the values. ranking() then puts them into drawing order with matching colours
 * and original slot numbers, and onDraw paints the slices clockwise starting from the bottom.
 * onDraw also stores the centre that the touch listener reads, so a tap only maps to a slice after
 * a first draw. On a tap, setPro turns the touch angle into a slice, and ranking(int) rotates
 * every per-slot array and notifies the OnChangeListener.
 */
package com.zenveria.android.vdj.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.mLog;

public class PieChartMoney extends View {

	/**
	 * Colours per drawn slot, kept in the same order as data; ranking() rebuilds them and
	 * ranking(int) rotates them together with data.
	 */
	private int[] roundColorB;
	private int[] roundColorS;
	/**
	 * Palette indexed by original slot, filled from the twelve colour attributes in big/small
	 * pairs, so six slots have colours.
	 */
	private int[] ColorBig = new int[6];
	private int[] ColorSmall = new int[6];
	private Paint paint;
	private float paddingTop;
	private float roundWidth;
	private int[] data;
	private String text;
	private String profit;
	private int max = 100;

	/**
	 * Original 1-based slot number of each drawn slot; position[0] is the value the listener
	 * receives.
	 */
	private int[] position;
	/**
	 * Written by onDraw and read by the touch listener to turn a tap into an angle around the
	 * centre.
	 */
	int cx;
	int cy;
	int centre;
	int radiusSmall;
	float textSize = 24;
	float textSizeb = 24;

	public PieChartMoney(Context context) {
		this(context, null);
	}

	public PieChartMoney(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChartMoney(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PieChart);
		ColorBig[0] = mTypedArray.getColor(
				0, context.getResources().getColor(R.color.pie_big1));
		ColorSmall[0] = mTypedArray.getColor(
				1, context.getResources().getColor(R.color.pie_small1));
		ColorBig[1] = mTypedArray.getColor(
				2, context.getResources().getColor(R.color.pie_big2));
		ColorSmall[1] = mTypedArray.getColor(
				3, context.getResources().getColor(R.color.pie_small2));
		ColorBig[2] = mTypedArray.getColor(
				4, context.getResources().getColor(R.color.pie_big3));
		ColorSmall[2] = mTypedArray.getColor(
				5, context.getResources().getColor(R.color.pie_small3));
		ColorBig[3] = mTypedArray.getColor(
				6, context.getResources().getColor(R.color.pie_big4));
		ColorSmall[3] = mTypedArray.getColor(
				7, context.getResources().getColor(R.color.pie_small4));
		ColorBig[4] = mTypedArray.getColor(
				8, context.getResources().getColor(R.color.pie_big5));
		ColorSmall[4] = mTypedArray.getColor(
				9, context.getResources().getColor(R.color.pie_small5));
		ColorBig[5] = mTypedArray.getColor(
				10, context.getResources().getColor(R.color.pie_big6));
		ColorSmall[5] = mTypedArray.getColor(
				11, context.getResources().getColor(R.color.pie_small6));
		paddingTop = mTypedArray
				.getDimension(13, 10);
		roundWidth = mTypedArray.getDimension(14,
				6);
		text = mTypedArray.getString(12);
		// Both sizes read attribute 15, so the text line and the profit line share one size, with
		// a default of 30.
		textSize = mTypedArray.getDimension(15, 30);
		textSizeb = mTypedArray
				.getDimension(15, 30);
		mTypedArray.recycle();
		
		setOnTouchListener(new OnTouchListener() {
			float x, y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Only the finger lift is handled; with no data the event is left unconsumed.
					if (data == null || data.length < 1) return false;
					float proUp = 0;
					x = event.getX();
					y = event.getY();
					// Each quadrant branch measures the angle clockwise on screen from straight
					// down and adds a quarter of max for each quadrant passed, so proUp is the tap
					// position in the same units as the data, rounded to a whole unit. Example
					// with max 100: a tap level with the centre on the left gives atan(infinity) =
					// pi/2, so 100 * (pi/2) / 2pi = 25.
					if (x <= cx && y >= cy) {
						proUp = (float) Math.rint(max * Math
								.atan((cx - x) / (y - cy)) / 2 / Math.PI);
					} else if (x <= cx && y < cy) {
						proUp = (float) Math.rint(max * Math
								.atan((cy - y) / (cx - x)) / 2 / Math.PI
								+ max / 4.0f);
					} else if (x > cx && y <= cy) {
						proUp = (float) Math.rint(max * Math
								.atan((x - cx) / (cy - y)) / 2 / Math.PI
								+ max / 2.0f);
					} else if (x > cx && y > cy) {
						proUp = (float) Math.rint(max * Math
								.atan((y - cy) / (x - cx)) / 2 / Math.PI
								+ max / 4.0f * 3);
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
	/**
	 * Finds the slice whose range contains pro. Slice 0 spans data[0]/2 on either side of the
	 * bottom, so slice i ends at data[0]/2 + data[1] + ... + data[i] and starts data[i] earlier.
	 * The bounds are strict, so a tap exactly on a border or inside slice 0 leaves the chart as it
	 * is. Example: data [20,30,50] gives slice 1 the range 10..40, so pro 25 gives index 1. A
	 * single-slice chart never rotates.
	 */
	protected void setPro(float pro){
		if(data.length != 1){
			int index = 0;
			for(int i = 1; i < data.length; i++){
				int max = data[0]/2;
				for(int j = 1; j <= i; j++){
					max += data[j];
				}
				if(pro > max-data[i] && pro < max){
				index += i;
				}
			}
			if(index > 0){
				mLog.d("pie", "index:"+index);
				ranking(index);
				postInvalidate();
			}
		}
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null)
			return;

		// drawArc angles start at 3 o'clock and grow clockwise, so 90 is straight down, where the
		// pointer bitmap sits.
		float start = 90;
		int w = this.getWidth();
		int h = this.getHeight();
		cx = w / 2;
		cy = (int) (h + paddingTop) / 2;
		// The radius is the distance from the centre to the nearer edge: the bottom edge when the
		// view is wider, otherwise a side edge.
		centre = (cx > cy) ? h - cy : w - cx;
		radiusSmall = (int) (centre - roundWidth / 2); // 圆环的半径

		float scaleOne = 0;
		for (int i = 0; i < data.length; i++)// 根据数据画扇形
		{
			RectF oval = new RectF(cx - radiusSmall, cy - radiusSmall, cx
					+ radiusSmall, cy + radiusSmall);
			// Integer arithmetic truncates each sweep: data 33 of max 100 gives 11880 / 100 = 118
			// degrees, not 118.8.
			float scale = data[i] * 360 / max;
			if (i == 0) {
				scaleOne = data[i] * 360 / max;
				start = start - scaleOne / 2;
			}
			// The last slice takes whatever is left of 360 degrees after the earlier sweeps, which
			// absorbs the truncation; with a single slice this is a full circle.
			if (i == data.length - 1) {
				scale = 360 - (start - 90 + scaleOne / 2);
			}
			paint.setStrokeWidth(0);
			paint.setColor(roundColorB[i]);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, start, scale, true, paint);
			start += scale;

			// Remaining gap after this slice. After the last slice, any positive gap is painted in
			// the first slice's colour, widened by 0.1 degree so that it overlaps its neighbour.
			scale = 360 - (start - 90 + scaleOne / 2);
			if (i == data.length - 1 && scale > 0) {
				scale = (float) (scale + 0.1);
				paint.setStrokeWidth(0);
				paint.setColor(roundColorB[0]);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawArc(oval, start, scale, true, paint);
			}
		}
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStyle(Paint.Style.FILL);
		// A white disc of three quarters of the radius, painted over the wedges, turns the pie
		// into a ring that holds the two text lines.
		canvas.drawCircle(cx, cy, radiusSmall * 3 / 4, paint);

		// The pointer bitmap is bottom-aligned at the horizontal centre and marks slice 0.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.triangle);
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(cx - bitmap.getWidth() / 2,
				h - bitmap.getHeight(), cx + bitmap.getWidth() / 2, h);
		canvas.drawBitmap(bitmap, src, dst, paint);

		paint.setColor(Color.parseColor("#c4c4c4"));
		paint.setTextSize(textSize);
		float textWidth = paint.measureText(text);
		// text is drawn above the centre and profit below it.
		canvas.drawText(text, cx - textWidth / 2, cy - (textSize / 2), paint);
		paint.setTextSize(textSizeb);
		float textWidthb = paint.measureText(profit);
		canvas.drawText(profit, cx - textWidthb / 2, cy + (textSizeb / 2)+4,
				paint);
	}

	/**
	 * Rotates data, colours and slot numbers left by index, so the tapped slice becomes slot 0 and
	 * is drawn under the pointer. Example: [a,b,c,d] with index 2 becomes [c,d,a,b].
	 * mOnChangeListener is called without a check, so a listener must be set before a tap can
	 * rotate the chart.
	 */
	private void ranking(int index) {
		int[] dataRanking = new int[data.length];
		int[] bRanking = new int[data.length];
		int[] sRanking = new int[data.length];
		int[] pRanking = new int[data.length];
		int i;
		for (i = 0; i < data.length - index; i++) {
			dataRanking[i] = data[index + i];
			bRanking[i] = roundColorB[index + i];
			sRanking[i] = roundColorS[index + i];
			pRanking[i] = position[index + i];
		}
		// Wraps the first index entries around to the tail.
		for (i = data.length - index; i < data.length; i++) {
			dataRanking[i] = data[i - data.length + index];
			bRanking[i] = roundColorB[i - data.length + index];
			sRanking[i] = roundColorS[i - data.length + index];
			pRanking[i] = position[i - data.length + index];
		}
		data = dataRanking;
		roundColorB = bRanking;
		roundColorS = sRanking;
		position = pRanking;
		mOnChangeListener.onPieChartChange(position[0]);
		mLog.d("pie", "position:"+position[0]);
	}
	/**
	 * Builds colours and slot numbers for the current data. Four, five or six values are reordered
	 * so that the original slots are interleaved around the ring, and position records which
	 * original slot each drawn slot came from. Up to three values keep their order.
	 */
	private void ranking() {
		roundColorB = new int[data.length];
		roundColorS = new int[data.length];
		position = new int[data.length];
		if (data.length < 4) {
			for (int i = 0; i < data.length; i++) {
				roundColorB[i] = ColorBig[i];
				roundColorS[i] = ColorSmall[i];
				position[i] = i + 1;
			}
		} else if (data.length == 4) {
			// 1234重新排列成1324
			int t = data[1];
			data[1] = data[2];
			data[2] = t;
			roundColorB[0] = ColorBig[0];
			roundColorB[1] = ColorBig[2];
			roundColorB[2] = ColorBig[1];
			roundColorB[3] = ColorBig[3];
			roundColorS[0] = ColorSmall[0];
			roundColorS[1] = ColorSmall[2];
			roundColorS[2] = ColorSmall[1];
			roundColorS[3] = ColorSmall[3];
			position[0] = 1;
			position[1] = 3;
			position[2] = 2;
			position[3] = 4;
		} else if (data.length == 5) {
			// 12345重新排列成14235
			int s = data[2];
			data[2] = data[1];
			data[1] = data[3];
			data[3] = s;
			roundColorB[0] = ColorBig[0];
			roundColorB[1] = ColorBig[3];
			roundColorB[2] = ColorBig[1];
			roundColorB[3] = ColorBig[2];
			roundColorB[4] = ColorBig[4];
			roundColorS[0] = ColorSmall[0];
			roundColorS[1] = ColorSmall[3];
			roundColorS[2] = ColorSmall[1];
			roundColorS[3] = ColorSmall[2];
			roundColorS[4] = ColorSmall[4];
			position[0] = 1;
			position[1] = 4;
			position[2] = 2;
			position[3] = 3;
			position[4] = 5;

		} else if (data.length == 6) {
			// 123456重新排列成142635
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
			roundColorS[0] = ColorSmall[0];
			roundColorS[1] = ColorSmall[3];
			roundColorS[2] = ColorSmall[1];
			roundColorS[3] = ColorSmall[5];
			roundColorS[4] = ColorSmall[2];
			roundColorS[5] = ColorSmall[4];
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
	 * Returns silently, leaving the chart unchanged, when data is null, max is negative, any value
	 * is outside 1..max, or fewer than five values don't sum exactly to max. The values are
	 * copied, so ranking's reordering never touches the caller's array.
	 */
	public void setData(int max, int[] data, String profit) {
		if (data == null)
			return;
		if (max < 0)
			return;
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			int index = data[i];
			if (index <= 0 || index > max)
				return;
			sum += data[i];
		}
		if(data.length < 5)
		{
			if(sum != max) return;
		}
		this.max = max;
		this.data = data.clone();
		this.profit = profit;
		// Five values summing below max get a sixth slice holding the remainder: max 100 with
		// [10,20,30,15,5] (sum 80) gains a slice of 20.
		if (data.length == 5 && sum < max) {
			int[] newData = new int[6];
			for (int i = 0; i < data.length; i++) {
				newData[0] = data[0];
				newData[1] = data[1];
				newData[2] = data[2];
				newData[3] = data[3];
				newData[4] = data[4];
				newData[5] = max - sum;
			}
			this.data = newData;
		}
		// ranking must run after data is final, because it sizes the colour and position arrays
		// from data.length and onDraw indexes them per slice.
		ranking();
		postInvalidate();
		
	}
	/**
	 * Receives the original 1-based slot number of the slice rotated under the pointer.
	 */
	public interface OnChangeListener  
	{  
	    public void onPieChartChange(int position);  
	}


	private OnChangeListener mOnChangeListener;
	public void setOnChangeListener(OnChangeListener onChangeListener)  
	{  
	    mOnChangeListener = onChangeListener;  
	} 
}
