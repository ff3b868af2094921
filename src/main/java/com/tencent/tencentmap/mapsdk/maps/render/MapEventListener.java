/*
 * Listener interface whose single method receives a MapParam for an event.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * <p>公共参数事件监听.
 */
public interface MapEventListener {
    public void onEvent(MapParam mapParam);
}
