/*
 * Wraps a LocationController so that callers never touch it directly; each call is forwarded only
 * while a delegate is set. After release() drops the delegate, the void calls do nothing,
 * getLastLocation returns null and isActivated returns false.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.location.Location;

import com.tencent.tencentmap.mapsdk.maps.LocationSource;

public class LocationProxy {
	LocationController delegate = null;

	public LocationProxy(LocationController dele) {
		delegate = dele;
	}

	public void release() {
		if (delegate != null)
			delegate = null;
	}

	public final Location getLastLocation() {
		return delegate != null ? delegate.getLastLocation() : null;
	}

	public final void setLocationSource(LocationSource locationsource) {
		if (delegate != null)
			delegate.setLocationSource(locationsource);
	}

	/**
	 * The boolean that the controller's activate returns is discarded here.
	 */
	public void activate() {
		if (delegate != null) {
			delegate.activate();
		}
	}

	public void deactivate() {
		if (delegate != null) {
			delegate.deactivate();
		}
	}

	public boolean isActivated() {
		return delegate != null ? delegate.isActivated() : false;
	}
}
