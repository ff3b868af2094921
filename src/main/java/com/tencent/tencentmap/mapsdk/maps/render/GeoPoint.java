/*
 * Holds a latitude/longitude pair as integers scaled by 1e6 (MapEngine.screenToGeo fills them that
 * way), compares points by value, and can be written to and rebuilt from an Android Parcel.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoPoint implements Parcelable {
    private int latitudeE6, longitudeE6;

    public GeoPoint() {
    	// Each default value is one below the matching edge of the wide MapBounds rectangle
    	// (-35000000 and -135000000), so an unset point lies outside it; MapEngine returns such a
    	// point when it has no engine.
    	latitudeE6 = -35000001;
        longitudeE6 = -135000001;
    }

    public GeoPoint(GeoPoint p) {
        this();
        latitudeE6 = p.latitudeE6;
        longitudeE6 = p.longitudeE6;
    }

    public GeoPoint(int lat, int lng) {
        latitudeE6 = lat;
        longitudeE6 = lng;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public void setLatitudeE6(int e6) {
        latitudeE6 = e6;
    }

    public void setLongitudeE6(int e6) {
        longitudeE6 = e6;
    }

    public void setFrom(GeoPoint p) {
        latitudeE6 = p.getLatitudeE6();
        longitudeE6 = p.getLongitudeE6();
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof GeoPoint) {
            GeoPoint other = (GeoPoint) object;
            return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
        } else {
            // Any other type falls back to identity comparison.
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // Combines both fields so equal points hash alike; for example, (1, 2) gives 33, and int
        // overflow simply wraps.
        return 31 * latitudeE6 + longitudeE6;
    }

    @Override
    public String toString() {
        return latitudeE6 + "," + longitudeE6;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Latitude is written before longitude, and the Parcel constructor reads them in the same
        // order, so the two methods must stay in step.
        out.writeInt(latitudeE6);
        out.writeInt(longitudeE6);
    }

    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        public GeoPoint createFromParcel(Parcel source) {
            return new GeoPoint(source);
        }

        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };

    private GeoPoint(Parcel in) {
        latitudeE6 = in.readInt();
        longitudeE6 = in.readInt();
    }
}
