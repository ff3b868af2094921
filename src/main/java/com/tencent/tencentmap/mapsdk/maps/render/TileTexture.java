/*
 * Wraps a tile bitmap as a GL texture on a square quad centred on the origin, and draws it with a
 * GL_ONE source blend. createTexture uploads the bitmap. The two constructors differ in quad size
 * and in which overlay registry receives the texture name under the tile key.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.tencent.map.lib.gl.Texture;

import javax.microedition.khronos.opengles.GL10;

public class TileTexture extends Sprite2 {
    /**
     * Must run on the thread that owns the GL context, and leaves the new texture bound to
     * GL_TEXTURE_2D. Only mip level 0 is uploaded, so both filters stay plain GL_LINEAR rather
     * than mipmapped.
     */
    public static int createTexture(GL10 gl, Bitmap textureBmp) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        int textureId = textures[0];

        // 绑定纹理
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        // 控制画布缩小或放大（texture比vertex大，即图片比规定的要大）
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        // S轴和T轴上都截取到边缘
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);

        // 将bitmap数据传入纹理（bitmap转换成图片纹理）
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureBmp, 0);
        return textureId;

    }

    private String tileKey;

    public GL10 gl;

    public TileTexture(Bitmap tileMap, GL10 gl, TileOverlay overlay, String id) {
        this.gl = gl;
        int width = 512;
        int height = 512;
        this.tileKey = id;
        // -width / 2 is -256, so the quad spans -256 to 256 on both axes; the vertices run
        // top-left, bottom-left, bottom-right, top-right.
        float startX = -width / 2;
        float endX = 256;
        float startY = 256;
        float endY = -height / 2;

        this.vertexBuffer = Texture.createFloatBuffer(new float[] {
                startX, startY, 0, startX, endY, 0, endX, endY, 0, endX, startY, 0
        });
        // Texture coordinate (0, 0) is the bitmap's first row and sits at the top-left vertex, so
        // the tile appears upright.
        this.texCoordBuffer = Texture.createFloatBuffer(new float[] {
                0, 0, 0, 1, 1, 1, 1, 0
        });

        this.textureId = createTexture(gl, tileMap);
        // Registers the texture name under the tile key in the overlay's texture pool.
        overlay.getTexturePool().put(tileKey, this.textureId);

    }

    @Override
    public void draw(GL10 gl) {
        // A GL_ONE source factor treats the texture colors as already multiplied by alpha, which
        // pairs with the (alpha, alpha, alpha, alpha) tint set by TileSprite.stepFade.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(gl);
        // 绘制后恢复默认的混合方式
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    public TileTexture(Bitmap tileMap, GL10 gl, HeatMapOverlay overlay, String id) {
        this.gl = gl;
        // Half the size of the other constructor: the quad spans -128 to 128, and the name goes to
        // the overlay's tile renderer instead of its texture pool.
        int width = 256;
        int height = 256;
        this.tileKey = id;
        float startX = -width / 2;
        float endX = 128;
        float startY = 128;
        float endY = -height / 2;

        this.vertexBuffer = Texture.createFloatBuffer(new float[] {
                startX, startY, 0, startX, endY, 0, endX, endY, 0, endX, startY, 0
        });
        this.texCoordBuffer = Texture.createFloatBuffer(new float[] {
                0, 0, 0, 1, 1, 1, 1, 0
        });

        this.textureId = createTexture(gl, tileMap);
        overlay.getTileRenderer().put(tileKey, this.textureId);

    }

}
