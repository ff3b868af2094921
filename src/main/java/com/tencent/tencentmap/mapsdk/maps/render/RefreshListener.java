/*
 * Listener interface with one no-argument refresh callback.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface RefreshListener {
    public void refresh();
}
