// Stand-in for the Tencent location SDK (not served): hears the fixes that TencentLocationManager hands on.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
