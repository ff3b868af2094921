/*
 * Holds a polyline's geo points and style and hands drawing to a LineOverlay registered with the
 * map engine, so onDraw does nothing itself. setLatLngs turns points into Segment objects carrying
 * a running length and index; style setters only store values, and updateRenderer, called from
 * onRebuild, setColors and updateRange, creates, updates or removes the renderer.
 * buildRenderParams packs points, width, alpha, the arrow flag and the color ranges from
 * buildSegments into PolylineParams. Taps are tested against each segment with a tolerance that
 * depends on the camera level.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLPolylineOverlay extends GLOverlay {

    /**
     * Hit tolerance per camera level, in the same latitude/longitude E6 units as
     * pointSegmentDistance; indexed by getLevel() directly, so it covers levels 0–20, with larger
     * tolerances at lower levels.
     */
    private static final int[] hitToleranceByZoom = {
            5000,
            5000,
            5000,
            5000,
            5000,
            5000,
            5000,
            5000,
            5000,
            5000,
            5000,
            5000,
            3500,
            2000,
            1500,
            1000,
            720,
            500,
            320,
            160,
            80
    };

    /**
     * A GeoPoint that also records its index and the summed planar length from the first point,
     * both filled in by setLatLngs.
     */
    private static class Segment extends GeoPoint {

        float accumulatedLength = 0.0F;
        int index = 0;


        public Segment(){

        }

        public Segment(GeoPoint gp){
            super(gp);
        }

        @Override
        public String toString() {
            return super.toString()+","+accumulatedLength;
        }
    }

    /**
     * 渲染引擎
     */
    private LineOverlay renderer = null;



    private Polyline polyline = null;

    /**
     * setLatLngs adds the same Segment objects to segments and geoPoints; geoPoints is null when
     * no points were given.
     */
    private ArrayList<Segment> segments = null;

    private ArrayList<GeoPoint> geoPoints = null;

    private GLMapView glView = null;

    private float alpha;

    private boolean arrow = false;
    /**
     * Arrays from setColors, paired by position into color ranges by buildSegments.
     */
    private int[] colors = null;
    private int[] colorIndexes = null;

    private String textureName = null;
    private String textureSuffix = null;
    private int lineStyle = 0;

    private Segment tailSegment = null;
    private float lineScale = 1.0F;

    private float totalLength = 0;

    public GLPolylineOverlay(GLMapView map) {
        this.glView = map;

        segments = new ArrayList<Segment>();
    }

    public void setLatLngs(List<LatLng> listlatlngs) {
        totalLength = 0;
        segments.clear();
        geoPoints = null;
        if (listlatlngs != null) {
            int iLatLngSize = listlatlngs.size();
            if (iLatLngSize > 0) {
                Segment previous = null;
                geoPoints = new ArrayList<>();
                for (int i = 0; i < iLatLngSize; i++) {
                    LatLng latlng = listlatlngs.get(i);
                    if (latlng != null) {
                        GeoPoint geoPt = AssetUtil.toGeoPoint(latlng);
                        if (geoPt != null) {
                            Segment current = new Segment(geoPt);
                            geoPoints.add(current);
                            // The first point keeps length 0 and index 0; each later one adds its
                            // distance from the previous point, e.g. (0,0) then (3000,4000) in E6
                            // units gives 5000 at index 1.
                            if(previous != null){
                                totalLength += segmentLength(current,previous);
                                current.accumulatedLength = totalLength;
                                current.index = previous.index+1;
                            }
                            previous = current;
                            segments.add(current);
                        }
                    }
                }
            }
        }
    }

    public void setOptions(PolylineOptions opts) {
        if (opts != null) {
            setLineWidth(opts.getWidth());
            setColor(opts.getColor());
            setZIndex(opts.getZIndex());
            setVisible(opts.isVisible());
            // Alpha is reset to fully opaque on every setOptions; the renderer only sees the
            // changes at the next updateRenderer.
            setAlpha(1.0f);
            List<LatLng> listLatlngs = opts.getPoints();
            setLatLngs(listLatlngs);
        }
    }

    public void setArrow(boolean arrow) {
        this.arrow = arrow;
    }

    @Override
    public void setColor(int icolor) {
        super.setColor(icolor);
        // Stores the mapped value, so codes 0–4 and 6 become preset colors and anything else stays
        // as the given ARGB; e.g. 2 becomes Color.RED and 0 becomes Color.GRAY.
        color = toArgbColor(icolor);
    }

    /**
     * Releases the renderer while hidden or with fewer than two points. An existing renderer only gets new
     * options and is not re-registered.
     */
    private void updateRenderer() {
        if (visible && geoPoints != null && geoPoints.size() >= 2) {
            if (renderer == null) {
                renderer = new LineOverlay(buildRenderParams(), glView.getMapContext().getTextureManager());
                // New renderers are registered with the map engine here and unregistered only by
                // releaseRenderer.
                glView.getMapEngine().addLineOverlay(renderer);
            } else {
                renderer.setOptions(buildRenderParams());
            }
        } else {
            releaseRenderer();
        }
    }

    private void releaseRenderer() {
        if (renderer != null) {
            // Needs glView, so it has to run before release clears it.
            glView.getMapEngine().removeLineOverlay(renderer);
            renderer = null;
        }
    }

    private int toArgbColor(int color) {
        int argb = color;
        switch (color) {
            case 0:
                argb = Color.GRAY;
                break;
            case 1:
                argb = Color.parseColor("#ADD8E6");
                break;
            case 2:
                argb = Color.RED;
                break;
            case 3:
                argb = Color.YELLOW;
                break;
            case 4:
                argb = Color.GREEN;
                break;
            case 6:
                argb = Color.parseColor("#00008B");
                break;
        }
        return argb;
    }
    private PolylineParams buildRenderParams(){
        PolylineParams ops = new PolylineParams();
        // 划分颜色
        int[][] segs = buildSegments();
        int[] colorIndices = new int[segs[0].length];
        // A texture is set only when ColorKeys returns a name for this color set; a missing suffix
        // defaults to empty.
        textureName = ColorKeys.toTextureName(segs[0]);
        if(textureName != null){
            if(textureSuffix == null){
                textureSuffix = "";
            }
            ops.setTexture(textureName,textureSuffix,segs[0].length);
        }
        // Color indexes are the identity 0..n−1, so range i uses color i.
        for(int i = 0; i < segs[0].length; i++){
            colorIndices[i] = i;
        }
        ops.setArrow(arrow);
        ops.setPoints(geoPoints);
        ops.setWidth(lineWidth);

        ops.setPointIndexes(segs[1]);
        ops.setColorIndexes(colorIndices);
        ops.setAlpha(alpha);
        return ops;
    }

    /**
     * Equality and hashCode both use the overlay id, so two overlays are equal only when they
     * share that id.
     */
    @Override
    public boolean equals(Object o){
        boolean z = false;
        if(o != null && o instanceof GLPolylineOverlay){
            GLPolylineOverlay other = (GLPolylineOverlay)o;
            z = TextUtils.equals(getOverlayId(),other.getOverlayId());
        }
        return z;
    }

    @Override
    public int hashCode(){
        return getOverlayId().hashCode();
    }

    /**
     * Empty because the registered LineOverlay draws the line.
     */
    @Override
    public void onDraw(GL10 gl) {
    }

    /**
     * 点击事件检测，逐段计算点击点到线段的距离，与当前级别的容差比较
     */
    @Override
    public boolean hitTest(float x, float y) {
        ArrayList<GeoPoint> source = geoPoints;
        if (source == null) {
            return false;
        }
        // Iterates over a copy, so the loop keeps a fixed list of points for its whole run.
        ArrayList<GeoPoint> points = new ArrayList<>(source);
        int level = glView.getCamera().getLevel();
        if (points.size() > 1) {
            GeoPoint tapGeoPoint = glView.getProjection().fromScreenLocation(new PointD(x, y));
            if (null == tapGeoPoint) {
                return false;
            }
            double d;
            GeoPoint p1;
            GeoPoint p2;
            int pointSize = points.size();
            p1 = points.get(0);
            for (int i = 1; i < pointSize; i++) {
                p2 = points.get(i);
                // A null point ends the test; later segments are not checked.
                if(p2 == null){
                    break;
                }
                d = pointSegmentDistance(tapGeoPoint, p1, p2);
                // E.g. at level 15 the tolerance is 1500, so a tap 1200 units from a segment
                // counts as a hit.
                if (d < hitToleranceByZoom[level]) {
                    return true;
                }
                p1 = p2;
            }
        }
        return false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onRebuild() {
        updateRenderer();
    }

    /**
     * Planar length in E6 units over the latitude and longitude differences; returns 0 when either
     * point is null.
     */
    public float segmentLength(GeoPoint start, GeoPoint end) {
        float length = 0;
        if (start != null && end != null && start != null) {
            int lat0 = start.getLatitudeE6();
            int lat1 = end.getLatitudeE6();
            int lon0 = start.getLongitudeE6();
            int lon1 = end.getLongitudeE6();
            length += Math.hypot(lat0 - lat1, lon0 - lon1);
        }
        return length;
    }

    @Override
    public void release() {
        // 释放渲染器管理器
        releaseRenderer();
        // 释放线段
        if (segments != null) {
            segments.clear();
            segments = null;
        }
        // 释放点
        if (geoPoints != null) {
            geoPoints.clear();
            geoPoints = null;
        }
        // 释放GL管理器
        glView = null;
    }

    /**
     * 刷新渲染
     */
    public void refreshRenderer(){
        // Only stops the flash on an existing renderer; no options are pushed.
        if(renderer != null){
            renderer.stopFlash();
        }
    }

    /**
     * 不用于父类
     */
    public void updateRange(int index,int length){
        // Without a renderer the call is ignored; otherwise the flash restarts on the given range
        // and the current options are pushed.
        if (renderer != null){
            renderer.stopFlash();
            renderer.flash(index,length);
            updateRenderer();
        }
    }

    @Override
    public boolean supportsSegments() {
        return true;
    }
    public void setPolyline(Polyline pl){
        polyline = pl;
    }
    public Polyline getPolyline(){return polyline;}

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    /**
     * Forwards only alpha; the other properties are ignored for lines.
     */
    private AbstractAnimation.PropertyListener animatorListener = new AbstractAnimation.PropertyListener() {
        @Override
        public void setTranslation(float scaleX, float scaleY) {
        }

        @Override
        public void setAlpha(float alpha) {
            GLPolylineOverlay.this.alpha = alpha;
        }
        @Override
        public void setRotation(float angle, float pivotX, float pivotY, float pivotZ) {
        }
        @Override
        public void setGeoPosition(int latitudeE6, int longitudeE6) {

        }
    };

    public static double pointSegmentDistance(GeoPoint point,GeoPoint start,GeoPoint end) {
        return segmentDistance(point.getLatitudeE6(),
                point.getLongitudeE6(),
                start.getLatitudeE6(),
                start.getLongitudeE6(),
                end.getLatitudeE6(),
                end.getLongitudeE6());
    }
    /**
     * Returns the distance from point (pX, pY) to the segment from (p1X, p1Y) to (p2X, p2Y).
     */
    public static double segmentDistance(double pX, double pY, double p1X, double p1Y, double p2X, double p2Y) {

        // Segments whose squared length is at most 1e-8 are treated as a single point.
        double kMinSegmentLenSquared = 0.00000001;// adjust to suit.  If you use float, you'll probably want something like 0.000001f
        double kEpsilon = 1.0E-14;  // adjust to suit.  If you use floats, you'll probably want something like 1E-7f

        double dp2p1X = p2X - p1X;
        double dp2p1Y = p2Y - p1Y;

        double dp1pX = pX - p1X;
        double dp1pY = pY - p1Y;
        double segLenSquared = (dp2p1X * dp2p1X) + (dp2p1Y * dp2p1Y);
        double distance;
        if (segLenSquared >= -kMinSegmentLenSquared && segLenSquared <= kMinSegmentLenSquared) {
            distance = Math.hypot(dp1pX, dp1pY);//segment is a point.
        } else {
            // t is the point's projection onto the segment as a fraction of its length, clamped to
            // the ends: for p1=(0,0), p2=(10,0), p=(5,3), t=0.5 gives (5,0) and distance 3;
            // p=(-4,3) gives t=-0.4, clamped to p1, distance 5.
            double t = ((dp1pX * dp2p1X) + (dp1pY * dp2p1Y)) / segLenSquared;
            double ix;
            double iy;
            if (t < kEpsilon) {//intersection point not between p1 and p2
                ix = p1X;
                iy = p1Y;
            } else if (t > (1.0 - kEpsilon)) {
                ix = p2X;
                iy = p2Y;
            } else {
                ix = (float) (t * dp2p1X + p1X);
                iy = (float) (t * dp2p1Y + p1Y);
            }

            distance = Math.hypot(pX - ix, pY - iy);
        }
        return distance;
    }


    public void setColors(int[] icolors,int[] indexs){
        // Stores the arrays and pushes them to the renderer at once, creating or releasing it as
        // updateRenderer decides.
        colors = icolors;
        colorIndexes = indexs;
        updateRenderer();
    }

    /**
     * 划分颜色段
     * @return[0] - [argb,argb,argb,...]
     *         [1] - [index,index,index,...]
     */
    private int[][] buildSegments(){
        int icolorsize = 0;
        // Only the shorter of the two lengths is used: 3 colors with 2 indexes give 2 ranges.
        if(colors != null && colorIndexes != null){
            icolorsize = Math.min(colors.length,colorIndexes.length);
        }
        int[][] segs = null;
        if(icolorsize== 0){
            // Without color ranges the whole line uses the single color, starting at point index
            // 0.
            segs = new int[2][1];
            segs[0][0] = toArgbColor(color);
            segs[1][0] = 0;
        }else{
            segs = new int[2][icolorsize];
            for(int i = 0;i < segs[0].length; i++){
                segs[0][i] = toArgbColor(colors[i]);
                segs[1][i] = colorIndexes[i];
            }
        }
        return segs;
    }

}
