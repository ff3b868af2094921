/*
 * Shows the current shop's profit for the week. On each resume, a worker thread requests profit
 * data with type "2" and parses the reply into a WeekProfit holding one sale_amount per detail
 * entry. It then posts the text fields and a bar graph to the UI thread. The onCreateView flag
 * guards the parse and the UI update against a destroyed view, and profitRetried allows one repeat
 * of the request per resume when the status is 99. The worker fills columnInfo and maxAxisValueY,
 * which feed both the immediate graph update and setColumnInfo; setColumnInfo replays the bars
 * growing in 25 steps through handler.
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
import com.zenveria.android.vdj.customs.BarGraphView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 主页面--周利润 */
public class WeekHomepageFPad extends Fragment {
	private static final String tag = "WeekHomepageF";

	private TextView tvShopname;
	private TextView tvProfitI;
	private TextView tvProfitD;
	private TextView tvIncome;
	private TextView tvTime;
	private BarGraphView barGraphView;

	/**
	 * Largest absolute bar value, passed to BarGraphView as the y-axis extent. It is only raised,
	 * never reset, so across refreshes it holds the largest value this fragment has seen; for
	 * example, values {-300, 120} give 300.
	 */
	float maxAxisValueY = 0; // 记录最大值,以便y轴坐标绘制
	/**
	 * One value per detail entry, null until the first status-1 reply. The worker thread writes
	 * it; the UI thread and setColumnInfo read it.
	 */
	float[] columnInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fh_week, container, false);
		// 初始化
		init(view);

		onCreateView = true;
		return view;
	}

	private void init(View view) {
		tvProfitI = (TextView) view.findViewById(R.id.tv_week_integer);
		tvProfitD = (TextView) view.findViewById(R.id.tv_week_decimals);
		tvShopname = (TextView) view.findViewById(R.id.tv_week_shopname);
		tvIncome = (TextView) view.findViewById(R.id.tv_week_income);
		tvTime = (TextView) view.findViewById(R.id.tv_week_time);
		barGraphView = (BarGraphView) view.findViewById(R.id.bv_week);

		view.findViewById(R.id.layout_week_record).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								GoodsEnteringDetailsActivity.class)
								.putExtra("type", 2).putExtra("datatype", 2)
								.putExtra("isEnter", false));
						// Slide-in from the right for the details screen; it is called right after
						// startActivity so it applies to that transition.
						getActivity().overridePendingTransition(
								R.anim.in_right, 0);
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
		// Reset so a status-99 reply can repeat the request once after each resume.
		profitRetried = false;
		queryProfit();
		MobclickAgent.onPageStart("本周利润");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("本周利润");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onCreateView = false;
	}

	private boolean onCreateView;
	private volatile boolean profitRetried;

	/**
	 * 获取周利润
	 */
	private void queryProfit() {
		new Thread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					String response = DataService.queryProfit(getActivity(),
							SharedPreferencesManager.getInstance(getActivity())
									.getUserId(), "2",
							SharedPreferencesManager
									.getInstance(getActivity())
									.getShopIdNow());
					mLog.w("http", "response:" + response);
					// A null response, or a view already destroyed, ends the thread without
					// touching the screen. A missing "data" or "status" key throws, and the outer
					// catch swallows it.
					if (response != null && onCreateView) {
						JSONObject result = new JSONObject(response);
						mLog.d(tag, "result:" + result.toString());
						String data = result.getString("data");
						switch (result.getInt("status")) {
						case 1: {
							mLog.d(tag, "==queryProfit()==   success !");
							final WeekProfit weekProfit = queryProfitResult(response);
							if (weekProfit == null) {
								return;
							}
							// Computed on the worker thread before posting, so the UI runnable
							// only hands the finished array and maximum to the graph.
							columnInfo = weekProfit.getProfit();
							for (int i = 0; i < columnInfo.length; i++) {
								if (Math.abs(columnInfo[i]) > maxAxisValueY) {
									maxAxisValueY = Math.abs(columnInfo[i]);
								}
							}
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Checked again on the UI thread because the view may be
									// destroyed after the post.
									if (!onCreateView) return;//视图已销毁
									Util.setText(tvShopname,
											weekProfit.getShopname(), "");
									tvIncome.setText(getResources().getString(
											R.string.week_profit)
											+ weekProfit.getIncome());
									tvTime.setText(weekProfit.getTime());
									tvProfitI.setText(weekProfit.getProfitI());
									tvProfitD.setText(weekProfit.getProfitD());
									// 绘制柱状图
									barGraphView.setColumnInfo(columnInfo,
											maxAxisValueY);
								}
							});
							break;
						}
						case 0: // 0 异常
							mLog.d(tag, "==queryProfit()==   Error !" + data);

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {

								}
							});
							break;
						// Status 99 repeats the request on a new thread, once per onResume.
						case 99:
							// The flag is set before the nested call, so a second 99 from that
							// call does nothing further.
							if (!profitRetried) {
								profitRetried = true;
								queryProfit();
							}
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 周利润
	 */
	private WeekProfit queryProfitResult(String response) {
		try {
			JSONObject result = new JSONObject(response);
			if (result.getInt("status") == 1) {
				result = result.getJSONObject("data");
				WeekProfit profit = new WeekProfit();
				profit.setIncome(result.getString("week_profit"));
				profit.setProfitC(result.getString("week_amount"));
				profit.setShopname(result.getString("shopname"));
				profit.setTime(result.getString("week"));

				// Only sale_amount is read from each detail entry. Any missing key returns null,
				// and the caller then leaves the screen unchanged.
				JSONArray detail = result.getJSONArray("detail");
				float[] profitValues = new float[detail.length()];
				for (int i = 0; i < detail.length(); i++) {
					JSONObject detailObject = detail.getJSONObject(i);
					profitValues[i] = (float) detailObject
							.getDouble("sale_amount");
				}
				profit.setProfit(profitValues);
				return profit;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each step scales every bar to step/25 of its value: at step 5 a bar of 200 is drawn
			// as 40, and at step 25 it reaches its full value. The y-axis stays at maxAxisValueY,
			// so the bars grow against a fixed scale.
			int columnValue = msg.arg1;// 1-25
			if (columnValue <= 25) {
				float[] columnInfoNew = new float[columnInfo.length];
				for (int i = 0; i < columnInfoNew.length; i++) {
					columnInfoNew[i] = columnInfo[i] * columnValue / 25.0F;
				}
				barGraphView.setColumnInfo(columnInfoNew, maxAxisValueY);
			}
		}
	};

	public void setColumnInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Does nothing until a successful reply has filled columnInfo. handler builds a
				// new scaled array for each step, so columnInfo itself is never changed.
				if (columnInfo != null) {
					// 分25步绘制柱状图，总时长约500ms
					for (int i = 1; i <= 25; i++) {
						Message msg = handler.obtainMessage();
						msg.arg1 = i;
						handler.sendMessage(msg);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}
