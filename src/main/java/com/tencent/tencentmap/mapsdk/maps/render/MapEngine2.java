/*
 * Wraps a native map engine behind MapContext and owns the viewport, projection, controller,
 * element manager, texture cache and a traffic manager shared by every instance. The constructor
 * wires these parts together and hooks map-change and gesture events to traffic refreshes.
 * initEngine must run before the GL callbacks, because it creates the texture cache and the line
 * renderer that onSurfaceCreated and onDrawFrame use. Each onDrawFrame runs the queued GL tasks,
 * then draws the native frame, the render listeners and the elements. When no redraw is asked for,
 * it advances a queue of snapshot requests; the lifecycle methods pause and resume the controller,
 * the native engine and traffic.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.tencent.map.lib.gl.ScreenInfo;
import com.tencent.map.lib.gl.TextureCache;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

/**
 * 地图引擎的封装，负责渲染、要素和实时交通。
 */
public class MapEngine2 implements MapContext {
	// 资源管理
	private ResourceLoader dataManager;
	// 内置文件管理
	private ConfigPathProvider storageManager;
	// 引擎内部状态类
	private MapParam mapState;
	// 地图引擎
	private MapEngine nativeEngine;
	// 地图视口大小
	private Rect viewport;
	// 地图缩放比例
	private float mapScale = 0;
	// 地理坐标换算
	private ProjectionUtils projection;
	// 地图操作控制
	private MapController mapController;
	// 纹理缓存
	private TextureCache textureCache;
	// 引擎回调监听
	private MapAdapter mapAdapter;
	// 需要在GL线程执行的动作
	private Queue<GlTask> pendingTasks;

	// context
	private Context context;
	// 上一帧是否已准备截图
	private boolean snapshotDrawn;
	// 实时交通
	private static TrafficManager sharedTrafficManager;
	// 实时交通标记
	private boolean trafficEnabled;
	// 建筑轮廓标记
	private boolean buildingsEnabled = true;
	// 外部交互通道
	private LayerListener mapView;
	// 要素相关
	private ElementManager elementManager;
	// 渲染画布
	private LineRenderer mapCanvas;
	// 截屏管理
	private SnapshotManager snapshotManager;
	// for custom drawing
	private List<RenderListener> renderListeners;

	/**
	 * Custom drawing hook, called on the GL thread every frame after the native frame and
	 * annotations and before the elements, in ascending getZOrder order.
	 */
	public interface RenderListener {

		public void onDraw(javax.microedition.khronos.opengles.GL10 gl10);

		public float getZOrder();
	}

	/**
	 * Work that needs the GL context: postToGlThread queues it and the next onDrawFrame runs it
	 * before drawing.
	 */
	private interface GlTask {

		public void run(GL10 gl);
	}

	/**
	 * Order matters below: the controller must exist before it is handed to the native engine as
	 * render requester, and the element manager, projection and controller each receive this
	 * instance.
	 */
	public MapEngine2(Context context, LayerListener mapView) {
		this.snapshotDrawn = false;
		this.renderListeners = new ArrayList<RenderListener>();
		this.context = context;
		this.mapView = mapView;
		this.mapState = new MapParam();
		this.nativeEngine = new MapEngine(context);
		// 地图视口
		this.viewport = new Rect();
		this.elementManager = new ElementManager(this);
		this.projection = new ProjectionUtils(this.mapState, this);
		this.mapController = new MapController(this);
		this.nativeEngine.setRenderRequester(this.mapController);
		this.snapshotManager = new SnapshotManager();
		this.pendingTasks = new LinkedList<GlTask>();

		// Events
		mapController.addControllerListener(new ControllerListener() {

			@Override
			public void onMapChanged() {
				refreshTraffic();
			}
		});

		// These gesture hooks only refresh the traffic city list, which does nothing while traffic
		// is off, and then return the adapter's default result.
		this.mapView.addLayer(new GestureListenerAdapter() {

			@Override
			public boolean onSingleTap(float x, float y) {
				refreshTraffic();
				return super.onSingleTap(x, y);
			}

			@Override
			public boolean onScroll(float dx, float dy) {
				refreshTraffic();
				return super.onScroll(dx, dy);
			}

			@Override
			public boolean onFling(float vx, float vy) {
				refreshTraffic();
				return super.onFling(vx, vy);
			}
		});
	}

	/*
	 * 在onSurfaceCreated之前要执行的引擎初始化动作
	 */
	public boolean initEngine(MapAdapter adapter) {
		// Must run before onSurfaceCreated: textureCache and mapCanvas are created only here. The
		// Java-side objects are built even when native init fails; only the return value reports
		// it.
		mapAdapter = adapter;
		if (mapAdapter.getSettings() != null) {
			Logger.debugEnabled = mapAdapter.getSettings().isDebugEnabled();
		}
		Logger.info("initEngine");

		ConfigPathProvider configManager = adapter.getStorageManager();
		storageManager = configManager;

		nativeEngine.addExecutor(adapter.getExecutor());
		// 默认缓存
		this.textureCache = new TextureCache(100);
		// 数据管理
		this.dataManager = new ResourceLoader(this.context, this,
				configManager, adapter.getEngineCallback());

		// 地图配置文件初始化
		String mapConfigPath = configManager.getMapConfigPath();
		String transConfigPath = configManager.getRttConfigPath();
		// 卫星配置文件加载与否则决定了是否引擎支持卫星地图
		String streetConfigPath = configManager.getStreetConfigPath();

		// 先探测必要文件的状态
		dataManager.acquireReadyLock();
		boolean nativeInited = this.nativeEngine.init(context, dataManager,
				mapConfigPath, transConfigPath, streetConfigPath);
		// 探测结束放掉锁
		dataManager.releaseReadyLock();
		// GL渲染画布
		this.mapCanvas = new LineRenderer(this, this.textureCache);

		// 实时交通的全局管理器，初始化
		if (this.sharedTrafficManager == null) {
			// The traffic manager is static, so the first engine to initialise creates it and
			// reads the demo flag; every later engine only registers itself with its own executor.
			this.sharedTrafficManager = new TrafficManager();
			// DEMO配置
			if (mapAdapter.getSettings() != null) {
				TrafficUpdater.isDemo = mapAdapter.getSettings().isDemo();
			}
		}
		this.sharedTrafficManager.addEngine(this, adapter.getExecutor());
		return nativeInited;
	}

	public TextureCache getGlContext() {
		return this.textureCache;
	}

	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	private Context getContext() {
		return this.context;
	}

	/*
	 * 恢复地图引擎
	 */
	public void onResume() {
		// Traffic is restored through setTrafficEnabled(true), so the city list is recomputed from
		// the zoom and bounds current at resume time.
		if (nativeEngine != null) {
			// 通知控制器恢复
			this.mapController.resume();
			nativeEngine.onResume();
			if (buildingsEnabled) {
				nativeEngine.showStreetRoad();
			}
			if (trafficEnabled) {
				setTrafficEnabled(true);
			}
			Logger.debug("engine resume");
		}
	}

	/*
	 * 中止地图引擎
	 */
	public void onPause() {
		// The street road is hidden whatever buildingsEnabled is, and trafficEnabled stays true,
		// so onResume can restore both.
		if (nativeEngine != null) {
			this.mapController.pause();
			nativeEngine.hideStreetRoad();
			// 再停止引擎
			nativeEngine.onPause();
			if (trafficEnabled) {
				stopTrafficUpdates();
			}
			Logger.debug("engine pause");
		}
	}

	/*
	 * 销毁地图引擎
	 */
	public void onDestroy() {
		// Unregisters this engine from the shared traffic manager so that it stops receiving
		// updates; other engines stay registered.
		if (nativeEngine != null) {
			nativeEngine.release();
		}
		if (sharedTrafficManager != null) {
			sharedTrafficManager.removeEngine(this);
		}
	}

	/**
	 * The cache clear is queued to run on the GL thread; the engine is checked again when the task
	 * runs.
	 */
	public void clearRenderCache() {
		if (nativeEngine != null) {
			postToGlThread(new GlTask() {

				@Override
				public void run(GL10 gl) {
					if (nativeEngine != null) {
						nativeEngine.clearDownloadUrlCache();
					}
				}
			});
		}
	}

	@Override
	public MapController getMapController() {
		return this.mapController;
	}

	@Override
	public LayerListener getMapView() {
		return this.mapView;
	}

	@Override
	public MapParam getMapState() {
		return this.mapState;
	}

	@Override
	public ElementManager getElementManager() {
		return this.elementManager;
	}

	@Override
	public MapEngine getNativeEngine() {
		return this.nativeEngine;
	}

	@Override
	public Projection getProjection() {
		return this.projection;
	}

	@Override
	public Rect getViewport() {
		return this.viewport;
	}

	/**
	 * Value returned by the last setViewport; 0 until the first onSurfaceChanged.
	 */
	public float getScale() {
		return this.mapScale;
	}

	/*
	 * GL创建完成
	 */
	public void onSurfaceCreated(GL10 gl) {
		// A newly created GL context has no textures from an earlier one, so both the native and
		// Java texture caches are reset after initGl.
		if (nativeEngine != null) {
			Logger.debug("engine createGL");
			// 这步告诉引擎可以开始GL初始化的动作
			nativeEngine.initGl(getContext(), gl);
			nativeEngine.resetTextureCache();
			this.textureCache.reset();
		}
	}

	/*
	 * GL视口重设
	 */
	public void onSurfaceChanged(int width, int height) {
		if (nativeEngine != null) {
			// ScreenInfo is static, so the last surface change of any engine sets it. Example for
			// 1080x1920: centerX 540, minX -135, maxX 1215, centerY 960, minY -240, maxY 2160, so
			// the bounds reach a quarter of the half-size past each edge.
			this.viewport.set(0, 0, width, height);

			ScreenInfo.width = this.viewport.width();
			ScreenInfo.height = this.viewport.height();
			ScreenInfo.centerX = ScreenInfo.width / 2;
			ScreenInfo.centerY = ScreenInfo.height / 2;
			ScreenInfo.minX = -ScreenInfo.centerX / 4;
			ScreenInfo.maxX = ScreenInfo.width - ScreenInfo.minX;
			ScreenInfo.minY = -ScreenInfo.centerY / 4;
			ScreenInfo.maxY = ScreenInfo.height - ScreenInfo.minY;

			this.mapScale = nativeEngine.setViewport(width, height);
			// 通知相机重新设置
			mapController.onViewportChanged();
		}
	}

	/**
	 * The queue lock is held while the tasks run, so postToGlThread callers on other threads wait
	 * for the whole batch.
	 */
	private void runPendingTasks(GL10 gl) {
		synchronized (pendingTasks) {
			if (!pendingTasks.isEmpty()) {
				for (GlTask task : pendingTasks) {
					task.run(gl);
				}
				pendingTasks.clear();
			}
		}
	}

	/*
	 * 开始渲染
	 */
	public void onDrawFrame(GL10 gl) {
		if (nativeEngine != null) {
			// Queued tasks run first so their effects show in this frame.
			runPendingTasks(gl);
			// Each step uses |= rather than ||, so every draw call still runs even after an
			// earlier one has asked for a redraw.
			boolean redraw = false;
			// 是否重绘
			redraw |= mapController.needsRedraw();
			// 如果引擎那边需要重绘
			redraw |= nativeEngine.drawFrame(mapState.getDrawParams());
			// 如果引擎还有标记也要一并画上去
			redraw |= nativeEngine.drawAnnotation();
			synchronized (this.renderListeners) {
				for (RenderListener l : this.renderListeners) {
					l.onDraw(gl);
				}
			}
			// 收到gl线程的调用了，将GL保存，因为之后的动作都是基于GL进行的
			mapCanvas.setGl(gl);
			// 要素
			this.elementManager.drawOverlays(mapCanvas, projection);
			// Lines and collection lines are drawn first, so the non-line elements end up on top
			// of them.
			this.elementManager.drawElements(mapCanvas, projection);
			// 重绘并写入缓存图
			if (!redraw) {
				if (snapshotDrawn) {
					// 输出前一帧
					snapshotManager.captureSnapshot(gl, mapCanvas, projection);
					snapshotDrawn = false;
				}
				// 准备下一帧缓存图
				snapshotManager.processSnapshot(gl, mapCanvas, projection);
				snapshotDrawn = true;
			}
			// Keeps frames coming while the controller or native engine still has work, such as an
			// animation.
			if (redraw) {
				requestRender();
			}
		}
	}

	/*
	 * 是否开启实时交通
	 */
	public boolean isTrafficEnabled() {
		return this.trafficEnabled;
	}

	/*
	 * 开启实时交通
	 */
	public void setTrafficEnabled(boolean isOpen) {
		Logger.info("setTraffic isOpen:" + isOpen);
		// Below zoom 11 a single fixed name is sent. Otherwise the names of the cities under the
		// viewport centre and corners are sent. Disabling calls stopEngine, whereas onPause only
		// cancels pending updates.
		trafficEnabled = isOpen;
		if (isOpen) {
			if (mapController.getZoomLevel() < 11) {
				updateTrafficCities(new String[] { "全国" });
			} else {
				updateTrafficCities(getCityNames());
			}
			showTraffic();
		} else {
			sharedTrafficManager.stopEngine(this);
			hideTraffic();
		}
	}

	/**
	 * An external callback wins whenever it returns non-null, even an empty string. Otherwise the
	 * native engine looks the point up in engine coordinates, and "" is returned when there is no
	 * engine.
	 */
	public String getCityName(GeoPoint pos) {
		String city = "";
		if (this.mapAdapter != null) {
			// 外置的话，直接使用外接的
			EngineCallback cb = this.mapAdapter.getEngineCallback();
			if (cb != null) {
				city = cb.getCityName(pos);
				if (city != null) {
					return city;
				}
			}
		}

		if (this.nativeEngine == null) {
			city = "";
		} else {
			Point pt = ProjectionUtils.toEnginePoint(this.mapState, pos);
			city = this.nativeEngine.getCityName(pt.x, pt.y);
		}

		return city;
	}

	/**
	 * Samples five points of the geographic bounds and removes duplicates and empty names through
	 * the HashSet, so the array has 0 to 5 entries in no set order. Each Rect y is passed as
	 * GeoPoint's first argument and x as its second.
	 */
	public String[] getCityNames() {
		Point[] cityPoints = this.getFeaturePoints(mapController.getGeoBounds());
		HashSet<String> citys = new HashSet<String>();
		for (Point point : cityPoints) {
			GeoPoint pos = new GeoPoint(point.y, point.x);
			String cityName = this.getCityName(pos);
			if (!StringUtils.isEmpty(cityName)) {
				citys.add(cityName);
			}
		}
		String[] rets = new String[0];
		return citys.toArray(rets);
	}

	/**
	 * Centre plus the four corners; a viewport inside one city therefore yields a single name
	 * after de-duplication.
	 */
	private Point[] getFeaturePoints(Rect rect) {
		Point center = new Point(rect.centerX(), rect.centerY());
		Point topleft = new Point(rect.left, rect.top);
		Point botleft = new Point(rect.left, rect.bottom);
		Point topright = new Point(rect.right, rect.top);
		Point botright = new Point(rect.right, rect.bottom);
		return new Point[] { center, topleft, botleft, topright, botright };
	}

	/*
	 * 显示实时交通
	 */
	private void showTraffic() {
		if (this.nativeEngine != null) {
			this.nativeEngine.showTraffic();
		}
	}

	/*
	 * 中止实时交通
	 */
	private void hideTraffic() {
		if (this.nativeEngine != null) {
			this.nativeEngine.hideTraffic();
		}
	}

	public void requestRender() {
		mapController.requestRender();
	}

	private void updateTrafficCities(String[] citys) {
		sharedTrafficManager.updateCities(this, citys);
	}

	private void stopTrafficUpdates() {
		sharedTrafficManager.cancelEngineUpdates(this);
	}

	/**
	 * Uses the same zoom-11 rule as setTrafficEnabled, but only updates the city list and does not
	 * show or hide the layer.
	 */
	private void refreshTraffic() {
		if (isTrafficEnabled()) {
			if (mapController.getZoomLevel() < 11) {
				sharedTrafficManager.updateCities(this,
						new String[] { "全国" });
			} else {
				sharedTrafficManager.updateCities(this, getCityNames());
			}
		}
	}

	public void setUse2DStyle(boolean use2d) {
		if (this.nativeEngine != null) {
			this.nativeEngine.setPillar2DStyle(use2d);
			mapController.requestRender();
		}
	}

	@Override
	public String toString() {
		if (this.mapState != null) {
			return this.mapState.toString();
		}
		return "";
	}

	/**
	 * 截图请求
	 */
	private class SnapshotRequest {

		private BitmapCallback callback;
		private Overlay element;
		private Rect bounds;
		private int width;
		private int height;
		/**
		 * Set by cancel() and also by finishRequest, so a finished request reads as cancelled.
		 */
		private boolean cancelled;
		private boolean ready;

		public synchronized boolean isCancelled() {
			return this.cancelled;
		}

		public synchronized void cancel() {
			this.cancelled = true;
		}

		public boolean isReady() {
			return ready;
		}
	}

	/**
	 * Requests are served first in, first out; only the head of the list is worked on. The list
	 * has its own lock, and the public methods synchronize on the manager.
	 */
	private class SnapshotManager {

		private SnapshotRequest current;
		private final ArrayList<SnapshotRequest> requests;

		public SnapshotManager() {
			this.requests = new ArrayList<SnapshotRequest>();
		}

		private SnapshotRequest peekRequest() {
			synchronized (this.requests) {
				return this.requests.size() > 0 ? this.requests.get(0) : null;
			}
		}

		/**
		 * For a head request that is not ready, this locks the controller, which stays locked
		 * until finishRequest. It then fits the bounds into a centred width x height window with a
		 * density-scaled margin. Example at density 2 on 1080x1920 for 400x300: minPadding 40,
		 * left/right 380, top/bottom 850, so the bounds fill 320x220 inside the capture window.
		 */
		public synchronized SnapshotRequest prepareSnapshot(GL10 gl) {
			SnapshotRequest request = null;
			current = peekRequest();

			if (current != null) {
				// 已经截好图的请求直接结束
				if (current.isReady()) {
					finishRequest(current);
				} else {
					// 锁定地图操作
					mapController.lock();
					// 按截图区域调整视野
					Rect bounds = current.bounds;

					int width = current.width;
					int height = current.height;
					Rect padding = new Rect();

					int minPadding = (int) (DensityUtils.getDensity(context) * 20f);
					padding.left = padding.right = (ScreenInfo.width - width) / 2
							+ minPadding;
					padding.top = padding.bottom = (ScreenInfo.height - height) / 2
							+ minPadding;
					mapController.fitBounds(bounds, padding);
					request = current;
				}
			}
			return request;
		}

		/**
		 * After fitting, a native frame is drawn at once so the next steady frame can read the new
		 * view.
		 */
		public synchronized void processSnapshot(GL10 gl,
				LineRenderer renderer, Projection projection) {
			if (nativeEngine != null) {
				SnapshotRequest request = prepareSnapshot(gl);
				if (request != null && !request.isReady()) {
					nativeEngine.drawFrame(mapState.getDrawParams());
				}
			}
		}

		/**
		 * The element's unselected lines, the annotations and the element are drawn over the frame
		 * before the centred window is read. The callback is skipped for a cancelled request, but
		 * the request is finished either way.
		 */
		public synchronized void captureSnapshot(GL10 gl,
				LineRenderer renderer, Projection projection) {
			if (current != null && !current.isReady()) {
				int width = current.width;
				int height = current.height;

				BitmapCallback callback = current.callback;
				Overlay element = current.element;

				if (element != null) {
					if (element instanceof OverlayCollection) {
						OverlayCollection overlays = (OverlayCollection) element;
						overlays.drawUnselectedLines(renderer, projection);
					}
					nativeEngine.drawAnnotation();
					element.draw(renderer, projection);
				}

				Bitmap bitmap = readPixels(gl, width, height);
				if ((callback != null) && !current.isCancelled()) {
					callback.onBitmapLoaded(bitmap, element);
				}

				finishRequest(current);
			}
		}

		/**
		 * Acts only on a request that is not yet cancelled, so finishing it twice removes it and
		 * unlocks the controller only once.
		 */
		private void finishRequest(SnapshotRequest request) {
			if (request != null && !request.isCancelled()) {
				request.cancel();
				synchronized (this.requests) {
					this.requests.remove(request);
				}
				// 解除锁定
				mapController.unlock();
			}
		}

		/**
		 * Reads the centred width x height window. GL rows start at the bottom, so they are
		 * flipped; bytes 0 and 2 of each int are swapped. Example: 0xFF332211 becomes 0xFF112233.
		 * RGB_565 then drops alpha.
		 */
		private Bitmap readPixels(GL10 gl, int width, int height) {
			int size = width * height;
			int bitmap[] = new int[size];
			int bitmapSource[] = new int[size];
			IntBuffer intBuffer = IntBuffer.wrap(bitmap);
			intBuffer.position(0);
			// 读取屏幕中央的截图区域
			int startX = (ScreenInfo.width - width) / 2;
			int startY = (ScreenInfo.height - height) / 2;

			gl.glReadPixels(startX, startY, width, height, GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE, intBuffer);

			// 交换红蓝通道并上下翻转
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int texturePixel = bitmap[i * width + j];
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0xff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmapSource[(height - i - 1) * width + j] = pixel;
				}
			}
			return Bitmap.createBitmap(bitmapSource, width, height,
					Bitmap.Config.RGB_565);
		}
	}

	// 放入队列，在GL线程执行
	private void postToGlThread(final GlTask task) {
		synchronized (pendingTasks) {
			pendingTasks.add(task);
		}
		requestRender();
	}

	/**
	 * Null and duplicate listeners are ignored. The list is re-sorted by z order after each add,
	 * lowest first; Collections.sort is stable, so listeners with equal z keep the order they were
	 * added in.
	 */
	public void addRenderListener(RenderListener renderListener) {
		if (renderListener == null)
			return;
		synchronized (this.renderListeners) {
			if (!this.renderListeners.contains(renderListener)) {
				this.renderListeners.add(renderListener);
				Collections.sort(this.renderListeners,
						new Comparator<RenderListener>() {

							@Override
							public int compare(RenderListener renderListener1,
									RenderListener renderListener2) {
								return Float.compare(renderListener1.getZOrder(),
										renderListener2.getZOrder());
							}
						});
			}
		}
	}

	public void removeRenderListener(RenderListener renderListener) {
		if (renderListener == null) {
			return;
		}
		synchronized (this.renderListeners) {
			if (this.renderListeners.contains(renderListener)) {
				this.renderListeners.remove(renderListener);
			}
		}
	}
}
