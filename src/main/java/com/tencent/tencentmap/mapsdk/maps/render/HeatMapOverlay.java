/*
 * Renders heat-map data as 256-pixel bitmap tiles drawn over a GL map. Map camera, status and
 * rotation events call markDirty, and an 80 ms timer task waits for those changes to stop before
 * it posts refreshTiles to the map. refreshTiles works out which tiles cover the rotated viewport
 * and reuses bitmaps it already has. Missing tiles go to a one-thread executor, which loads each
 * from HeatTileStorage or renders it by spreading a precomputed kernel around nearby nodes from
 * the HeatIndex. onDraw draws the fading tiles of the previous zoom first and the current tiles on
 * top, and it draws nothing until DataLoadTask has built the index.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import com.tencent.map.lib.gl.GLViewport;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public class HeatMapOverlay extends GLOverlay implements MapCameraListener, MapRotationListener, MapStatusListener, TileSprite.FadeOutListener {
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Used as both the Timer delay and period in milliseconds, so RefreshTask first runs 80 ms
     * after construction and then every 80 ms.
     */
    private final int refreshPeriod = 80;
    private MapProjection projection;
    private HeatIndex nodeSource;
    /**
     * Tiles at the current scale level, drawn last; refreshTiles and DataLoadTask change this list
     * only inside actions posted to the map.
     */
    ArrayList<TileSprite> visibleTiles = new ArrayList<TileSprite>();
    /**
     * Tiles from the previous zoom that are fading out, drawn beneath visibleTiles; onFadeOut
     * removes each one when its fade ends.
     */
    ArrayList<TileSprite> staleTiles = new ArrayList<TileSprite>();
    /**
     * Incremented by every markDirty; RefreshTask compares it across ticks to detect when changes
     * have stopped.
     */
    private volatile int changeCounter;
    private TextureCache tileRenderer;
    /**
     * Captured on every onDraw; refreshTiles does nothing until it is set, and release3 flushes
     * textures with the last captured context.
     */
    private volatile GL10 glContext;
    private ThreadPoolExecutor tileLoadExecutor;
    private ThreadPoolExecutor dataLoadExecutor;
    private HeatTileStorage tileStorage;
    private GLMapView mapView = null;
    private Timer refreshTimer;

    /**
     * Kept as a field so refreshTiles and release3 can drop tile loads that are queued but not yet
     * started.
     */
    private final BlockingQueue<Runnable> tileTaskQueue = new LinkedBlockingQueue<Runnable>();
    private final BlockingQueue<Runnable> nodeTaskQueue = new LinkedBlockingQueue<Runnable>();

    private HeatOverlayOptions.OnHeatMapReadyListener readyListener;

    private int radius;
    /**
     * Weights for a 2r by 2r square around a node, stored row by row with j as the row, the same
     * layout loadTileBitmap reads.
     */
    private float[] kernel;

    private HeatOverlayOptions.IColorMapper colorMapper;

    ThreadLocal<float []> floatBuffer = new ThreadLocal<float[]>();
    ThreadLocal<int []> intBuffer = new ThreadLocal<int[]>();
    ThreadLocal<ByteArrayOutputStream> streamBuffer = new ThreadLocal<ByteArrayOutputStream>();

    private volatile boolean dataReady = false;
    private volatile boolean needRedraw = false;
    private volatile boolean pendingRefresh = false;

    /**
     * Divides the 256-pixel tile side: 1 gives a 256x256 bitmap and 2 gives 128x128, with node
     * positions divided to match.
     */
    public static int pixelScale = 1;

    /**
     * The radius and colour mapper must be set before initOverlay, because buildKernel reads
     * radius, and setNodes comes last because it needs dataLoadExecutor.
     */
    public HeatMapOverlay(GLMapView mapView, HeatOverlayOptions opt) {
        readyListener = opt.getOnHeatMapReadyListener();

        radius = opt.getRadius();

        if (opt.getColorMapper() == null) {
            colorMapper = new HeatColorMapper();
        } else {
            colorMapper = opt.getColorMapper();
        }

        tileStorage = new HeatTileStorage(mapView.getContext());

        initOverlay(mapView);

        setNodes(opt.getNodes());
    }

    private void initOverlay(GLMapView mapView) {
        this.mapView = mapView;
        this.projection = new MapProjection(mapView);
        this.tileRenderer = new TextureCache();
        this.nodeSource = new HeatBucketIndex(this);

        // Core and maximum size are both 1, so tiles are rendered one at a time in queue order on
        // a low-priority thread.
        tileLoadExecutor = new ThreadPoolExecutor(1, 1, 30, timeUnit, tileTaskQueue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable target) {
                Thread thread = new Thread(target);
                thread.setPriority(3);

                return thread;
            }
        });

        // Also a single worker, so node lists are indexed one after another, never at the same
        // time.
        dataLoadExecutor = new ThreadPoolExecutor(1, 1, 30, timeUnit, nodeTaskQueue);

        buildKernel();

        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(), refreshPeriod, refreshPeriod);

        // These listeners only call markDirty, so any camera, status or rotation change leads to a
        // debounced tile refresh.
        mapView.onReady().addListener((MapCameraListener) this);
        mapView.onReady().addListener((MapStatusListener) this);
        mapView.onReady().addListener((MapRotationListener) this);
    }

    public void setNodes(List<HeatDataNode> nodes) {
        // Discards a data load that is queued but not started, so when several lists arrive
        // quickly only the running one and the newest one get indexed.
        nodeTaskQueue.clear();

        try {
            // Rejection by an executor that has been shut down is swallowed, so calling this after
            // release does nothing.
            dataLoadExecutor.execute(new DataLoadTask(nodes));
        } catch (Exception ignored) {
        }
    }

    // 预先计算半径范围内每个像素的热度衰减系数
    private void buildKernel() {
        // Example: radius 20 gives a 40x40 square of 1600 weights.
        kernel = new float[radius * 2 * 2 * radius];

        for (int i = 0; i < radius * 2; i++) {
            for (int j = 0; j < radius * 2; j++) {
                float distance = (float) Math.sqrt((i - radius) * (i - radius) + (j - radius) * (j - radius));
                float scaleFactor;
                // Cells farther than radius from the centre get weight 0, so the square acts as a
                // disc; with radius 2 the corner cell (0,0) is sqrt(8)≈2.83 away and gets 0.
                if (1 - distance / radius < 0) {
                    scaleFactor = 0;
                } else {
                    // The weight falls off exponentially with distance and is shifted so it
                    // reaches 0 at the edge; dividing by exp(0)=1 has no effect. With radius 20
                    // the centre weight is 1-exp(-2)≈0.865 and distance 20 gives 0.
                    scaleFactor = (float) ((Math.exp(-distance / 10.0) - Math.exp(-radius / 10.0)) / Math.exp(0));
                }
                kernel[j * 2 * radius + i] = scaleFactor;
            }
        }
    }

    @Override
    public void onDraw(GL10 gl) {
        glContext = gl;

        // Nothing is drawn until DataLoadTask has built the index and set dataReady.
        if (!dataReady) {
            return;
        }

        // With no tiles yet, marking dirty makes RefreshTask schedule refreshTiles to build the
        // first tile set.
        if (visibleTiles == null || visibleTiles.isEmpty()) {
            markDirty();
        } else {
            // Stale tiles from the previous zoom go first so current tiles cover them while they
            // fade.
            drawTiles(gl, staleTiles);
            drawTiles(gl, visibleTiles);
            tileRenderer.deleteTextures(gl);
        }

    }

    private void drawTiles(GL10 gl, ArrayList<TileSprite> tiles) {
        if (tiles == null || tiles.isEmpty()) {
            return;
        }

        float glScale = mapView.onReady().getGlScale();

        // Every tile in one list shares the same zoom because refreshTiles builds each list at a
        // single scale level, so the first tile's zoom applies to all.
        int lastZoom = tiles.get(0).getZoom();
        int scaleLevel = mapView.onReady().getScaleLevel();
        int ZoomDiff = scaleLevel - lastZoom;

        // Example: tiles at zoom 10 with the map at level 11 give ZoomDiff 1, so tiles are drawn
        // at twice glScale.
        float scaleD = (float) (glScale * Math.pow(2, ZoomDiff));

        gl.glPushMatrix();

        gl.glScalef(scaleD, scaleD, 1.0f);

        boolean flag = true;

        float x0 = 0, y0 = 0;
        TileSprite fTile = null;

        for (TileSprite tile : tiles) {
            if (!tile.isShown()) {
                continue;
            }

            float x, y;

            // Only the first shown tile is projected to the screen; the others are placed relative
            // to it in whole 256-unit steps inside the scaled matrix.
            if (flag) {
                flag = false;

                double px = tile.getTileX() * 256 * Math.pow(2, ZoomDiff);
                double py = tile.getTileY() * 256 * Math.pow(2, ZoomDiff);

                PointD screenPoint = projection.toScreenPoint(new PointD(px, py));

                // Dividing by 2^ZoomDiff undoes the glScalef above so the translation lands on the
                // projected point; y is measured upward from the centre, which is why screen y is
                // subtracted.
                x = (float) ((screenPoint.x - GLViewport.centerX) / Math.pow(2, ZoomDiff) + 128.0);
                y = (float) ((GLViewport.centerY - screenPoint.y) / Math.pow(2, ZoomDiff) + 128.0);

                x0 = x;
                y0 = y;
                fTile = tile;
            } else {
                // Example: if the first tile has X 5 and this one has X 7, it is drawn at x0 +
                // 512.
                x = x0 + (tile.getTileX() - fTile.getTileX()) * 256;
                y = y0 + (tile.getTileY() - fTile.getTileY()) * 256;
            }

            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0.0f);

            // A true result from draw asks for another frame; requestRedraw only sets a flag that
            // the next timer tick turns into requestRender.
            if (tile.draw(gl, this)) {
                requestRedraw();
            }

            gl.glPopMatrix();
        }

        gl.glPopMatrix();
    }

    public TextureCache getTileRenderer() {
        return tileRenderer;
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onLongPress() {
        return false;
    }

    public void release3()
    {
        // Cleared first so any onDraw that runs during teardown returns without touching tiles.
        dataReady = false;

        refreshTimer.cancel();

        mapView.onReady().removeListener((MapCameraListener)this);
        mapView.onReady().removeListener((MapStatusListener)this);

        // Pending loads are dropped before shutdownNow interrupts the running worker.
        if (tileTaskQueue != null) {
            tileTaskQueue.clear();
        }

        if (tileLoadExecutor != null) {
            tileLoadExecutor.shutdownNow();
        }

        if (nodeTaskQueue != null) {
            nodeTaskQueue.clear();
        }

        if (dataLoadExecutor != null) {
            dataLoadExecutor.shutdownNow();
        }

        recycleTiles(visibleTiles);

        recycleTiles(staleTiles);

        tileRenderer.flush(glContext);

        tileStorage.clearCache();

        System.gc();
    }

    /**
     * Removes each tile's texture entry by key, releases the sprite and empties the list; a null
     * list is ignored.
     */
    private void recycleTiles(ArrayList<TileSprite> tiles) {
        if (tiles != null) {
            for (TileSprite tile : tiles) {
                tileRenderer.remove(tile.getKey());
                tile.release();
            }

            tiles.clear();
        }
    }

    @Override
    public void release() {
        release3();
    }

    @Override
    public void markDirty() {
        // Does not refresh directly; it only flags work and bumps the counter that RefreshTask
        // watches.
        pendingRefresh = true;
        changeCounter++;
    }

    public void requestRedraw() {
        needRedraw = true;
    }

    /**
     * Debounces refreshes: a tick that sees pendingRefresh with changeCounter equal to the value
     * saved on the previous tick posts refreshTiles; otherwise it saves the new value. Example:
     * markDirty runs three times, the next tick saves 3, and if no further change arrives the tick
     * after that refreshes, about 80 to 160 ms after the last change.
     */
    private class RefreshTask extends TimerTask {
        private int lastCounter = 0;

        @Override
        public void run() {
            if (needRedraw) {
                needRedraw = false;
                mapView.onReady().requestRender();
            }

            if (pendingRefresh) {
                if (lastCounter == changeCounter) {
                    // Both counters and the flag are reset before posting, so changes made during
                    // the refresh start a new debounce cycle.
                    changeCounter = 0;
                    lastCounter = 0;
                    pendingRefresh = false;

                    // Runs refreshTiles through the map's action queue rather than on the timer
                    // thread, the same path that onFadeOut and DataLoadTask use for the tile
                    // lists.
                    mapView.onReady().postAction(new AnimationAction(new Runnable() {
                        @Override
                        public void run() {
                            refreshTiles();
                        }
                    }));
                } else {
                    lastCounter = changeCounter;
                }
            }
        }
    }

    /**
     * Rebuilds visibleTiles for the current viewport and scale level, keeps already-loaded bitmaps
     * by tile key, recycles tiles that left the view and queues loads for the rest.
     */
    private void refreshTiles() {
        if (glContext == null) {
            return;
        }

        int rows = mapView.getHeight();
        int columns = mapView.getWidth();

        if (rows <= 0 || columns <= 0) {
            return;
        }

        MapController ctrl = mapView.onReady();

        int scaleLevel = ctrl.getScaleLevel();

        int zoomListCurrent = -1;

        // Stays -1 when there are no tiles, so the first refresh always takes the zoom-change
        // branch, which then only empties staleTiles.
        if (visibleTiles.size() > 0) {
            zoomListCurrent = visibleTiles.get(0).getZoom();
        }

        int zoomChange = zoomListCurrent - scaleLevel;

        // On a zoom change the previous stale tiles are recycled at once and the current ones
        // begin fading into staleTiles, so at most one older zoom is kept.
        if (Math.abs(zoomChange) > 0) {
            recycleTiles(staleTiles);

            for (TileSprite tile : visibleTiles) {
                tile.fadeOut(this);
                staleTiles.add(tile);
            }

            visibleTiles.clear();
        }

        // Copies the tiles still at this zoom so they can be matched by key and reused.
        ArrayList<TileSprite> temp = new ArrayList<TileSprite>(visibleTiles);

        ArrayList<TileSprite> listNeedload = new ArrayList<TileSprite>();

        visibleTiles.clear();

        HashMap<String, TileSprite> map = new HashMap<String, TileSprite>();

        for (TileSprite tile : temp) {
            map.put(tile.getKey(), tile);
        }

        // All four screen corners are mapped to level-20 coordinates and their extremes taken,
        // because with rotation any corner can be the outermost; the top takes the maximum y since
        // map y grows upward.
        PointD leftTop = screenToMap(new PointD(0.0, 0.0));
        PointD leftBottom = screenToMap(new PointD(0.0, GLViewport.height));
        PointD rightTop = screenToMap(new PointD(GLViewport.width, 0.0));
        PointD rightBottom = screenToMap(new PointD(GLViewport.width, GLViewport.height));

        PointD realLeftTop = new PointD();
        realLeftTop.x = minOf4(leftTop.x, leftBottom.x, rightBottom.x, rightTop.x);
        realLeftTop.y = maxOf4(leftTop.y, leftBottom.y, rightBottom.y, rightTop.y);

        PointD realRightBottom = new PointD();
        realRightBottom.x = maxOf4(leftTop.x, leftBottom.x, rightBottom.x, rightTop.x);
        realRightBottom.y = minOf4(leftTop.y, leftBottom.y, rightBottom.y, rightTop.y);

        TileSprite tileLeftTop = tileAt(realLeftTop, scaleLevel);
        TileSprite tileRightBottom = tileAt(realRightBottom, scaleLevel);

        // X runs left to right and Y runs from the top tile down. Example: top-left tile (1000,
        // 2001) and bottom-right tile (1002, 2000) give 3 × 2 = 6 tiles.
        for (int i = tileLeftTop.getTileX(); i <= tileRightBottom.getTileX(); i++) {
            for (int j = tileLeftTop.getTileY(); j >= tileRightBottom.getTileY(); j--) {
                TileSprite tile = new TileSprite(i, j, scaleLevel);

                // The top edge uses (Y+1)*256 because tile Y grows upward, so a tile's top is the
                // lower edge of the tile above it.
                PointD tileLeftTopPixel = new PointD(tile.getTileX() * 256, (tile.getTileY() + 1) * 256);
                PointD leftTop20 = projection.toLevel20Point(tileLeftTopPixel);

                PointD tileRightBottomPixel = new PointD((tile.getTileX() + 1) * 256, tile.getTileY() * 256);
                PointD rightBottom20 = projection.toLevel20Point(tileRightBottomPixel);

                tile.setTopLeft(leftTop20);
                tile.setBottomRight(rightBottom20);

                visibleTiles.add(tile);

                TileSprite oTile = map.get(tile.getKey());

                // Reuses the old bitmap and alpha for a tile with the same key; removing it from
                // temp keeps recycleTiles from releasing it.
                if ((oTile != null) && (oTile.getIcon() != null)) {
                    tile.show(oTile.getAlpha(), oTile.getIcon());
                    temp.remove(oTile);
                } else {
                    listNeedload.add(tile);
                }
            }
        }

        // Whatever is left in temp is no longer in view.
        recycleTiles(temp);

        // Drops queued loads for an earlier view before queueing the tiles this view still lacks.
        tileTaskQueue.clear();

        try {
            for (TileSprite tile : listNeedload) {
                tileLoadExecutor.execute(new TileLoadTask(tile));
            }
        } catch (Exception ignored) {
        }
    }

    private double maxOf4(double a, double b, double c, double d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    private double minOf4(double a, double b, double c, double d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    private PointD screenToMap(PointD screenPoint) {
        GeoPoint leftTopGeo = mapView.getProjector().fromScreenLocation(screenPoint);

        return ProjectionUtils.geoToPoint20(projection.getEngine(), leftTopGeo);

    }

    private TileSprite tileAt(PointD p, int scaleLevel) {
        // Converts level-20 coordinates to a tile index. Example: at level 18 levelScale is 4, so
        // x = 1024000 gives 1024000 / 4 / 256 = tile 1000.
        double levelScale = Math.pow(2, 20 - scaleLevel);
        int x = (int) (p.x / levelScale / 256.0);
        int y = (int) (p.y / levelScale / 256.0);

        return new TileSprite(x, y, scaleLevel);
    }

    private void loadTileBitmap(TileSprite tile) {
        // A tile that was shown with a reused bitmap needs no load.
        if (tile.isShown()) {
            return;
        }

        // A cached bitmap in storage skips rendering entirely.
        if (tileStorage.loadTile(tile)) {
            return;
        }

        int rows = 256 / pixelScale;
        int columns = 256 / pixelScale;

        PointD leftTop20 = tile.getTopLeft();
        PointD rightBottom20 = tile.getBottomRight();

        // Example: zoom 18 gives zoomScale 1/4, so one tile pixel is 4 level-20 units.
        double zoomScale = 1.0 / Math.pow(2, 20 - tile.getZoom());

        // The query box is widened by radius pixels on every side, so nodes just outside the tile
        // still spread heat into its edges; radius 20 at zoom 18 adds 80 units.
        PointD paddingLeftTop20 = new PointD(leftTop20.x - (radius / zoomScale), leftTop20.y + (radius / zoomScale));
        PointD paddingRightBottom20 = new PointD(rightBottom20.x + (radius / zoomScale), rightBottom20.y - (radius / zoomScale));

        List<HeatNode> nodes = nodeSource.query(paddingLeftTop20, paddingRightBottom20, zoomScale);

        boolean empty = true;
        if (!nodes.isEmpty()) {
            empty = false;
        }

        float[] pointValues = null;
        int []colors = new int[256 / pixelScale * 256 / pixelScale];

        if (!empty) {
            if (pointValues == null) {
                pointValues = new float[256 / pixelScale * 256 / pixelScale];
            }

            for (HeatNode node : nodes) {
                PointD mapPoint = node.getPoint();
                double value = node.getValue();

                // Offsets from the tile's top-left corner, with y flipped so it grows downward
                // like bitmap rows.
                double spx = mapPoint.x - leftTop20.x;
                double spy = leftTop20.y - mapPoint.y;

                double scale = projection.scaleForLevel(tile.getZoom());

                double x = spx * scale;
                double y = spy * scale;

                // Nodes with a value of zero or less add nothing.
                if (value > 0) {
                    for (int i = 0; i < radius * 2; i++) {
                        for (int j = 0; j < radius * 2; j++) {
                            // The kernel is centred on the node, covering offsets -radius to
                            // radius-1 in each direction; cells that fall outside the tile are
                            // skipped by the bounds check.
                            int column = (int)(x - radius + i) / pixelScale;
                            int row = (int)(y - radius + j) / pixelScale;

                            if (row >= 0 && column >= 0 && row < rows && column < columns) {
                                int index = columns * row + column;
                                pointValues[index] += kernel[j * 2 * radius + i] * value;
                            }
                        }
                    }
                }
            }

            // Pixels with no heat keep colour 0, which is fully transparent in ARGB_8888.
            for (int i = 0; i < columns * rows; i++) {
                if (pointValues[i] > 0.0f) {
                    colors[i] = colorMapper.colorForValue(pointValues[i]);
                }
            }
        }

        try {
            // A tile with no nodes still gets a transparent bitmap, and it is saved too, so the
            // next load of that tile comes from storage.
            Bitmap bitmap = Bitmap.createBitmap(colors, columns, rows, Bitmap.Config.ARGB_8888);

            tileStorage.saveTile(tile, bitmap);

            tile.setBitmap(bitmap);

            requestRedraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapChanged() {
        markDirty();
    }

    @Override
    public void onStatusChanged(MapParam.ChangeType type) {
        if (type != MapParam.ChangeType.NO_CHANGED) {
            markDirty();
        }
    }

    @Override
    public void onRotate(double degree) {
        // Rotations of one degree or less are ignored.
        if (degree > 1.0 || degree < -1.0) {
            markDirty();
        }
    }

    @Override
    public void onFadeOut(final TileSprite tileFadedOut) {
        // Removal goes through the map's action queue, like refreshTiles, so staleTiles is not
        // changed while a refresh is iterating it.
        mapView.onReady().postAction(new AnimationAction(new Runnable() {
            @Override
            public void run() {
                staleTiles.remove(tileFadedOut);
                tileRenderer.remove(tileFadedOut.getKey());
                tileFadedOut.release();
            }
        }));
    }

    public MapProjection getProjection() {
        return projection;
    }

    private class TileLoadTask implements Runnable {
        private TileSprite tile;

        public TileLoadTask(TileSprite tile) {
            this.tile = tile;
        }

        @Override
        public void run() {
            try {
                // Exceptions are printed and swallowed so the single load thread keeps serving
                // later tiles.
                loadTileBitmap(tile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DataLoadTask implements Runnable {
        private List<HeatDataNode> nodes;

        public DataLoadTask(List<HeatDataNode> nodes) {
            this.nodes = nodes;
        }

        @Override
        public void run() {
            // Tiles cached on disk were rendered from the previous nodes, so they are discarded
            // before the new index is built.
            tileStorage.clearCache();

            // Empties both tile lists; the next onDraw then finds no tiles and calls markDirty,
            // which rebuilds them from the new data.
            mapView.onReady().postAction(new AnimationAction(new Runnable() {
                @Override
                public void run() {
                    recycleTiles(visibleTiles);
                    recycleTiles(staleTiles);
                    requestRedraw();
                }
            }));

            nodeSource.build(nodes);

            dataReady = true;

            requestRedraw();

            // Called on the data-load thread, not on the map's thread.
            if (readyListener != null) {
                readyListener.onHeatMapReady();
            }
        }
    }
}
