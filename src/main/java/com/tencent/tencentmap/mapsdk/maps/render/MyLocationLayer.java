/*
 * Draws the device's position as a marker plus a translucent accuracy circle, fed by a pluggable
 * LocationSource. activate() gives the source a listener. Each non-null fix then updates a private
 * copy of the last location, creates or moves the marker and circle, and then notifies an optional
 * OnMyLocationChangeListener. deactivate() removes both overlays and, if active, detaches and
 * drops the source, so a source must be set again before the next activation. The overlay
 * controllers come from the constructor, and destroy() clears them.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class MyLocationLayer extends LocationController {
	private MarkerHolder markerController = null;
	private CircleOverlayController circleController = null;
	private LocationSource.OnLocationChangedListener locationListener = null;
	private LocationSource locationSource = null;
	private boolean activated = false;
	private Marker locationMarker = null;
	private Circle accuracyCircle = null;
	private TencentMap.OnMyLocationChangeListener myLocationListener = null;
	/**
	 * Alpha 102 of 255 gives the accuracy fill roughly 40% opacity.
	 */
	private int accuracyFillColor = Color.argb(102, 0, 163, 255);
	/**
	 * Owned copy of the latest fix, updated in place; getLastLocation hands out copies so callers
	 * cannot change it.
	 */
	private Location lastLocation = null;

	public MyLocationLayer(MarkerHolder mControl, CircleOverlayController cirCon, Context con){
		markerController = mControl;
		circleController = cirCon;
	}

	/**
	 * Deactivates first so the overlays are removed and the source detached before the controllers
	 * are dropped.
	 */
	public void destroy(){
		deactivate();
		markerController = null;
		circleController = null;
	}

	/**
	 * Returns false and changes nothing without a source. The listener is created once and reused.
	 * The source is activated only on the inactive-to-active transition, so repeated calls do not
	 * register it again but still return true.
	 */
	@Override
	boolean activate() {
		if (locationSource == null)
			return false;

		if (locationListener == null) {
			locationListener = createLocationListener();
		}

		if (locationMarker != null) {
			locationMarker.setVisible(true);
		}
		if (accuracyCircle != null) {
			accuracyCircle.setVisible(true);
		}

		if (!activated) {
			activated = true;
			locationSource.activate(locationListener);
		}

		return true;
	}

	/**
	 * Overlays are removed whether or not the layer is active. The source is detached with
	 * activate(null), then deactivated and forgotten, so a later activate() returns false until
	 * setLocationSource supplies one again.
	 */
	@Override
	void deactivate() {
		if (locationMarker != null) {
			locationMarker.setVisible(false);
			locationMarker.remove();
			locationMarker = null;
		}
		if (accuracyCircle != null) {
			accuracyCircle.setVisible(false);
			accuracyCircle.remove();
			accuracyCircle = null;
		}

		if (activated) {
			activated = false;
			locationListener = null;
			if (locationSource != null) {
				locationSource.activate(null);
				locationSource.deactivate();
				locationSource = null;
			}
		}
	}

	/**
	 * While active, an old source that differs from the new one is detached, and a non-null new
	 * source receives the existing listener. For example, setting null while active detaches the
	 * old source but leaves activated true with no source. Re-setting the same source calls
	 * activate(listener) on it again without detaching it. While inactive, only the reference
	 * changes.
	 */
	@Override
	void setLocationSource(LocationSource source) {
		if (activated && locationSource != null && locationSource != source) {
			locationSource.activate(null);
			locationSource.deactivate();
		}
		locationSource = source;
		if (activated && source != null) {
			locationSource.activate(locationListener);
		}
	}

	/**
	 * Ignores null fixes. The circle and marker are created on the first fix, and later fixes only
	 * move them.
	 */
	private void updateLocation(final Location location) {
		if (location != null) {
			LatLng mlatlng = new LatLng(location.getLatitude(),
					location.getLongitude());
			if(accuracyCircle == null) {
				CircleOptions cirOpts = new CircleOptions();
				// The 1.0 radius is replaced at once by the fix's accuracy below; the transparent
				// stroke leaves only the fill visible.
				cirOpts.radius(1.0).fillColor(accuracyFillColor).strokeColor(Color.TRANSPARENT);
				accuracyCircle = circleController.addCircle(cirOpts);
			}
			accuracyCircle.setCenter(mlatlng);
			accuracyCircle.setRadius(location.getAccuracy());

			if (locationMarker == null) {
				MarkerOptions markOpts = new MarkerOptions();
				markOpts.anchor(0.5f, 0.5f);
				markOpts.position(new LatLng(location.getLatitude(), location.getLongitude()));
				markOpts.icon(BitmapDescriptorFactory.fromAsset(AssetUtil.LOCATION_MARKER_ICON));
				markOpts.infoWindowEnable(false);

				// May be null if the holder was released, which would make the setPosition below
				// throw.
				locationMarker = markerController.addMarker(markOpts, markerController);
			} else {
				Marker marker = locationMarker;
				marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
			}
			// Runs after both branches, so an existing marker receives the same position twice.
			locationMarker.setPosition(mlatlng);
		}
	}

	/**
	 * Copies the fix before drawing and before the user callback, so getLastLocation called inside
	 * onMyLocationChange already returns this fix.
	 */
	private LocationSource.OnLocationChangedListener createLocationListener() {
		return new LocationSource.OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// The first fix is copied whole. Later fixes refresh only longitude, latitude,
					// accuracy, provider, time, speed and altitude, so other fields keep their
					// earlier values.
					if(lastLocation == null){
						lastLocation = new Location(location);
					} else {
						lastLocation.setLongitude(location.getLongitude());
						lastLocation.setLatitude(location.getLatitude());
						lastLocation.setAccuracy(location.getAccuracy());
						lastLocation.setProvider(location.getProvider());
						lastLocation.setTime(location.getTime());
						lastLocation.setSpeed(location.getSpeed());
						lastLocation.setAltitude(location.getAltitude());
					}

					updateLocation(location);

					if (myLocationListener != null) {
						myLocationListener.onMyLocationChange(location);
					}
				}
			}
		};
	}

	/**
	 * Null until the first fix arrives; otherwise a new copy on each call.
	 */
	@Override
	Location getLastLocation() {
		return lastLocation == null ? null : new Location(lastLocation);
	}

	@Override
	boolean isActivated() {
		return activated;
	}

	public void setOnMyLocationChangeListener(
			TencentMap.OnMyLocationChangeListener listner) {
		myLocationListener = listner;
	}
}
