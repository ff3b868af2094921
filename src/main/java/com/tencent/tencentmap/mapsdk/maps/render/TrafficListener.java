/*
 * Callbacks for a map's traffic: started, stopped, and data updated at a time stamp.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface TrafficListener {

	public void onStart();

	public void onStop();

	public void onUpdated(String time);
}
