/*
 * Holds the shared state of a GL map marker: its bitmap and cache key, geo position, and the
 * rotation, pivot, alpha and scale that animations drive. Position changes use a two-step handoff:
 * setTargetGeo stores a copy under lock and flags it pending, and applyTargetGeo later copies it
 * into geo. An attached AbstractAnimation writes transform values through animatorTransform, and
 * its start and finish callbacks are posted to the view's handler, where the public
 * AnimationListener is called. The draw hooks here are empty and left to subclasses.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import javax.microedition.khronos.opengles.GL10;

public class GLMarkerOverlay extends GLOverlay {

    protected GLTexture hitTester = null;

    protected Bitmap bitmap = null;

    boolean dirty = false;

    /**
     * Empty array used only as a monitor guarding the bitmap, key and position fields.
     */
    protected byte[] lock = new byte[0];

    protected float rotation = 0;

    protected boolean pivotSet = false;

    protected float pivotX = .0f;
    protected float pivotY = .0f;
    protected float pivotZ = -1.0F;

    protected String bitmapKey = null;

    String customKey = null;

    public int width = 0;

    public int height = 0;

    /**
     * targetGeo holds a copied position waiting for applyTargetGeo; geoPending is set only while
     * targetGeo is non-null.
     */
    private boolean geoPending = false;

    protected GeoPoint geo = null;

    protected GeoPoint targetGeo = null;

    protected GeoPoint geoOffset = null;

    protected float alpha = 1f;

    protected float scaleX = 1f;
    protected float scaleY = 1f;

    public boolean flat = false;

    public boolean screenFixed = false;

    public boolean clickable = true;

    protected GLMapView glView = null;

    public Marker marker = null;

    protected AnimationListener animationListener = null;

    public GLMarkerOverlay(GLMapView glview) {
        glView = glview;
    }

    public void setTargetGeo(GeoPoint geo) {
        synchronized (lock) {
            if (geo != null) {
                if (targetGeo == null) {
                    // Copies the coordinates instead of keeping the caller's object, so later
                    // changes to that object do not move the marker.
                    targetGeo = new GeoPoint(geo.getLatitudeE6(), geo.getLongitudeE6());
                } else {
                    targetGeo.setLatitudeE6(geo.getLatitudeE6());
                    targetGeo.setLongitudeE6(geo.getLongitudeE6());
                }
                markGeoPending();
            }
        }
    }

    protected void applyTargetGeo() {
        synchronized (lock) {
            // Consumes the pending target: geo is reused when present, and targetGeo is dropped so
            // the next setTargetGeo allocates a fresh copy.
            if (geoPending && targetGeo != null) {
                if (geo == null) {
                    geo = new GeoPoint(targetGeo.getLatitudeE6(), targetGeo.getLongitudeE6());
                } else {
                    geo.setLatitudeE6(targetGeo.getLatitudeE6());
                    geo.setLongitudeE6(targetGeo.getLongitudeE6());
                }
                geoPending = false;
                targetGeo = null;
            }
        }
    }

    protected void updateBitmap(Bitmap bmp) {
        synchronized (lock) {
            bitmap = bmp;
            // The key joins toString without the class name, hashCode, size, row bytes and the
            // center pixel, so swapping the bitmap or changing its center pixel usually changes
            // the key; e.g. a 64x32 bitmap samples pixel (32,16). getPixel needs a non-empty
            // bitmap.
            bitmapKey = bmp.toString();
            if (bitmapKey == null) {
                bitmapKey = "";
            }
            bitmapKey = bitmapKey.replace("android.graphics.Bitmap", "");
            int ibmpwidth = bmp.getWidth();
            int ibmphigh = bmp.getHeight();
            bitmapKey += "@" + bmp.hashCode() + "@" + ibmpwidth + "@" + ibmphigh + "@" + bmp.getRowBytes();
            bitmapKey += "@" + bmp.getPixel(ibmpwidth / 2, ibmphigh / 2);
        }
    }

    public void setBitmap(Bitmap bmp) {
        if (bmp != null) {
            updateBitmap(bmp);
            markDirty();
        }
    }

    /**
     * Only a present, unrecycled bitmap can set dirty; otherwise the call is ignored.
     */
    public void markDirty() {
        synchronized (lock) {
            if (bitmap != null && !bitmap.isRecycled()) {
                dirty = true;
            }
        }
    }

    /**
     * Not synchronized itself; setTargetGeo calls it while holding lock.
     */
    public void markGeoPending() {
        if (targetGeo != null) {
            geoPending = true;
        }
    }

    protected void drawOverlay(GL10 gl) {

    }


    /**
     * Falls back to an id-based key such as "GLMarkerOverlay-7" until customKey is assigned.
     */
    protected String getKey() {
        return null != customKey ? customKey : "GLMarkerOverlay-" + getOverlayId();
    }

    @Override
    public void onDraw(GL10 gl) {

    }

    @Override
    public void onRebuild() {

    }

    @Override
    public boolean hitTest(float x, float y) {
        boolean hit = false;
        // A hit needs both clickable and a hitTester, and is tested around geo projected to the
        // screen.
        if (clickable && hitTester != null) {
            PointD point = glView.getProjection().toScreenLocation(geo);
            hit = hitTester.hitTest(x, y, point);
        }
        return hit;
    }


    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    @Override
    public void release() {
        glView = null;
        geo = null;
        hitTester = null;
    }

    /**
     * Posted through glView.handler, so the listener's start callback runs on that handler's
     * thread rather than where the animation runs.
     */
    private Runnable startAnimationTask = new Runnable() {

        @Override
        public void run() {
            if (animationListener != null) {
                animationListener.onAnimationStart();
            }
        }
    };

    private Runnable endAnimationTask = new Runnable() {

        @Override
        public void run() {
            // Rotation is cleared before notifying, so the marker is drawn unrotated once the
            // animation ends.
            rotation = 0;
            if (animationListener != null) {
                animationListener.onAnimationEnd();
            }
        }
    };

    protected void onAnimEnd() {

    }

    protected AbstractAnimation animator = null;

    private AbstractAnimation.AnimationListener2 animatorCallback = new AbstractAnimation.AnimationListener2() {
        @Override
        public void onAnimationStart() {
            glView.handler.post(startAnimationTask);
        }

        @Override
        public void onAnimationFinish() {
            onAnimEnd();
            glView.handler.post(endAnimationTask);
        }
    };

    private AbstractAnimation.PropertyListener animatorTransform = new AbstractAnimation.PropertyListener() {
        @Override
        public void setRotation(float angle, float pivotX, float pivotY, float pivotZ) {
            // Normalizes into [0,360): −30 → −30 → 330 → 330, and 750 → 30 → 390 → 30.
            rotation = angle;
            rotation = rotation % 360;
            rotation += 360;
            rotation = rotation % 360;
            GLMarkerOverlay.this.pivotX = pivotX;
            GLMarkerOverlay.this.pivotY = pivotY;
            GLMarkerOverlay.this.pivotZ = pivotZ;
            pivotSet = true;
        }


        @Override
        public void setTranslation(float scaleX, float scaleY) {
            // The two values are stored as the marker's scaleX and scaleY.
            GLMarkerOverlay.this.scaleX = scaleX;
            GLMarkerOverlay.this.scaleY = scaleY;
        }

        @Override
        public void setAlpha(float alpha) {
            GLMarkerOverlay.this.alpha = alpha;
        }

        @Override
        public void setGeoPosition(int lat, int lng) {
            // Moves geo in place; ignored while no position has been set.
            if (null != geo) {
                geo.setLatitudeE6(lat);
                geo.setLongitudeE6(lng);
            }
        }
    };

    /**
     * Passing null clears the animator, after which applyAnimation and drawAnimated return false.
     */
    public void setAnimator(AbstractAnimation animate) {
        animator = animate;
        if (null != animator) {
            animator.setListener(animatorCallback);
            animator.setProperty(animatorTransform);
        }
    }

    public boolean applyAnimation() {
        return null != animator && animator.start(geo, geoOffset);
    }

    protected boolean drawAnimated(GL10 gl) {
        boolean drawn = true;
        if (null != animator) {
            // Advances the animation each frame and requests another render while isRunning() is
            // true, so frames keep coming until it stops; returns false only when no animator is
            // attached.
            animator.update();
            boolean isAnimFinished = animator.isRunning();
            if (isAnimFinished) {
                glView.onReady().requestRender();
            }
        } else {
            drawn = false;
        }
        return drawn;
    }
}
