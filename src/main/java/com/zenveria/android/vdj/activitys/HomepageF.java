/*
 * Builds the home screen: two monthly top-five rankings (a sales list with proportional bars and a
 * stock-in list with a pie chart), shortcut buttons that open entry screens, and a five-page pager
 * of time-period sub-pages. onStart starts one background query per ranking; each worker thread
 * parses the status, reshapes the shared list through initData and then updates the widgets on the
 * UI thread. Lists and pie data live in two singletons keyed by ranking type: 1 maps to
 * PurchaseTopfiveStockDay and 2 maps to PurchaseTopfiveInMonth. The onCreateView flag lets late
 * replies be dropped after the view is gone. initAnimRun builds the expand and collapse animations
 * for four views passed in by the caller, using the screen width.
 */
package com.zenveria.android.vdj.activitys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.PurchaseRanking;
import com.zenveria.android.vdj.pad.CheckOutQuickPadActivity;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.custom.HomeStockNumberView;
import com.zenveria.android.vdj.custom.PieChartHome;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页fragment
 */
@SuppressLint("NewApi")
public class HomepageF extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Holds the five period pages in order day, week, month, quarter, year; positions 0 to 4 match
     * setFragmentIndexUI and setRatio.
     */
    private ViewPager vPager;

    /**
     * Created anew by each initFragments call, so each page reference points at the instance
     * inside the current adapter.
     */
    DayHomepageF dayF;
    WeekHomepageF weekF;
    MonthHomepageF monthF;
    QuarterHomepageF quarterF;
    YearHomepageF yearF;
    /**
     * Page indicator icons, one per pager position; setFragmentIndexUI highlights exactly one of
     * them.
     */
    private ImageView ivDay, ivWeek, ivMonth, ivQuarter, ivYear;
    private TextView tvPay, tvOut, tvIn, tvZafei;

    // UI
    /**
     * 状态参数组
     */
    private boolean onCreateView;
    /**
     * One flag covers both ranking types, so after any status-99 retry, neither type retries again
     * for the life of this instance; volatile because worker threads read and write it.
     */
    private volatile boolean topfiveRetried;
    /**
     * Only reset to false in onCreate here.
     */
    boolean isAdd;// 列表项是否显示出来

    /**
     * 侧栏动画
     */
    AnimatorSet animSetOut, animSetReturn;
    /**
     * 布局主体
     */
    private ScrollView scrollView;

    /**
     * 排行列表控件
     */
    private LinearLayout linearLayoutStockDataNo, linearLayoutInDataNo;
    /**
     * Six rows each for the sales ranking's names and counts, filled by index in init;
     * showGoodsStockData writes all six on every refresh.
     */
    private TextView tvNamesStock[];
    private TextView tvNumbersStock[];
    /**
     * Six stock-in rows; showGoodsInData turns on only as many as the list holds.
     */
    private LinearLayout linearLayoutsIn[];
    private TextView tvNamesIn[];
    /**
     * Bar views whose length is set from each row's count relative to the first row's count.
     */
    private HomeStockNumberView numberViews[];

    /**
     * 饼型图
     */
    private PieChartHome pieChartHome;
    /**
     * Display width in pixels, set in init; initAnimRun derives every translation distance from
     * it, so it must run after onCreateView.
     */
    private float width;

    /**
     * guidepage相关
     */
    public interface OnShowGuideXListener {
        void onShowGuideX();
    }

    /**
     * Stored by setOnShowGuideXListener; the code shown here never calls it.
     */
    OnShowGuideXListener onShowGuideXListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation of the fragment, not of its view.
        isAdd = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_homepage_phone, container, false);
        // Must be set before init and before any worker thread finishes, because replies are
        // applied only while this is true.
        onCreateView = true;

        init(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both rankings use time type 3 (month); each call starts its own thread, so the two
        // replies may arrive in either order.
        queryTopfive(2, 3);
        queryTopfive(1, 3);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so worker threads still in flight skip their UI updates against widgets
        // that are being destroyed.
        onCreateView = false;
        vPager.setAdapter(null);//各时段页面随主页一起移除
    }

    /**
     * 查询TOP5排行数据
     *
     * @param rankingType     排行类型(1.销售排行 2.入库排行)
     * @param rankingTimeType 排行时间类型(1.按天 2.按周 3.按月 4.按季度 5.按年)
     */
    private void queryTopfive(final int rankingType, final int rankingTimeType) {
        // The network call runs off the main thread; every widget change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            public void run() {
                try {
                    // End date is today in yyyy-MM-dd form; Util.getStartTime derives the start
                    // date for the chosen period from the same Date.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date();
                    String end_time = sdf.format(date.getTime());

                    String start_time = Util.getStartTime(date, rankingTimeType);

                    // Asks for the top "5" items for the current user and the shop now selected,
                    // both read from SharedPreferencesManager.
                    String response = DataService.queryRankingPurchase(
                            getActivity(),
                            SharedPreferencesManager.getInstance(getActivity()).getUserId(),
                            "5", rankingType, rankingTimeType, start_time, end_time,
                            SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());

                    // A null reply or a destroyed view ends the thread with no change to the
                    // screen.
                    if (response != null && onCreateView) {
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response);
                        // Status 0 clears and shows the empty state, 1 shows data, and 99 retries;
                        // any other status is ignored.
                        switch (jsonObject.getInt("status")) {
                            case 0:
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        switch (rankingType) {
                                            case 1:
                                                // The singleton list is nulled first so
                                                // showGoodsStockData takes its empty branch and
                                                // blanks all six rows.
                                                setPurchaseRankingLiseNull(rankingType);
                                                showGoodsStockData(rankingType);
                                                break;
                                            case 2:
                                                // Type 2 also empties the pie chart before the list
                                                // rows are cleared.
                                                pieChartHome.setDataNull();

                                                /*頁面全部設為空*/
                                                setPurchaseRankingLiseNull(rankingType);
                                                showGoodsInData(rankingType);

                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                                break;
                            case 1:
                                // initData runs on this worker thread and may change the singleton
                                // list and data before the UI update is posted.
                                if (initData(rankingType)) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            switch (rankingType) {
                                                case 1:
                                                    showGoodsStockData(rankingType);
                                                    break;
                                                case 2:
                                                    // Slices come from the per-mille array that initData
                                                    // just stored, drawn against a total of 1000.
                                                    pieChartHome.setData(1000, getPurchaseRankingData(rankingType));
                                                    showGoodsInData(rankingType);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                } else {
                                    // No usable list: the sales rows are blanked by
                                    // showGoodsStockData, and the pie gets one full slice.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            switch (rankingType) {
                                                case 1:
                                                    showGoodsStockData(rankingType);
                                                    break;
                                                case 2:
                                                    /*数据全部设为空，饼型图空数据*/
                                                    int data[] = {1000};
                                                    pieChartHome.setData(1000, data);
                                                    showGoodsInData(rankingType);

                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }

                                break;
                            // 99. 重新获取
                            case 99:
                                // The call gets the same arguments, and the query repeats once for
                                // this page.
                                if (!topfiveRetried) {
                                    topfiveRetried = true;
                                    queryTopfive(rankingType, rankingTimeType);
                                }
                                break;
                        }
                    }


                } catch (Exception e) {
                    // Any parse or network failure is only logged; the widgets keep their previous
                    // content.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 根据rankingType展示销售TOP5 所需所有数据 包括数字处理
     *
     * @param rankingType 排行类型
     */
    private void showGoodsStockData(int rankingType) {
        // Reads the list from the singleton for the type, so it reflects whatever initData or
        // setPurchaseRankingLiseNull last did.
        List<PurchaseRanking> rankingList = getPurchaseRankingLise(rankingType);
        if (rankingList == null || rankingList.size() <= 0)
            /*頁面值設为空，显示无数据提示*/ {
            // Empty case: all six rows are blanked, the bars are set to zero of zero, and the
            // no-data layout is shown.
            for (int i = 0; i < 6; i++) {
                tvNamesStock[i].setText("");
                tvNumbersStock[i].setText("");
                numberViews[i].setNumber(0, 0);
            }
            linearLayoutStockDataNo.setVisibility(View.VISIBLE);
        } else {
            linearLayoutStockDataNo.setVisibility(View.GONE);
            PurchaseRanking purchaseRanking;
            // Every bar is scaled against the first row's count, so the list is assumed to be
            // ordered largest first.
            int numberMax = 0;
            for (int i = 0; i < 6; i++) {
                if (i >= rankingList.size()) {
                    tvNamesStock[i].setText("");
                    tvNumbersStock[i].setText("");
                    numberViews[i].setNumber(0, 0);
                } else {
                    purchaseRanking = rankingList.get(i);
                    tvNamesStock[i].setText(purchaseRanking.getGoodsname());
                    tvNumbersStock[i].setText(purchaseRanking.getG_numInteger());
                    // Example: counts 80, 40, 10 give setNumber(80,80), setNumber(40,80) and
                    // setNumber(10,80); rows 4 to 6 become blank with 0 of 0.
                    if (i == 0) {
                        numberMax = Integer.parseInt(purchaseRanking.getG_numInteger());
                    }
                    // getG_numInteger is parsed as a plain int here, so a non-integer string
                    // throws NumberFormatException.
                    numberViews[i].setNumber(Integer.parseInt(purchaseRanking.getG_numInteger()), numberMax);
                }
            }
        }
    }

    /**
     * 根据rankingType展示入库TOP5的商品名称
     *
     * @param rankingType 排行类型
     */
    private void showGoodsInData(int rankingType) {
        // Unlike the sales list, rows here are only ever turned on; with data present, no row is
        // hidden or cleared.
        List<PurchaseRanking> rankingList = getPurchaseRankingLise(rankingType);
        if (rankingList == null || rankingList.size() <= 0)
            /*頁面值設为空，显示无数据提示*/ {
            linearLayoutInDataNo.setVisibility(View.VISIBLE);
        } else {
            linearLayoutInDataNo.setVisibility(View.GONE);
            PurchaseRanking purchaseRanking;

            // Row i shows item i, so the list may hold up to six items (five ranked plus the
            // "其它商品" row added in initData).
            for (int i = 0; i < rankingList.size(); i++) {
                purchaseRanking = rankingList.get(i);
                tvNamesIn[i].setText(purchaseRanking.getGoodsname());
                linearLayoutsIn[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 修正排行各项比例使其合计为1000，并保存饼型图数据
     *
     * @param rankingType
     * @return 有排行数据时为true
     */
    boolean initData(int rankingType) {
        // Works on the live singleton list, so the changes made below are what the display methods
        // see next.
        List<PurchaseRanking> rankingList = getPurchaseRankingLise(rankingType);
        if (rankingList == null || rankingList.size() <= 0) {
            /*頁面值設为空，显示无数据提示*/

            return false;
        } else {
            int proportionSum = 0;
            float moneySum = 0;
            int numSum = 0;
            for (int i = 0; i < rankingList.size(); i++) {
                // Proportions are parsed as percentages and scaled to per-mille, then truncated by
                // the int cast; 23.57 gives 235.
                int pro = (int) (Float.parseFloat(rankingList.get(i).getProportionDecimals()) * 10);
                // moneySum is taken from getG_numDecimals, not from a money getter; case two uses
                // it to size the "其它商品" amount.
                moneySum += Float.parseFloat(rankingList.get(i).getG_numDecimals());
                proportionSum += pro;
                numSum += Integer.parseInt(rankingList.get(i).getG_numInteger());
            }
            // Cases are chosen in order. Case one example: two items with 60.0 and 30.0 give 600 +
            // 300 = 900, so the last item gets (1000 + 300 − 900) / 1000 = 0.4. Case three
            // example: first item 40.0 with a sum of 1005 gets (40 + 100 − 100.5) / 100 = 0.395. A
            // sum of exactly 1000 changes nothing.
            if (proportionSum < 1000 && rankingList.size() < 5) {
                // 情况一：比例合计不足1000且不足5条，差额补到最后一条
                rankingList.get(rankingList.size() - 1).setProportion(
                        String.valueOf((1000 + Float.parseFloat(rankingList.get(rankingList.size() - 1).getProportionDecimals()) * 10 - proportionSum) / 1000));
            } else if (proportionSum < 1000) {
                // 情况二：比例合计不足1000，补一条“其它商品”
                PurchaseRanking purchaseRanking = new PurchaseRanking();
                // Example: five items with proportionSum 900 and moneySum 450 give (int)(450 / 900
                // × 1000 − 450) = 50, with a proportion of 100 / 1000 = 0.1.
                purchaseRanking.setG_money(String.valueOf((int) (moneySum / proportionSum * 1000 - moneySum)));
                purchaseRanking.setGoodsname("其它商品");
                purchaseRanking.setProportion(String.valueOf((1000 - proportionSum) / (double) 1000));
                // The "其它商品" count is the first item's getSum total less the counts of the listed
                // items, truncated to int.
                int num = (int) Float.parseFloat(rankingList.get(0).getSum()) - numSum;
                purchaseRanking.setG_num(num + "");
                rankingList.add(purchaseRanking);
            } else if (proportionSum > 1000 && proportionSum - 1000 < Float.parseFloat(rankingList.get(0).getProportionDecimals()) * 10) {
                // 情况三：比例合计超过1000，超出部分从第一条中扣除
                rankingList.get(0).setProportion(
                        String.valueOf((Float.parseFloat(rankingList.get(0).getProportionDecimals()) + 100 - proportionSum / 10f) / 100));
            }
            // Rebuilds the per-mille array from the list after the adjustments, one entry per
            // item, including any added row.
            int[] data = new int[rankingList.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = (int) (Float.parseFloat(rankingList.get(i).getProportionDecimals()) * 10);
            }

            // Stored in the type's singleton so the UI-thread runnable can read it back through
            // getPurchaseRankingData.
            setPurchaseRankingData(rankingType, data);
        }
        return true;
    }

    /**
     * 得到各排行数据，用于初始化
     *
     * @param rankingType
     * @return
     */
    private int[] getPurchaseRankingData(int rankingType) {
        // Returns null for any type other than 1 or 2.
        int[] data = null;
        switch (rankingType) {
            case 1:
                data = PurchaseTopfiveStockDay.getInstance().getData();
                break;
            case 2:
                data = PurchaseTopfiveInMonth.getInstance().getData();
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Nulling the list is what makes the later show methods take their empty branch.
     */
    private void setPurchaseRankingLiseNull(int rankingType) {
        switch (rankingType) {
            case 1:
                PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
                break;
            case 2:
                PurchaseTopfiveInMonth.getInstance().setInRankingList(null);
                break;
            default:
                break;
        }
    }

    /**
     * Same type mapping as the other helpers; returns null for an unknown type.
     */
    private List<PurchaseRanking> getPurchaseRankingLise(int rankingType) {
        List<PurchaseRanking> rankingList = null;
        switch (rankingType) {
            case 1:
                rankingList = PurchaseTopfiveStockDay.getInstance().getStockRankingList();
                break;
            case 2:
                rankingList = PurchaseTopfiveInMonth.getInstance().getInRankingList();
                break;
            default:
                break;
        }
        return rankingList;
    }

    /**
     * Unknown types are ignored, so nothing is stored.
     */
    private void setPurchaseRankingData(int rankingType, int[] data) {
        switch (rankingType) {
            case 1:
                PurchaseTopfiveStockDay.getInstance().setData(data);
                break;
            case 2:
                PurchaseTopfiveInMonth.getInstance().setData(data);
                break;
            default:
                break;
        }
    }

    private float getDeviceWidthDp() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Returns widthPixels, which is raw pixels, not dp.
        return dm.widthPixels;
    }

    /**
     * 首页布局初始化控件
     *
     * @param view
     */
    private void init(View view) {
        // Width must be known before initAnimRun, which reads it.
        width = getDeviceWidthDp();
        // Every row array is sized 6, matching the six rows of each ranking in the layout.
        linearLayoutsIn = new LinearLayout[6];
        tvNamesIn = new TextView[6];
        tvNamesStock = new TextView[6];
        tvNumbersStock = new TextView[6];
        numberViews = new HomeStockNumberView[6];
        // Two no-data layouts; the show methods toggle them between VISIBLE and GONE.
        linearLayoutStockDataNo = (LinearLayout) view.findViewById(R.id.layout_homepage_stock);
        linearLayoutInDataNo = (LinearLayout) view.findViewById(R.id.layout_homepage_name_in);
        linearLayoutsIn[0] = (LinearLayout) view.findViewById(R.id.layout_homepage_name_in1);
        linearLayoutsIn[1] = (LinearLayout) view.findViewById(R.id.layout_homepage_name_in2);
        linearLayoutsIn[2] = (LinearLayout) view.findViewById(R.id.layout_homepage_name_in3);
        linearLayoutsIn[3] = (LinearLayout) view.findViewById(R.id.layout_homepage_name_in4);
        linearLayoutsIn[4] = (LinearLayout) view.findViewById(R.id.layout_homepage_name_in5);
        linearLayoutsIn[5] = (LinearLayout) view.findViewById(R.id.layout_homepage_name_in6);
        tvNamesIn[0] = (TextView) view.findViewById(R.id.textView_homepage_name_in1);
        tvNamesIn[1] = (TextView) view.findViewById(R.id.textView_homepage_name_in2);
        tvNamesIn[2] = (TextView) view.findViewById(R.id.textView_homepage_name_in3);
        tvNamesIn[3] = (TextView) view.findViewById(R.id.textView_homepage_name_in4);
        tvNamesIn[4] = (TextView) view.findViewById(R.id.textView_homepage_name_in5);
        tvNamesIn[5] = (TextView) view.findViewById(R.id.textView_homepage_name_in6);
        tvNamesStock[0] = (TextView) view.findViewById(R.id.textView_homepage_name_stock1);
        tvNamesStock[1] = (TextView) view.findViewById(R.id.textView_homepage_name_stock2);
        tvNamesStock[2] = (TextView) view.findViewById(R.id.textView_homepage_name_stock3);
        tvNamesStock[3] = (TextView) view.findViewById(R.id.textView_homepage_name_stock4);
        tvNamesStock[4] = (TextView) view.findViewById(R.id.textView_homepage_name_stock5);
        tvNamesStock[5] = (TextView) view.findViewById(R.id.textView_homepage_name_stock6);
        tvNumbersStock[0] = (TextView) view.findViewById(R.id.textView_homepage_num_stock1);
        tvNumbersStock[1] = (TextView) view.findViewById(R.id.textView_homepage_num_stock2);
        tvNumbersStock[2] = (TextView) view.findViewById(R.id.textView_homepage_num_stock3);
        tvNumbersStock[3] = (TextView) view.findViewById(R.id.textView_homepage_num_stock4);
        tvNumbersStock[4] = (TextView) view.findViewById(R.id.textView_homepage_num_stock5);
        tvNumbersStock[5] = (TextView) view.findViewById(R.id.textView_homepage_num_stock6);
        numberViews[0] = (HomeStockNumberView) view.findViewById(R.id.numberView_homepage_num_stock1);
        numberViews[1] = (HomeStockNumberView) view.findViewById(R.id.numberView_homepage_num_stock2);
        numberViews[2] = (HomeStockNumberView) view.findViewById(R.id.numberView_homepage_num_stock3);
        numberViews[3] = (HomeStockNumberView) view.findViewById(R.id.numberView_homepage_num_stock4);
        numberViews[4] = (HomeStockNumberView) view.findViewById(R.id.numberView_homepage_num_stock5);
        numberViews[5] = (HomeStockNumberView) view.findViewById(R.id.numberView_homepage_num_stock6);
        pieChartHome = (PieChartHome) view.findViewById(R.id.piechart_homepage);

        ivDay = (ImageView) view.findViewById(R.id.iv_homepage_day);
        ivWeek = (ImageView) view.findViewById(R.id.iv_homepage_week);
        ivMonth = (ImageView) view.findViewById(R.id.iv_homepage_month);
        ivQuarter = (ImageView) view.findViewById(R.id.iv_homepage_quarter);
        ivYear = (ImageView) view.findViewById(R.id.iv_homepage_year);

        tvPay = (TextView) view.findViewById(R.id.tv_homepage_pay);
        tvOut = (TextView) view.findViewById(R.id.tv_homepage_out);
        tvIn = (TextView) view.findViewById(R.id.tv_homepage_in);
        tvZafei = (TextView) view.findViewById(R.id.tv_homepage_pen);

        // All four shortcut texts and both ranking panels send their taps to onClick, which
        // switches on the view id.
        tvPay.setOnClickListener(this);
        tvOut.setOnClickListener(this);
        tvIn.setOnClickListener(this);
        tvZafei.setOnClickListener(this);
        view.findViewById(R.id.rl_homepage_in).setOnClickListener(this);
        view.findViewById(R.id.rl_homepage_stock).setOnClickListener(this);

        vPager = (ViewPager) view.findViewById(R.id.viewpager_homepage);
        vPager.setSaveEnabled(false);//每次进入主页都重建各时段页面，不恢复已移除的页面
        // Must come after vPager is found, since it installs the adapter on it.
        initFragments();
        vPager.setOnPageChangeListener(this);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView_homepage_vdj);
        // Opens the page at the top.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Replaces any earlier listener; null is accepted and stored.
     */
    public void setOnShowGuideXListener(OnShowGuideXListener onShowGuideXListener) {
        this.onShowGuideXListener = onShowGuideXListener;

    }

    @Override
    public void onClick(View v) {
        // Each branch opens a screen, then sets the in_right enter animation on the hosting
        // activity.
        switch (v.getId()) {
            case R.id.rl_homepage_in:
                // The stock-in panel opens the details screen with type 1, isAdd true, datatype 3
                // and isEnter false.
                startActivity(new Intent(getActivity(), GoodsEnteringDetailsActivity.class).putExtra("type", 1).putExtra("isAdd", true).putExtra("datatype", 3).putExtra("isEnter", false));
                getActivity().overridePendingTransition(R.anim.in_right, 0);
                break;
            case R.id.rl_homepage_stock:
                // The sales panel opens the same details screen with only type 3.
                Intent intent = new Intent(getActivity(), GoodsEnteringDetailsActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_right, 0);
                break;

            case R.id.tv_homepage_pay:
                startActivity(new Intent(getActivity(), CheckOutQuickPadActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, 0);
                break;
            case R.id.tv_homepage_out:
                // Outbound uses type 2 and inbound type 1 on the same scan screen.
                Intent outData = new Intent(getActivity(), GoodsEnteringZXingActivity.class);
                outData.putExtra("type", 2);
                startActivity(outData);
                getActivity().overridePendingTransition(R.anim.in_right, 0);
                break;
            case R.id.tv_homepage_in:
                Intent inData = new Intent(getActivity(), GoodsEnteringZXingActivity.class);
                inData.putExtra("type", 1);
                startActivity(inData);
                getActivity().overridePendingTransition(R.anim.in_right, 0);
                break;
            case R.id.tv_homepage_pen:
                startActivity(new Intent(getActivity(), CostEnteringA.class));
                getActivity().overridePendingTransition(R.anim.in_right, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Builds fresh page instances on every view creation; together with setSaveEnabled(false), no
     * earlier page state is restored.
     */
    private void initFragments() {
        dayF = new DayHomepageF();
        weekF = new WeekHomepageF();
        monthF = new MonthHomepageF();
        quarterF = new QuarterHomepageF();
        yearF = new YearHomepageF();
        ArrayList<android.support.v4.app.Fragment> fList = new ArrayList<>();
        fList.add(dayF);
        fList.add(weekF);
        fList.add(monthF);
        fList.add(quarterF);
        fList.add(yearF);
        // The adapter uses the static support FragmentManager from VdjMainA rather than one owned
        // by this fragment.
        vPager.setAdapter(new MyFragmentPagerAdapter(VdjMainA.fragmentManager, fList));
        // Starts on the day page; onPageSelected is not called for this, so setRatio does not run
        // for position 0.
        vPager.setCurrentItem(0);//初始Fragment设为日
        vPager.setOnPageChangeListener(this);
    }

    /**
     * FragmentStatePagerAdapter over a fixed list: positions map straight to list indices, and the
     * count never changes.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<android.support.v4.app.Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<android.support.v4.app.Fragment> fList) {
            super(fm);
            this.list = fList;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Returns the stored instance, not a new one, so the fields dayF to yearF stay the
            // live pages.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * 动画初始化
     *
     * @param penA
     * @param inA
     * @param outA
     * @param addA
     */
    public void initAnimRun(final View penA, final View inA, final View outA, final View addA) {

        // 出来的动画
        this.animSetOut = new AnimatorSet();
        // Only builds the animators; starting animSetOut or animSetReturn is up to the caller.
        ObjectAnimator pen_moveA = ObjectAnimator.ofFloat(penA, "translationX",
                new float[]{0, -1 * (width / 3)});
        ObjectAnimator pen_rotatesA = ObjectAnimator.ofFloat(penA, "rotation",
                new float[]{0, 360});
        ObjectAnimator pen_scaleXsA = ObjectAnimator.ofFloat(penA, "scaleX",
                new float[]{0.2f, 1f});
        ObjectAnimator pen_scaleYsA = ObjectAnimator.ofFloat(penA, "scaleY",
                new float[]{0.2f, 1f});
        // The in view moves up-left by width/3/√2 on each axis, so its total distance is width/3,
        // the same as the pen and out views. At a width of 1080 px each view travels 360 px.
        ObjectAnimator in_moveX_A = ObjectAnimator.ofFloat(inA, "translationX",
                new float[]{0, -1 * (width / 3 / (float) Math.sqrt(2))});
        ObjectAnimator in_moveY_A = ObjectAnimator.ofFloat(inA, "translationY",
                new float[]{0, -1 * (width / 3 / (float) Math.sqrt(2))});
        ObjectAnimator in_rotatesA = ObjectAnimator.ofFloat(inA, "rotation",
                new float[]{0, 360});
        ObjectAnimator in_scaleXsA = ObjectAnimator.ofFloat(inA, "scaleX",
                new float[]{0.2f, 1f});
        ObjectAnimator in_scaleYsA = ObjectAnimator.ofFloat(inA, "scaleY",
                new float[]{0.2f, 1f});
        ObjectAnimator out_moveA = ObjectAnimator.ofFloat(outA, "translationY",
                new float[]{0, -1 * (width / 3)});
        ObjectAnimator out_rotatesA = ObjectAnimator.ofFloat(outA, "rotation",
                new float[]{0, 360});
        ObjectAnimator out_scaleXsA = ObjectAnimator.ofFloat(outA, "scaleX",
                new float[]{0.2f, 1f});
        ObjectAnimator out_scaleYsA = ObjectAnimator.ofFloat(outA, "scaleY",
                new float[]{0.2f, 1f});
        // The add view turns 45 degrees while the other three spin a full 360 and grow from 0.2 to
        // full size.
        ObjectAnimator add_rotatesA = ObjectAnimator.ofFloat(addA, "rotation", new float[]{0, 45});
        // All fourteen animators run together as one set.
        this.animSetOut
                .play(pen_moveA)
                .with(pen_rotatesA)
                .with(pen_scaleXsA)
                .with(pen_scaleYsA)
                .with(in_moveX_A)
                .with(in_rotatesA)
                .with(in_scaleXsA)
                .with(in_scaleYsA)
                .with(in_moveY_A)
                .with(out_moveA)
                .with(out_rotatesA)
                .with(out_scaleXsA)
                .with(out_scaleYsA)
                .with(add_rotatesA);

        // Opening takes 500 ms.
        this.animSetOut.setDuration(500);

        // 返回动画
        this.animSetReturn = new AnimatorSet();
        // The return set plays every opening animator backwards, ending at zero offset, no
        // rotation and 0.2 scale.
        ObjectAnimator pen_moveR = ObjectAnimator.ofFloat(penA, "translationX",
                new float[]{-1 * (width / 3), 0});
        ObjectAnimator pen_rotatesR = ObjectAnimator.ofFloat(penA, "rotation",
                new float[]{360, 0});
        ObjectAnimator pen_scaleXsR = ObjectAnimator.ofFloat(penA, "scaleX",
                new float[]{1f, 0.2f});
        ObjectAnimator pen_scaleYsR = ObjectAnimator.ofFloat(penA, "scaleY",
                new float[]{1f, 0.2f});
        ObjectAnimator in_moveX_R = ObjectAnimator.ofFloat(inA, "translationX",
                new float[]{-1 * (width / 3 / (float) Math.sqrt(2)), 0});
        ObjectAnimator in_moveY_R = ObjectAnimator.ofFloat(inA, "translationY",
                new float[]{-1 * (width / 3 / (float) Math.sqrt(2)), 0});
        ObjectAnimator in_rotatesR = ObjectAnimator.ofFloat(inA, "rotation",
                new float[]{360, 0});
        ObjectAnimator in_scaleXsR = ObjectAnimator.ofFloat(inA, "scaleX",
                new float[]{1f, 0.2f});
        ObjectAnimator in_scaleYsR = ObjectAnimator.ofFloat(inA, "scaleY",
                new float[]{1f, 0.2f});
        ObjectAnimator out_moveR = ObjectAnimator.ofFloat(outA, "translationY",
                new float[]{-1 * (width / 3), 0});
        ObjectAnimator out_rotatesR = ObjectAnimator.ofFloat(outA, "rotation",
                new float[]{360, 0});
        ObjectAnimator out_scaleXsR = ObjectAnimator.ofFloat(outA, "scaleX",
                new float[]{1f, 0.2f});
        ObjectAnimator out_scaleYsR = ObjectAnimator.ofFloat(outA, "scaleY",
                new float[]{1f, 0.2f});
        ObjectAnimator add_rotatesR = ObjectAnimator.ofFloat(addA, "rotation", new float[]{45, 0});
        this.animSetReturn
                .play(pen_moveR)
                .with(pen_rotatesR)
                .with(pen_scaleXsR)
                .with(pen_scaleYsR)
                .with(in_moveX_R)
                .with(in_rotatesR)
                .with(in_scaleXsR)
                .with(in_scaleYsR)
                .with(in_moveY_R)
                .with(out_moveR)
                .with(out_rotatesR)
                .with(out_scaleXsR)
                .with(out_scaleYsR)
                .with(add_rotatesR);

        // Closing takes only 100 ms, faster than opening.
        this.animSetReturn.setDuration(100);

    }

    /**
     * 换个Tab时，小Tab的图片颜色状态 Fragment下的子Tab状态
     *
     * @param position
     */
    void setFragmentIndexUI(int position) {
        // Exactly one icon gets h_p_l for the selected position and the rest get h_p; position 2,
        // for example, highlights month only.
        ivDay.setImageResource(position == 0 ? R.drawable.h_p_l : R.drawable.h_p);
        ivWeek.setImageResource(position == 1 ? R.drawable.h_p_l : R.drawable.h_p);
        ivMonth.setImageResource(position == 2 ? R.drawable.h_p_l : R.drawable.h_p);
        ivQuarter.setImageResource(position == 3 ? R.drawable.h_p_l : R.drawable.h_p);
        ivYear.setImageResource(position == 4 ? R.drawable.h_p_l : R.drawable.h_p);
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the indicator, then refreshes the newly selected page.
        setFragmentIndexUI(position);
        setRatio(position);
    }

    /**
     * The day page (0) gets no call; the quarter page is refreshed with setRatio, and week, month
     * and year with setColumnInfo.
     */
    void setRatio(int position) {
        switch (position) {
            case 1:
                weekF.setColumnInfo();
                break;
            case 2:
                monthF.setColumnInfo();
                break;
            case 3:
                quarterF.setRatio();
                break;
            case 4:
                yearF.setColumnInfo();
                break;
            default:
                break;
        }
    }


}
