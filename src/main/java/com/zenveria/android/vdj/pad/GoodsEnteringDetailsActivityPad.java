/*
 * Shows one shop's paged records in a swipe list: purchase, sales, quick-collection, turnover or
 * stock, with a tab per time period (day, week, month, quarter, year, all). onCreate reads the
 * mode flags from the Intent, initViews sets titles and builds the adapter, and queryData fetches
 * a page on a worker thread. Each page's rows are parsed into Detail objects and appended to the
 * shared list on the UI thread, along with per-period counts and amounts. Switching tabs only
 * swaps in the cached totals and re-clamps the adapter, without a new request. The fields p,
 * success, isQuery and isFinish are written by worker threads and read by the scroll listener to
 * drive paging. Deleting a row resets paging and reloads page 1, and the share popup fetches a
 * link and passes it to the QQ or WeChat SDK.
 */
package com.zenveria.android.vdj.pad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.activity.EditStockActivity;
import com.zenveria.android.vdj.activity.SearchA;
import com.zenveria.android.vdj.activitys.GoodsDetailActivity;
import com.zenveria.android.vdj.activitys.GoodsEnteringZXingActivity;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.beans.PurchaseTopthreeStock;
import com.zenveria.android.vdj.customs.HintPopupWindow;
import com.zenveria.android.vdj.customs.SharePopupwindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsEnteringDetailsActivityPad extends Activity {
    private LinearLayout llNoData;
    private ImageView ivSearch;
    private TextView tvAdd;
    private RelativeLayout rlHead;
    private TextView tvHeadTime;
    private TextView tvHeadMoney;
    private TextView tvTitle;
    private TextView ivDay;
    private TextView ivWeek;
    private TextView ivMonth;
    private TextView ivYear;
    private TextView ivAll;
    private TextView tvMonter;
    private SwipeListView lvDetail;
    private LinearLayout viewParent;
    private SharePopupwindow popup;
    private TextView ivQuarter;
    private LinearLayout llQuarter;

    //1-进货，2-销售，3-库存
    private int ENTER_TYPE;
    /**
     * Selected period tab, 1 to 6 in the order day, week, month, quarter, year, all, as used by
     * setCount and clearTabView. It starts from the "datatype" extra and picks which cached count
     * and amount are shown and which tab indicator is visible.
     */
    private int DATA_TYPE = 1;

    /**
     * Filled on the UI thread with pages parsed by queryData's worker thread, and read by the adapter. Rows from
     * every page are appended here, and delete clears it on the UI thread before reloading page 1.
     */
    private List<Detail> list = new ArrayList<Detail>();
    /**
     * Reads list, count, ENTER_TYPE and DATA_TYPE straight from this activity, so every change to
     * them must be followed by notifychange.
     */
    private GoodsEnteringSlideListViewAdapter adapterEntering;

    /**
     * Totals for the selected period, copied in by setCount. For non-stock modes the adapter never
     * shows more than count rows. amount is the server's string and is shown with a ¥ sign unless
     * it is empty or parses to zero.
     */
    private int count;
    private String amount;
    /**
     * Per-period totals from the last successful non-stock response. The season values are parsed
     * only in quick or turnover mode, so otherwise they keep their defaults of 0 and null.
     */
    private int dayCount;
    private String dayAmount;
    private int weekCount;
    private String weekAmount;
    private int monthCount;
    private String monthAmount;
    private int seasonCount;
    private String seasonAmount;
    private int yearCount;
    private String yearAmount;
    private int allCount;
    private String allAmount;

    /**
     * True once a row has been swiped open, so that a scroll or a tap on a front view can close
     * it.
     */
    boolean isOpenLvDetail = false;
    /**
     * The mode flags come from the "isEnter" (default true), "isQuick" and "isAdd" extras. Quick
     * mode takes precedence over the other two in initViews, queryData, getTvMonterDataNo and the
     * share titles.
     */
    private boolean isEnter;
    private boolean isQuick;
    private boolean isAdd;

    /**
     * 1-based page number of the next request. The scroll listener increments it only when the
     * previous load succeeded, so a failed page is asked for again with the same number.
     */
    private int p = 1;
    private int page_size = 30;
    /**
     * success records whether the last load worked, isQuery is false while a load is in flight so
     * scrolling can't start a second one, and isFinish becomes true when no further page exists.
     */
    private boolean success = true;
    private boolean isQuery = true;
    private boolean isFinish = false;
    /**
     * Created lazily by reload and set back to null by closeLoadingDialog, so each load shows a
     * fresh dialog.
     */
    private Dialog loadingDialog = null;

    ///////////////////分享相关///////////////////////////////////////
    Tencent mTencent;
    /**
     * One listener object is passed to every QQ share request.
     */
    BaseUiListener baseUiListener = new BaseUiListener();
    ///////////////////分享相关///////////////////////////////////////

    String shopid;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A 0 enter animation with out_right makes this screen slide off to the right as it
        // closes.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds the layout, or the
        // window framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsentering_detail);

        // Snapshot of the current shop; onResume compares against it to detect that the shop was
        // switched while this screen was in the background.
        shopid = SharedPreferencesManager.getInstance(
                getApplicationContext()).getShopIdNow();
        // "type" sets the record kind (1 purchase, 2 sale, 3 stock), and initViews may still
        // override it to 2 in quick mode.
        ENTER_TYPE = getIntent().getIntExtra("type", 1);
        DATA_TYPE = getIntent().getIntExtra("datatype", 1);
        isEnter = getIntent().getBooleanExtra("isEnter", true);
        isQuick = getIntent().getBooleanExtra("isQuick", false);
        isAdd = getIntent().getBooleanExtra("isAdd", false);

        // The order matters: initViews assigns the tab views, ivQuarter, llQuarter, ivSearch and
        // tvAdd that clearTabView and initListeners use. The first load always asks for range code
        // 6 and page 1.
        initViews();
        clearTabView();
        initListeners();
        queryData(6, p, page_size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored shop id no longer equals the one captured in onCreate, the screen closes
        // instead of showing data for the wrong shop.
        if(!SharedPreferencesManager.getInstance(
                getApplicationContext()).getShopIdNow().equals(shopid)) {
            finish();
        } else {
            MobclickAgent.onPageStart("查看记录");
            // Page-start and page-end analytics calls are paired across onResume and onPause under
            // the same page name.
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("查看记录");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result code 100 with a "back" flag before the default handling
        // finishes the activity, so the caller can tell it was left this way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(100, new Intent().putExtra("back", true));
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListeners() {
        findViewById(R.id.iv_goodsdetail_back).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The toolbar back icon sends the same result 100 with "back" as the
                        // hardware back key does.
                        setResult(100, new Intent().putExtra("back", true));
                        finish();
                        overridePendingTransition(0, R.anim.out_right);
                    }
                });

        ivSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search screen gets ENTER_TYPE - 1, so purchase maps to 0, sale to 1 and
                // stock to 2, along with the "isOne" flag.
                startActivity(new Intent(GoodsEnteringDetailsActivityPad.this,
                        SearchA.class)
                        .putExtra("isOne", true)
                        .putExtra("type", ENTER_TYPE - 1));
                overridePendingTransition(R.anim.in_right, 0);
            }
        });

        // The six period tabs call changeDayType with 1 through 6 in the same order that setCount
        // and clearTabView use.
        findViewById(R.id.ll_goodsdetail_tab_day).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeDayType(1);
                    }
                });

        findViewById(R.id.ll_goodsdetail_tab_week).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeDayType(2);
                    }
                });

        findViewById(R.id.ll_goodsdetail_tab_month).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeDayType(3);
                    }
                });

        llQuarter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeDayType(4);
            }
        });

        findViewById(R.id.ll_goodsdetail_tab_year).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeDayType(5);
                    }
                });

        findViewById(R.id.ll_goodsdetail_tab_all).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeDayType(6);
                    }
                });

        // Each branch finishes this screen. Quick mode opens quick checkout, and a mode without
        // isEnter opens the scan-entry screen with ENTER_TYPE. With isEnter, it instead returns
        // result 100 with "add" so the caller opens the add flow.
        tvAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isQuick) {
                    startActivity(new Intent(GoodsEnteringDetailsActivityPad.this,
                            CheckOutQuickPadActivity.class));
                    overridePendingTransition(R.anim.in_right, 0);
                } else if (!isEnter) {
                    startActivity(new Intent(GoodsEnteringDetailsActivityPad.this,
                            GoodsEnteringZXingActivity.class).putExtra("type",
                            ENTER_TYPE));
                    overridePendingTransition(R.anim.in_right, 0);
                } else
                    setResult(100, new Intent().putExtra("add", true));
                finish();
                overridePendingTransition(0, R.anim.out_right);
            }
        });

        findViewById(R.id.iv_goodsdetail_share).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share popup is anchored to the bottom of the root layout.
                        popup.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                    }
                });

    }

    /**
     * Switching periods sends no request. It moves the tab indicator, loads the cached totals
     * through setCount, refreshes the amount label, and lets the adapter re-clamp its row count.
     * For example, with 30 rows loaded and a weekCount of 5, only the first 5 rows stay visible.
     */
    private void changeDayType(int dayType) {
        DATA_TYPE = dayType;
        clearTabView();

        setCount();

        // A missing amount, or one equal to zero such as "0.00", shows the empty-period label from
        // getTvMonterDataNo instead of "¥0.00".
        tvMonter.setText(!Util.isEmpty(amount) && Double.parseDouble(amount) != 0 ? ("¥" + amount)
                : getTvMonterDataNo());

        adapterEntering.notifychange();

    }

    /**
     * Copies the selected period's cached totals into count and amount, and decides whether the
     * floating group header shows. A DATA_TYPE outside 1 to 6 leaves count and amount unchanged.
     */
    private void setCount() {
        switch (DATA_TYPE) {
            case 1:
                count = dayCount;
                amount = dayAmount;
                break;
            case 2:
                count = weekCount;
                amount = weekAmount;
                break;
            case 3:
                count = monthCount;
                amount = monthAmount;
                break;
            case 4:
                count = seasonCount;
                amount = seasonAmount;
                break;
            case 5:
                count = yearCount;
                amount = yearAmount;
                break;
            case 6:
                count = allCount;
                amount = allAmount;
                break;
        }

        // The pinned header appears only for periods longer than a day that have records. The day
        // tab always hides it because its rows aren't grouped under headers (see getView).
        if (DATA_TYPE != 1 && count > 0) {
            if (rlHead.getVisibility() == View.GONE) {
                rlHead.setVisibility(View.VISIBLE);
            }
        } else {
            if (rlHead.getVisibility() == View.VISIBLE) {
                rlHead.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Result code 30 comes back from the stock edit screen opened with request code 29. The
     * returned price, quantity and money are copied into the existing row at the returned
     * position, so the list is updated without a reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 30) {
            Bundle b = intent.getExtras();
            Detail newDetail = (Detail) b.get("stockDetail");
            int position = b.getInt("position");
            Detail detail = list.get(position);
            detail.setInprice(newDetail.getInprice());
            detail.setNnum(newDetail.getNnum());
            detail.setMoney(newDetail.getMoney());
            adapterEntering.notifychange();

            //修改库存后，TOP3、TOP5条需要从新加载
            PurchaseTopthreeStock.getInstance().setStockTopthreeList(null);
            PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
        }
    }

    /**
     * Looks up the views and sets the title and amount caption by mode, in this order of
     * precedence: quick, then isEnter or isAdd by ENTER_TYPE, then turnover. It also builds the
     * adapter, the scroll paging, the swipe handling and the share popup.
     */
    private void initViews() {
        llNoData = (LinearLayout) findViewById(R.id.ll_enterdetail_nodata);
        ivSearch = (ImageView) findViewById(R.id.iv_goodsdetail_search);
        tvAdd = (TextView) findViewById(R.id.tv_goodsdetail_add);
        rlHead = (RelativeLayout) findViewById(R.id.rl_enterdetail_head);
        tvHeadTime = (TextView) findViewById(R.id.tv_enterdetail_head_time);
        tvHeadMoney = (TextView) findViewById(R.id.tv_enterdetail_head_money);
        tvTitle = (TextView) findViewById(R.id.tv_goodsdetail_title);
        ivDay = (TextView) findViewById(R.id.iv_goodsdetail_tab_day);
        ivWeek = (TextView) findViewById(R.id.iv_goodsdetail_tab_week);
        ivMonth = (TextView) findViewById(R.id.iv_goodsdetail_tab_month);
        ivYear = (TextView) findViewById(R.id.iv_goodsdetail_tab_year);
        ivAll = (TextView) findViewById(R.id.iv_goodsdetail_tab_all);
        tvMonter = (TextView) findViewById(R.id.tv_goodsdetail_title_monter);
        TextView tvAmount = (TextView) findViewById(R.id.tv_goodsdetail_title_amount);

        if (isQuick) {
            tvTitle.setText("快收记录");
            tvAmount.setText("总快收金额");
            ivSearch.setVisibility(View.GONE);
            // Quick mode forces the sale kind, so later code uses the sale endpoints, the outtime
            // fields and the sale delete call.
            ENTER_TYPE = 2;
        } else if (isEnter || isAdd) {
            switch (ENTER_TYPE) {
                case 1:
                    tvTitle.setText("进货记录");
                    tvAmount.setText("总进货额");
                    break;
                case 2:
                    tvTitle.setText("卖货记录");
                    tvAmount.setText("总销售额");
                    break;
                case 3:
                    tvTitle.setText("库存记录");
                    tvAmount.setText("总库存额");
                    break;
            }
        } else {
            tvTitle.setText("营业额记录");
            tvAmount.setText("总营业额");
        }

        lvDetail = (SwipeListView) findViewById(R.id.lv_goodsdetail);
        // Routes row taps by mode. Stock rows open the stock editor for a result. Unpaid rows
        // (payState 0) reopen checkout, return the goods id or reopen entry, and then close this
        // screen. Paid rows open goods details, except in quick mode or for a quick-collection row
        // in turnover mode.
        adapterEntering = new GoodsEnteringSlideListViewAdapter(this, lvDetail,
                new OnClickistener() {

                    @Override
                    public void onItem(String goodsId, int payState, Detail detail, boolean isQ, int position) {
                        mLog.d("http", "onItem   goodsId:" + goodsId + ",payState:" + payState);

                        if(ENTER_TYPE == 3) {
                            Intent i = new Intent();
                            i.setClass(GoodsEnteringDetailsActivityPad.this, EditStockActivity.class);
                            i.putExtra("stockDetail", detail);
                            i.putExtra("position", position);
                            // Request code 29 pairs with result code 30 in onActivityResult, which
                            // applies the edit in place.
                            startActivityForResult(i, 29);
                            overridePendingTransition(R.anim.in_right, 0);

                        } else {
                            if (payState == 0) {
                                if (isQuick) {
                                    startActivity(new Intent(GoodsEnteringDetailsActivityPad.this,
                                            CheckOutQuickPadActivity.class).putExtra("goodsId",
                                            goodsId).putExtra("amount", detail.getMoney()).putExtra("detail", detail));
                                    overridePendingTransition(R.anim.in_right, 0);
                                } else if (isEnter) {
                                    setResult(100,
                                            new Intent().putExtra("goodsId", goodsId));
                                } else {
                                    // isQ is true when the row's goods name equals the
                                    // quick-collection label (see getView), so such rows reopen
                                    // quick checkout instead of the scan-entry screen.
                                    if (isQ) {
                                        startActivity(new Intent(GoodsEnteringDetailsActivityPad.this,
                                                CheckOutQuickPadActivity.class).putExtra("goodsId",
                                                goodsId).putExtra("amount", detail.getMoney()).putExtra("detail", detail));
                                        overridePendingTransition(R.anim.in_right,
                                                0);
                                    } else {
                                        startActivity(new Intent(GoodsEnteringDetailsActivityPad.this,
                                                GoodsEnteringZXingActivity.class)
                                                .putExtra("goodsId", goodsId)
                                                .putExtra("type", ENTER_TYPE));
                                        overridePendingTransition(R.anim.in_right,
                                                0);
                                    }
                                }
                                finish();
                                overridePendingTransition(0, R.anim.out_right);
                            } else if (!isQuick && (isEnter || (!isEnter && !isQ))) {
                                startActivity(new Intent(GoodsEnteringDetailsActivityPad.this,
                                        GoodsDetailActivity.class)
                                        .putExtra("goodsId", goodsId).putExtra("enterType", ENTER_TYPE));
                                overridePendingTransition(R.anim.in_right, 0);
                            }
                        }
                    }

                    @Override
                    public void delete(int position) {
                        // Deletion always goes through the confirmation popup first.
                        showHint(position);
                    }
                });

        lvDetail.setAdapter(adapterEntering);

        lvDetail.setSwipeListViewListener(new DetailSwipeListViewListener());
        // The swipe offset is the screen width in pixels minus 60dp converted to pixels.
        lvDetail.setOffsetLeft(getResources().getDisplayMetrics().widthPixels
                - Util.dip2px(getApplicationContext(), 60));
        lvDetail.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is reached
                if (firstVisibleItem != 0) {
                    if (!isFinish) {
                        if (visibleItemCount + firstVisibleItem == totalItemCount) {
                            if (isQuery) {
                                if (success)
                                    p++;
                                queryData(6, p, page_size);
                            }
                        }
                    }
                }
                // Any scroll movement closes a row that was swiped open.
                if (isOpenLvDetail) {
                    lvDetail.closeOpenedItems();
                    isOpenLvDetail = false;
                }

                // The pinned header follows the first visible row when that row starts a group
                // (isFirst == 1) and the header is showing. getItem returns null on an empty list,
                // which the null check handles.
                Detail detail = adapterEntering.getItem(firstVisibleItem);
                if (detail != null && detail.getIsFirst() == 1 && rlHead.getVisibility() == View.VISIBLE) {
                    tvHeadTime.setText(detail.getTimeAll());
                    tvHeadMoney.setText("总额：¥" + detail.getAmount());
                }
            }
        });

        viewParent = (LinearLayout) findViewById(R.id.layout_goodsdetail);
        popup = new SharePopupwindow(this, true);
        popup.setOutsideTouchable(true);
        // The four targets map to share(isQQ, Qzone): qqkj gives (true, true), qq gives (true,
        // false), group gives (false, true) and friend gives (false, false).
        popup.setCallBack(new SharePopupwindow.CallBack() {
            @Override
            public void qqkj() {
                share(true, true);
            }

            @Override
            public void qq() {
                share(true, false);
            }

            @Override
            public void group() {
                share(false, true);
            }

            @Override
            public void friend() {
                share(false, false);
            }

            @Override
            public void dismiss() {

            }
        });

        ivQuarter = (TextView) findViewById(R.id.iv_goodsdetail_tab_quarter);
        llQuarter = (LinearLayout) findViewById(R.id.ll_goodsdetail_tab_quarter);

        // When neither isEnter nor isAdd is set, the add button is hidden and the quarter tab
        // appears. This matches the modes for which queryData parses season totals.
        if(isEnter || isAdd) {

        } else {
            tvAdd.setVisibility(View.GONE);
            llQuarter.setVisibility(View.VISIBLE);
        }

        // Stock mode has no period tabs and no add button, and its rows come from a separate stock
        // query.
        if (ENTER_TYPE == 3) {
            findViewById(R.id.ll_goodsdetail_tab).setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
        }
    }

    ///////////////////删除数据提示///////////////////////////////////////
    private HintPopupWindow hintPopupWindow;

    /**
     * The popup is created once and then reused. Its callback is replaced on every call, so ok()
     * deletes the position from the most recent request, looked up by that row's id in list.
     */
    private void showHint(final int position) {
        if (hintPopupWindow == null) {
            hintPopupWindow = new HintPopupWindow(this, "是否删除本条记录？", "取消", "确定");
        }

        hintPopupWindow.setCallBack(new HintPopupWindow.CallBack() {

            @Override
            public void ok() {
                delete(list.get(position).getId(), position);
            }

            @Override
            public void cancel() {
            }
        });

        hintPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
    }
    ///////////////////删除数据提示///////////////////////////////////////

    private void clearTabView() {
        // Hides all six tab indicators, then shows the one for DATA_TYPE. A value outside 1 to 6
        // leaves every indicator hidden.
        ivDay.setVisibility(View.INVISIBLE);
        ivWeek.setVisibility(View.INVISIBLE);
        ivMonth.setVisibility(View.INVISIBLE);
        ivQuarter.setVisibility(View.INVISIBLE);
        ivYear.setVisibility(View.INVISIBLE);
        ivAll.setVisibility(View.INVISIBLE);
        switch (DATA_TYPE) {
            case 1:
                ivDay.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivWeek.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivMonth.setVisibility(View.VISIBLE);
                break;
            case 4:
                ivQuarter.setVisibility(View.VISIBLE);
                break;
            case 5:
                ivYear.setVisibility(View.VISIBLE);
                break;
            case 6:
                ivAll.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the loading dialog, then calls the delete service on a worker thread. ENTER_TYPE 1
     * uses the purchase delete, and every other kind, including stock and quick, uses the sale
     * delete. Status 0 shows the server's message, and status 99 shows it and closes the screen.
     */
    private void delete(final String saleid, final int position) {
        reload();

        new Thread() {
            @Override
            public void run() {
                try {
                    String response = null;
                    switch (ENTER_TYPE) {
                        case 1:
                            response = DataService.deletePurchase(
                                    GoodsEnteringDetailsActivityPad.this, "1", saleid, null, SharedPreferencesManager
                                            .getInstance(getApplicationContext()).getUserId(), shopid);
                            break;
                        default:
                            response = DataService.deleteSale(GoodsEnteringDetailsActivityPad.this, "1", saleid, null,
                                    SharedPreferencesManager
                                            .getInstance(getApplicationContext()).getUserId(), shopid);
                            break;
                    }

                    // The dialog is dismissed before the response is parsed, so a later queryData
                    // call for page 1 creates and shows a new one.
                    closeLoadingDialog();
                    mLog.d("http", "------   response:" + response);
                    // A null response means the request failed, and success is set to false.
                    if (response == null) {
                        success = false;
                    } else {
                        JSONObject result = new JSONObject(response);
                        switch (result.getInt("status")) {
                            case 0:
                                final String data = result.getString("data");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToast.showToast(getApplicationContext(), data);
                                    }
                                });

                                break;
                            // After a delete succeeds, all paging state is reset and the list is
                            // cleared before page 1 is fetched again, both on the UI thread: the
                            // list is on screen, and queryData shows its dialog.
                            case 1:
                                p = 1;
                                page_size = 30;
                                success = true;
                                isQuery = true;
                                isFinish = false;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        list.clear();
                                        queryData(6, p, page_size);
                                    }
                                });
                                break;
                            // Status 99 reports the server message and closes the screen.
                            case 99:
                                final String d = result.getString("data");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToast.showToast(getApplicationContext(), d);
                                        finish();
                                    }
                                });
                                break;
                        }
                    }

                } catch (Exception e) {
                    // Parse or network errors only dismiss the dialog and log. The list and paging
                    // state stay as they were.
                    closeLoadingDialog();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The p and page_size parameters hide the fields of the same name, so every p inside this
     * method is the page being requested. type is the range code sent in the "/type/" path
     * segment. isQuery is cleared before the thread starts so the scroll listener can't start a
     * second load.
     */
    private void queryData(final int type, final int p, final int page_size) {
        mLog.d("http", "queryData type:" + type + ",p:" + p + ",page_size:" + page_size);
        isQuery = false;
        reload();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The stock branch uses queryStore, which has no period totals. It takes
                    // totalPages from the response to set isFinish and all_amount for the label.
                    // It returns early after resetting isQuery and closing the dialog itself.
                    if (ENTER_TYPE == 3) {
                        String response = DataService
                                .queryStore(
                                        GoodsEnteringDetailsActivityPad.this,
                                        null,
                                        SharedPreferencesManager
                                                .getInstance(getApplicationContext())
                                                .getUserId(), p, page_size, 1, shopid);

                        mLog.d("http", "------   response:" + response);
                        if (response == null) {
                            success = false;
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                switch (result.getInt("status")) {
                                    case 0:
                                        final String data = result.getString("data");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mToast.showToast(getApplicationContext(), data);
                                                tvMonter.setText("暂无记录");
                                                adapterEntering.notifychange();
                                            }
                                        });
                                        // A status 0 reply marks the load as failed, so the next
                                        // scroll to the end asks for the same page again.
                                        success = false;
                                        break;
                                    case 1:
                                        final String money = result
                                                .getString("all_amount");
                                        int t = result.getInt("totalPages");
                                        mLog.d("http", "totalPages:" + t + ",p:" + p);
                                        // Reaching the last page stops paging. For example, page 3
                                        // of 3 sets isFinish, and page 2 of 3 leaves it alone.
                                        if (p >= t) {
                                            isFinish = true;
                                        }

                                        JSONArray dataArray = result.getJSONArray("data");
                                        mLog.d("http", "length:" + dataArray.length());
                                        // Rows are collected into a separate list on the worker
                                        // thread and appended on the UI thread, so list is only
                                        // changed on the thread that the adapter reads from.
                                        final List<Detail> pageList = new ArrayList<Detail>();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject dataObject = dataArray
                                                    .getJSONObject(i);
                                            Detail detail = new Detail();
                                            detail.setGoodsname(dataObject
                                                    .getString("goodsname"));
                                            detail.setId(dataObject
                                                    .getString("id"));
                                            detail.setNumber(dataObject
                                                    .getInt("storenum"));
                                            detail.setTime(dataObject
                                                    .getString("ts"));
                                            detail.setMoney(dataObject
                                                    .getString("amount"));
                                            pageList.add(detail);
                                        }
                                        // success is set before the UI update runs, so the scroll
                                        // listener may advance p as soon as this thread finishes.
                                        success = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                list.addAll(pageList);
                                                tvMonter.setText(!Util.isEmpty(money)
                                                        && Double.parseDouble(money) != 0 ? ("¥" + money)
                                                        : getTvMonterDataNo());
                                                adapterEntering.notifychange();
                                            }
                                        });
                                        break;
                                    case 99:
                                        final String d = result.getString("data");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mToast.showToast(getApplicationContext(), d);
                                                finish();
                                            }
                                        });
                                        break;
                                }
                            } catch (JSONException e) {
                                success = false;
                                e.printStackTrace();
                            }
                        }
                        isQuery = true;
                        closeLoadingDialog();
                        return;
                    }

                    // Quick mode queries sales with sale_type 1, and turnover mode (neither
                    // isEnter nor isAdd) queries sales with sale_type 2. Otherwise ENTER_TYPE 1
                    // uses the purchase query and other kinds use the sale query without
                    // sale_type. All of them put user id, shop id, range code, page and page size
                    // into the path.
                    String url = null;
                    if (isQuick) {
                        url = "https://www.shop-service.example/wsc/index.php/Vdj/AppSale/sale_query"
                                + "/userid/"
                                + SharedPreferencesManager.getInstance(
                                getApplicationContext()).getUserId() + "/shop_id/" + shopid
                                + "/type/" + type + "/p/" + p
                                + "/page_size/" + page_size + "/sale_type/"
                                + 1;
                    } else if (!isEnter && !isAdd) {
                        url = "https://www.shop-service.example/wsc/index.php/Vdj/AppSale/sale_query"
                                + "/userid/"
                                + SharedPreferencesManager.getInstance(
                                getApplicationContext()).getUserId() + "/shop_id/" + shopid
                                + "/type/" + type + "/p/" + p
                                + "/page_size/" + page_size + "/sale_type/"
                                + 2;
                    } else {
                        url = (ENTER_TYPE == 1 ? "https://www.shop-service.example/wsc/index.php/Vdj/AppPurchase/purchase_query"
                                : "https://www.shop-service.example/wsc/index.php/Vdj/AppSale/sale_query") + "/userid/"
                                + SharedPreferencesManager.getInstance(
                                getApplicationContext()).getUserId() + "/shop_id/" + shopid
                                + "/type/" + type + "/p/" + p
                                + "/page_size/" + page_size;
                    }
                    mLog.w("http", "url:" + url);
                    // Http.httpsGet gives null when no response was obtained, and the else branch
                    // at the end then marks the load as failed.
                    String response = Http.httpsGet(GoodsEnteringDetailsActivityPad.this, url);
                    mLog.d("http", "response:" + response);
                    if (response != null) {
                        JSONObject resJO = new JSONObject(response);
                        if (resJO.getInt("status") == 1) {
                            resJO = resJO.getJSONObject("data");

                            // The period totals are written on this thread and read by setCount
                            // inside the runOnUiThread block below. A missing key throws, the
                            // exception is caught at the end, and the UI isn't updated.
                            dayCount = resJO.getInt("day_count");
                            weekCount = resJO.getInt("week_count");
                            monthCount = resJO.getInt("month_count");
                            yearCount = resJO.getInt("year_count");
                            allCount = resJO.getInt("all_year_count");

                            dayAmount = resJO.getString("day_amount");
                            weekAmount = resJO.getString("week_amount");
                            monthAmount = resJO.getString("month_amount");
                            yearAmount = resJO.getString("year_amount");
                            allAmount = resJO.getString("all_year_amount");

                            // Season totals are parsed only in quick or turnover mode, where the
                            // quarter tab is the one shown. The expression groups as isQuick ||
                            // (!isEnter && !isAdd).
                            if (isQuick || !isEnter && !isAdd) {
                                seasonAmount = resJO.getString("season_amount");
                                seasonCount = resJO.getInt("season_count");
                            }

                            // Sales records (ENTER_TYPE 2, which quick mode also forces) read
                            // outtime and outtime_1, and other kinds read intime and intime_1.
                            // timeAll and the row's day_amount feed the group header, while time
                            // is the row's own timestamp.
                            JSONArray resJA = resJO.getJSONArray("detail");
                            final List<Detail> pageList = new ArrayList<Detail>();
                            for (int i = 0; i < resJA.length(); i++) {
                                resJO = resJA.getJSONObject(i);

                                Detail detail = new Detail();
                                detail.setId(resJO.getString("id"));
                                detail.setMoney(resJO.getString("amount"));
                                detail.setBillstatus(resJO
                                        .getInt("billstatus"));
                                detail.setTimeAll(resJO
                                        .getString(ENTER_TYPE == 2 ? "outtime"
                                                : "intime"));
                                detail.setIsFirst(resJO.getInt("is_first"));

                                detail.setGoodsname(resJO.getString("goods_name"));
                                detail.setAmount(resJO.getString("day_amount"));
                                detail.setPayType(resJO.getString("pay_type"));
                                detail.setNumber(resJO.getInt("detail_num"));
                                detail.setTime(resJO
                                        .getString(ENTER_TYPE == 2 ? "outtime_1"
                                                : "intime_1"));
                                pageList.add(detail);
                            }

                            // The block appends the page and recomputes count and amount from the
                            // fresh totals. Only then does notifychange run, because it compares
                            // count with the list size to set isFinish. The pinned header is
                            // seeded from the first row only when page 1 was requested.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    list.addAll(pageList);
                                    setCount();

                                    tvMonter.setText(!Util.isEmpty(amount) && Double.parseDouble(amount) != 0 ? ("¥" + amount)
                                            : getTvMonterDataNo());

                                    adapterEntering.notifychange();

                                    Detail detail = list.isEmpty() ? null : list.get(0);
                                    if (detail != null && p == 1) {
                                        tvHeadTime.setText(detail.getTimeAll());
                                        tvHeadMoney.setText("总额：¥" + detail.getAmount());
                                    }
                                }
                            });

                            success = true;
                        } else if (resJO.getInt("status") == 99) {
                            SharedPreferencesManager.getInstance(
                                    getApplicationContext()).setShopIdNow(null);
                            SharedPreferencesManager.getInstance(getApplicationContext()).setShopNameNow(null);
                            final String d = resJO.getString("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(getApplicationContext(), d);
                                    finish();
                                }
                            });
                        } else {
                            // Any other status shows the server's message and the "no records"
                            // label, and leaves success as it was.
                            final String data = resJO.getString("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(getApplicationContext(), data);
                                    tvMonter.setText("暂无记录");
                                    adapterEntering.notifychange();
                                }
                            });
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after success, failure or an exception, so paging can always continue
                // and the dialog never stays open.
                isQuery = true;
                closeLoadingDialog();
            }
        }) {
        }.start();
    }

    /**
     * Builds the empty-amount label as a period prefix from DATA_TYPE (6 or any other value gives
     * the generic prefix) plus a suffix for the mode. Stock mode replaces the whole text, and
     * isEnter or isAdd with an ENTER_TYPE outside 1 to 3 keeps just the prefix.
     */
    private String getTvMonterDataNo() {
        String str;
        switch (DATA_TYPE) {
            case 1:
                str = "今日暂无";
                break;
            case 2:
                str = "本周暂无";
                break;
            case 3:
                str = "本月暂无";
                break;
            case 4:
                str = "本季暂无";
                break;
            case 5:
                str = "本年暂无";
                break;
            default:
                str = "暂无";
                break;
        }
        if (isQuick) {
            str += "快收金额";
        } else if (isEnter || isAdd) {
            switch (ENTER_TYPE) {
                case 1:
                    str += "进货额";
                    break;
                case 2:
                    str += "销售额";
                    break;
                case 3:
                    str = "暂无库存额";
                    break;
            }
        } else {
            str += "营业额";
        }
        return str;
    }

    /**
     * Callbacks from adapter rows to the activity: onItem fires when a row's money text is tapped,
     * and delete fires from the swipe delete button.
     */
    public interface OnClickistener {
        void onItem(String goodsId, int payState, Detail detail, boolean isQ, int position);

        void delete(int position);
    }

    /**
     * Renders rows straight from the activity's list and totals instead of keeping its own copy,
     * so it reflects whatever list, count and DATA_TYPE hold when it next redraws.
     */
    private class GoodsEnteringSlideListViewAdapter extends BaseAdapter {
        Context context;
        SwipeListView swipeListView;
        OnClickistener onClickistener;
        private LayoutInflater mInflater = null;

        public GoodsEnteringSlideListViewAdapter(Context context, SwipeListView swipeListView,
                                                 OnClickistener onClickistener) {
            mInflater = LayoutInflater.from(context);
            this.onClickistener = onClickistener;
            this.context = context;
            this.swipeListView = swipeListView;
        }

        /**
         * For non-stock modes, paging is marked finished once the loaded rows cover the period
         * count. For example, with a count of 45, 30 rows leave it false, and after page 2 brings
         * 60 rows it becomes true. The no-data view is then toggled by the clamped row count.
         */
        public void notifychange() {
            if (list != null) {
                mLog.d("http", "list.size():" + list.size() + ",count:" + count);
                if (ENTER_TYPE != 3) {
                    if (count <= list.size()) {
                        isFinish = true;
                    } else {
                        isFinish = false;
                    }
                }
                notifyDataSetChanged();
                if (getCount() > 0) {
                    llNoData.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getCount() {
            if (ENTER_TYPE == 3) {
                return list.size();
            }
            return list.size() < count ? list.size() : count;
        }

        @Override
        public Detail getItem(int position) {
            // Returns null on an empty list so that the scroll listener can call it before any
            // data arrives.
            return (list != null && list.size() != 0 ? list.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h = null;
            if (convertView == null) {
                h = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_entering_detail,
                        null);
                h.rlHead = (RelativeLayout) convertView.findViewById(R.id.rl_item_enterdetail_head);
                h.tvTimeHead = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_head_time);
                h.tvMoneyHead = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_head_money);
                h.ivPayState = (ImageView) convertView.findViewById(R.id.iv_item_enterdetail_paystate);
                h.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_money);
                h.tvTime = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_time);
                h.tvGoodsname = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_goodaname);
                h.tvPayWay = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_payway);
                h.tvPayMore = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_more);
                h.tvNumber = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_num);
                h.btnDe = (Button) convertView.findViewById(R.id.btn_item_enteringdetail_delete);
                h.tvBelow = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_below);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            // With no rows to show, a recycled view is returned as it is and list isn't read.
            if (getCount() > 0) {
                final Detail detail = list.get(position);

                if (ENTER_TYPE != 3) {
                    h.tvTimeHead.setText(detail.getTimeAll());
                    h.tvMoneyHead.setText("总额：¥" + detail.getAmount());

                    // Billstatus 0 (unpaid) gives a red, active delete button. Statuses 1 and 2
                    // clear the delete listener, grey the button, and show the pay method except
                    // on purchase records.
                    switch (detail.getBillstatus()) {
                        case 0:
                            h.ivPayState
                                    .setImageResource(R.drawable.pay_no);
                            h.tvPayWay.setVisibility(View.GONE);
                            h.btnDe.setBackgroundColor(Color.parseColor("#ffff0000"));
                            h.btnDe.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    swipeListView.closeAnimate(position);
                                    onClickistener.delete(position);
                                }
                            });
                            break;
                        case 1:
                        case 2:
                            h.btnDe
                                    .setOnClickListener(null);
                            h.btnDe.setBackgroundColor(context.getResources().getColor(R.color.major_light));
                            h.ivPayState
                                    .setImageResource(R.drawable.pay_ok);
                            h.tvPayWay
                                    .setVisibility(ENTER_TYPE == 1 ? View.GONE
                                            : View.VISIBLE);
                            break;
                    }
                    h.tvPayWay.setText(detail.getPayType());
                    // Group headers appear inside rows only for periods other than day, and only
                    // on a row the server flags with isFirst == 1.
                    h.rlHead.setVisibility(DATA_TYPE != 1 ? (detail
                            .getIsFirst() == 1 ? View.VISIBLE : View.GONE)
                            : View.GONE);
                    h.ivPayState
                            .setVisibility(ENTER_TYPE == 1 ? View.GONE
                                    : View.VISIBLE);
                    h.tvPayMore
                            .setVisibility(detail.getNumber() > 1 ? View.VISIBLE
                                    : View.GONE);
                }
                // The footer text appears only under the last shown row in isEnter or isAdd mode,
                // and never for stock.
                h.tvBelow.setVisibility((position == getCount() - 1)
                        && (isEnter || isAdd)
                        && (ENTER_TYPE != 3) ? View.VISIBLE : View.GONE);

                h.tvMoney.setText("¥" + detail.getMoney());
                h.tvTime.setText(detail.getTime());
                h.tvGoodsname.setText(detail.getGoodsname());
                h.tvNumber.setText("X" + detail.getNumber());

                // Only the money text is wired to onItem. The row is passed with its id and
                // billstatus, whether its goods name is the quick-collection label, and its
                // position.
                h.tvMoney.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickistener.onItem(detail.getId(), detail.getBillstatus(), detail, "快收".equals(detail.getGoodsname()), position);
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches one row's child views so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            private RelativeLayout rlHead;
            private TextView tvTimeHead;
            private TextView tvMoneyHead;
            private TextView tvBelow;
            private ImageView ivPayState;
            private TextView tvMoney;
            private TextView tvTime;
            private TextView tvGoodsname;
            private TextView tvPayWay;
            private TextView tvPayMore;
            private TextView tvNumber;
            private Button btnDe;
        }

    }

    /**
     * Tracks whether a swipe row is open, through isOpenLvDetail. A tap on a front view closes
     * open rows, and opening a row passes its position to closeOpenedItems when one was already
     * open.
     */
    class DetailSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            if (isOpenLvDetail) {
                lvDetail.closeOpenedItems();
                isOpenLvDetail = false;
            }
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            super.onStartOpen(position, action, right);
        }

        @Override
        public void onOpened(int position, boolean toRight) {
            super.onOpened(position, toRight);
            if (isOpenLvDetail) {
                lvDetail.closeOpenedItems(position);
            }
            isOpenLvDetail = true;
        }
    }

    /**
     * Creates the loading dialog on first use and shows it if it isn't already showing. An
     * exception here, for example from showing while the window is going away, is only logged.
     */
    private void reload() {
        try {
            if (loadingDialog == null)
                loadingDialog = Util.createLoadingDialog(this);
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the field to null after dismissing means the next reload creates a new dialog
     * instead of reusing this one.
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    ///////////////////分享///////////////////////////////////////
    //true:qq;   false:微信好友
    private void share(final boolean isQQ, final boolean Qzone) {
        // Asks the server for share content on a worker thread. The type code is 3 for quick, 5
        // for stock with isEnter or isAdd, ENTER_TYPE for other isEnter or isAdd modes, and 4 for
        // turnover; time_type is the current tab. For example, the sales record on the week tab
        // sends type 2 and time_type 2. A null response ends quietly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = Http.httpsGet(
                        GoodsEnteringDetailsActivityPad.this,
                        "https://www.shop-service.example/wsc/index.php/Vdj/AppUser/user_share" +
                                "/userid/" + SharedPreferencesManager.getInstance(
                                getApplicationContext()).getUserId() +
                                "/shop_id/" + shopid +
                                "/type/" + (isQuick ? 3 :
                                (isEnter || isAdd ? (ENTER_TYPE == 3 ?
                                        5 :
                                        ENTER_TYPE) : 4)) +
                                "/time_type/" + DATA_TYPE);
                mLog.d("http", "response:" + response);
                if (response == null) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response);
                    // "data" is read before the status is checked. With status 1 it is itself a
                    // JSON string that holds share_url, start_time and end_time.
                    final String data = result.getString("data");
                    switch (result.getInt("status")) {
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(GoodsEnteringDetailsActivityPad.this, data);
                                }
                            });
                            break;
                        case 1:
                            JSONObject json = new JSONObject(data);
                            // 得到分享的资源链接
                            String url = json.getString("share_url");

                            // The SDK share call is made from this worker thread with the returned
                            // link and time range.
                            if (isQQ) {
                                qqShare(Qzone, url, json.getString("start_time"),
                                        json.getString("end_time"));
                            } else {
                                wxShare(Qzone, url, json.getString("start_time"),
                                        json.getString("end_time"));
                            }
                            break;
                        // Status 99 clears the stored shop id and name, shows the message and
                        // closes the screen, as queryData does.
                        case 99:
                            SharedPreferencesManager.getInstance(
                                    getApplicationContext()).setShopIdNow(null);
                            SharedPreferencesManager.getInstance(getApplicationContext()).setShopNameNow(null);
                            final String d = result.getString("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(getApplicationContext(), d);
                                    finish();
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a webpage message titled by mode, with the start and end times joined by the
     * line_feed_ string resource and an app drawable as thumbnail. A Qzone value of true posts to
     * the timeline, otherwise to a chat session. VdjApplication.isWxShare is set first, and the
     * current time is used as the transaction id.
     */
    private void wxShare(boolean Qzone, String url, String startTime,
                         String endTime) {
        VdjApplication.isWxShare = true;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = isQuick ?
                "微店加闪付记录" :
                (isEnter || isAdd) ?
                        (ENTER_TYPE == 2 ?
                                "微店加卖货记录" :
                                (ENTER_TYPE == 3 ?
                                        "微店加库存记录" :
                                        "微店加进货记录")) :
                        "微店加营业额记录";
        msg.description = startTime + getResources().getString(R.string.line_feed_) + endTime;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_share);

        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = (Qzone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);

        VdjApplication.api.sendReq(req);
    }

    private void qqShare(boolean Qzone, String url, String startTime,
                         String endTime) {
        // The Tencent instance is created on the first QQ share and reused after that.
        if (mTencent == null)
            mTencent = Tencent.createInstance(
                    VdjApplication.QQ_APP_ID,
                    getApplicationContext());

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // cflag is added only for the Qzone target, and every other parameter is the same for both
        // targets.
        if (Qzone)
            params.putInt("cflag", 1);
        params.putString("title",
                isQuick ?
                        "微店加闪付记录" :
                        (isEnter || isAdd) ?
                                (ENTER_TYPE == 2 ?
                                        "微店加卖货记录" :
                                        (ENTER_TYPE == 3 ?
                                                "微店加库存记录" :
                                                "微店加进货记录")) :
                                "微店加营业额记录");
        params.putString(
                "summary",
                startTime + getResources().getString(R.string.line_feed_) + endTime);
        params.putString("targetUrl",
                url);
        params.putString("imageUrl", "http://www.shop-service.example/wsc/download/logo.png");
        // The app label read from the package manager goes into the share. If the package can't be
        // found, the share still goes ahead without appName.
        try {
            PackageInfo pkg = getPackageManager().getPackageInfo(
                    getApplication().getPackageName(), 0);

            String appName = pkg.applicationInfo.loadLabel(
                    getPackageManager()).toString();
            params.putString("appName", appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mTencent.shareToQQ(GoodsEnteringDetailsActivityPad.this,
                params, baseUiListener);
    }

    /**
     * All three callbacks are empty, so the outcome of a QQ share, whether success, error or
     * cancel, has no effect on this screen.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }
    ///////////////////分享///////////////////////////////////////
}
