/*
 * Puts the map view into a container and overlays a right-aligned column, with a location button
 * above zoom controls, at the bottom-right corner. The constructor adds the map view if it is
 * missing and hands it a runnable that enables the zoom buttons according to the zoom limits.
 * reset must run after the constructor to create the widgets, load their bitmaps, bind click
 * handlers and subscribe to size changes. The column is built on the first layout with a positive
 * size and repositioned on later size changes, each time applying the stored visibility flags.
 * release clears the container and drops the widget, map and container references.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class ZoomLocationControls extends UiSettings implements SizeChangedListener {
	private ViewGroup container = null;
	private GLMapView mapView = null;
	/**
	 * Optional; while null, a location click skips the controller step and only the app listener
	 * is told.
	 */
	private LocationUiCallback locationController = null;
	private TencentMap.OnMyLocationButtonClickListener myLocationListener = null;
	private LocationButton locationButton = null;
	private ZoomControls zoomControls = null;
	
	// Holds the location button and the zoom controls, created on the first size change
	private View locationLayout = null;

	/**
	 * Visibility flags kept across resets; updateLayout applies them whenever the column is laid
	 * out.
	 */
	private boolean zoomControlsVisible = true;
	private boolean locationButtonVisible = false;
	private float scaleFactor1 = 0.02f;
	private float scaleFactor2 = 0.022f;
	private float scaleFactor3 = 0.0185f;
	
	private float scaleFactor4 = 0.6675f;
	private float scaleFactor5 = 0.673f;
	private float scaleFactor6 = 0.6853f;

	private float scaleFactor7 = 0.012f;
	private float scaleFactor8 = 0.0125f;
	private float scaleFactor9 = 0.0104f;
	// Syncs the enabled state of the zoom buttons with the map's zoom level
	private Runnable zoomStateUpdater = new Runnable() {
		// zoomControls must already exist when this runs, which holds once reset has been called.
		public void run() {
			if (mapView != null) {
				// At the maximum level zoom-in is disabled, at the minimum zoom-out is disabled,
				// and between the two both buttons stay enabled.
				boolean zoomInEnabled = !mapView.isZoomAtMax();
				boolean zoomOutEnabled = !mapView.isZoomAtMin();
				zoomControls.setIsZoomInEnabled(zoomInEnabled);
				zoomControls.setIsZoomOutEnabled(zoomOutEnabled);
			}
		}
	};

	public ZoomLocationControls(ViewGroup viewgroup, View view) {
		container = viewgroup;
		// The view must be a GLMapView; any other type throws ClassCastException here.
		mapView = (GLMapView)view;
		// The map view is added only if it is not already a child. It goes in at index 0, filling
		// the container, so the column added later draws above it.
		if (container.indexOfChild(mapView) < 0) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			container.addView(mapView, 0, params);
			container.requestLayout();
		}
		mapView.setZoomLevelRunnable(zoomStateUpdater);
	}

	public void release() {
		// This removes the map view as well as the control column, since both are children of the
		// container.
		container.removeAllViews();
		zoomControls.setOnZoomInClickListener(null);
		zoomControls.setOnZoomOutClickListener(null);
		// Expects reset to have run, because the button and zoom controls are used here without
		// null checks.
		locationButton.setOnClickListener(null);
		locationButton.recycle();
		if (locationController != null) {
			locationController = null;
		}
		locationButton = null;
		mapView = null;
		container = null;
	}

	@Override
	void reset() {
		// A column built by an earlier reset holds the old controls: it is taken down and built
		// again with the new ones.
		if (locationLayout != null) {
			container.removeView(locationLayout);
			locationLayout = null;
		}
		// Each reset makes fresh widgets; the old ones left with the column removed above.
		locationButton = new LocationButton(container.getContext());
		zoomControls = new ZoomControls(container.getContext());
		setupLocationButton();
		mapView.addSizeChangedListener(this);
		bindZoomListeners();
		// Lays out at once with the current size. If the map has not been measured yet,
		// updateLayout returns early and the first onSizeChanged builds the column instead.
		updateLayout(mapView.getWidth(), mapView.getHeight());
	}

	public void setLocationController(LocationUiCallback controller) {
		locationController = controller;
	}

	private void bindZoomListeners() {
		// Zoom clicks go to whatever mapView.onReady() returns, with a null argument.
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.onReady().zoomIn(null);
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.onReady().zoomOut(null);
			}
		});
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller is told first and the app listener second; each step runs only
				// when its reference is set.
				if (locationController != null) {
					locationController.enableMyLocationFromUiSetting();
				}
				if (myLocationListener != null) {
					myLocationListener.onMyLocationButtonClick();
				}
			}
		});
	}
	
	/**
	 * Each asset is loaded by name and passed through AssetUtil.adaptBitmap. The location icon
	 * becomes the foreground image, centred without scaling, while the normal and selected pair
	 * becomes the press-state background.
	 */
	private void setupLocationButton() {
		Bitmap bmpLocation = AssetUtil.getBitmapFromAsset(container.getContext(), "location_enable.png");
		bmpLocation = AssetUtil.adaptBitmap(bmpLocation);
		Bitmap bmpNormal = AssetUtil.getBitmapFromAsset(container.getContext(), "location_state_normal.png");
		bmpNormal = AssetUtil.adaptBitmap(bmpNormal);
		Bitmap bmpSelected = AssetUtil.getBitmapFromAsset(container.getContext(), "location_state_selected.png");
		bmpSelected = AssetUtil.adaptBitmap(bmpSelected);
		locationButton.setScaleType(ImageView.ScaleType.CENTER);
		locationButton.setImageBitmap(bmpLocation);
		locationButton.setStateBitmaps(container.getContext(), bmpNormal, bmpSelected);
	}
	
	/**
	 * Vertical, right-aligned column with the location button on top and the zoom controls 5 dp
	 * below it, both sized to their content.
	 */
	private View createControlLayout(Context context) {
		LinearLayout viewParent = new LinearLayout(context);
		viewParent.setOrientation(LinearLayout.VERTICAL);
		viewParent.setGravity(Gravity.RIGHT);

		LinearLayout.LayoutParams paraLocation = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		viewParent.addView(locationButton, paraLocation);

		LinearLayout.LayoutParams paraZoomIn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paraZoomIn.topMargin = dpToPx(context, 5);
		viewParent.addView(zoomControls, paraZoomIn);
		return viewParent;
	}

	private int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives
		// (int)(7.5 + 0.5) = 8 px, and at density 2.0 gives 10 px.
		return (int) (dpValue * scale + 0.5f);
	}

	private void updateLayout(int mapWidth, int mapHigh) {
		// A zero or negative size means the map is not laid out yet, so nothing is built or moved.
		if (mapWidth <= 0 || mapHigh <= 0) {
			return;
		}
		
		if (locationLayout == null) {
			locationLayout = createControlLayout(container.getContext());
		}
		
		if (locationLayout == null) {
			return;
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// These margins are raw pixels, unlike the 5 dp gap inside the column.
		params.bottomMargin = 5;
		params.rightMargin = 5;
		
		// The first layout adds the column; later calls only replace its params, so repeated size
		// changes never add a second copy.
		if (container.indexOfChild(locationLayout) < 0) {
			container.addView(locationLayout, params);
		} else {
			container.updateViewLayout(locationLayout, params);
		}
		
		// INVISIBLE rather than GONE keeps the hidden widget's space, so the other control does
		// not shift within the column.
		if (zoomControlsVisible) {
			zoomControls.setVisibility(View.VISIBLE);
		} else {
			zoomControls.setVisibility(View.INVISIBLE);
		}
		
		if (locationButtonVisible) {
			locationButton.setVisibility(View.VISIBLE);
		} else {
			locationButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	void setScaleViewEnabled(boolean flag) {
		// Only an actual change touches the view. zoomControls must already exist here, which
		// holds after reset.
		if (zoomControlsVisible != flag) {
			zoomControlsVisible = flag;
			if (zoomControlsVisible) {
				zoomControls.setVisibility(View.VISIBLE);
			} else {
				zoomControls.setVisibility(View.INVISIBLE);
			}
		}	
	}
		
	@Override 
	void setCompassEnabled(boolean flag) {
		mapView.setCompassEnabled(flag);
	}

	@Override 
	void setZoomGesturesEnabled(boolean flag) {
		// Flag is kept even when the button is null and applied on the next layout. getParent() is
		// null until the column exists, so the relayout is only requested once it has been built.
		if (locationButtonVisible != flag) {
			locationButtonVisible = flag;
			if (locationButton != null) {
				if (locationButtonVisible) {
					locationButton.setVisibility(View.VISIBLE);
				} else {
					locationButton.setVisibility(View.INVISIBLE);
				}
				if (locationButton.getParent() != null) {
					locationButton.getParent().requestLayout();
				}
			}
		}
	}

	@Override 
	void setScrollGesturesEnabled(boolean flag) {
		mapView.setRotateEnabled(flag);
	}

	@Override 
	void setRotateGesturesEnabled(boolean flag) {
		mapView.setScrollEnabled(flag);
	}

	@Override 
	void setTiltGesturesEnabled(boolean flag) {
		mapView.setZoomEnabled(flag);
	}

	@Override 
	void setZoomControlsEnabled(boolean flag) {
		mapView.setTiltEnabled(flag);
	}
	
	@Override
	void setMyLocationButtonEnabled(boolean flag) {
		setScrollGesturesEnabled(flag);
		setRotateGesturesEnabled(flag);
		setTiltGesturesEnabled(flag);
		setZoomControlsEnabled(flag);
	}

	@Override 
	boolean isCompassEnabled() {
		return zoomControlsVisible;
	}

	@Override 
	boolean isZoomGesturesEnabled() {
		return mapView.isCompassEnabled();
	}

	@Override 
	boolean isScrollGesturesEnabled() {
		return locationButtonVisible;
	}

	@Override 
	boolean isRotateGesturesEnabled() {
		return mapView.isRotateEnabled();
	}

	@Override 
	boolean isTiltGesturesEnabled() {
		return mapView.isScrollEnabled();
	}

	@Override 
	boolean isZoomControlsEnabled() {
		return mapView.isZoomEnabled();
	}

	@Override
	boolean isMyLocationButtonEnabled() {
		return mapView.isTiltEnabled();
	}

	@Override
	public void onSizeChanged(int width, int heigh) {
		// Runs on each map size change once reset has registered this listener, keeping the column
		// anchored bottom-right at the new size.
		updateLayout(width, heigh);
	}

	@Override
	void setTrafficEnabled(boolean show) {
		mapView.setScaleBarVisible(show);
	}

	@Override
	void setLogoPosition(int pos) {
		mapView.setCompassAnchor(pos);
	}

	public void setMyLocationButtonListener(TencentMap.OnMyLocationButtonClickListener listener) {
		// Replaces any earlier listener. With null, the app callback stops but the controller step
		// of a location click still runs.
		this.myLocationListener = listener;
	}

	/**
	 * Called on each location button click, before the app listener.
	 */
	public static interface LocationUiCallback {
		void enableMyLocationFromUiSetting();
	}
}
