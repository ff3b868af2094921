/*
 * Forces portrait orientation each time a subclass resumes, and requests the change only when
 * portrait is not already set, before the framework's onResume runs.
 */
package com.zenveria.android.vdj;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 此类是其它Activity的父类 
 * 主要用于禁止横竖屏切换
 */
public class ParentActivity extends Activity{
	
	@Override
	protected void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
