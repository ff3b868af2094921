/*
 * Shows a paged list of money records for the currently selected shop, fetched through DataService
 * on a background thread. onCreate reads the shop id and query type, sets the title, wires the
 * back controls and loads page 1. Scrolling to the end of the list asks for further pages until
 * the page loaded equals the server's totalPages. Each reply is parsed into DetaiIncomemny rows,
 * which are appended to listDetail on the UI thread before the adapter redraws. A loading dialog
 * is shown before each request and dismissed after it, and onStart closes the screen if the stored
 * shop id has changed.
 */
package com.zenveria.android.vdj.activitys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.DetaiIncomemny;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomemnyDetailActivity extends ParentActivity {

    /**
     * Backing data for the adapter. It is only appended to, on the UI thread, and never cleared,
     * so loaded pages accumulate.
     */
    private List<DetaiIncomemny> listDetail = new ArrayList<DetaiIncomemny>();
    private MyAdapter adapter;
    /**
     * One-based number of the page to request. The scroll listener advances it before each further
     * request.
     */
    private int p = 1;
    private int page_size = 40;
    /**
     * Whether the last request got a non-null response. When false, the scroll listener asks for
     * the same page again instead of advancing p.
     */
    private boolean success = true;
    /**
     * False while a request is running. The scroll listener starts a new query only when this is
     * true, so scrolling never stacks requests.
     */
    private boolean isQuery = true;
    /**
     * Set once the loaded page equals totalPages. After that, scrolling loads nothing more.
     */
    private boolean isFinish = false;
    private Dialog loadingDialog = null;
    /**
     * Chooses the title and whether each row's stype is read.
     */
    private int queryType;
    /**
     * Shop id captured at creation. It is sent with every request and compared in onStart.
     */
    String shopid;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomemny_detail);
        shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
        // When the intent carries no "type" extra, the query type defaults to 3.
        queryType = getIntent().getIntExtra("type", 3);


        TextView tvTitle = (TextView) findViewById(R.id.tv_incomemny_detail_title);
        tvTitle.setText(getTitleText(queryType));

        findViewById(R.id.iv_incomemny_detail_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_right);

            }
        });
        findViewById(R.id.textView_incomemny_detail_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_right);

            }
        });

        ListView listView = (ListView) findViewById(R.id.listView_incomemny_detail);

        adapter = new MyAdapter(IncomemnyDetailActivity.this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //得出数据已经滚到底端了
                if (firstVisibleItem != 0 && !isFinish && firstVisibleItem + visibleItemCount == totalItemCount && isQuery) {
                    if (success) {
                        p++;//如果上一次拿到了数据，页数就增加
                    }
                    queryIncomemny(queryType, p, page_size);//拿数据
                }
            }
        });
        // Initial load of page 1.
        queryIncomemny(queryType, p, page_size);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // If another shop was selected while this screen was hidden, the shown records belong to
        // the old shop, so the screen closes.
        if (!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)) {
            finish();
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the request and the totalPages check
     * use the values passed in.
     */
    private void queryIncomemny(final int type, final int p, final int page_size) {
        // Cleared on the calling thread before the worker starts, so scroll events during the
        // request are ignored.
        isQuery = false;
        reload();
        new Thread() {
            @Override
            public void run() {
                try {
                    final String response = DataService.queryIncomemny(IncomemnyDetailActivity.this, SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(), p, page_size, type, shopid);
                    mLog.d("http", "response:" + response);
                    if (response != null) {
                        JSONObject resJO = new JSONObject(response);
                        if (resJO.getInt("status") == 1) {
                            // For example, with totalPages 3, loading p = 3 sets isFinish and
                            // stops paging.
                            if (p == resJO.getInt("totalPages")) {//如果拿到的页数等于总页数
                                isFinish = true;
                            }
                            JSONArray resJA = resJO.getJSONArray("data");
                            final List<DetaiIncomemny> rows = new ArrayList<DetaiIncomemny>();
                            for (int i = 0; i < resJA.length(); i++) {
                                resJO = resJA.getJSONObject(i);
                                DetaiIncomemny detail = new DetaiIncomemny();
                                detail.setFinishtime(resJO.getString("finishtime"));
                                detail.setInmny(resJO.getString("inmny"));
                                detail.setPayno(resJO.getString("payno"));
                                // Reads the field queryType rather than the type parameter. The
                                // stype key is read only for type 3.
                                if (queryType == 3) {
                                    detail.setStype(resJO.getInt("stype"));
                                }
                                // Rows are collected on the worker thread and appended to
                                // listDetail on the UI thread just before notifychange runs.
                                rows.add(detail);
                            }
                            // Rows are built off the UI thread and handed over in one post, so the
                            // adapter never sees listDetail change mid-layout.
                            IncomemnyDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    listDetail.addAll(rows);
                                    adapter.notifychange();
                                }
                            });
                            success = true;
                        } else if (resJO.getInt("status") == 99) {
                            final String d = resJO.getString("data");
                            IncomemnyDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    mToast.showToast(IncomemnyDetailActivity.this, d);
                                    finish();
                                }
                            });
                        } else {
                            final String d = resJO.getString("data");
                            IncomemnyDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    mToast.showToast(IncomemnyDetailActivity.this, d);
                                }
                            });
                        }

                    } else {
                        // With no response, the next scroll to the end requests the same page
                        // again.
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset after every outcome, including exceptions, so scrolling can trigger the
                // next request.
                isQuery = true;
                closeLoadingDialog();
            }
        }.start();
    }

    /**
     * Creates the loading dialog on first use and shows it unless it is already showing. Errors
     * from creating or showing it are printed and ignored.
     */
    private void reload() {
        try {
            if (loadingDialog == null) {
                loadingDialog = Util.createLoadingDialog(this);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the reference after dismissing, so the next reload builds a new dialog.
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 得到title文字
     */
    String getTitleText(int type) {
        String title = "";
        // Types other than 1 to 4 match no case and return the initial value.
        switch (type) {
            case 1:
                title = "提现明细";
                break;
            case 2:
                title = "扫码收入";
                break;
            case 3:
                title = "收支明细";
                break;
            case 4:
                title = "分享收入";
                break;
        }
        return title;
    }

    /**
     * Reads listDetail directly, so its count is always the current list size.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        Context context;

        public MyAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
            this.context=context;
        }

        /**
         * Wrapper used after rows are appended. It redraws only while listDetail is non-null.
         */
        public void notifychange() {

            if (listDetail != null) {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return listDetail.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions. Rows never move because the list is only appended to.
            return position;
        }

        @Override
        public Object getItem(int arg0) {
            return listDetail.get(arg0);
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {
            ViewHolder h;

            // A new row view is inflated only when none is recycled. Its TextViews are cached in a
            // ViewHolder tag so recycled rows skip findViewById.
            if (v == null) {
                h = new ViewHolder();
                v = mInflater.inflate(R.layout.item_incomemny, null);
                h.tvPayno = (TextView) v.findViewById(R.id.tv_item_incomemny_name);
                h.tvTime = (TextView) v.findViewById(R.id.tv_item_incomemny_time);
                h.tvMoney = (TextView) v.findViewById(R.id.tv_item_incomemny_money);
                v.setTag(h);
            } else {
                h = (ViewHolder) v.getTag();
            }

            if (getCount() > 0) {

                DetaiIncomemny detail = listDetail.get(position);
                h.tvPayno.setText(detail.getPayno() == null ? "" : detail.getPayno());
                h.tvTime.setText(detail.getFinishtime() == null ? "" : detail.getFinishtime());
                // The amount text decides the colour. For example, "-12.50" is drawn in major_blue
                // and "30.00" in major_org.
                h.tvMoney.setText("¥" + detail.getInmny());
                if (detail.getInmny().contains("-")) {
                    h.tvMoney.setTextColor(context.getResources().getColor(R.color.major_blue));
                } else {
                    h.tvMoney.setTextColor(context.getResources().getColor(R.color.major_org));
                }
            }
            return v;
        }

        /**
         * Holds the three TextViews of one row, stored as that row view's tag.
         */
        class ViewHolder {
            public TextView tvPayno;
            public TextView tvTime;
            public TextView tvMoney;
        }
    }
}
