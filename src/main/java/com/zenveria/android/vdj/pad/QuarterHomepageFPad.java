/*
 * Shows the current shop's profit for the quarter. On each resume, a worker thread requests profit
 * data with type "4" and parses the JSON into a WeekProfit. It then posts the shop name, totals,
 * period and up to three month blocks back to the UI thread. The onCreateView flag is true only
 * while the view exists; it gates both the parse and the UI update, so a late reply cannot touch
 * destroyed views. A status of 99 repeats the request once per resume, tracked by profitRetried.
 * Separately, setRatio animates the month ratio views from 1 up to their parsed proportions
 * through handler, using the ratio array that queryProfitResult stores.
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
import com.zenveria.android.vdj.customs.QuarterMonthRatioView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面--本季利润
 */
public class QuarterHomepageFPad extends Fragment {
	private static final String tag = "QuarterHomepageF";
	private TextView tvShopname;

	private QuarterMonthRatioView ratioView1;
	private QuarterMonthRatioView ratioView2;
	private QuarterMonthRatioView ratioView3;
	private TextView tvProfitI;
	private TextView tvProfitD;
	private TextView tvIncome;
	private TextView tvTime;
	private TextView tvMonth1_;
	private TextView tvMonth2_;
	private TextView tvMonth3_;
	private TextView tvMonth1;
	private TextView tvMonth2;
	private TextView tvMonth3;
	private TextView tvProfit1;
	private TextView tvProfit2;
	private TextView tvProfit3;
	/**
	 * Per-month proportions from the last successful parse. queryProfitResult writes them on the
	 * worker thread, and setRatio and handler read them. Null until the first status-1 reply.
	 */
	private int[] ratio;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fh_quarter, container, false);

		init(view);

		// Set only after init has bound every view, so the worker and UI callbacks in queryProfit
		// may use the fields once they see true.
		onCreateView = true;
		return view;
	}

	private void init(View view) {
		ratioView1 = (QuarterMonthRatioView) view
				.findViewById(R.id.qv_quarter1);
		ratioView2 = (QuarterMonthRatioView) view
				.findViewById(R.id.qv_quarter2);
		ratioView3 = (QuarterMonthRatioView) view
				.findViewById(R.id.qv_quarter3);
		tvProfitI = (TextView) view.findViewById(R.id.tv_quarter_integer);
		tvProfitD = (TextView) view.findViewById(R.id.tv_quarter_decimals);

		tvShopname = (TextView) view.findViewById(R.id.tv_quarter_shopname);
		tvIncome = (TextView) view.findViewById(R.id.tv_quarter_income);
		tvTime = (TextView) view.findViewById(R.id.tv_quarter_time);
		tvMonth1_ = (TextView) view.findViewById(R.id.tv_quarter_month1_);
		tvMonth2_ = (TextView) view.findViewById(R.id.tv_quarter_month2_);
		tvMonth3_ = (TextView) view.findViewById(R.id.tv_quarter_month3_);
		tvMonth1 = (TextView) view.findViewById(R.id.tv_quarter_month1);
		tvMonth2 = (TextView) view.findViewById(R.id.tv_quarter_month2);
		tvMonth3 = (TextView) view.findViewById(R.id.tv_quarter_month3);
		tvProfit1 = (TextView) view.findViewById(R.id.tv_quarter_profit1);
		tvProfit2 = (TextView) view.findViewById(R.id.tv_quarter_profit2);
		tvProfit3 = (TextView) view.findViewById(R.id.tv_quarter_profit3);
		// 记录
		view.findViewById(R.id.layout_quarter_record).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								GoodsEnteringDetailsActivity.class)
								.putExtra("type", 2).putExtra("datatype", 4)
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
		// Cleared before each request so a status-99 reply can trigger one fresh retry per resume;
		// without the reset, a later resume could never retry.
		profitRetried = false;
		queryProfit();
		MobclickAgent.onPageStart("本季利润");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("本季利润");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared here so a reply that arrives after the view is torn down is dropped, both before
		// parsing and again inside the UI runnable.
		onCreateView = false;
	}

	private boolean onCreateView;
	/**
	 * volatile because the worker threads started by queryProfit read and write it, while the main
	 * thread resets it in onResume.
	 */
	private volatile boolean profitRetried;

	/**
	 * 获取季度的利润合计
	 */
	private void queryProfit() {
		new Thread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					// Runs on a worker thread because the request blocks; the user id and current
					// shop id come from SharedPreferencesManager. A null response, or a view
					// already destroyed, ends the thread with no change on screen.
					String response = DataService.queryProfit(getActivity(),
							SharedPreferencesManager.getInstance(getActivity())
									.getUserId(), "4",
							SharedPreferencesManager
									.getInstance(getActivity())
									.getShopIdNow());
					if (response != null && onCreateView) {
						JSONObject result = new JSONObject(response);
						mLog.d(tag, "result:" + result.toString());
						// Reading "data" and "status" throws JSONException if either key is
						// missing; the outer catch swallows it, so the screen is left as it was.
						String data = result.getString("data");
						switch (result.getInt("status")) {
						case 1: {
							mLog.d(tag, "==queryProfit()==   success !");
							// The response string is parsed a second time here, and that parse
							// also stores the proportions in the ratio field as a side effect.
							final WeekProfit weekProfit = queryProfitResult(response);
							if (weekProfit == null) {
								return;
							}
							// Views may only be changed on the UI thread. onCreateView is checked
							// again there because the view can be destroyed between posting and
							// running.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!onCreateView) return;//视图已销毁
									Util.setText(tvShopname,
											weekProfit.getShopname(), "");
									tvIncome.setText(getResources().getString(
											R.string.quarter_profit)
											+ weekProfit.getIncome());
									tvTime.setText(weekProfit.getTime());

									tvProfitI.setText(weekProfit.getProfitI());
									tvProfitD.setText(weekProfit.getProfitD());

									// All four arrays come from the same "detail" loop, so they
									// have equal length. The first month is shown only when at
									// least one detail entry is present.
									int[] ratio = weekProfit.getProportion();
									float[] profit = weekProfit.getProfit();
									String[] month_ = weekProfit.getMonth_();
									String[] month = weekProfit.getMonth();
									if (ratio.length >= 1) {
										ratioView1.setRatio(ratio[0]);
										tvProfit1.setText(Util
												.getStringTwoDecimals(profit[0]));
										tvMonth1_.setText(month_[0]);
										tvMonth1.setText(month[0]);
									}

									// These blocks set the final values at once, with no
									// animation. With a two-entry detail array such as proportions
									// {40, 75}, the first two blocks are filled and the third
									// keeps whatever it showed before; entries past the third are
									// never shown.
									if (ratio.length >= 2) {
										ratioView2.setRatio(ratio[1]);
										tvProfit2.setText(Util
												.getStringTwoDecimals(profit[1]));
										tvMonth2_.setText(month_[1]);
										tvMonth2.setText(month[1]);
									}
									if (weekProfit.getProportion().length >= 3) {
										ratioView3.setRatio(ratio[2]);
										tvProfit3.setText(Util
												.getStringTwoDecimals(profit[2]));
										tvMonth3_.setText(month_[2]);
										tvMonth3.setText(month[2]);
									}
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
						// Status 99 starts the whole request again on a new thread, once per
						// onResume.
						case 99:
							// The flag is set before the nested call, so a second 99 from that
							// call falls through and the retries stop at one.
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
	 * 解析queryProfit()结果
	 */
	private WeekProfit queryProfitResult(String response) {
		try {
			JSONObject result = new JSONObject(response);
			if (result.getInt("status") == 1) {
				// Fills income from season_profit, ProfitC from season_amount and time from
				// season. Each detail entry supplies sale_amount, proportion, month and month_1.
				// Any missing key jumps to the catch and returns null, and the caller then returns
				// without updating the screen.
				result = result.getJSONObject("data");
				WeekProfit profit = new WeekProfit();
				profit.setIncome(result.getString("season_profit"));
				profit.setProfitC(result.getString("season_amount"));
				profit.setShopname(result.getString("shopname"));
				profit.setTime(result.getString("season"));

				JSONArray detail = result.getJSONArray("detail");
				float[] profitValues = new float[detail.length()];
				int[] proportion = new int[detail.length()];
				String[] month_ = new String[detail.length()];
				String[] month = new String[detail.length()];
				for (int i = 0; i < detail.length(); i++) {
					JSONObject detailObject = detail.getJSONObject(i);
					profitValues[i] = (float) detailObject
							.getDouble("sale_amount");
					proportion[i] = detailObject.getInt("proportion");
					month_[i] = detailObject.getString("month");
					month[i] = detailObject.getString("month_1");
				}
				// Published to the field only after the loop has filled every slot, so setRatio
				// and handler never see a partly filled array.
				ratio = proportion;
				profit.setProfit(profitValues);
				profit.setProportion(proportion);
				profit.setMonth_(month_);
				profit.setMonth(month);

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
			int ratio = msg.arg1;// 当前绘制到的比例
			// msg.arg1 is the current animation step, and each view keeps rising until the step
			// passes its own target. For example, ratio {30, 60, 10} yields steps 1 to 60: view 3
			// stops at 10, view 1 at 30, and view 2 runs to 60.
			if (ratio <= QuarterHomepageFPad.this.ratio[0]) {
				ratioView1.setRatio(ratio);
			}
			if (QuarterHomepageFPad.this.ratio.length >= 2
					&& ratio <= QuarterHomepageFPad.this.ratio[1]) {
				ratioView2.setRatio(ratio);
			}
			if (QuarterHomepageFPad.this.ratio.length >= 3
					&& ratio <= QuarterHomepageFPad.this.ratio[2]) {
				ratioView3.setRatio(ratio);
			}
		}
	};

	public void setRatio() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (ratio != null) {
					// Finds the largest proportion; zero or negative values never raise max above
					// 0.
					int max = 0;
					for (int i = 0; i < ratio.length; i++) {
						if (ratio[i] > max) {
							max = ratio[i];
						}
					}

					// There is nothing to animate when every proportion is zero or negative, and
					// returning here also avoids dividing by zero in the sleep below.
					if (max <= 0) {
						return;
					}
					// 绘制0->max(ratio)的图，设定最长时间为500ms，max(ratio)最小值为 0--没有意义
					for (int i = 1; i <= max; i++) {
						Message msg = handler.obtainMessage();
						msg.arg1 = i;
						handler.sendMessage(msg);
						try {
							// Integer division spreads the steps over about 500 ms. A max of 60
							// gives 8 ms per step, about 480 ms in total; a max above 500 gives 0
							// ms, so the steps are sent back to back.
							Thread.sleep(500 / max);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}
