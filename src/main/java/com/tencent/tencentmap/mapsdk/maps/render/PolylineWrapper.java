/*
 * Fronts a PolylineController for public Polyline objects, passing each call through by overlay
 * id. After release() drops the controller, every method does nothing and addPolyline returns
 * null.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

public final class PolylineWrapper
{
	private PolylineController delegate = null;

	public PolylineWrapper(PolylineController dele)
	{
		delegate = dele;
	}

	public void release()
	{
		if ( delegate != null )
		{
      		delegate = null;
      	}
	}

	public final Polyline addPolyline(PolylineOptions polylineoptions)
	{
		// The wrapper passes itself as the context object, so each Polyline it creates is
		// constructed with this wrapper.
		return delegate == null ? null : delegate.addPolyline(polylineoptions, this);
	}
	public final void removePolyline(String strId)
	{
		if (delegate != null)
		{
			delegate.removePolyline(strId);
		}
	}
	public final void setColor(String strId, int i)
	{
		if (delegate != null)
		{
			delegate.setColor(strId, i);
		}
	}
	public final void setColors(String strId, int aint[], int lineTypeIndexs[])
	{
		if (delegate != null)
		{
			delegate.setColorGradient(strId, aint, lineTypeIndexs);
		}
	}
	public final void setGeodesic(String strId, boolean flag)
	{
		if (delegate != null)
		{
			delegate.setGeodesic(strId, flag);
		}
	}
	public final void setPoints(String strId, List<LatLng> list)
	{
		if (delegate != null)
		{
			delegate.setPoints(strId, list);
		}
	}
	/**
	 * Calls setGradientColors, which in PolylineDelegate passes i and j to updateRange.
	 */
	public final void setColorRange(String strId, int i, int j)
	{
		if ( delegate != null )
		{
			delegate.setGradientColors(strId, i, j);
		}
	}

	/**
	 * Calls setSelected, which in PolylineDelegate refreshes the overlay's renderer.
	 */
	public final void clearPolyline(String strId) {
		if ( delegate != null )
		{
			delegate.setSelected(strId);
		}
	}

	/**
	 * Calls setClickable, which in PolylineDelegate sets the overlay's visibility.
	 */
	public final void setPolylineVisible(String strId, boolean flag) {
		if ( delegate != null )
		{
			delegate.setClickable( strId, flag);
		}
	}

	/**
	 * Calls setVisible, which in PolylineDelegate sets the arrow flag.
	 */
	public final void setArrow(String strId, boolean boArraw) {
		if ( delegate != null )
		{
			delegate.setVisible( strId, boArraw );
		}
	}
	public final void setWidth(String strId, float f)
	{
		if (delegate != null)
		{
			delegate.setWidth(strId, f );
		}
	}

	public final void setPolylineZIndex(String strId, float f)
	{
		if (delegate != null)
		{
			delegate.setZIndex(strId, f );
		}
	}

	/**
	 * Removes all polylines through clear(). Unlike release(), it keeps the controller attached.
	 */
	public final void destroy()
	{
		if (delegate != null)
		{
			delegate.clear();
		}
	}

	public void setClickListener(TencentMap.OnPolylineClickListener listener) {
		if ( delegate != null )
		{
			delegate.setOnPolylineClickListener(listener);
		}
	}
}
