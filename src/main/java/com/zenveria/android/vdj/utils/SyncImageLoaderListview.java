/*
 * Each loadImage call starts its own thread. That thread waits on the shared lock object while
 * locked is set, then skips the row if its position is outside the current load window. Otherwise
 * it downloads the image through SyncImageLoader and posts the result to a Handler on the main
 * looper, so listener callbacks always run on the main thread. lock() holds every pending download
 * until unlock() wakes them all.
 */
package com.zenveria.android.vdj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 列表行图片异步加载：按URL在后台线程下载，结果在主线程回调；
 * 列表滚动时lock()暂停，unlock()后只加载setLoadLimit给出的可见行
 */
public class SyncImageLoaderListview {

    private final Object lock = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean locked = false;
    /**
     * The window starts as 0 to Integer.MAX_VALUE, so every row loads until setLoadLimit is
     * called.
     */
    private int startLoadLimit = 0;
    private int stopLoadLimit = Integer.MAX_VALUE;

    public interface OnImageLoadListener {
        void onImageLoad(Integer position, Drawable drawable, Integer index);

        void onError(Integer position);
    }

    public void setLoadLimit(int start, int end) {
        // An inverted range is ignored, and the previous window is kept.
        if (start > end) {
            return;
        }
        startLoadLimit = start;
        stopLoadLimit = end;
    }

    public void lock() {
        synchronized (lock) {
            locked = true;
        }
    }

    public void unlock() {
        synchronized (lock) {
            locked = false;
            // notifyAll wakes every waiting thread, and each thread rechecks locked in its while
            // loop before going on.
            lock.notifyAll();
        }
    }

    public void loadImage(final Context context, final int position, final String url, final OnImageLoadListener listener,
                          final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    while (locked) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupted thread ends without calling the listener.
                            return;
                        }
                    }
                }
                // 滚动停止后已不在可见范围的行不再加载，重新显示时会再次请求
                if (position < startLoadLimit || position > stopLoadLimit) {
                    return;
                }
                final Bitmap bitmap = new SyncImageLoader().loadImage(context, url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            listener.onError(position);
                        } else {
                            listener.onImageLoad(position, new BitmapDrawable(context.getResources(), bitmap), index);
                        }
                    }
                });
            }
        }).start();
    }
}
