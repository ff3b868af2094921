/*
 * Holds shared drawing defaults for a map shape: width 1, zIndex 0, visible, and fill and stroke
 * colours with the same RGB, the fill far more transparent (alpha 0x11 against 0xff).
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Color;

public class BaseObject {
      
    protected float width = 1.0f;
    protected int fillColor = Color.argb(0x11, 0x00, 0xa3, 0xff);
    protected int strokeColor = Color.argb(0xff, 0x00, 0xa3, 0xff);
    protected float zIndex = 0.0f;
    protected boolean visible = true;

    public void setVisible(boolean aVis){
    	visible = aVis;
    }
    
    public float getZIndex() {
        return zIndex;
    }

    public void setWidth(float aWidth){
    	width = aWidth;
    }
    public void setStrokeColor(int aColor){
    	strokeColor = aColor;
    }
    public void setFillColor(int aColor){
    	fillColor = aColor;
    }
    public void setZIndex(float aIndex){
    	zIndex = aIndex;
    }    
}
