/*
 * Shows the current year's profit for the selected shop. On each resume a worker thread calls
 * DataService.queryProfit with type "5" and the stored user and shop ids. It parses the JSON reply
 * into a WeekProfit and posts the texts and graph columns to the views on the UI thread. The
 * onCreateView flag keeps replies from touching views that are gone, and profitRetried allows one
 * new query per resume when the status is 99. setColumnInfo replays the columns through the
 * handler in growing prefixes, so the graph fills in step by step.
 */
package com.zenveria.android.vdj.pad;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activitys.GoodsEnteringDetailsActivity;
import com.zenveria.android.vdj.beans.WeekProfit;
import com.zenveria.android.vdj.customs.HillGraphView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本年利润
 * 
 */
public class YearHomepageFPad extends Fragment {
	private static final String tag = "YearHomepageF";
	private HillGraphView hillGraphView;
	/**
	 * Sale amounts per column from the last reply that parsed; read by the UI runnable, the
	 * handler and setColumnInfo.
	 */
	float[] columnInfo;
	/**
	 * Largest absolute column value, passed to the graph as its Y scale; it is only raised, so it
	 * holds the largest magnitude from every reply this instance has handled.
	 */
	float maxAxisValueY = 0;
	private TextView tvProfitI, tvProfitD, tvShopname, tvIncome, tvTime;
	/**
	 * Set true when the view is created and false in onDestroyView; a result that arrives after the
	 * view is gone is dropped.
	 */
	private boolean onCreateView;
	/**
	 * Volatile because onResume clears it on the main thread while worker threads read and set it.
	 */
	private volatile boolean profitRetried;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fh_year, container, false);
		init(v);
		onCreateView = true;
		return v;
	}

	private void init(View v) {
		hillGraphView = (HillGraphView) v.findViewById(R.id.hillview_year);
		tvProfitI = (TextView) v.findViewById(R.id.tv_year_integer);
		tvProfitD = (TextView) v.findViewById(R.id.tv_year_decimals);
		tvShopname = (TextView) v.findViewById(R.id.tv_year_shopname);
		tvIncome = (TextView) v.findViewById(R.id.tv_year_income);
		tvTime = (TextView) v.findViewById(R.id.tv_year_time);
		// 销售记录
		v.findViewById(R.id.layout_year_record).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								GoodsEnteringDetailsActivity.class)
								.putExtra("type", 2)
								.putExtra("datatype", 5)
								.putExtra("isEnter", false));
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before querying so that each resume gets its own single retry on status 99.
		profitRetried = false;
		queryProfit();
		MobclickAgent.onPageStart("本年利润");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("本年利润");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onCreateView = false;
	}

	private void queryProfit() {
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					String result = DataService.queryProfit(getActivity(),
							SharedPreferencesManager.getInstance(getActivity())
									.getUserId(), "5", SharedPreferencesManager
									.getInstance(getActivity()).getShopIdNow());
					// A null result or a destroyed view ends the thread quietly.
					if (result == null || !onCreateView)
						return;
					JSONObject obj = new JSONObject(result);
					mLog.d(tag, "result:" + obj.toString());
					String data = obj.getString("data");
					switch (obj.getInt("status")) {
					case 1:
						mLog.d(tag, "==queryProfit()==   success !");
						// The whole reply is parsed again here; null comes back when the status is
						// not 1 or a field is missing.
						final WeekProfit weekProfit = queryProfitResult(result);
						if (weekProfit == null)
							break;
						columnInfo = weekProfit.getProfit();
						// Example: columns {-300, 120} with a previous maximum of 200 raise
						// maxAxisValueY to 300.
						for (int i = 0; i < columnInfo.length; i++) {
							if (Math.abs(columnInfo[i]) > maxAxisValueY)
								maxAxisValueY = Math.abs(columnInfo[i]);
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Checked again because the view can be destroyed between posting
								// this runnable and running it.
								if (!onCreateView) return;//视图已销毁
								Util.setText(tvShopname,
										weekProfit.getShopname(), "");
								tvIncome.setText(getResources().getString(
										R.string.year_profit)
										+ weekProfit.getIncome());
								tvTime.setText(weekProfit.getTime());
								tvProfitI.setText(weekProfit.getProfitI());
								tvProfitD.setText(weekProfit.getProfitD());
								hillGraphView.setColumnInfo(columnInfo,maxAxisValueY);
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
					// Status 99 starts a fresh query, once per onResume.
					case 99:// 重新请求
						// The flag is set before the call, so a second 99 from the new query stops
						// there.
						if (!profitRetried) {
							profitRetried = true;
							queryProfit();
						}
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	// 本年利润结果处理
	private WeekProfit queryProfitResult(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			if (jObj.getInt("status") == 1) {
				JSONObject obj = jObj.getJSONObject("data");
				WeekProfit weekProfit = new WeekProfit();
				// Field mapping: year_profit becomes income, year_amount becomes profitC, and year
				// becomes time.
				weekProfit.setIncome(obj.getString("year_profit"));
				weekProfit.setProfitC(obj.getString("year_amount"));
				weekProfit.setShopname(obj.getString("shopname"));
				weekProfit.setTime(obj.getString("year"));
				JSONArray detail = obj.getJSONArray("detail");
				// One float per detail entry, kept in array order; an empty detail array gives an
				// empty column array.
				float[] flo = new float[detail.length()];
				for (int i = 0; i < detail.length(); i++) {
					flo[i] = (float) detail.getJSONObject(i).getDouble(
							"sale_amount");
				}
				weekProfit.setProfit(flo);
				return weekProfit;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int arg = msg.arg1;
			// arg is the number of leading columns to draw, and only 2 through columnInfo.length
			// are accepted. For example, with 5 columns and arg 3, the first three are drawn.
			if (arg > columnInfo.length || arg <= 1)
				return;
			float[] flo = new float[arg];
			for (int i = 0; i < flo.length; i++) {
				flo[i] = columnInfo[i];
			}
			hillGraphView.setColumnInfo(flo,maxAxisValueY);
		}
	};

	public void setColumnInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (null == columnInfo)
					return;
				// Messages carry counts 2 through length, with a sleep of 500/(length-1) ms
				// (integer division) between them, so the graph fills in over about half a second.
				// Example: 5 columns give 125 ms steps. With fewer than 2 columns the loop does
				// not run, so the division is never reached.
				for (int i = 1; i < columnInfo.length; i++) {
					Message obtainMessage = handler.obtainMessage();
					obtainMessage.arg1 = i + 1;
					handler.sendMessage(obtainMessage);

					try {
						Thread.sleep(500 / (columnInfo.length - 1));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
