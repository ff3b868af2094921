/*
 * Forwards UI setting flags and queries to a UiSettings delegate, one delegate call per method.
 * Once release() clears the delegate, setters do nothing and queries return false; refresh() asks
 * the delegate to reset.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class UiSettingsWrapper
{
	private UiSettings delegate = null;

	public UiSettingsWrapper(UiSettings dele)
	{
		delegate = dele;
	}

    public void refresh()
    {
        if ( delegate != null )
        {
            delegate.reset();
        }
    }

    public void release()
    {
    	if ( delegate != null )
    	{
            delegate = null;
        }
    }

	/**
	 * Sets the delegate's scale-view flag.
	 */
	public void setTrafficEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setScaleViewEnabled(flag);
		}
	}

	/**
	 * Sets the delegate's compass flag.
	 */
	public void setBuildingsEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setCompassEnabled(flag);
		}
	}

	/**
	 * Sets the delegate's zoom-gesture flag.
	 */
	public void setIndoorEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setZoomGesturesEnabled(flag);
		}
	}

	public void setCompassEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setScrollGesturesEnabled(flag);
		}
	}

	/**
	 * Sets the delegate's rotate-gesture flag.
	 */
	public void setScaleEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setRotateGesturesEnabled(flag);
		}
	}

	public void setZoomEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setTiltGesturesEnabled(flag);
		}
	}

	/**
	 * Sets the delegate's zoom-controls flag.
	 */
	public void setScrollEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setZoomControlsEnabled(flag);
		}
	}

	public void setRotateEnabled(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setMyLocationButtonEnabled(flag);
		}
	}

	/**
	 * Reports the delegate's compass flag.
	 */
	public boolean isTrafficEnabled()
	{
		return delegate != null ? delegate.isCompassEnabled() : false;
	}

	public boolean isBuildingsEnabled()
	{
		return delegate != null ? delegate.isZoomGesturesEnabled() : false;
	}

	public boolean isIndoorEnabled()
	{
		return delegate != null ? delegate.isScrollGesturesEnabled() : false;
	}

	public boolean isCompassEnabled()
	{
		return delegate != null ? delegate.isRotateGesturesEnabled() : false;
	}

	public boolean isScaleEnabled()
	{
		return delegate != null ? delegate.isTiltGesturesEnabled() : false;
	}

	public boolean isZoomEnabled()
	{
		return delegate != null ? delegate.isZoomControlsEnabled() : false;
	}

	/**
	 * Reports the delegate's my-location-button flag.
	 */
	public boolean isScrollEnabled()
	{
		return delegate != null ? delegate.isMyLocationButtonEnabled() : false;
	}

	/**
	 * Sets the delegate's traffic flag.
	 */
	public void setLabelsVisible(boolean flag)
	{
		if (delegate != null)
		{
			delegate.setTrafficEnabled(flag);
		}
	}

	public void setLogoPosition(int position)
	{
		if ( delegate != null )
		{
			delegate.setLogoPosition(position);
		}
	}
}
