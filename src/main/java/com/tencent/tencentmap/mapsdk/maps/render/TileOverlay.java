package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.map.lib.gl.ScreenMetrics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * A tile overlay draws map tiles loaded through a {@link TileUrlProvider}.
 * The tiles are only shown for areas outside China.
 */
public class TileOverlay extends GLOverlay implements MapCameraListener,
		MapRotationListener, MapStatusListener, TileSprite.FadeOutListener {

	/**
	 * The time unit of the keep-alive time of the thread pools
	 */
	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

	/**
	 * The tile cache
	 */
	private TileDiskCache tileCache;
	/**
	 * The tile url provider
	 */
	TileUrlProvider urlProvider;
	/**
	 * False to disable the rendering of the tile overlay
	 */
	boolean enabled;
	/**
	 * Tiles are only shown at scale levels above this value
	 */
	public float minScaleLevel = 0;

	/**
	 * The size of tiles
	 */
	public final int tileSize = 512;

	/**
	 * The delay between execution of the TimerTask to add tiles to the map
	 */
	private final int refreshDelay = 80;

	/**
	 * The MapView
	 */
	private GLMapView mapView = null;
	/**
	 * A cache for textures
	 */
	private TextureCache texturePool;
	/**
	 * The projection helper class
	 */
	private MapProjection projection;
	/**
	 * The OpenGL context
	 */
	private volatile GL10 gl;
	public static int overlayCount = 1;
	public static final String ACCEPT_LANGUAGE = Locale.getDefault()
			.getLanguage()
			+ "-" + Locale.getDefault().getCountry();

	/**
	 * The list of tiles to be displayed currently
	 */
	ArrayList<TileSprite> tiles = new ArrayList<TileSprite>();
	/**
	 * The list of tiles currently being faded out
	 */
	ArrayList<TileSprite> fadingTiles = new ArrayList<TileSprite>();
	/**
	 * The threadpool executor to load tiles from the cache
	 */
	private ThreadPoolExecutor loadExecutor;
	private final BlockingQueue<Runnable> loadQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * The threadpool executor to download tiles from the internet
	 */
	private ThreadPoolExecutor downloadExecutor;
	private final BlockingQueue<Runnable> downloadQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * The timer to ensure that the queued TimerTask is executed
	 */
	private Timer refreshTimer;
	/**
	 * Whether the tile overlay may require redrawing.
	 */
	private volatile boolean needsRedraw = false;
	/**
	 * Set by scheduleRefresh and cleared only by RefreshTask once the counter has stayed unchanged
	 * for a whole tick.
	 */
	private volatile boolean pendingUpdate = false;
	/**
	 * Counts refresh requests since the last load; RefreshTask compares it with its own copy to
	 * wait until requests stop arriving.
	 */
	private volatile int updateCounter = 0;

	/**
	 * Provide temporary buffers
	 */
	ThreadLocal<float[]> floatBuffer = new ThreadLocal<float[]>();
	ThreadLocal<int[]> intBuffer = new ThreadLocal<int[]>();
	ThreadLocal<ByteArrayOutputStream> streamBuffer = new ThreadLocal<ByteArrayOutputStream>();

	public TileOverlay(GLMapView mapView, TileUrlProvider urlProviderInterface) {
		super();
		tileCache = TileDiskCache.getInstance();
		initialize(mapView, urlProviderInterface);
	}

	/**
	 * Initialize tileoverlay
	 * 
	 * @param urlProviderInterface
	 */
	private void initialize(GLMapView mapView,
			TileUrlProvider urlProviderInterface) {
		this.mapView = mapView;
		urlProvider = urlProviderInterface;
		projection = new MapProjection(mapView);
		texturePool = new TextureCache();
		// Set the ThreadPools
		loadExecutor = new ThreadPoolExecutor(1, 1, 30, KEEP_ALIVE_UNIT,
				loadQueue);

		int tNumber = Runtime.getRuntime().availableProcessors();

		// Downloads are network-bound, so this pool gets one thread more than the processor count,
		// while cache loads stay on a single thread.
		downloadExecutor = new ThreadPoolExecutor(tNumber + 1, tNumber + 1, 30,
				KEEP_ALIVE_UNIT, downloadQueue);

		// Set the refresh timer
		refreshTimer = new Timer();
		// Runs every 80 ms; a tile reload needs two ticks without new requests, so loading starts
		// at least 80 ms after the last camera change.
		refreshTimer.schedule(new RefreshTask(), refreshDelay, refreshDelay);
		mapView.onReady().addCameraListener(this);
		mapView.onReady().addStatusListener(this);
		mapView.onReady().addRotationListener(this);
		// Treat the device as not using a Chinese locale, so the overseas check decides.
		ChinaBoundsChecker.setChineseLocale(false);
	}

	boolean isOutsideChina(GeoPoint point) {
		ChinaBoundsChecker.updateOverseasFlag(point.getLongitudeE6() / 1E6,
				point.getLatitudeE6() / 1E6);
		return ChinaBoundsChecker.isOverseasMode();
	}

	// Called when a frame needs to be drawn
	@Override
	public void drawFrame(GL10 gl) {
		this.gl = gl;

		// With no tiles there is nothing to draw; queuing a refresh makes the next timer ticks
		// build the first tile list.
		if (tiles == null || tiles.isEmpty()) {
			scheduleRefresh();
			return;
		}

		boolean active = enabled && shouldShowTiles();
		// The base tile renderer is switched off whenever this overlay draws, and back on
		// otherwise, so only one set of tiles shows.
		mapView.tileRenderer.setEnabled(!active);
		if (active) {
			// Fading tiles are drawn first so the current tiles are painted over them.
			drawTiles(gl, fadingTiles);
			drawTiles(gl, tiles);
			// Textures queued for deletion are released here because this runs on the GL thread.
			texturePool.deleteTextures(gl);
		}

	}

	private boolean shouldShowTiles() {
		GeoPoint geo = mapView.onReady().getCenter();
		boolean overseas = isOutsideChina(geo);
		int scaleLevel = mapView.onReady().getScaleLevel();
		return overseas && scaleLevel > minScaleLevel;
	}

	/**
	 * Draw the tiles in the specified ArrayList.
	 * 
	 * @param gl
	 * @param tiles
	 */
	private void drawTiles(GL10 gl, ArrayList<TileSprite> tiles) {

		if (!enabled)
			return;

		if (tiles == null || tiles.isEmpty())
			return;

		float glScale = mapView.onReady().getGlScale();
		// All tiles in one list share one zoom, so the first tile's zoom sets the scale for the
		// list. For example, scale level 12 with tiles at 10 gives a factor of 4.
		int lastZoom = tiles.get(0).getZoom();
		int scaleLevel = mapView.onReady().getScaleLevel();
		int zoomDiff = scaleLevel - lastZoom;

		// Apply the appropriate scaling
		float scaleD = (float) (glScale * Math.pow(2d, zoomDiff));
		gl.glPushMatrix();
		gl.glScalef(scaleD, scaleD, 1);

		float x0 = 0f;
		float y0 = 0f;
		TileSprite fTile = null;
		// Flag to indicate the first tile in the open gl co-ordinate system
		boolean flag = true;
		for (TileSprite tile : tiles) {
			if (!tile.isShown()) {
				continue;
			}

			float x, y;
			// Only the first shown tile is projected; the rest are offset from it by whole tile
			// sizes, which keeps their edges aligned without rounding gaps.
			if (flag) {
				flag = false;
				// Calculate the opengl position of the first tile
				double px = tile.getTileX() * tileSize
						* Math.pow(2d, zoomDiff);
				double py = tile.getTileY() * tileSize
						* Math.pow(2d, zoomDiff);
				// To screen coordinates
				PointD screenPoint = projection
						.toScreen(new PointD(px, py));
				// Screen y grows downward while GL y grows upward, so y is flipped about the
				// centre; the half tile moves from the corner to the tile centre.
				x = (float) ((screenPoint.x - ScreenMetrics.centerX) / Math
						.pow(2d, zoomDiff)
						+ 0.5 * tileSize);
				y = (float) ((ScreenMetrics.centerY - screenPoint.y) / Math
						.pow(2d, zoomDiff)
						+ 0.5 * tileSize);
				x0 = x;
				y0 = y;
				fTile = tile;
			} else {
				// Calculate the tile opengl position
				x = x0 + (tile.getTileX() - fTile.getTileX())
						* tileSize;
				y = y0 + (tile.getTileY() - fTile.getTileY())
						* tileSize;
			}
			// Draw the tile
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			// A true return means the tile is still animating, so another frame is requested.
			if (tile.draw(gl, this)) {
				requestRedraw();
			}
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
	}

	public TextureCache getTexturePool() {
		return texturePool;
	}

	@Override
	public boolean onSingleTap(final float x, final float y) {
		return false;
	}

	@Override
	public boolean canDrag() {
		return false;
	}

	public void destroy() {
		// The timer is stopped first so no RefreshTask posts a reload while the tiles are being
		// released.
		refreshTimer.cancel();
		mapView.onReady().removeCameraListener(this);
		mapView.onReady().removeStatusListener(this);

		if (loadQueue != null) {
			loadQueue.clear();
		}
		if (loadExecutor != null) {
			// Destroy threadpool.
			loadExecutor.shutdownNow();
		}

		if (downloadQueue != null) {
			downloadQueue.clear();
		}
		if (downloadExecutor != null) {
			// Destroy threadpool.
			downloadExecutor.shutdownNow();
		}

		recycleTiles(tiles);
		recycleTiles(fadingTiles);
		// Uses the last GL context that drawFrame saw; it is null if no frame was ever drawn.
		texturePool.flush(gl);
		//request for GC call to ensure that all the bitmaps are properly GC'ed.
		System.gc();

	}

	private void recycleTiles(ArrayList<TileSprite> tiles) {
		if (tiles != null) {
			for (TileSprite tile : tiles) {
				texturePool.remove(tile.getKey());
				tile.release();
			}
			tiles.clear();
		}
	}

	@Override
	public void release() {
		destroy();
	}

	/**
	 * Avoids too many frequent refresh requests.
	 */
	@Override
	public void scheduleRefresh() {
		pendingUpdate = true;
		updateCounter++;
	}

	/**
	 * Marks the map for a redraw on the next refresh timer tick.
	 */
	public void requestRedraw() {
		needsRedraw = true;
	}

	private void loadVisibleTiles() {
		boolean active = shouldShowTiles();
		// Do not load tiles when it is not needed.
		if (gl == null || !active) {
			return;
		}
		// Get the screen size
		int rows = mapView.getHeight();
		int columns = mapView.getWidth();

		if (rows <= 0 || columns <= 0)
			return;

		MapController ctrl = mapView.onReady();

		// Calculate the scalelevel
		int scaleLevel = ctrl.getScaleLevel();

		int zoomListCurrent = -1;
		if (tiles.size() > 0) {
			zoomListCurrent = tiles.get(0).getZoom();
		}
		int zoomChange = zoomListCurrent - scaleLevel;

		// On a zoom change every current tile starts fading out, and the previous fading set is
		// released at once so only one generation of faded tiles is kept.
		if (Math.abs(zoomChange) > 0) {
			recycleTiles(fadingTiles);

			for (TileSprite tile : tiles) {
				tile.fadeOut(this);
				fadingTiles.add(tile);
			}

			tiles.clear();
		}

		// Create a temporary list of the tiles
		ArrayList<TileSprite> temp = new ArrayList<TileSprite>(tiles);

		// Create a temporary list of tiles to load
		ArrayList<TileSprite> listNeedload = new ArrayList<TileSprite>();

		// Create a new list of tiles for the new map state
		tiles.clear();

		HashMap<String, TileSprite> map = new HashMap<String, TileSprite>();
		for (TileSprite tile : temp) {
			map.put(tile.getKey(), tile);
		}

		// Calculate the corners in the pixel co-ordinates
		PointD leftTop = screenToPixel(new PointD(0, 0));
		PointD leftBottom = screenToPixel(new PointD(0, ScreenMetrics.height));
		PointD rightTop = screenToPixel(new PointD(ScreenMetrics.width, 0));
		PointD rightBottom = screenToPixel(new PointD(ScreenMetrics.width, ScreenMetrics.height));

		PointD realLeftTop = new PointD();
		// The corners are taken as min and max because a rotated map can put any screen corner at
		// any extreme. Pixel y grows upward, so the top uses the largest y.
		realLeftTop.x = minOf4(leftTop.x, leftBottom.x, rightBottom.x, rightTop.x);
		realLeftTop.y = maxOf4(leftTop.y, leftBottom.y, rightBottom.y, rightTop.y);

		PointD realRightBottom = new PointD();
		realRightBottom.x = maxOf4(leftTop.x, leftBottom.x, rightBottom.x, rightTop.x);
		realRightBottom.y = minOf4(leftTop.y, leftBottom.y, rightBottom.y, rightTop.y);

		TileSprite tileLeftTop = tileAt(realLeftTop, scaleLevel);
		TileSprite tileRightBottom = tileAt(realRightBottom, scaleLevel);

		for (int tileX = tileLeftTop.getTileX(); tileX <= tileRightBottom
				.getTileX(); tileX++) {
			// Tile y counts up toward the top, so rows are walked from the top tile down.
			for (int tileY = tileLeftTop.getTileY(); tileY >= tileRightBottom
					.getTileY(); tileY--) {
				TileSprite tile = new TileSprite(tileX, tileY, scaleLevel);
				PointD tileLeftTopPixel = new PointD(
						tile.getTileX() * tileSize, (tile.getTileY() + 1) * tileSize);
				PointD leftTop20 = projection.toPixel(tileLeftTopPixel);

				PointD tileRightBottomPixel = new PointD((tile.getTileX() + 1)
						* tileSize, tile.getTileY() * tileSize);
				PointD rightBottom20 = projection.toPixel(tileRightBottomPixel);

				tile.setTopLeft(leftTop20);
				tile.setBottomRight(rightBottom20);
				tiles.add(tile);

				TileSprite oTile = map.get(tile.getKey());
				// If tile is loaded - reuse
				if (oTile != null && oTile.getIcon() != null) {
					tile.show(oTile.getAlpha(), oTile.getIcon());
					// Remove the tile from the temporary list
					// Any tiles remaining in the old list will be
					// deleted from
					// memory
					temp.remove(oTile);
				} else {
					// Add the tile to the set to load
					listNeedload.add(tile);
				}

			}
		}

		// Old tiles still in temp are no longer visible and are released.
		recycleTiles(temp);

		// Clear pending loaders
		loadQueue.clear();
		// Clear pending downloaders
		downloadQueue.clear();

		// Submit LoadTasks for tiles that we dont currently have loaded
		for (TileSprite tile : listNeedload) {
			loadExecutor.execute(new LoadTask(tile));
		}

	}

	private double maxOf4(double a, double b, double c, double d) {
		return Math.max(Math.max(a, b), Math.max(c, d));
	}

	private double minOf4(double a, double b, double c, double d) {
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	/**
	 * Convert screen position to pixel position
	 * 
	 * @param screenPoint
	 *            Screen position
	 * @return pixel position
	 */
	private PointD screenToPixel(PointD screenPoint) {
		GeoPoint leftTopGeo = mapView.getGeoConverter().screenToGeo(
				screenPoint);
		return ProjectionUtils.geoToPixel(projection.getEngine(), leftTopGeo);
	}

	private TileSprite tileAt(PointD p, int scaleLevel) {
		int x = (int) (p.x / tileSize);
		int y = (int) (p.y / tileSize);
		return new TileSprite(x, y, scaleLevel);
	}

	private void loadTile(TileSprite tile) {
		// A tile already shown is skipped; on a cache miss it is handed to the download pool.
		if (!tile.isShown()) {
			// Try to get it from cache
			if (tileCache.fillTile(tile)) {
				requestRedraw();
				mapView.onReady().redraw();
			} else {
				downloadExecutor.execute(new DownloadTask(tile));
			}
		}
	}

	private void downloadTile(TileSprite tile) {

		TileData tileToDownload = new TileData(tile.getTileX(), tile.getTileY(),
				tile.getZoom());
		fetchTileBitmap(tileToDownload);
		try {
			Bitmap bitmap = tileToDownload.getBitmap();
			if (bitmap != null) {
				tileCache.saveTile(tile, bitmap);
			}
			// A null bitmap is set too when every download attempt failed.
			tile.setBitmap(bitmap);
			requestRedraw();
			mapView.onReady().redraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "deprecation", "resource" })
	public void fetchTileBitmap(TileData mTile) {
		Proxy proxy = null;
		if (urlProvider != null) {
			// Up to three attempts; the loop returns as soon as a bitmap decodes.
			for (int i = 0; i < 3; ++i) {
				HttpURLConnection urlConnection = null;
				try {
					String proxyHost = android.net.Proxy.getDefaultHost();
					// wap 接入点检查(cmwap,uniwap,3gwap等接入点)
					if (proxyHost != null) {
						proxy = new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress(
										android.net.Proxy.getDefaultHost(),
										android.net.Proxy.getDefaultPort()));
					}
					URL url = new URL(urlProvider.getTileUrl(mTile.getX(),
							mTile.getY(), mTile.getZoom()));
					if (proxy != null) {
						urlConnection = (HttpURLConnection) url
								.openConnection(proxy);
					} else {
						urlConnection = (HttpURLConnection) url
								.openConnection();
					}

					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(15000);

					urlConnection.setRequestProperty("Accept-Encoding",
							"deflate");
					urlConnection.setRequestProperty("User-Agent",
							"QmapSdk/1.1.0 Android");
					urlConnection.setRequestProperty("Accept-Language",
							ACCEPT_LANGUAGE);
					InputStream inputStream = urlConnection.getInputStream();
					Bitmap map = decodeBitmap(inputStream, mTile);
					inputStream.close();
					if (map != null) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}
		}
	}

	public Bitmap decodeBitmap(InputStream is, TileData tileSave) {
		Bitmap bitMapObj = null;
		if (tileSave != null && is != null) {
			byte[] tbyte = FileUtils.readAllBytes(is);
			try {
				bitMapObj = BitmapFactory.decodeByteArray(tbyte, 0, tbyte.length);
			} catch (Exception e) {
				return bitMapObj;
			}
			tileSave.setBitmap(bitMapObj);
		}
		return bitMapObj;

	}

	@Override
	public void onMapIdle() {
		scheduleRefresh();
	}

	@Override
	public void onStatusChanged(ChangeType type) {
		if (type != ChangeType.NO_CHANGED) {
			scheduleRefresh();
		}
	}

	@Override
	public void onRotate(double angle) {
		if (angle > 1.0 || angle < -1.0) {
			scheduleRefresh();
		}
	}

	private class DownloadTask implements Runnable {

		private TileSprite tile;

		public DownloadTask(TileSprite tile) {
			this.tile = tile;
		}

		@Override
		public void run() {
			try {
				downloadTile(tile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class LoadTask implements Runnable {

		private TileSprite tile;

		public LoadTask(TileSprite tile) {
			this.tile = tile;
		}

		@Override
		public void run() {
			try {
				loadTile(tile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class RefreshTask extends TimerTask {
		private int lastCount = 0;

		@Override
		public void run() {
			// The redraw runs before the update check so redraw requests are served on every tick,
			// even while a reload is still waiting.
			if (needsRedraw) {
				needsRedraw = false;
				mapView.onReady().redraw();
			}
			if (!pendingUpdate) {
				return;
			}
			// The counter changed since the last tick, so requests are still coming in; wait one
			// more tick.
			if (lastCount != updateCounter) {
				lastCount = updateCounter;
				return;
			}

			updateCounter = 0;
			lastCount = 0;
			pendingUpdate = false;

			// Posted to the map so loadVisibleTiles runs on the map thread, not on the timer
			// thread.
			mapView.onReady().post(new AnimationAction(new Runnable() {
				@Override
				public void run() {
					if (!loadExecutor.isShutdown()) {
						loadVisibleTiles();
					}
				}
			}));
		}
	}

	@Override
	public void onFadeOut(final TileSprite tileFadedOut) {
		// Removal is posted so fadingTiles is changed on the same thread that walks it while
		// drawing.
		mapView.onReady().post(new AnimationAction(new Runnable() {
			@Override
			public void run() {
				fadingTiles.remove(tileFadedOut);
				texturePool.remove(tileFadedOut.getKey());
				tileFadedOut.release();
			}
		}));
	}

}
