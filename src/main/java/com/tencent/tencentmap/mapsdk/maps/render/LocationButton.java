/*
 * Clickable ImageView for the location control. Its background switches between two bitmaps by
 * press state, and recycle detaches that background when the button is torn down.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public class LocationButton extends ImageView {

    public LocationButton(Context mContex) {
        super(mContex);
        setClickable(true);
    }

    public void setStateBitmaps(Context context, Bitmap bmpNormal, Bitmap bmpSelected) {
        StateListDrawable stateDrawable = new StateListDrawable();
        Drawable normalDr = new BitmapDrawable(context.getResources(), bmpNormal);
        Drawable selectedDr = new BitmapDrawable(context.getResources(), bmpSelected);
        // StateListDrawable uses the first state set that matches, so the pressed-and-enabled
        // entry must come before the plain enabled one; in the other order the enabled entry would
        // also match pressed touches and the selected bitmap would never show.
        stateDrawable.addState(View.PRESSED_ENABLED_STATE_SET, selectedDr);
        stateDrawable.addState(View.ENABLED_STATE_SET, normalDr);
        setBackgroundDrawable(stateDrawable);
    }

    public void recycle() {
        setClickable(false);
        Drawable drBack = getBackground();
        if (drBack != null) {
            // Unhooks the drawable from this view before the background is dropped, so it no
            // longer calls back into the view to redraw.
            drBack.setCallback(null);
        }
        setBackgroundDrawable(null);
    }
}
