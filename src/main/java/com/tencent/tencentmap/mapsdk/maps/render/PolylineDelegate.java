/*
 * Creates and edits polyline overlays on a GLMapView and reports taps on them to a client
 * listener. The constructor registers this object as the gesture handler for GLPolylineOverlay
 * unless one is already registered. Each added overlay gets a back-reference to its Polyline, so
 * handle() can pass that Polyline to the listener. Edits look up the overlay by id under
 * overlayLock, change it and rebuild its geometry, then request a render after leaving the lock.
 * An unknown id returns without rendering, as does an overlay of another type in the setters that
 * check the type.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

public final class PolylineDelegate extends PolylineController implements GestureHandler {
    private GLMapView mapView = null;

    public PolylineDelegate(View view) {
        this.mapView = (GLMapView) view;

        // Only the first delegate on a given view registers; later ones find a handler already
        // present and leave it in place.
        GestureHandler handler = this.mapView.getOverlayHandler(GLPolylineOverlay.class);
        if (handler == null) {
            this.mapView.registerOverlayHandler(GLPolylineOverlay.class, this);
        }

    }

    /**
     * Removes whatever handler is registered for the polyline class, then drops the view
     * reference.
     */
    public void release() {
        this.mapView.removeOverlayHandler(GLPolylineOverlay.class);
        this.mapView = null;
    }

    @Override
    Polyline addPolyline(PolylineOptions opts, PolylineWrapper contr) {
        Polyline lineAdd = null;
        if (this.mapView != null) {
            GLPolylineOverlay pnOverlay = new GLPolylineOverlay(this.mapView);
            pnOverlay.setOptions(opts);
            pnOverlay.rebuildGeometry();

            boolean boAddResult = this.mapView.addOverlay(pnOverlay);
            if (boAddResult) {
                this.mapView.onReady().requestRender();
                // setPolyline links the overlay back to the public Polyline; handle() reads it
                // through getPolyline() when the line is tapped.
                lineAdd = new Polyline(opts, contr, pnOverlay.getOverlayId());
                pnOverlay.setPolyline(lineAdd);
            }
        }

        return lineAdd;
    }

    @Override
    void removePolyline(String strId) {


        if (this.mapView != null) {
            this.mapView.removeOverlay(strId, true);
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setColor(String strId, int color) {
        if (this.mapView != null) {
            // The color is set and the geometry rebuilt while holding overlayLock, so both are
            // done before the render request that follows.
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else {
                    glOverlay2.setColor(color);
                    glOverlay2.rebuildGeometry();
                }
            }
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setGeodesic(String strId, boolean geodesic) {
    }

    @Override
    void setPoints(String strId, List<LatLng> points) {
        if (this.mapView != null) {
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else if (!(glOverlay2 instanceof GLPolylineOverlay)) {
                    return;
                }

                GLPolylineOverlay glPolylineOverlay = (GLPolylineOverlay) glOverlay2;
                glPolylineOverlay.setLatLngs(points);
                glPolylineOverlay.rebuildGeometry();
            }
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setClickable(String strId, boolean visible) {
        // The flag is applied through the overlay's setVisible; PolylineWrapper.setPolylineVisible
        // reaches this method.
        if (this.mapView != null) {
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else {
                    glOverlay2.setVisible(visible);
                    glOverlay2.rebuildGeometry();
                }
            }
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setWidth(String strId, float width) {
        if (this.mapView != null) {
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else if (!(glOverlay2 instanceof GLPolylineOverlay)) {
                    return;
                }

                GLPolylineOverlay glPolylineOverlay = (GLPolylineOverlay) glOverlay2;
                glPolylineOverlay.setLineWidth(width);
                glPolylineOverlay.rebuildGeometry();
            }
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setZIndex(String strId, float zIndex) {
        if (this.mapView != null) {
            this.mapView.setOverlayZIndex(strId, zIndex);
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void clear() {
        // Removes all GLPolylineOverlay instances; the gesture handler registration stays in
        // place.
        this.mapView.clearOverlays(GLPolylineOverlay.class);
    }

    /**
     * Null until setOnPolylineClickListener is called; while it is null, handle() reports every
     * tap as unhandled.
     */
    private TencentMap.OnPolylineClickListener clickListener = null;

    @Override
    void setOnPolylineClickListener(TencentMap.OnPolylineClickListener listener) {
        clickListener = listener;

    }

    @Override
    void setVisible(String strId, boolean arrow) {
        // The flag is applied through setArrow on the overlay; PolylineWrapper.setArrow reaches
        // this method.
        if (this.mapView != null) {
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else if (!(glOverlay2 instanceof GLPolylineOverlay)) {
                    return;
                }

                GLPolylineOverlay glPolylineOverlay = (GLPolylineOverlay) glOverlay2;
                glPolylineOverlay.setArrow(arrow);
                glPolylineOverlay.rebuildGeometry();
            }
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setColorGradient(String strId, int[] vecColorArgb, int[] vecColorIndexs) {
        // Passes the ARGB colors and their index array to the overlay's setColors;
        // PolylineWrapper.setColors reaches this method.
        if (this.mapView != null) {
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else if (!(glOverlay2 instanceof GLPolylineOverlay)) {
                    return;
                }

                GLPolylineOverlay glPolylineOverlay = (GLPolylineOverlay) glOverlay2;
                glPolylineOverlay.setColors(vecColorArgb, vecColorIndexs);
                glPolylineOverlay.rebuildGeometry();
            }
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setGradientColors(String strId, int i, int j) {
        // Hands i and j to updateRange and rebuilds; PolylineWrapper.setColorRange reaches this
        // method.
        if (this.mapView != null) {
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else if (!(glOverlay2 instanceof GLPolylineOverlay)) {
                    return;
                }

                GLPolylineOverlay glPolylineOverlay = (GLPolylineOverlay) glOverlay2;
                glPolylineOverlay.updateRange(i, j);
                glPolylineOverlay.rebuildGeometry();
            }
            this.mapView.onReady().requestRender();
        }
    }

    @Override
    void setSelected(String strId) {
        // Refreshes the overlay's renderer and rebuilds its geometry;
        // PolylineWrapper.clearPolyline reaches this method.
        if (this.mapView != null) {
            synchronized (this.mapView.overlayLock) {
                GLOverlay glOverlay2 = this.mapView.findOverlayById(strId);
                if (glOverlay2 == null) {
                    return;
                } else if (!(glOverlay2 instanceof GLPolylineOverlay)) {
                    return;
                }

                GLPolylineOverlay glPolylineOverlay = (GLPolylineOverlay) glOverlay2;
                glPolylineOverlay.refreshRenderer();
                glPolylineOverlay.rebuildGeometry();
            }
            this.mapView.onReady().requestRender();
        }
    }


    @Override
    public boolean handle(GLOverlay overlay, boolean boFromGesture, GeoPoint p) {
        // The cast relies on this handler being registered only for GLPolylineOverlay. The tap
        // point is converted to LatLng and the listener's return value becomes the result; with no
        // listener the result is false.
        boolean boHandled = false;
        GLPolylineOverlay line = (GLPolylineOverlay) overlay;
        if (this.clickListener != null) {
            LatLng point = AssetUtil.toLatLng(p);
            boHandled = this.clickListener.onPolylineClick(line.getPolyline(), point);
        }
        return boHandled;
    }
}
