// Stand-in for the Tencent map SDK (a renderer, not rebuilt): it keeps the camera and the markers
// it is given and draws nothing; with no map data it knows no city names.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    CameraPosition camera;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    /**
     * Returns nothing here, where the SDK hands back a Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public String getCityName(LatLng latLng) {
        return null;
    }
}
