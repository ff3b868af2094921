// Stand-in for the Tencent location SDK (not served): hands the request on to Android's
// LocationManager (GPS) and each fix's address to Android's Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager instance;
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

    private TencentLocationManager(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Address address = null;
                try {
                    List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) address = found.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the Tencent SDK, which reports failures through error, this always passes
                // ERROR_OK and an empty reason; a failed geocode only leaves the address out.
                listener.onLocationChanged(new TencentLocation(location, address), TencentLocation.ERROR_OK, "");
            }
        };
        removeUpdates(listener);
        listeners.put(listener, l);
        // Only GPS is asked, with no minimum distance, so onStatusUpdate is never called; the
        // Tencent SDK also locates by Wi-Fi and cell network.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, l, Looper.getMainLooper());
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener l = listeners.remove(listener);
        if (l != null) manager.removeUpdates(l);
    }
}
