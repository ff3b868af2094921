/*
 * Forwards polygon operations, keyed by polygon id, to the PolygonController given at
 * construction. Each call first checks that the controller is still held. After release drops it,
 * the setters do nothing and addPolygon returns null instead of throwing.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.List;

public class PolygonContext {
	
	private PolygonController delegate = null;
	
	public PolygonContext(PolygonController gl) {
		delegate = gl;
	}
	
	public void release() {
		
		if(delegate != null) {
			delegate = null;
		}
	}
	
	/**
	 * The context hands itself to the controller along with the options. The result is null once
	 * release has run.
	 */
	public final Polygon addPolygon(PolygonOptions options) {
    	if (delegate == null) {
    		return null;
    	} else {
    		return delegate.addPolygon(options, this);
    	}
    }

    public final void removePolygon(String strId) {
    	if (delegate != null) {
    		delegate.removePolygon(strId);
    	}
    }
    
    public final void setStrokeColor(String strId, int aColor) {
    	if (delegate != null) {
    		delegate.setStrokeColor(strId, aColor);
    	}    	
    }
    
    public final void setPolygonPoints(String strId, List<LatLng> aPoints) {
    	if (delegate != null) {
    		delegate.setPoints(strId, aPoints);
    	}
    }
    
    public final void setFillColor(String strId, int aColor) {
    	if (delegate != null) {
    		delegate.setFillColor(strId, aColor);
    	}
    }

    public final void setStrokeWidth(String strId, float aWidth) {
    	if (delegate != null) {
    		delegate.setStrokeWidth(strId, aWidth);
    	}
    }

    public final void setPolygonVisible(String strId, boolean aVisible) {
    	if (delegate != null) {
    		delegate.setVisible(strId, aVisible);
    	}
    }

    public final void setPolygonZIndex(String strId, float aZIndex) {
    	if (delegate != null) {
    		delegate.setZIndex(strId, aZIndex);
    	}
    }
    
    /**
     * Unlike release, this keeps the controller reference. It clears all polygons through the
     * controller, so new polygons can still be added afterwards.
     */
    public final void destroy() {
    	
    	if(delegate != null) {
    		delegate.clear();
    	}
    }


}
