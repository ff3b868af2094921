/*
 * Creates and edits filled polygon overlays on a GLMapView, addressing each by the overlay id the
 * map view assigns. Most edits follow one pattern: the overlay is looked up and changed under the
 * view's overlayLock, then a render is requested outside the lock so the next frame shows the
 * change. An unknown id returns early without a render request.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges polygon calls to the GL map view; every method becomes a no-op once release() has
 * cleared mapView.
 */
public class PolygonDelegate extends PolygonController
{
	private GLMapView mapView = null;
	public PolygonDelegate(View view)
	{
		mapView = (GLMapView) view;
	}
	
	public void release()
	{
	    mapView = null;
	}
	
	@Override
	Polygon addPolygon(PolygonOptions objOptions, PolygonContext contr)
	{
		// Geometry is built from the options before addOverlay, so the overlay is complete when
		// the view receives it. A Polygon is returned only when the view accepts the overlay;
		// otherwise, or when mapView is null, the result is null.
		Polygon polygon = null;
		if (this.mapView != null)
		{
			GLPolygonOverlay glOverlay = new GLPolygonOverlay(this.mapView);
			glOverlay.setOptions(objOptions);
			glOverlay.rebuildGeometry();
			boolean boAddResult = this.mapView.addOverlay(glOverlay);
			if (boAddResult)
			{
				this.mapView.onReady().requestRender();
				polygon = new Polygon(objOptions, contr, glOverlay.getOverlayId());
			}
		}
		return polygon;
	}
	
	@Override
	void removePolygon(String strId)
	{
		if (mapView != null) {
			mapView.removeOverlay(strId, true);
			mapView.onReady().requestRender();
		}
	}
	
	@Override
	void setStrokeColor(String strId, int color)
	{
		if (mapView != null)
		{
		    synchronized (mapView.overlayLock) {
		        GLOverlay glOverlay2 = mapView.findOverlayById(strId);
	            if (glOverlay2 == null) {
	                return;
	            } else {
	                glOverlay2.setStrokeColor(color);
	            }				
		    }
		    mapView.onReady().requestRender();
		}
		
	}
	
	@Override
	void setPoints(String strId, List<LatLng> listLatitudeLongitudes)
	{
		if (mapView == null) {
			return;
		}
		// Points change the shape, so unlike the color and width setters this one rebuilds
		// geometry. An overlay under this id that is not a GLPolygonOverlay is left unchanged and
		// no render is requested.
		GLOverlay glOverlay2 = null;
		synchronized (mapView.overlayLock) {
		    glOverlay2 = mapView.findOverlayById(strId);
	        if (glOverlay2 == null) {
	            return;
	        } else {
	            if (!(glOverlay2 instanceof GLPolygonOverlay))
	            {
	                return;
	            }
	            
	            GLPolygonOverlay glPolygonOverlay = (GLPolygonOverlay) glOverlay2;
	            // toGeoPoints returns null for a null or empty list, so setGeoPoints then receives
	            // null.
	            ArrayList<GeoPoint> listGeos = this.toGeoPoints(listLatitudeLongitudes);
	            glPolygonOverlay.setGeoPoints(listGeos);
	            glPolygonOverlay.rebuildGeometry();
	        }		
		}
		mapView.onReady().requestRender();
	}
	
	@Override
	void setFillColor(String strId, int color) 
	{
		if (mapView != null)
		{
		    synchronized (mapView.overlayLock) {
		        GLOverlay glOverlay2 = mapView.findOverlayById(strId);
	            if (glOverlay2 == null) {
	                return;
	            } else {
	                glOverlay2.setColor(color);
	            }		        
		    }
		    mapView.onReady().requestRender();
		}
	}
	
	@Override
	void setStrokeWidth(String strId, float width) 
	{
		if (mapView != null)
		{
		    synchronized (mapView.overlayLock) {
		        GLOverlay glOverlay2 = mapView.findOverlayById(strId);
	            if (glOverlay2 == null) {
	                return;
	            } else {
	                glOverlay2.setLineWidth(width);
	            }		        
		    }
		    mapView.onReady().requestRender();
		}
	}

	@Override
	void setVisible(String strId, boolean visible)
	{
		if (mapView != null)
		{
		    synchronized (mapView.overlayLock) {
		        GLOverlay glOverlay2 = mapView.findOverlayById(strId);
	            if (glOverlay2 == null) {
	                return;
	            } else {
	                glOverlay2.setVisible(visible);
	            }		        
		    }
		    mapView.onReady().requestRender();
		}
	}
	
	@Override
	void setZIndex(String strId, float zIndex)
	{
		if (mapView != null)
		{
			// Z-index changes go through the map view without taking overlayLock here.
			mapView.setOverlayZIndex(strId, zIndex);
			mapView.onReady().requestRender();
		}
	}
	
	/**
	 * Converts coordinates one by one, skipping null entries and any point AssetUtil returns as
	 * null; for example [a, null, b] gives a two-element list. A null or empty input yields null,
	 * not an empty list.
	 */
	private ArrayList<GeoPoint> toGeoPoints(List<LatLng> listlatlngs)
	{
		ArrayList<GeoPoint> geoPts = null;
		if (listlatlngs != null)
		{
			int iLatLngSize = listlatlngs.size();
			if (iLatLngSize > 0)
			{
				geoPts = new ArrayList<GeoPoint>();
				for (int i = 0; i < iLatLngSize; i++)
				{
					LatLng latlng = listlatlngs.get(i);
					if (latlng != null)
					{
						GeoPoint geoPt = AssetUtil.toGeoPoint(latlng);
						if (geoPt != null)
						{
							geoPts.add(geoPt);
						}
					}
				}
			}
		}
		return geoPts;
	}
	
    @Override
    void clear() {
        // Removes every GLPolygonOverlay in one call; no render is requested here.
        if (mapView != null) {
            mapView.clearOverlays(GLPolygonOverlay.class);
        }
    }
}
