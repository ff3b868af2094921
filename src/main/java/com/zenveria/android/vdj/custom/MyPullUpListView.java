/*
 * A ListView that listens to its own scrolling: onScroll records whether the last row is visible,
 * and when scrolling comes to rest there the callback asks for more rows. setFinish(true) stops
 * further requests.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 上拉加载的ListView：滑到底部时回调，setFinish(true)后不再回调(已是最后一页)
 */
public class MyPullUpListView extends ListView implements AbsListView.OnScrollListener {

    private MyPullUpListViewCallBack callBack;
    private boolean finish = false;
    private boolean atBottom = false;

    public MyPullUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires each time scrolling stops at the bottom, so repeated stops there give repeated
        // calls until setFinish(true).
        if (scrollState == SCROLL_STATE_IDLE && atBottom && !finish && callBack != null) {
            callBack.scrollBottomState();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first 15, visible 5 and total 20 the last row is on screen; an empty list never
        // counts as the bottom.
        atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    public interface MyPullUpListViewCallBack {
        void scrollBottomState();
    }
}
