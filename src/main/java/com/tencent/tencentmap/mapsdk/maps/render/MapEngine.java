/*
 * Java front end for one native map engine: init creates a native handle, and most methods forward
 * to JNI with it, returning a neutral value (0, false, -1, an empty object or null) when no engine
 * exists. The expected order is construct, init, initGl once a GL context is current, setViewport,
 * then drawFrame each frame, with release last; release zeroes the handle so later calls fall into
 * the guards. The first instance also creates the process-wide RenderManager and loads the native
 * library, and onResume and onPause register and unregister with it. As a data listener it writes
 * downloaded or cleared blocks into the native store before passing them on.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.PointF;

import com.tencent.map.lib.gl.JNI;
import com.tencent.map.lib.gl.MapGLRenderer;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class MapEngine implements MapGLRenderer.RenderCallback, RenderManager.RenderListener, MapDataListener {
    /**
     * Shared by every MapEngine; the first constructor creates it together with the native library
     * load, and it is never reset here, so the load happens once.
     */
    private static RenderManager sharedRenderManager;
    /**
     * 0 means there is no native engine: before init, after a failed init, or after release.
     */
    private long nativeHandle = 0;
    private JNI jni;
    private TaskQueue taskQueue;
    /**
     * Asked to refresh from onDrawFrame whenever the native side reports that another frame is
     * needed.
     */
    private RefreshListener renderRequester;
    /**
     * When set, receives map data callbacks after the native store has been updated.
     */
    private MapDataListener dataListener;

    public MapEngine(Context context) {
        jni = new JNI();
        taskQueue = new TaskQueue();
        taskQueue.setListener(this);
        if (sharedRenderManager == null) {
            sharedRenderManager = new RenderManager();
            NativeLibLoader.load(context, "tencentmapsdk");
        }
    }

    public void setRenderRequester(RefreshListener requester) {
        this.renderRequester = requester;
    }

    public void addExecutor(DownloadExecutor executor) {
        taskQueue.add(executor);
    }

    public void onResume() {
    	sharedRenderManager.register(this);
    }

    public void onPause() {
    	sharedRenderManager.unregister(this);
    }

    public void release() {
        taskQueue.clear();
        taskQueue.setListener(null);
        // Zeroing the handle makes a second release skip the destroy and turns later calls into
        // no-ops.
        if (nativeHandle != 0) {
            jni.nativeDestroyEngine(nativeHandle);
            nativeHandle = 0;
        }
    }

    public boolean init(Context context, ResourceLoader loader, String mapDataDir, String localDataDir,
                        String styleFilePath) {
        // Out-parameter for the native status; any nonzero value is an error code.
        int[] result = new int[1];
        nativeHandle = jni.nativeInitEngine(mapDataDir, localDataDir, styleFilePath, DensityUtils.getDensity(context), 256,
                result);
        if (result[0] != 0) {
            Logger.log("init engine fail:" + result[0]);
            // Reset so that the guarded methods never use the failed handle.
            nativeHandle = 0;
            return false;
        }
        // Callbacks are registered only after a successful init, and the data version is stored
        // globally right away.
        jni.initCallback(loader, this, nativeHandle);
        DataVersion.setVersion(jni.nativeGetDataVersion(nativeHandle));
        jni.nativeSetTrafficColor(nativeHandle, 0xFF1E1EDC, 0xFF11C7FF, 0xFF56CC6F);
        return true;
    }

    public int getDataVersion() {
        if (nativeHandle == 0) {
            return 0;
        }
        return jni.nativeGetDataVersion(nativeHandle);
    }

    public void initGl(Context context, GL10 gl) {
        if (nativeHandle != 0) {
            int glVersion = DensityUtils.getGlesVersion(context);
            String extension = gl.glGetString(GL10.GL_EXTENSIONS);
            boolean notPowerOf2 = false;
            // The engine is told about non-power-of-two texture support only when this extension
            // appears in the GL extension string.
            if (extension.contains("GL_APPLE_texture_2D_limited_npot")) {
                notPowerOf2 = true;
            }
            jni.nativeSetGlVersion(nativeHandle, glVersion, notPowerOf2);
        }
    }

    public void resetTextureCache() {
        if (nativeHandle != 0) {
            jni.nativeResetTextureCacheButNoGLDelete(nativeHandle);
        }
    }

    public float setViewport(int w, int h) {
        if (nativeHandle == 0) {
            return 0f;
        }
        // The cache size depends on the viewport, so it is updated before each viewport change.
        updateTextureCacheSize(w, h);
        return jni.nativeSetViewport(nativeHandle, 0, 0, w, h);
    }

    private void updateTextureCacheSize(int width, int height) {
        if (nativeHandle != 0) {
            // For example, 1080 x 1920 gives 165,888,000 for the total and 33,177,600 (one fifth)
            // for the second size, which are logged as 158 and 31 MiB.
            long total = width * height * 5 * 16;
            long size2 = total / 5;
            Logger.log("setTextureCacheSizeByScreen:" + (total / (1024l * 1024l)) + "," + (size2 / (1024l * 1024l)));
            jni.nativeSetTextureCacheSize(nativeHandle, total, size2);
        }
    }

    public boolean drawFrame(byte[] mapParam) {
        if (nativeHandle == 0) {
            return false;
        }
        // The parameters are set before drawing so that this frame uses the ones passed in.
        jni.nativeSetMapParam(nativeHandle, mapParam);
        return jni.nativeDrawFrame(nativeHandle);
    }

    public boolean drawAnnotation(){
    	if (nativeHandle == 0) {
            return false;
        }
    	return jni.nativeDrawAnnotation(nativeHandle);
    }

    public int getCityTrafficStatus(String city) {
        if (nativeHandle == 0) {
            return 0;
        }
        return jni.nativeIsCityHasTraffic(nativeHandle, city);
    }

    public int refreshTrafficData(byte[] data, int len, boolean reset, String city, boolean online) {
        if (nativeHandle == 0) {
            return -1;
        }
        // The timestamp, year and month serve only the log line; the data goes to the native side
        // unchanged. Calendar.MONTH is zero-based.
        int timestamp = parseTimestamp(data);
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timestamp);
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH);
        Logger.log("traffic timestamp from traffic data:" + timestamp + "date:" + year + "," + month);
        return jni.nativeRefreshTrafficData(nativeHandle, data, len, reset, city, online);
    }

    private int parseTimestamp(byte[] data) {
        if (data == null) {
            return 0;
        }
        // Reads bytes 2 to 5 as a little-endian value; for example, 0x01 0x02 0x00 0x00 there
        // gives 513. The array needs at least 6 bytes, and null gives 0.
        return (data[2]) + (data[3] << 8) + (data[4] << 16) + (data[5] << 24);
    }

    public JNI.CityTrafficInfo getTrafficCityInfo(String city) {
        if (nativeHandle == 0) {
            return null;
        }
        JNI.CityTrafficInfo info = new JNI.CityTrafficInfo();
        jni.nativeGetTrafficCityInfo(nativeHandle, city, info);
        return info;
    }

    public GeoPoint screenToGeo(byte[] mapParam, float x, float y) {
        if (nativeHandle == 0) {
            return new GeoPoint();
        }
        double[] out = new double[2];
        jni.nativeFromScreenLocation(nativeHandle, mapParam, x, y, out);
        // The native side returns longitude, then latitude, in degrees; scaling by 1e6 and
        // truncating toward zero turns 0.5 into 500000.
        int lng = (int) (out[0] * 1e6);
        int lat = (int) (out[1] * 1e6);
        // The constructor takes (lat, lng), the reverse of the output array's order.
        return new GeoPoint(lat, lng);
    }

    public PointF geoToScreen(byte[] mapParam, double lat, double lon) {
        if (nativeHandle == 0) {
            return new PointF();
        }
        float[] out = new float[2];
        jni.nativeToScreenLocation(nativeHandle, mapParam, lat, lon, out);
        return new PointF(out[0], out[1]);
    }

    public void showStreetRoad() {
        if (nativeHandle != 0) {
            jni.nativeShowStreetRoad(nativeHandle);
        }
    }

    public void hideStreetRoad() {
        if (nativeHandle != 0) {
            jni.nativeHideStreetRoad(nativeHandle);
        }
    }
    
    public void showTraffic(){
    	if (nativeHandle != 0) {
            jni.nativeShowTraffic(nativeHandle);
        }
    }
    
    public void hideTraffic(){
    	if (nativeHandle != 0) {
            jni.nativeHideTraffic(nativeHandle);
        }
    	
    }

    public String getCityName(int x, int y) {
        if (nativeHandle == 0) {
            return "";
        }
        byte[] param = jni.getCityName(nativeHandle, x, y);
        String name = "";
        try {
            // The native name comes back as GBK bytes; trim drops surrounding whitespace and
            // control characters such as padding NULs.
            name = new String(param, "GBK").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return name;
    }
    
    public long createLine(int[] x, int[] y, int numPoints, byte[][] lines, int lineCount, float lineWidth, int blendColor) {
    	// Returns 0 without an engine, and the line methods below treat 0 as no line.
    	return nativeHandle == 0 ? 0 : jni.nativeCreateLine(nativeHandle, x, y, numPoints, lines, lineCount, lineWidth, blendColor);
    }

    public void drawLine(long handler) {
        // These line calls check only the line pointer, not the engine handle.
        if (handler != 0) {
            JNI.nativeDrawLine(handler);
        }
    }

    public void insertLinePoint(long line, int x, int y, int index) {
        if (line != 0) {
            JNI.nativeLineInsertPoint(line, x, y, index);
        }
    }


    public void setLineDrawArrow(long line, boolean show) {
        if (line != 0) {
            JNI.nativeSetLineDrawArrow(line, show);
        }
    }

    public void setLineSelected(long line, boolean isSelected) {
        if (line != 0) {
            JNI.nativeSetLineSelected(line, isSelected);
        }
    }

    public void deleteLine(long line) {
        if (line != 0) {
            JNI.nativeDeleteLine(line);
        }
    }

    public JNI.TapResult onTap(float x, float y) {
        if (nativeHandle == 0) {
            return null;
        }
        byte[] ret = jni.nativeOnTap(nativeHandle, x, y);
        if (ret != null) {
            try {
                // A result that fails to parse is discarded, so null covers no engine, no native
                // result and unparsable data alike.
                return JNI.TapResult.fromBytes(ret);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public boolean prepareData() {
        if (nativeHandle == 0) {
            return false;
        }
        return jni.nativePrepareData(nativeHandle);
    }

    public boolean needRedraw() {
        if (nativeHandle == 0) {
            return false;
        }
        return jni.nativeNeedRedraw(nativeHandle);
    }

    public void setPillar2DStyle(boolean not3d) {
        if (0 != nativeHandle) {
            jni.nativeDrawPillarWith2DStyle(nativeHandle, not3d);
        }
    }

    @Override
    public void onDrawFrame() {
        // prepareData runs first so that needRedraw reflects the freshly prepared data; a refresh
        // is requested only while more frames are needed, so drawing stops once the native side
        // reports none.
        prepareData();
        boolean needRedraw = needRedraw();
        if (renderRequester != null && needRedraw) {
            renderRequester.refresh();
        }
    }

    public void clearDownloadUrlCache() {
        if (nativeHandle != 0) {
            jni.nativeClearDownloadURLCache(nativeHandle);
        }
    }


    @Override
    public void onMapDataWritten(String filename, byte[] data) {
        // The block goes into the native store before listeners hear of it, and this call does not
        // check the handle.
        jni.nativeWriteMapDataBlock(nativeHandle, filename, data);
        if (dataListener != null) {
            dataListener.onMapDataWritten(filename, data);
        }
    }

    @Override
    public void onDataBlockCleared(String dataBlock) {
        // Passing null data clears the block in the native store; removal below does the same.
        jni.nativeWriteMapDataBlock(nativeHandle, dataBlock, null);
        if (dataListener != null) {
            dataListener.onDataBlockCleared(dataBlock);
        }
    }

    @Override
    public void onDataBlockRemoved(String dataBlock) {
        jni.nativeWriteMapDataBlock(nativeHandle, dataBlock, null);
        if (dataListener != null) {
            dataListener.onDataBlockRemoved(dataBlock);
        }
    }

    @Override
    public void onUrlInvalid(String url) {
        if (taskQueue != null) {
            // Drops any queued download for the invalid url.
            taskQueue.cancel(url);
        }
    }

    public boolean setDrawTexture(long line, int lineType, String texture, int textureRow) {
        if (nativeHandle == 0) {
            return false;
        }
        // Guarded by the engine handle but applied to the given line pointer; the line methods
        // below work the same way.
        return JNI.nativeSetDrawTexture(line, lineType, texture, textureRow);
    }

    public void setLibState(long line, int libState) {
        if (nativeHandle != 0) {
            JNI.nativeSetLibState(line, libState);
        }
    }

    public boolean setDrawCap(long line, boolean draw) {
        if (nativeHandle == 0) {
            return false;
        }
        return JNI.nativeSetDrawCap(line, draw);
    }

    public boolean setLineAlpha(long line, float alpha) {
        if (nativeHandle == 0) {
            return false;
        }
        return JNI.nativeSetLineAlpha(line, alpha);
    }

    public void createArrow(long line, int pointIndex, int actionLength) {
        if (nativeHandle != 0) {
            JNI.nativeCreateArrow(line, pointIndex, actionLength);
        }
    }

    public void drawArrow(long line) {
        if (nativeHandle != 0) {
            JNI.nativeDrawArrow(line);
        }
    }

}
