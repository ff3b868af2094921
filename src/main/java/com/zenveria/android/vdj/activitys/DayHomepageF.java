/*
 * Shows today's profit for the current shop. Each time the fragment starts it fetches profit data
 * on a worker thread, and queryProfitResult turns the response into five display strings that are
 * posted to the text views on the UI thread. The onCreateView flag is set when the view is
 * inflated and cleared in onDestroyView; it keeps updates off views that no longer exist. Page
 * start and end are reported to the analytics agent in onResume and onPause. Tapping the record
 * area opens the goods detail screen.
 */
package com.zenveria.android.vdj.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
 * 主页--- 首页碎片(今日利润)
 */
public class DayHomepageF extends Fragment {
    private static final String tag = "DayHomepageF";

    private TextView tvProfitI; //利润的整数部分
    private TextView tvProfitD; //利润的小数部分
    private TextView tvShopname;//商铺名
    private TextView tvIncome;// 正常进货的收入
    private TextView tvTime;  // 收入统计的时间

    /**
     * Read from the worker thread and from posted runnables to skip work once the view is gone.
     */
    private boolean onCreateView; // 碎片视图是否存在
    /**
     * Written and read on worker threads, hence volatile. It is never reset, so status 99 is
     * retried at most once during this fragment's lifetime.
     */
    private volatile boolean profitRetried;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fh_day, container, false);
        init(view);
        onCreateView = true;
        return view;
    }

    /**
     * 初始化
     */
    private void init(View view) {
        tvProfitI = (TextView) view.findViewById(R.id.tv_day_profit_integer);
        tvProfitD = (TextView) view.findViewById(R.id.tv_day_profit_decimals);
        tvShopname = (TextView) view.findViewById(R.id.tv_day_shopname);
        tvIncome = (TextView) view.findViewById(R.id.tv_day_income);
        tvTime = (TextView) view.findViewById(R.id.tv_day_time);
        view.findViewById(R.id.layout_day_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with fixed extras and slides it in from the right, the
                // reverse of the out_right exits.
                startActivity(new Intent(getActivity(), GoodsEnteringDetailsActivity.class)
                        .putExtra("type", 2)
                        .putExtra("datatype", 1)
                        .putExtra("isEnter", false));
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the page refreshes the figures.
        queryProfit(); //查询利润
    }

    /**
     * 友盟统计开始（onResume）
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("今日利润");
    }

    /**
     * 友盟统计结束(onPause)
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("今日利润");
    }

    /**
     * 记录视图已经销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onCreateView = false;
    }

    /**
     * 查询利润
     */
    private void queryProfit() {
        new Thread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                String response;
                try {
                    // The user and current shop ids are read from preferences at request time, so
                    // a shop switch is picked up on the next start.
                    response = DataService.queryProfit(
                            getActivity(),
                            SharedPreferencesManager.getInstance(getActivity()).getUserId(),
                            "1", SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
                    // Checked before parsing, and again in the UI runnable: the view can be destroyed
                    // before it runs.
                    if (response != null && onCreateView) {
                        JSONObject result = new JSONObject(response);
                        mLog.d(tag, "result:" + result.toString());
                        // data is read before the switch, so a response without it throws, and the
                        // exception is only logged.
                        final String data = result.getString("data");
                        final String[] str;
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
                                // Parsing happens on the worker thread; a null result leaves the
                                // views untouched.
                                str = queryProfitResult(response);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (str != null && onCreateView) {
                                            // The no-revenue text set by queryProfitResult marks a
                                            // zero profit, and the money icon is dropped for it.
                                            // Otherwise the icon gets bounds from its minimum
                                            // size, which setCompoundDrawables needs in order to
                                            // draw it.
                                            if ("今日暂无营业额".equals(str[0])) {
                                                // 利润为0 时
                                                tvProfitI.setCompoundDrawables(null, null, null, null);
                                            } else {
                                                Drawable d = getResources().getDrawable(R.drawable.money_org);
                                                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                                                tvProfitI.setCompoundDrawables(d, null, null, null);
                                            }
                                            tvProfitI.setText(str[0]);
                                            tvProfitD.setText(str[1]);
                                            Util.setText(tvShopname, str[2], "");
                                            // The income value is prefixed with the today_profit
                                            // string resource.
                                            tvIncome.setText(getResources().getString(R.string.today_profit) + str[3]);
                                            tvTime.setText(str[4]);
                                        }
                                    }
                                });
                                break;
                            case 99:
                                // Status 99 retries once for this page.
                                if (!profitRetried) {
                                    profitRetried = true;
                                    // The retry starts a new thread with the same request.
                                    queryProfit();  //  错误码 99 ，重新请求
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
     * 利润数据提取
     */
    private String[] queryProfitResult(String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.getInt("status") == 1) {
                JSONObject res = result.getJSONObject("data");
                // Slot 0 holds the integer part of sale_profit and slot 1 its decimals with the
                // point. Slot 2 holds the shop name, slot 3 the income from profit and slot 4 the
                // date.
                String[] str = new String[5];
                String profit = res.getString("sale_profit");
                if (profit.contains(".")) {
                    int index = profit.indexOf(".");
                    str[0] = profit.substring(0, index);  //整数部分
                    // Decimals keep their point: "12.345" gives "12" and ".345", and "12.5" gives
                    // "12" and ".5".
                    if (index < profit.length() - 2) {
                        str[1] = profit.substring(index);  // 小数部分
                    } else {
                        str[1] = profit.substring(index, index + 2);  // 小数部分
                    }
                } else {
                    // A whole number is parsed to test for zero: "0" becomes the no-revenue text
                    // with empty decimals, and "30" becomes "30" and ".00".
                    if (Double.parseDouble(profit) == 0) {
                        str[0] = "今日暂无营业额";
                        str[1] = "";
                    } else {
                        str[0] = profit;
                        str[1] = ".00";
                    }
                }

                String p = res.getString("profit");
                // profit gets two decimals only when it has none: "15" gives "15.00", "0" gives
                // "0.00", and "7.5" stays as it is.
                if (p.contains(".")) {
                    str[3] = p;  //正常进货的收入
                } else {
                    if (Double.parseDouble(p) == 0) {
                        str[3] = "0.00";
                    } else {
                        str[3] = p + ".00";  // 整数变为小数
                    }
                }
                str[2] = res.getString("shopname");  //商铺名
                str[4] = res.getString("date");      //  数据统计时间
                return str;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null is returned on a status other than 1 or on a JSON error. A non-numeric whole value
        // throws NumberFormatException, which the caller's catch handles.
        return null;
    }
}
