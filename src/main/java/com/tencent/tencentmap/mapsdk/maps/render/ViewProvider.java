/*
 * Supplies an Android View on request through getView.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.View;

public interface ViewProvider {
	View getView();
}
