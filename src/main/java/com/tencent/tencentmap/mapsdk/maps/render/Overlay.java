/*
 * Contract for anything the map draws each frame and tests for taps.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

/**
 *
 *overlay
 *
 */
public interface Overlay {

    void draw(LineRenderer canvas, Projection projection);

    boolean onTap(Projection projection, float x, float y);
}
