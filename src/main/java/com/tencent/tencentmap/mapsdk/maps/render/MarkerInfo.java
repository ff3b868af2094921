/*
 * Holds a marker's title and geographic position, the type OnMarkerClickListener receives.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

/**
 *
 *
 * 标记信息
 *
 */
public class MarkerInfo {

    private GeoPoint position;

    private String title;

    public MarkerInfo(String title, GeoPoint position) {

        this.position = position;

        this.title = title;
    }

}
