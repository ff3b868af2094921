/*
 * Loads bitmaps either by decoding a file path or by asking an EngineCallback. It also exposes a
 * separate ready semaphore that callers acquire and release themselves. Each semaphore starts with
 * one permit, so one thread at a time holds it.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.Semaphore;

/**
 * 资源加载器.
 */
public class ResourceLoader {
    public static String RTT_CONFIG_FILE = "rttcfg.dat";
    public static String STREET_CONFIG_FILE = "streetcfg.dat";
    public static String MAP_CONFIG_FILE = "mapconfig.dat";
    private Semaphore readyLock = new Semaphore(1);
    private Semaphore engineLock = new Semaphore(1);

    private Context context;
    private MapContext mapContext;
    private ConfigPathProvider configPathProvider;
    private EngineCallback engineCallback;

    public ResourceLoader(Context context, MapContext mapContext, ConfigPathProvider configPathProvider,
                          EngineCallback engineCallback) {
        this.context = context;
        this.mapContext = mapContext;
        this.configPathProvider = configPathProvider;
        this.engineCallback = engineCallback;
    }

    public Bitmap loadBitmap(String key) {
        // Decodes as RGB_565 with no density scaling, so no alpha channel is kept.
        return decodeBitmap(key, Bitmap.Config.RGB_565, false);
    }

    public Bitmap loadBitmapFromEngine(String key) {
        Bitmap result = null;
        // With no callback, null is returned at once.
        if (engineCallback == null) {
            return null;
        }
        try {
            // Engine fetches are serialized through engineLock. If the wait is interrupted, the
            // callback is not called and null is returned.
            engineLock.acquire();
            result = engineCallback.getBitmap(key);
            engineLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void acquireReadyLock() {
        try {
            // Blocks until the single ready permit is free. An interrupt returns without a permit,
            // and the caller is not told.
            readyLock.acquire();
        } catch (InterruptedException e) {

        }
    }

    public void releaseReadyLock() {
        readyLock.release();
    }

    private Bitmap decodeBitmap(String filePath, Bitmap.Config config, boolean highDensity) {
        Bitmap options = null;
        File file = new File(filePath);
        // A missing file gives null without any decode attempt.
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = config;
        if(highDensity){
            // The image is treated as 320 dpi and scaled to the screen density. For example, on a
            // 480 dpi screen a 100-pixel-wide image decodes 150 pixels wide.
            bitmapOptions.inDensity = 320;
            bitmapOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        }
        options = BitmapFactory.decodeFile(filePath, bitmapOptions);
        return options;
    }

}
