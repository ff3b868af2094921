/*
 * Shows the current quarter's profit for the selected shop. onStart fetches a reply with period
 * code "4" on a background thread, and queryProfitResult turns it into a WeekProfit holding
 * per-month amounts, ratios and two month labels. The UI thread then fills the totals plus up to
 * three month rows. The onCreateView flag drops replies that arrive after onDestroyView.
 * queryProfitResult also stores the ratios in the ratio field, which setRatio and handler later
 * use to grow each month's ratio view step by step; setRatio does nothing until a successful parse
 * has set that field.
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
import com.zenveria.android.vdj.customs.QuarterMonthRatioView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuarterHomepageF extends Fragment {
    private static final String tag = "QuarterHomepageF";

    /**
     * One view per detail entry, in reply order, for at most three entries.
     */
    private QuarterMonthRatioView ratioView1, ratioView2, ratioView3;

    private TextView tvProfitI, tvProfitD, tvShopname, tvIncome, tvTime;

    /**
     * These show each entry's "month" value, which is held in the month_ array. The unsuffixed
     * tvMonth fields show the "month_1" value, which is held in the month array.
     */
    private TextView tvMonth1_, tvMonth2_, tvMonth3_;

    private TextView tvMonth1, tvMonth2, tvMonth3;

    /**
     * Each shows one entry's sale amount with two decimals.
     */
    private TextView tvProfit1, tvProfit2, tvProfit3;

    /**
     * Proportion of each detail entry. It is written by queryProfitResult on the query thread and
     * read by handler and setRatio, and stays null until a status-1 reply has been parsed.
     */
    private int[] ratio;

    /**
     * True from onCreateView until onDestroyView. It is checked before parsing and again in the UI
     * runnable, so a late reply is not written into destroyed views.
     */
    private boolean onCreateView;
    /**
     * Limits status-99 retries to one for each fragment instance, since nothing in the shown code
     * resets it.
     */
    private volatile boolean profitRetried;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fh_quarter, container, false);
        init(view);
        onCreateView = true;
        return view;
    }

    private void init(View view) {
        ratioView1 = (QuarterMonthRatioView) view.findViewById(R.id.qv_quarter1);
        ratioView2 = (QuarterMonthRatioView) view.findViewById(R.id.qv_quarter2);
        ratioView3 = (QuarterMonthRatioView) view.findViewById(R.id.qv_quarter3);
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
        view.findViewById(R.id.layout_quarter_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // datatype 4 matches the period code that queryProfit sends for this page.
                startActivity(new Intent(getActivity(), GoodsEnteringDetailsActivity.class).putExtra("type", 2).putExtra("datatype", 4).putExtra("isEnter", false));
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the figures each time the fragment becomes visible again.
        queryProfit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics span covers only the resumed time.
        MobclickAgent.onPageStart("\u672c\u5b63\u5229\u6da6");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u672c\u5b63\u5229\u6da6");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onCreateView = false;
    }

    /**
     * Fetches on a new thread. Status 1 updates the views, status 99 starts one fresh query, and
     * status 0 or any other status shows nothing. Any exception, such as a missing key or a null
     * activity after detaching, is printed and dropped.
     */
    private void queryProfit() {
        new Thread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                try {
                    String response = DataService.queryProfit(getActivity(), SharedPreferencesManager.getInstance(getActivity()).getUserId(), "4", SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
                    // A null reply or a destroyed view ends the thread silently.
                    if (response != null && onCreateView) {
                        JSONObject result = new JSONObject(response);
                        mLog.d(tag, "result:" + result.toString());
                        // The data string only feeds the status-0 log line, but its absence still
                        // throws into the catch.
                        String data = result.getString("data");
                        switch (result.getInt("status")) {
                            case 0:
                                mLog.d(tag, "==queryProfit()==   Error !" + data);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                break;
                            case 1:
                                mLog.d(tag, "==queryProfit()==   success !");
                                // Besides building the result, this call sets the ratio field used
                                // by setRatio.
                                final WeekProfit weekProfit = queryProfitResult(response);
                                if (weekProfit != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!onCreateView) return;//视图已销毁
                                            Util.setText(tvShopname, weekProfit.getShopname(), "");
                                            tvIncome.setText(getResources().getString(R.string.quarter_profit) + weekProfit.getIncome());
                                            tvTime.setText(weekProfit.getTime());
                                            tvProfitI.setText(weekProfit.getProfitI());
                                            tvProfitD.setText(weekProfit.getProfitD());
                                            // All four arrays are filled by one loop over detail,
                                            // so they share a single length. Indexing them by
                                            // ratios.length therefore stays in range for each.
                                            int[] ratios = weekProfit.getProportion();
                                            float[] profits = weekProfit.getProfit();
                                            String[] month_ = weekProfit.getMonth_();
                                            String[] month = weekProfit.getMonth();
                                            // Each month is filled only when the response contains
                                            // it.
                                            if (ratios.length >= 1) {
                                                ratioView1.setRatio(ratios[0]);
                                                tvProfit1.setText(Util.getStringTwoDecimals(profits[0]));
                                                tvMonth1_.setText(month_[0]);
                                                tvMonth1.setText(month[0]);
                                            }
                                            // With fewer than three entries, the remaining rows
                                            // keep their previous contents.
                                            if (ratios.length >= 2) {
                                                ratioView2.setRatio(ratios[1]);
                                                tvProfit2.setText(Util.getStringTwoDecimals(profits[1]));
                                                tvMonth2_.setText(month_[1]);
                                                tvMonth2.setText(month[1]);
                                            }
                                            if (weekProfit.getProportion().length >= 3) {
                                                ratioView3.setRatio(ratios[2]);
                                                tvProfit3.setText(Util.getStringTwoDecimals(profits[2]));
                                                tvMonth3_.setText(month_[2]);
                                                tvMonth3.setText(month[2]);
                                            }
                                        }
                                    });
                                }
                                break;
                            case 99:
                                // query again
                                if (!profitRetried) {
                                    profitRetried = true;
                                    // queryProfit starts a new thread, so this one finishes right
                                    // after the break.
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
     * Reads season_profit as income, season_amount into setProfitC, and season as the time label.
     * For each detail entry it collects sale_amount, proportion, month and month_1 into parallel
     * arrays. Any status other than 1, or a JSONException, returns null.
     */
    private WeekProfit queryProfitResult(String response) {
        try {
            JSONObject result = new JSONObject(response);
            int status = result.getInt("status");
            if (status == 1) {
                JSONObject data = result.getJSONObject("data");
                WeekProfit profit = new WeekProfit();
                profit.setIncome(data.getString("season_profit"));
                profit.setProfitC(data.getString("season_amount"));
                profit.setShopname(data.getString("shopname"));
                profit.setTime(data.getString("season"));
                JSONArray detail = data.getJSONArray("detail");
                float[] p = new float[detail.length()];
                int[] r = new int[detail.length()];
                String[] month_ = new String[detail.length()];
                String[] month = new String[detail.length()];
                for (int i = 0; i < detail.length(); i++) {
                    JSONObject jsonObject = detail.getJSONObject(i);
                    p[i] = (float) jsonObject.getDouble("sale_amount");
                    r[i] = jsonObject.getInt("proportion");
                    month_[i] = jsonObject.getString("month");
                    month[i] = jsonObject.getString("month_1");
                }
                // Storing the ratios here lets setRatio animate later. This runs on the query
                // thread, before the UI update is posted.
                ratio = r;
                profit.setProfit(p);
                profit.setProportion(r);
                profit.setMonth_(month_);
                profit.setMonth(month);
                return profit;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Grows each month's ratio view up to its own ratio
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            // Each view grows with arg1 and stops at its own ratio. For example, ratios {30, 60,
            // 45} leave view 1 at 30 while views 2 and 3 keep rising to 60 and 45. Messages arrive
            // only when setRatio found a positive maximum, so ratio has at least one entry when
            // index 0 is read.
            if (arg1 <= ratio[0]) {
                ratioView1.setRatio(arg1);
            }
            if (ratio.length >= 2 && arg1 <= ratio[1]) {
                ratioView2.setRatio(arg1);
            }
            if (ratio.length >= 3 && arg1 <= ratio[2]) {
                ratioView3.setRatio(arg1);
            }
        }
    };

    /**
     * Finds the largest ratio and posts steps 1 to max to handler, sleeping 500/max ms between
     * them, so the animation lasts about half a second. For example, max 60 gives 60 messages 8 ms
     * apart after integer division, and any max above 500 sleeps 0 ms. A null ratio, or ratios
     * that are all zero or below, post nothing, which also keeps 500/max from dividing by zero.
     */
    public void setRatio() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ratio != null) {
                    int max = 0;
                    for (int i = 0; i < ratio.length; i++) {
                        if (ratio[i] > max) {
                            max = ratio[i];
                        }
                    }
                    if (max > 0) {
                        for (int i = 1; i <= max; i++) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = i;
                            handler.sendMessage(msg);
                            try {
                                Thread.sleep(500 / max);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

}
