/*
 * Screen that only inflates the activity_filtrate_stock layout, with no listeners or data.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenveria.android.vdj.R;

public class FiltrateStockActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_filtrate_stock);
		
	}
}
