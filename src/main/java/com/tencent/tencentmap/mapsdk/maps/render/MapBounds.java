/*
 * Maps a city id to a bounds rectangle and builds a new Rect on each call; id 1 gets a narrower
 * area, while 2 and any other id get the same wide area.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Rect;

public class MapBounds {

    public static Rect getCityBounds(int cityId) {
        Rect area = null;
        switch (cityId) {
            case 1:
                area = new Rect(38968506, 4000000, 147822590, 53558348);
                break;
            case 2:
                area = new Rect(-135000000, -35000000, 135000000, 65000000);
                break;
            default:
                area = new Rect(-135000000, -35000000, 135000000, 65000000);
                break;
        }
        return area;
    }
}
