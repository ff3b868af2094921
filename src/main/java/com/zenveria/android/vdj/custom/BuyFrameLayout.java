/*
 * Adds nothing of its own. It passes the XML constructor through to SellFrameLayout, so it looks
 * and behaves the same.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 进货成功的一笔：与售出的一笔（SellFrameLayout）相同
 */
public class BuyFrameLayout extends SellFrameLayout {

	public BuyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
