/*
 * Callbacks for the end of a URL download: data received, cancelled while still pending, or
 * failed.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface MapDataListener {
  public void onDownloaded(String url, byte[] data);
  
  public void onCancelled(String url);
  
  public void onFailed(String url);
}
