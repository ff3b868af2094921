/*
 * Builds the home screen: a ring progress showing profit, a three-row ranking card that cycles
 * through three ranking types, and buttons that open the search and calendar screens. onCreateView
 * inflates the layout and init wires the views, then starts the profit query and the first ranking
 * display. showTopthree reads a per-type singleton list; when that list is null it starts
 * queryTopthree on a worker thread, which on status 1 calls showTopthree again on the UI thread.
 * The onCreateView flag is set when the view is created and cleared in onDestroyView, and both
 * worker threads check it before touching the activity.
 */
package com.zenveria.android.vdj.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.PurchaseRanking;
import com.zenveria.android.vdj.beans.PurchaseTopthreeIn;
import com.zenveria.android.vdj.beans.PurchaseTopthreeOut;
import com.zenveria.android.vdj.beans.PurchaseTopthreeStock;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.RoundProgressBar;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainHomepageFragment extends Fragment implements OnClickListener {
	
	/**
	 * Log tag shared by both query threads.
	 */
	private static final String tag = "HomepageFragment";
	
	/**
	 * Labelled and reset to 0 in init, then updated only from the profit query's UI-thread
	 * callback.
	 */
	private RoundProgressBar rp;
	/**
	 * The whole card is the click target that cycles the type, and also the view that showTopthree
	 * flips.
	 */
	private LinearLayout llTopthree;
	private ImageView ivTopthreeTab;
	private TextView tvTopthreeTab;
	/**
	 * Row n of the card shows list entry n-1, so the rows follow the order of the cached list.
	 */
	private TextView tvTopthreeName1, tvTopthreeName2, tvTopthreeName3;
	private TextView tvTopthreeProportion1, tvTopthreeProportion2, tvTopthreeProportion3;
	private TextView tvTopthreeMoney1, tvTopthreeMoney2, tvTopthreeMoney3;
	private ImageView ivCalendar;
	private LinearLayout llSearch;
	
	// 1: stock, 2: in, 3: out
	private int TOP_THREE_TYPE = 1;
	
	//防止在Activity早已退回是做了网络连接操作，造成leak
	private boolean onCreateView;

	/**
	 * The flag is set before init runs, so the threads that init starts see true until
	 * onDestroyView clears it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		onCreateView = true;
		View view = inflater.inflate(R.layout.fragment_homepage, container, false);
		init(view);
		return view;
	}

	/**
	 * Every view field must be assigned before the last two calls, because showTopthree writes to
	 * the rows synchronously.
	 */
	private void init(View view) {
		rp = (RoundProgressBar) view.findViewById(R.id.rp_fragment_homep_round_progress);
		rp.setText("今日利润");
		rp.setProgress(0.0F);
		
		llTopthree = (LinearLayout) view.findViewById(R.id.ll_home_topthree);
		ivTopthreeTab = (ImageView) view.findViewById(R.id.iv_home_topthree);
		tvTopthreeTab = (TextView) view.findViewById(R.id.tv_home_topthree);
		tvTopthreeName1 = (TextView) view.findViewById(R.id.tv_home_name1);
		tvTopthreeProportion1 = (TextView) view.findViewById(R.id.tv_home_b1);
		tvTopthreeMoney1 = (TextView) view.findViewById(R.id.tv_home_money1);
		tvTopthreeName2 = (TextView) view.findViewById(R.id.tv_home_name2);
		tvTopthreeProportion2 = (TextView) view.findViewById(R.id.tv_home_b2);
		tvTopthreeMoney2 = (TextView) view.findViewById(R.id.tv_home_money2);
		tvTopthreeName3 = (TextView) view.findViewById(R.id.tv_home_name3);
		tvTopthreeProportion3 = (TextView) view.findViewById(R.id.tv_home_b3);
		tvTopthreeMoney3 = (TextView) view.findViewById(R.id.tv_home_money3);
		
		ivCalendar = (ImageView) view.findViewById(R.id.iv_homepage_calendar);
		llSearch = (LinearLayout) view.findViewById(R.id.ll_homepage_search);
		
		llTopthree.setOnClickListener(this);
		ivCalendar.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		
		queryProfit();
		showTopthree();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through and do nothing.
		switch (v.getId()) {
		case R.id.ll_homepage_search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.iv_homepage_calendar:
			startActivity(new Intent(getActivity(), CalendarActivity.class));
			break;
		case R.id.ll_home_topthree://循环显示 三甲榜 类型在 进货，滞销，宝贝榜 中切换
			// Trace: starting at 1, taps give 2, then 3, then 1 again. A value outside 1–3 matches
			// no case and stays unchanged.
			switch (TOP_THREE_TYPE) {
			case 2:
				TOP_THREE_TYPE = 3;
				break;
			case 3:
				TOP_THREE_TYPE = 1;
				break;
			case 1:
				TOP_THREE_TYPE = 2;
				break;
			}
			showTopthree();
			break;
		}
	}
	
	/**
	 * Redraws the card for the current TOP_THREE_TYPE from its cached list. If the list is not
	 * loaded yet, it fetches the list and leaves the rows blank until the fetch calls back here.
	 */
	void showTopthree() {
		// The flip starts on every call, including calls that only begin a fetch.
		rotateyAnimRun(llTopthree);
		switch (TOP_THREE_TYPE) {
		case 2:
			// Clearing first keeps stale rows from the previous type: a list of two entries leaves
			// row 3 blank instead of showing the old third entry.
			setViewTopthreeNUll();
			tvTopthreeTab.setText(getString(R.string.top_three_in));
			tvTopthreeTab.setTextColor(Color.parseColor("#e50011"));
			ivTopthreeTab.setImageResource(R.drawable.r_in);
			
			List<PurchaseRanking> inTopthreeList = PurchaseTopthreeIn.getInstance().getInTopthreeList();
			// Only null starts a fetch. A non-null empty list leaves all three rows blank without
			// querying.
			if (inTopthreeList == null) {
				queryTopthree(TOP_THREE_TYPE, "3");
				return;
			}
			
			// Each size check guards its get index, so lists shorter than three never throw.
			if (inTopthreeList.size() >= 1) {
				PurchaseRanking top = inTopthreeList.get(0);
				// Concatenating with "" turns the value into a string; a null name shows as the
				// text null.
				tvTopthreeName1.setText(top.getGoodsname() + "");
				tvTopthreeProportion1.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney1.setText(top.getG_moneyD1() + "");
			}
			if (inTopthreeList.size() >= 2) {
				PurchaseRanking top = inTopthreeList.get(1);
				tvTopthreeName2.setText(top.getGoodsname() + "");
				tvTopthreeProportion2.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney2.setText(top.getG_moneyD1() + "");
			}
			if (inTopthreeList.size() >= 3) {
				PurchaseRanking top = inTopthreeList.get(2);
				tvTopthreeName3.setText(top.getGoodsname() + "");
				tvTopthreeProportion3.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney3.setText(top.getG_moneyD1() + "");
			}
			break;
		// Same steps as case 2, using the out list, its colour and its icon.
		case 3:
			setViewTopthreeNUll();
			tvTopthreeTab.setText(getString(R.string.top_three_out));
			tvTopthreeTab.setTextColor(Color.parseColor("#f39700"));
			ivTopthreeTab.setImageResource(R.drawable.r_out);
			
			List<PurchaseRanking> outTopthreeList = PurchaseTopthreeOut.getInstance().getOutTopthreeList();
			if (outTopthreeList == null) {
				queryTopthree(TOP_THREE_TYPE, "3");
				return;
			}
			
			if (outTopthreeList.size() >= 1) {
				PurchaseRanking top = outTopthreeList.get(0);
				tvTopthreeName1.setText(top.getGoodsname() + "");
				tvTopthreeProportion1.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney1.setText(top.getG_moneyD1() + "");
			}
			if (outTopthreeList.size() >= 2) {
				PurchaseRanking top = outTopthreeList.get(1);
				tvTopthreeName2.setText(top.getGoodsname() + "");
				tvTopthreeProportion2.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney2.setText(top.getG_moneyD1() + "");
			}
			if (outTopthreeList.size() >= 3) {
				PurchaseRanking top = outTopthreeList.get(2);
				tvTopthreeName3.setText(top.getGoodsname() + "");
				tvTopthreeProportion3.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney3.setText(top.getG_moneyD1() + "");
			}
			break;
		// Same steps again for the stock list, which is the type shown first.
		case 1:
			setViewTopthreeNUll();
			tvTopthreeTab.setText(getString(R.string.top_three_stock));
			tvTopthreeTab.setTextColor(Color.parseColor("#00a0e8"));
			ivTopthreeTab.setImageResource(R.drawable.r_stock);
			
			List<PurchaseRanking> stockTopthreeList = PurchaseTopthreeStock.getInstance().getStockTopthreeList();
			if (stockTopthreeList == null) {
				queryTopthree(TOP_THREE_TYPE, "3");
				return;
			}
			
			if (stockTopthreeList.size() >= 1) {
				PurchaseRanking top = stockTopthreeList.get(0);
				tvTopthreeName1.setText(top.getGoodsname() + "");
				tvTopthreeProportion1.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney1.setText(top.getG_moneyD1() + "");
			}
			if (stockTopthreeList.size() >= 2) {
				PurchaseRanking top = stockTopthreeList.get(1);
				tvTopthreeName2.setText(top.getGoodsname() + "");
				tvTopthreeProportion2.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney2.setText(top.getG_moneyD1() + "");
			}
			if (stockTopthreeList.size() >= 3) {
				PurchaseRanking top = stockTopthreeList.get(2);
				tvTopthreeName3.setText(top.getGoodsname() + "");
				tvTopthreeProportion3.setText(top.getProportionDecimals() + "%");
				tvTopthreeMoney3.setText(top.getG_moneyD1() + "");
			}
			break;
		}
	}
	
	/**
	 * rotationX goes 0→90→0 over 500 ms, so the card is edge-on at 250 ms and flat again at the
	 * end.
	 */
	public void rotateyAnimRun(View view) {
		ObjectAnimator.ofFloat(view, "rotationX", 0.0F, 90.0F, 0.0F)
				.setDuration(500).start();
	}
	
	//用于切换显示的信息时，先情况界面原有的数据
	private void setViewTopthreeNUll() {
		tvTopthreeName1.setText("");
		tvTopthreeProportion1.setText("");
		tvTopthreeMoney1.setText("");
		tvTopthreeName2.setText("");
		tvTopthreeProportion2.setText("");
		tvTopthreeMoney2.setText("");
		tvTopthreeName3.setText("");
		tvTopthreeProportion3.setText("");
		tvTopthreeMoney3.setText("");
	}
	
	/**
	 * 查询三甲榜
	 */
	private void queryTopthree(final int type, final String limit) {
		// The request runs on a new thread because Android forbids network calls on the main
		// thread.
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				// Both bounds are calendar dates: end_time is today and start_time is 604800000 ms
				// (7 × 24 × 3600 × 1000) earlier, so a query made on the 8th spans the 1st to the
				// 8th.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				long now = new Date().getTime();
				String end_time = sdf.format(now);
				// one week back
				String start_time = sdf.format(now - 604800000L);
				// Sends the user id, the row limit, the ranking type, a fixed 0 and the date
				// range.
				String r = Http.queryRankingPurchase(
						UserInfor.getInstance().getId(),
						limit, type, 0, start_time, end_time);
				// A null response ends the thread without any message.
				if (r != null) {
					// Stops if the view was destroyed while the request was in flight.
					if (!onCreateView) {
						return;
					}
					// getActivity returns null once the fragment is detached. Capturing it in a
					// final local gives the UI runnables the same instance that was checked.
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					try {
						JSONObject json = new JSONObject(r);
						int status = json.getInt("status");
						// Status 0 carries an error text in data, which is shown as a toast. Any
						// status other than 0 or 1 is ignored.
						switch (status) {
						case 0:
							final String data = json.getString("data");
							mLog.d(tag, "==queryTopthree()==   Error !" + data);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(activity, data);
								}
							});
							break;
						case 1:
							mLog.d(tag, "==queryTopthree()==   Success !");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Reads TOP_THREE_TYPE again, so if the user tapped meanwhile,
									// the current type is redrawn, not the queried one.
									showTopthree();
								}
							});
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Fetches profit for the current user on a worker thread and updates the ring on the UI
	 * thread; it uses the same destroyed-view and detached-activity checks as queryTopthree.
	 */
	private void queryProfit() {
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				String r = Http.queryProfit(UserInfor.getInstance().getId(), "1");
				if (r != null) {
					if (!onCreateView) {
						return;
					}
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					try {
						JSONObject json = new JSONObject(r);
						mLog.d(tag,"result:"+json.toString());
						// data is read before status, so a response without data throws here and
						// is caught below, whatever its status.
						final String data = json.getString("data");
						int status = json.getInt("status");
						switch (status) {
						case 0:
							mLog.d(tag, "==queryProfit()==   Error !" + data);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(activity, data);
								}
							});
							break;
						case 1:
							// The ring is touched only inside runOnUiThread, because views may
							// only change on the UI thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									float pro = 0.0f;
									
									rp.setProgress(pro);
									mLog.d(tag, "==queryProfit()==   "+ pro);
								}
							});
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared after super, so any query thread that finishes later returns before doing UI
		// work.
		onCreateView = false;
	}
	
}
