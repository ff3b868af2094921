/*
 * Callback receiving a new width and height as ints.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface SizeChangedListener {
	void onSizeChanged(int width, int height);
}
