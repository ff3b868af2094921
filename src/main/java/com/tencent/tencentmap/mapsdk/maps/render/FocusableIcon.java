/*
 * Holds a normal icon and an optional focused icon for one map item, and turns the chosen one into
 * a GL sprite on demand. Textures are shared by icon id through the renderer's cache, so icons
 * with the same id reuse one uploaded texture.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class FocusableIcon {
    protected IconState normalIcon;
    protected IconState focusedIcon;
    public float opacity = 0.0f;
    public boolean visible = false;

    /**
     * Bitmap, cache key and layout needed to build a sprite lazily.
     */
    public static class IconState {
        protected String iconId;
        protected int layout;
        protected Sprite sprite;
        public Bitmap bitmap;

        // 纹理已缓存且与当前精灵一致时复用精灵，否则重新创建
        public Sprite getSprite(GL10 gl, GLMapView mapView) {
            int texName = mapView.renderer.getTextureId(iconId);
            // A cached id of 0 means nothing is stored for this id yet. A mismatch means the cache
            // now holds a different texture, so the sprite is rebuilt to use it.
            if (sprite == null || texName == 0 || sprite.getTextureId() != texName) {
                sprite = new Sprite(gl, bitmap, layout, texName);
                if (texName == 0) {
                    // The new sprite uploaded its own texture, which is registered here so later
                    // icons with this id reuse it.
                    mapView.renderer.putTextureId(iconId, sprite.getTextureId());
                }
            }
            return sprite;
        }
    }

    public void setIcon(boolean focus, Bitmap iconBmp, String iconId, int layout) {
        // Null input leaves the current state untouched.
        if (iconBmp == null || iconId == null) {
            return;
        }

        IconState state = new IconState();
        state.bitmap = iconBmp;
        state.iconId = iconId;
        state.layout = layout;
        if (focus) {
            focusedIcon = state;
        } else {
            normalIcon = state;
        }
    }

    public Sprite resolveSprite(GL10 gl, GLMapView mapView, boolean focused) {
        IconState state = normalIcon;
        // Falls back to the normal icon when no focused one was set.
        if (focused && focusedIcon != null) {
            state = focusedIcon;
        }
        return state != null ? state.getSprite(gl, mapView) : null;
    }

    public IconState getIconState(boolean focused) {
        IconState state = normalIcon;
        if (focused && focusedIcon != null) {
            state = focusedIcon;
        }
        return state;
    }
}
