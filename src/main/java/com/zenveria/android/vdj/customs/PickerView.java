/*
 * A wheel picker drawn from a list of strings that rotates itself as the user drags. The centre
 * entry, index size/2, is the selection; onTouchEvent moves entries between the ends of the list
 * and keeps only the leftover fraction in mMoveLen, and onDraw lays the items out around the
 * centre shifted by that fraction. On release the offset snaps back and the listener gets the
 * centre text.
 */
package com.zenveria.android.vdj.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：数据循环滚动，正中间(第size/2个)是选中项
 */
public class PickerView extends View {

    /**
     * setData stores the caller's list itself, so dragging rotates that list in place.
     */
    private List<String> mDataList = new ArrayList<String>();
    private onSelectListener mSelectListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One fifth of the view height, set in onSizeChanged; zero before the first layout.
     */
    private float mItemHeight;
    private float mLastDownY;
    /**
     * Drag distance not yet turned into a rotation, kept within about half an item.
     */
    private float mMoveLen = 0;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        mMoveLen = 0;
        invalidate();
    }

    private int selected() {
        // With 7 items the selection is index 3; with 6 items it is index 3 as well.
        return mDataList.size() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f + mMoveLen;
        for (int i = 0; i < mDataList.size(); i++) {
            int offset = i - selected();
            float y = centerY + offset * mItemHeight;
            // Items more than one row beyond the top or bottom edge are skipped.
            if (y < -mItemHeight || y > getHeight() + mItemHeight) {
                continue;
            }
            mPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            mPaint.setTextSize(offset == 0 ? mItemHeight * 0.6f : mItemHeight * 0.45f);
            // Subtracting half of ascent plus descent centres the text vertically on y.
            canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Five rows fit the height, so two items show on each side of the centre.
        mItemHeight = h / 5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // With item height 100, a 70-pixel drag down passes 50, moves the last item to the
                // front and leaves mMoveLen at -30; the guards stop an endless loop when the
                // height is zero or the list is empty.
                while (mItemHeight > 0 && !mDataList.isEmpty() && mMoveLen > mItemHeight / 2) {
                    //向下滑：最后一项移到开头
                    mDataList.add(0, mDataList.remove(mDataList.size() - 1));
                    mMoveLen -= mItemHeight;
                }
                while (mItemHeight > 0 && !mDataList.isEmpty() && mMoveLen < -mItemHeight / 2) {
                    //向上滑：第一项移到末尾
                    mDataList.add(mDataList.remove(0));
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover offset is dropped without animation, snapping the nearest item into
                // the centre.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(selected()));
                }
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
