/*
 * An ImageView measured with its width constraint for both sides.
 */
package com.zenveria.android.vdj.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高等于宽的ImageView
 */
public class ImageViewSquare extends ImageView {

    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width of 200 the height spec is also exactly 200, giving a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
