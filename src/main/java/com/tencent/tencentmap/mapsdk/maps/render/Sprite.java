/*
 * Builds a textured quad for an icon bitmap, centered horizontally, and draws it through the
 * Sprite2 base with a premultiplied-alpha blend. The texture is either the one passed in or a new
 * upload of the bitmap padded to a power-of-two size.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import com.tencent.map.lib.gl.GlUtil;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends Sprite2 {
    protected int width;
    protected int height;

    public Sprite() {
    }

    public Sprite(GL10 gl, Bitmap iconBmp, int layout, int textureName) {
        int width = iconBmp.getWidth();
        int height = iconBmp.getHeight();
        this.width = width;
        this.height = height;
        int targetWid = 2;
        int targetHei = 2;
        // Power-of-two rounding starting from 2; for example, 100 becomes 128.
        while (targetWid < width) {
            targetWid <<= 1;
        }
        while (targetHei < height) {
            targetHei <<= 1;
        }

        float left = -width / 2;
        float right = -left;
        float top, bottom;
        // Layout 1 centers the quad on the origin. Any other value puts the origin at the bottom
        // edge, so the icon stands above its point.
        if (layout == 1) {
            top = height / 2;
            bottom = -top;
        } else {
            top = (float) height;
            bottom = 0.0f;
        }

        vertexBuffer = GlUtil.toFloatBuffer(new float[]{
                left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0
        });

        // Example: 100 in 128 gives 0.78125, so the padding is not sampled.
        float texWid = (float) width / (float) targetWid;
        float texHei = (float) height / (float) targetHei;
        texCoordBuffer = GlUtil.toFloatBuffer(new float[]{
                0, 0, 0, texHei, texWid, texHei, texWid, 0
        });

        // A texture name of 0 means none is supplied, so one is uploaded here; the padded copy is
        // recycled after the upload.
        if (textureName == 0) {
            Bitmap bmp = BitmapCodec.toTextureBitmap(iconBmp, targetWid, targetHei);
            textureId = GlUtil.loadTexture(gl, bmp);
            bmp.recycle();
        } else {
            textureId = textureName;
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Premultiplied-alpha blend for this draw, restored afterwards.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(gl);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
