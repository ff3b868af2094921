/*
 * Shows the current month's profit for the selected shop. onStart launches a background request
 * with period code "3", and the JSON reply is parsed into a WeekProfit. The shop name, income,
 * time, profit parts and a line graph are then filled on the UI thread. The onCreateView flag is
 * checked both before parsing and inside the UI runnable, so replies that land after onDestroyView
 * are dropped. The values and their largest magnitude stay in fields, so setColumnInfo can later
 * replay the graph point by point through handler; it does nothing until a successful query has
 * set columnInfo.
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
import com.zenveria.android.vdj.customs.LineGraphView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthHomepageF extends Fragment {
    private static final String tag = "MonthHomepageF";

    private LineGraphView lineGraphView;

    private TextView tvProfitI, tvProfitD, tvShopname, tvIncome, tvTime;

    /**
     * Set to true when the view is created and cleared in onDestroyView. A
     * response that arrives after the view is gone is then dropped instead of being written into
     * detached views.
     */
    private boolean onCreateView;
    /**
     * Set once a status-99 reply has started a repeat query. Nothing in the shown code clears it,
     * so at most one retry happens for each fragment instance, even across later onStart calls.
     */
    private volatile boolean profitRetried;

    /**
     * Largest absolute value seen so far, passed to the graph as its Y-axis scale. It is only
     * raised and never lowered across queries.
     */
    float maxAxisValueY = 0;

    /**
     * Sale amounts from the last successful reply, in detail order. The query thread, the UI
     * runnable and the animation handler all read this field.
     */
    float[] columnInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fh_month, container, false);
        init(view);
        onCreateView = true;
        return view;
    }

    private void init(View view) {
        lineGraphView = (LineGraphView) view.findViewById(R.id.lgv_month);
        tvProfitI = (TextView) view.findViewById(R.id.tv_month_integer);
        tvProfitD = (TextView) view.findViewById(R.id.tv_month_decimals);
        tvShopname = (TextView) view.findViewById(R.id.tv_month_shopname);
        tvIncome = (TextView) view.findViewById(R.id.tv_month_income);
        tvTime = (TextView) view.findViewById(R.id.tv_month_time);
        view.findViewById(R.id.layout_month_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // datatype 3 here matches the period code that queryProfit sends. The new screen
                // slides in from the right, and this one gets no exit animation.
                startActivity(new Intent(getActivity(), GoodsEnteringDetailsActivity.class).putExtra("type", 2).putExtra("datatype", 3).putExtra("isEnter", false));
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The query runs on every start, so returning to the page refreshes the figures.
        queryProfit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page span covers only the time the
        // page is resumed.
        MobclickAgent.onPageStart("\u672c\u6708\u5229\u6da6");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u672c\u6708\u5229\u6da6");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onCreateView = false;
    }

    /**
     * Runs the request on a new background thread so the network call stays off the UI thread. Any
     * exception, including a missing JSON key or a null activity after detaching, is only printed.
     * Status 99 starts a fresh thread and query, once for this page.
     */
    private void queryProfit() {
        new Thread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                try {
                    // The user id and current shop id are read from shared preferences on each
                    // call. "3" is the period code paired with the month_ keys that
                    // queryProfitResult reads.
                    String response = DataService.queryProfit(getActivity(), SharedPreferencesManager.getInstance(getActivity()).getUserId(), "3", SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
                    // A null reply or an already destroyed view ends the thread and shows nothing.
                    if (response != null && onCreateView) {
                        JSONObject result = new JSONObject(response);
                        mLog.d(tag, "result:" + result.toString());
                        // This value is used only in the status-0 log line. getString still throws
                        // if "data" is absent, which jumps to the catch.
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
                                // The reply is parsed a second time here. queryProfitResult
                                // returns null if any expected key is missing, and nothing is
                                // shown in that case.
                                final WeekProfit weekProfit = queryProfitResult(response);
                                if (weekProfit != null) {
                                    columnInfo = weekProfit.getProfit();
                                    // Finds the largest magnitude off the UI thread, so negative
                                    // amounts scale the axis like positive ones. For example,
                                    // {120.5, -300, 80} raises maxAxisValueY to 300.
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
                                            // The income string is appended to the localized label
                                            // as received, with no formatting.
                                            tvIncome.setText(getResources().getString(R.string.month_profit) + weekProfit.getIncome());
                                            tvTime.setText(weekProfit.getTime());
                                            tvProfitI.setText(weekProfit.getProfitI());
                                            tvProfitD.setText(weekProfit.getProfitD());
                                            // Draws every point at once; setColumnInfo replays the
                                            // same data in steps.
                                            lineGraphView.setColumnInfo(columnInfo, maxAxisValueY);
                                        }
                                    });
                                }
                                break;
                            case 99:
                                // query again
                                if (!profitRetried) {
                                    profitRetried = true;
                                    // queryProfit starts a new thread, so this thread ends right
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
     * Builds a WeekProfit only from a status-1 reply. month_profit becomes the income,
     * month_amount goes to setProfitC, month becomes the time label, and each detail entry's
     * sale_amount becomes one float. Any other status, or a JSONException, returns null.
     */
    private WeekProfit queryProfitResult(String response) {
        try {
            JSONObject result = new JSONObject(response);
            int state = result.getInt("status");
            if (state == 1) {
                JSONObject data = result.getJSONObject("data");
                WeekProfit profit = new WeekProfit();
                profit.setIncome(data.getString("month_profit"));
                profit.setProfitC(data.getString("month_amount"));
                profit.setShopname(data.getString("shopname"));
                profit.setTime(data.getString("month"));
                JSONArray detail = data.getJSONArray("detail");
                float[] f = new float[detail.length()];
                for (int j = 0; j < detail.length(); j++) {
                    JSONObject jsonObject = detail.getJSONObject(j);
                    // Narrowing from double to float can drop digits of large or very precise
                    // amounts.
                    f[j] = (float) jsonObject.getDouble("sale_amount");
                }
                profit.setProfit(f);
                return profit;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Draws the first arg1 points of the graph
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            // Only counts from 2 up to the array length are drawn, so every line has at least two
            // points and the copy never reads past the end. For example, arg1 3 with five values
            // draws the first three.
            if (arg1 <= columnInfo.length && arg1 > 1) {
                float[] columnInfoNew = new float[arg1];
                for (int i = 0; i < columnInfoNew.length; i++) {
                    columnInfoNew[i] = columnInfo[i];
                }
                lineGraphView.setColumnInfo(columnInfoNew, maxAxisValueY);
            }
        }
    };

    /**
     * Animates the graph from a background thread. For n values it posts counts 2 to n to handler,
     * sleeping 500/(n-1) ms between them, so the sweep takes about half a second. For example, 11
     * values give 10 messages 50 ms apart. With a single value the loop never runs, so the
     * division is never reached; with null columnInfo nothing is posted.
     */
    public void setColumnInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (columnInfo != null) {
                    for (int i = 1; i < columnInfo.length; i++) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = i + 1;
                        handler.sendMessage(msg);
                        try {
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
