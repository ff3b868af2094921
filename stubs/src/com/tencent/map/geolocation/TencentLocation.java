// Stand-in for the Tencent location SDK (not served): one fix, from Android's Location and the
// Address that Android's Geocoder gives for it (none when the Geocoder finds nothing).
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {

    public static final int ERROR_OK = 0;

    private final Location location;
    private final Address address;

    TencentLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getAddress() {
        return address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
    }

    public String getName() {
        return address == null || address.getFeatureName() == null ? "" : address.getFeatureName();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getTown() {
        return address == null ? null : address.getLocality();
    }
}
