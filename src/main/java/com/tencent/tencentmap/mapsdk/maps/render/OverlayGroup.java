package com.tencent.tencentmap.mapsdk.maps.render;

/**
 *
 *
 * overlay的组
 *
 */

public class OverlayGroup<T> {

}
