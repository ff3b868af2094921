/*
 * A vertical strip of A to Z and "#" that the user drags over. dispatchTouchEvent maps the
 * finger's height to a letter, tells the listener, shows it in an optional TextView and stores it
 * in choose, which onDraw uses for the highlight; lifting the finger clears both.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：触摸的字母通知监听，并显示在给定的TextView里
 */
public class SideBar extends View {

    /**
     * The order here is both the drawn order and the index that touch mapping returns.
     */
    public static final String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the letter under the finger, or -1 when none is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each of the 27 entries gets an equal slice of the height, and the text is 70% of a slice
        // tall.
        float singleHeight = getHeight() / (float) b.length;
        paint.setTextSize(singleHeight * 0.7f);
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            float xPos = getWidth() / 2f - paint.measureText(b[i]) / 2;
            // The baseline sits 20% of a slice above the slice's bottom; with 20-pixel slices the
            // third letter is drawn at y 56.
            canvas.drawText(b[i], xPos, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Height 540 and y 100 give 100/540*27 = 5, the letter "F"; a finger below the strip gives
        // 27 or more and the range check ignores it.
        int c = (int) (event.getY() / getHeight() * b.length);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < b.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(b[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
        }
        // Redraws after every event so the highlight follows choose.
        invalidate();
        // Returning true keeps the whole gesture on this view even when the finger leaves it.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
