/*
 * Callback interface that receives a loaded Bitmap together with its Overlay.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

/**
 * <p>图片回调接口.
 */
public interface BitmapCallback {
    public void onBitmapLoaded(Bitmap result, Overlay mv);
}
