/*
 * Hosts an OpenGL map surface that draws the base map, the overlays and the screen-space widgets,
 * and turns touch gestures into overlay hits and listener callbacks. Each frame draws the base
 * renderer first, then the overlays in ascending z-index with the selected one and its info window
 * last, then the compass, logo, labels, scale bar and authorization tip on top. Taps are resolved
 * in a fixed order: compass, info window, markers, polylines, other overlays, and only then a
 * map-click callback with geographic coordinates. The overlay lists and the selected id are shared
 * between the GL thread and the UI thread under overlayLock. init must run before the surface is
 * created, because the renderer it builds is used from onSurfaceCreated.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tencent.map.lib.gl.GLRenderer;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own render listener, so redraw requests from the render host come back through
 * onRedrawRequested, and it also draws the optional tile overlay through onDraw.
 */
public class GLMapView extends BaseGLView implements RenderHost.RenderListener {

    private static final String TAG = GLMapView.class.getSimpleName();

    // glOverlay
    private TileOverlay glOverlay;

    // 截屏相关
    private Handler captureHandler;
    // 2D渲染对象
    public GLRenderer renderer;

    // 对象锁
    public byte[] overlayLock = new byte[0];
    // 当前选中的Marker的Id
    private String selectedId = "";
    // 当前显示的InfoWindow
    public IconOverlay infoWindow = null;// 最终用于渲染的InfoWindow

    // 当前打开的交通图层
    public AbstractAnimation trafficLayer = null;
    // 当前打开的室内图层
    public AbstractAnimation indoorLayer = null;

    // 当前打开的卫星图层
    public AbstractAnimation satelliteLayer = null;
    // 当前打开的base图层
    public AbstractAnimation baseLayer = null;
    // 所有Overlay的动画监听
    public AnimationListener animationListener = null;

    // 所有的图层对象列表
    private ArrayList<GLOverlay> overlays = new ArrayList<GLOverlay>();
    // 所有的Marker覆盖物
    private List<GLOverlay> markerOverlays = new ArrayList<GLOverlay>();
    // 所有的组合Overlay
    private List<GLOverlay> groupOverlays = new ArrayList<GLOverlay>();
    // 所有的其它Overlay
    private List<GLOverlay> otherOverlays = new ArrayList<GLOverlay>();
    // 图层的处理接口列表
    private Map<Class<? extends GLOverlay>, GestureHandler> overlayHandlers = new HashMap<Class<? extends GLOverlay>, GestureHandler>();

    // View尺寸变化的监听
    private List<SizeChangedListener> sizeChangedListeners = null;

    /**
     * API2D接口回调
     */
    public TencentMap.OnMapClickListener mapClickListener = null;
    /**
     * Receives every raw MotionEvent from onTouchEvent, and receives marker ids from long presses
     * that land on a marker.
     */
    public TouchListenerHolder.TouchListener touchListener = null;
    public TencentMap.OnMarkerClickListener markerClickListener = null;

    /**
     * Called from handleTap when a tap lands on the info window while a marker is selected; the
     * tap is consumed even if this is null.
     */
    public TencentMap.OnInfoWindowClickListener infoWindowClickListener = null;

    /**
     * Receives a CameraPosition built by cameraHandler; events are only posted once
     * cameraChangeCallback has been registered through setCameraListenerEnabled(false).
     */
    public TencentMap.OnCameraChangeListener cameraChangeListener = null;

    /**
     * Receives the geographic point of a long press that was not consumed by a marker tap.
     */
    public TencentMap.OnMapLongClickListener mapLongClickListener = null;

    public TencentMap.OnMapLoadedCallback mapLoadedCallback = null;

    /**
     * Compass Overlay
     */
    private float compassX = 100;
    /**
     * Recomputed by drawCompass on every frame in which the map is rotated or tilted; the initial
     * 100 only stands until that first draw.
     */
    private float compassY = 100;
    private boolean compassEnabled = true;
    /**
     * After the constructor this is the distance in pixels from the view edge to the compass
     * center: the base value times density plus half the padded bitmap width. Example: density 2
     * and bitmap width 40 give 10*2 + 40/2 = 40.
     */
    private int compassMargin = 10;
    /**
     * Vertical offset in pixels that moves the compass down; drawCompass and hitCompass both apply
     * it, so the drawn icon and its hit box stay aligned.
     */
    private int extraPadding = 0;
    private final FocusableIcon compassOverlay;

    // 鉴权失败提醒icon
    private FocusableIcon authFailTip = null;

    // ----------------------------------- Renderer ---------------------------
    /**
     * base renderer
     */
    public MapLogo tileRenderer = null;

    /**
     * label renderer
     */
    public LabelRenderer labelRenderer = null;

    /**
     * Scale Bar Renderer
     */
    public ScaleBar scaleBarRenderer = null;

    /**
     * Gates the logo drawn by tileRenderer and is passed to the scale bar; it is read on each
     * frame, so a change shows on the next render.
     */
    private boolean layersVisible = true;

    /**
     * 让所有的地图覆盖物都支持选中态
     */
    private boolean forceSelectable = false;

    /**
     * User gesture listener; gestureAdapter consults it only after the view's own handling
     * declines the gesture.
     */
    private TencentMapGestureListener gestureListener = null;

    /**
     * These four flags are read by cameraGestureHandler whenever the controller asks, so a change
     * applies to the next gesture.
     */
    private boolean rotateEnabled = true;
    private boolean scrollEnabled = true;
    private boolean zoomEnabled = true;
    private boolean tiltEnabled = true;

    /**
     * Orders overlays by ascending z-index. The category lists are kept in this order, which lets
     * handleTap walk them backwards and test the highest z first.
     */
    private Comparator<GLOverlay> overlayComparator = new Comparator<GLOverlay>() {
        public int compare(GLOverlay lhs, GLOverlay rhs) {
            return Float.compare(lhs.getZIndex(), rhs.getZIndex());
        }

    };

    // 摄像机手势控制接口，提供额外的控制能力
    private CameraGestureHandler cameraGestureHandler = new CameraGestureHandler() {
        // Only rotate, zoom, tilt and scroll are tied to this view's flags; the other permissions
        // keep the base behaviour.
        @Override
        public boolean allowGestures() {
            return super.allowGestures();
        }

        @Override
        public boolean allowRotate() {
            return rotateEnabled;
        }

        @Override
        public boolean allowZoom() {
            return zoomEnabled;
        }

        @Override
        public boolean allowTilt() {
            return tiltEnabled;
        }

        @Override
        public boolean allowScroll() {
            return scrollEnabled;
        }

        @Override
        public boolean allowDoubleTap() {
            return super.allowDoubleTap();
        }

        // Fling and drag both follow scrollEnabled, so turning scrolling off also stops inertial
        // panning and dragging.
        @Override
        public boolean allowFling() {
            // 惯性滚动是否支持
            return scrollEnabled;
        }

        @Override
        public boolean allowDrag() {
            return scrollEnabled;
        }

    };

    /**
     * Posts an empty message for every map event instead of building the camera position here, so
     * the listener runs on the thread that owns cameraHandler.
     */
    private final MapEventListener cameraChangeCallback = new MapEventListener() {
        @Override
        public void onEvent(MapParam evt) {
            // No message is posted while no camera listener is set, which avoids reading the
            // camera state for nothing.
            if (cameraHandler != null && cameraChangeListener != null) {
                cameraHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Field initializers such as gestureAdapter, stableListener and scaleListener have already run
     * when this body executes, so the registrations below never pass null.
     */
    public GLMapView(Context context) {
        super(context);
        Bitmap compassBmp = AssetUtil.loadBitmap(context, "compass.png");

        // Padding happens before the margin is computed, so the half-width added below is that of
        // the padded bitmap.
        compassBmp = AssetUtil.padBitmap(compassBmp);
        // 指南针的默认的边距
        compassMargin = (int) (compassMargin * context.getResources().getDisplayMetrics().density);
        // 和屏幕的真实距离
        compassMargin += compassBmp.getWidth() / 2;
        compassOverlay = new FocusableIcon();
        compassOverlay.setIcon(false, compassBmp, "compass", 1);

        if (tileRenderer == null) {
            tileRenderer = new MapLogo();
        }

        if (labelRenderer == null) {
            labelRenderer = new LabelRenderer(context);
        }

        if (scaleBarRenderer == null) {
            // The scale bar is given the logo renderer, so tileRenderer has to exist before this
            // line.
            scaleBarRenderer = new ScaleBar(context, this, tileRenderer);
        }

        setGestureAdapter(gestureAdapter);
        getMapController().addCameraFinishListener(stableListener);
        getMapController().setCameraGestureHandler(cameraGestureHandler);
        getMapController().addMapStatusListener(scaleListener);
        // A no-argument Handler binds to the looper of the constructing thread, so the tick and
        // the zoom runnable run there.
        if (handler == null) {
            handler = new Handler();
        }
        // The first cache clear runs 10 seconds after construction; tickRunnable then reschedules
        // itself.
        handler.postDelayed(tickRunnable, 10000);
        density = context.getResources().getDisplayMetrics().density;
        // Pairs with removeRenderListener in release.
        addRenderListener(this);
    }

    /**
     * Stores the application context in the shared singleton before the base init runs, then
     * creates the renderer that onSurfaceCreated and onDrawFrame use, so this has to be called
     * before the surface exists.
     */
    public void init(Context mapActivity)
    {
        // 初始化Context
        initContext(mapActivity.getApplicationContext());
        super.onInit();

        // 初始化渲染器
        renderer = createRenderer();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Renderer setup needs a live GL context, which only exists from this callback on.
        renderer.init();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // 设置混合模式
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // 设置颜色
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        // 绘制底图
        renderer.draw(gl);

        // 设置混合模式
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Overlays are drawn after the base renderer. drawOverlays sets its own blend mode for
        // the screen-space widgets.
        drawOverlays(gl);

        // The pixels are read after the overlays and widgets are drawn, so the captured bitmap
        // contains them too.
        if (captureHandler != null) {
            readPixelsToBitmap(gl);
        }

        // Requests one further frame only while redrawPending is true.
        requestRedraw();

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // viewWidth and viewHeight are written here on the GL thread; drawing, hit tests and the
        // capture code all read them.
        super.onSurfaceChanged(gl, width, height);
        viewWidth = width;
        viewHeight = height;
        // The center and pivot pixels are fractions of the new size. Example: 1080x1920 with
        // ratios of 0.5 gives (540, 960) for both.
        int ix = (int) (viewWidth * centerRatioX);
        int iy = (int) (viewHeight * centerRatioY);
        setCenterPixel(ix, iy);
        int ix2D = (int) (viewWidth * pivotRatioX);
        int iy2D = (int) (viewHeight * pivotRatioY);
        setPivotPixel(ix2D, iy2D);
        // Called after the center and pivot are set, so the listener sees the new layout.
        if(compassListener != null){
        	compassListener.onLayoutReady();
        }
    }
    /**
     * Clears the flag before calling requestRender, so a second call does nothing unless the flag
     * becomes true again.
     */
    public void requestRedraw() {
        if (redrawPending) {
            redrawPending = false;
            requestRender();
        }
    }

    /**
     * Only stores the request and forces a refresh; the next onDrawFrame does the pixel read and
     * sends the bitmap to the handler as message 0.
     */
    public void captureScreen(Handler handler, Bitmap.Config config) {
        this.captureHandler = handler;
        this.bitmapConfig = config;
        getMapController().refresh();
    }

    /**
     * Reads the whole frame back, swaps red and blue, and flips rows because GL rows start at the
     * bottom.
     */
    private void readPixelsToBitmap(GL10 gl) {
        int w = viewWidth;
        int h = viewHeight;
        // Allocates two w*h int arrays for each capture; at 1080x1920 that is about 2.07 million
        // ints, roughly 8.3 MB per array.
        int[] glBuf = new int[w * h];
        int[] dstBuf = new int[w * h];
        IntBuffer buf = IntBuffer.wrap(glBuf);
        buf.position(0);
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // The code treats each int as 0xAABBGGRR. Example: 0xFF0000FF gives cb = 0x00, cr
                // = 0xFF0000, and keeps 0xFF000000, which produces 0xFFFF0000, opaque red in ARGB.
                int color = glBuf[i * w + j];
                int cb = (color >> 16) & 0xff;
                int cr = (color << 16) & 0xff0000;
                // GL row i, counted from the bottom, becomes bitmap row h-i-1, counted from the
                // top.
                dstBuf[(h - i - 1) * w + j] = (color & 0xff00ff00) | cr | cb;
            }
        }
        // With the default RGB_565 config, alpha is dropped from the result.
        Bitmap bmp = Bitmap.createBitmap(dstBuf, w, h, bitmapConfig);
        captureHandler.sendMessage(captureHandler.obtainMessage(0, bmp));
        // Clearing the handler limits each captureScreen call to a single capture.
        captureHandler = null;
    }

    /**
     * Draws the compass only while the map is rotated or tilted. Push and pop leave the matrix
     * unchanged either way.
     */
    private void drawCompass(GL10 gl) {
        gl.glPushMatrix();

        float rotate = getMapController().getRotation();
        float skew = getMapController().getSkew();

        if (skew != 0 || rotate != 0) {
            // Drawing coordinates have the origin at the view center with y pointing up. Example:
            // 1080x1920 with margin 40 and no padding gives (-500, 920), which is 40 px from the
            // left edge and 40 px from the top.
            compassX = compassMargin - viewWidth / 2;
            compassY = viewHeight / 2 - compassMargin - extraPadding;
            gl.glTranslatef(compassX, compassY, -getDepth());
            // The rotation is about -z by the map rotation, so the icon turns with the map.
            gl.glRotatef(rotate, 0, 0, -1);
            compassOverlay.resolveSprite(gl, this, false).draw(gl);
        }
        gl.glPopMatrix();
    }

    /**
     * Builds a two-line red text bitmap sized from the view width, with each line centered
     * horizontally.
     */
    private Bitmap buildAuthFailTip() {
        String strTip = "鉴权失败,请到腾讯";
        String strTip2 = "地图官网申请开发密钥";
        Paint paintDraw = new Paint();
        int iWindowWidth = (int) (viewWidth * 0.6);
        // The text size is 60% of the width divided by 11. Example: a width of 1080 gives 648 / 11
        // = 58 px. The floor of 1 covers a zero width before layout.
        int iTextSize = (int) (iWindowWidth / 11);
        if (iTextSize < 1) {
            iTextSize = 1;
        }
        paintDraw.setTextSize(iTextSize);
        paintDraw.setColor(Color.RED);

        Rect rectBound1 = new Rect();
        paintDraw.getTextBounds(strTip, 0, strTip.length(), rectBound1);

        Rect rectBound2 = new Rect();
        paintDraw.getTextBounds(strTip2, 0, strTip2.length(), rectBound2);
        int iBitmapWidth = rectBound1.width() > rectBound2.width() ? rectBound1.width() : rectBound2.width();
        int iBitmapHeight = rectBound1.height() > rectBound2.height() ? rectBound1.height() : rectBound2.height();

        // The bitmap is the wider line plus 2 px wide and two of the taller line plus 2 px high;
        // the second baseline sits at twice the line height plus 2.
        Bitmap mapTip = Bitmap.createBitmap(iBitmapWidth + 2, 2 * iBitmapHeight + 2, Bitmap.Config.ARGB_8888);

        Canvas canTip = new Canvas(mapTip);
        int iWritePlace_width = (int) ((iBitmapWidth - rectBound1.width()) / 2);
        canTip.drawText(strTip, iWritePlace_width, rectBound1.height(), paintDraw);

        iWritePlace_width = (int) ((iBitmapWidth - rectBound2.width()) / 2);
        canTip.drawText(strTip2, iWritePlace_width, 2 * rectBound2.height() + 2, paintDraw);

        return mapTip;
    }

    /**
     * Runs only when the shared auth state is FAIL. The tip bitmap is built once from the
     * viewWidth at that moment and reused on later frames.
     */
    private void drawAuthFailTip(GL10 gl) {
        if (AssetUtil.AuthState.FAIL != AssetUtil.authState) {
            return;
        }

        if (authFailTip == null) {
            Bitmap mapTip = buildAuthFailTip();
            if (mapTip == null) {
                return;
            }
            authFailTip = new FocusableIcon();
            authFailTip.setIcon(false, mapTip, "authentionfailtip", 1);
        }

        gl.glPushMatrix();
        gl.glTranslatef(0, 0, -getDepth());
        authFailTip.resolveSprite(gl, this, false).draw(gl);
        gl.glPopMatrix();

    }

    /**
     * 设置当前选中的ID，ID为空白时释放InfoWindow
     *
     * @param strId
     * @param boLock
     */
    public void setSelectedId(String strId, boolean boLock) {
        if (boLock) {
            synchronized (overlayLock) {
                selectedId = strId;
                if (selectedId != null && selectedId.trim().length() == 0) {
                    if (infoWindow != null) {
                        infoWindow.release2();
                    }
                }
            }
        } else {
            selectedId = strId;
            if (selectedId != null && selectedId.trim().length() == 0) {
                if (infoWindow != null) {
                    infoWindow.release2();
                }
            }
        }
    }

    /**
     * Returns null when nothing is selected or no overlay has the selected id; the cast expects
     * the selected overlay to be a MarkerOverlay.
     */
    public GeoPoint getSelectedMarkerPosition() {
        GeoPoint position = null;
        synchronized (overlayLock) {
            if (selectedId == null || selectedId.trim().length() == 0) {
                return position;
            }
            GLOverlay overlay = findOverlayById(selectedId);
            if (overlay != null) {
                MarkerOverlay markerOverlay = (MarkerOverlay) overlay;
                position = markerOverlay.getPosition();
            }
        }
        return position;
    }

    /**
     * 获取当前选中的ID
     *
     * @return
     */
    public String getSelectedId() {
        return selectedId;
    }

    // ---------------------------------Overlay管理------------------------------
    public boolean addOverlay(GLOverlay overlayAdd) {
        if (overlayAdd == null) {
            return false;
        }
        synchronized (overlayLock) {
            // 按Z顺序从小到大进行排序
            int iOverlaySize = overlays.size();
            int locateIndex = iOverlaySize;
            boolean boHasLocate = false;
            // The loop does not break, but boHasLocate keeps the first qualifying index. Example:
            // z values [1,3,3,5] plus a new 3 insert at index 1, in front of the existing 3s,
            // giving [1,3new,3,3,5].
            for (int i = 0; i < iOverlaySize; ++i) {
                GLOverlay overlay = overlays.get(i);
                if (overlay != null) {
                    if (!boHasLocate) {
                        if (overlay.getZIndex() >= overlayAdd.getZIndex()) {
                            locateIndex = i;
                            boHasLocate = true;
                        }
                    }
                }
            }
            overlays.add(locateIndex, overlayAdd);

            // The category decides hit-test priority in handleTap: markers and icons first, then
            // polylines, then the rest. Collections.sort is stable, so in the category list a new
            // overlay lands after existing ones with equal z.
            if (overlayAdd instanceof MarkerOverlay || overlayAdd instanceof GLIconOverlay) {
                markerOverlays.add(overlayAdd);
                Collections.sort(markerOverlays, overlayComparator);
            } else if (overlayAdd instanceof GLPolylineOverlay) {
                groupOverlays.add(overlayAdd);
                Collections.sort(groupOverlays, overlayComparator);
            } else {
                otherOverlays.add(overlayAdd);
                Collections.sort(otherOverlays, overlayComparator);
            }
        }
        return true;
    }

    /**
     * Null or empty ids return null. Only the first overlay with a matching id is removed; it is
     * released only when removeOverlay is true, so passing false detaches it while leaving it
     * usable.
     */
    public GLOverlay removeOverlay(String id, boolean removeOverlay) {

        GLOverlay found = null;

        if (TextUtils.isEmpty(id)) {
            return null;
        }

        synchronized (overlayLock) {
            Iterator<GLOverlay> it = overlays.iterator();

            while (it.hasNext()) {
                GLOverlay overlay = it.next();
                if (overlay == null) {
                    continue;
                }
                if (TextUtils.equals(overlay.getOverlayId(), id)) {
                    found = overlay;
                    it.remove();
                    if (removeOverlay) {
                        found.release();
                    }
                    break;
                }
            }
        }

        // Removal from the category lists happens after the lock is released.
        if (found != null) {
            markerOverlays.remove(found);
            groupOverlays.remove(found);
            otherOverlays.remove(found);
        }
        return found;
    }

    /**
     * Handlers are keyed by exact class, and hitTestOverlay looks them up with overlay.getClass(),
     * so a subclass needs its own registration.
     */
    public void registerOverlayHandler(Class<? extends GLOverlay> clz, GestureHandler handler) {
        overlayHandlers.put(clz, handler);
    }

    public GestureHandler getOverlayHandler(Class<? extends GLOverlay> clz) {
        return overlayHandlers.get(clz);
    }

    public GestureHandler removeOverlayHandler(Class<? extends GLOverlay> clz) {
        return overlayHandlers.remove(clz);
    }

    /**
     * Runs on the UI thread from View.onSizeChanged, separately from onSurfaceChanged, which
     * updates viewWidth and viewHeight.
     */
    private void onSizeChangedInternal(int width, int height) {
        if (sizeChangedListeners != null) {
            int iSize = sizeChangedListeners.size();
            for (int i = 0; i < iSize; ++i) {
                SizeChangedListener sizeChangedListener = sizeChangedListeners.get(i);
                if (sizeChangedListener != null) {
                    sizeChangedListener.onSizeChanged(width, height);
                }
            }
        }

        // Every overlay is flagged to rebuild under overlayLock, so a concurrent draw cannot see
        // the list change mid-iteration.
        if (overlayLock != null && overlays != null) {
            synchronized (overlayLock) {
                for (GLOverlay overlay : overlays) {
                    overlay.markNeedsRebuild();
                }
            }
        }

        if (tileRenderer != null) {
            tileRenderer.updateSize(width, height, getContext());
        }

        if (scaleBarRenderer != null) {
            scaleBarRenderer.setViewSize(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onSizeChangedInternal(w, h);
    }

    /**
     * A marker hit is consumed only when touchListener is set. Otherwise the long-click listener
     * gets the geographic point, and false is still returned so gestureAdapter also offers the
     * press to gestureListener. An info-window hit yields "", which the trim check treats as no
     * marker.
     */
    private boolean handleLongPress(float x, float y) {
        boolean boHitTest = false;
        if (touchListener != null) {
            String strMarkerId = getMarkerIdAt(x, y);
            if (strMarkerId != null && strMarkerId.trim().length() != 0) {
                touchListener.onMarkerTap(strMarkerId);
                return true;
            }
        }
        if (mapLongClickListener != null) {
            GeoPoint geoPt = null;
            PointD doublePt = new PointD(x, y);
            geoPt = getProjection().toGeoPoint(doublePt);
            LatLng latlng = AssetUtil.toLatLng(geoPt);
            mapLongClickListener.onMapLongClick(latlng);
        }
        return boHitTest;
    }
    /**
     * Null listeners are ignored, the list is created on first use, and a listener that is already
     * present (by equals) is not added twice.
     */
    public void addSizeChangedListener(SizeChangedListener listner) {
        if (listner != null) {
            if (sizeChangedListeners == null) {
                sizeChangedListeners = new ArrayList<SizeChangedListener>();
            }
            if (!sizeChangedListeners.contains(listner)) {
                sizeChangedListeners.add(listner);
            }
        }
    }

    /**
     * Overlays draw in list order, so lower z ends up underneath. The selected overlay is held
     * back and drawn last, above the others, but only if it is visible or forceSelectable is set;
     * otherwise this pass does not draw it.
     */
    private void drawOverlays(GL10 gl) {
        // 渲染所有的Overlay信息
        synchronized (overlayLock) {
            GLOverlay overlayOntaped = null;
            int iSize = overlays.size();
            for (int i = 0; i < iSize; ++i) {
                GLOverlay overlayDraw = overlays.get(i);
                if (overlayDraw != null) {
                    if (TextUtils.equals(overlayDraw.getOverlayId(), selectedId)) {
                        if (overlayDraw.isVisible() || forceSelectable) {
                            overlayOntaped = overlayDraw;
                        }
                    } else {
                        overlayDraw.draw(gl);
                    }
                }
            }
            if (overlayOntaped != null) {
                overlayOntaped.draw(gl);
            }

            // The info window is drawn only when it is enabled and a selected overlay was found;
            // its offset and target are copied from that marker each frame.
            if (infoWindow != null && infoWindow.isEnabled()) {
                if (overlayOntaped != null) {
                    MarkerOverlay markerOverlayOnTap = (MarkerOverlay) overlayOntaped;
                    if (markerOverlayOnTap != null) {
                        if (markerOverlayOnTap.hasTexture()) {
                            infoWindow.setOffset(markerOverlayOnTap.getOffsetX(), markerOverlayOnTap.getOffsetY(),
                                    markerOverlayOnTap.getOffsetZ());
                            infoWindow.setTargetGeo(markerOverlayOnTap.getPosition());
                            // Fixed-point placement applies only while the marker is fixed and not
                            // animating; otherwise the window follows the marker's geographic
                            // position.
                            if (markerOverlayOnTap != null && markerOverlayOnTap.isFixed()
                                    && !markerOverlayOnTap.isAnimating()) {
                                Point ptFix = markerOverlayOnTap.getFixedPoint();
                                infoWindow.setFixedPoint(ptFix.x, ptFix.y);
                                infoWindow.setFixed(true);
                            } else {
                                infoWindow.setFixed(false);
                            }
                        }

                    }
                    infoWindow.draw(gl);
                }
            }
        }

        // Screen-space widgets draw after the lock is released and with an identity modelview, and
        // each one positions itself.
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // 设置Color
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        // 设置混合模式
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Later draws land on top, so the authorization tip covers the compass, logo, labels and
        // scale bar.
        if (compassEnabled) {
            drawCompass(gl);
        }
        if (layersVisible && tileRenderer != null) {
            tileRenderer.draw(gl, this);
        }

        if (labelRenderer != null) {
            labelRenderer.draw(gl, this);
        }

        if (scaleBarRenderer != null) {
            scaleBarRenderer.draw(gl, this, layersVisible);
        }
        drawAuthFailTip(gl);
        gl.glPopMatrix();
    }

    /**
     * The hit box is a square whose side is the bitmap height, centered at (compassMargin,
     * compassMargin + extraPadding) in touch coordinates with the origin top-left, matching where
     * drawCompass places the icon. Example: margin 40, height 40 and no padding accept x and y in
     * [20, 60]. A hit also resets the compass.
     */
    private boolean hitCompass(float x, float y) {
        boolean hit = false;
        if (!compassEnabled) {
            return hit;
        }
        MapController controller = getMapController();
        // The compass is only drawn when rotated or tilted, so it can only be hit under the same
        // condition.
        if (controller.getSkew() != 0 || controller.getRotation() != 0) {
            Bitmap bmp = compassOverlay.getIconState(false).bitmap;
            if (x >= compassMargin - bmp.getHeight() / 2 && x <= compassMargin + bmp.getHeight() / 2
                    && y <= compassMargin + extraPadding + bmp.getHeight() / 2
                    && y >= compassMargin + extraPadding - bmp.getHeight() / 2) {
                controller.resetCompass();
                hit = true;
            }

        }
        return hit;
    }

    /**
     * 处理点击事件
     *
     * @param fx
     * @param fy
     * @return
     */
    private boolean handleTap(float fx, float fy) {
        if (hitCompass(fx, fy)) {
            if (compassClickListener != null) {
                compassClickListener.onCompassClicked();
            }
            return true;
        }
        // 首先判断是否选中当前的InfoWindow对象
        boolean boOntapInfowindow = false;
        Marker markerShowInfo = null;
        synchronized (overlayLock) {
            // The info window is only hit-tested while a marker is selected.
            if (!selectedId.equals("") && infoWindow != null) {
                boOntapInfowindow = infoWindow.hitTest(fx, fy);
                if (boOntapInfowindow) {
                    GLOverlay overlay = findOverlayById(selectedId);
                    if (overlay != null) {
                        MarkerOverlay markerOverlay = (MarkerOverlay) overlay;
                        markerShowInfo = markerOverlay.marker;
                    }
                }
            }

        }
        // The tap is consumed on an info-window hit even when no click listener is set.
        if (boOntapInfowindow) {
            if (infoWindowClickListener != null && markerShowInfo != null) {
                infoWindowClickListener.onInfoWindowClick(markerShowInfo);
            }
            return true;
        }

        // 遍历Overlay,判断是否击中
        synchronized (overlayLock) {
            boolean hit = false;
            int oSize = markerOverlays.size();
            for (int i = oSize - 1; i >= 0; --i) {
                GLOverlay overlay = markerOverlays.get(i);
                hit = hitTestOverlay(overlay, fx, fy);
                if (hit) {
                    break;
                }
            }
            if (hit) {
                return hit;
            }
            oSize = groupOverlays.size();
            for (int i = oSize - 1; i >= 0; --i) {
                GLOverlay overlay = groupOverlays.get(i);
                hit = hitTestOverlay(overlay, fx, fy);
                if (hit) {
                    break;
                }
            }
            if (hit) {
                return hit;
            }
            oSize = otherOverlays.size();
            for (int i = oSize - 1; i >= 0; --i) {
                GLOverlay overlay = otherOverlays.get(i);
                hit = hitTestOverlay(overlay, fx, fy);
                if (hit) {
                    break;
                }
            }
            if (hit) {
                return hit;
            }
        }
        // Only reached when nothing was hit. false is returned even after notifying, so the
        // gesture listener also sees the tap.
        if (mapClickListener != null) {
            GeoPoint geoPt = null;
            PointD doublePt = new PointD(fx, fy);
            geoPt = getProjection().toGeoPoint(doublePt);
            LatLng latlng = AssetUtil.toLatLng(geoPt);
            mapClickListener.onMapClick(latlng);
        }
        return false;
    }

    /**
     * A hit needs all of these: the overlay is visible, supports segments, passes its own hitTest,
     * has a handler registered for its exact class, and the handler returns true. Without a
     * handler the tap falls through to the next overlay.
     */
    private boolean hitTestOverlay(GLOverlay overlay, float x, float y) {
        boolean hitTest = false;
        GestureHandler handler = null;

        if ((overlay != null) && overlay.isVisible()) {

            if (overlay.supportsSegments()) {
                if (overlay.hitTest(x, y)) {
                    handler = overlayHandlers.get(overlay.getClass());
                    if (handler != null) {
                        GeoPoint p = getProjection().toGeoPoint(new PointD(x, y));
                        hitTest = handler.handle(overlay, true, p);
                    }

                }
            }
        }

        return hitTest;
    }

    /**
     * 设置Marker的Z值
     *
     * @param strSetId
     * @param fNewZindex
     */
    public void setOverlayZIndex(String strSetId, float fNewZindex) {
        if (strSetId == null || strSetId.equals("")) {
            return;
        }
        synchronized (overlayLock) {
            // 首先找到Zindex大于当前Z的Overlay，同时获取到当前Overlay的位置
            int iLocateIndex = -1;
            int iOverlaySize = overlays.size();
            int iZindex = iOverlaySize;
            for (int i = 0; i < iOverlaySize; ++i) {
                GLOverlay overlay = overlays.get(i);
                if (overlay != null) {
                    if (iZindex == iOverlaySize && overlay.getZIndex() > fNewZindex) {
                        iZindex = i;
                    }
                    if (TextUtils.equals(overlay.getOverlayId(), strSetId)) {
                        iLocateIndex = i;
                    }
                }
            }

            // Equal indices mean the overlay already sits just before the first higher one, so
            // nothing moves.
            if (iLocateIndex == -1 || iLocateIndex == iZindex) {
                return;
            } else {
                // Note: 必须要把Zindex值-1
                if (iZindex >= iLocateIndex) {
                    iZindex--;
                }
                GLOverlay glOverlayMove = overlays.remove(iLocateIndex);
                if (glOverlayMove != null) {
                    overlays.add(iZindex, glOverlayMove);
                }
            }
        }
    }

    /**
     * 根据ID值，从MarkerMap中找到对应的Marker(包括InfoWindow在内)
     *
     * @param strId
     * @return
     */
    public GLOverlay findOverlayById(String strId) {
        GLOverlay overlay = null;
        if (!selectedId.equals("") && infoWindow != null && TextUtils.equals(infoWindow.getOverlayId(), strId)) {
            return infoWindow;
        }
        int iSize = overlays.size();
        for (int i = 0; i < iSize; ++i) {
            overlay = overlays.get(i);
            if (overlay != null) {
                if (TextUtils.equals(overlay.getOverlayId(), strId)) {
                    return overlay;
                }
            }
            // Resetting here makes the method return null when no id matches.
            overlay = null;
        }
        return overlay;
    }

    public void setRotateEnabled(boolean boFlag) {
        rotateEnabled = boFlag;
    }

    public void setScrollEnabled(boolean boFlag) {
        scrollEnabled = boFlag;
    }

    public void setZoomEnabled(boolean boFlag) {
        zoomEnabled = boFlag;
    }

    public void setTiltEnabled(boolean boFlag) {
        tiltEnabled = boFlag;
    }

    /**
     * 是否显示指南针
     *
     * @param boEnable
     */
    public void setCompassEnabled(boolean boEnable) {
        compassEnabled = boEnable;
        getMapController().refresh();
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public boolean isTiltEnabled() {
        return tiltEnabled;
    }

    /**
     * Returns "" when the info window is hit, null when nothing is hit, and otherwise the id of
     * the visible MarkerOverlay highest in the draw order; other overlay types are ignored.
     */
    public String getMarkerIdAt(float x, float y) {
        String strId = null;
        synchronized (overlayLock) {
            if (!selectedId.equals("") && infoWindow != null && infoWindow.hitTest(x, y)) {
                strId = "";
            } else {
                int oSize = overlays.size();
                for (int i = oSize - 1; i >= 0; --i) {
                    GLOverlay overlay = overlays.get(i);
                    if (overlay != null && overlay.isVisible() && overlay instanceof MarkerOverlay) {
                        if (overlay.hitTest(x, y)) {
                            strId = overlay.getOverlayId();
                            break;
                        }
                    }
                }
            }

        }
        return strId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The parameter reads inverted: false registers cameraChangeCallback, and true hands a null
     * listener to the controller.
     */
    public void setCameraListenerEnabled(boolean boNull) {
        if (!boNull) {
            getMapController().addMapEventListener(cameraChangeCallback);
        } else {
            MapEventListener eventListener = null;
            getMapController().addMapEventListener(eventListener);
        }
    }

    public void onLayoutReady() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the tick and any posted runnables, drops the listeners, releases all overlays and the
     * scale bar, and detaches the render listener. Overlays are cleared under overlayLock.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (sizeChangedListeners != null) {
            sizeChangedListeners.clear();
            sizeChangedListeners = null;
        }
        clearOverlays();
        if (overlayHandlers != null) {
            overlayHandlers.clear();
        }
        if (scaleBarRenderer != null) {
            scaleBarRenderer.release();
        }
        removeRenderListener(this);
    }

    /**
     * Releases every overlay and empties all lists under overlayLock, so a concurrent draw does
     * not iterate the lists meanwhile.
     */
    public void clearOverlays() {
        synchronized (overlayLock) {
            if (overlays != null) {
                Iterator<GLOverlay> it = overlays.iterator();
                while (it.hasNext()) {
                    GLOverlay overlay = it.next();
                    if (overlay != null) {
                        // Each overlay is released before it is removed, and null entries are
                        // removed as well.
                        overlay.release();
                    }
                    it.remove();
                }
                markerOverlays.clear();
                groupOverlays.clear();
                otherOverlays.clear();
            }
        }
    }

    /**
     * isInstance also matches subclasses, unlike the exact-class handler lookup. The refresh runs
     * after the lock is released.
     */
    public void removeOverlaysOfType(Class<? extends GLOverlay> clz) {
        if (clz != null) {
            synchronized (overlayLock) {
                Iterator<GLOverlay> it = overlays.iterator();
                while (it.hasNext()) {
                    GLOverlay overlay = it.next();
                    if (overlay != null && clz.isInstance(overlay)) {
                        overlay.release();
                        it.remove();

                        markerOverlays.remove(overlay);
                        groupOverlays.remove(overlay);
                        otherOverlays.remove(overlay);
                    }
                }
            }
            getMapController().refresh();
        }
    }

    /**
     * No render is requested here; the change shows on the next frame.
     */
    public void setLayersVisible(boolean visible) {
        this.layersVisible = visible;
    }

    /**
     * Static and class-synchronized, so the context is shared by every instance; null is ignored.
     */
    public static synchronized void initContext(Context contexObj) {
        if (contexObj != null) {
            MapContext2.getInstance().setContext(contexObj);
        }
    }

    /**
     * Calls requestRender directly, without the redrawPending gate that requestRedraw uses.
     */
    @Override
    public void onRedrawRequested() {
        requestRender();
    }

    public void setGestureListener(TencentMapGestureListener listner) {
        gestureListener = listner;
    }

    public void setForceSelectable(boolean boVisible) {
        forceSelectable = boVisible;
    }

    /**
     * Given in pixels; the render makes the shifted compass show immediately.
     */
    public void setExtraPadding(int extrapadding) {
        extraPadding = extrapadding;
        requestRender();
    }
    /**
     * Notified from onSurfaceChanged after the center and pivot pixels are set.
     */
    private MapController2.LayoutListener compassListener = null;
    public void setCompassListener(MapController2.LayoutListener listener){
    	compassListener = listener;
    }

    /**
     * (true,true) is the neutral state; exactly one flag true means the zoom sits at that limit.
     * Example: reaching the minimum gives (true,false), and any later level change returns to
     * (true,true).
     */
    private boolean zoomAtMin = true;
    private boolean zoomAtMax = true;
    private void onZoomLevelChanged() {
        boolean boChangeVisible = false;
        int curLevel = getController().getZoomLevel();
        int maxlevel = getController().getMaxZoomLevel();
        int minlevel = getController().getMinZoomLevel();
        if (zoomAtMin && zoomAtMax) {
            if (curLevel == minlevel) {
                zoomAtMin = true;
                zoomAtMax = false;
                boChangeVisible = true;
            } else if (curLevel == maxlevel) {
                zoomAtMin = false;
                zoomAtMax = true;
                boChangeVisible = true;
            }
        } else {
            zoomAtMin = true;
            zoomAtMax = true;
            boChangeVisible = true;
        }
        // Removing the runnable before posting leaves at most one copy queued, however fast the
        // level changes.
        if (boChangeVisible && handler != null && zoomLevelRunnable != null) {
            handler.removeCallbacks(zoomLevelRunnable);
            handler.post(zoomLevelRunnable);
        }
    }

    private Runnable zoomLevelRunnable = null;

    public void setZoomLevelRunnable(Runnable run) {
        zoomLevelRunnable = run;
    }

    public boolean isZoomAtMin() {
        return zoomAtMin;
    }

    public boolean isZoomAtMax() {
        return zoomAtMax;
    }

    /**
     * Reacts to scale-level changes only; other status types are ignored.
     */
    private final MapStatusListener scaleListener = new MapStatusListener() {

        @Override
        public void onStatusChanged(MapParam.ChangeType evt) {
            if (evt == MapParam.ChangeType.SCALE_LEVEL_CHANGED) {
                onZoomLevelChanged();
            }
        }
    };

    /**
     * Created in the constructor and shared by the tick and the zoom runnable; release clears
     * everything queued on it.
     */
    public Handler handler = null;

    /**
     * Clears the engine's render cache every 10 seconds. Removing before reposting keeps a single
     * pending tick.
     */
    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            getEngine().clearRenderCache();
            handler.removeCallbacks(tickRunnable);

            handler.postDelayed(tickRunnable, 10 * 1000);
        }
    };

    /**
     * Builds the camera position on the handler's thread from the controller's current state each
     * time a camera event arrives.
     */
    private final Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GeoPoint geoCenter = getMapController().getCenterGeo();
            if (geoCenter != null && cameraChangeListener != null) {
                LatLng mLatlng = AssetUtil.toLatLng(geoCenter);
                float fRotate = getMapController().getRotation();
                // Negative rotations are mapped into [0, 360). Example: -30 % 360 = -30, plus 360
                // gives 330; -390 gives the same 330.
                if (fRotate < 0) {
                    fRotate = fRotate % 360 + 360;
                }
                float fSkew = getMapController().getSkew();
                float fZoom = getMapController().getZoomLevel();
                double dglScale = getMapController().getScale();
                // Adds the base-2 log of the fractional scale to the integer level. Example: level
                // 12 with scale 1.5 gives about 12.585, and scale 0.5 gives 11.
                fZoom += (Math.log(dglScale) / Math.log(2));

                CameraPosition camerPosi = CameraPosition.builder().zoom(fZoom).target(mLatlng).rotate(fRotate)
                        .skew(fSkew).build();
                cameraChangeListener.onCameraChange(camerPosi);
            }
        }

    };

    /*********************** ApI2D **********************************/

    public LatLng lastCenter = null;
    public LatLng pendingCenter = null;
    public int anchorX = 0;
    public int anchorY = 0;
    public int dragX, dragY = 0;
    public int tapX = 0;
    /**
     * Written in onSurfaceChanged and read by drawing, hit testing and capture; both stay 0 before
     * the first surface change.
     */
    public int viewWidth = 0;// 窗口相关信息
    public int viewHeight = 0;
    public TencentMap.CancelableCallback cancelableCallback = null;
    /**
     * Default used when captureScreen is given a config, and overwritten by each call.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565; // 截屏相关
    /**
     * Starts true, so requestRedraw triggers a render only the first time.
     */
    private boolean redrawPending = true;
    private float density = 0;
    /**
     * Called from handleTap when the compass is hit, before the tap is consumed.
     */
    public TencentMap.OnCompassClickedListener compassClickListener = null;

    /*********************** ApI2D **********************************/

    /*********************** Layout  ***********************************/
    private int centerX = Integer.MIN_VALUE;
    private int centerY = Integer.MIN_VALUE;
    private int pivotX = Integer.MIN_VALUE;
    private int pivotY = Integer.MIN_VALUE;
    /**
     * Fractions of the view size applied in onSurfaceChanged to place the center and pivot pixels.
     */
    public float centerRatioX = 0.5f;
    public float centerRatioY = 0.5f;
    public float pivotRatioX = 0.5f;
    public float pivotRatioY = 0.5f;
    /**
     * Cached: computed once by getCenterGeoPoint and afterwards changed only through
     * setCenterLatLonE6.
     */
    private GeoPoint centerGeoPoint = null;

    // 地图手势回调，先交给SDK内部处理，再交给用户的手势监听
    private final GestureAdapter gestureAdapter = new GestureAdapter() {
        // The view does nothing of its own on a double tap; it returns true only when the user
        // listener consumes it.
        @Override
        public boolean onDoubleTap(float x, float y) {
            boolean handled = true;
            if (gestureListener != null) {
                boolean boGesture = gestureListener.onDoubleTap(x, y);
                if (boGesture) {
                    return handled;
                }
            }
            return false;
        }

        // The user's onSingleTap is offered the tap only when handleTap did not consume it.
        @Override
        public boolean onSingleTap(float x, float y) {
            boolean handled = true;
            boolean boOverlay = handleTap(x, y);
            // handleTap returns true for compass, marker, overlay and info window hits, and
            // notifies compassClickListener itself only for compass taps.
            if (!boOverlay) {
                if (gestureListener != null) {
                    boolean boGesture = gestureListener.onSingleTap(x, y);
                    if (boGesture) {
                        return handled;
                    }
                }
                handled = false;
            }
            return handled;
        }

        @Override
        public boolean onFling(float velocityX, float velocityY) {
            boolean handled = true;
            if (gestureListener != null) {
                boolean boGesture = gestureListener.onFling(velocityX, velocityY);
                if (boGesture) {
                    return handled;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(float distanceX, float distanceY) {
            boolean handled = true;
            if (gestureListener != null) {
                boolean boGesture = gestureListener.onScroll(distanceX, distanceY);
                if (boGesture) {
                    return handled;
                }
            }
            return false;
        }

        // Follows the single-tap pattern: the user listener is asked only when handleLongPress
        // returns false.
        @Override
        public boolean onLongPress(float x, float y) {
            boolean handled = true;
            boolean boLongPressSdk = handleLongPress(x, y);
            if (!boLongPressSdk) {
                if (gestureListener != null) {
                    boolean boGesture = gestureListener.onLongPress(x, y);
                    if (boGesture) {
                        return handled;
                    }
                }
                handled = false;
            }
            return handled;
        }

        // These callbacks return false, so the base gesture handling proceeds unchanged.
        @Override
        public boolean onDoubleTapDown(float x, float y) {
            return false;
        }

        @Override
        public boolean onDoubleTapMove(float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onDoubleTapUp(float x, float y) {
            return false;
        }

        @Override
        public boolean onTwoFingerDown() {
            return false;
        }

        @Override
        public boolean onTwoFingerUp() {
            return false;
        }

        @Override
        public boolean onTilt(float distanceY) {
            return false;
        }

        @Override
        public boolean onTwoFingerTap() {
            return false;
        }

        @Override
        public boolean onRotate(PointF preCenter, PointF postCenter, float angle) {
            return false;
        }

        @Override
        public boolean onScale(PointF preCenter, PointF postCenter, double preVector, double postVector) {
            return false;
        }

        // Pressing on the info window sets its pressed state and redraws, then returns false
        // without calling the user's onDown.
        @Override
        public boolean onDown(float x, float y) {
            boolean handled = false;
            if (infoWindow != null) {
                boolean boDown = infoWindow.hitTest(x, y);
                if (boDown) {
                    boolean boUpdate = infoWindow.setPressed(true);
                    if (boUpdate) {
                        GLMapView.this.requestRender();
                    }
                    return handled;
                }
            }
            if (gestureListener != null) {
                boolean boGesture = gestureListener.onDown(x, y);
                if (boGesture) {
                    handled = true;
                }
            }
            return handled;
        }

        // Clears the info window's pressed state; if that changed anything, it redraws and skips
        // the user's onUp.
        @Override
        public boolean onUp(float x, float y) {
            boolean handled = false;
            if (infoWindow != null) {
                boolean boUpdate = infoWindow.setPressed(false);
                if (boUpdate) {
                    GLMapView.this.requestRender();
                    return handled;
                }
            }
            if (gestureListener != null) {
                boolean boGesture = gestureListener.onUp(x, y);
                if (boGesture) {
                    handled = true;
                }
            }
            return handled;
        }

        @Override
        public void onGestureFinish() {}

        @Override
        public boolean onMove(float x, float y) {
            return false;
        }
    };

    /**
     * Registered with the controller in the constructor; reports to the user listener when a
     * camera move finishes.
     */
    private CameraFinishListener stableListener = new CameraFinishListener() {
        @Override
        public void onFinish() {
            if (gestureListener != null) {
                gestureListener.onMapStable();
            }
        }
    };

    public int getPivotPixelX() {
        return pivotX;
    }

    public int getPivotPixelY() {
        return pivotY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    /**
     * Overwritten on each surface change from centerRatioX and centerRatioY.
     */
    public void setCenterPixel(int x, int y) {
        centerX = x;
        centerY = y;

    }

    public void setPivotPixel(int x, int y) {
        pivotX = x;
        pivotY = y;

    }

    /**
     * Ignored when either value is 0, so a point on the equator or the prime meridian is not
     * stored. On first use the cache is seeded from the controller's current center and then
     * overwritten.
     */
    public void setCenterLatLonE6(int latE6, int lonE6) {
        if (latE6 != 0 && lonE6 != 0) {
            if (centerGeoPoint == null) {
                GeoPoint geocenter = getController().getCenterGeo();
                centerGeoPoint = new GeoPoint(geocenter.getLatitudeE6(), geocenter.getLongitudeE6());
            }
            centerGeoPoint.setLatitudeE6(latE6);
            centerGeoPoint.setLongitudeE6(lonE6);
        }

    }

    /**
     * Projects the center pixel only when the cache is empty; later camera moves do not refresh
     * the cached point.
     */
    public GeoPoint getCenterGeoPoint() {
        if (centerGeoPoint == null) {
            if (centerX == Integer.MIN_VALUE) {
                centerX = viewWidth / 2;
            }
            if (centerY == Integer.MIN_VALUE) {
                centerY = viewHeight / 2;
            }
            PointD doublePt = new PointD(centerX, centerY);
            centerGeoPoint = getProjection().toGeoPoint(doublePt);
        }
        return centerGeoPoint;
    }

    /*********************** Other functions ***********************************/

    @Override
    public float getZOrder() {
        return 0.0f;
    }

    public void setScaleBarVisible(boolean show) {

        // The scale bar takes 0 for shown and 1 for hidden.
        int state = show ? 0 : 1;

        if (scaleBarRenderer != null) {
            scaleBarRenderer.setVisibility(state);
            requestRender();
        }
    }

    public void setCompassAnchor(int pos) {
        int newPos = 0;
        // Only 1 and 2 are passed through; any other value becomes 0 and is given to the scale
        // bar's alignment.
        if (pos == 1 || pos == 2) {
            newPos = pos;
        }

        if (scaleBarRenderer != null) {
            scaleBarRenderer.setAlignment(newPos);
            requestRender();
        }

    }
    /**
     * glOverlay呈现相关
     */

    private void drawGlOverlay(GL10 gl) {
        if(glOverlay != null) {
            glOverlay.drawFrame(gl);
        }
    }
    /**
     * The swap is queued on the controller, so the old overlay is destroyed and replaced when the
     * queue runs rather than during this call.
     */
    public void setGlOverlay(TileOverlay overlay) {
        getMapController().enqueue(new AnimationAction(new Runnable() {
            @Override
            public void run() {
                if(glOverlay != null) {
                    glOverlay.destroy();
                }
                glOverlay = overlay;
            }
        }));
    }
    /**
     * Also queued, so clearing takes effect on the controller's queue; nothing is done when no
     * overlay is set.
     */
    public void clearGlOverlay() {
        getMapController().enqueue(new AnimationAction(new Runnable() {
            @Override
            public void run() {
                if(glOverlay != null) {
                    glOverlay.destroy();
                    glOverlay = null;
                }
            }
        }));
    }

    /**
     * Render-host hook; only the tile overlay is drawn here, since the map and overlays are drawn
     * in onDrawFrame.
     */
    @Override
    public void onDraw(GL10 gl) {
        drawGlOverlay(gl);
    }
}
