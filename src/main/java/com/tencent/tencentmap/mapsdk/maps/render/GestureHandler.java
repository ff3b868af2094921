/*
 * Callback given an overlay, a long-click flag and a geographic point, returning a boolean.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface GestureHandler
{
	public abstract boolean handle(GLOverlay overlay, boolean longClick, GeoPoint point);
}
