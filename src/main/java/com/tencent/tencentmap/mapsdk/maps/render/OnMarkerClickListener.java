package com.tencent.tencentmap.mapsdk.maps.render;

/**
 *
 * marker的点击事件接口，点击marker是回调点击的marker信息
 *
 */
public interface OnMarkerClickListener {

    /**
     * 回调点击的marker信息
     */
    void onClick(MarkerInfo marker);
}
