/*
 * Draws a filled, outlined polygon on the map from geo points. Points are stored reversed, and
 * onRebuild, run lazily from onDraw after markNeedsRebuild, projects them to map coordinates
 * relative to the map's center at that moment, triangulates them for the fill and keeps the
 * outline for a line loop. onDraw then translates to that anchor's current map point and scales by
 * the change in camera scale since the rebuild, so panning and zooming reuse the buffers until the
 * next rebuild.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Color;
import android.graphics.PointF;

import com.tencent.map.lib.gl.GLBufferUtil;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLPolygonOverlay extends GLOverlay {

    private GLMapView glView = null;

    private List<GeoPoint> geoPoints = new ArrayList<>();
    /**
     * Vertices as offsets from centerPoint's map point, in the caller's original order; its size
     * is also the stroke vertex count.
     */
    private List<PointF> screenPoints = null;
    private FloatBuffer fillVertices;
    protected FloatBuffer strokeVertices;
    private float baseScale = 1.0f;
    private GeoPoint centerPoint;

    private boolean needsRebuild = false;

    private Triangulator triangulator = new Triangulator();
    private int fillVertexCount = 0;

    public GLPolygonOverlay(GLMapView glview) {
        glView = glview;
    }

    public void setGeoPoints(List<GeoPoint> ptsAdd) {
        if (geoPoints != null) {
            geoPoints.clear();
            if (ptsAdd != null) {
                int iSize = ptsAdd.size();
                if (iSize > 0) {
                    // Stored back to front, skipping nulls: input A,B,C becomes C,B,A, and the
                    // reverse loop in onRebuild restores A,B,C.
                    for (int i = iSize - 1; i >= 0; i--) {
                        GeoPoint geoPt = ptsAdd.get(i);
                        if (geoPt != null) {
                            geoPoints.add(geoPt);
                        }
                    }
                }
            }
        }
    }

    public void setOptions(PolygonOptions opts) {
        // Style applies at once, but the new points are only projected at the next onRebuild.
        if (opts != null) {
            setFillColor(opts.getFillColor());
            setColor(opts.getStrokeColor());
            setLineWidth(opts.getStrokeWidth());
            setZIndex(opts.getZIndex());
            setVisible(opts.isVisible());
            List<LatLng> listLatlng = opts.getPoints();
            setLatLngs(listLatlng);
        }
    }

    private void setLatLngs(List<LatLng> listlatlngs) {
        if (listlatlngs != null) {
            int iLatLngSize = listlatlngs.size();
            // A null or empty list leaves the current points unchanged, while a list of only nulls
            // clears them.
            if (iLatLngSize > 0) {
                List<GeoPoint> geoPts = new ArrayList<>();
                for (int i = 0; i < iLatLngSize; i++) {
                    LatLng latlng = listlatlngs.get(i);
                    if (latlng != null) {
                        GeoPoint geoPt = AssetUtil.toGeoPoint(latlng);
                        if (geoPt != null) {
                            geoPts.add(geoPt);
                        }
                    }
                }
                setGeoPoints(geoPts);
            }
        }
    }

    @Override
    public void onDraw(GL10 gl) {
        if (isVisible()) {
            // Rebuilding here keeps projection and buffer work inside the draw call and runs it
            // once per markNeedsRebuild.
            if (needsRebuild) {
                needsRebuild = false;
                onRebuild();
            }
            if (fillVertices != null && strokeVertices != null) {
                gl.glPushMatrix();
                PointF p = glView.getProjection().toMapPoint(centerPoint);
                gl.glTranslatef(p.x, p.y, 0);
                // E.g. rebuilt at scale 2 and drawn now at scale 4, the geometry is scaled by 2.
                float dScaleLevels = glView.getCamera().getScale() / baseScale;
                gl.glScalef(dScaleLevels, dScaleLevels, 1);
                drawFill(gl);
                drawStroke(gl);
                // Restores opaque white so later draws are not tinted by the stroke color.
                gl.glColor4f(1, 1, 1, 1);
                gl.glPopMatrix();
            }
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Polygons never report taps.
        return false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    /**
     * Fewer than three points cannot form an area. In that case the old buffers are dropped and
     * nothing is drawn, while the stroke count becomes 0.
     */
    @Override
    public void onRebuild() {
        if (screenPoints == null) {
            screenPoints = new ArrayList<>();
        } else {
            screenPoints.clear();
        }
        int iSize = geoPoints.size();
        if (iSize >= 3) {
            // The anchor is the map's current center, not the polygon's own center; every vertex
            // is stored as an offset from its map point.
            centerPoint = new GeoPoint(glView.onReady().getCenter());
            // 求出多边形中心点对应的平面位置
            PointF basePointF = this.glView.getProjection().toMapPoint(this.centerPoint);
            baseScale = glView.onReady().getScale();
            for (int i = iSize - 1; i >= 0; i--) {
                GeoPoint geoPt = geoPoints.get(i);
                // Null points are skipped, so they never reach the fill or stroke buffers.
                if (geoPt != null) {
                    // 求出当前点的平面位置
                    PointF ptF = glView.getProjection().toMapPoint(geoPt);
                    // ?中心点在屏幕中的平面（0， 0）点处，所以使用当前位置减去中心点位置即中心点位置为（0，0）刚开始计算的点
                    ptF.x -= basePointF.x;
                    ptF.y -= basePointF.y;
                    screenPoints.add(ptF);
                }
            }
            // 构建屏幕点，用于画描边
            float[] fPtArrs = buildScreenPoints();
            // 计算三角形，用于画多边形
            float[] triangleVertices = triangulator.triangulate(fPtArrs);
            if (fillVertices != null) {
                fillVertices.clear();
            }
            // opengl画三角形，点数量 = realCount = arrs.length / stride
            fillVertexCount = triangleVertices.length / 2;
            // 将三角形顶点坐标转换为floatbuffer
            fillVertices = GLBufferUtil.toFloatBuffer(triangleVertices);
            // 将描边点的坐标转换为floatbuffer
            strokeVertices = GLBufferUtil.toFloatBuffer(fPtArrs);
        } else {
            fillVertices = null;
            strokeVertices = null;
            fillVertexCount = 0;
        }
    }

    public void drawStroke(GL10 gl) {
        // Splits the ARGB stroke color into channels, each converted by AssetUtil.toGlColor.
        float fStrokeAlpha = AssetUtil.toGlColor(Color.alpha(color));
        float fStrokeRed = AssetUtil.toGlColor(Color.red(color));
        float fStrokeGreen = AssetUtil.toGlColor(Color.green(color));
        float fStrokeBlue = AssetUtil.toGlColor(Color.blue(color));
        gl.glColor4f(fStrokeRed, fStrokeGreen, fStrokeBlue, fStrokeAlpha);
        gl.glLineWidth(lineWidth);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, strokeVertices);
        // Texturing is off for the untextured line and turned back on afterward for later textured
        // draws.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // GL_LINE_LOOP closes the outline from the last point back to the first; it needs
        // strokeVertices from an onRebuild that had at least three points.
        gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, screenPoints.size());
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    private void drawFill(GL10 gl) {
        float fFillAlpha = AssetUtil.toGlColor(Color.alpha(fillColor));
        float fFillRed = AssetUtil.toGlColor(Color.red(fillColor));
        float fFillGreen = AssetUtil.toGlColor(Color.green(fillColor));
        float fFillBlue = AssetUtil.toGlColor(Color.blue(fillColor));
        gl.glColor4f(fFillRed, fFillGreen, fFillBlue, fFillAlpha);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fillVertices);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Draws fillVertexCount vertices as separate triangles from the triangulator output.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, fillVertexCount);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public float[] buildScreenPoints() {
        // Interleaves coordinates: points (1,2),(3,4) give [1,2,3,4].
        float[] array = new float[screenPoints.size() * 2];
        for (int index = 0; index < screenPoints.size(); index++) {
            int startIndex = index * 2;
            array[startIndex + 0] = screenPoints.get(index).x;
            array[startIndex + 1] = screenPoints.get(index).y;
        }
        return array;
    }

    @Override
    public void markNeedsRebuild() {
        super.markNeedsRebuild();
        // Consumed by the next onDraw that runs while visible.
        needsRebuild = true;
    }

    @Override
    public void release() {
        if (geoPoints != null) {
            geoPoints.clear();
            geoPoints = null;
        }
        if (screenPoints != null) {
            screenPoints.clear();
            screenPoints = null;
        }
        if (fillVertices != null) {
            fillVertices.clear();
            fillVertices = null;
        }
        if (strokeVertices != null) {
            strokeVertices.clear();
            strokeVertices = null;
        }
        glView = null;
    }
}
