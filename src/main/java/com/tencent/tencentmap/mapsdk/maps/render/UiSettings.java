/*
 * Contract for map UI toggles, with a package-private constructor that keeps implementations in
 * this package. Compass, zoom, scroll, rotate and tilt gestures, zoom controls and the my-location
 * button each have a getter and a setter. Logo position, traffic and scale view can only be set
 * here.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public abstract class UiSettings {
	UiSettings() {}

	abstract void setLogoPosition(int pos);
	/**
	 * Its effect is defined entirely by the implementation.
	 */
	abstract void reset();
	abstract boolean isCompassEnabled();

	abstract void setCompassEnabled(boolean enable);

	abstract boolean isZoomGesturesEnabled();

	abstract void setZoomGesturesEnabled(boolean enable);

	abstract boolean isScrollGesturesEnabled();

	abstract void setScrollGesturesEnabled(boolean enable);

	abstract boolean isRotateGesturesEnabled();

	abstract void setRotateGesturesEnabled(boolean enable);

	abstract boolean isTiltGesturesEnabled();

	abstract void setTiltGesturesEnabled(boolean enable);

	abstract boolean isZoomControlsEnabled();

	abstract void setZoomControlsEnabled(boolean enable);

	abstract boolean isMyLocationButtonEnabled();

	abstract void setMyLocationButtonEnabled(boolean enable);

	abstract void setTrafficEnabled(boolean enable);

	abstract void setScaleViewEnabled(boolean enable);
}
