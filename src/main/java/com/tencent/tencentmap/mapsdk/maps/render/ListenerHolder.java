/*
 * Stores one Listener reference given at construction; Listener declares no methods.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class ListenerHolder {
	private Listener listener = null;

	public ListenerHolder(Listener initial) {
		listener = initial;
	}
	
	public interface Listener {
	}
}
