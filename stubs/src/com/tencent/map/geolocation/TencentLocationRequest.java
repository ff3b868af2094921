// Stand-in for the Tencent location SDK (not served): how often to ask for a fix.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval = 5000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** The level of detail: every fix here carries the address that Android's Geocoder finds. */
    public void setRequestLevel(int level) {
    }
}
