/*
 * Hosts three stock views (in, out and stock), each a child fragment swapped into one container,
 * plus a day/week/month/year range selector. setFragment records the current tab, replaces the
 * container content and restyles the tab bar. A range tap stores code 1, 2, 3 or 5 in the static
 * RANKING_TIME_TYPE and calls initRankingTimeType on the in or out fragment; the stock tab gets no
 * such call. Page start and end are reported to MobclickAgent on resume and pause.
 */
package com.zenveria.android.vdj.activity;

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

@SuppressLint("NewApi")
public class MainSeeGoodsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so the selected range is class-wide and survives this fragment being recreated; year
	 * is code 5, not 4.
	 */
	public static int RANKING_TIME_TYPE = 1;
	private static final int SEEGOODS_OUT = 1, SEEGOODS_IN = 2, SEEGOODS_STOCK = 3;
	private TextView btnOut, btnIn, btnStock;
	private LinearLayout layoutDate, llOut, llIn, llStock;
	private ImageView ivIn, ivOut, ivStock;
	private TextView ivDay, ivWeek, ivMonth, ivYear;
	/**
	 * Tab shown by setFragment; it starts on the in tab and decides which child receives range
	 * changes.
	 */
	private int TYPE_TAB_SEEGOODS = SEEGOODS_IN;

	private SeegoodsOutFragment outFragment;
	private SeegoodsInFragment inFragment;
	private SeegoodsStockFragment stockFragment;


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seegoods, container, false);

		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("查货");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查货");
	}

	private void init(View view) {
		ivIn = (ImageView)view.findViewById(R.id.iv_fragment_seegoods_in);
		ivOut = (ImageView)view.findViewById(R.id.iv_fragment_seegoods_out);
		ivStock = (ImageView)view.findViewById(R.id.iv_fragment_seegoods_stock);

		btnOut = (TextView)view.findViewById(R.id.tv_fragment_seegoods_out);
		btnIn = (TextView)view.findViewById(R.id.tv_fragment_seegoods_in);
		btnStock = (TextView)view.findViewById(R.id.tv_fragment_seegoods_stock);

		ivDay = (TextView)view.findViewById(R.id.iv_fragment_seegoods_tab_day);
		ivWeek = (TextView)view.findViewById(R.id.iv_fragment_seegoods_tab_week);
		ivMonth = (TextView)view.findViewById(R.id.iv_fragment_seegoods_tab_month);
		ivYear = (TextView)view.findViewById(R.id.iv_fragment_seegoods_tab_year);

		layoutDate = (LinearLayout)view.findViewById(R.id.layout_fragment_seegoods_date);
		llIn = (LinearLayout)view.findViewById(R.id.ll_fragment_seegoods_in);
		llOut = (LinearLayout)view.findViewById(R.id.ll_fragment_seegoods_out);
		llStock = (LinearLayout)view.findViewById(R.id.ll_fragment_seegoods_stock);

		llIn.setOnClickListener(this);
		llOut.setOnClickListener(this);
		llStock.setOnClickListener(this);
		view.findViewById(R.id.ll_fragment_seegoods_tab_day).setOnClickListener(this);
		view.findViewById(R.id.ll_fragment_seegoods_tab_week).setOnClickListener(this);
		view.findViewById(R.id.ll_fragment_seegoods_tab_month).setOnClickListener(this);
		view.findViewById(R.id.ll_fragment_seegoods_tab_year).setOnClickListener(this);

		// New child instances are made on each view creation, so the first setFragment replaces
		// whatever the container held.
		outFragment = new SeegoodsOutFragment();
		inFragment = new SeegoodsInFragment();
		stockFragment = new SeegoodsStockFragment();
		setFragment(TYPE_TAB_SEEGOODS);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fragment_seegoods_in:
			setFragment(SEEGOODS_IN);
			break;
		case R.id.ll_fragment_seegoods_out:	
			setFragment(SEEGOODS_OUT);
			break;
		case R.id.ll_fragment_seegoods_stock:
			setFragment(SEEGOODS_STOCK);
			break;
		case R.id.ll_fragment_seegoods_tab_day:
			// Tapping the range already selected does nothing, so the current child is not called
			// again.
			if(RANKING_TIME_TYPE!=1){
				initRankingTimeType(1);
			}
			break;
		case R.id.ll_fragment_seegoods_tab_week:
			if(RANKING_TIME_TYPE!=2){
				initRankingTimeType(2);
			}
			break;
		case R.id.ll_fragment_seegoods_tab_month:
			if(RANKING_TIME_TYPE!=3){
				initRankingTimeType(3);
			}
			break;
		case R.id.ll_fragment_seegoods_tab_year:
			if(RANKING_TIME_TYPE!=5){
				initRankingTimeType(5);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the new range before clearTabView and the child call so both read the updated value;
	 * only the out and in tabs are notified.
	 */
	private void initRankingTimeType(int TIME_TYPE){
		RANKING_TIME_TYPE=TIME_TYPE;
		clearTabView();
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
	private void clearTabView() {
		ivDay.setVisibility(View.INVISIBLE);
		ivWeek.setVisibility(View.INVISIBLE);
		ivMonth.setVisibility(View.INVISIBLE);
		ivYear.setVisibility(View.INVISIBLE);

		// Exactly one indicator becomes visible for codes 1, 2, 3 and 5; any other value leaves
		// all four hidden.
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
	 * The selected tab gets a white background with blue text and the highlighted icon, and the
	 * others get the reverse; on the stock tab the date bar turns grey and becomes INVISIBLE,
	 * which keeps its space.
	 */
	void changeTabViewTextColor(int TYPE){
		ivIn.setImageResource(TYPE==SEEGOODS_IN?R.drawable.jinhuo_hb:R.drawable.jinhuo_hw);
		ivOut.setImageResource(TYPE==SEEGOODS_OUT?R.drawable.chuhuo_hb:R.drawable.chuhuo_hw);
		ivStock.setImageResource(TYPE==SEEGOODS_STOCK?R.drawable.kucun_hb:R.drawable.kucun_hw);

		btnOut.setTextColor(getResources().getColor(TYPE==SEEGOODS_OUT?R.color.major_blue:R.color.white));
		btnIn.setTextColor(getResources().getColor(TYPE==SEEGOODS_IN?R.color.major_blue:R.color.white));
		layoutDate.setBackgroundColor(getResources().getColor(TYPE==SEEGOODS_STOCK?R.color.major_grey:R.color.white));

		llIn.setBackgroundColor(getResources().getColor(TYPE==SEEGOODS_IN?R.color.white:R.color.major_blue));
		llOut.setBackgroundColor(getResources().getColor(TYPE==SEEGOODS_OUT?R.color.white:R.color.major_blue));
		llStock.setBackgroundColor(getResources().getColor(TYPE==SEEGOODS_STOCK?R.color.white:R.color.major_blue));
		btnStock.setTextColor(getResources().getColor(TYPE==SEEGOODS_STOCK?R.color.major_blue:R.color.white));


		layoutDate.setVisibility(TYPE==SEEGOODS_STOCK?View.INVISIBLE:View.VISIBLE);
	}

	@SuppressLint("NewApi")
	private void setFragment(int TYPE){
		// Recorded first, so a later range tap goes to this tab.
		TYPE_TAB_SEEGOODS = TYPE;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Uses the activity's fragment manager; any type other than out or in shows the stock
		// fragment. commit is asynchronous, so the child appears after this method returns.
		transaction.replace(R.id.fl_fragment_seegoods , TYPE==SEEGOODS_OUT?outFragment:TYPE==SEEGOODS_IN?inFragment:stockFragment);
		transaction.commit();
		changeTabViewTextColor(TYPE);
	}

}
