/*
 * Abstract base for GL overlays that gives each instance a unique string id from a shared atomic
 * counter, starting at "2", plus no-op rebuild and segment hooks.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class GLOverlay extends BaseObject implements Drawable2 {

    private static AtomicInteger idCounter = new AtomicInteger(1);

    private String overlayId = String.valueOf(idCounter.incrementAndGet());

    public abstract void release();

    public void markNeedsRebuild() {
    }

    public boolean supportsSegments() {
        return false;
    }

    public final String getOverlayId() {
        return overlayId;
    }
}
