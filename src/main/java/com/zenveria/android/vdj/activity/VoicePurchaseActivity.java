/*
 * Hosts a three-tab screen that swaps sell, buy and cost fragments into one container and sets up
 * a speech recognizer that the fragments can reach through static fields. onCreate resets the
 * shared static caches, wires the tab buttons and then creates the recognizer. Tab clicks replace
 * the container's fragment and restyle the buttons. Activity results are routed to the buy or sell
 * fragment by result code, and onDestroy cancels and releases the recognizer.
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

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.pad.CostEnteringFragment;
import com.zenveria.android.vdj.utils.mToast;
import com.zenveria.android.vdj.beans.ItemBuySell;
import com.zenveria.android.vdj.utils.mLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoicePurchaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Serves as the log tag and also as the page name reported to the analytics calls in onResume
	 * and onPause.
	 */
	private static String TAG = VoicePurchaseActivity.class.getSimpleName();
	private LinearLayout llBack;
	private TextView btnSell;
	private TextView btnBuy;
	private TextView btnCost;

	// 语音识别对象
	public static SpeechRecognizer mIat;
	// 缓存
	public static List<Map<String, String>> listBuy;
	public static List<Map<String, String>> listSell;
	public static List<ItemBuySell> listBuyInfor;
	public static List<ItemBuySell> listSellInfor;

	// 引擎类型
	public static String mEngineType = "cloud";
	/**
	 * Each fragment is created once in init and reused, so switching tabs re-attaches the same
	 * instance and keeps whatever fields it holds.
	 */
	private VoiceSellFragment sellFragment;
	private VoiceBuyFragment buyFragment;
	private CostEnteringFragment costFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_pen);
		init();
		// 初始化语音服务
		SpeechUtility.createUtility(VoicePurchaseActivity.this,
				"appid=YOUR_IFLYTEK_APPID");
		// 语音听写初始化
		mIat = SpeechRecognizer.createRecognizer(VoicePurchaseActivity.this,
				mInitListener);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// These public static caches are replaced with empty lists on every init, so entries left
		// by an earlier instance are dropped when the activity is recreated.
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

		sellFragment = new VoiceSellFragment();
		buyFragment = new VoiceBuyFragment();
		costFragment = new CostEnteringFragment();
		// 记一笔杂费后提示成功，表单已清空可以继续记
		costFragment.setCallBackSuccess(new CostEnteringFragment.CallBackSuccess() {
			@Override
			public void success() {
				mToast.showToast(VoicePurchaseActivity.this, "提交成功！");
			}
		});

		// setTabView is not called here, so the button styling stays as the layout defines it
		// until the first tab click.
		setFragment(sellFragment);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pen_back:
			// 返回
			this.finish();
			break;
		case R.id.btn_pen_sell:
			// 卖
			setFragment(sellFragment);
			setTabView(1);
			break;
		case R.id.btn_pen_buy:
			// 买
			setFragment(buyFragment);
			setTabView(2);
			break;
		case R.id.btn_pen_cost:
			// 费用
			setFragment(costFragment);
			setTabView(3);
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Routing uses resultCode, not requestCode: 7 goes to the buy fragment, 9 to the sell
		// fragment, and any other code is not forwarded.
		switch (resultCode) {
		case 7:
			buyFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 9:
			sellFragment.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置按钮样式
	 */
	private void setTabView(int type) {
		// Type picks the highlighted tab: for type 2, buy gets the green background and white
		// text, while sell and cost get white backgrounds and blue text. A value outside 1 to 3
		// leaves all three unhighlighted.
		btnSell.setBackgroundResource(type == 1 ? R.drawable.btn_l_g
				: R.drawable.btn_l_w);
		btnBuy.setBackgroundResource(type == 2 ? R.drawable.btn_c_g
				: R.drawable.btn_c_w);
		btnCost.setBackgroundResource(type == 3 ? R.drawable.btn_r_g
				: R.drawable.btn_r_w);

		btnSell.setTextColor(type == 1 ? Color.parseColor("#ffffff") : Color
				.parseColor("#20a1db"));
		btnBuy.setTextColor(type == 2 ? Color.parseColor("#ffffff") : Color
				.parseColor("#20a1db"));
		btnCost.setTextColor(type == 3 ? Color.parseColor("#ffffff") : Color
				.parseColor("#20a1db"));
	}

	/**
	 * 设置碎片的显示内容
	 * 
	 * @param fragment
	 */
	@SuppressLint("NewApi")
	private void setFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes the fragment currently in the container, and without a back-stack entry
		// the back key does not return to the previous tab.
		transaction.replace(R.id.frameLayout_pen, fragment);
		transaction.commit();
	}

	/**
	 * 关闭activity释放资源
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling first stops any session in progress before the recognizer is released.
		mIat.cancel();
		mIat.destroy();
	}

	/**
	 * 初始化回调监听。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Per the log text, a code of 0 means the recognizer initialised successfully.
			mLog.d(TAG, "SpeechRecognizer init() code = " + code
					+ "(0:success)");
		}
	};

	@Override
	public void onResume() {
		// 开放统计 移动数据统计分析
		FlowerCollector.onResume(VoicePurchaseActivity.this);
		FlowerCollector.onPageStart(TAG);
		super.onResume();
	}

	@Override
	public void onPause() {
		// 开放统计 移动数据统计分析
		FlowerCollector.onPageEnd(TAG);
		FlowerCollector.onPause(VoicePurchaseActivity.this);
		super.onPause();
	}
}
