/*
 * Maps a heat value to an ARGB color. As the square root of the value rises, the color runs from
 * blue through cyan, green and yellow to red, and the opacity grows with it.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Color;

import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;

/*
 * Param: double 0 -> 1
 * 这一部分用于当做着色器
 */
public class HeatColorMapper implements HeatOverlayOptions.IColorMapper {
    @Override
    public int colorForValue(double val) {
        if (val > 1.0)
            val = 1.0;
        // Example: 0.25 becomes 0.5, which gives alpha 153 and RGB (127, 255, 127) from the third
        // band.
        val = Math.sqrt(val);
        // Alpha climbs linearly to about 127 at 0.3, then more slowly to 216 at 1.0.
        int alpha = val < 0.30000001192092896 ? (int) (255 * val * 0.5 / 0.30000001192092896)
                : (int) (255 * (0.5 + 0.5000000596046448 * (val - 0.30000001192092896)));
        int red = 0, green = 0, blue = 0;
        if (val <= 0)
            return Color.argb(0, 0, 0, 0);
        else if (val < 0.125) {
            blue = (int) (1020 * (0.125 + val));
        } else if (val < 0.375) {

            blue = 255;
            green = (int) (1020 * (val - 0.125));
        } else if (val < 0.625) {
            green = 255;
            blue = (int) (255 * (1 - 4 * (val - 0.375)));
            red = (int) (1020 * (val - 0.375));
        } else if (val < 0.875) {
            red = 255;
            green = (int) (255 * (1 - 4 * (val - 0.625)));
        } else {
            red = (int) (255 * Math.max(1 - 4 * (val - 0.875), 0.5));
        }
        return Color.argb(alpha, red, green, blue);
    }
}
