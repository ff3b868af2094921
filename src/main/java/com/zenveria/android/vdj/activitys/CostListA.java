/*
 * Shows the current shop's cost records in a swipeable list that loads pages of 20 as the user
 * scrolls. query shows a loading dialog and fetches one page on a worker thread. It hands the JSON
 * to costQueryResult, which appends items to listDetail on the UI thread before the adapter gets
 * the list. The flags isQuery, success and isFinish are shared between the scroll listener and the
 * worker thread and decide whether another page may be requested. Tapping a row returns its id,
 * swiping it away deletes it, and the screen closes if the current shop changes.
 */
package com.zenveria.android.vdj.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.CostItem;
import com.zenveria.android.vdj.customs.CostSlideListViewAdapter;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用录入 ---历史记录
 */
public class CostListA extends Activity {
    private static final String tag = "CostListA";
    /**
     * Result code sent back together with the tapped record's id.
     */
    public static final int RESULTCODE_ITEM = 1;

    /**
     * Shop id captured in onCreate. Both query and costDelete send it, and onStart compares it
     * with the stored current shop.
     */
    String shopid;
    // 布局类
    private ImageView ivBack;    // 返回键
    private SwipeListView listView;  //费用条目  swipelistview
    private CostSlideListViewAdapter adapter;// 列表视图的适配器

    private List<CostItem> listDetail;

    /**
     * Stays false once a page fails, which stops all further scroll loading, because only init
     * sets it back to true.
     */
    private boolean success = true;  // 请求成功
    /**
     * Set once the server returns a short page or reports no data beyond what is already loaded.
     */
    private boolean isFinish;        // 是否请求完成数据
    /**
     * False while a query is running, so scrolling cannot start an overlapping request.
     */
    private boolean isQuery = true;
    /**
     * p is the 1-based page number and page is the page size; both are set in init.
     */
    private int p;
    private int page;
    /**
     * Static and public, so the value is shared across instances; init sets it from the display
     * metrics.
     */
    public static int screenWidth;

    /**
     * True while a row is swiped open; a tap or a scroll then only closes it.
     */
    boolean isOpenListView = false; //判断是否打开列表中的一个条目

    private Dialog loadingDialog = null; // 加载圈

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_cost_list);

        shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();

        // init must run first, because reload reads screenWidth and query needs p, page and the
        // list view that init sets up.
        init();
        reload();
        query(p, page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list was loaded for the shop captured in onCreate. If another shop has become
        // current since then, the screen closes rather than show that shop's old list.
        if (!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid))
            finish();
    }

    /**
     * 初始化
     */
    private void init() {
        isFinish = false;
        screenWidth = getScreenWidth();
        listDetail = new ArrayList<>();
        p = 1;
        page = 20;
        success = true;
        isQuery = true;

        ivBack = (ImageView) this.findViewById(R.id.iv_cost_list_back);
        ivBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CostListA.this.finish();
                CostListA.this.overridePendingTransition(0, R.anim.out_right);
            }
        });

        listView = (SwipeListView) this.findViewById(R.id.listview_cost_list);
        adapter = new CostSlideListViewAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setSwipeListViewListener(new UserSwipeListViewListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the list has moved off the top, the last row is
                // visible and paging is not finished. For example, with 20 rows and first visible
                // 12 plus 8 visible, 12 + 8 == 20 requests page 2.
                if (firstVisibleItem != 0 && !isFinish) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        mLog.d(tag, "加载");
                        if (success && isQuery) {
                            // p is advanced before the request; a null response in query steps it
                            // back.
                            p++;
                            query(p, page);
                        }
                    }
                }
                //当滚动时，关闭列表中打开的条目
                if (isOpenListView) {
                    listView.closeOpenedItems();
                    isOpenListView = false;
                }
            }
        });
    }

    /**
     * 自定义监听类
     */
    class UserSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // Ignores positions beyond the loaded list.
            if (position < listDetail.size()) {
                if (isOpenListView) {
                    listView.closeOpenedItems();
                    isOpenListView = false;
                } else {
                    Intent data = new Intent();
                    // The extra named position carries the record id, not the row index.
                    data.putExtra("position", listDetail.get(position).getId());
                    CostListA.this.setResult(RESULTCODE_ITEM, data);
                    CostListA.this.finish();
                    CostListA.this.overridePendingTransition(0, R.anim.out_right);
                }
            }
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Each record is removed locally right after its delete request starts, without
            // waiting for the server. Removing in the given reverse-sorted order keeps the lower
            // indices valid.
            for (int position : reverseSortedPositions) {
                costDelete(listDetail.get(position).getId());  // 删除数据
                listDetail.remove(position);  //条目删除
            }
            adapter.notifyDataSetChanged();//更新数据
        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            super.onStartOpen(position, action, right);
        }

        @Override
        public void onOpened(int position, boolean toRight) {
            super.onOpened(position, toRight);

            // The flag only records that some row is open, not which one.
            if (isOpenListView) {
                listView.closeOpenedItems(position);
            }
            isOpenListView = true;
        }
    }

    /**
     * 删除一条记录
     */
    public void costDelete(final int feeid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String response;
                try {
                    response = DataService.costDelete(  // 在网络上删除费用记录
                            CostListA.this,
                            SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                            feeid, shopid);
                    // A null response is ignored; the row is already gone from the list either
                    // way.
                    if (response != null) {
                        JSONObject result = new JSONObject(response);
                        mLog.d(tag, "result:" + result.toString());
                        final String d;
                        switch (result.getInt("status")) {
                            case 0:
                                mLog.d(tag, "==costDelete()==   Error !" + result.getString("data"));
                                CostListA.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToast.showToast(getApplicationContext(), "没有查到数据！");
                                    }
                                });
                                break;
                            case 1:
                                mLog.d(tag, "==costDelete()==   Success !");
                                break;
                            // Status 99 shows the server text and closes the screen, the same
                            // handling as in query.
                            case 99:
                                d = result.getString("data");
                                CostListA.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToast.showToast(getApplicationContext(), d);
                                        CostListA.this.finish();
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

    /**
     * 查询费用记录
     */
    protected void query(final int p, final int page_size) {
        // isQuery is cleared on the calling thread before the worker starts, so a second scroll
        // event cannot start another request. The worker sets it again after finishing, whatever
        // the outcome.
        isQuery = false;
        reloads();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = DataService.costQuery(
                            CostListA.this,
                            SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                            null, null, p, page_size, shopid);
                    mLog.d("http", "response:" + response);
                    if (response == null) {  // 网络不好
                        // 回退页码，再次滚动时重新请求这一页
                        CostListA.this.p = p - 1;
                    } else {
                        JSONObject result = new JSONObject(response);
                        switch (result.getInt("status")) {
                            case 0:
                                mLog.d(tag, "==queryPurchase()==   Error !" + result.getString("data"));
                                CostListA.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks the end when the loaded list does not reach past
                                        // the earlier pages. For example, p=3 with page=20 and 40
                                        // items loaded gives 40 >= 40, so loading finishes.
                                        if ((p - 1) * page >= listDetail.size())
                                            isFinish = true;
                                    }
                                });
                                success = false;
                                break;
                            case 1:
                                mLog.d(tag, "==queryPurchase()==   Success !");
                                // Appends the page to listDetail on the UI thread; the adapter
                                // is refreshed afterwards on the UI thread.
                                success = costQueryResult(response);
                                if (success) {
                                    // count comes from the same response that costQueryResult
                                    // parsed, so it matches the number of items appended.
                                    final int count = result.getJSONArray("data").length();
                                    CostListA.this.runOnUiThread(new Runnable() {  // 更新UI
                                        @Override
                                        public void run() {
                                            // A short page means the end has been reached, e.g.
                                            // page=20 and 15 items returned.
                                            if (count < page_size)
                                                isFinish = true;
                                            else
                                                isFinish = false;
                                            adapter.setList(listDetail);  //  更新UI
                                        }
                                    });
                                }
                                break;
                            case 99:
                                final String d = result.getString("data");
                                CostListA.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToast.showToast(getApplicationContext(), d);
                                        CostListA.this.finish();
                                    }
                                });
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after any outcome, including caught exceptions; queries are re-enabled
                // only after the dialog is closed.
                closeLoadingDialog();
                isQuery = true;
            }
        }).start();
    }

    /**
     * 获得屏幕宽度（单位是像素）
     */
    private int getScreenWidth() {
        // Width in pixels, used as the swipe list's left offset in reload.
        return this.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 重载
     */
    private void reload() {
        // Depends on init having set screenWidth.
        listView.setOffsetLeft(screenWidth);
    }

    /**
     * 提取需要的数据
     */
    protected boolean costQueryResult(String response) {
        // Returns false only on a JSON or null-pointer failure. A status other than 1 still
        // returns true without adding items.
        boolean success;
        try {
            success = true;
            JSONObject result = new JSONObject(response);
            mLog.d(tag, "result:" + result.toString());
            if (result.getInt("status") == 1) {
                JSONArray dataArray = result.getJSONArray("data");
                final List<CostItem> items = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject data = dataArray.getJSONObject(i);
                    CostItem detail = new CostItem();
                    detail.setDate(data.getString("pay_time"));
                    detail.setId(data.getInt("id"));
                    detail.setPrice(data.getString("price"));
                    detail.setRemarks(data.getString("remark"));
                    detail.setUserId(data.getString("shop_id"));
                    detail.setType(data.getString("icon_name"));
                    items.add(detail);
                    mLog.d(tag, "id:" + detail.getType());
                }
                // Items are built off the UI thread and added in one posted step, so listDetail,
                // which the adapter and swipe callbacks read, changes only on the UI thread.
                CostListA.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listDetail.addAll(items);
                    }
                });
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
     * 显示loadingDialog加载提示
     */
    private void reloads() {
        try {
            // The dialog is created lazily. closeLoadingDialog nulls the field, so each query gets
            // a fresh dialog.
            if (loadingDialog == null)
                loadingDialog = Util.createLoadingDialog(this);
            //加载显示
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭loadingDialog加载提示
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
