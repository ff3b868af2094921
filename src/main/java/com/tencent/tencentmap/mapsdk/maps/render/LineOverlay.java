/*
 * Wraps a polyline's parameters for the native map engine. setOptions validates the params and
 * splits each colored span into chunks of at most 20 points. The first draw creates the native
 * line and pushes texture, state, cap and alpha settings, then every draw redraws it. A flash call
 * queues an arrow that the next draw creates once and keeps drawing until stopFlash, while onTap
 * measures the tap's distance to each segment. All mutating methods and draw share the object's
 * monitor, and a nativeId of -1 means no native line exists yet.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Point;

import java.util.ArrayList;

/**
 *
 *line的覆盖物
 *
 */
public class LineOverlay implements Overlay {

    /**
     * Arrow request: the point index and length passed as-is to the engine's createArrow.
     */
    public static class FlashAction{
        int pointIndex;
        int actionLength;
    }

    private PolylineParams options;

    /**
     * Chunk start indexes into the point list, derived by setOptions; parallel to drawColors,
     * which holds one color per chunk.
     */
    private int[] drawPointIndexes;

    private int[] drawColors;

    /**
     * Fixed 20-point chunk starts over the whole line, independent of colors; segmentStates holds
     * one state per chunk, all set to 0.
     */
    private int[] segmentStartIndexes;

    private int[] segmentStates;

    private boolean visible = true;

    /**
     * When focusPoint is set and focusIndex lies inside the point list, updateFocus inserts that
     * point into the native line at that index.
     */
    private int focusIndex;

    private GeoPoint focusPoint;

    /**
     * Native handle from LineRenderer.createLine; -1 means the line is not created yet or was
     * deleted, so the next draw rebuilds it.
     */
    private long nativeId = -1;
    private MapEngine engine;
    /**
     * pendingAction is used up by the next draw; hasPendingAction stays true until stopFlash, so
     * the arrow is drawn on every frame.
     */
    private FlashAction pendingAction;
    private boolean hasPendingAction;

    public LineOverlay(PolylineParams lineOptions, MapEngine wrapper) {
        this.engine = wrapper;
        // setOptions throws IllegalArgumentException on invalid params, so construction fails the
        // same way.
        setOptions(lineOptions);
    }

    @Override
    public synchronized void draw(LineRenderer canvas, Projection projection) {
        // First draw after construction or setOptions: create the native line and apply all
        // one-time settings before drawing it.
        if (nativeId == -1) {
            nativeId = canvas.createLine(this);
            if(!StringUtils.isEmpty(options.texture)){
            	engine.setDrawTexture(nativeId, options.textureType, options.texture, options.textureOption);
            }
        	// A null or empty extra texture turns the extra-texture flag off in the shared params
        	// object.
        	if (options.extraTexture != null&&!StringUtils.isEmpty(options.extraTexture)) {
        		engine.setDrawTexture(nativeId, 3, options.extraTexture, options.textureOption);
			}else{
				options.setExtraTextureEnabled(false);
			}
            engine.setLibState(nativeId, options.primaryLibState);
            engine.setLibState(nativeId, options.secondaryLibState);
            // The visible field is passed to the engine as the line's selected state.
            engine.setLineSelected(nativeId, visible);
            engine.setDrawCap(nativeId,options.drawCap);
            // Alpha outside 0..1 falls back to fully opaque 1.0.
            if(options.alpha >=0.0f && options.alpha<=1.0f){
            	engine.setLineAlpha(nativeId,options.alpha);
            }else{
            	engine.setLineAlpha(nativeId,1.0f);
            }
            updateFocus();
        }
        engine.drawLine(nativeId);
        // The arrow is created once per flash call; later frames only redraw it.
        if (pendingAction != null) {
            engine.createArrow(nativeId, pendingAction.pointIndex, pendingAction.actionLength);
            pendingAction = null;
        }
        if (hasPendingAction) {
            engine.drawArrow(nativeId);
        }
    }

    /**
     * Returns true as soon as one segment lies within 5000 units of the tap in the coordinate
     * space of geoDistanceToSegment. A null list, fewer than two points or a tap that cannot be
     * projected give false, and the walk stops at the first null point, so segments after it are
     * never tested.
     */
    @Override
    public synchronized boolean onTap(Projection projection, float x, float y) {
        if (options == null || options.points == null) {
            return false;
        }
        GeoPoint tapGeoPoint = projection.fromScreenLocation(new PointD(x, y));
        if (tapGeoPoint == null) {
            return false;
        }
        if (options.points.size() < 2) {
            return false;
        }
        int pointSize = options.points.size();
        GeoPoint p1 = options.points.get(0);
        for (int i = 1; i < pointSize; i++) {
            GeoPoint p2 = options.points.get(i);
            if (p2 == null) {
                break;
            }
            double distances = geoDistanceToSegment(tapGeoPoint, p1, p2);
            if (distances < 5000) {
                return true;
            }
            p1 = p2;
        }
        return false;
    }

    public ArrayList<GeoPoint> getPoints() {
        return options.points;
    }

    public int[] getDrawPointIndexes() {
        return drawPointIndexes;
    }

    public int[] getDrawColors() {
        return drawColors;
    }

    public float getWidth() {
        return options.width;
    }

    public int getZIndex() {
        return options.zIndex;
    }
    
    public synchronized void flash(int pointIndex, int actionLength) {
        FlashAction action = new FlashAction();
        action.pointIndex = pointIndex;
        action.actionLength = actionLength;
        pendingAction = action;
        hasPendingAction = true;
    }

    public synchronized void stopFlash() {
        hasPendingAction = false;
        pendingAction = null;
    }

    /**
     * Uses latitude as x and longitude as y, both in getLatitudeE6/getLongitudeE6 units, so the
     * result is a planar distance in that space.
     */
    public static double geoDistanceToSegment(GeoPoint p, GeoPoint p1, GeoPoint p2) {
        return pointToSegmentDistance(p.getLatitudeE6(),
                p.getLongitudeE6(),
                p1.getLatitudeE6(), p1.getLongitudeE6(),
                p2.getLatitudeE6(), p2.getLongitudeE6());
    }

    /**
     * Projects p onto segment p1-p2: param is the position of the foot along the segment (0 at p1,
     * 1 at p2), clamped to the endpoints. Example: p1 (0,0), p2 (10,0), p (5,3) gives dSegLenSq
     * 100, param 50/100 = 0.5, foot (5,0), distance 3; p (15,3) gives param 1.5, clamped to p2,
     * distance hypot(5,3) ≈ 5.83.
     */
    public static double pointToSegmentDistance(double px, double py,
            double p1x, double p1y,
            double p2x, double p2y) {
        double kMinSegmentLenSquared = 0.00000001;  // adjust to suit.  If you use float, you'll probably want something like 0.000001f
        double kEpsilon = 1.0E-14;  // adjust to suit.  If you use floats, you probably want something bigger
        double dX = p2x - p1x;
        double dY = p2y - p1y;
        double dp1x = px - p1x;
        double dp1y = py - p1y;                
        double dSegLenSq = (dX * dX) + (dY * dY);
        double param = 0.0;
        
        double xx, yy;

        // A segment whose squared length is within kMinSegmentLenSquared of zero is treated as the
        // single point p1, which also avoids dividing by zero below.
        if (dSegLenSq >= -kMinSegmentLenSquared && dSegLenSq <= kMinSegmentLenSquared) {
            xx = p1x;
            yy = p1y;
            return Math.hypot(px - xx, py - yy);
        } else {
            param = ((dp1x * dX) + (dp1y * dY)) / dSegLenSq;
        }
        
        if (param < kEpsilon) {
            xx = p1x;
            yy = p1y;
        } else if (param > (1.0 - kEpsilon)) {
            xx = p2x;
            yy = p2y;
        } else {
            xx = (float) (p1x + (param * dX));
            yy = (float) (p1y + (param * dY));
        }
        
        return Math.hypot(px - xx, py - yy);
    }

    /**
     * Deletes the native line when the object is garbage collected, if one was created.
     */
    @Override
    protected void finalize() throws Throwable {
        if (nativeId != -1) {
            engine.deleteLine(nativeId);
            nativeId = -1;
        }
        super.finalize();
    }
    
    /**
     * Rejects null params, fewer than two points, or empty startIndexes or colors before replacing
     * any state.
     */
    public synchronized void setOptions(PolylineParams opt){
        if (opt == null) {
            throw new IllegalArgumentException("LineOptions不能为空！");
        }
        if (opt.points == null || opt.points.size() < 2) {
            throw new IllegalArgumentException("LineOptions中点的个数不能小于2");
        }
        if (opt.startIndexes == null || opt.startIndexes.length < 1) {
            throw new IllegalArgumentException("参数startIndexes不能为空!");
        }
        if (opt.colors == null || opt.colors.length < 1) {
            throw new IllegalArgumentException("参数colors不能为空!");
        }
        options = opt;
        drawPointIndexes = options.startIndexes;
        drawColors = options.colors;

        // Example: 50 points with startIndexes {0, 30} and colors {c0, c1}. The first span has 30
        // points, 30/20 = 1 chunk, and the last span has 50 - 30 = 20 points, 1 chunk, giving
        // drawPointIndexes {0, 30} and drawColors {c0, c1}. With startIndexes {0} over 45 points,
        // 45/20 = 2 chunks give {0, 20}, both colored c0.
        int segCount = 0;
        int[] segChildCount = new int[drawPointIndexes.length];
        int lastSegIndex = drawPointIndexes.length - 1;
        for (int i = 0; i < lastSegIndex; i++) {
            int pSize = drawPointIndexes[i + 1] - drawPointIndexes[i];
            segChildCount[i] = pSize / 20;
            if (segChildCount[i] == 0) {
                segChildCount[i] = 1;
            }
            segCount += segChildCount[i];
        }

        // The last span runs from its start index to the end of the point list.
        int pSize = options.points.size() - drawPointIndexes[lastSegIndex];
        segChildCount[lastSegIndex] = pSize / 20;
        if (segChildCount[lastSegIndex] == 0) {
            segChildCount[lastSegIndex] = 1;
        }
        segCount += segChildCount[lastSegIndex];

        drawPointIndexes = new int[segCount];
        drawColors = new int[segCount];
        int segIndex = 0;
        // colors is indexed by span, so it needs at least as many entries as startIndexes; a span
        // of fewer than 20 points still gets one chunk.
        for (int i = 0; i < options.startIndexes.length; i++) {
            for (int j = 0; j < segChildCount[i]; j++) {
                drawPointIndexes[segIndex] = options.startIndexes[i] + j * 20;
                drawColors[segIndex] = options.colors[i];
                segIndex++;
                if (segIndex >= segCount) {
                    break;
                }
            }
            if (segIndex >= segCount) {
                break;
            }
        }

        // Fewer than 20 points still yield one chunk starting at 0; 45 points give starts {0, 20},
        // and the trailing 5 points fall in the last chunk.
        int segSize = options.points.size() / 20;
        if (segSize == 0) {
            segSize = 1;
        }
        segmentStartIndexes = new int[segSize];
        segmentStates = new int[segSize];
        for (int i = 0; i < segSize; i++) {
            segmentStartIndexes[i] = i * 20;
            segmentStates[i] = 0;
        }

        // Dropping the native line makes the next draw recreate it from the new options.
        if (nativeId != -1) {
            engine.deleteLine(nativeId);
            nativeId = -1;
        }

    }

    private synchronized void updateFocus() {
        // Acts only once a native line exists, which is why draw calls it right after creating the
        // line.
        if (nativeId != -1 && focusPoint != null && focusIndex >= 0 && focusIndex < options.points.size()) {
            Point p = GeoUtils.toPoint(focusPoint);
            engine.insertLinePoint(nativeId, p.x, p.y, focusIndex);
        }
    }
    

}
