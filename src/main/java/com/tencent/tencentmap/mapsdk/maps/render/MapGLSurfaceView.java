/*
 * Hosts the map on a GLSurfaceView that is also its own renderer, sending each GL surface and
 * frame callback to a MapEngine2 and each touch event to a TouchHandler. The constructor wires up
 * the renderer, the engine, the DataVersion wrapper and the GL-support check. setAdapter must then
 * initialize the engine before it is refreshed. Lifecycle calls always reach the engine, but the
 * GL thread is paused or resumed only when GL is supported. Gesture adapters added as layers are
 * registered on the TouchHandler, and onStart asks for a frame only while the view is visible.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.map.lib.gl.GlContext;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * <p>View类用于为地图提供显示设备.
 */

public class MapGLSurfaceView extends GLSurfaceView
        implements GLSurfaceView.Renderer, LayerListener {

    private MapEngine2 mapEngine;
    private DataVersion mapController;
    private TouchHandler touchHandler;

    private boolean glSupported;

    public MapGLSurfaceView(Context context) {
        super(context);
        initMap();
    }

    private void initMap() {
        // setRenderer must come before setRenderMode, because GLSurfaceView needs a renderer
        // before the mode can be set. With RENDERMODE_WHEN_DIRTY, frames are drawn only after
        // requestRender.
        this.setRenderer(this);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.touchHandler = new TouchHandler(getContext().getApplicationContext());

        // The engine and the touch handler get the application context, not the view's own
        // context.
        mapEngine = new MapEngine2(getContext().getApplicationContext(), this);
        mapController = new DataVersion(mapEngine);
        // This flag decides whether onResume and onPause also resume or pause the GL thread.
        glSupported = MapUtils.isGlSupported(this, true);
    }

    /**
     * 设置地图适配器
     *
     * @param mapAdapter 地图的适配器
     */
    public void setAdapter(MapAdapter mapAdapter) {
        // The refresh runs only when initEngine reports success; on failure setAdapter does
        // nothing more.
        boolean result = mapEngine.initEngine(mapAdapter);
        if (result) {
            mapEngine.getMapController().refresh();
        }
    }

    /**
     * 返回地图的坐标投影对象
     */
    public Projection getMapProjection() {
        return mapEngine.getProjection();
    }

    public MapController getMapState() {
        return mapEngine.getMapController();
    }

    public MapEngine2 getMapEngine() {
        return mapEngine;
    }

    public DataVersion getMapController() {
        return mapController;
    }

    /**
     * 返回当前的地图状态
     */
    public MapParam getMapEventSource() {
        return mapEngine.getMapState();
    }


    public MapContext getMapContext() {
        return mapEngine;
    }

    public float getScale() {
        // Falls back to a scale of 1 when there is no engine.
        return mapEngine != null ? mapEngine.getScale() : 1;
    }

    /**
     * 恢复可见状态
     */
    @Override
    public void onResume() {
        // The GLSurfaceView render thread resumes only when GL is supported, but the engine
        // resumes in every case.
        if (glSupported) {
            super.onResume();
        }
        mapEngine.onResume();
    }

    /**
     * 暂停可见状态
     */
    @Override
    public void onPause() {
        if (glSupported) {
            super.onPause();
        }
        mapEngine.onPause();
    }

    /**
     * <p>view从window中移除回调.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The engine is destroyed every time the view is detached from its window.
        mapEngine.onDestroy();
    }

    protected GlContext getRenderContext() {
        return mapEngine.getGlContext();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mapEngine.onSurfaceCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mapEngine.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long start = System.currentTimeMillis();
        mapEngine.onDrawFrame(gl);
        long end = System.currentTimeMillis() - start;
        // Only frames over 50 ms are logged. For example, a draw that starts at 1000 and ends at
        // 1070 logs usedTime:70, while exactly 50 is not logged.
        if (end > 50) {
            Logger.log("onDrawFrame usedTime:" + end);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, leaving the event unconsumed, when there is no TouchHandler.
        return touchHandler != null ? touchHandler.onTouch(this, event) : false;
    }

    /**
     * <p>用于通知地图引擎绘制.
     */
    @Override
    public void onStart() {
        // Because rendering is on demand only, this request triggers the redraw. It is skipped
        // while the view is invisible or gone.
        if (getVisibility() == View.VISIBLE) {
            requestRender();
        }
    }

    /**
     * <p>添加手势.
     */
    @Override
    public void addLayer(GestureAdapter listener) {
        touchHandler.addGestureListener(listener);
    }

    /**
     * <p>移除手势.
     */
    @Override
    public void removeLayer(GestureAdapter listener) {
        touchHandler.removeGestureListener(listener);
    }

    public void setUse2DStyle(boolean isUse2DStyle) {
        // Engine calls here and in the two listener methods below are skipped when mapEngine is
        // null.
        if (mapEngine != null) {
            mapEngine.setUse2DStyle(isUse2DStyle);
        }
    }

    public void addMapEngineListener(MapEngine2.RenderListener renderListener) {
        if (mapEngine != null) {
            mapEngine.addRenderListener(renderListener);
        }
    }

    public void removeMapEngineListener(MapEngine2.RenderListener renderListener) {
        if (mapEngine != null) {
            mapEngine.removeRenderListener(renderListener);
        }
    }
}
