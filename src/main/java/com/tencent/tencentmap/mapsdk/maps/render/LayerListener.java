/*
 * Callback contract for a start signal and for adding or removing GestureAdapter layers.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface LayerListener {
    public void onStart();
    public void addLayer(GestureAdapter layer);
    public void removeLayer(GestureAdapter layer);
}
