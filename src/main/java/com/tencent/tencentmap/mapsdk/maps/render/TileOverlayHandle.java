package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * A tile overlay related handle to access the {@link TileOverlay}.
 */
public class TileOverlayHandle {
  
    private TileOverlay overlay;
    private TileOverlayManager manager;
    private String overlayId;

    public TileOverlayHandle(TileOverlay overlay, TileOverlayManager manager, String overlayId) {
        this.overlay = overlay;
        this.manager = manager;
        this.overlayId = overlayId;
    } 

    /**
     * Remove the TileOverlay from the map.
     */
    public void remove() {
        manager.clear(overlayId);
    }
}
