/*
 * Supplies one shared Callback whose onEvent does nothing, for places that need a callback but
 * want no action.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Wrapper for Empty Callback
 */
public final class EmptyCallbackHolder {

    private static final NoOpCallback INSTANCE = new NoOpCallback();

    public static Callback getInstance() {
        return INSTANCE;
    }

    /**
     * empty action for Callback
     */
    private static final class NoOpCallback implements Callback {
        @Override
        public void onEvent() {

        }
    }
}
