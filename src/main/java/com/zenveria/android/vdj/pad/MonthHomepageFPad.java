/*
 * Shows the current month's profit for the active shop. Each onResume starts a background thread
 * that calls DataService.queryProfit with the stored user and shop ids, parses the JSON reply and
 * posts the values to the text views and the LineGraphView on the UI thread. The onCreateView flag
 * stops results from touching views after onDestroyView. A status 99 reply triggers one retry per
 * resume. setColumnInfo and handler replay the last parsed columnInfo into the graph one growing
 * prefix at a time.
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
import com.zenveria.android.vdj.customs.LineGraphView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthHomepageFPad extends Fragment {
    private static final String tag = "MonthHomepageF";
    private TextView tvShopname,tvIncome,tvTime,tvProfitI,tvProfitD;
    /**
     * Written on the worker thread from the detail array, then read by the UI-thread runnable and
     * by handler.
     */
    float[] columnInfo ;// 用于设置每条柱状图的高度
    private LineGraphView lineGraphView;
    /**
     * Largest absolute value in columnInfo, handed to the graph as its vertical scale.
     */
    float maxAxisValueY = 0f;
    /**
     * Set true when the view is created and false in onDestroyView; a result is used only while this is
     * still true.
     */
    private boolean onCreateView;
    /**
     * Volatile because onResume writes it on the UI thread while worker threads read and set it.
     */
    private volatile boolean profitRetried;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fh_month, container, false);

        init(view);
        onCreateView = true;
        return view;
    }
    private void init(View view){
        lineGraphView = (LineGraphView) view.findViewById(R.id.lgv_month);

        tvProfitI = (TextView) view.findViewById(R.id.tv_month_integer);
        tvProfitD = (TextView) view.findViewById(R.id.tv_month_decimals);
        tvShopname = (TextView) view.findViewById(R.id.tv_month_shopname);
        tvIncome = (TextView) view.findViewById(R.id.tv_month_income);
        tvTime = (TextView) view.findViewById(R.id.tv_month_time);

	// Opens GoodsEnteringDetailsActivity with extras type 2, datatype 3 and isEnter false.
	view.findViewById(R.id.layout_month_record).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), GoodsEnteringDetailsActivity.class).putExtra("type",2).putExtra("datatype", 3).putExtra("isEnter", false));
		}
	});
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reset here so that each resume permits exactly one retry on status 99.
        profitRetried = false;
        queryProfit();
        MobclickAgent.onPageStart("本月利润");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("本月利润");
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        onCreateView = false;
    }
    private void queryProfit() {
        Thread thread = new Thread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                try {
                    // Blocking network call, so it runs on this new thread rather than on the main
                    // thread.
                    String jsonStr = DataService.queryProfit(
                            getActivity(),
                            SharedPreferencesManager.getInstance(getActivity())
                                    .getUserId(),"3",
                            SharedPreferencesManager.getInstance(getActivity()).getShopIdNow()
                    );
                    // A null reply or a destroyed view drops the result; parse errors or missing
                    // keys throw and are printed by the catch below.
                    if (jsonStr != null&& onCreateView) {
                        final JSONObject result = new JSONObject(jsonStr);
                        mLog.d(tag, "result:" + result.toString());
                        // Read only for logging; queryProfitResult parses the whole reply again to
                        // build the values.
                        final String data = result.getString("data");
                        switch (result.getInt("status")) {
                            case 0:
                                mLog.d(tag, "==queryProfit()==   Error !"
                                        + data);
                                getActivity().runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                    }
                                });
                                break;
                            case 1:
                                mLog.d(tag,
                                        "==queryProfit()==   success !");
                                final WeekProfit weekProfit = queryProfitResult(jsonStr);
                                if (weekProfit != null){
                                    columnInfo = weekProfit.getProfit();
                                    // Example: values 3, -7 and 5 set maxAxisValueY to 7, unless
                                    // it already holds a larger value.
                                    for(int i = 0;i<columnInfo.length;i++){
                                        if(Math.abs(columnInfo[i])>maxAxisValueY){
                                            maxAxisValueY = Math.abs(columnInfo[i]);
                                        }
                                    }
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Checked again because the view can be destroyed
                                            // between posting this runnable and running it.
                                            if (!onCreateView) return;//视图已销毁
                                            Util.setText(tvShopname,weekProfit.getShopname(), "");
                                            tvIncome.setText(getResources().getString(R.string.month_profit)+weekProfit.getIncome());
                                            tvTime.setText(weekProfit.getTime());
                                            tvProfitI.setText(weekProfit.getProfitI());
                                            tvProfitD.setText(weekProfit.getProfitD());
                                            lineGraphView.setColumnInfo(columnInfo, maxAxisValueY);
                                        }
                                    });
                                }
                                break;
                            // Status 99 retries at once, once per onResume.
                            case 99:
                                if (!profitRetried) {
                                    // The flag is set before the nested call, so a second status
                                    // 99 on the new thread stops there.
                                    profitRetried = true;
                                    queryProfit();
                                }
                                break;
                            default:
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Returns null when status is not 1 or on any JSONException, such as a missing key; each
     * detail entry's sale_amount becomes one float, in array order.
     */
    private WeekProfit queryProfitResult(String str) {
        JSONObject result;
        try {
            result = new JSONObject(str);
            if (result.getInt("status") == 1) {
                JSONObject res = result.getJSONObject("data");
                WeekProfit mProfit = new WeekProfit();
                mProfit.setIncome(res.getString("month_profit"));
                // month_amount is stored but no view in this fragment displays it.
                mProfit.setProfitC(res.getString("month_amount"));
                mProfit.setShopname(res.getString("shopname"));
                mProfit.setTime(res.getString("month"));
                JSONArray profitRes = res.getJSONArray("detail");
                float[] profitFl = new float[profitRes.length()];
                for(int i = 0;i<profitRes.length();i++){
                    profitFl[i]=(float) (profitRes.getJSONObject(i).getDouble("sale_amount"));
                }
                mProfit.setProfit(profitFl);
                return mProfit;
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return null;
    }
    /**
     * Animates the graph: with 5 values, messages carry arg1 of 2, 3, 4 and 5, 500/4 = 125 ms
     * apart, so the graph grows to the full series in about half a second.
     */
    public void setColumnInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(columnInfo!=null) {
                    // Starts at 1 so the first message already draws two points; with a single
                    // value the loop never runs, so 500 is never divided by zero.
                    for (int i = 1; i < columnInfo.length; i++) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = i+1;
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

    /**
     * Created with the fragment and bound to the looper of the thread that constructs it;
     * setColumnInfo's messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            // A count above the current length is ignored, for example when a later query has
            // replaced columnInfo with a shorter array.
            if(arg1>columnInfo.length)return;
            if(arg1>1) {
                // Copies only the first arg1 values, so each message draws a longer prefix of the
                // series.
                float tempColumn[] = new float[arg1];
                for (int i = 0; i < tempColumn.length; i++) {
                    tempColumn[i] = columnInfo[i];
                }
                lineGraphView.setColumnInfo(tempColumn,maxAxisValueY);
            }
        }
    };

}
