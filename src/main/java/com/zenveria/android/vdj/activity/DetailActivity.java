/*
 * Shows a paged list of stock, inbound or outbound line items for the current user, chosen by the
 * "type" extra. onCreate calls init, which reads the intent extras, resets paging and summary
 * state and wires the views. query then hands off to one of three fetchers, each of which calls an
 * Http method on a new thread. The JSON reply goes to a static parser that appends Detail rows to
 * the shared static listDetail and fills number, kand and money. A Runnable posted to the UI
 * thread then updates the totals, the adapter and the list's finish flag. Scrolling to the bottom
 * raises p and repeats the query, and stock rows can be edited in EditStockActivity with the
 * result merged back into the list.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.beans.PurchaseTopthreeStock;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.LoadingDialog;
import com.zenveria.android.vdj.custom.MyPullUpListView;
import com.zenveria.android.vdj.custom.MyPullUpListViewDetailAdapter;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明细
 *
 */
public class DetailActivity extends Activity {

    /**
     * Log tag passed to every mLog.d call in this class, including the static parsers.
     */
    private static final String tag = "DetailActivity";

    /**
     * These three values match the "type" extra; any other value, including the default -1, makes
     * query do nothing and leaves the tab text empty.
     */
    private static final int DETAIL_STOCK = 1;// 库存
    private static final int DETAIL_IN = 2;// 入库
    private static final int DETAIL_OUT = 3;// 出库

    /**
     * Date range code from the "timetype" extra, default 3. getTabText maps 1 to 4 onto day, week,
     * month and year titles, and sale and purchase queries pass it to Util.getStartTime.
     */
    private int RANKING_TIME_TYPE;
    /**
     * Page size sent with every request and used in the finish checks; init sets it to 20.
     */
    private int page;
    /**
     * One-based page index sent with the next request. The scroll callback raises it before
     * querying, and a null response rolls it back by one.
     */
    private int p;
    /**
     * The three summary values are static so the static parsers can write them. A parser fills
     * them only while any one is null, so after init resets them the first successful page
     * supplies the totals and later pages keep them.
     */
    private static String number;
    private static String kand;
    private static String money;
    /**
     * Static row list shared by the parsers, the adapter and onActivityResult. Each parse appends
     * to it; it is replaced only in init.
     */
    private static List<Detail> listDetail;// 明细列表
    /**
     * Set from each parse result and set to false by a status 0 reply; the scroll callback pages
     * only while it is true.
     */
    private boolean success = true;
    /**
     * Cleared when a request starts and set back to true after its thread finishes, so
     * bottom-scroll events during a request start no second one.
     */
    private boolean isQuery = true;// 是否可以查询

    /**
     * Query mode read from the "type" extra; it selects the fetcher, the tab text, the adapter
     * mode and whether rows are clickable.
     */
    private int type;// 查询类型
    private String goodsName;
    private String name;

    private LinearLayout llFiltrate;
    private TextView tvFiltrate;
    private ImageView ivBack;
    private MyPullUpListView listView;
    private MyPullUpListViewDetailAdapter adapter;

    private TextView tvTab;
    private TextView tvNumber;
    private TextView tvKand;
    private TextView tvMoney;

    /**
     * Created for each request and dismissed and nulled by closeLoadingDialog when the request
     * thread ends.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // init must run before query, because it sets type, p, page and the list that query and
        // the parsers use.
        init();

        query(type);
    }

    /**
     * Dispatches on mode. Stock queries send only the goods name and paging; sale and purchase
     * also send the customer or supplier name and the date range code.
     */
    private void query(int type) {
        switch (type) {
            case DETAIL_STOCK:
                queryStock(goodsName, p, page);
                break;
            case DETAIL_IN:
                queryPurchase(name, goodsName, p, page, RANKING_TIME_TYPE);
                break;
            case DETAIL_OUT:
                querySale(name, goodsName, p, page, RANKING_TIME_TYPE);
                break;
        }
    }

    private void init() {
        // A fresh list each time the screen is created, so rows left from an earlier instance of
        // this static field are not shown.
        listDetail = new ArrayList<Detail>();

        // The first request asks for page 1 with 20 rows; the totals and flags are cleared so the
        // first reply sets them.
        p = 1;
        page = 20;
        number = null;
        kand = null;
        money = null;
        success = true;
        isQuery = true;

        Intent intent = getIntent();
        RANKING_TIME_TYPE = intent.getIntExtra("timetype", 3);// 查询日期类型
        type = intent.getIntExtra("type", -1);// 查询类型
        name = intent.getStringExtra("name");// 客户名/供应商名称
        goodsName = intent.getStringExtra("goodsname");// 货品名称

        llFiltrate = (LinearLayout) findViewById(R.id.ll_detail_filtrate);

        tvTab = (TextView) findViewById(R.id.tv_detail_tab);
        tvNumber = (TextView) findViewById(R.id.tv_detail_number);
        tvKand = (TextView) findViewById(R.id.tv_detail_kind);
        tvMoney = (TextView) findViewById(R.id.tv_detail_money);

        listView = (MyPullUpListView) findViewById(R.id.listview_detail);
        // The adapter gets the mode so it can lay out rows for stock, inbound or outbound data.
        adapter = new MyPullUpListViewDetailAdapter(this, type);
        listView.setAdapter(adapter);

        listView.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {

            @Override
            public void scrollBottomState() {
                // p is raised before the query, so the request asks for the next page. The guard
                // stops paging after an empty page or while a request is running.
                if (success && isQuery) {
                    p++;
                    query(DetailActivity.this.type);
                }
            }
        });

        // Tapping the filter label only shows the filter panel; the back key hides it again in
        // onKeyDown.
        tvFiltrate = (TextView) findViewById(R.id.tv_tetail_filtrate);
        tvFiltrate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llFiltrate.setVisibility(View.VISIBLE);
            }
        });

        ivBack = (ImageView) findViewById(R.id.iv_detail_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the filter panel is visible the back icon does nothing, so the panel must
                // be closed with the back key first.
                if (llFiltrate.getVisibility() != View.VISIBLE) {
                    DetailActivity.this.finish();
                }
            }
        });

        // Tab title depends on both mode and date range; see getTabText for the cases.
        tvTab.setText(getTabText(getResources(), RANKING_TIME_TYPE, type));
        // Only stock mode gets an item click listener; inbound and outbound rows are not editable
        // here.
        switch (type) {
            case DETAIL_STOCK:// 库存
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (llFiltrate.getVisibility() != View.VISIBLE) {
                            // Positions at or past listDetail.size() are ignored, so
                            // listDetail.get cannot go out of range.
                            if (position < listDetail.size()) {
                                Detail detail = listDetail.get(position);
                                Intent intent = new Intent();
                                intent.setClass(DetailActivity.this,
                                        EditStockActivity.class);
                                // The row and its position go to EditStockActivity under request
                                // code 29. onActivityResult expects result code 30 with the same
                                // two extras back.
                                intent.putExtra("stockDetail", detail);
                                intent.putExtra("position", position);
                                startActivityForResult(intent, 29);
                            }
                        }
                    }
                });

                break;
        }
    }

    /**
     * Resolves the title from string resources, with two literal overrides when goodsName is set.
     * For example, type DETAIL_OUT with time type 2 and a goods name gives "本周销量最高" instead of the
     * week resource. A time type outside 1 to 4 for inbound or outbound leaves "".
     */
    private String getTabText(Resources resources, int rankingTimeType, int type) {
        String str = "";
        switch (type) {
            case DETAIL_STOCK:// 库存
                str = resources.getString(R.string.detail_stock);
                // In stock mode any non-null goods name replaces the resource title with a fixed
                // string.
                if (goodsName != null) {
                    str = "库存最多";
                }
                break;
            case DETAIL_IN:// 入库
                switch (rankingTimeType) {
                    case 1:// 天
                        str = resources.getString(R.string.detail_in_day);
                        break;
                    case 2:// 周
                        str = resources.getString(R.string.detail_in_week);
                        break;
                    case 3:// 月
                        str = resources.getString(R.string.detail_in_month);
                        break;
                    case 4:// 年
                        str = resources.getString(R.string.detail_in_year);
                        break;
                }
                break;
            case DETAIL_OUT:// 出库
                switch (rankingTimeType) {
                    case 1:// 天
                        str = resources.getString(R.string.detail_out_day);
                        break;
                    case 2:// 周
                        str = resources.getString(R.string.detail_out_week);
                        if (goodsName != null) {
                            str = "本周销量最高";
                        }
                        break;
                    case 3:// 月
                        str = resources.getString(R.string.detail_out_month);
                        break;
                    case 4:// 年
                        str = resources.getString(R.string.detail_out_year);
                        break;
                }
                break;
        }

        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 30 is handled, and the request code is not checked. The edited price,
        // quantity and money are copied onto the Detail already held at that position, so its
        // other fields stay as loaded.
        if (resultCode == 30) {
            Bundle bundle = data.getExtras();
            Detail newDetail = (Detail) bundle.get("stockDetail");
            // This is the same position that was sent with the Detail when the item was clicked.
            int position = bundle.getInt("position");

            Detail detail = listDetail.get(position);
            detail.setInprice(newDetail.getInprice());
            detail.setNnum(newDetail.getNnum());
            detail.setMoney(newDetail.getMoney());

            // Hands the same list back to the adapter so the changed row is redrawn.
            adapter.setList(listDetail);

            // After an edit, the stock lists held by these two singletons are set to null, so they
            // no longer hold data from before the change.
            PurchaseTopthreeStock.getInstance().setStockTopthreeList(null);
            PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
        }
    }

    /**
     * 查询出库
     *
     * @param customer_name 客户名称
     * @param goodsname     货品名称
     * @param p             第几页
     * @param page          当前页面大小
     */
    private void querySale(final String customer_name,
                           final String goodsname,
                           final int p,
                           final int page,
                           final int rankingTimeType) {
        mLog.d(tag, "customer_name:" + customer_name);
        mLog.d(tag, "goodsname:" + goodsname);

        // Cleared on the calling thread before the worker starts, so a second bottom scroll that
        // arrives before the thread runs is already blocked.
        isQuery = false;
        // Dialog is created on the UI thread; the worker thread closes it at the end.
        loadingDialog = Util.createLoadingDialog(DetailActivity.this);

        new Thread(new Runnable() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                // The end date is today as yyyy-MM-dd, and the start date comes from
                // Util.getStartTime for the chosen range code.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String end_time = sdf.format(date.getTime());

                String start_time = Util.getStartTime(date, rankingTimeType);

                // Passes the current user's id from UserInfor and the captured page number and
                // size; the other filter arguments are null.
                String result = Http.querySale(customer_name, goodsname,
                        start_time, end_time, null, null,
                        UserInfor.getInstance().getId(), null, null, p, page);

                // A null response rolls the page back, so the next scroll asks for it again; no
                // message is shown.
                if (result == null) {
                    DetailActivity.this.p = p - 1;
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Status 0 means no data. A status other than 0 or 1 matches no case, so
                        // the dialog is only closed and the list is left as it was.
                        switch (object.getInt("status")) {
                            case 0:
                                mLog.d(tag, "==querySale()==   Error !"
                                        + object.getString("data"));
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // On an empty reply the list is marked finished only if it
                                        // holds no more rows than the pages before this one. For
                                        // example, p = 3, page = 20 and 40 rows give 40 >= 40, so
                                        // paging stops.
                                        if ((p - 1) * page >= listDetail.size()) {
                                            listView.setFinish(true);
                                        }
                                        mToast.showToast(getApplicationContext(),
                                                "没有查到数据！");
                                    }
                                });
                                // A false value here blocks later bottom-scroll paging through the
                                // guard in scrollBottomState.
                                success = false;

                                break;
                            case 1:
                                mLog.d(tag, "==querySale()==   Success !");
                                // Parsing appends to listDetail on this worker thread; the UI
                                // update is posted only if the parse succeeded.
                                success = querySaleResult(result);
                                if (success) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The list is finished when the rows loaded so far
                                            // fall short of p full pages. For example, with p = 2
                                            // and page = 20, 35 rows give 40 > 35 and paging ends,
                                            // while 40 rows keep it open.
                                            if ((p * page) > listDetail.size()) {
                                                listView.setFinish(true);
                                            } else {
                                                listView.setFinish(false);
                                            }
                                            tvNumber.setText(number);
                                            tvKand.setText(kand);
                                            tvMoney.setText(money);

                                            adapter.setList(listDetail);
                                        }
                                    });
                                }

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The dialog is closed and querying is allowed again after every reply, whether it
                // was null, empty or parsed.
                closeLoadingDialog();
                isQuery = true;
            }
        }).start();
    }

    /**
     * 出库结果解析
     */
    public static boolean querySaleResult(String result) {
        // Reads a reply whose "data" is an array of time groups, each holding an "outtime" and a
        // "detail" array. Every detail entry becomes one Detail stamped with its group's time. The
        // method returns false on a JSONException or NullPointerException, and rows added before
        // the exception stay in the list.
        boolean success = true;
        int status;
        try {
            JSONObject object = new JSONObject(result);
            mLog.d(tag, "result:" + object.toString());
            status = object.getInt("status");
            if (status == 1) {
                // Totals are read only while one of them is still null, so in practice only from
                // the first successful page after init.
                if (number == null || kand == null || money == null) {
                    number = object.getString("all_count");
                    kand = object.getString("all_type");
                    money = object.getString("all_amount");
                }

                String time;
                String detailid;
                String goodsname;
                String nnum;
                String inprice;
                String barcode;
                String purchaseid;
                JSONArray array = object.getJSONArray("data");
                for (int index = 0; index < array.length(); index++) {
                    JSONObject timeObject = array.getJSONObject(index);
                    time = timeObject.getString("outtime");

                    JSONArray detailArray = timeObject.getJSONArray("detail");
                    for (int j = 0; j < detailArray.length(); j++) {
                        JSONObject detailObject = detailArray.getJSONObject(j);
                        detailid = detailObject.getString("detailid");
                        goodsname = detailObject.getString("goodsname");
                        inprice = detailObject.getString("goodsprice");
                        nnum = detailObject.getString("nnum");
                        barcode = detailObject.getString("barcode");
                        // The sale id is stored with setPurchaseid, so sale and purchase rows keep
                        // their order id in the same field.
                        purchaseid = detailObject.getString("saleid");

                        Detail detail = new Detail();
                        detail.setTime(time);
                        detail.setDetailid(detailid);
                        detail.setGoodsname(goodsname);
                        detail.setInprice(inprice);
                        detail.setNnum(nnum);
                        // A barcode sent as the text "null" is shown as "无".
                        if (barcode == null || barcode.equals("null")) {
                            barcode = "无";
                        }
                        detail.setBarcode(barcode);
                        detail.setPurchaseid(purchaseid);
                        // Money is price times quantity as a float string. For example, "12.5" and
                        // "4" give "50.0". If either value is missing or the text "null", money is
                        // "0".
                        if (inprice == null || "null".equals(inprice)
                                || nnum == null || nnum.equals("null")) {
                            detail.setMoney("0");
                        } else {
                            float in = Float.parseFloat(inprice);
                            // This local number hides the static summary field inside the loop
                            // only.
                            float number = Float.parseFloat(nnum);
                            detail.setMoney(String.valueOf(in * number));
                        }

                        listDetail.add(detail);
                    }
                }

            }
        } catch (JSONException e) {
            success = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 查询入库
     *
     * @param customer_name 客户名称
     * @param goodsname     货品名称
     * @param p             第几页
     * @param page          当前页面大小
     * @param rankingTimeType 查询日期类型
     */
    private void queryPurchase(final String customer_name,
                               final String goodsname, final int p,
                               final int page, final int rankingTimeType) {
        mLog.d(tag, "customer_name:" + customer_name);
        mLog.d(tag, "goodsname:" + goodsname);

        // Clears the guard and creates the dialog on the calling thread in the same way as
        // querySale.
        isQuery = false;
        loadingDialog = Util.createLoadingDialog(DetailActivity.this);

        new Thread(new Runnable() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String end_time = sdf.format(date.getTime());

                String start_time = Util.getStartTime(date, rankingTimeType);

                // Same date range, user id and paging as querySale, sent to the purchase endpoint.
                String result = Http.queryPurchase(customer_name, goodsname,
                        start_time, end_time, null, null,
                        UserInfor.getInstance().getId(), null, null, p, page);

                // A null response rolls back the page so the next scroll asks for the same page
                // again.
                if (result == null) {
                    DetailActivity.this.p = p - 1;
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        switch (object.getInt("status")) {
                            case 0:
                                mLog.d(tag, "==queryPurchase()==   Error !"
                                        + object.getString("data"));
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The same finish rule as in querySale: an empty page ends
                                        // paging only when no rows lie beyond the earlier pages.
                                        if ((p - 1) * page >= listDetail.size()) {
                                            listView.setFinish(true);
                                        }
                                        mToast.showToast(getApplicationContext(),
                                                "没有查到数据！");
                                    }
                                });
                                success = false;

                                break;
                            case 1:
                                mLog.d(tag, "==queryPurchase()==   Success !");
                                success = queryPurchaseResult(result);
                                if (success) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // For example, p = 1 and page = 20 with 20 rows gives
                                            // 20 > 20, which is false, so the list stays open for
                                            // page 2.
                                            if ((p * page) > listDetail.size()) {
                                                listView.setFinish(true);
                                            } else {
                                                listView.setFinish(false);
                                            }
                                            tvNumber.setText(number);
                                            tvKand.setText(kand);
                                            tvMoney.setText(money);

                                            adapter.setList(listDetail);
                                        }
                                    });
                                }

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after any null, empty or parsed reply, so the next scroll can query again.
                closeLoadingDialog();
                isQuery = true;
            }
        }).start();
    }

    /**
     * 入库结果解析
     */
    public static boolean queryPurchaseResult(String result) {
        // Works like querySaleResult but reads "intime", "inprice" and "purchaseid". Only
        // JSONException is caught, which returns false and leaves already added rows in the list.
        boolean success = true;
        int status;
        try {
            JSONObject object = new JSONObject(result);
            mLog.d(tag, "result:" + object.toString());
            status = object.getInt("status");
            if (status == 1) {
                if (number == null || kand == null || money == null) {
                    number = object.getString("all_count");
                    kand = object.getString("all_type");
                    money = object.getString("all_amount");
                }

                String time;
                String detailid;
                String goodsname;
                String nnum;
                String inprice;
                String barcode;
                String purchaseid;
                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject timeObject = array.getJSONObject(i);
                    time = timeObject.getString("intime");

                    JSONArray detailArray = timeObject.getJSONArray("detail");
                    for (int j = 0; j < detailArray.length(); j++) {
                        JSONObject detailObject = detailArray.getJSONObject(j);
                        detailid = detailObject.getString("detailid");
                        goodsname = detailObject.getString("goodsname");
                        inprice = detailObject.getString("inprice");
                        nnum = detailObject.getString("nnum");
                        barcode = detailObject.getString("barcode");
                        purchaseid = detailObject.getString("purchaseid");

                        Detail detail = new Detail();
                        detail.setTime(time);
                        detail.setDetailid(detailid);
                        detail.setGoodsname(goodsname);
                        detail.setInprice(inprice);
                        detail.setNnum(nnum);
                        if (barcode == null || barcode.equals("null")) {
                            barcode = "无";
                        }
                        detail.setBarcode(barcode);
                        detail.setPurchaseid(purchaseid);
                        // For example, inprice "3" and nnum "7" store "21.0"; a missing value
                        // stores "0".
                        if (inprice == null || "null".equals(inprice)
                                || nnum == null || nnum.equals("null")) {
                            detail.setMoney("0");
                        } else {
                            float in = Float.parseFloat(inprice);
                            float number = Float.parseFloat(nnum);
                            detail.setMoney(String.valueOf(in * number));
                        }

                        listDetail.add(detail);
                    }
                }

            }
        } catch (JSONException e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 查询库存
     *
     * @param goodsname 货品名称
     * @param p         第几页
     * @param page_size 当前页面大小
     */
    private void queryStock(final String goodsname, final int p,
                            final int page_size) {
        mLog.d(tag, "goodsname:" + goodsname);

        // Unlike the other two fetchers, the isQuery guard is cleared inside the worker thread
        // rather than before it starts.
        loadingDialog = Util.createLoadingDialog(DetailActivity.this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                isQuery = false;
                // Sends the goods name, the user id and the paging; the last argument is passed as
                // 1.
                String result = Http.queryStore(goodsname, UserInfor
                        .getInstance().getId(), p, page_size, 1);

                if (result == null) {
                    DetailActivity.this.p = p - 1;
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        switch (object.getInt("status")) {
                            case 0:
                                mLog.d(tag, "==queryStock()==   Error !"
                                        + object.getString("data"));
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // For example, p = 2, page_size = 20 and 20 rows give 20
                                        // >= 20, so the list is marked finished.
                                        if ((p - 1) * page_size >= listDetail
                                                .size()) {
                                            listView.setFinish(true);
                                        }
                                        mToast.showToast(getApplicationContext(),
                                                "没有查到数据！");
                                    }
                                });
                                success = false;

                                break;
                            case 1:
                                mLog.d(tag, "==queryStock()==   Success !");
                                success = queryStockResult(result);
                                if (success) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The list stays open only while every requested page
                                            // came back full, for example 40 rows after p = 2.
                                            if ((p * page_size) > listDetail
                                                    .size()) {
                                                listView.setFinish(true);
                                            } else {
                                                listView.setFinish(false);
                                            }
                                            tvNumber.setText(number);
                                            tvKand.setText(kand);
                                            tvMoney.setText(money);

                                            adapter.setList(listDetail);
                                        }
                                    });
                                }

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                closeLoadingDialog();
                isQuery = true;
            }
        }).start();
    }

    /**
     * 库存结果解析
     */
    public static boolean queryStockResult(String result) {
        // The stock reply is flat: each "data" entry is one stock record with no time, so time is
        // set to "" and the record id is kept with setId for later edits. Only JSONException is
        // caught.
        boolean success = true;
        int status;
        try {
            JSONObject object = new JSONObject(result);
            mLog.d(tag, "result:" + object.toString());
            status = object.getInt("status");
            if (status == 1) {
                if (number == null || kand == null || money == null) {
                    number = object.getString("all_count");
                    kand = object.getString("all_type");
                    money = object.getString("all_amount");
                }

                String time;
                String goodsname;
                String inprice;
                String nnum;
                String barcode;
                String id;// 库存id

                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject stockObject = array.getJSONObject(i);
                    time = "";
                    goodsname = stockObject.getString("goodsname");
                    inprice = stockObject.getString("inprice");
                    // The stored quantity comes from "storenum", not "nnum" as in the other two
                    // replies.
                    nnum = stockObject.getString("storenum");
                    barcode = stockObject.getString("barcode");
                    id = stockObject.getString("id");

                    Detail detail = new Detail();
                    detail.setId(id);
                    detail.setTime(time);
                    detail.setGoodsname(goodsname);
                    detail.setInprice(inprice);
                    detail.setNnum(nnum);
                    if (barcode == null || barcode.equals("null")) {
                        barcode = "无";
                    }
                    detail.setBarcode(barcode);
                    if (inprice == null || "null".equals(inprice)
                            || nnum == null || nnum.equals("null")) {
                        detail.setMoney("0");
                    } else {
                        float in = Float.parseFloat(inprice);
                        float num = Float.parseFloat(nnum);
                        // Stock money is cut to a whole number. For example, "12.5" times "3" is
                        // 37.5, stored as "37".
                        detail.setMoney(String.valueOf((int) (in * num)));
                    }

                    listDetail.add(detail);
                }

            }
        } catch (JSONException e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Called from worker threads at the end of each request. Nulling the field means a repeat call
     * does nothing, and the next request creates a new dialog.
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the filter panel is shown, the back key only hides it and consumes the
                // event; otherwise the default handling runs.
                if (llFiltrate.getVisibility() == View.VISIBLE) {
                    llFiltrate.setVisibility(View.GONE);
                    return true;
                }
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

}
