/*
 * Shows the title and description extras, plus a QR code made from the url extra by
 * CheckOutQuickFragment.qrCode; the back button finishes the screen.
 */
package com.zenveria.android.vdj.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.pad.CheckOutQuickFragment;
import com.zenveria.android.vdj.utils.Util;

/**
 * 店铺二维码：店名、地址和店铺链接的二维码
 */
public class ShopCodeActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_code);
		Util.setText((TextView) findViewById(R.id.tv_shop_code_title), getIntent().getStringExtra("title"), "");
		Util.setText((TextView) findViewById(R.id.tv_shop_code_description), getIntent().getStringExtra("description"), "");
		// If QR generation throws, the error is only logged and the image view keeps its layout
		// content. The texts and the back button still work.
		try {
			((ImageView) findViewById(R.id.iv_shop_code)).setImageBitmap(CheckOutQuickFragment.qrCode(getIntent().getStringExtra("url")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.iv_shop_code_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
