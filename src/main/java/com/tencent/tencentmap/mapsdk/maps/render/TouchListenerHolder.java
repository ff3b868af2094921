/*
 * Manages map markers and their single info window on a GLMapView. Each marker is a MarkerOverlay,
 * or a GLIconOverlay for 3D options, looked up by id under overlayLock, and most setters change it
 * and then request a render. Taps reach handle, are queued on a Handler and processed in
 * handleTap. That step fires the click listener, builds the window view from the adapter or a
 * default layout, and draws it into the map's info window overlay. The map's selected id links
 * taps, the info window and dragging, and dragHandler turns a selection plus touch events into a
 * drag.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class TouchListenerHolder extends MarkerController implements GestureHandler {

	private GLMapView glMapView = null;
	private MarkerHolder markerCallback = null;
	private MapView mapView = null;
	/**
	 * Default title and snippet window, built once and then refilled on each tap.
	 */
	private View infoWindowView = null;
	/**
	 * View that is currently rendered as the info window: the default one, an adapter window, or
	 * infoWindowFrame wrapping adapter contents.
	 */
	private View infoWindowCustomView = null;
	/**
	 * Pressed-state view from the adapter; null when the adapter gives none.
	 */
	private View infoWindowPressView = null;
	/**
	 * Frame and inner layout reused for every adapter getInfoContents view; wrapCustomContent
	 * creates them the first time they are needed.
	 */
	private ViewGroup infoWindowFrame = null;
	private LinearLayout infoWindowContent = null;
	/**
	 * Set by release so that tap messages already queued on handler are dropped.
	 */
	private boolean released = false;
	/**
	 * Fixed view ids given to the default window's title and snippet TextViews, so
	 * fillDefaultInfoWindow can find them again with findViewById.
	 */
	private final int titleId = 1;
	private final int snippetId = 2;
	private TencentMap.InfoWindowAdapter infoWindowAdapter = null;
	private ListenerHolder infoWindowHolder = null;
	private TencentMap.OnMarkerDragListener markerDragListener = null;

	public interface MarkerTouchHandler {
		void reset();
		void onTouch(MotionEvent e);
		void onMarkerSelected(String aMarker);
	}
	
	/**
	 * Field initializers run before this body, so dragHandler already exists when it is installed
	 * as the map's marker touch handler. map must be a GLMapView, or the cast throws
	 * ClassCastException.
	 */
	public TouchListenerHolder(MapView mv, View map) {
		
		glMapView = (GLMapView)map;
		mapView = mv;
		glMapView.markerTouchHandler = dragHandler;
		
	}
	
	/**
	 * The holder is marked released before glMapView is dropped, so handleMessage ignores any tap
	 * still in the queue. Afterwards, every method that checks glMapView for null does nothing.
	 * The frame's children are detached before that reference is dropped.
	 */
	public void release() {
		
		handler.removeCallbacks(null);
		glMapView.removeOverlayHandler(MarkerOverlay.class);
		released = true;
		glMapView = null;
		
		if (markerDragListener != null) {
			markerDragListener = null;
		}
				
		if(infoWindowAdapter != null) {
			infoWindowAdapter = null;
		}
		
		if(infoWindowView != null) {
			infoWindowView = null;
		}
		
		if(infoWindowFrame != null) {
			infoWindowFrame.removeAllViews();
			infoWindowFrame = null;
		}
		
		if(infoWindowContent != null) {
			infoWindowContent = null;
		}
		
		if (markerCallback != null) {
			markerCallback = null;
		}

		if (mapView != null) {
			mapView = null;
		}

		if (infoWindowView != null) {
			ViewGroup viGroup = (ViewGroup)infoWindowView;
			if (viGroup != null) {
				viGroup.removeAllViews();
			}
			infoWindowView.setBackgroundDrawable(null);
			infoWindowView = null;
		}

	}

	/**
	 * Only the first MarkerHolder seen is kept as markerCallback. This holder is registered for
	 * each overlay class only if none is registered yet, so later calls do not re-register. The
	 * returned Marker and its overlay refer to each other through the overlay id and
	 * overlay.marker, and findMarker relies on that link to map an id back to its Marker.
	 */
	@Override
	Marker addMarker(MarkerOptions options, MarkerHolder contr) {
		
		if (markerCallback == null) {
			markerCallback = contr;
		}
		
		MarkerOverlay markerOverlay = null;
		if (options.is3D()) {
			markerOverlay = new GLIconOverlay(glMapView);
		} else {
			markerOverlay = new MarkerOverlay(glMapView);
		}
		markerOverlay.setOptions(options);
		glMapView.addOverlay(markerOverlay);				
		if(glMapView.getOverlayHandler(MarkerOverlay.class) == null) {
			glMapView.registerOverlayHandler(MarkerOverlay.class, this);
		}
		if(glMapView.getOverlayHandler(GLIconOverlay.class) == null) {
			glMapView.registerOverlayHandler(GLIconOverlay.class, this);
		}
		glMapView.onReady().requestRender();
				
		Marker ret = new Marker(options, contr, markerOverlay.getOverlayId());
		markerOverlay.marker = ret;
		return ret;
	}
	
	/**
	 * Removes the marker overlays, clears the selection and resets the drag state, so no drag goes
	 * on against a removed marker.
	 */
	@Override
	void clear() {
		
		glMapView.removeOverlaysOfType(MarkerOverlay.class);
		
		glMapView.setSelectedId("", false);
		
		dragHandler.reset();
	}
	
	/**
	 * If the removed marker was the selected one, the selection is reset to empty so the selected
	 * id does not name a missing overlay. The render request is made only after the lock is
	 * released.
	 */
	@Override
	void removeMarker(String strId) {
		
		if(glMapView != null) {

			synchronized(glMapView.overlayLock) {

				GLOverlay aOverlay = glMapView.removeOverlay(strId, false);
				if(aOverlay == null || !(aOverlay instanceof MarkerOverlay)) {
					return;
				}
				aOverlay.release();
				String strMarkerOnTapId = glMapView.getSelectedId();
				if (strId.equals(strMarkerOnTapId)) {
					glMapView.setSelectedId("", false);
				}
			}
			
			glMapView.onReady().requestRender();
		}
	}
	
	/**
	 * Like most per-marker setters below, this finds the overlay under overlayLock. It returns
	 * quietly when the id is unknown or is not a marker, and it requests a render only after
	 * leaving the lock.
	 */
	@Override
	void setAnchor(String strId, float anchorU, float anchorV) {
		
		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay == null) {
					return;
				}		
				if(!(overlay instanceof MarkerOverlay)) {
					return;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				mo.setAnchor(anchorU, anchorV);
				
			}
			
			glMapView.onReady().requestRender();
		}			
	}
	
	/**
	 * An unknown id still reaches requestRender here, because the instanceof test on its own also
	 * rejects null.
	 */
	@Override
	void setDraggable(String strId, boolean draggable) {
		
		if(glMapView != null) {
			synchronized(glMapView.overlayLock) {
				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay instanceof MarkerOverlay) {
					((MarkerOverlay)overlay).draggable = draggable;
				}
			}
			glMapView.onReady().requestRender();
		}			
	}	

	@Override
	void setIcon(String strId, BitmapDescriptor bitmap) {
		
		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay == null) {
					return;
				}		
				if(!(overlay instanceof MarkerOverlay)) {
					return;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				mo.setIcon(bitmap);
				
			}
			
			glMapView.onReady().requestRender();
		}
	}
	
	/**
	 * When the moved marker is the selected one, the info window's target geo point moves to the
	 * same position, so the window follows the marker.
	 */
	@Override
	void setPosition(String strId, LatLng position) {
		
		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay == null) {
					return;
				}		
				if(!(overlay instanceof MarkerOverlay)) {
					return;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				GeoPoint aPos = AssetUtil.toGeoPoint(position);
				mo.setPosition(aPos);
				
				if(strId.equals(glMapView.getSelectedId())) {

					if(glMapView.infoWindow != null) {
						aPos = AssetUtil.toGeoPoint(position);
						glMapView.infoWindow.setTargetGeo(aPos);
					}
				}
			}
			
			glMapView.onReady().requestRender();
		}
	}

	/**
	 * The text argument is not stored here. If this marker's window exists and is selected, the
	 * selection is cleared and showInfoWindow queues a tap. handleTap then treats the marker as
	 * newly selected and rebuilds the window from what the Marker returns for its title and
	 * snippet. Otherwise nothing happens.
	 */
	@Override
	void setSnippet(String strId, String title) {
		
		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {
			
				if(glMapView.infoWindow == null) {
					return;
				}

				if(!strId.equals(glMapView.getSelectedId())) {
					return;
				}
				
				glMapView.setSelectedId("", false);
				
			}
									
			this.showInfoWindow(strId);
			
		}			
	}

	/**
	 * Same re-show path as setSnippet. Clearing the selection first makes handleTap see a new
	 * selection rather than a repeat tap, which could otherwise return early.
	 */
	@Override
	void setTitle(String strId, String title) {
		
		if(glMapView != null) {
						
			synchronized(glMapView.overlayLock) {
			
				if(glMapView.infoWindow == null) {
					return;
				}
				
				if(!strId.equals(glMapView.getSelectedId())) {
					return;
				}
				
				glMapView.setSelectedId("", false);				
				
			}
			
			this.showInfoWindow(strId);

		}			
	}
	
	/**
	 * Applies to any overlay with this id, not only to markers.
	 */
	@Override
	void setVisible(String strId, boolean visible) {
		
		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay == null) {
					return;
				}		
				overlay.setVisible(visible);
				
			}
			
			glMapView.onReady().requestRender();
		}
		
	}
		
	/**
	 * Goes through handle with fromGesture false, so the window is built later on the handler and
	 * the click listener is not called. true means only that a marker was found and its tap was
	 * queued.
	 */
	@Override
	boolean showInfoWindow(String strId) {

		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay == null) {					
					return false;
				}		
				if(!(overlay instanceof MarkerOverlay)) {
					return false;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				this.handle(mo, false, null);
				
			}
			
			glMapView.onReady().requestRender();
			
			return true;
		}
			
		return false;
	}
	
	/**
	 * Hides the window only when strId is the selected marker. For any other id it returns false
	 * and leaves the current window alone.
	 */
	@Override
	boolean hideInfoWindow(String strId) {
				
		boolean result = false;
		
		boolean boShow = strId.equals(glMapView.getSelectedId());
		if (!boShow) {
			result = false;
		} else {
			hideInfoWindow();
			result = true;
		}
		
		return result;
		
	}
	
	/**
	 * The answer comes from the map's one shared info window overlay, so it is the same for every
	 * strId. It is false while that overlay has not been created.
	 */
	@Override
	boolean isVisible(String strId) {
		
		if(glMapView.infoWindow == null) {
			return false;
		}
		else {
			if(glMapView.infoWindow.isEnabled()) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Null or empty ids return null without taking the lock. Otherwise the Marker is read from the
	 * overlay's back-reference set in addMarker.
	 */
	private Marker findMarker(String strId) {
		
		Marker ret = null;
		
		if(strId == null || strId.equals("")) {
			return ret;
		}
		
		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay == null) {
					return ret;
				}		
				if(!(overlay instanceof MarkerOverlay)) {
					return ret;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				ret = mo.marker;
				
			}
		}
	
		
		return ret;
	}

	/**
	 * Snapshot of one tap, carried in Message.obj from handle to handleTap. fromGesture separates
	 * user taps from showInfoWindow calls.
	 */
	private static class MarkerTapInfo {
		String markerId = "";
		GeoPoint tapPosition = null;
		boolean fromGesture = false;
	}
	
	/**
	 * Built in a field initializer with the no-argument constructor, so it is bound to the Looper
	 * of the thread that constructs this holder, and tap handling and view work run there.
	 * Messages without obj are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(released){
				return;
			}
			Object objPara = msg.obj;
			if (objPara != null) {
				MarkerTapInfo paramerMarkerOnTap = (MarkerTapInfo) objPara;
				handleTap(paramerMarkerOnTap);
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Pending messages are removed before the new one is sent, so of several quick taps only the
	 * last is handled. The id and position come from the overlay, not from tapPoint. The result is
	 * always true.
	 */
	@Override
	public boolean handle(GLOverlay overlay, boolean boFromGesture, GeoPoint tapPoint) {
		
		MarkerOverlay marker = (MarkerOverlay)overlay;
		MarkerTapInfo onTapPara = new MarkerTapInfo();
		onTapPara.markerId = marker.getOverlayId();
		onTapPara.tapPosition = marker.getPosition();
		onTapPara.fromGesture = boFromGesture;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			Message msg = handler.obtainMessage();
			msg.obj = onTapPara;
			handler.sendMessage(msg);
		}

		return true;
		
	}
	
	/**
	 * Example: with nothing selected, tapping marker a finds that the selected id differs, so the
	 * view is built, pending update is set to true and shown to false, then a is selected and
	 * rendered. Tapping a again without an adapter returns early and leaves the window as it is.
	 * Unknown ids clear the selection, and markers with the info window disabled get only the
	 * click callback.
	 */
	private void handleTap(MarkerTapInfo onTapPara) {
		
		// 显示自定义过的 infoWindow
		if (onTapPara == null || glMapView == null)
			return;
		
		String strId = onTapPara.markerId;
		GeoPoint tapPosition = onTapPara.tapPosition;
		boolean boFromGesture = onTapPara.fromGesture;
		
		Marker markerTap = findMarker(strId);
		if (markerTap == null) {
			glMapView.setSelectedId("", true);
		} else {
			String strMarkerOnTapId = null; 
			boolean boShow = false;
			if (glMapView.markerClickListener != null && boFromGesture) {
				glMapView.markerClickListener.onMarkerClick(markerTap);
			}
			boShow = markerTap.isInfoWindowEnable();
			if (boShow) {
				strMarkerOnTapId = glMapView.getSelectedId();
				// A repeat tap on the selected marker stops here when there is no adapter. With an
				// adapter it goes on and rebuilds the views.
				if (strMarkerOnTapId.equals(strId)) {
					if (infoWindowAdapter == null) {
						return;
					}
					if (glMapView.infoWindow != null) {
						glMapView.infoWindow.setVisible2(false);
					}					
				} else {
					if (glMapView.infoWindow != null) {
						glMapView.infoWindow.setVisible2(true);
					}			
				}

				// Without an adapter, the default window is created or refilled and becomes the
				// rendered view.
				if (infoWindowAdapter == null) {
					prepareDefaultInfoWindow(markerTap);
					infoWindowCustomView = infoWindowView;
				} else {
					updateCustomInfoWindow(markerTap);
					updatePressInfoWindow(markerTap);					
				}
				
				// New views are attached to mapView once, as invisible children. What the user
				// sees is the bitmap that refreshInfoWindow draws from them.
				if (infoWindowCustomView != null && infoWindowCustomView.getParent() == null && mapView.indexOfChild(infoWindowCustomView) < 0) {
					FrameLayout.LayoutParams positionParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
					mapView.addView(infoWindowCustomView, positionParams);
					infoWindowCustomView.setVisibility(View.INVISIBLE);
				}
				
				if (infoWindowPressView != null && infoWindowPressView.getParent() == null) {
					FrameLayout.LayoutParams positionParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
					mapView.addView(infoWindowPressView, positionParams);
					infoWindowPressView.setVisibility(View.INVISIBLE);
				}
				
				// These two flags depend on the previous selection, so they must be set before
				// setSelectedId below replaces it. An empty id means no window was showing before
				// this tap.
				if(glMapView.infoWindow != null) {
					
					strMarkerOnTapId = glMapView.getSelectedId();
					if (strMarkerOnTapId == null || strMarkerOnTapId.trim().length() == 0) {
						glMapView.infoWindow.setPendingUpdate(true);
					}
					else {
						glMapView.infoWindow.setPendingUpdate(false);
					}
				}

				strMarkerOnTapId = glMapView.getSelectedId();
				if (strMarkerOnTapId == null || strMarkerOnTapId.trim().length() == 0) {
					if (glMapView.infoWindow != null) {
						glMapView.infoWindow.setShown(false);
					}					
				} else {
					if (glMapView.infoWindow != null) {
						glMapView.infoWindow.setShown(true);
					}
				}

				// refreshInfoWindow then draws the view chosen above into the map's info window
				// overlay.
				glMapView.setSelectedId(strId, true);
				refreshInfoWindow();
			}
		}
	}

	/*
	 * 自定义 infoWindow
	 */
	private void updateCustomInfoWindow(Marker markerTap) {

		// 通过 TencentMap 设置的 infoWindowAdapter，获取定制 infoWindow 的View 或者内容
		View viewCustomInfowindow = infoWindowAdapter.getInfoWindow(markerTap);
		// getInfoWindow takes priority over getInfoContents. When a full window differs from the
		// previous view, the old view is detached from mapView so that only one stays attached. If
		// both adapter calls return null, the default window is used.
		if (viewCustomInfowindow != null) {
			if (infoWindowCustomView != null) {
				if (!infoWindowCustomView.equals(viewCustomInfowindow)) {
					if (mapView.indexOfChild(infoWindowCustomView) >= 0) {
						mapView.removeView(infoWindowCustomView);
					}
					infoWindowCustomView = viewCustomInfowindow;
				}
			} else {
				infoWindowCustomView = viewCustomInfowindow;
			}
			return;
		}
			
		View viewCustomContent = infoWindowAdapter.getInfoContents(markerTap);
		if (viewCustomContent == null) {
			prepareDefaultInfoWindow(markerTap);
			infoWindowCustomView = infoWindowView;
			return;
		} else {
			// Wrapped contents always come back as the same infoWindowFrame. After the first time
			// the equality check holds, and the frame stays attached.
			View viewInfoWindowCustomContent = wrapCustomContent(viewCustomContent);
			if (infoWindowCustomView != null) {
				if (!infoWindowCustomView.equals(viewInfoWindowCustomContent)) {
					if (mapView.indexOfChild(infoWindowCustomView) >= 0) {
						mapView.removeView(infoWindowCustomView);
					}
					infoWindowCustomView = viewInfoWindowCustomContent;
				}				
			} else {
				infoWindowCustomView = viewInfoWindowCustomContent;
			}
			return;
		}
		
	}

	/*
	 * 自定义 infowindow 点击效果
	 */
	private void updatePressInfoWindow(Marker markerTap) {
		// A null press view from the adapter clears infoWindowPressView, so refreshInfoWindow then
		// passes no press bitmap.
		View viewCustomInfowindow = infoWindowAdapter
				.getInfoWindowPressState(markerTap);
		if (viewCustomInfowindow != null) {
			if (infoWindowPressView != null) {
				if (!infoWindowPressView.equals(viewCustomInfowindow)) {
					if (mapView.indexOfChild(infoWindowPressView) >= 0) {
						mapView.removeView(infoWindowPressView);
					}
					infoWindowPressView = viewCustomInfowindow;
				}
			} else {
				infoWindowPressView = viewCustomInfowindow;
			}
			return;
		}
		infoWindowPressView = null;
	}

	/**
	 * The default window is built once, with the first marker's text. Later taps only rewrite its
	 * two text views.
	 */
	private void prepareDefaultInfoWindow(Marker markerTap) {
		if (infoWindowView == null) {
			infoWindowView = createDefaultInfoWindow(markerTap);
		}
		else {
			fillDefaultInfoWindow(markerTap);
		}
	}
	
	/**
	 * Does nothing before the default window exists or when no marker is given.
	 */
	private void fillDefaultInfoWindow(Marker markerTap) {
		
		if(infoWindowView == null || markerTap == null) {
			return;
		}
		
		TextView textTitle = (TextView) infoWindowView.findViewById(titleId);
		if (textTitle != null) {
			textTitle.setText(markerTap.getTitle());
		}
		TextView textSnipe = (TextView) infoWindowView.findViewById(snippetId);
		if (textSnipe != null) {
			textSnipe.setText(markerTap.getSnippet());
		}
		
	}

	/*
	 * 包裹自定义标题内容
	 */
	private View wrapCustomContent(View viewCusContent) {
		// The frame and inner layout are built on the first call and reused after that. The inner
		// layout is emptied and refilled only when viewCusContent is not already its child, so
		// passing the same view twice leaves it untouched. Padding is 10 on three sides and 30 at
		// the bottom.
		if (infoWindowFrame == null) {
			infoWindowFrame = createInfoFrame(mapView.getContext());
			infoWindowContent = new LinearLayout(mapView.getContext());
			infoWindowContent.setGravity(Gravity.CENTER);
			infoWindowContent.setOrientation(LinearLayout.VERTICAL);
			infoWindowContent.setPadding(10, 10, 10, 30);
			infoWindowFrame.addView(infoWindowContent, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (infoWindowContent.indexOfChild(viewCusContent) < 0) {
			infoWindowContent.removeAllViews();
			infoWindowContent.addView(viewCusContent);
		}
		return infoWindowFrame;
	}

	/*
	 * 默认的 infownindow
	 */
	private View createDefaultInfoWindow(Marker markerTap) {
		// The frame starts GONE, and handleTap makes it INVISIBLE when attaching it to mapView.
		// The placeholder texts from addTitleAndSnippet are overwritten straight away with the
		// marker's title and snippet.
		ViewGroup viewGroupFrame = createInfoFrame(mapView.getContext());
		addTitleAndSnippet(viewGroupFrame, mapView.getContext());
		viewGroupFrame.setVisibility(View.GONE);
		TextView textTitle = (TextView) viewGroupFrame.findViewById(titleId);
		if (textTitle != null) {
			String title = markerTap.getTitle();
			textTitle.setText(title);
		}
		TextView textSnipe = (TextView) viewGroupFrame.findViewById(snippetId);
		if (textSnipe != null) {
			String snippet = markerTap.getSnippet();
			textSnipe.setText(snippet);
		}
		return viewGroupFrame;
	}

	/**
	 * Passing the bitmap's nine-patch chunk lets the background stretch around whatever content is
	 * added, and the empty Rect gives zero padding. A null asset bitmap would make
	 * getNinePatchChunk throw NullPointerException.
	 */
	private LinearLayout createInfoFrame(Context mContext) {
		LinearLayout viewMain = new LinearLayout(mContext);
		viewMain.setOrientation(LinearLayout.VERTICAL);
		Bitmap bmpMarkerInfo = AssetUtil.loadAssetBitmap(mContext,
				"marker_infowindow.9.png");
		byte[] chuckMarkerInfo = bmpMarkerInfo.getNinePatchChunk();
		NinePatchDrawable drawMarkerInfo = new NinePatchDrawable(
				mContext.getResources(), bmpMarkerInfo, chuckMarkerInfo,
				new Rect(), null);
		viewMain.setBackgroundDrawable(drawMarkerInfo);
		return viewMain;
	}

	/**
	 * Returns without adding anything when either argument is null. The ids set here are the ones
	 * findViewById looks up later.
	 */
	private void addTitleAndSnippet(ViewGroup viewMain, Context mContext) {
		if (viewMain == null || mContext == null)
			return;
		LinearLayout ll_parents = new LinearLayout(mContext);
		ll_parents.setGravity(Gravity.CENTER);
		ll_parents.setOrientation(LinearLayout.VERTICAL);
		ll_parents.setPadding(10, 10, 10, 30);
		TextView titleView = new TextView(mContext);
		titleView.setGravity(Gravity.LEFT);
		titleView.setId(titleId);
		titleView.setTextColor(Color.BLACK);
		titleView.setText("Title");
		ll_parents.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView snipView = new TextView(mContext);
		snipView.setGravity(Gravity.LEFT);
		snipView.setId(snippetId);
		snipView.setTextColor(Color.BLACK);
		snipView.setText("Snippet");
		ll_parents.addView(snipView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		viewMain.addView(ll_parents);
	}
		
	/**
	 * 隐藏infowindow
	 */
	private void hideInfoWindow() {
		// Hiding is done by clearing the selected id and requesting a render; no view is removed.
		glMapView.setSelectedId("", true);
		glMapView.onReady().requestRender();
	}
	
	/*
	 * 根据infoWindowView刷新覆盖窗口
	 */
	private void refreshInfoWindow() {
		// If the view yields no bitmap, nothing is updated. The map's info window overlay is
		// created on first use with a pending update. Each refresh that has a main bitmap passes
		// it together with the press bitmap, which may be null. The target position is set only
		// when a satellite layer is present.
		Bitmap bmpInfoWindow = BitmapCodec.fromView(infoWindowCustomView);
		Bitmap bmpInfoWindowPress = null;
		if (bmpInfoWindow != null) {
			if (infoWindowPressView != null) {
				bmpInfoWindowPress = BitmapCodec.fromView(infoWindowPressView);
			}

			synchronized(glMapView.overlayLock) {
			
				if (glMapView.infoWindow == null) {
					glMapView.infoWindow = new IconOverlay(glMapView);
					glMapView.infoWindow.setPendingUpdate(true);
					if(glMapView.getOverlayHandler(MarkerOverlay.class) == null) {
						glMapView.registerOverlayHandler(MarkerOverlay.class, this);
					}
				}
				glMapView.infoWindow.setBitmap(bmpInfoWindow);
				glMapView.infoWindow.setPressBitmap(bmpInfoWindowPress);
				if(glMapView.satelliteLayer != null) {
					glMapView.infoWindow.setTargetPosition(glMapView.getSelectedMarkerPosition());
				}
				glMapView.infoWindow.advance(true);
			}
			
			glMapView.onReady().requestRender();
		}
	}

	@Override
	void setInfoWindowAdapter(
			TencentMap.InfoWindowAdapter aInfoWindowAdapter) {
		this.infoWindowAdapter = aInfoWindowAdapter;
	}

	@Override
	void setOnMarkerDragListener(
			TencentMap.OnMarkerDragListener listener) {
		this.markerDragListener = listener;
	}

	@Override
	void setRotateAngle(String strId, float aAngle) {
		
		if(glMapView != null) {
			
			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(strId);
				if(overlay == null) {
					return;
				}		
				if(!(overlay instanceof MarkerOverlay)) {
					return;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				mo.setRotation(aAngle);
				
			}
			
			glMapView.onReady().requestRender();
		}
		
	}

	/**
	 * navipoint is stored in centered and rotate in active. isFlat reads back centered only.
	 */
	@Override
	void setFlat(String markerId, boolean navipoint, boolean rotate) {
		if (glMapView != null){
			synchronized(glMapView.overlayLock) {
				GLOverlay overlay = glMapView.findOverlayById(markerId);
				if(overlay == null) {
					return;
				}		
				if(!(overlay instanceof MarkerOverlay)) {
					return;
				}
				MarkerOverlay markerOverlay =(MarkerOverlay)overlay;
				markerOverlay.centered=navipoint;
				markerOverlay.active=rotate;
			}
			glMapView.onReady().requestRender();
		}
	}

	/**
	 * One ListenerHolder is created on the first call and returned on every later call. Its
	 * listener overrides nothing.
	 */
	@Override
	ListenerHolder getMarkerView(){
		if(infoWindowHolder == null){
			infoWindowHolder = new ListenerHolder(holderListener);
		}
		return infoWindowHolder;
	}

	/**
	 * animation must not be null, because its glAnimation is read inside the lock. No render is
	 * requested here.
	 */
	@Override
	void setAnimation(String marker,Animation animation){
		if(glMapView != null){
			synchronized (glMapView.overlayLock){
				GLOverlay aOverlay = glMapView.findOverlayById(marker);
				if(aOverlay == null || !(aOverlay instanceof MarkerOverlay)){
					return;
				}
				MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
				glMarker.setAnimation(animation.glAnimation);
			}
		}
	}

	@Override
	boolean isDraggable(String marker){
		if(glMapView != null){
			synchronized (glMapView.overlayLock){
				GLOverlay aOverlay = glMapView.findOverlayById(marker);
				if(aOverlay == null){
					return false;
				}
				if(!(aOverlay instanceof MarkerOverlay)){
					return false;
				}
				MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
				return glMarker.draggable;
			}
		}
		return false;
	}

	@Override
	void setAnimationListener(String marker,AnimationListener listener){
		if(glMapView != null){
			synchronized (glMapView.overlayLock){
				GLOverlay aOverlay = glMapView.findOverlayById(marker);
				if(aOverlay == null || !(aOverlay instanceof MarkerOverlay)){
					return;
				}
				MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
				glMarker.setAnimationListener(listener);
			}
		}
	}
	@Override
	void setAlpha(String id, float alpha) {
		if(glMapView != null) {

			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(id);
				if(overlay == null) {
					return;
				}
				if(!(overlay instanceof MarkerOverlay)) {
					return;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				mo.setAlpha(alpha);

			}

			glMapView.onReady().requestRender();
		}
	}

	@Override
	void setClickable(String id, boolean boclick) {
		if(glMapView != null) {

			synchronized(glMapView.overlayLock) {

				GLOverlay overlay = glMapView.findOverlayById(id);
				if(overlay == null) {
					return;
				}
				if(!(overlay instanceof MarkerOverlay)) {
					return;
				}
				MarkerOverlay mo = (MarkerOverlay)overlay;
				mo.setClickable(boclick);

			}

			glMapView.onReady().requestRender();
		}
	}

	@Override
	boolean isFlat(String id) {
		if(glMapView == null){
			return false;
		}

		synchronized (glMapView.overlayLock){
			GLOverlay aOverlay = glMapView.findOverlayById(id);
			if(aOverlay == null){
				return false;
			}
			if(!(aOverlay instanceof MarkerOverlay)){
				return false;
			}
			MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
			return glMarker.centered;
		}
	}

	/**
	 * Unknown ids and non-marker overlays give 0, the same as an unrotated marker, so a result of
	 * 0 does not prove the id exists.
	 */
	@Override
	float getRotateAngle(String strId) {
		if (glMapView == null) {
			return 0f;
		}

		synchronized (glMapView.overlayLock) {
			GLOverlay aOverlay = glMapView.findOverlayById(strId);
			if (aOverlay == null) {
				return 0f;
			}
			if (!(aOverlay instanceof MarkerOverlay)) {
				return 0f;
			}
			MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
			float result = glMarker.getRotation();
			return result;
		}
	}
	/**
	 * Returns null for an unknown id, for a non-marker overlay, or for a marker that has no
	 * position.
	 */
	@Override
	LatLng getPosition(String strId) {

		LatLng position = null;
		if (glMapView == null) {
			return position;
		}

		synchronized (glMapView.overlayLock) {
			GLOverlay aOverlay = glMapView.findOverlayById(strId);
			if (aOverlay == null) {
				return position;
			}
			if (!(aOverlay instanceof MarkerOverlay)) {
				return position;
			}
			MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
			GeoPoint geo = glMarker.getPosition();
			if (geo == null) {
				return position;
			}
			position = AssetUtil.toLatLng(geo);

			return position;
		}
	}

	/**
	 * Replaces the overlay's options under the lock but requests no render.
	 */
	@Override
	void updateOptions(String id, MarkerOptions opt) {
		if (glMapView != null) {
			synchronized (glMapView.overlayLock) {
				GLOverlay aOverlay = glMapView.findOverlayById(id);
				if(aOverlay == null || !(aOverlay instanceof MarkerOverlay)){
					return;
				}
				MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
				glMarker.setOptions(opt);
			}
		}
	}

	/**
	 * The overlay is taken out and added back with the new value, so the map inserts it again.
	 * This applies to any overlay with the id, and a render is requested only when one was found.
	 */
	@Override
	void setZIndex(String id, float f) {
		if (glMapView != null) {
			synchronized (glMapView.overlayLock) {
				GLOverlay aOverlay = glMapView.removeOverlay(id, false);
				if (aOverlay != null) {
					aOverlay.setZIndex(f);
					glMapView.addOverlay(aOverlay);
					glMapView.onReady().requestRender();
				}
			}
		}
	}

	/**
	 * 0.0 is also the result for unknown ids and non-marker overlays.
	 */
	@Override
	float getZIndex(String id) {

		if (glMapView != null) {
			synchronized (glMapView.overlayLock) {
				GLOverlay aOverlay = glMapView.findOverlayById(id);
				if (aOverlay == null) {
					return 0.0f;
				}
				if (!(aOverlay instanceof MarkerOverlay)) {
					return 0.0f;
				}
				MarkerOverlay glMarker = (MarkerOverlay) aOverlay;
				return glMarker.getZIndex();
			}
		}
		return 0.0f;
	}

	private ListenerHolder.Listener holderListener = new ListenerHolder.Listener() {
	};

	/**
	 * Drag state machine. onMarkerSelected arms it for a draggable marker and fires
	 * onMarkerDragStart. onTouch moves the marker on ACTION_MOVE and ends the drag on up, cancel
	 * or outside, and both fields are cleared when a drag stops.
	 */
	private MarkerTouchHandler dragHandler = new MarkerTouchHandler() {
		
		private Marker marker = null;
		private boolean dragging = false;
		
		@Override
		public void reset() {
			dragging = false;
			marker = null;
		}

		@Override
		public void onTouch(MotionEvent e) {
			
			if(!dragging) {
				return;
			}
			if(marker == null) {
				return;
			}
			
			int ex = 0;
			int ey = 0;
			int action = e.getAction();
			switch(action) {
			
			case MotionEvent.ACTION_MOVE:

				// Screen coordinates are truncated to int before projection. For example, a move
				// at (120.7, 340.2) projects the point (120, 340), and that becomes the marker's
				// new LatLng.
				ex = (int) e.getX();
				ey = (int) e.getY();
				PointD pos = new PointD(ex, ey);
				GeoPoint geo = glMapView.getProjection().fromScreenLocation(pos);	
				LatLng aPos = AssetUtil.toLatLng(geo);	
				marker.setPosition(aPos);
				
				if(markerDragListener != null) {
					markerDragListener.onMarkerDrag(marker);
				}
				break;

			// Any of these three actions ends the drag. onMarkerDragEnd receives the marker before
			// the reference is cleared, and all other actions are ignored.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				dragging = false;
				if(markerDragListener != null) {
					markerDragListener.onMarkerDragEnd(marker);
				}
				marker = null;
				break;
			}
		}

		@Override
		public void onMarkerSelected(String aMarker) {
			
			// aMarker must not be null. A blank id means nothing is selected. An unknown id leaves
			// marker null, so onTouch ignores events until another selection.
			if(aMarker.trim().length() == 0) {
				marker = null;
				dragging = false;
			}
			else {
				marker = findMarker(aMarker);
				if(marker == null) {
					return;
				}
				if(!marker.isDraggable()) {
					marker = null;
					dragging = false;
				}
				else {
					dragging = true;
				
					if(markerDragListener != null) {

						markerDragListener.onMarkerDragStart(marker);
					}
				}
			}
						
		}

	};

}
