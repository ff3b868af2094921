// Replacement for the SwipeListView library (not served): a ListView whose rows are a FrameLayout
// with the back view first and the front view on top. Swiping a row to the left opens it: the front
// view slides left by the offset and shows the back view; swiping right closes it. Taps on a closed
// row, openings and dismissals are reported to the BaseSwipeListViewListener.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

    private BaseSwipeListViewListener listener;
    private final Set<Integer> opened = new HashSet<Integer>();
    private float offsetLeft;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private final int touchSlop;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClickFrontView(position);
                }
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /** How far the front view slides left when its row opens. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /**
     * The front view is taken as the row's second child, unlike the library, which finds the front
     * and back views by the ids given in its swipeFrontView and swipeBackView attributes.
     */
    private static View front(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? ((ViewGroup) row).getChildAt(1) : null;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        applyOffsets();
    }

    private void applyOffsets() {
        for (int i = 0; i < getChildCount(); i++) {
            View front = front(getChildAt(i));
            if (front != null) {
                front.setTranslationX(opened.contains(getFirstVisiblePosition() + i) ? -offsetLeft : 0);
            }
        }
    }

    /**
     * The row opens at once by setting its translation, with no animation, unlike the library's
     * openAnimate, which animates the front view sliding over.
     */
    public void openAnimate(int position) {
        if (listener != null) {
            listener.onStartOpen(position, 0, false);
        }
        opened.add(position);
        applyOffsets();
        if (listener != null) {
            listener.onOpened(position, false);
        }
    }

    public void closeAnimate(int position) {
        opened.remove(position);
        applyOffsets();
    }

    public void closeOpenedItems() {
        opened.clear();
        applyOffsets();
    }

    /** Closes every opened row but the one at position. */
    public void closeOpenedItems(int position) {
        boolean keep = opened.contains(position);
        opened.clear();
        if (keep) {
            opened.add(position);
        }
        applyOffsets();
    }

    /**
     * Every opened row closes and onDismiss is sent at once, with no animation, whereas the
     * library animates the row away before it reports the dismissal.
     */
    public void dismiss(int position) {
        opened.clear();
        if (listener != null) {
            listener.onDismiss(new int[]{position});
        }
        applyOffsets();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && isSwipe(ev)) {
            swiping = true;
        }
        if (swiping) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                swiping = false;
                if (ev.getX() < downX) {
                    openAnimate(downPosition);
                } else {
                    closeAnimate(downPosition);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
