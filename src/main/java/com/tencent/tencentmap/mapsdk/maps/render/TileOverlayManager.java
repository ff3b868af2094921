package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.View;

public class TileOverlayManager {
    
    private GLMapView mapView = null;
    private TileOverlay overlay = null;
    
    public TileOverlayManager(View mapView) {
        this.mapView = (GLMapView)mapView;
    }
    
    /**
     * Create a TileOverlay.
     * @param urlProvider TileUrlProvider, provides the tile urls for the TileOverlay
     * @return TileOverlayHandle handle for the created TileOverlay
     */
    public TileOverlayHandle createOverlay(TileUrlProvider urlProvider) {
        if (mapView == null) {
            return null;
        }
        overlay = new TileOverlay(mapView, urlProvider);
        overlay.enabled = true;
        // Negative infinity puts these tiles below every other overlay.
        overlay.setZIndex(Float.NEGATIVE_INFINITY);
        // Queues the first tile load; the timer carries it out after the refresh delay.
        overlay.scheduleRefresh();
        mapView.addOverlay(overlay);
        mapView.onReady().redraw();
        return new TileOverlayHandle(overlay, this, overlay.getOverlayId());
    }


    /**
     * Remove the TileOverlay of the given id from current mapView and re-enable the base tiles,
     * called when the TileOverlay is removed
     */
    public void clear(String overlayId) {
        if (mapView != null) {
            mapView.removeOverlay(overlayId, true);
            // The base tiles are turned back on here because the removed overlay can no longer do
            // it in drawFrame.
            mapView.tileRenderer.setEnabled(true);
            mapView.onReady().redraw();
        }
    } 
    
    /*
     * Delete the tiles in disk.
     */
    public void clearTileCache() {
        TileDiskCache.getInstance().clearCache();
    }
}
