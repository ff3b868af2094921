/*
 * Bridges the public map calls (camera updates, screen and geographic projection, listeners and
 * lifecycle) onto one GLMapView and the engine object returned by its onReady(). moveCamera and
 * animateCamera turn the numeric type in CameraParams into a call to a private helper. Each helper
 * either writes center, scale, rotation or skew straight to the engine, or builds a
 * CameraAnimation and starts it. While an animation runs, animationListener applies its current
 * values, and animationCallback gives the animation the map's present state. A bounds request made
 * before the view has a size is parked on the view and replayed by layoutListener. The constructor
 * must run before any other call, and after onDestroy only the methods that check mapView for null
 * are usable.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public final class MapController2 extends MapViewBase implements Projection2, ViewProvider, SizeChangedListener
{
	/**
	 * Implemented by layoutListener, which is registered on the view through setCompassListener
	 * while a bounds request waits for the view to get a nonzero size.
	 */
	public interface LayoutListener
	{
		public void onLayoutReady();
	}

	/**
	 * Static, so one scheduler is shared by every controller in the process; pausing or resuming
	 * it from one instance affects all of them.
	 */
	private static AuthScheduler sharedEngine = null;
	private GLMapView mapView = null;
	private Context context = null;
	private final GeoPoint geoLeftTopCache = null;
	private final GeoPoint geoRightBottomCache = null;
	
	/**
	 * Builds and initializes the view, hooks this controller up for size changes and attaches the
	 * animation and camera-finish listeners. The bitmap cache and the scheduler are static and
	 * created only by the first instance; later instances reuse them as they are.
	 */
	public MapController2(ViewGroup views, Context mCon)
	{
		context = mCon;

		if (mapView == null)
		{
			mapView = new GLMapView(context);
			mapView.init(context);
		}

		if (AssetUtil.bitmapCache == null)
		{
			// The capacity of 10 is shared by every map, because AssetUtil.bitmapCache is static.
			AssetUtil.bitmapCache = new BitmapLruCache(10);
		}
		
		mapView.addSizeChangedListener(this);

		if (sharedEngine == null)
		{
			sharedEngine = new AuthScheduler();
			// The shared scheduler is resumed and started once, on creation; later lifecycle calls
			// only pause, resume or stop it.
			sharedEngine.resume();
			sharedEngine.start();
		}
		
		mapView.onReady().addAnimationListener(animationListener);
		mapView.onReady().addCameraFinishListener(cameraFinishCallback);
	}
	
	/**
	 * Removes the finish listener before the view is released, then drops the view so that the
	 * null-checked methods turn into no-ops. The static bitmap cache is cleared, not removed, so a
	 * later controller reuses the emptied instance.
	 */
	public void onDestroy()
	{
		if ( mapView != null ) {
			mapView.onReady().removeCameraFinishListener(cameraFinishCallback);
			mapView.release();
			mapView = null;
		}

		if ( context != null ) {
			context = null;
		}

		if ( AssetUtil.bitmapCache != null ) {
			AssetUtil.bitmapCache.clear();
		}	
	}
	
	/**
	 * Wraps the integer screen point in a double point and asks the view's projection for the
	 * geographic position. There is no null check here, so this must not be called after
	 * onDestroy.
	 */
	@Override
	public LatLng fromScreenLocation(Point point)
	{
		PointD doublePt = new PointD(point.x, point.y);
		GeoPoint geoPt = mapView.getProjection().pixelToGeo(doublePt);
		return AssetUtil.toLatLng(geoPt);
	}	
	
	/**
	 * Returns null once the view has been released. Otherwise the projected pixel is rounded to
	 * the nearest integer; for example, 10.5 becomes 11 and 10.4 becomes 10.
	 */
	@Override
	public Point toScreenLocation(LatLng latlng)
	{
		Point pt = null;
		if ( mapView == null ) {
			pt = null;
		}
		else {
			GeoPoint geoPt = AssetUtil.toGeoPoint(latlng);
			PointD asPixel = mapView.getProjection().geoToPixel(geoPt);
			pt = new Point();
			pt.x = (int)Math.round(asPixel.x);
			pt.y = (int)Math.round(asPixel.y);
		}
		return pt;	
	}
	
	@Override
	public double getMetersPerPixel(double lat)
	{
		return mapView.getProjection().getMetersPerPixel(lat);
	}
	
	/**
	 * Samples the four corners of the view. The near pair lies on the bottom edge (y = viewHeight)
	 * and the far pair on the top edge (y = 0). The bounds are the smallest box holding all four
	 * corners, so they still cover the view when the map is rotated or skewed.
	 */
	@Override
	public VisibleRegion getVisibleRegion()
	{
		Point ptNearLeft = new Point(0, mapView.viewHeight);
		Point ptNearRight = new Point(mapView.viewWidth, mapView.viewHeight);
		Point ptFarLeft = new Point(0, 0);
		Point ptFarRight = new Point(mapView.viewWidth, 0);
		LatLng geoNearLeft = fromScreenLocation(ptNearLeft);
		LatLng geoNearRight = fromScreenLocation(ptNearRight);
		LatLng geoFarLeft = fromScreenLocation(ptFarLeft);
		LatLng geoFarRight = fromScreenLocation(ptFarRight);
		LatLngBounds geoBounds = LatLngBounds.builder()
                .include(geoNearLeft)
                .include(geoNearRight)
                .include(geoFarLeft)
                .include(geoFarRight)
                .build();
		
		return new VisibleRegion(geoNearLeft, geoNearRight, geoFarLeft, geoFarRight, geoBounds);
	}
	
	@Override
	void onStart()
	{
	}
	
	@Override
	void onResume()
	{
		// The view is resumed before the shared scheduler, which mirrors the order used in
		// onPause.
		mapView.onResume();
		sharedEngine.resume();
	}
	
	@Override
	void onPause()
	{
		mapView.onPause();
		sharedEngine.pause();
	}
	
	@Override
	void onStop()
	{
		// Stops the shared scheduler for every controller, not just this one.
		sharedEngine.stop();
		mapView.onLayoutReady();
	}
	
	@Override
	public View getView()
	{
		return mapView;
	}
	
	@Override
	void setOnMapClickListener(TencentMap.OnMapClickListener onmapclicklistener)
	{
		mapView.mapClickListener = onmapclicklistener;
	}
	
	@Override
	void setOnMapLongClickListener(TencentMap.OnMapLongClickListener onmaplongclicklistener)
	{
		mapView.mapLongClickListener = onmaplongclicklistener;
	}
	
	@Override
	void setOnMarkerClickListener(TencentMap.OnMarkerClickListener onmarkerclicklistener)
	{
		mapView.markerClickListener = onmarkerclicklistener;
	}
	
	@Override
	void setOnInfoWindowClickListener(TencentMap.OnInfoWindowClickListener oninfowindowclicklistener)
	{
		mapView.infoWindowClickListener = oninfowindowclicklistener;
	}

	@Override
	void setOnCameraChangeListener(TencentMap.OnCameraChangeListener oncamerachangelistener)
	{
		// Listener assignments write straight into fields of the view; the view reads them there
		// when it dispatches events.
		mapView.cameraChangeListener = oncamerachangelistener;
		// The enabled flag is passed as true only when a listener is set.
		mapView.setCameraListenerEnabled(oncamerachangelistener != null);
		mapView.onReady().addCameraFinishListener(cameraFinishCallback);
	}
	
	
	/**
	 * Without animation, steps the engine's integer zoom level up by one; with animation, a
	 * zoom-by of +1 is run for the given duration and the callback is handed to the animation.
	 */
	private void zoomIn(boolean boAnimati, long duration, TencentMap.CancelableCallback callback)
	{
		if ( !boAnimati ) {
			//普通方式
			int icurlevel = mapView.onReady().getZoomLevel();
			icurlevel++;
			//设置比例尺，默认在当前中心
			mapView.onReady().setZoomLevel(icurlevel);
		}
		else {
			CameraAnimation animateAct = new CameraAnimation(10000);
			//动画放大
			animateAct.setZoomBy(1.0f);
			animateAct.setHost(animationCallback);
			animateAct.setCallback(callback);
			animateAct.setDuration(duration);
			//设置执行动画
			mapView.onReady().startAnimation(animateAct);
		}
	}
	
	/**
	 * Mirror of zoomIn: one level down at once, or an animated zoom-by of -1.
	 */
	private void zoomOut(boolean animation, long duration, TencentMap.CancelableCallback cancelback)
	{
		if ( !animation ) {
			 //普通方式	
			int icurlevel = mapView.onReady().getZoomLevel();
			icurlevel--;
			//设置比例尺，默认在当前中心
			mapView.onReady().setZoomLevel(icurlevel);
		}
		else {
			CameraAnimation animateAct = new CameraAnimation(10000);
			//动画缩小
			animateAct.setZoomBy(-1.0f);
			animateAct.setHost(animationCallback);
			animateAct.setCallback(cancelback);
			animateAct.setDuration(duration);
			//设置执行动画
			mapView.onReady().startAnimation(animateAct);
		}
	}
	
	/**
	 * Does nothing when the view is gone or both offsets are zero; in that case the callback is
	 * never handed on. The animated path casts the offsets to int, so 10.7 pixels becomes 10.
	 */
	private void scrollBy(float ixPixel, float iyPixel, boolean boAnimation, long duration, TencentMap.CancelableCallback cancelback)
	{
		if ( mapView == null ) {
			return;
		}

		//查看移动是否为空
		if (ixPixel != 0.0f || iyPixel != 0.0f)
		{
			if ( !boAnimation ) {
				mapView.onReady().scrollBy((double) ixPixel, (double) iyPixel);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				//动画平移
				animateAct.setScroll((int)ixPixel, (int)iyPixel);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(cancelback);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);				
			}
		}
	}
	
	/**
	 * The immediate path turns a zoom level into the engine's scale rate as 1 / 2^(maxZoom -
	 * zoom), capping the zoom at maxZoom. With maxZoom 20, zoom 18 gives 0.25 and zoom 22 gives
	 * 1.0. The animated path passes the zoom level through unclamped.
	 */
	private void zoomTo(float fZoom, boolean boAnimate, long duration, TencentMap.CancelableCallback cancelback)
	{
		if ( mapView != null ) {
			
			if ( !boAnimate )
			{
				//设置到指定层级
				int imaxlevel = mapView.getMapSettings().getMaxZoom();
				double dTargetRate = 1.0 / Math.pow(2, imaxlevel - (fZoom >= imaxlevel ? imaxlevel : fZoom));
				mapView.onReady().setScaleRate((float)dTargetRate);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				//属性缩放到指定层级
				animateAct.setZoomTo(fZoom);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(cancelback);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);
			}
		}
	}
	
	/**
	 * A zoom delta becomes a scale factor of 2^delta. For delta 1 the code gives 1/0.5 = 2, so the
	 * scale doubles; for delta -2 it gives 1/4. The new scale is the engine's current map scale
	 * times that factor. A delta of zero does nothing.
	 */
	private void zoomBy(float fZoom, boolean boAminate, long duration, TencentMap.CancelableCallback cancelBack)
	{
		if ( mapView == null ) {
			return;
		}

		if (fZoom != 0)
		{
			if ( !boAminate ) {
				float fSpanRate;
				if(fZoom < 0) {
					fSpanRate = (float)(1.0 / Math.pow(2, Math.abs(fZoom)));
				}
				else {
					fSpanRate = (float)(1.0 / Math.pow(0.5, Math.abs(fZoom)));
				}

				float fTotalScale = mapView.onReady().getMapScale();
				float fNewTarget = fTotalScale * fSpanRate;
				mapView.onReady().setScaleRate(fNewTarget);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				animateAct.setZoomBy(fZoom);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(cancelBack);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);							
			}
		}
	}
	
	/**
	 * Uses the same 2^delta factor as zoomBy, but zooms about (x, y), with the view center passed
	 * as the second point. The animated path records the point, truncated to int, as the pivot;
	 * animationListener then shifts the map around that pivot each frame.
	 */
	private void zoomByAtPoint(float fZoom, float x, float y, boolean boAnimate, long duration, TencentMap.CancelableCallback cancelBack)
	{
	  if(mapView == null) return;
		if (fZoom != 0)
		{
			if ( !boAnimate ) {
				float fSpanRate;
				if(fZoom < 0) {
					fSpanRate = (float)(1.0 / Math.pow(2, Math.abs(fZoom)));
				}
				else {
					fSpanRate = (float)(1.0 / Math.pow(0.5, Math.abs(fZoom)));
				}
			
				mapView.onReady().zoomByAtPoint(fSpanRate, x, y, mapView.viewWidth/2,  mapView.viewHeight/2, null);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				animateAct.setPivot((int) x, (int) y);
				animateAct.setZoomBy(fZoom);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(cancelBack);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);							
			}		
		}
	}
	
	/**
	 * A null camera position is ignored. The immediate path caps the zoom at maxZoom, converts it
	 * to a scale as zoomTo does, then sets center, scale, rotation and skew in that order. The
	 * animated path passes the zoom unclamped.
	 */
	private void applyCameraPosition(CameraPosition cameraPosition, boolean boAnimate, long duration, TencentMap.CancelableCallback callback)
	{
		if ( mapView == null ) {
			return;
		}

		if ( cameraPosition != null ) {
			GeoPoint geoCenter = AssetUtil.toGeoPoint(cameraPosition.target);
			if ( !boAnimate )
			{
				float fZoom = cameraPosition.zoom;
				
				int imaxlevel = mapView.getMapSettings().getMaxZoom();
				
				if ( fZoom >= imaxlevel ) {
					fZoom = imaxlevel;
				}
				
				double dTargetRate = 1.0 / Math.pow(2, imaxlevel - fZoom);
				mapView.onReady().setCenterE6(geoCenter.getLatitudeE6(), geoCenter.getLongitudeE6());
				mapView.onReady().setScale((float) dTargetRate);
				mapView.onReady().setRotation(cameraPosition.rotate);
				mapView.onReady().setSkew(cameraPosition.skew);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				//动画移动到可视范围
				if ( geoCenter != null ) {
					animateAct.setGeoTarget(geoCenter.getLatitudeE6(), geoCenter.getLongitudeE6());
				}
				animateAct.setZoomTo(cameraPosition.zoom);
				animateAct.setRotateTo(cameraPosition.rotate);
				animateAct.setSkewTo(cameraPosition.skew);				
				animateAct.setHost(animationCallback);
				animateAct.setDuration(duration);
				animateAct.setCallback(callback);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);				
			}
		}
	}
	
	/**
	 * Coordinates become micro-degree integers through a cast that truncates toward zero, so
	 * anything finer than a millionth of a degree is dropped. The zoom-to-scale conversion is the
	 * same as in zoomTo.
	 */
	private void moveToLatLngZoom(double dlat, double dlong, float zoom, boolean boAnimate, long duration, TencentMap.CancelableCallback cancelback)
	{
		if ( mapView != null )
		{
			int late6 = (int) (dlat * 1000000);
			int lnge6 = (int) (dlong * 1000000);
						
			if ( !boAnimate ) {
				int imaxlevel = mapView.getMapSettings().getMaxZoom();
				//设置到指定缩放层级
				double dTargetRate = 1.0 / Math.pow(2, imaxlevel - (zoom >= imaxlevel ? imaxlevel : zoom));
				mapView.onReady().setCenterE6(late6, lnge6);
				mapView.onReady().setScale((float)dTargetRate);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				//动画缩放到指定地理位置 指定层级
				animateAct.setGeoTarget(late6, lnge6);
				animateAct.setZoomTo(zoom);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(cancelback);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);
			}
		}
	}
	
	private void moveToLatLng(double dlat, double dlong, boolean boAnimate, long duration, TencentMap.CancelableCallback cancelback)
	{
		if ( mapView != null ) {
			
			int late6 = (int) (dlat * 1000000);
			int lnge6 = (int) (dlong * 1000000);
			
			if ( !boAnimate ) {
				mapView.onReady().setCenterE6(late6, lnge6);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				//动画移动到指定地理位置
				animateAct.setGeoTarget(late6, lnge6);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(cancelback);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);
			}
		}
	}
	
	/**
	 * Returns quietly when the bounds or either corner are null. Once the view has a size, the
	 * zoom and center are computed and the camera also resets rotation and skew to 0. Before
	 * layout, nothing moves yet: the corners and callback are stored on the view and
	 * layoutListener is registered to finish the job later.
	 */
	private void zoomToBounds(LatLngBounds bounds, int padding, boolean boAnimate, long duration, TencentMap.CancelableCallback callback)
	{
		if ( bounds == null || bounds.northeast == null || bounds.southwest == null ) {
			return;
		}

		if ( mapView.viewWidth != 0 && mapView.viewHeight != 0 ) {
			// Clears any layout listener still registered, so an earlier deferred request cannot
			// replay over this one.
			mapView.setCompassListener(null);

			GeoPoint geoNew = new GeoPoint();
			
			float fZoomlevel = calcZoomLevelWithCenter(padding, padding, padding, padding, bounds.southwest, bounds.northeast, geoNew);
			
			int late6 = geoNew.getLatitudeE6();
			int lnge6 = geoNew.getLongitudeE6();
			
			if ( !boAnimate ) {
				mapView.onReady().setCenterE6(late6, lnge6);
				// zoomTo runs after the center is set; the capped scale conversion there turns an
				// infinite zoom from a single-point bounds into maxZoom.
				zoomTo(fZoomlevel, false, duration, null);
				mapView.onReady().setRotation(0.0);
				mapView.onReady().setSkew(0.0);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				//动画重置角度
				animateAct.setRotateTo(0);
				animateAct.setSkewTo(0);
				animateAct.setGeoTarget(late6, lnge6);
				animateAct.setZoomTo(fZoomlevel);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(callback);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);
			}
		}
		else {
			//进入回调列表
			mapView.lastCenter = bounds.southwest;
			mapView.pendingCenter = bounds.northeast;
			mapView.anchorX = padding;
			mapView.cancelableCallback = callback;
			
			mapView.setCompassListener(layoutListener);
		}
	}
	
	/**
	 * Sets rotation and skew together, either at once or as one animation; the two values are
	 * absolute targets, not deltas.
	 */
	private void animateRotateSkew(float rotate, float skew, boolean aniamte, long duration, TencentMap.CancelableCallback callback)
	{
		if ( aniamte ) {
			CameraAnimation animateAct = new CameraAnimation(10000);
			//动画重置角度
			animateAct.setRotateTo(rotate);
			animateAct.setSkewTo(skew);
			animateAct.setHost(animationCallback);
			animateAct.setCallback(callback);
			animateAct.setDuration(duration);
			//设置执行动画
			mapView.onReady().startAnimation(animateAct);	
		}
		else {
			mapView.onReady().setRotation(rotate);
			mapView.onReady().setSkew(skew);
		}
	}
	
	/**
	 * Same flow as zoomToBounds, but with four separate paddings, each counted in screen pixels
	 * from its own edge.
	 */
	private void zoomToBoundsWithPadding(LatLngBounds bounds, int ipadLeft, int ipadRight, int ipadTop, int ipadBom,
			boolean boAnimate, long duration, TencentMap.CancelableCallback callback)
	{

		if ( bounds == null || bounds.northeast == null || bounds.southwest == null ) {
			return;
		}

		if ( mapView.viewWidth != 0 && mapView.viewHeight != 0 ) {
			mapView.setCompassListener(null);
			
			GeoPoint geoNew = new GeoPoint();
			
			float fZoomlevel = calcZoomLevelWithCenter(ipadLeft, ipadRight, ipadTop, ipadBom, bounds.southwest, bounds.northeast, geoNew);
			
			int late6 = geoNew.getLatitudeE6();
			int lnge6 = geoNew.getLongitudeE6();
			
			if ( !boAnimate ) {
				mapView.onReady().setCenterE6(late6, lnge6);
				zoomTo(fZoomlevel, false, duration, null);
				mapView.onReady().setRotation(0.0);
				mapView.onReady().setSkew(0.0);
			}
			else {
				CameraAnimation animateAct = new CameraAnimation(10000);
				//动画重置角度
				animateAct.setRotateTo(0);
				animateAct.setSkewTo(0);
				animateAct.setGeoTarget(late6, lnge6);
				animateAct.setZoomTo(fZoomlevel);
				animateAct.setHost(animationCallback);
				animateAct.setCallback(callback);
				animateAct.setDuration(duration);
				//设置执行动画
				mapView.onReady().startAnimation(animateAct);
			}
		}
		else {
			//进入回调列表
			mapView.lastCenter = bounds.southwest;
			mapView.pendingCenter = bounds.northeast;
			mapView.anchorY = ipadLeft;
			mapView.dragX = ipadRight;
			mapView.dragY = ipadTop;
			mapView.tapX = ipadBom;
			mapView.cancelableCallback = callback;
			
			mapView.setCompassListener(layoutListener);
		}
	}
	
	/**
	 * Reads the live engine state and makes a negative rotation positive. Java's % keeps the sign
	 * of the dividend, so -90 becomes -90 + 360 = 270, and -360 becomes 0 + 360 = 360. The zoom
	 * comes from getZoomLevel, so it includes the GL scale correction.
	 */
	@Override
	public CameraPosition getCameraPosition()
	{
		GeoPoint geoCenter = mapView.onReady().getCenterGeo();
		LatLng mLatlng = AssetUtil.toLatLng(geoCenter);
		float fRotate = mapView.onReady().getRotation();
		if ( fRotate < 0.0f ) {
			fRotate = (fRotate % 360.0f) + 360.0f;
		}
		float fSkew = mapView.onReady().getSkew();
		float fZoom = getZoomLevel();
	
		return CameraPosition.builder().zoom(fZoom).target(mLatlng).rotate(fRotate).skew(fSkew).build();
	}
	
	@Override
	public float getMaxZoomLevel()
	{
		return mapView.getMapSettings().getMaxZoom();
	}
	
	@Override
	public float getMinZoomLevel()
	{
		return mapView.getMapSettings().getMinZoom();
	}
	
	/**
	 * Applies an update at once: duration 0, no callback. Types 0 to 12 each map to one helper;
	 * any other type, a null update or null params leaves the camera unchanged. Types 10 and 11
	 * both go through zoomToBoundsWithPadding, type 10 with one padding used on all four sides.
	 */
	@Override
	public void moveCamera(CameraUpdate cameraupdate)
	{
		long duration = 0;
		if (cameraupdate != null)
		{
			CameraParams params = cameraupdate.getParams();
			if ( params != null ) {
				int itype = params.type;
				switch(itype)
				{
				case 0:
					zoomIn(false, duration, null);
					break;
				case 1:
					zoomOut(false, duration, null);
					break;
				case 2:
					{
						float ixpixel = params.pixelX;
						float iypixel = params.pixelY;						
						scrollBy(ixpixel, iypixel, false, duration, null);
					}
					break;
				case 3:
					{	
						float fZoomLevel = params.zoom;
						zoomTo(fZoomLevel, false, duration, null);
					}
					break;
				case 4:
					{								
						float fZoom = params.zoomDelta;
						zoomBy(fZoom, false, duration, null);
					}
					break;
				case 5:
				{								
					float fZoom = params.zoomDeltaAtPoint;
					// The pivot point's coordinates are widened to float here; the animated path
					// later truncates them back to int.
					float iX = params.pivotPoint.x;
					float iY = params.pivotPoint.y;
					zoomByAtPoint(fZoom, iX, iY, false, duration, null);				    
				}
					break;
				case 6:
					{
						CameraPosition cameraposition = params.cameraPosition;
						applyCameraPosition(cameraposition, false, duration, null);
					}
					break;
				case 7:
					{
						double dlat = params.latLng.latitude;
						double dlong = params.latLng.longitude;
						moveToLatLng(dlat, dlong, false, duration, null);
					}
					break;
				case 8:
					{
						double dlat = params.latLngWithZoom.latitude;
						double dlong = params.latLngWithZoom.longitude;
						float fZoom = params.zoomWithLatLng;						
						moveToLatLngZoom(dlat, dlong, fZoom, false, duration, null);
					}
					break;
				case 9:
					moveToLatLng(params.latitude, params.longitude, false, duration, null);
					break;
				case 10:
					zoomToBoundsWithPadding(params.bounds, params.padding, params.padding, params.padding, params.padding, false, duration, null);
					break;
				case 11:
					zoomToBoundsWithPadding(params.bounds, params.padLeft, params.padRight, params.padTop, params.padBottom, false, duration, null);
					break;
				case 12:
					animateRotateSkew(params.rotate, params.skew, false, duration, null);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Uses the same type-to-helper table as moveCamera, but passes animate = true together with
	 * the caller's duration and callback.
	 */
	@Override
	public void animateCamera(CameraUpdate cameraupdate, long duration, TencentMap.CancelableCallback callback)
	{
		if (cameraupdate != null)
		{
			CameraParams params = cameraupdate.getParams();
			if ( params != null )
			{
				int itype = params.type;
				switch(itype)
				{
				case 0:
					zoomIn(true, duration, callback);
					break;
				case 1:
					zoomOut(true, duration, callback);
					break;
				case 2:
					{
						float ixpixel = params.pixelX;
						float iypixel = params.pixelY;						
						scrollBy(ixpixel, iypixel, true, duration, callback);
					}
					break;
				case 3:
					{	
						float fZoomLevel = params.zoom;
						zoomTo(fZoomLevel, true, duration, callback);
					}
					break;
				case 4:
					{								
						float fZoom = params.zoomDelta;
						zoomBy(fZoom, true, duration, callback);
					}
					break;
				case 5:
				{								
					float fZoom = params.zoomDeltaAtPoint;
					float iX = params.pivotPoint.x;
					float iY = params.pivotPoint.y;
					zoomByAtPoint(fZoom, iX, iY, true, duration, callback);		
				}
					break;
				case 6:
					{
						CameraPosition cameraposition = params.cameraPosition;
						applyCameraPosition(cameraposition, true, duration, callback);
					}
					break;
				case 7:
					{
						double dlat = params.latLng.latitude;
						double dlong = params.latLng.longitude;
						moveToLatLng(dlat, dlong, true, duration, callback);
					}
					break;
				case 8:
					{
						double dlat = params.latLngWithZoom.latitude;
						double dlong = params.latLngWithZoom.longitude;							
						float fZoom = params.zoomWithLatLng;						
						moveToLatLngZoom(dlat, dlong, fZoom, true, duration, callback);
					}
					break;
				case 9:
					moveToLatLng(params.latitude, params.longitude, true, duration, callback);
					break;
				case 10:
					zoomToBoundsWithPadding(params.bounds, params.padding, params.padding, params.padding, params.padding, true, duration, callback);
					break;
				case 11:
					zoomToBoundsWithPadding(params.bounds, params.padLeft, params.padRight, params.padTop, params.padBottom, true, duration, callback);
					break;
				case 12:
					animateRotateSkew(params.rotate, params.skew, true, duration, callback);
					break;
				default:
					break;
				}
			
			}
		}
	}
	
	@Override
	public void cancelAnimation()
	{
		mapView.onReady().stopAnimation();
	}
	
	/**
	 * Type 2 switches to satellite imagery with the normal style off, and type 1 switches back.
	 * Any other value leaves both the imagery and the style unchanged.
	 */
	@Override
	public void setMapType(int mapType)
	{
		if(mapType == 2) {
			mapView.onReady().setSatellite(true);
			AssetUtil.setNormalStyle(false);
		}
		else if (mapType == 1) {
			mapView.onReady().setSatellite(false);
			AssetUtil.setNormalStyle(true);
		}
	}

	/**
	 * Only two values come back: 2 when the engine is in satellite mode, 1 in every other case.
	 */
	@Override
	public int getMapType()
	{
		boolean boSatellite = mapView.onReady().isSatellite();
		return boSatellite ? 2 : 1;
	}

	@Override
	public void setTrafficEnabled(boolean boTrafficEnable)
	{
		mapView.getMapSettings().setTrafficEnabled(boTrafficEnable);
	}
	
	@Override
	public boolean isTrafficEnabled()
	{
		return mapView.getMapSettings().isTrafficEnabled();
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Delegates with a target level of 0.0.
	 */
	@Override
    void animateTo(LatLng mLocation, float fRotate,
            float fTitle, boolean bo3D) {
	    animateToWithLevel(mLocation, fRotate, fTitle, 0.0f, bo3D);
	}
	
	/**
	 * Builds a navigation animation with a fixed 1000 ms duration, ignoring any caller duration.
	 * It stops the running animation first so the two cannot fight over the camera. In 3D mode the
	 * view center is the pivot; otherwise the view's configured pivot is used.
	 */
	@Override
    void animateToWithLevel(LatLng mLocation, float fRotate,
            float fTitle, float fDestLevel, boolean bo3D) {
	    CameraAnimation  animateAct = new CameraAnimation(10000);
        //属性缩放到指定层级
        animateAct.setGeoTarget((int)(mLocation.latitude * 1e6), (int)(mLocation.longitude * 1e6));
        animateAct.setZoomTo(fDestLevel);
        animateAct.setRotateTo(fRotate);
        animateAct.setSkewTo(fTitle);
        animateAct.setHost(animationCallback);
        animateAct.setNavigation(true);
        animateAct.setDuration(1000L);
        if(bo3D) {
         animateAct.setPivot(mapView.getCenterX(), mapView.getCenterY())  ;   
        }else {
            animateAct.setPivot(mapView.getPivotX(), mapView.getPivotY()); 
        }
        //设置执行动画
        mapView.onReady().stopAnimation();
        mapView.onReady().startAnimation(animateAct);
	}
	
	private float computeZoomLevelStub(int iScreenWidth, int iScreenHigh, GeoPoint geoLeft, GeoPoint geoRight, boolean boWaiting)
	{
		float fZoomLevel = 0.0f;
		return fZoomLevel;
	}
	
	/**
	 * Converts both corners to micro-degree points and hands them, with the current view size, to
	 * computeZoomLevelStub; that method's value is returned unchanged.
	 */
	@Override
	float calcZoomLevelForBounds(LatLng leftUpper, LatLng rightDown)
	{
		GeoPoint geoLeftUpper = new GeoPoint((int)(leftUpper.latitude * 1e6), (int)(leftUpper.longitude * 1e6));
		GeoPoint geoRightDown = new GeoPoint((int)(rightDown.latitude * 1e6), (int)(rightDown.longitude * 1e6));
		
		float fzoomlevel =  computeZoomLevelStub(mapView.viewWidth, mapView.viewHeight, geoLeftUpper, geoRightDown, false);
		return fzoomlevel;
	}
	
	@Override
	public void onSizeChanged(int width, int heigh) {
		if ( width != 0 && heigh != 0 && geoLeftTopCache != null && geoRightBottomCache == null ) {
		}
	}

	private AnimationEngine.AnimationListener2 animationListener = new AnimationEngine.AnimationListener2() {
		@Override
		public void onAnimation(AnimationAction act) {
			// Handles only camera animations of the type the helpers construct. Other action types
			// reach this listener but are passed over.
			if(act.type == 10000 && act instanceof CameraAnimation){
				CameraAnimation animateAct = (CameraAnimation)act;
				
				// Before this frame's values are applied, the map is scrolled by the offset from
				// the pivot to the view center. The matching scroll at the end reverses it, so
				// zoom, rotation and skew set in between happen with the pivot moved to the
				// center. Example: a 1000x800 view with pivot (300, 200) scrolls by (200, 200)
				// first and by (-200, -200) last.
				if((animateAct).hasPivot()) {
					int ifixx = (animateAct).getPivotX();
					int	ifixy = (animateAct).getPivotY();
					mapView.onReady().scrollBy((double) (mapView.viewWidth/2 - ifixx), (double) (mapView.viewHeight/2 - ifixy));
				}
				
				if(animateAct.isScrolling()) {
					int scrollx = animateAct.getScrollX();
					int scrolly = animateAct.getScrollY();
					
					mapView.onReady().scrollBy((double) scrollx, (double) scrolly);
				}
				
				if(animateAct.isZooming()) {
					float curScale = animateAct.getScale();
					mapView.onReady().setMapScale(curScale);
				}
				if(animateAct.hasGeoTarget()) {
					int lat = animateAct.getCurrentLat();
					int lng = animateAct.getCurrentLng();
					mapView.onReady().setCenterE6(lat, lng);
					// Navigation animations, started by animateToWithLevel and moveToLocation,
					// also update the view's own center point, which getNavigationGeo reports back
					// to the animation.
					if(animateAct.isNavigation()) {
						mapView.setCenterLatLonE6(lat, lng);
					}
				}
				if(animateAct.hasRotate()){
					float rotate = animateAct.getRotation();
					mapView.onReady().setRotation(rotate);
				}
				if(animateAct.hasSkew()){
					float skew = animateAct.getSkew();
					mapView.onReady().setSkew(skew);
				}
				if (animateAct.hasPivot()) {
					int ifixx = animateAct.getPivotX();
					int	ifixy = animateAct.getPivotY();
					mapView.onReady().scrollBy((double) (ifixx-mapView.viewWidth/2), (double) (ifixy-mapView.viewHeight/2));
				}
			}
		}
	};	
	
	@Override
	void setupRenderer(Handler handler, Bitmap.Config config) {
		// The handler and bitmap config are passed on to the view's screen capture.
		mapView.captureScreen(handler, config);
	}
	
	@Override
	public void setLogoPosition(int ianchor) {
	    mapView.tileRenderer.setLogoPosition(ianchor);
	}
	
	@Override
	void setLogoMargin(int iPixels) {
		mapView.tileRenderer.setLogoMargin(iPixels, context);
	}
	
	/**
	 * Refreshes right after setting the margin so the change is drawn without waiting for the next
	 * camera move.
	 */
	@Override
	void setScaleMargin(int iPixels) {
		mapView.tileRenderer.setScaleMargin(iPixels,context);
		mapView.onReady().refresh();
	}
	
	public void setZOrderOnTop(boolean isOnTop) {
	    mapView.setZOrderMediaOverlay(isOnTop);
	}
	
	/**
	 * Same as animateToWithLevel, except that the pivot is left unset, so animationListener
	 * applies no pivot shift to this animation.
	 */
	@Override
	void moveToLocation(LatLng mLocation, float fRotate, float fTitle, float fZoom, boolean bo3d) {
		CameraAnimation animateAct = new CameraAnimation(10000);
        //属性缩放到指定层级
        animateAct.setGeoTarget((int)(mLocation.latitude * 1e6), (int)(mLocation.longitude * 1e6));
        animateAct.setZoomTo(fZoom);
        animateAct.setRotateTo(fRotate);
        animateAct.setSkewTo(fTitle);
        animateAct.setHost(animationCallback);
        animateAct.setNavigation(true);
        animateAct.setDuration(1000L);
        //设置执行动画
        mapView.onReady().stopAnimation();
        mapView.onReady().startAnimation(animateAct);
	}

	/**
	 * Returns null for a null position; otherwise the city lookup is done by the view's map
	 * settings.
	 */
	@Override
	String getCityAt(LatLng mlatlng) {
		if ( mlatlng == null ) return null;
		
		GeoPoint geoLoc = AssetUtil.toGeoPoint(mlatlng);
		return mapView.getMapSettings().getCityAt(geoLoc);	
	}

	@Override
	void setMapVisible(boolean visible) {
		if(mapView != null)
			mapView.setLayersVisible(visible);
	}

	@Override
	void setGestureListener(TencentMapGestureListener listner) {
		if(mapView != null)
			mapView.setGestureListener(listner);
	}

	@Override
	void setOverlayVisible(boolean boVisible) {
		if(mapView != null)
			mapView.setForceSelectable(boVisible);
	}
	
	/**
	 * Refreshes after the change so the new layer rate shows at once; getLayerRate returns 0 once
	 * the view or its tile renderer is gone.
	 */
	@Override
	void setLayerRate(int itype, float frate) {
		if(mapView != null) {
			mapView.tileRenderer.setLayerRate(itype, frate, getContext());
			mapView.onReady().refresh();
		}
	}
	
	@Override
	float getLayerRate(int itype) {
		return (mapView == null || mapView.tileRenderer == null) ? 0 : mapView.tileRenderer.getLayerRate(itype);
	}
	
	/**
	 * Clamps both ratios into [0, 1], then turns them into pixels by truncation; on a
	 * 1080-pixel-wide view, x = 0.5 gives 540. The ratios are stored on the view as well, and
	 * calcZoomLevelForMove reads them back.
	 */
	@Override
	void setCenterRatio(float x, float y) {
	    if(mapView == null) return;
	    
	    if (x < 0.0f) {
	        x = 0.0f;
	    } else if (x > 1.0f) {
	        x = 1.0f;
	    }
	    if (y < 0.0f) {
	        y = 0.0f;
	    } else if (y > 1.0f) {
	        y = 1.0f;
	    }
	    
	    int ix = (int)(mapView.viewWidth * x);
        int iy = (int)(mapView.viewHeight * y);
        mapView.setCenterPixel(ix, iy);
        mapView.centerRatioX = x;
        mapView.centerRatioY = y;
    }
	
	@Override
	void setPadding(int padding) { 
		if(mapView != null) {
			mapView.setExtraPadding(padding);
		}
	}

	@Override
	String getVersion() {
		return ("3.0");
	}

	@Override
	int loadCustomStyle(byte[] data, String city) {
		return -1;
	}
	
	@Override
	void setOnCompassClickListener(TencentMap.OnCompassClickedListener listener) {
		if(mapView != null) {
			mapView.compassClickListener = listener;
		}
	}
	
	
	/**
	 * Web-Mercator projection into a world that is 2^20 * 256 = 268435456 pixels wide, which is
	 * zoom level 20. Longitude 0 maps to x = 134217728. The sine of the latitude is clamped to
	 * ±0.9999 so the log stays finite near the poles. In this projection y grows toward the north.
	 * The result goes into out, or into a new PointD when out is null.
	 */
	public PointD geoToPixel(GeoPoint geo, PointD out) {
		double	mWorldPixels20 = (1<<20)*256;
    	double mWorldHalfPixels20 = mWorldPixels20/2;   	
    	double mPixelsPerLngDegree20 = mWorldPixels20/360;
    	double mPixelsPerLngRadian20 = mWorldPixels20/(2*Math.PI);
    	
		double siny = Math.min(Math.max(Math.sin(geo.getLatitudeE6()/1e6  * (Math.PI /180)), -0.9999), 0.9999);
		double x = mWorldHalfPixels20 + geo.getLongitudeE6()/1e6 * mPixelsPerLngDegree20;
		double y = mWorldHalfPixels20 + Math.log((1 + siny) / (1 - siny)) * mPixelsPerLngRadian20 * 0.5;

		if ( out == null ) {
			out = new PointD();
		}
		out.set(x, y);
		return out;
	}

	/**
	 * Gives the fractional zoom at which the bounds fit the view width and the height left after
	 * the top and bottom paddings. Both deltas are clamped at 0, so the result never exceeds 20. A
	 * zero-sized view or a null corner returns 0.
	 */
	public float calcZoomLevelWithSkew(float fskewAngle, int ipadtop, int ipadbom, LatLng latlngLeftDown, LatLng latlngRightUp)
	{
		float fzoomlevel = 0;

		int iMapViewWidth = mapView.viewWidth;
		int iMapViewHeight = mapView.viewHeight;

		if ( iMapViewWidth != 0 && iMapViewHeight != 0 && latlngLeftDown != null && latlngRightUp != null ) {
			GeoPoint geoLeftDown = AssetUtil.toGeoPoint(latlngLeftDown);
			GeoPoint geoRightUp = AssetUtil.toGeoPoint(latlngRightUp);

			int iMaxLevel = 20;

			PointD ptLeftUp = geoToPixel(geoLeftDown, null);
			PointD ptRightDown = geoToPixel(geoRightUp, null);

			double fWidthDist = (ptRightDown.x - ptLeftUp.x);
			if (fWidthDist < 0) {
				fWidthDist = Math.abs(fWidthDist);
			}
			double fHighDist = ptRightDown.y - ptLeftUp.y;
			if (fHighDist < 0) {
				fHighDist = Math.abs(fHighDist);
			}

			double fMapScale = 1.0;
			fWidthDist *= fMapScale;
			fHighDist *= fMapScale;

			int iScreenWidth = iMapViewWidth;
			int iScreenHigh = iMapViewHeight - ipadtop - ipadbom;

			if (fskewAngle == 90) fskewAngle = 89f; /** 90度时高度会发散至无限 **/
			// Dividing by cos(skew) stretches the usable height on a tilted map; at 60 degrees cos
			// is 0.5, so a 600-pixel height counts as 1200.
			iScreenHigh = (int) (iScreenHigh / Math.cos(fskewAngle * Math.PI / 180));
			if (iScreenWidth <= 0) {
				iScreenWidth = 1;
			}
			if (iScreenHigh <= 0) {
				iScreenHigh = 1;
			}

			// Each rate is log2(world-pixel span / screen pixels) at level 20. A span of 262144
			// over 1024 pixels gives log2(256) = 8, so zoom = 20 - 8 = 12. The larger of the two
			// rates wins, so both directions fit.
			double dXRate = Math.log(fWidthDist / iScreenWidth) / Math.log(2);
			double dYRate = Math.log(fHighDist / iScreenHigh) / Math.log(2);

			if (dXRate < 0) {
				dXRate = 0;
			}
			if (dYRate < 0) {
				dYRate = 0;
			}

			double dRate = Math.max(dXRate, dYRate);

			fzoomlevel = (float) (iMaxLevel - dRate);
		}

		return fzoomlevel;
	}

	/**
	 * Fits the bounds inside the view minus all four paddings. If any padding leaves no room, that
	 * side is counted as 1 pixel. Neither rate is clamped here, so a bounds of a single point
	 * makes log2(0) = -infinity and the zoom +infinity. When geoCenter is non-null it receives the
	 * adjusted center.
	 */
	public float calcZoomLevelWithCenter(int ipadleft, int ipadright, int ipadtop, int ipadbom, LatLng latlngLeftDown,
			LatLng latlngRightUp, GeoPoint geoCenter)
	{
		float fzoomlevel = 0;

		int iMapViewWidth = mapView.viewWidth;
		int iMapViewHeight = mapView.viewHeight;

		if ( iMapViewWidth != 0 && iMapViewHeight != 0 && latlngLeftDown != null && latlngRightUp != null ) {
			GeoPoint geoLeftDown = AssetUtil.toGeoPoint(latlngLeftDown);
			GeoPoint geoRightUp = AssetUtil.toGeoPoint(latlngRightUp);

			int iMaxLevel = 20;

			PointD ptLeftUp = geoToPixel(geoLeftDown, null);
			PointD ptRightDown = geoToPixel(geoRightUp, null);


			double fWidthDist = (ptRightDown.x - ptLeftUp.x);
			if (fWidthDist < 0) {
				fWidthDist = Math.abs(fWidthDist);
			}
			double fHighDist = ptRightDown.y - ptLeftUp.y;
			if (fHighDist < 0) {
				fHighDist = Math.abs(fHighDist);
			}

			double fMapScale = 1.0;
			fWidthDist *= fMapScale;
			fHighDist *= fMapScale;

			int iScreenWidth = iMapViewWidth - ipadleft - ipadright;
			int iScreenHigh = iMapViewHeight - ipadtop - ipadbom;

			if (iScreenWidth <= 0) {
				iScreenWidth = 1;
			}
			if (iScreenHigh <= 0) {
				iScreenHigh = 1;
			}

			double dXRate = Math.log(fWidthDist / iScreenWidth) / Math.log(2);
			double dYRate = Math.log(fHighDist / iScreenHigh) / Math.log(2);

			double dRate = Math.max(dXRate, dYRate);

			fzoomlevel = (float) (iMaxLevel - dRate);

			//开始计算中心点

			if ( geoCenter != null ) {

				double dlat = (latlngLeftDown.latitude + latlngRightUp.latitude)/2;
				double dlong = (latlngLeftDown.longitude + latlngRightUp.longitude)/2;

				LatLng mlatlngOrignal = new LatLng(dlat, dlong);

				// The center moves by half the padding difference, scaled to level-20 pixels by
				// 2^dRate. With left padding 100, right 0 and dRate 8, the shift is -100 * 256 / 2
				// = -12800 world pixels. The center moves west, so the bounds sit to the right,
				// clear of the wider left padding.
				int iWidthPixelTran = ipadright - ipadleft;
				int iHighPixelTran = ipadtop - ipadbom;

				//计算像素差
				double dWidthDistTran = iWidthPixelTran * Math.pow(2, dRate)/2;
				double dHighDistTran = iHighPixelTran * Math.pow(2, dRate)/2;

				GeoPoint geoOrigi = AssetUtil.toGeoPoint(mlatlngOrignal);

				PointD dPtPixel = geoToPixel(geoOrigi, null);

				dPtPixel.x += dWidthDistTran;
				dPtPixel.y += dHighDistTran;

				//转化为geo
				GeoPoint geoTemCenter = pixelToGeo(dPtPixel, null);


				geoCenter.setLatitudeE6(geoTemCenter.getLatitudeE6());
				geoCenter.setLongitudeE6(geoTemCenter.getLongitudeE6());
			}
		}
		return fzoomlevel;
	}

	/**
	 * Inverse of geoToPixel. From y - half = 0.5 * R * ln((1 + s) / (1 - s)), power equals (1 + s)
	 * / (1 - s), and 1 - 2 / (1 + power) gives back s, the sine of the latitude. Results are
	 * truncated to micro-degrees.
	 */
	private GeoPoint pixelToGeo(PointD pixelP, GeoPoint out) {
		double	mWorldPixels20 = (1<<20)*256;
    	double mWorldHalfPixels20 = mWorldPixels20/2;   	
    	double mPixelsPerLngDegree20 = mWorldPixels20/360;
    	double mPixelsPerLngRadian20 = mWorldPixels20/(2*Math.PI);

		double lon = (pixelP.x - mWorldHalfPixels20) / mPixelsPerLngDegree20;
		double power = Math.pow(Math.E, (pixelP.y - mWorldHalfPixels20) / 0.5 / mPixelsPerLngRadian20);
		double lat = (Math.asin(1 - 2 / (1 + power)) * 180 / Math.PI);
		
		if (out == null) {
			out = new GeoPoint(0, 0);
		}
		
		out.setLatitudeE6((int)(lat*1e6));
		out.setLongitudeE6((int)(lon*1e6));
		
		return out;
	}
	
	/**
	 * Adds log2 of the GL scale to the engine's zoom level, so a GL scale of 2 adds one level and
	 * 0.5 removes one.
	 */
	public float getZoomLevel() {
		float fZoom = mapView.onReady().getZoomLevel(); 
		double dglScale = mapView.onReady().getGlScale();
		float glLevel = (float) (fZoom + Math.log(dglScale)/Math.log(2));
		return glLevel;
	}
	
	/**
	 * Only the part of the view above the navigation anchor counts, because the bottom padding is
	 * viewHeight minus the anchor's y. Outside 3D mode the skew is forced to 0. A null bounds
	 * returns 0.
	 */
	@Override
	float calcBoundsZoomLevel(LatLngBounds bound, float skewangle,
			int topPadding, boolean bo3d) {
		float fZoom = 0.0f;
		if(bound == null) {
			return fZoom;
		}	
		int inavifiy = bo3d ? mapView.getCenterY() : mapView.getPivotY();
		if(!bo3d) {
			skewangle = 0;
		}
		if(inavifiy < 0) {
			inavifiy = mapView.viewWidth/2;
		}
		fZoom = calcZoomLevelWithSkew(skewangle, topPadding, mapView.viewHeight - inavifiy, bound.southwest, bound.northeast);
		return fZoom;
	}
	
	/**
	 * Starts from the level that fits both positions, centers a projection on currentPos, and
	 * checks whether nextPos falls inside the view below topPadding. The level then moves in steps
	 * of 0.1, up if nextPos was inside and down if not, until that answer flips. The first level
	 * where it flips is returned. Example: starting at 15 with nextPos inside, it tries 15.1, 15.2
	 * and so on until nextPos leaves the view. The result is capped at the max and min zoom.
	 */
	@Override
	float calcZoomLevelForMove(LatLng currentPos, LatLng nextPos,
			float skewangle, float rotateangle, int topPadding, boolean bo3d) {
	    if ( currentPos == null || nextPos == null ) {
	        return 0.0f;
	    }
	    
	    LatLngBounds.Builder boundbuilder = new LatLngBounds.Builder();
		boundbuilder.include(currentPos);
		boundbuilder.include(nextPos);
		
		int inavifiy = bo3d ? mapView.getCenterY() : mapView.getPivotY();
		if(!bo3d) {
			skewangle = 0;
		}
		if(inavifiy < 0) {
			inavifiy = mapView.viewWidth/2;
		}	
		float fOriginalLevle = calcZoomLevelWithSkew(skewangle, topPadding, mapView.viewHeight - inavifiy,
															boundbuilder.build().southwest, boundbuilder.build().northeast);
		//设置参数
		int late6 = (int)(currentPos.latitude * 1e6);
		int lnge6 = (int)(currentPos.longitude * 1e6);
		
		// The rotation, skew, scale and center ratio written below go into this param object, and
		// the projection built from it is what toPixel measures against.
		MapParam mapParam = mapView.onReady().getMapParam();
		
		//设置到指定地理位置
		mapParam.setCenterE6(late6, lnge6);
		mapParam.setRotation(rotateangle);
		mapParam.setSkew(skewangle);
		
		ProjectionUtils projection = new ProjectionUtils(mapParam, mapView.getScreenInfo());
		
		float maxLevel = mapView.getMapSettings().getMaxZoom();
		float minLevel = mapView.getMapSettings().getMinZoom();
		int  imapwidth =  mapView.viewWidth;
		int  imaphigh =  mapView.viewHeight;
		
		GeoPoint geoNext = new GeoPoint((int)(nextPos.latitude * 1e6), (int)(nextPos.longitude * 1e6));
		float fImproveLevel = fOriginalLevle;
		// The stored center ratios are shifted by 0.5, so a centered map (0.5, 0.5) becomes (0, 0)
		// for the param.
		mapParam.setCenterRatio(mapView.centerRatioX - 0.5f, mapView.centerRatioY - 0.5f);
		double targetScale = 1.0 / Math.pow(2, mapView.getMapSettings().getMaxZoom() - fImproveLevel);
		mapParam.setScale((float) targetScale);
		boolean boInsideOriginal = false;
		PointD douPt = projection.toPixel(geoNext);
		if(douPt.x > 0 && douPt.x < imapwidth && douPt.y > topPadding && douPt.y < imaphigh) {
			boInsideOriginal = true;
		}
		else {
			boInsideOriginal = false;
		}
		
		boolean insideNow;
		do {
		    // The bound checks come before each step, so the level returned never goes past the
		    // max or min zoom, even when the inside test never flips.
		    if (fImproveLevel >= maxLevel) {
		        fImproveLevel = maxLevel;
		        return fImproveLevel;
		    }
		    
		    if (fImproveLevel <= minLevel) {
		        fImproveLevel = minLevel;
		        return fImproveLevel;
		    }
            
            if (boInsideOriginal == true){
                fImproveLevel += 0.1;		            
            } else {
                fImproveLevel -= 0.1;
            }
            
            targetScale = 1.0 / Math.pow(2, mapView.getMapSettings().getMaxZoom() - fImproveLevel);
            mapParam.setScale((float) targetScale);
            douPt = projection.toPixel(geoNext);
            insideNow = false;
            if(douPt.x > 0 && douPt.x < imapwidth && douPt.y > topPadding && douPt.y < imaphigh) {
                insideNow = true;
            }
            else {
            	insideNow = false;
            }
		} while (insideNow == boInsideOriginal);
		
		return fImproveLevel;
	}
	
	/**
	 * Runs calcZoomLevelWithCenter and copies the adjusted center into mapCenter in degrees,
	 * dividing the micro-degree values by 1e6; a null mapCenter only gets the zoom.
	 */
	@Override
	float calcZoomLevelAndCenter(int ipadleft, int ipadright, int ipadtop,
			int ipadbom, LatLng latlngLeftDown, LatLng latlngRightUp, LatLng mapCenter) {
		GeoPoint geoNewCenter = new GeoPoint();
		float fzoomLevel = calcZoomLevelWithCenter(ipadleft, ipadright, ipadtop, ipadbom, latlngLeftDown, latlngRightUp, geoNewCenter);
		if ( mapCenter != null ) {
			mapCenter.latitude = geoNewCenter.getLatitudeE6() / 1e6;
			mapCenter.longitude = geoNewCenter.getLongitudeE6() / 1e6;			
		}
		return fzoomLevel;
	}

	/**
	 * Same clamping and pixel conversion as setCenterRatio, but it sets the pivot used by non-3D
	 * navigation animations and bounds fitting.
	 */
	@Override
	void setCameraAnchorRatio(float x, float y) {
		if(mapView == null)
			return;

	    if (x < 0.0f) {
	        x = 0.0f;
	    } else if (x > 1.0f) {
	        x = 1.0f;
	    }
	    if (y < 0.0f) {
	        y = 0.0f;
	    } else if (y > 1.0f) {
	        y = 1.0f;
	    }
	    int ix = (int)(mapView.viewWidth * x);
        int iy = (int)(mapView.viewHeight * y);
        mapView.setPivotPixel(ix, iy);
        mapView.pivotRatioX = x;
        mapView.pivotRatioY = y;
	}
	
	@Override
	void setScaleRatio(float xratio, float yratio) {
		if(mapView == null)
			return;
		mapView.onReady().setScaleRatio(xratio, yratio, 0);
	}
	
	@Override
	void onAttachedToWindow() {
	}
	
	@Override
	void onDetachedFromWindow() {
	}
	
	public void setUse2DStyle(boolean use2dStyle) {
			
		mapView.setUse2DStyle(use2dStyle);
	}
	
	@Override
	void setOnMapLoadedCallback(TencentMap.OnMapLoadedCallback callback) {
		mapView.mapLoadedCallback = callback;
	}

	/**
	 * Gives a running animation the live camera state. After onDestroy each getter returns a
	 * neutral value (0 or null), and post drops the runnable instead of queueing it.
	 */
	private CameraAnimation.AnimationHost animationCallback = new CameraAnimation.AnimationHost() {
		@Override
		public float getMapScale() {
			return mapView == null ? 0.0f : mapView.onReady().getMapScale();
		}
		
		@Override
		public int getMaxZoom() {
			return mapView == null ? 0 : mapView.getMapSettings().getMaxZoom();
		}
		
		@Override
		public GeoPoint getCenterGeo() {
			return mapView == null ? null : mapView.onReady().getCenterGeo();
		}
		
		@Override
		public float getRotation() {
			return mapView == null ? 0.0f : mapView.onReady().getRotation();
		}
		
		@Override
		public float getSkew() {
			return mapView == null ? 0.0f : mapView.onReady().getSkew();
		}

		@Override
		public float getZoomLevel() {
			return mapView == null ? 0 : MapController2.this.getZoomLevel();
		}
		
		@Override
		public GeoPoint getNavigationGeo() {
			return mapView == null ? null : mapView.getCenterGeoPoint();
		}
		
		@Override
		public void post(Runnable run) {
			if ( run != null && mapView != null && mapView.handler != null ) {
				mapView.handler.post(run);
			}
		}
	};
	
	// Applies bounds that were requested before the view had a size
	private final LayoutListener layoutListener = new LayoutListener() {
        @Override
        public void onLayoutReady() {
            
            // Returns while the view still has no size, leaving the listener registered so a later
            // layout can try again.
            if ( mapView.viewWidth == 0 || mapView.viewHeight == 0 ) return;
            
            // Unregisters itself before the replay, so the request runs only once.
            mapView.setCompassListener(null);
            
            if ( mapView.lastCenter != null && mapView.pendingCenter != null ) {
                GeoPoint geoNew = new GeoPoint();
                float fZoomlevel = 0.0f;
				// All-zero stored paddings fit the bounds to the full view; otherwise the stored
				// left, right, top and bottom values are used. A deferred request is always
				// replayed as an animation, using the engine's default duration.
				if (mapView.anchorY == 0 && mapView.dragX == 0 && mapView.dragY == 0 && mapView.tapX == 0) {
					fZoomlevel = calcZoomLevelWithCenter(0, 0, 0, 0, mapView.lastCenter,
							mapView.pendingCenter, geoNew);
				} else {
					fZoomlevel = calcZoomLevelWithCenter(mapView.anchorY, mapView.dragX, mapView.dragY,
							mapView.tapX, mapView.lastCenter, mapView.pendingCenter, geoNew);
				}
                final TencentMap.CancelableCallback callback = mapView.cancelableCallback;
                int late6 = geoNew.getLatitudeE6();
                int lnge6 = geoNew.getLongitudeE6();
                
                CameraAnimation animateAct = new CameraAnimation(10000);
                animateAct.setRotateTo(0);
                animateAct.setSkewTo(0);
                animateAct.setGeoTarget(late6, lnge6);
                animateAct.setZoomTo(fZoomlevel);
                animateAct.setHost(animationCallback);
                animateAct.setCallback(callback);
                //设置执行动画
                mapView.onReady().startAnimation(animateAct);
                
                // Clears every parked value so a stale request or callback cannot run again on a
                // later layout.
                mapView.lastCenter = null;
                mapView.pendingCenter = null;
				mapView.anchorY = 0;
				mapView.dragX = 0;
				mapView.dragY = 0;
				mapView.tapX = 0;
                mapView.cancelableCallback = null;
            }
        }
	};
	
	/**
	 * Runs whenever the engine finishes a camera change. It reports the current camera to the
	 * change listener and fires the map-loaded callback, then clears that callback, so map-loaded
	 * is reported only once per callback set.
	 */
	private CameraFinishListener cameraFinishCallback = new CameraFinishListener() {
        @Override
        public void onFinish() {
            if (mapView.cameraChangeListener!= null) {
                final CameraPosition m_curCameraPos = getCameraPosition();
                mapView.cameraChangeListener.onCameraChangeFinished(m_curCameraPos);
            }
            if (mapView.mapLoadedCallback != null) {
                mapView.mapLoadedCallback.onMapLoaded();
            }
            mapView.mapLoadedCallback = null;
        }
    };
}
