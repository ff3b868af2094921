/*
 * Hosts three tabs (sell, buy and cost entry) and swaps one fragment at a time into
 * frameLayout_pen. init replaces four static lists with empty ones each time the activity is
 * created, builds the three fragments once, and shows the sell fragment first. Tab taps replace
 * the fragment and recolour the buttons. Activity results are forwarded to the sell or buy
 * fragment by result code.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.pad.CostEnteringFragment;
import com.zenveria.android.vdj.utils.mToast;
import com.zenveria.android.vdj.beans.ItemBuySell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PenPurchaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Static and public, so they outlive this instance and can be reached without one. init resets
	 * them to empty lists on every creation.
	 */
	public static List<Map<String, String>> listBuy, listSell;								//列表
	public static List<ItemBuySell> listBuyInfor, listSellInfor;								//买卖信息
	private LinearLayout llBack;	//返回
	private TextView btnSell, btnBuy, btnCost;								//按钮
	private PenSellFragment sellFragment;
	private PenBuyFragment buyFragment;
	private CostEnteringFragment costFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_pen);
		init();

	}

	private void init() {
		listBuy = new ArrayList<Map<String, String>>();
		listBuyInfor = new ArrayList<ItemBuySell>();
		listSell = new ArrayList<Map<String, String>>();
		listSellInfor = new ArrayList<ItemBuySell>();
		
		llBack = (LinearLayout) findViewById(R.id.ll_pen_back);
		btnSell = (TextView) findViewById(R.id.btn_pen_sell);
		btnBuy = (TextView) findViewById(R.id.btn_pen_buy);
		btnCost = (TextView) findViewById(R.id.btn_pen_cost);
		
		llBack.setOnClickListener(this);
		btnSell.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		btnCost.setOnClickListener(this);
		
		sellFragment = new PenSellFragment();
		buyFragment = new PenBuyFragment();
		costFragment = new CostEnteringFragment();
		// 记一笔杂费后提示成功，表单已清空可以继续记
		costFragment.setCallBackSuccess(new CostEnteringFragment.CallBackSuccess() {
			@Override
			public void success() {
				mToast.showToast(PenPurchaseActivity.this, "提交成功！");
			}
		});
		
		// setTabView isn't called here, so the buttons keep their layout-defined look until the
		// first tab tap.
		setFragment(sellFragment);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_pen_back:
			finish();
			break;
		case R.id.btn_pen_sell:
			setFragment(sellFragment);
			setTabView(1);
			break;
		case R.id.btn_pen_buy:
			setFragment(buyFragment);
			setTabView(2);
			break;
		case R.id.btn_pen_cost:	
			setFragment(costFragment);
			setTabView(3);
			break;
		default:
			break;
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch uses resultCode, not requestCode: 9 goes to sellFragment, 7 goes to
		// buyFragment, and any other code is dropped.
		switch (resultCode) {
		case 9:
			sellFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 7:
			buyFragment.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	};
	
	/**
	 * type 1, 2 or 3 selects sell, buy or cost. The chosen button gets the _g background and white
	 * text, and the others get _w with the other colour; for example, type 2 highlights only
	 * btnBuy. Any other value leaves all three unselected.
	 */
	private void setTabView(int type){
		btnSell.setBackgroundResource(type == 1 ? R.drawable.btn_l_g : R.drawable.btn_l_w);
		btnBuy.setBackgroundResource(type == 2 ? R.drawable.btn_c_g : R.drawable.btn_c_w);
		btnCost.setBackgroundResource(type == 3 ? R.drawable.btn_r_g : R.drawable.btn_r_w);
		
		btnSell.setTextColor(type == 1 ? Color.parseColor("#ffffff") : Color.parseColor("#20a1db"));
		btnBuy.setTextColor(type == 2 ? Color.parseColor("#ffffff") : Color.parseColor("#20a1db"));
		btnCost.setTextColor(type == 3 ? Color.parseColor("#ffffff") : Color.parseColor("#20a1db"));
	}
	
	@SuppressLint("NewApi")
	private void setFragment(Fragment setFragment) {
		// replace removes whatever fragment is in frameLayout_pen and adds the given one. The same
		// instances are reused across switches, and commit schedules the change rather than
		// applying it at once.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.frameLayout_pen, setFragment);
		transaction.commit();

	}

}
