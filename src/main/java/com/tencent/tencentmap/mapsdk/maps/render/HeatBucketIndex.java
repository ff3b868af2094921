/*
 * Builds a spatial index of heat points and answers viewport queries with values summed into
 * square buckets. build projects each input through the overlay's projection, stores it in a
 * QuadTree, and records two peaks: the largest single value and the largest total in a coarse 256
 * by 256 grid. query divides each value by a zoom-dependent factor that never falls below the
 * single-value peak, then adds up the values that land in the same bucket. build must run before
 * query, because query reads the tree and both peaks.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeatBucketIndex implements HeatIndex {
    private HeatMapOverlay overlay;
    QuadTree<Double, IndexPoint> spatialIndex;
    double peakValue;
    /**
     * Largest sum over one coarse grid cell from build; it serves as the second anchor, with
     * peakValue, of the dividing factor.
     */
    double peakBucketValue;
    static int zoomPower = 4;
    public HeatBucketIndex(HeatMapOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public List<HeatNode> query(PointD leftTop, PointD rightBottom,
            final double scale) {
        final HashMap<DoublePoint, HeatNode> retMap = new HashMap<DoublePoint, HeatNode>();
        final ArrayList<HeatNode> retrievedNodes = new ArrayList<HeatNode>();
        // Bucket edge in index pixels. At scale 0.25 this is 40, so x 1234 falls in the bucket
        // that starts at 1200 and is centred at 1220.
        final int bucketDelta = (int) (10 / scale);
        // Zoom distance in powers of two: scale 0.25 gives 2 and scale 2^-10 gives 10.
        final double zoomScale = (-Math.log(scale) / Math.log(2));
        final double slope = (peakBucketValue - peakValue) / (20);
        // Grows with the fourth power of zoomScale. For 2 it is 16/9261 - 0.2 ≈ -0.198, so the
        // factor clamps to peakValue. For 10 it is about 0.88, giving peakValue + 0.88 * slope.
        double x = ((Math.pow(zoomScale, zoomPower) / Math.pow(21, zoomPower - 1) - 0.2));
        double scaleFactor0 = x * slope + peakValue;
        if (scaleFactor0 < peakValue)
            scaleFactor0 = peakValue;
        final double scaleFactor = scaleFactor0;

        NodeSet<IndexNode<Double, IndexPoint>> entries = spatialIndex
                .search(Rect2.create(leftTop.x, rightBottom.y, rightBottom.x, leftTop.y));
        // 按网格聚合落在同一桶内的热力值
        entries.visitAll(new NodeVisitor<IndexNode<Double, IndexPoint>>() {

            @Override
            public void visit(IndexNode<Double, IndexPoint> node) {
                double unscaled = node.value();
                double scaled = unscaled / scaleFactor;
                DoublePoint bucketPoint = new DoublePoint();
                IndexPoint point = node.point();
                int originalX = (int) point.x();
                int originalY = (int) point.y();
                bucketPoint.coordX = originalX - originalX % bucketDelta
                        + bucketDelta / 2;
                bucketPoint.coordY = originalY - originalY % bucketDelta
                        + bucketDelta / 2;
                HeatNode bucketNode = retMap.get(bucketPoint);
                if (bucketNode == null) {
                    // The first point in a bucket creates its node. retMap finds the node again by
                    // its centre, and retrievedNodes keeps the order in which buckets are first
                    // seen.
                    bucketNode = new HeatNode(bucketPoint, scaled);
                    retMap.put(bucketPoint, bucketNode);
                    retrievedNodes.add(bucketNode);
                } else {
                    bucketNode.setValue(bucketNode.getValue() + scaled);
                }
            }
        });
        return retrievedNodes;
    }

    @Override
    public void build(List<HeatDataNode> nodes) {
        int precision = 22;
        // add returns the tree to use next, so its result is stored back into spatialIndex.
        spatialIndex = QuadTree.builder(precision).capacity(32).build();
        peakValue = 0;
        peakBucketValue = 0;
        float[][] buckets = new float[256][256];
        // Cell width for the coarse grid, 256 * 4096 = 1048576 pixel units; a point at x 3145728
        // lands in column 3.
        int mult = 256 * 4096;
        for (HeatDataNode heatNode : nodes) {
            LatLng latLng = heatNode.getPoint();
            GeoPoint geoPoint = new GeoPoint((int) (latLng.latitude * 1E6),
                    (int) (latLng.longitude * 1E6));
            PointD point = this.overlay.getProjection().geoToPixel(geoPoint);
            double value = heatNode.getValue();
            spatialIndex = spatialIndex.add(value,
                    IndexPoint.create(point.x, point.y));

            // Both peaks start at 0, so an empty input leaves them both at 0.
            if (value > peakValue)
                peakValue = value;

            buckets[(int) (point.x / mult)][(int) (point.y / mult)] += value;
        }
        for (int i = 0; i < 256; i++) {
            for (int j = 0; j < 256; j++) {
                if (buckets[i][j] > peakBucketValue) {
                    peakBucketValue = buckets[i][j];
                }
            }
        }
    }
}
