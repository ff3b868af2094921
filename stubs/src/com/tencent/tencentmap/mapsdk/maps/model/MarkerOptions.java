// Stand-in for the Tencent map SDK (a renderer, not rebuilt): a marker to put on the map.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {

    public final LatLng position;
    boolean infoWindow = true;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        infoWindow = enable;
        return this;
    }
}
