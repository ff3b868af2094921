/*
 * Fetches image bytes through Http.getImage and decodes them with BitmapFactory. Because the
 * network call blocks, callers such as SyncImageLoaderListview run this on a worker thread.
 */
package com.zenveria.android.vdj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 同步加载图片：在调用线程下载，失败返回null
 */
public class SyncImageLoader {

    public Bitmap loadImage(Context context, String url) {
        byte[] data = Http.getImage(url);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
