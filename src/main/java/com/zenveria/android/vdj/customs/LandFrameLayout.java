/*
 * A FrameLayout whose constructors pass straight to FrameLayout and whose onMeasure hands the
 * incoming width and height specs to FrameLayout's own measurement unchanged.
 */
package com.zenveria.android.vdj.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LandFrameLayout extends FrameLayout{
	public LandFrameLayout(Context context) {
		super(context);
	}

	public LandFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LandFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float f=0.6f;
		float w=heightMeasureSpec* f;
		int width=(int) (widthMeasureSpec*(w/heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
