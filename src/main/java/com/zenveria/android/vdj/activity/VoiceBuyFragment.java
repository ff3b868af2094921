/*
 * Voice purchase entry that reuses the pen purchase fragment. It first points the pen activity's
 * shared lists at the voice activity's lists, and on every resume it starts speech input that
 * fills the purchase fields.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenveria.android.vdj.R;

/**
 * 语音进货：与笔录进货相同，说出的一行由 VoiceSellFragment.listen 填入
 */
@SuppressLint("NewApi")
public class VoiceBuyFragment extends PenBuyFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These assignments must come before super.onCreateView, so the inherited logic already
		// works on the voice page's lists.
		PenPurchaseActivity.listBuy = VoicePurchaseActivity.listBuy;
		PenPurchaseActivity.listBuyInfor = VoicePurchaseActivity.listBuyInfor;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		VoiceSellFragment.listen(this, R.id.et_buy_name, R.id.et_buy_number, R.id.et_buy_unit, R.id.btn_buy_ok);
	}
}
