/*
 * Turns a LineOverlay into a native line: it splits the overlay's points into colored segment
 * descriptors, projects every point to integer x/y with GeoUtils, and hands both to the engine
 * through MapContext, returning the native pointer. A unit-circle vertex buffer is also built once
 * when the class loads.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Point;

import com.tencent.map.lib.gl.BufferUtils;
import com.tencent.map.lib.gl.JNI;
import com.tencent.map.lib.gl.TextureCache;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class LineRenderer {

    private MapContext mapContext;
    private TextureCache textureCache;
    private static FloatBuffer circleVertices;
    private GL10 gl;
    static {
        float[] vertices = new float[62 * 2];
        vertices[0] = 0f;
        vertices[1] = 0f;
        // circle fan: center followed by 61 rim points, 6 degrees apart
        for (int i = 1; i <= 61; ++i) {
            // i = 61 gives 60 steps of 6 degrees, that is 360, so it repeats the first rim point
            // and the fan closes.
            double angle = (i - 1) * (Math.PI / 30);
            vertices[2 * i] = (float) Math.cos(angle);
            vertices[2 * i + 1] = (float) Math.sin(angle);
        }
        circleVertices = BufferUtils.toFloatBuffer(vertices);
    }

    LineRenderer(MapContext mapContext, TextureCache textureCache) {
        this.mapContext = mapContext;
        this.textureCache = textureCache;
    }

    void setGl(GL10 gl) {
        this.gl = gl;
    }

    public long createLine(LineOverlay overlay) {
        ArrayList<GeoPoint> points = overlay.getPoints();
        int size = points.size();
        int[] index = overlay.getDrawPointIndexes();
        int[] color = overlay.getDrawColors();
        // Extra entries in the longer of the two arrays are ignored, and at least one of each is
        // needed because the last segment reads element count - 1.
        int count = Math.min(index.length, color.length);
        byte[][] lines = new byte[count][];
        for (int i = 0; i < count - 1; ++i) {
            JNI.LineSegmentInfo info = new JNI.LineSegmentInfo();
            info.startIndex = index[i];
            info.endIndex = index[i + 1];
            info.color = color[i];
            info.style = 0;
            info.name = "";
            lines[i] = info.toBytes();
        }
        JNI.LineSegmentInfo info = new JNI.LineSegmentInfo();
        info.startIndex = index[count - 1];
        // The final segment always runs to the last point; for example, indexes {0, 5}, colors {A,
        // B} and 10 points give segments 0–5 in A and 5–9 in B.
        info.endIndex = size - 1;
        info.color = color[count - 1];
        info.style = 0;
        info.name = "";
        lines[count - 1] = info.toBytes();
        int[] xs = new int[size];
        int[] ys = new int[size];
        for (int i = 0; i < size; ++i) {
            Point point = GeoUtils.toPoint(points.get(i));
            xs[i] = point.x;
            ys[i] = point.y;
        }
        // Returns 0 when the engine has no native handle.
        long native_ptr = mapContext.getEngine().createLine(xs, ys, size, lines, count, overlay.getWidth(),
                overlay.getZIndex());
        return native_ptr;
    }
}
