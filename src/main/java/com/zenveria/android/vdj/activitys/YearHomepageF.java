/*
 * Shows the current year's profit for the active shop. On each start it fetches data on a worker
 * thread, parses it into a WeekProfit and posts the labels and hill graph update to the UI thread.
 * The onCreateView flag ties this work to the view's lifetime: it is set after inflation, cleared
 * on destroy, and checked both before parsing and inside the UI runnable. columnInfo and
 * maxAxisValueY are shared by the fetch thread, the handler and setColumnInfo, which replays the
 * columns growing one at a time over about half a second.
 */
package com.zenveria.android.vdj.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.WeekProfit;
import com.zenveria.android.vdj.customs.HillGraphView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**	年度利润界面
 */
public class YearHomepageF extends Fragment {

	private static final String tag = "YearHomepageF";
	private HillGraphView hillGraphView;

	private TextView tvProfitI;
	private TextView tvProfitD;
	private TextView tvShopname;
	private TextView tvIncome;
	private TextView tvTime;
	/**
	 * Per-column values from the last successful query, in the order of the detail array; replaced
	 * on each success and read by the handler.
	 */
	float[] columnInfo;
	/** 最大轴数据 */
	float maxAxisValueY = 0;

	/**
	 * True only between inflation and onDestroyView; worker threads read it so they skip work for
	 * a view that is gone.
	 */
	private boolean onCreateView;
	/**
	 * Volatile because request threads read and write it; it allows one retry per fragment
	 * instance and is never reset.
	 */
	private volatile boolean profitRetried;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fh_year, container, false);
		init(view);
		// Set only after init, so a request that sees the flag finds the views already looked up.
		onCreateView = true;
		return view;
	}

	private void init(View view) {
		hillGraphView = (HillGraphView) view.findViewById(R.id.hillview_year);
		tvProfitI = (TextView) view.findViewById(R.id.tv_year_integer);
		tvProfitD = (TextView) view.findViewById(R.id.tv_year_decimals);
		tvShopname = (TextView) view.findViewById(R.id.tv_year_shopname);
		tvIncome = (TextView) view.findViewById(R.id.tv_year_income);
		tvTime = (TextView) view.findViewById(R.id.tv_year_time);

		// Opens the record details screen with fixed extras: type 2, datatype 5 and isEnter false.
		view.findViewById(R.id.layout_year_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GoodsEnteringDetailsActivity.class)
				.putExtra("type", 2)
				.putExtra("datatype", 5)
				.putExtra("isEnter", false)
				);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the page fetches again; threads from earlier
		// starts keep running.
		queryProfit();
	}

	@Override
	public void onResume() {
		super.onResume();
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

	/** 请求本年利润 */
	private void queryProfit() {
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					// Blocking call on this worker thread; a null response or a destroyed view
					// ends the run without any UI change.
					String response = DataService.queryProfit(getActivity(), SharedPreferencesManager.getInstance(getActivity()).getUserId(), "5", SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
					if (response != null && onCreateView == true) {
						JSONObject result = new JSONObject(response);
						mLog.d(tag, "result:" + result.toString());
						// Read before the switch, so a response without a data key throws here and
						// the catch swallows it, whatever its status.
						String data = result.getString("data");
						switch (result.getInt("status")) {
						case 1:// success
							mLog.d(tag, "==queryProfit()==   success !");
							// The response is parsed a second time inside queryProfitResult, which
							// returns null unless status is 1 and a data object is present.
							final WeekProfit weekProfit = queryProfitResult(response);
							if (weekProfit != null) {
								columnInfo = weekProfit.getProfit();
								// Example: profits {-300, 120, 80} raise maxAxisValueY to 300, so
								// the scale covers negative columns too; a later query never
								// lowers it.
								for (int i = 0; i < columnInfo.length; i++) {
									if (Math.abs(columnInfo[i]) > maxAxisValueY) {
										maxAxisValueY = Math.abs(columnInfo[i]);
									}
								}
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!onCreateView) return;//视图已销毁
										Util.setText(tvShopname, weekProfit.getShopname(), "");
										tvIncome.setText(getResources().getString(R.string.year_profit) + weekProfit.getIncome());
										tvTime.setText(weekProfit.getTime());
										tvProfitI.setText(weekProfit.getProfitI());
										tvProfitD.setText(weekProfit.getProfitD());
										hillGraphView.setColumnInfo(columnInfo, maxAxisValueY);
									}
								});
							}
							break;
						// Status 99 retries at once on a new thread, once for this page.
						case 99:// retry the request
							if (!profitRetried) {
								profitRetried = true;
								queryProfit();
							}
							break;
						case 0:
							mLog.d(tag, "==queryProfit()==   Error !" + data);
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 解析本年利润 */
	private WeekProfit queryProfitResult(String response) {
		// Stays null when status is not 1 or getJSONObject fails on data; otherwise the fields are
		// filled in the order shown.
		WeekProfit profit = null;
		try {
			JSONObject result = new JSONObject(response);
			int status = result.getInt("status");
			if (status == 1) {// success
				JSONObject res = result.getJSONObject("data");
				profit = new WeekProfit();
				profit.setIncome(res.getString("year_profit"));
				profit.setProfitC(res.getString("year_amount"));
				profit.setShopname(res.getString("shopname"));
				profit.setTime(res.getString("year")) ;

				JSONArray jsonArray = res.getJSONArray("detail");
				float[] pfrofitArr = new float[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each sale_amount is narrowed to float and kept in array order, one graph
					// column per detail entry.
					pfrofitArr[i] = (float) jsonArray.getJSONObject(i).getDouble("sale_amount");
				}
				profit.setProfit(pfrofitArr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profit;
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; each message asks the graph to
	 * draw only the first arg1 columns.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int length = msg.arg1;
			// Accepts 2 to columnInfo.length columns; with 5 columns, arg1 = 3 copies
			// columnInfo[0..2] and keeps the shared maximum as the axis.
			if (length <= columnInfo.length && length > 1) {
				float[] columnInfoNew = new float[length];
				for (int i = 0; i < columnInfoNew.length; i++) {
					columnInfoNew[i] = columnInfo[i];
				}
				hillGraphView.setColumnInfo(columnInfoNew, maxAxisValueY);
			}
		}
	};

	public void setColumnInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (columnInfo != null) {
					// Posts lengths 2 up to n; with a single column the loop never runs, so the
					// sleep below never divides by zero.
					for (int i = 1; i < columnInfo.length; i++) {
						Message msg = handler.obtainMessage();
						msg.arg1 = i + 1;
						handler.sendMessage(msg);
						try {
							// Integer division spreads the steps over about 500 ms: with 12
							// columns each pause is 500 / 11 = 45 ms.
							Thread.sleep(500 / (columnInfo.length - 1));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

}
