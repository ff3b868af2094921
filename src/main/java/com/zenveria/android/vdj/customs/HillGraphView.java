/*
 * Draws a filled "hill" area chart of up to twelve values over an x axis labelled 1 to 12, with
 * rounded y-axis value labels and a bubble for a tapped slot. setColumnInfo stores the values and
 * the maximum, then requests a redraw. onMeasure derives the origin, axis sizes and slot width
 * from the view size. onDraw paints the axis, both label rows and the filled path in that order,
 * all with one shared Paint. A tap stores a 1-based slot in position, which the x labels and the
 * bubble drawing then read. Nothing is drawn until at least two values are set.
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
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.mLog;

@SuppressLint("Recycle")
public class HillGraphView extends View {
    private static final String tag = "HillGraphView";
    /**
     * Top margin in pixels, kept free when axisHeight is derived.
     */
    private int paddingTop = 40;
    /**
     * Read from the first LineGraphView attribute, defaulting to 30. It sets the text size and
     * also lifts the baseline, which sits at originY - 2 * axisTextSize.
     */
    float axisTextSize;

    //x轴刻度数目
    private int AxisScaleMarkNumber = 12;


    private int originX;// X轴原点坐标
    private int originY;// Y轴原点坐标
    private int axisWidth;// x轴宽度
    private int axisHeight;// y轴高度

    //试图宽高
    private int viewHeight;
    private int viewWidth;


    float itemWidth;//两刻度间隔

    /**
     * Value that reaches the full axisHeight above the baseline.
     */
    private float maxAxisValueY;
    /**
     * One value per slot; index i is drawn at slot i + 1.
     */
    float[] columnInfo;

    /**
     * 1-based selected slot, or -1 for none; column position - 1 gets the bubble and label
     * position turns orange.
     */
    int position = -1;

    private Paint paint = new Paint();

    /**
     * Reused across draws; drawColumn resets it before rebuilding.
     */
    Path path;

    public HillGraphView(Context context) {
        this(context, null);
    }

    public HillGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造。
     */
    public HillGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        path = new Path();
        // 设置自定义字体大小
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LineGraphView);

        axisTextSize = array.getDimension(0, 30);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Returning false here ignores the tap when there is no chart.
                        if (columnInfo == null || columnInfo.length < 2)return false;
                        float x = event.getX();
                        for (int j = 0; j < columnInfo.length; j++) {
                            // The hit span for index j runs from that column's x to the next slot,
                            // so a tap just right of a column selects it.
                            float left = originX + itemWidth * (j + 1);
                            float right = originX + itemWidth * (j + 2);
                            if (x > left && x < right) {
                                position = j + 1;
                                postInvalidate();
                            }
                        }

                        break;
                }
                // Returning true on ACTION_DOWN is what lets this listener receive the later
                // ACTION_UP.
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Raw spec sizes are used whatever the measure mode.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        originX = 30;
        originY = (viewHeight * 9 / 10);
        axisWidth = (viewWidth - originX * 2);
        // Example: a 720x400 view with text size 30 gives originY 360, axisWidth 660, and
        // axisHeight (int)((360 - 40 - 60) * 0.75) = 195.
        axisHeight = (int) ((originY - paddingTop - axisTextSize * 2) * 3f / 4);
        // Integer division, so 660 / 12 gives 55 with no fraction.
        itemWidth = axisWidth / AxisScaleMarkNumber;
        mLog.d(tag, "width:" + axisWidth + ",height:" + axisHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (columnInfo == null || columnInfo.length < 2)return;

        // Order matters: the y labels never set a text size, so they use the one set while drawing
        // the x labels; the path is drawn last so it covers nothing drawn later.
        drawAxisX(canvas, paint);
        drawAxisScaleMarkValueX(canvas, paint);
        drawAxisScaleMarkValueY(canvas, paint);
        drawColumn(canvas, paint);
    }

    /**
     * 画x轴。
     *
     * @param paint
     */
    private void drawAxisX(Canvas canvas, Paint paint) {
        // 画笔颜色设置
        paint.setColor(Color.parseColor("#8fcaea"));
        // 画笔宽度设置
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        canvas.drawLine(originX, originY - (axisTextSize * 2), originX + axisWidth, originY - (axisTextSize * 2), paint);
    }


    /**
     * 画x轴刻度数值。
     *
     * @param canvas
     * @param paint
     */
    private void drawAxisScaleMarkValueX(Canvas canvas, Paint paint) {
        paint.setTextSize(axisTextSize);
        paint.setAntiAlias(true);
        // All twelve labels are drawn even with fewer values; slots past the data are drawn
        // near-white.
        for (int i = 1; i <= 12; i++) {
            if (i > columnInfo.length) {
                // 画笔颜色设置
                paint.setColor(Color.parseColor("#f7f6f6"));
            }else if (i == position){
                paint.setColor(Color.parseColor("#e89215"));
            } else {
                // 画笔颜色设置
                paint.setColor(Color.GRAY);
            }
            float textWidth = paint.measureText(String.valueOf(i));
            // Label i is centred on originX + itemWidth * i, the same x as value index i - 1, and
            // drawn below the baseline.
            canvas.drawText(String.valueOf(i), originX + itemWidth * i - textWidth / 2, originY - axisTextSize / 2, paint);
        }
    }

    public void setColumnInfo(float[] columnInfo, float maxAxisValueY) {
        // A null array is ignored and the previous data stays.
        if (columnInfo == null)return;
        this.maxAxisValueY = maxAxisValueY;
        this.columnInfo = columnInfo;
        postInvalidate();
    }

    /**
     * 绘制山形图及选中月份的气泡
     * @param canvas
     * @param paint
     */
    private void drawColumn(Canvas canvas, Paint paint) {
        if (columnInfo == null || columnInfo.length < 2) return;

        float qpStartX = -1;
        float qpStartY = -1;
        for (int i = 0; i < columnInfo.length; i++) {
            float startX = originX + itemWidth * (i + 1);
            // Example with the sizes above: a value of 50 with a maximum of 100 gives 300 - 195 *
            // 0.5 = 202.5.
            float startY = originY - (axisTextSize * 2) - axisHeight * columnInfo[i] / maxAxisValueY;

            // Zero or negative values lie on the baseline instead of dipping below it.
            if (columnInfo[i] <= 0) {
                startY = originY - (axisTextSize * 2);//数值不大于0时贴在x轴上
            }

            // The outline starts on the baseline under the first column, rises through each value,
            // then drops to the baseline at the last column; close() adds the bottom edge.
            if (i == 0) {
                path.reset();
                path.moveTo(startX, originY - (axisTextSize * 2));
                path.lineTo(startX, startY);
            } else if (i < columnInfo.length - 1) {
                path.lineTo(startX, startY);
            } else if(i == columnInfo.length - 1) {
                path.lineTo(startX, startY);
                path.lineTo(startX, originY - (axisTextSize * 2));
            }

            // Records the selected point; the -1 sentinels remain if position is outside the
            // current data, and then no bubble is drawn.
            if (position - 1 == i) {
                qpStartX = startX;
                qpStartY = startY;
            }

        }
        path.close();
        // 画笔颜色设置
        paint.setColor(Color.parseColor("#8fcaea"));
        // 画笔宽度设置
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        if (qpStartX != -1 && qpStartY != -1) {

            Bitmap bitmapValue = BitmapFactory.decodeResource(getResources(), R.drawable.h_w_qp);
            int srcRightV = bitmapValue.getWidth();
            int srcBotomV = bitmapValue.getHeight();
            Rect srcV = new Rect(0, 0, srcRightV, srcBotomV);
            // The value bubble's bottom edge sits on the point, with its left edge 1.9/3.25 (about
            // 58%) of its width to the left of the point.
            Rect dstV = new Rect((int) (qpStartX - srcRightV * 1.9f / 3.25f), (int) (qpStartY) - srcBotomV
                    , (int) (qpStartX - srcRightV * 1.9f / 3.25f + srcRightV), (int) qpStartY);
            canvas.drawBitmap(bitmapValue, srcV, dstV, paint);

            paint.setColor(Color.GRAY);
            paint.setTextSize(axisTextSize);
            float textWidthV = paint.measureText(String.valueOf(columnInfo[position - 1]));
            // Centres the value text horizontally in the bubble, with the baseline set 2/9 of the
            // bubble height down plus half the text size.
            canvas.drawText(String.valueOf(columnInfo[position - 1]), qpStartX - srcRightV * 1.9f / 3.25f + srcRightV / 2 - textWidthV / 2,
                    qpStartY - srcBotomV + srcBotomV * 2 / 9 + axisTextSize / 2, paint);


            Bitmap bitmapDay = BitmapFactory.decodeResource(getResources(), R.drawable.h_q_qp_g);
            int srcRightD = bitmapDay.getWidth();
            int srcBotomD = bitmapDay.getHeight();
            Rect srcD = new Rect(0, 0, srcRightD, srcBotomD);
            // The month bubble stacks directly above the value bubble with a 4-pixel gap, using
            // the same horizontal offset ratio.
            Rect dstD = new Rect((int) (qpStartX - srcRightD * 1.9f / 3.25f), (int) qpStartY - srcBotomD - srcBotomV - 4
                    , (int) (qpStartX - srcRightD * 1.9f / 3.25f + srcRightD), (int) qpStartY - srcBotomV - 4);
            canvas.drawBitmap(bitmapDay, srcD, dstD, paint);

            paint.setColor(Color.parseColor("#ffffff"));
            paint.setTextSize(axisTextSize);
            float textWidthD = paint.measureText(position + "月");
            canvas.drawText(position + "月", qpStartX - srcRightD * 1.9f / 3.25f + srcRightD / 2 - textWidthD / 2,
                    qpStartY - srcBotomV - 4 - srcBotomD / 2 + axisTextSize / 2, paint);


            paint.setColor(Color.parseColor("#e89215"));
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.FILL);
            // Marks the selected point with a 4-pixel orange dot on top of the bubbles.
            canvas.drawPoint(qpStartX, qpStartY, paint);
        }
    }

    /**
     * 画y轴刻度值
     *
     * @param canvas
     * @param paint
     */
    private void drawAxisScaleMarkValueY(Canvas canvas, Paint paint) {
        // 画笔颜色设置
        paint.setColor(Color.GRAY);
        for (int i = 0; i <= 4; i++) {
            // Five labels at i/3 of the maximum, so the top label reads 4/3 of maxAxisValueY and
            // is placed at 4/3 of axisHeight.
            int val = (int) (maxAxisValueY * i / 3);
            // Rounds down for display: values from 100 to 999 to tens, below 10000 to hundreds,
            // else to thousands; for example a maximum of 800 gives 266, shown as 260.
            if (val >= 100) {
                if (val < 1000) {
                    val = val / 10 * 10;
                }else if (val < 10000){
                    val = val / 100 * 100;
                }else{
                    val = val / 1000 * 1000;
                }
            }
            canvas.drawText(String.valueOf(val), originX,
                    originY - (axisTextSize * 2) - (axisHeight * i / 3) - 2, paint);
        }
    }

}
