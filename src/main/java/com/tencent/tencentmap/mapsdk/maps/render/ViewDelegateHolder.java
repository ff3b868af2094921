/*
 * Wraps a ViewProvider so its view can be fetched until clear drops the reference.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.View;

public class ViewDelegateHolder {
	private ViewProvider viewDelegate = null;

	public ViewDelegateHolder(ViewProvider delegate) {
		viewDelegate = delegate;
	}
	
	public void clear() {
		if (viewDelegate != null) {
			viewDelegate = null;
		}
	}
	
	// Returns null once cleared
	public View getView() {
		return viewDelegate == null ? null : viewDelegate.getView();
	}
}
