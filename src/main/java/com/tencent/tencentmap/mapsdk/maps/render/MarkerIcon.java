/*
 * Builds a textured quad for a marker bitmap, placed around an anchor point, and draws it through
 * the MapOverlay base. Texture sizes are rounded up to powers of two. The bitmap sits in the
 * top-left corner of that texture, and the texture coordinates cover only that part. Changing the
 * anchor rebuilds only the vertices, while a new bitmap rebuilds the vertices and texture
 * coordinates, and in the GL variant the texture too.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.map.lib.gl.GlUtil;

import javax.microedition.khronos.opengles.GL10;

public class MarkerIcon extends MapOverlay {
    private int width = 0;
    private int height = 0;
    /**
     * Fractions of width and height; the bitmap setters use them to place the new quad.
     */
    private float anchorU = 0.0f;
    private float anchorV = 0.0f;
    private float left = 0.0f;
    private float right = 0.0f;
    private float top = 0.0f;
    private float bottom = 0.0f;

    public MarkerIcon(GL10 gl, Bitmap iconBmp, float fAnchU, float fAnchV, int textureName, GLMapView mapView) {
        super(mapView);
        width = iconBmp.getWidth();
        height = iconBmp.getHeight();
        int targetWid = 2;
        int targetHei = 2;
        // Rounds up to a power of two starting at 2: a width of 100 gives 128, and a width of 1
        // stays 2.
        while (targetWid < width) {
            targetWid <<= 1;
        }
        while (targetHei < height) {
            targetHei <<= 1;
        }

        // Example: width 100, height 40 and anchor 0.5, 1 give left -50, right 50, top 40 and
        // bottom 0, so the anchor sits at the middle of the bottom edge.
        left = -width * fAnchU;
        right = width + left;
        top = height * fAnchV;
        bottom = top - height;
        anchorU = fAnchU;
        anchorV = fAnchV;
        // Corners in the order top-left, bottom-left, bottom-right, top-right, matching the
        // texture coordinate order below.
        vertexBuffer = GlUtil.toFloatBuffer(new float[]{
                left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0
        });

        // Example: 100 pixels wide in a 128 texture gives 0.78125, so the padding is not sampled.
        float texWid = (float) width / (float) targetWid;
        float texHei = (float) height / (float) targetHei;
        texCoordBuffer = GlUtil.toFloatBuffer(new float[]{
                0, 0, 0, texHei, texWid, texHei, texWid, 0
        });

        // A texture name of 0 means none is supplied, so one is made here; otherwise the given
        // texture is used as is.
        if (textureName == 0) {
            Bitmap bmp = AssetUtil.createBitmap(targetWid, targetHei, Bitmap.Config.ARGB_8888);
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                // Clears the padding to transparent so it does not show at the quad edges.
                bmp.eraseColor(0);
                canvas.drawBitmap(iconBmp, 0, 0, paint);
                textureId = GlUtil.loadTexture(gl, bmp);
                // The padded copy is no longer needed once uploaded.
                bmp.recycle();
            } else {
                // The texture id is 0 when the padded bitmap cannot be created.
                textureId = 0;
            }
        } else {
            textureId = textureName;
        }
    }

    public void setAnchor(float u, float v) {
        // Unchanged anchors keep the existing buffer.
        if (u != anchorU || v != anchorV) {
            left = -width * u;
            right = width + left;
            top = height * v;
            bottom = top - height;
            anchorU = u;
            anchorV = v;

            vertexBuffer = GlUtil.toFloatBuffer(new float[]{
                    left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0
            });
        }
    }

    /**
     * Refreshes geometry only; textureId is left as is, so no upload happens here.
     */
    public void setBitmap(Bitmap iconBmp) {
        width = iconBmp.getWidth();
        height = iconBmp.getHeight();
        int targetWid = 2;
        int targetHei = 2;
        while (targetWid < width) {
            targetWid <<= 1;
        }
        while (targetHei < height) {
            targetHei <<= 1;
        }

        left = -width * anchorU;
        right = width + left;
        top = height * anchorV;
        bottom = top - height;

        vertexBuffer = GlUtil.toFloatBuffer(new float[]{
                left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0
        });

        float texWid = (float) width / (float) targetWid;
        float texHei = (float) height / (float) targetHei;
        texCoordBuffer = GlUtil.toFloatBuffer(new float[]{
                0, 0, 0, texHei, texWid, texHei, texWid, 0
        });
    }

    /**
     * Same geometry update as the other setter, followed by a fresh upload of the padded bitmap.
     */
    public void setBitmap(GL10 gl, Bitmap iconBmp) {
        width = iconBmp.getWidth();
        height = iconBmp.getHeight();
        int targetWid = 2;
        int targetHei = 2;
        while (targetWid < width) {
            targetWid <<= 1;
        }
        while (targetHei < height) {
            targetHei <<= 1;
        }

        left = -width * anchorU;
        right = width + left;
        top = height * anchorV;
        bottom = top - height;
        vertexBuffer = GlUtil.toFloatBuffer(new float[]{
                left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0
        });

        float texWid = (float) width / (float) targetWid;
        float texHei = (float) height / (float) targetHei;
        texCoordBuffer = GlUtil.toFloatBuffer(new float[]{
                0, 0, 0, texHei, texWid, texHei, texWid, 0
        });

        Bitmap bmp = AssetUtil.createBitmap(targetWid, targetHei, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            bmp.eraseColor(0);
            canvas.drawBitmap(iconBmp, 0, 0, paint);
            textureId = GlUtil.loadTexture(gl, bmp);
            bmp.recycle();
        } else {
            textureId = 0;
        }
    }

    @Override
    public void draw(GL10 gl) {
        // ONE with ONE_MINUS_SRC_ALPHA blends premultiplied-alpha pixels, as Android bitmaps hold
        // them. The usual blend is restored afterwards so later draws are unaffected.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(gl);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    public boolean hitTest(float hitx, float hity, PointD p) {
        boolean b = false;
        // Builds a box around the screen point p from the edge distances. With the example anchor
        // it spans p.x-50 to p.x+50 and p.y-40 to p.y.
        if (hitx >= p.x - Math.abs(left) && hitx <= p.x + Math.abs(right) &&
                hity <= p.y + Math.abs(bottom) && hity >= p.y - Math.abs(top)) {
            b = true;
        }
        return b;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

}
