/*
 * Contract for heat data: build indexes the input, then query returns weighted nodes for a view.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;

import java.util.List;

public interface HeatIndex {
    List<HeatNode> query(PointD leftTop, PointD rightBottom, double scale);

    void build(List<HeatDataNode> input);
}
