/*
 * Shows a three-tab goods panel (outgoing, incoming, stock) that swaps one child fragment into a
 * single container, with a day/week/month/year period selector. init looks up the views, routes
 * their clicks to onClick, creates the three child fragments once, and shows the tab held in
 * TYPE_TAB_SEEGOODS. A tab click goes to setFragment, which records the tab, replaces the
 * container and restyles the tab bar. A period click goes to initRankingTimeType, which stores the
 * period in the static RANKING_TIME_TYPE, moves the marker and asks the current outgoing or
 * incoming page to reload. Because the period is static, it outlives this fragment, so a recreated
 * panel shows the last chosen period.
 */
package com.zenveria.android.vdj.pad;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activity.MainSeeGoodsFragment;
import com.zenveria.android.vdj.activity.SeegoodsInFragment;
import com.zenveria.android.vdj.activity.SeegoodsOutFragment;
import com.zenveria.android.vdj.activity.SeegoodsStockFragment;

/**
 * 主页 - 查货
 */
@SuppressLint("NewApi")
public class MainSeeGoodsFragmentPad extends Fragment implements View.OnClickListener {
	/**
	 * Tab codes are stored in TYPE_TAB_SEEGOODS and passed to setFragment, which treats any value
	 * other than 1 or 2 as the stock tab.
	 */
	private static final int SEEGOODS_IN = 2;
	private static final int SEEGOODS_OUT = 1;
	private static final int SEEGOODS_STOCK = 3;
	/**
	 * Period code shared by every instance: 1 day, 2 week, 3 month, 5 year; clearTabView maps it
	 * to the visible marker.
	 */
	public static int RANKING_TIME_TYPE = 1;

	private SeegoodsOutFragment outFragment;
	private SeegoodsInFragment inFragment;
	private SeegoodsStockFragment stockFragment;
	/**
	 * Starts at 2, so the incoming page is shown first.
	 */
	private int TYPE_TAB_SEEGOODS = 2;// 当前选项卡（1:出货/2:入货/3:库存分析）
	private ImageView ivIn, ivOut, ivStock;
	private TextView btnOut, btnIn, btnStock;
	private TextView ivDay, ivWeek, ivMonth, ivYear;
	private LinearLayout layoutDate;
	private LinearLayout llIn, llOut, llStock;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_seegoods_pad, container, false);
		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing: this start pairs with onPageEnd in onPause, so time between resume
		// and pause counts for this page.
		MobclickAgent.onPageStart("查货");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查货");
	}

	private void init(View view) {
		ivIn = (ImageView) view.findViewById(R.id.iv_fragment_seegoods_in);
		ivOut = (ImageView) view.findViewById(R.id.iv_fragment_seegoods_out);
		ivStock = (ImageView) view.findViewById(R.id.iv_fragment_seegoods_stock);

		btnOut = (TextView) view.findViewById(R.id.tv_fragment_seegoods_out);
		btnIn = (TextView) view.findViewById(R.id.tv_fragment_seegoods_in);
		btnStock = (TextView) view.findViewById(R.id.tv_fragment_seegoods_stock);

		ivDay = (TextView) view.findViewById(R.id.iv_fragment_seegoods_tab_day);
		ivWeek = (TextView) view.findViewById(R.id.iv_fragment_seegoods_tab_week);
		ivMonth = (TextView) view.findViewById(R.id.iv_fragment_seegoods_tab_month);
		ivYear = (TextView) view.findViewById(R.id.iv_fragment_seegoods_tab_year);

		layoutDate = (LinearLayout) view.findViewById(R.id.layout_fragment_seegoods_date);

		llIn = (LinearLayout) view.findViewById(R.id.ll_fragment_seegoods_in);
		llOut = (LinearLayout) view.findViewById(R.id.ll_fragment_seegoods_out);
		llStock = (LinearLayout) view.findViewById(R.id.ll_fragment_seegoods_stock);
		llIn.setOnClickListener(this);
		llOut.setOnClickListener(this);
		llStock.setOnClickListener(this);

		view.findViewById(R.id.ll_fragment_seegoods_tab_day).setOnClickListener(this);
		view.findViewById(R.id.ll_fragment_seegoods_tab_week).setOnClickListener(this);
		view.findViewById(R.id.ll_fragment_seegoods_tab_month).setOnClickListener(this);
		view.findViewById(R.id.ll_fragment_seegoods_tab_year).setOnClickListener(this);

		// Each child is created once per view and reused, so switching back to a tab shows the
		// same instance instead of a new one.
		outFragment = new SeegoodsOutFragment();
		inFragment = new SeegoodsInFragment();
		stockFragment = new SeegoodsStockFragment();
		// Must run after every view above is found, because setFragment restyles them;
		// clearTabView then marks the static period, which may remain from an earlier instance.
		setFragment(TYPE_TAB_SEEGOODS);
		clearTabView();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.ll_fragment_seegoods_in:// 入货

				setFragment(SEEGOODS_IN);
				break;
			case R.id.ll_fragment_seegoods_out:// 出货
				setFragment(SEEGOODS_OUT);
				break;
			case R.id.ll_fragment_seegoods_stock:// 库存分析
				setFragment(SEEGOODS_STOCK);
				break;
			// A click on the period already selected is ignored, so the page is not reloaded for
			// it.
			case R.id.ll_fragment_seegoods_tab_day:
				if (RANKING_TIME_TYPE != 1) {
					initRankingTimeType(1);
				}
				break;
			case R.id.ll_fragment_seegoods_tab_week:
				if (RANKING_TIME_TYPE != 2) {
					initRankingTimeType(2);
				}
				break;
			case R.id.ll_fragment_seegoods_tab_month:
				if (RANKING_TIME_TYPE != 3) {
					initRankingTimeType(3);
				}
				break;
			case R.id.ll_fragment_seegoods_tab_year:
				// Year uses code 5, not 4, matching case 5 in clearTabView.
				if (RANKING_TIME_TYPE != 5) {
					initRankingTimeType(5);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 初始化排行榜时间类型（1:当天/2:当周/3:当月/5:当年）
	 */
	private void initRankingTimeType(int TIME_TYPE) {

		// Set the static value before clearTabView, which reads it to choose the visible marker; the
		// ranking pages read MainSeeGoodsFragment's, so that one is set too.
		RANKING_TIME_TYPE = MainSeeGoodsFragment.RANKING_TIME_TYPE = TIME_TYPE;
		clearTabView();

		// Only the outgoing and incoming pages reload; on the stock tab the date bar is hidden by
		// changeTabViewTextColor and nothing is called here.
		switch (TYPE_TAB_SEEGOODS) {

			case SEEGOODS_OUT:

				outFragment.initRankingTimeType();
				break;

			case SEEGOODS_IN:

				inFragment.initRankingTimeType();
				break;

			default:
				break;
		}

	}

	/**
	 * 
	 * @Title: clearTabView
	 * @Description: 清空选项卡的状态
	 */
	private void clearTabView() {

		// All four markers are hidden first, so at most one stays visible; a code outside 1, 2, 3,
		// 5 leaves all of them hidden.
		ivDay.setVisibility(View.INVISIBLE);
		ivWeek.setVisibility(View.INVISIBLE);
		ivMonth.setVisibility(View.INVISIBLE);
		ivYear.setVisibility(View.INVISIBLE);

		switch (RANKING_TIME_TYPE) {

			case 1:

				ivDay.setVisibility(View.VISIBLE);
				break;

			case 2:

				ivWeek.setVisibility(View.VISIBLE);
				break;

			case 3:

				ivMonth.setVisibility(View.VISIBLE);
				break;

			case 5:

				ivYear.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	/**
	 * The selected tab gets its _hb icon, blue text and white background; the other two get _hw
	 * icons, white text and blue backgrounds.
	 */
	void changeTabViewTextColor(int TYPE) {

		ivIn.setImageResource(TYPE == SEEGOODS_IN ? R.drawable.jinhuo_hb : R.drawable.jinhuo_hw);
		ivOut.setImageResource(TYPE == SEEGOODS_OUT ? R.drawable.chuhuo_hb : R.drawable.chuhuo_hw);
		ivStock.setImageResource(TYPE == SEEGOODS_STOCK ? R.drawable.kucun_hb : R.drawable.kucun_hw);

		btnOut.setTextColor(getResources().getColor(TYPE == SEEGOODS_OUT ? R.color.major_blue : R.color.white));
		btnIn.setTextColor(getResources().getColor(TYPE == SEEGOODS_IN ? R.color.major_blue : R.color.white));
		// On the stock tab the date bar turns grey and INVISIBLE, which keeps its space in the
		// layout; on the other tabs it is white and visible.
		layoutDate.setBackgroundColor(getResources().getColor(TYPE == SEEGOODS_STOCK ? R.color.major_grey : R.color.white));
		llIn.setBackgroundColor(getResources().getColor(TYPE == SEEGOODS_IN ? R.color.white : R.color.major_blue));
		llOut.setBackgroundColor(getResources().getColor(TYPE == SEEGOODS_OUT ? R.color.white : R.color.major_blue));
		llStock.setBackgroundColor(getResources().getColor(TYPE == SEEGOODS_STOCK ? R.color.white : R.color.major_blue));
		btnStock.setTextColor(getResources().getColor(TYPE == SEEGOODS_STOCK ? R.color.major_blue : R.color.white));
		layoutDate.setVisibility(TYPE == SEEGOODS_STOCK ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * 
	 * @Title: setFragment
	 * @Description:设置要显示的Fragment（1:出货/2:入货/3:库存分析）
	 */
	@SuppressLint("NewApi")
	private void setFragment(int TYPE) {
		// Recorded before the transaction so that a later period click reaches the page that is
		// now shown.
		TYPE_TAB_SEEGOODS = TYPE;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Nested choice: 1 selects outgoing, 2 selects incoming, and anything else selects stock.
		transaction.replace(R.id.fl_fragment_seegoods, TYPE == SEEGOODS_OUT ? outFragment
				: TYPE == SEEGOODS_IN ? inFragment : stockFragment);
		// commit schedules the replacement to run later on the main thread, while the restyling
		// below happens at once.
		transaction.commit();
		changeTabViewTextColor(TYPE);
	}

}
