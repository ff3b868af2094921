/*
 * Draws a marker bitmap as a textured icon in the GL scene and maps taps onto it. uploadTexture,
 * given the GL context, creates or refreshes the icon texture, shares texture ids through the
 * renderer's cache keyed by getIconKey, and records the bitmap size; until it creates icon,
 * drawIcon draws nothing. drawIcon places the icon at screenPoint in view-centered coordinates,
 * tilts it by the map skew and applies the rotation, alpha and scale fields. hitTest uses the same
 * screenPoint, so taps match where the icon is drawn.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import javax.microedition.khronos.opengles.GL10;

public class GLIconOverlay extends MarkerOverlay {

    /**
     * Stays null until uploadTexture first finds a bitmap; while null nothing is drawn, hitTest
     * misses and the getOffset methods cannot be called.
     */
    public IconTexture icon = null;

    public GLIconOverlay(GLMapView glview) {
        super(glview);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    protected void drawIcon(GL10 gl) {
        boolean boVisible = isVisible();
        if (boVisible) {
            if (null != icon) {
                applyPendingPosition();
                if (null != position) {
                    gl.glPushMatrix();
                    gl.glLoadIdentity();
                    updateAnimation(gl);
                    PointD point = screenPoint();
                    double x = point.x;
                    double y = point.y;
                    // Moves the origin to the view center and flips y upward; e.g. in a 1080x1920
                    // view, point (540,960) becomes (0,0).
                    x -= (glView.viewWidth / 2);
                    y = glView.viewHeight / 2 - y;
                    gl.glTranslatef((float) x, (float) y, -glView.getCameraDistance());
                    float fDegree = glView.onReady().getSkewAngle();
                    gl.glRotatef(fDegree, -1, 0, 0);
                    if (rotation != 0) {
                        float px = 0;
                        float py = 0;
                        float pz = -1.0f;
                        // An animation-supplied pivot is used for one frame only: pivotSet is
                        // cleared here, so later frames rotate about (0,0,-1) unless the animator
                        // sets a pivot again.
                        if (pivotSet) {
                            px = pivotX;
                            py = pivotY;
                            pz = pivotZ;
                            pivotSet = false;
                        }
                        gl.glRotatef(rotation + glView.getMapEngine().getRotateAngle(), px, py, pz);
                    }
                    boolean boSetAlpha = false;
                    if (alpha != 1f) {
                        // All four channels get alpha, so the texture's color is dimmed along with
                        // its opacity; opaque white is restored after the pop so later draws are
                        // not tinted.
                        gl.glColor4f(alpha, alpha, alpha, alpha);
                        boSetAlpha = true;
                    }
                    if (scaleX != 1f || scaleY != 1f) {
                        gl.glScalef(scaleX, scaleY, 1f);
                    }
                    icon.draw(gl);
                    gl.glPopMatrix();
                    if (boSetAlpha) {
                        gl.glColor4f(1f, 1f, 1f, 1f);
                    }
                }
            }
        }
    }

    @Override
    public void uploadTexture(GL10 gl) {
        String strIconId = null;
        int texName = 0;
        if (null == icon) {
            synchronized (lock) {
                if (null != bitmap) {
                    customKey = bitmapKey;
                    strIconId = getIconKey();
                    texName = glView.renderer.getTextureId(strIconId);
                    icon = new IconTexture(gl, bitmap, anchorU, anchorV, texName);
                    // A texture id of 0 means the key is not cached yet; the new IconTexture's own
                    // id is then stored so other overlays with the same key can reuse it.
                    if (0 == texName) {
                        glView.renderer.putTextureId(strIconId, icon.getTextureId());
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }
        } else {
            icon.setAnchor(anchorU, anchorV);
            synchronized (lock) {
                // A changed, unrecycled bitmap is either uploaded (key not cached) or paired with
                // the cached texture id; the early return skips the generic refresh below.
                if (bitmapChanged && null != bitmap && !bitmap.isRecycled()) {
                    bitmapChanged = false;
                    customKey = bitmapKey;
                    strIconId = getIconKey();
                    texName = glView.renderer.getTextureId(strIconId);
                    if (0 == texName) {
                        icon.upload(gl, bitmap);
                        glView.renderer.putTextureId(strIconId, icon.getTextureId());
                    } else {
                        icon.setTextureId(texName);
                        icon.setBitmap(bitmap);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    return;
                }
            }
            // Without a bitmap change, the icon is re-bound to the cached texture for its key, and
            // the current bitmap is uploaded only when the cache has no entry.
            strIconId = getIconKey();
            texName = glView.renderer.getTextureId(strIconId);
            if (0 == texName) {
                icon.upload(gl, bitmap);
                glView.renderer.putTextureId(strIconId, icon.getTextureId());
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else {
                icon.setTextureId(texName);
            }
        }
    }

    /**
     * Where the icon is drawn on screen. Fixed screen placement applies only when not animating.
     * During an animation, the icon follows the animated map position.
     */
    private PointD screenPoint() {
        if (isFixed() && !isAnimating()) {
            return new PointD(getFixedPoint().x, getFixedPoint().y);
        } else if (centered) {
            return glView.getProjection().toScreenLocation(glView.getCenterGeoPoint());
        }
        return glView.getProjection().toScreenLocation(position);
    }

    @Override
    public boolean hitTest(float x, float y) {
        boolean hit = false;
        if (icon != null && null != position) {
            hit = icon.hitTest(x, y, screenPoint());
        }
        return hit;
    }

    /**
     * Delegates to icon, so hasTexture() must be true before any getOffset call.
     */
    @Override
    public float getOffsetX() {
        return icon.getOffsetX();
    }

    @Override
    public float getOffsetY() {
        return icon.getOffsetY();
    }

    @Override
    public float getOffsetZ() {
        return icon.getOffsetZ();
    }

    @Override
    public boolean hasTexture() {
        return null != icon;
    }
}
