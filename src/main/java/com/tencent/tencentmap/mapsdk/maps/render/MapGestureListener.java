/*
 * Turns gesture callbacks into MapController calls, each gated by the current
 * CameraGestureHandler; the listener registers itself as a layer and detaches when the rule is
 * disabled. A single tap goes to the element manager. A double tap records zoomBase, which a later
 * drag-scroll scales from. A fling starts a frame-driven animation that touch-up or double-tap-up
 * stops through the shared flinging flag. Most handlers return false.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.PointF;

import com.tencent.map.lib.gl.ScreenInfo;

/**
 * 地图手势监听
 */
public class MapGestureListener extends GestureListenerAdapter {

	// 惯性地图滑动过程中标记
	private boolean flinging;
	// 双击缩放中的缩放底标
	private float zoomBase;
	// 地图业务场景接口
	private MapContext mapContext;
	// 手势规则
	private CameraGestureHandler gestureRule;

	/**
	 * 地图手势监听类
	 */
	public MapGestureListener(MapContext context) {
		// The default CameraGestureHandler decides which gestures act until setGestureRule
		// replaces it.
		this.mapContext = context;
		this.mapContext.getMapView().addLayer(this);
		this.gestureRule = new CameraGestureHandler();
	}

	/**
	 * A disabled rule removes this listener from the view altogether; any other rule calls
	 * addLayer again.
	 */
	public void setGestureRule(CameraGestureHandler rule) {
		gestureRule = rule;
		boolean isDisable = gestureRule.isDisabled();
		if (isDisable) {
			mapContext.getMapView().removeLayer(this);
		} else {
			mapContext.getMapView().addLayer(this);
		}
	}

	@Override
	public boolean onDown(float x, float y) {
		// false的话会导致持续有其他手势无法响应
		return false;
	}

	@Override
	/**
	 * 单击手势
	 */
	public boolean onShowPress(float x, float y) {
		Logger.debug("onSingleTap");
		// Taps are handled here rather than in onSingleTapUp, which always returns false.
		return gestureRule.isTapEnabled() ? handleSingleTap(x, y) : false;
	}

	@Override
	public boolean onSingleTapUp(float x, float y) {
		return false;
	}

	@Override
	public boolean onDoubleTap(float x, float y) {
		// zoomBase is taken before the zoom-in starts, so onDragScroll scales relative to the
		// scale from before the double tap.
		if (gestureRule.isDoubleTapZoomEnabled()) {
			// 记录缩放底标
			zoomBase = mapContext.getMapController().getScale();
			// 双击缩放中
			final MapController ctrl = mapContext.getMapController();
			Runnable animatorListener = new Runnable() {

				@Override
				public void run() {
					ctrl.onAnimationFinished();
				}
			};

			if (gestureRule.isZoomAtCenter()) {
				ctrl.zoomIn(animatorListener);
			} else {
				ctrl.zoomIn(x, y, animatorListener);
			}
		}
		return false;
	}

	@Override
	public boolean onDoubleTapUp(float x, float y) {
		if (this.flinging) {
			// 也会停止惯性滑动
			mapContext.getMapController().stopAnimation();
			this.flinging = false;
		}
		return false;
	}

	@Override
	public boolean onTwoFingerTap(float x, float y) {
		if (gestureRule.isZoomOutEnabled()) {
			final MapController ctrl = mapContext.getMapController();
			ctrl.zoomOut(new Runnable() {

				@Override
				public void run() {
					ctrl.onAnimationFinished();
				}
			});
		}
		return false;
	}

	@Override
	/**
	 * 拖动缩放
	 * 
	 * @param distanceX
	 *            x坐标
	 * @param distanceY
	 *            y坐标
	 */
	public boolean onDragScroll(float distanceX, float distanceY) {
		// dis runs from 10 at no vertical drag down to 0 at a full screen height. Examples:
		// distanceY 0 gives step 5 (5x zoomBase), half the height gives 1, and a full height gives
		// 0.2. Always returns true.
		if (gestureRule.isDoubleTapZoomEnabled()) {
			// 放大模式
			float dis = (1f - distanceY / ScreenInfo.height) * 10;
			float target = computeZoomStep(dis) * zoomBase;
			mapContext.getMapController().setScale(target);
		}
		return true;
	}

	/**
	 * 计算缩放增量
	 * 
	 * @param factor
	 * @return
	 */
	private static float computeZoomStep(float factor) {
		// Piecewise linear and continuous at 5: factor 0 gives 0.2, 5 gives 1 and 10 gives 5.
		if (factor < 5) {
			// base should start from 0.2
			return 0.2f + factor * 0.8f / 5;
		}
		return 1f + (factor - 5) * 4 / 5;
	}

	/**
	 * 开始长按
	 * 
	 * @param x
	 *            横向坐标
	 * @param y
	 *            纵向坐标
	 */
	@Override
	public boolean onLongPress(float x, float y) {
		return false;
	}

	@Override
	/**
	 * 开始滑动事件
	 */
	public boolean onScroll(float distanceX, float distanceY) {
		if (gestureRule.isScrollEnabled()) {
			mapContext.getMapController().scrollBy(distanceX, distanceY);
		}
		return false;
	}

	@Override
	/**
	 * 开始飞滑动
	 */
	public boolean onFling(float velocityX, float velocityY) {
		if (gestureRule.isScrollEnabled()) {
			startFling(velocityX, velocityY);
		}
		return false;
	}

	@Override
	/**
	 * 开始旋转
	 */
	public boolean onRotate(PointF prestart, PointF prestop, float delta) {
		// 旋转之前校验模式和事件
		if (gestureRule.isRotateEnabled() && mapContext.getMapController().isRotateAndSkewEnabled()) {
			// Rotation needs both the rule and the controller to allow it.
			mapContext.getMapController().rotate(delta, prestart.x, prestart.y,
					prestop.x, prestop.y);
		}
		return false;
	}

	@Override
	/**
	 * 开始是双指缩放事件
	 * 
	 * @param prestart
	 *            缩放前的中心点
	 * @param prestop
	 *            缩放后的中心点
	 * @param prevector
	 *            缩放前手指间距离
	 * @param postvector
	 *            最终手指间距离
	 */
	public boolean onScale(final PointF prestart, final PointF prestop,
			double prevector, double postvector) {
		// factor is the ratio of finger spreads; fingers moving from 200 to 300 px apart give 1.5.
		if (gestureRule.isScaleEnabled()) {
			// 双指缩放
			double factor = postvector / prevector;
			final MapController ctrl = mapContext.getMapController();
			Runnable animatorListener = new Runnable() {

				@Override
				public void run() {
					ctrl.onAnimationFinished();
				}
			};
			ctrl.scale(factor, prestart.x, prestart.y, prestop.x, prestop.y,
					animatorListener);
		}
		return false;
	}

	@Override
	/**
	 * 开始垂直滑动
	 */
	public boolean onVerticalFling(float range) {
		if (gestureRule.isSkewEnabled() && mapContext.getMapController().isRotateAndSkewEnabled()) {
			// range/8*2 is a quarter of range, so a range of 40 skews by 10. Returns true only
			// when the skew is applied.
			double delta = (range / 8) * 2;
			mapContext.getMapController().skewBy(delta);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchDown() {
		return false;
	}

	@Override
	/**
	 * 结束触摸
	 */
	public boolean onTouchUp() {
		// Lifting the fingers stops a running fling.
		if (this.flinging) {
			mapContext.getMapController().stopAnimation();
			this.flinging = false;
		}
		return false;
	}

	@Override
	/**
	 * 开始取消
	 */
	public boolean onCancel() {
		return false;
	}

	/**
	 * A fling already running ignores new ones. The divisor is 500 when both speeds are under 500,
	 * 1000 when both are under 1000, and 128 otherwise. Example: (800, 300) gives 1000, an offset
	 * of (0.8, 0.3) and ts = max(512, 800>>3) = 512 ms; (8000, 0) gives 128, an offset of 62.5 and
	 * ts 1000 ms. Zero velocity gives a zero offset and no animation.
	 */
	private void startFling(float x, float y) {
		if (!flinging) {
			// 计算加速度缩放比
			int zoomFactor = 128;
			if ((Math.abs(x) < 500.0f) && (Math.abs(y) < 500.0f)) {
				zoomFactor = 500;
			} else if ((Math.abs(x) < 1000.0f) && (Math.abs(y) < 1000.0f)) {
				zoomFactor = 1000;
			}
			// 每段横向距离
			float dx = x / zoomFactor;
			// 每段纵向距离
			float dy = y / zoomFactor;
			// 判断最大速度
			float delta = Math.max(Math.abs(x), Math.abs(y));
			// 持续时间为最大速度的1/8毫秒，至少512毫秒
			final long ts = Math.max(512, ((long) delta) >> 3);
			final PointF offset = new PointF(dx, dy);
			// 无动画，不启动
			if (offset.x == 0 && offset.y == 0) {
				return;
			}
			// 惯性动画开始标识
			final long start = System.currentTimeMillis();
			flinging = true;
			// 创建惯性滑动动画，便于中断
			AnimationAction chunks = new AnimationAction(3, new double[] { 0,
					0 }) {

				@Override
				public void onStop() {
					flinging = false;
				}

				// Each axis offset is interpolated toward zero over ts; an axis with zero offset
				// keeps its initial 0. Returning true after ts ends the animation.
				@Override
				public boolean onFrame() {
					long now = System.currentTimeMillis();
					long delta = now - start;
					boolean needReleaseListener = false;
					if (delta > ts) {
						flinging = false;
						needReleaseListener = true;

					} else {
						if (offset.x != 0) {
							double dx = Interpolator2.interpolate(delta, offset.x,
									-offset.x, ts);
							values[0] = dx;
						}
						if (offset.y != 0) {
							double dy = Interpolator2.interpolate(delta, offset.y,
									-offset.y, ts);
							values[1] = dy;
						}
					}
					return needReleaseListener;
				}
			};
			mapContext.getMapController().addAnimation(chunks);
		}
	}

	/**
	 * The first element, newest first, to accept the tap consumes it; otherwise the native
	 * engine's features are tried.
	 */
	private boolean handleSingleTap(float winx, float winy) {
		return mapContext.getElementManager().onTap(mapContext.getProjection(),
				winx, winy);
	}
}
