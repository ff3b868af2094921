/*
 * Main screen, a SlidingFragmentActivity with four bottom tabs. Each tab is backed by a fragment
 * created once in init and swapped into one frame by setFragment, while setTabView restyles the
 * bar. A plus icon shows an overlay with voice, pen and camera buttons, and the tabs stay disabled
 * until the overlay is closed. Results for the My tab are forwarded to myFragment, and result code
 * 35 restarts at MainActivity. On destroy, every shared singleton holding user, shop and ranking
 * data is cleared.
 */
package com.zenveria.android.vdj.activitys;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zenveria.android.vdj.MainActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activity.MainCountMoneyFragment;
import com.zenveria.android.vdj.activity.MainMyFragment;
import com.zenveria.android.vdj.activity.MainSeeGoodsFragment;
import com.zenveria.android.vdj.activity.PenPurchaseActivity;
import com.zenveria.android.vdj.activity.VoicePurchaseActivity;
import com.zenveria.android.vdj.beans.DebtTopfiveOweMe;
import com.zenveria.android.vdj.beans.DebtTopfiveOweOthers;
import com.zenveria.android.vdj.beans.ProfitTopfiveDay;
import com.zenveria.android.vdj.beans.ProfitTopfiveMonth;
import com.zenveria.android.vdj.beans.ProfitTopfiveWeek;
import com.zenveria.android.vdj.beans.ProfitTopfiveYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.beans.PurchaseTopthreeIn;
import com.zenveria.android.vdj.beans.PurchaseTopthreeOut;
import com.zenveria.android.vdj.beans.PurchaseTopthreeStock;
import com.zenveria.android.vdj.beans.ShopInfor;
import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.interfaces.OnChangeTabListener;
import com.zenveria.android.vdj.utils.mLog;

/**
 * 我的生意
 */
public class VdjMainA extends SlidingFragmentActivity implements View.OnClickListener, OnChangeTabListener {

	/** 主页各时段页面所用的管理器（support） */
	public static android.support.v4.app.FragmentManager fragmentManager;

	/**
	 * Bottom tab containers. setTabView disables the selected one, so tapping the current tab
	 * again does not redo the fragment replace.
	 */
	private LinearLayout llHomepage;
	private LinearLayout llSeeGoods;
	private LinearLayout llCountMoney;
	private LinearLayout llMy;
	private ImageView ivHomepage;
	private ImageView ivSeeGoods;
	private ImageView ivCountMoney;
	private ImageView ivMy;
	private TextView tvHomepage;
	private TextView tvSeeGoods;
	private TextView tvCountMoney;
	private TextView tvMy;
	/**
	 * Plus icon that shows llX and disables the tabs.
	 */
	private ImageView ivAdd;
	/**
	 * Closes llX and re-enables the tabs without opening anything.
	 */
	private ImageView ivX;
	private ImageView ivVoice;
	private ImageView ivPen;
	private ImageView ivCamera;

	/**
	 * Overlay with the voice, pen and camera buttons, shown by the plus icon.
	 */
	private LinearLayout llX;

	/**
	 * The four tab fragments are created once in init and reused on every switch, so each keeps
	 * its own fields between switches.
	 */
	private HomepageF homepageFragment;
	private MainSeeGoodsFragment seegoodsFragment;
	private MainCountMoneyFragment countmoneyFragment;
	private MainMyFragment myFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_vdj);
		// Kept static so other classes can reach this support manager, and each new instance
		// overwrites it. Tab switching does not use it, because setFragment goes through the
		// framework getFragmentManager.
		fragmentManager = getSupportFragmentManager();

		// Fragments must exist before init's setFragment call. setTabView is not called at start,
		// so the tab look comes from the layout and the homepage tab stays enabled.
		init();
	}

	/**
	 * 初始化业务
	 */
	private void init() {
		// 初始化碎片
		homepageFragment = new HomepageF();
		seegoodsFragment = new MainSeeGoodsFragment();
		countmoneyFragment = new MainCountMoneyFragment();
		myFragment = new MainMyFragment();
		// Only the count-money fragment gets this activity as its tab listener, and the callback
		// body is empty.
		countmoneyFragment.setOnChangeTabListener(this);

		// Views are looked up before the first fragment is shown, since the click handlers rely on
		// these fields.
		initViews();
		// 初始化赋值
		setFragment(homepageFragment);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		llHomepage = (LinearLayout) findViewById(R.id.ll_vdj_homepage);
		llSeeGoods = (LinearLayout) findViewById(R.id.ll_vdj_seegoods);
		llCountMoney = (LinearLayout) findViewById(R.id.ll_vdj_countmoney);
		llMy = (LinearLayout) findViewById(R.id.ll_vdj_my);
		llX = (LinearLayout) findViewById(R.id.ll_main_vdj_x);

		ivHomepage = (ImageView) findViewById(R.id.iv_vdj_zy);
		ivSeeGoods = (ImageView) findViewById(R.id.iv_vdj_ch);
		ivCountMoney = (ImageView) findViewById(R.id.iv_vdj_sq);
		ivMy = (ImageView) findViewById(R.id.iv_vdj_wd);
		ivAdd = (ImageView) findViewById(R.id.iv_vdj_j);
		tvHomepage = (TextView) findViewById(R.id.tv_vdj_zy);
		tvSeeGoods = (TextView) findViewById(R.id.tv_vdj_ch);
		tvCountMoney = (TextView) findViewById(R.id.tv_vdj_sq);
		tvMy = (TextView) findViewById(R.id.tv_vdj_wd);

		ivX = (ImageView) findViewById(R.id.iv_vdj_x);
		ivVoice = (ImageView) findViewById(R.id.iv_vdj_voice);
		ivPen = (ImageView) findViewById(R.id.iv_vdj_pen);
		ivCamera = (ImageView) findViewById(R.id.iv_vdj_camera);

		llHomepage.setOnClickListener(this);
		llSeeGoods.setOnClickListener(this);
		llCountMoney.setOnClickListener(this);
		llMy.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		ivX.setOnClickListener(this);
		ivVoice.setOnClickListener(this);
		ivPen.setOnClickListener(this);
		ivCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tab cases set the fragment and then restyle the bar. The remaining cases drive the plus
		// overlay.
		switch (v.getId()) {
		case R.id.ll_vdj_homepage:
			// 主页
			setFragment(homepageFragment);
			setTabView(1);
			break;
		case R.id.ll_vdj_seegoods:
			// 搜货源
			setFragment(seegoodsFragment);
			setTabView(2);
			break;
		case R.id.ll_vdj_countmoney:
			// 搜钱圈
			setFragment(countmoneyFragment);
			setTabView(3);
			break;
		case R.id.ll_vdj_my:
			// 我的
			setFragment(myFragment);
			setTabView(4);
			break;

		// 弹框效果
		case R.id.iv_vdj_j:
			// 点击加号
			llX.setVisibility(View.VISIBLE);
			// While the overlay is showing, the bottom tabs are disabled so the content cannot
			// change underneath it.
			setHomeEnabled(false);
			break;
		case R.id.iv_vdj_x:
			// 点击取消按钮
			llX.setVisibility(View.GONE);
			// This re-enables all four tabs, including the selected one that setTabView had
			// disabled.
			setHomeEnabled(true);
			break;
		case R.id.iv_vdj_voice:
			// 点击语音图标
			llX.setVisibility(View.GONE);
			setHomeEnabled(true);
			// The overlay is hidden before the new screen starts, so it is already closed when the
			// user comes back.
			startActivity(new Intent(this, VoicePurchaseActivity.class));
			break;
		case R.id.iv_vdj_pen:
			// 点击笔图标
			llX.setVisibility(View.GONE);
			setHomeEnabled(true);
			startActivity(new Intent(this, PenPurchaseActivity.class));
			break;
		// Unlike voice and pen, the camera button only closes the overlay and opens no screen.
		case R.id.iv_vdj_camera:
			// 点击镜头图标
			llX.setVisibility(View.GONE);
			setHomeEnabled(true);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置底部是否可用
	 */
	void setHomeEnabled(boolean enabled) {
		// This sets every tab to the same state and ignores which tab is selected.
		llHomepage.setEnabled(enabled);
		llSeeGoods.setEnabled(enabled);
		llCountMoney.setEnabled(enabled);
		llMy.setEnabled(enabled);
	}

	/**
	 * FRAGMENT回调函数，在FRAGMENT中回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are routed to myFragment by result code 5 or 6; 35 (a changed password) goes back
		// to the start. The second switch also routes by request code 3 or 4. A result that matches
		// both switches reaches myFragment twice.
		switch (resultCode) {
		case 5:
			// myFragment receives the request code, result code and data exactly as they arrived,
			// including a null data.
			myFragment.onActivityResult(requestCode, resultCode, data);
			break;

		case 6:
			myFragment.onActivityResult(requestCode, resultCode, data);
			break;

		case 35:
			// 密码已修改：回到启动页重新登录
			startActivity(new Intent(this, MainActivity.class));
			// finish leads to onDestroy, so this path also clears all cached user, shop and
			// ranking data.
			finish();
			break;

		default:
			break;
		}
		// This switch runs whatever the first one did, so a result code 35 with request code 3 or
		// 4 still reaches myFragment after finish has been called.
		switch (requestCode) {
		case 3:
			mLog.e("VdjMainActivity", "ACTIVITY_RESULT_HEADPHOTO");
			myFragment.onActivityResult(requestCode, resultCode, data);
			break;

		case 4:
			mLog.e("VdjMainActivity",
					"ACTIVITY_RESULT_HEADPHOTO_CROP_CONTENT");
			myFragment.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			break;
		}

	}

	/**
	 * 设置底部点击图标和文字颜色
	 */
	private void setTabView(int type) {
		// 设置是否可以点击
		llHomepage.setEnabled(type != 1 ? true : false);
		// type is 1 to 4 in tab order. For example, type 2 disables only llSeeGoods, shows vdj_hh
		// and the highlight color on its label, and resets the other three icons and labels. Any
		// other value enables every tab and highlights none.
		llSeeGoods.setEnabled(type != 2 ? true : false);
		llCountMoney.setEnabled(type != 3 ? true : false);
		llMy.setEnabled(type != 4 ? true : false);
		// 设置点击效果图标
		ivHomepage.setImageResource(type == 1 ? R.drawable.vdj_zz
				: R.drawable.vdj_z);
		ivSeeGoods.setImageResource(type == 2 ? R.drawable.vdj_hh
				: R.drawable.vdj_h);
		ivCountMoney.setImageResource(type == 3 ? R.drawable.vdj_qq
				: R.drawable.vdj_q);
		ivMy.setImageResource(type == 4 ? R.drawable.vdj_mm : R.drawable.vdj_m);
		// 设置文字颜色
		tvHomepage.setTextColor(type == 1 ? Color.parseColor("#20a1db") : Color
				.parseColor("#979796"));
		tvSeeGoods.setTextColor(type == 2 ? Color.parseColor("#20a1db") : Color
				.parseColor("#979796"));
		tvCountMoney.setTextColor(type == 3 ? Color.parseColor("#20a1db")
				: Color.parseColor("#979796"));
		tvMy.setTextColor(type == 4 ? Color.parseColor("#20a1db") : Color
				.parseColor("#979796"));
	}

	/**
	 * 设置碎片的显示内容
	 * 
	 * @param fragment
	 */
	@SuppressLint("NewApi")
	private void setFragment(Fragment fragment) {
		// Uses the framework fragment manager, so the tab fragments are android.app.Fragment
		// instances. commit schedules the replace rather than applying it at once.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment is in the frame. Nothing is added to the back stack,
		// so Back leaves the activity instead of returning to the previous tab.
		transaction.replace(R.id.frameLayout_vdj, fragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The singletons outlive this activity. Clearing them here stops a later session from
		// seeing this user's account, shop and ranking data.
		clearInfor();
	}

	/**
	 * 记账页切换选项卡（利润页为 true）；主页面不随之改变
	 */
	@Override
	public void onChangeTabCountmoney(boolean isCash) {
	}

	/**
	 * 清除单例模式保存的数据
	 */
	void clearInfor() {
		// Account singletons are emptied through clear(). The ranking lists below are set to null
		// instead, so their readers must accept a null list.
		UserBankInfo.getInstance().clear();
		UserInfor.getInstance().clear();
		ShopInfor.getInstance().clear();

		// 清空进货管理数据
		PurchaseTopthreeStock.getInstance().setStockTopthreeList(null);
		PurchaseTopthreeOut.getInstance().setOutTopthreeList(null);
		PurchaseTopthreeIn.getInstance().setInTopthreeList(null);

		// Stock is cleared for the day list only, while the in, out and profit lists are cleared
		// for day, week, month and year.
		PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
		PurchaseTopfiveOutYear.getInstance().setOutRankingList(null);
		PurchaseTopfiveOutWeek.getInstance().setOutRankingList(null);
		PurchaseTopfiveOutMonth.getInstance().setOutRankingList(null);
		PurchaseTopfiveOutDay.getInstance().setOutRankingList(null);
		PurchaseTopfiveInYear.getInstance().setInRankingList(null);
		PurchaseTopfiveInWeek.getInstance().setInRankingList(null);
		PurchaseTopfiveInMonth.getInstance().setInRankingList(null);
		PurchaseTopfiveInDay.getInstance().setInRankingList(null);
		// 利润
		ProfitTopfiveYear.getInstance().setInRankingList(null);
		ProfitTopfiveWeek.getInstance().setInRankingList(null);
		ProfitTopfiveMonth.getInstance().setInRankingList(null);
		ProfitTopfiveDay.getInstance().setInRankingList(null);
		// 账款
		DebtTopfiveOweOthers.getInstance().setInRankingList(null);
		DebtTopfiveOweMe.getInstance().setInRankingList(null);
	}
}
