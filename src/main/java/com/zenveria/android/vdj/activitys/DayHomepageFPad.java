/*
 * Shows today's profit for the current shop in a fragment and refreshes it on every resume.
 * onResume starts a worker thread that calls DataService.queryProfit with the user id and current
 * shop id from SharedPreferencesManager, then parses the JSON on that thread. The parsed values
 * are posted to the UI thread to fill the five text views. The onCreateView flag gates every view
 * update to the span between view creation and destruction, and profitRetried limits a status-99
 * retry to once per resume.
 */
package com.zenveria.android.vdj.activitys;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页   今日利润
 */
public class DayHomepageFPad extends Fragment{
	private static final String tag = "DayHomepageF";

	/**
	 * tvProfitI and tvProfitD show the integer and fractional parts of sale_profit separately,
	 * while tvIncome shows the profit field after a label string.
	 */
	private TextView tvProfitI,tvProfitD,tvShopname,tvIncome,tvTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fh_day, container, false);
		init(view);

		// Set only after init has bound the views, so worker callbacks never touch unbound
		// TextViews; onDestroyView clears it.
		onCreateView = true;
		return view;
	}

	private void init(View v){
		tvProfitI = (TextView) v.findViewById(R.id.tv_day_profit_integer);
		tvProfitD = (TextView) v.findViewById(R.id.tv_day_profit_decimals);
		tvShopname = (TextView) v.findViewById(R.id.tv_day_shopname);
		tvIncome = (TextView) v.findViewById(R.id.tv_day_income);
		tvTime = (TextView) v.findViewById(R.id.tv_day_time);
		
		v.findViewById(R.id.layout_day_record).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), GoodsEnteringDetailsActivity.class) 
				.putExtra("type", 2).putExtra("datatype", 1).putExtra("isEnter", false));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
	}

	private boolean onCreateView;
	/**
	 * Reset in onResume, so each resume allows exactly one status-99 retry.
	 */
	private volatile boolean profitRetried;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		profitRetried = false;
		queryProfit();
		MobclickAgent.onPageStart("今日利润");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("今日利润");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onCreateView = false;
	}


	private void queryProfit() {
		new Thread(new Runnable() {
			
			@Override @SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					String response = DataService.queryProfit(getActivity(), 
							SharedPreferencesManager.getInstance(getActivity()).getUserId(), "1",
							SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
					// On a null response or a destroyed view, the thread ends silently and the
					// previous texts stay.
					if(response != null && onCreateView){
						JSONObject result = new JSONObject(response);
						mLog.d(tag, "result:" + result.toString());
						String data = result.getString("data");
						switch (result.getInt("status")) {
						case 1:
							mLog.d(tag, "==queryProfit()==   success !");
							// The response is parsed a second time here; a null result means
							// status was not 1 or a field lookup failed.
							final String[] info = queryProfitResult(response);
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The flag is checked again because the view may be destroyed
									// between posting this runnable and running it.
									if(info != null && onCreateView){
										// The placeholder string from queryProfitResult means
										// profit was zero, so the icon is removed.
										if("今日暂无营业额".equals(info[0]))
											tvProfitI.setCompoundDrawables(null, null, null, null);
										else{
											Drawable d = getResources().getDrawable(R.drawable.money_org);
											// setCompoundDrawables draws with the drawable's own
											// bounds, so the bounds are set to its minimum size
											// first.
											d.setBounds(0, 0,
													d.getMinimumWidth(), d.getMinimumHeight());
											tvProfitI.setCompoundDrawables(d, null, null, null);
										}
										
										tvProfitI.setText(info[0]);
										tvProfitD.setText(info[1]);
										Util.setText(tvShopname, info[2], "");
										tvIncome.setText(getResources().getString(R.string.today_profit) + info[3]);
										tvTime.setText(info[4]);
									}
								}
							});
							break;
						case 0:
							mLog.d(tag, "==queryProfit()==   Error !" + data);
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								}
							});
							break;
						case 99:
							// Status 99 starts the whole query again on a new thread, once per
							// onResume.
							if (!profitRetried) {
								profitRetried = true;
								queryProfit();
							}
							break;

						default:
							break;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Fills a five-slot array: integer part, fractional part with its dot, shop name, profit text
	 * and date.
	 */
	private String[] queryProfitResult(String response) {
		try {
			JSONObject result = new JSONObject(response);
			if(result.getInt("status") == 1){
				JSONObject res = result.getJSONObject("data");
				String[] info = new String[5];

				String profit = res.getString("sale_profit");
				// Splits at the dot, and the fractional part keeps its dot: "12.5" gives index 2,
				// which is not below 3, so info[1] = substring(2,4) = ".5"; "12.50" gives index 2
				// < 3, so info[1] = ".50".
				if (profit.contains(".")) {
					int index = profit.indexOf(".");
					info[0] = profit.substring(0, index);
					if (index < profit.length() - 2) {
						info[1] = profit.substring(index);
					}else{
						info[1] = profit.substring(index, index + 2);
					}
				}else{
					// Without a dot, "0" becomes the placeholder with empty decimals and "15"
					// becomes "15" and ".00"; a non-numeric string throws NumberFormatException,
					// which escapes this catch and is caught in queryProfit.
					if(Double.parseDouble(profit)== 0){
						info[0] = "今日暂无营业额";
						info[1] = "";
					}else{
						info[0] = profit;
						info[1] = ".00";
					}
				}
				
				String incomeProfit = res.getString("profit");
				// Dotted values are kept as they are ("3.5" stays "3.5"), "0" becomes "0.00", and
				// "7" becomes "7.00".
				if(incomeProfit.contains(".")){
					info[3] = incomeProfit;
				}else{
					if(Double.parseDouble(incomeProfit)== 0){
						info[3] = "0.00";
					}else{
						info[3] = (incomeProfit + ".00");
					}
				}
				
				info[2] = res.getString("shopname");
				info[4] = res.getString("date");
				return info;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}
}
