/*
 * Carries one tile, identified by x, y and zoom, through its time on screen. A bitmap arrives and
 * is faded in, becomes a GL texture on the first draw, and is later faded out and released. A
 * FloatAnimation drives alpha through the PropertyListener. stepFade advances the animation each
 * frame and tints GL with the result, and the draw methods report whether a fade is still running
 * so the caller keeps redrawing. shown is volatile so that a show call is visible to the drawing
 * thread.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class TileSprite {
    private final int tileX;
    private final int tileY;
    private final int zoom;
    private TileTexture icon;
    private PointD topLeft;
    private PointD bottomRight;
    /**
     * Current fade level from 0 to 1; only the animation listener, stepFade and show write it.
     */
    private float alpha = 0.0f;
    private boolean fadingIn = true;
    private FloatAnimation fadeAnimation;
    /**
     * Only setAlpha has a body; the animation uses this listener to push each new alpha into the
     * field above.
     */
    private BaseAnimation.PropertyListener animationListener = new BaseAnimation.PropertyListener() {

        @Override
        public void setTranslation(float scaleX, float scaleY) {
        }

        @Override
        public void setRotation(float angle, float fpivotx, float fpivoty,
                float fpivotz) {
        }

        @Override
        public void setGeoPosition(int lat, int lng) {
        }

        @Override
        public void setAlpha(float alph) {
            alpha = alph;
        }
    };
    private volatile boolean shown = false;

    /**
     * A null bitmap is ignored. Otherwise a fade-in from 0 starts with no texture, so the next
     * draw builds one from this bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            show(0, null);
        }

    }

    public interface FadeOutListener {
        public void onFadeOut(TileSprite s);
    }

    /** 移除出可视区域，内存暂不释放 */
    public void fadeOut(final FadeOutListener listener) {
        // Fades from 1 to 0 over 1000 ms and hands this sprite to listener.onFadeOut when the fade
        // ends; the bitmap and the texture stay until release.
        fadeAnimation = new FloatAnimation(1, 0);
        fadeAnimation.setProperty(animationListener);
        fadeAnimation.setDuration(1000);
        fadeAnimation.start(null, null);

        fadeAnimation.setListener(new BaseAnimation.AnimationListener2() {

            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationFinish() {
                listener.onFadeOut(TileSprite.this);
            }
        });
        // Tells stepFade to settle at 0 rather than 1 when the animation ends.
        fadingIn = false;
    }

    /**
     * Advances the animation and sets the GL color to (alpha, alpha, alpha, alpha), a tint that
     * fits the GL_ONE source blend in TileTexture.draw. Once the animation stops, it snaps to
     * fully opaque or fully clear depending on the fade direction. Returns true while the fade
     * runs and false if no animation was ever started.
     */
    protected boolean stepFade(GL10 gl) {
        boolean goingOn = false;
        if (fadeAnimation != null) {
            fadeAnimation.update();
            goingOn = fadeAnimation.isRunning();
            gl.glColor4f(alpha, alpha, alpha, alpha);
            if (!goingOn) {
                if (fadingIn) {
                    gl.glColor4f(1, 1, 1, 1);
                    alpha = 1;
                } else {
                    alpha = 0;
                    gl.glColor4f(0, 0, 0, 0);
                }
            }
        }
        return goingOn;
    }

    public TileSprite(int tileX, int tileY, int zoom) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
    }

    /**
     * Tile (3, 5) at zoom 12 gives 3_5_12; TileTexture registers its GL texture name under this
     * key.
     */
    public String getKey() {
        return tileX + "_" + tileY + "_" + zoom;
    }

    /**
     * Acts only while a bitmap is held, so a call after the bitmap is cleared does nothing. The GL
     * texture is not deleted here; its name stays registered under getKey.
     */
    public void release() {
        if (this.bitmap != null) {
            if (fadeAnimation != null) {
                fadeAnimation.stop();
                fadeAnimation = null;
            }
            bitmap.recycle();
            this.bitmap = null;
            this.icon = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TileSprite)) {
            return false;
        }
        TileSprite tile = (TileSprite) o;
        // Equality uses only tile position and zoom, never the bitmap or the fade state, matching
        // getKey.
        return tileX == tile.tileX && tileY == tile.tileY && zoom == tile.zoom;
    }

    @Override
    public int hashCode() {
        // Tile (1, 2) at zoom 3 hashes to 7 + 22 + 39 = 68. Equal tiles always hash alike, since
        // only the three compared fields are used.
        return tileX * 7 + tileY * 11 + zoom * 13;
    }

    @Override
    public String toString() {
        StringBuilder strBuild = new StringBuilder(24);
        strBuild.append(tileX);
        strBuild.append("-");
        strBuild.append(tileY);
        strBuild.append("-");
        strBuild.append(zoom);
        strBuild.append("-");
        // Ends with a trailing dash: (3, 5, 12) gives 3-5-12-.
        return strBuild.toString();
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getZoom() {
        return zoom;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Starts a 250 ms fade from the given alpha to 1. A null icon makes draw build the texture
     * from the bitmap on its first call.
     */
    public void show(float alpha, TileTexture icon) {
        this.icon = icon;
        this.shown = true;
        this.alpha = alpha;
        fadeAnimation = new FloatAnimation(alpha, 1);
        fadeAnimation.setProperty(animationListener);
        fadeAnimation.setDuration(250);
        fadeAnimation.start(null, null);
    }

    public float getAlpha() {
        return alpha;
    }

    public TileTexture getIcon() {
        return icon;
    }

    /**
     * Set by the first draw after show; no code here clears it.
     */
    public boolean rendered = false;
    private Bitmap bitmap = null;

    /**
     * Draws only after show. The first call uploads the bitmap as a TileTexture on this GL thread,
     * then recycles the bitmap because its pixels now live in the texture. stepFade tints the
     * quad, and the color is reset to white afterwards so later drawing is not tinted. Any
     * exception is swallowed, and the method returns what it had so far, which is false if
     * stepFade never ran.
     */
    public boolean draw(GL10 gl, HeatMapOverlay overlay) {
        boolean goingOn = false;
        try {
            if (shown) {
                if (icon == null && !bitmap.isRecycled()) {
                    icon = new TileTexture(bitmap, gl, overlay, getKey());
                    bitmap.recycle();
                }
                rendered = true;
                goingOn = stepFade(gl);
                icon.render(gl);
                gl.glColor4f(1, 1, 1, 1);
            }
        } catch (Exception e) {
        }
        return goingOn;
    }

    /**
     * Same steps as the heat-map overload. The overlay type picks the TileTexture constructor, and
     * with it the quad size and the registry that receives the texture name.
     */
    public boolean draw(GL10 gl, TileOverlay overlay) {
        boolean goingOn = false;
        try {
            if (shown) {
                if (icon == null && !bitmap.isRecycled()) {
                    icon = new TileTexture(bitmap, gl, overlay, getKey());
                    bitmap.recycle();
                }
                rendered = true;
                goingOn = stepFade(gl);
                icon.render(gl);
                gl.glColor4f(1, 1, 1, 1);
            }
        } catch (Exception e) {
        }
        return goingOn;
    }

    public PointD getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(PointD leftTop20) {
        this.topLeft = leftTop20;
    }

    public PointD getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(PointD rightBottom20) {
        this.bottomRight = rightBottom20;
    }
}
