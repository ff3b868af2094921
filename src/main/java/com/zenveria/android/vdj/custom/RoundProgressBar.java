/*
 * Draws a filled circle with a progress arc, a caption above the centre, the current value in bold
 * in the middle, an optional yuan label beside the circle, and a bitmap hung below the circle on a
 * vertical line. setProgress keeps the raw value for display and a copy clamped to 0..max for the
 * arc, then requests a redraw that onDraw renders. The three-argument constructor reads attributes
 * from the RoundProgressBar styleable by index. The style attribute picks an outline arc starting
 * at the top or a filled wedge starting at 3 o'clock.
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
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zenveria.android.vdj.R;

/**
 * max 最大进度
 * progress 当前进度
 * roundColor 外圈圆颜色
 * roundProgressColor 进度颜色
 * style 画大小圈类型，为实心圈
 *
 * roundWidth 外圈粗细
 * paddingTop 控件可用距离顶部的距离
 *
 * textColor 字体颜色
 * text 字体内容
 * textSize  字体大小
 * textIsDisplayable 内容是否可用
 *
 * textYuanColor 钱币大小颜色
 * yuan 钱币大小
 */
public class RoundProgressBar extends View {
    private Paint paint = new Paint();
    /**
     * 当前进度
     */
    private float progress;
    /**
     * 最大进度
     */
    private int max;
    /**
     * Value shown as text; unlike progress it is not clamped, so out-of-range input is still
     * displayed.
     */
    private float number;
    /**
     * 圆环的颜色
     */
    private int roundColor;
     /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;

    private float paddingTop;
    /**
     * 圈内上方的文字
     */
    private String text;
    /**
     * 字体颜色
     */
    private int textColor;
    /**
     * 字体大小
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 进度的风格：空心或实心
     */
    public static final int STROKE = 0;
    /**
     * Possible values of style. style defaults to FILL (attribute 13, default 1), and any other
     * value draws no arc.
     */
    public static final int FILL = 1;
    private String yuan;
    private int textYuanColor;
    private int numberColor;
    private float numberSize;
    private int style;
    private boolean textIsDisplayable;
    public RoundProgressBar(Context context)
    {
        this(context, null);
    }
    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = mTypedArray.getColor(0,  context.getResources().getColor(R.color.main_log_green));
        roundProgressColor = mTypedArray.getColor(1, context.getResources().getColor(R.color.round_progress));
        yuan = mTypedArray.getString(3);
        textYuanColor = mTypedArray.getColor(4, Color.GRAY);
        text = mTypedArray.getString(5);
        textColor = mTypedArray.getColor(6, Color.WHITE);
        textSize = mTypedArray.getDimension(7, 15);
        numberColor = mTypedArray.getColor(8, Color.WHITE);
        numberSize = mTypedArray.getDimension(9, 30);
        roundWidth = mTypedArray.getDimension(2, 5);
        paddingTop = mTypedArray.getDimension(10, 10);
        // The maximum defaults to 500 when the attribute is absent.
        max = mTypedArray.getInteger(11, 500);
        textIsDisplayable = mTypedArray.getBoolean(12, true);
        style = mTypedArray.getInt(13, 1);
        mTypedArray.recycle();
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int cx = getWidth() / 2; //获取圆心坐标
        // The geometry depends on the height only. With height 400 and paddingTop 10, the usable
        // height is 380, the centre y is 380 / 4 + 10 = 105, and with roundWidth 5 the radius is
        // 102. The width only supplies the horizontal centre.
        float availableHeight = getHeight() - paddingTop * 2; //控件可以用的高度
        int centre = (int) (availableHeight / 4 + paddingTop);
        int radius = (int) (centre - roundWidth / 2); //圆环的半径
        /**
         * 画出最外层的大圆环
         */
        paint.setColor(roundColor); //设置圆环的颜色
        // The base circle is filled, so roundWidth only changes its radius here and draws no
        // visible ring.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(cx, centre, radius, paint); //画出圆环
        /**
         * 画圈内的字
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT); //设置字体
        if (textIsDisplayable && text != null) {
            float textWidth = paint.measureText(text); //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            // The caption baseline is half the centre height plus one text size, which places it
            // in the upper part of the circle.
            canvas.drawText(text, cx - textWidth / 2, centre / 2 + textSize, paint); //画出圈内的字
        }
        /**
         * 画矩形中 钱币大小的字
         */
        paint.setStrokeWidth(0);
        paint.setColor(textYuanColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT); //设置字体
        if (textIsDisplayable && text != null && yuan != null) {
            // The yuan label uses textSize but sits one numberSize below the centre, starting at
            // the circle's right edge.
            canvas.drawText(yuan, cx + radius, centre + numberSize, paint); //画出钱币大小的字
        }


        /**
         * 画圈的下面矩形
         */
        Bitmap bitmap;
        Rect src;
        Rect dst;

        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.yun);
        src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap's top is five thirds of a radius below the centre: radius 102 and centre 105
        // put it at 170 + 105 = 275, and the line drawn next runs from the circle's bottom at 207
        // down to that same 275.
        dst = new Rect(cx - bitmap.getWidth() / 2, radius * 5 / 3 + centre,
                    bitmap.getWidth() / 2 + cx, radius * 5 / 3 + centre + bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, dst, paint);
        /**
         * 画圆与矩形之间的直线
         */
        paint.setStrokeWidth(1);
        paint.setColor(roundColor);
        canvas.drawLine(cx, centre + radius, cx, radius * 5 / 3 + centre, paint);

        /**
         * 画圈内的数字
         */

        //粗体字
        paint.setStrokeWidth(0);
        paint.setColor(numberColor);
        paint.setTextSize(numberSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        // number is a float, so it prints with a decimal part, for example 250.0.
        float numberWidth = paint.measureText("" + number); //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if (textIsDisplayable) {
            canvas.drawText("" + number, cx - numberWidth / 2, centre + numberSize / 2, paint); //画出圈内的数字
        }
        /**
         * 画圆弧 ，画圆环的进度
         */
        //设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(roundProgressColor);  //设置进度的颜色
        RectF oval = new RectF(cx - radius, centre - radius, cx + radius, centre + radius);
        switch (style)
        {
            case STROKE:
            {
                paint.setStyle(Paint.Style.STROKE);
                // The stroke style sweeps clockwise from 12 o'clock by the progress share of 360:
                // progress 125 of max 500 gives 90 degrees.
                canvas.drawArc(oval, 270, 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            }
            case FILL:
            {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The fill style draws a wedge to the centre starting at 3 o'clock, and is skipped
                // at zero progress.
                if(progress != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
            }
        }
    }
    public synchronized int getMax()
    {
        return max;
    }
    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max)
    {
        // Zero is accepted. A new max neither re-clamps the stored progress nor redraws.
        if(max < 0)
        {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized float getProgress()
    {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(float progress)
    {
        // Example with max 500: setProgress(620) shows 620 but draws a full arc, and
        // setProgress(-3) shows -3 with no arc.
        if (progress < 0)
        {
            this.number = progress;
            this.progress = 0;
            postInvalidate();
        }
        else
        {
            if (progress > max)
            {
                this.number = progress;
                this.progress = max;
                postInvalidate();
                return;
            }
            // Always true when reached. Setting the same value still redraws.
            if (progress <= max)
            {
                this.number = progress;
                this.progress = progress;
                postInvalidate();
            }
        }

    }

    public int getCricleColor()
    {
        return roundColor;
    }

    /**
     * This and the other colour and size setters only store the value; the change appears at the
     * next redraw.
     */
    public void setCricleColor(int cricleColor)
    {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor()
    {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor)
    {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor()
    {
        return textColor;
    }


    public void setText(String text)
    {
        this.text = text;
    }
    public String getText()
    {
        return text;
    }
    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    public float getRoundWidth()
    {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth)
    {
        this.roundWidth = roundWidth;
    }
}
