/*
 * Lets the user browse a shop's goods and pick one. Items come from DataService.goods_list in
 * pages of 50 and are shown either four to a row in a grid or one per row with price and barcode.
 * Tapping an item hands its Detail and loaded image to the CallBack. Each fetch runs on a new
 * background thread and appends its page on the UI thread, while clearData resets paging and bumps
 * a generation counter so pages from a superseded query are dropped. Both adapters read the shared
 * goodsList and keep a parallel Drawable array filled by SyncImageLoaderListview. A long press
 * opens a popup whose edit and delete actions act on the pressed item, and added or edited goods
 * or a category pick come back through onActivityResult and restart the listing from page one.
 */
package com.zenveria.android.vdj.pad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activitys.GoodsClassAcivity;
import com.zenveria.android.vdj.activitys.GoodsEnteringPenActivity;
import com.zenveria.android.vdj.activitys.GoodsEnteringZXingActivity;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.HttpResult;
import com.zenveria.android.vdj.customs.GoodsChooseLongOnclickPopupwindow;
import com.zenveria.android.vdj.customs.ImageViewSquare;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.SyncImageLoaderListview;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The host receives picks through setCallBack; the fragment closes its activity when the current
 * shop changes or the server answers with status 99.
 */
public class GoodsEnteringChooseFragment extends Fragment {

    /**
     * One popup shared by both adapters; its edit and delete actions act on the goodsList entry at
     * onLongClickPosition.
     */
    private GoodsChooseLongOnclickPopupwindow goodsChooseLongOnclickPopupwindow;

    private LinearLayout viewParent;
    private EditText etFind;
    private ImageView ivShowWay;
    private ListView listViewInit;
    private ListView listView;
    private ChooseAdapter chooseAdapter;
    private ChooseInitAdapter chooseInitAdapter;
    /**
     * True while the four-per-row grid (listViewInit) is the visible list, false while the
     * one-per-row list is.
     */
    private boolean isInit = true;
    /**
     * Goods already chosen; each bind looks an item up here by barcode or name to show its chosen
     * quantity badge.
     */
    private ArrayList<Detail>chooseList = new ArrayList<>();
    /**
     * The single item source for both adapters; it is cleared in clearData and appended by the
     * runnable posted from qureyGoodsList, both on the UI thread, while goods_delete reads it from
     * its worker thread.
     */
    private List<Detail>goodsList = new ArrayList<>();
    /**
     * Page number of the next request, 1 after clearData; the scroll listener increments it before
     * asking for each further page.
     */
    private int p;
    /**
     * Page size sent with each request, set to 50 by clearData.
     */
    private int page;
    /**
     * Set once the server reports no more pages than the one just requested, which stops scroll
     * paging until clearData.
     */
    private boolean isFinish;
    /**
     * False after a request got no reply or one that did not parse, which blocks scroll paging;
     * clearData sets it back to true.
     */
    private boolean success;
    /**
     * False while a goods_list thread is running, so reaching the bottom again does not start a
     * second request for the same page.
     */
    private boolean isQuery;
    /**
     * Search text of the latest query, written on the worker thread and read by the scroll
     * listener on the UI thread, hence volatile.
     */
    private volatile String searchText;
    /**
     * Generation of the current list contents; clearData increments it and each posted append
     * compares it with the value captured when its request began.
     */
    private volatile int queryGen;
    /**
     * Created lazily by reload and set back to null by closeLoadingDialog, so each load builds a
     * fresh dialog.
     */
    private Dialog loadingDialog = null;

    /**
     * Receives the picked item; while it is null, taps do nothing.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Index into goodsList of the last long-pressed item in either adapter (the grid stores row *
     * 4 + slot), read afterwards by the popup's edit and delete.
     */
    private int onLongClickPosition;

    /**
     * Shop id captured when the view is created; every request uses it and onResume compares it
     * with the current one.
     */
    String shopid;

    /**
     * Category filter sent with every list request; null until the category screen returns one
     * through onActivityResult.
     */
    private String label_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods_entering_choose, container, false);

        shopid = SharedPreferencesManager.getInstance(getActivity()).getShopIdNow();

        viewParent = (LinearLayout) v.findViewById(R.id.layout_goods_entering_choose_pad);
        etFind = (EditText) v.findViewById(R.id.editText_goods_entering_choose_find_pad);
        ivShowWay = (ImageView) v.findViewById(R.id.imageView_goods_entering_choose_way_pad);
        listViewInit = (ListView) v.findViewById(R.id.listView_goods_entering_choose_init_pad);
        listView = (ListView) v.findViewById(R.id.listView_goods_entering_choose_pad);
        chooseInitAdapter = new ChooseInitAdapter(getActivity(), listViewInit);
        chooseAdapter = new ChooseAdapter(getActivity(), listView);
        listViewInit.setAdapter(chooseInitAdapter);
        listView.setAdapter(chooseAdapter);

        // Opens the goods editor with request code 200 to add a new item; onActivityResult reloads
        // when it comes back with result code 200.
        v.findViewById(R.id.button_goods_entering_choose_goodsadd_pad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(
                        getActivity(), GoodsEnteringPenActivity.class)
                        .putExtra("isComeGoodsChoose", true)
                        , 200);
                getActivity().overridePendingTransition(R.anim.in_left, 0);
            }
        });

        // Starts a new query from page one with the trimmed field text; an empty field sends an
        // empty string, not null.
        v.findViewById(R.id.imageView_goods_entering_choose_find_pad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
                goods_list(etFind.getText().toString().trim(), p, page);
            }
        });

        // The category screen is started with request 100; its chosen label comes back under
        // result code 100.
        v.findViewById(R.id.textView_goods_entering_choose_class_pad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(
                        getActivity(), GoodsClassAcivity.class)
                        ,100);
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }
        });

        // Only swaps which list is visible and the toggle icon; both lists are bound to the same
        // goodsList, so nothing is reloaded.
        ivShowWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isInit) {
                    isInit = false;
                    ivShowWay.setImageResource(R.drawable.choose_t_b);
                    listView.setVisibility(View.VISIBLE);
                    listViewInit.setVisibility(View.GONE);
                } else {
                    isInit = true;
                    ivShowWay.setImageResource(R.drawable.choose_k_b);
                    listView.setVisibility(View.GONE);
                    listViewInit.setVisibility(View.VISIBLE);
                }
            }
        });

        // Loads the next page when the last row comes into view. Example: 13 rows, first visible
        // 5, 8 visible gives 5 + 8 == 13, so if no request is running and the last one succeeded,
        // p goes from 1 to 2 and page 2 is requested. The firstVisibleItem != 0 test keeps it
        // quiet while the top row is on screen, for instance when every row already fits.
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(firstVisibleItem != 0) {
                    if (!isFinish) {
                        if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                            if (success && isQuery) {
                                p++;
                                // Later pages reuse the search text of the current query.
                                goods_list(searchText, p, page);
                            }
                        }
                    }
                }
            }
        };
        listViewInit.setOnScrollListener(onScrollListener);

        goodsChooseLongOnclickPopupwindow = new GoodsChooseLongOnclickPopupwindow(getActivity());
        goodsChooseLongOnclickPopupwindow.setOutsideTouchable(true);

        // Both actions use onLongClickPosition, which the adapters' long-click handlers set just
        // before showing the popup.
        goodsChooseLongOnclickPopupwindow.setCallBack(new GoodsChooseLongOnclickPopupwindow.CallBack() {
            public void edit() {
                // Edit sends the pressed Detail as a Serializable extra along with both flags; the
                // cast needs Detail to be Serializable at run time. A result code of 200 then
                // reloads the list.
                startActivityForResult(new Intent(
                        getActivity(), GoodsEnteringPenActivity.class)
                        .putExtra("isComeGoodsChoose", true)
                        .putExtra("isComeGoodsChooseEdit", true)
                        .putExtra("detail", (Serializable) goodsList.get(onLongClickPosition))
                        , 200);
                getActivity().overridePendingTransition(R.anim.in_left, 0);
            }
            public void delete() {
                goods_delete();
            }
        });

        listView.setOnScrollListener(onScrollListener);

        // clearData has to run before the first goods_list so that p is 1, the page size is 50 and
        // the generation is fresh.
        clearData();
        goods_list(null, p, page);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves the screen when the current shop differs from the one captured at creation, since
        // the loaded goods and all requests are bound to shopid.
        if(!SharedPreferencesManager.getInstance(getActivity()).getShopIdNow().equals(shopid))
            getActivity().finish();
    }

    /**
     * Switches on the result code the started activity sets. Code 100 carries a "goods_label"
     * category that filters every later request, and code 200 follows an add or edit; both restart
     * from page one with no search text. Any other code leaves the list as it is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 100:
                label_id = data.getStringExtra("goods_label");
                clearData();
                goods_list(null, p, page);
                break;
            case 200:
                clearData();
                goods_list(null, p, page);
                break;
            default:
                break;
        }
    }

    /**
     * Resets paging to page 1 of 50 and marks the state ready for a new request. Bumping queryGen
     * makes any page still in flight from an earlier query be dropped when it arrives. Clearing
     * the drawable arrays and listeners drops images still loading for old positions. It changes
     * goodsList and notifies the adapters, so it must run on the UI thread.
     */
    private void clearData() {
        p = 1;
        page = 50;
        success = true;
        isQuery = true;
        isFinish = false;
        queryGen++;
        goodsList.clear();
        chooseInitAdapter.setChoose(-1);
        chooseAdapter.setChoose(-1);
        chooseInitAdapter.clreaDrawable();
        chooseAdapter.clreaDrawable();
        chooseInitAdapter.notifyData();
        chooseAdapter.notifyData();
    }

    /**
     * Deletes the long-pressed item on a worker thread. On success it resets the list and reloads
     * page one on that same thread, using the current search field text. A status of 0 shows the
     * server's message, 99 shows it and closes the activity, and an empty reply shows a network
     * message. The dialog is closed afterwards in every case, including an exception, which is
     * only printed.
     */
    private void goods_delete() {
        reload();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The id and source are read on this thread from the entry at the index stored
                    // by the last long press.
                    String s = DataService.goods_delete(
                            getActivity(),
                            SharedPreferencesManager.getInstance(getActivity()).getUserId(),
                            shopid,
                            goodsList.get(onLongClickPosition).getId(),
                            goodsList.get(onLongClickPosition).getGoods_source());
                    mLog.d("http", "s:" + s);
                    // Nothing is shown once the fragment is destroyed; onStart clears the flag
                    // again.
                    if (!isDestroy) {
                        if (!Util.isEmpty(s)) {
                            final HttpResult hr = JSON.parseObject(s, HttpResult.class);
                            if (hr != null) {
                                if (hr.isSuccess()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearData();
                                        }
                                    });
                                    // The pause gives the posted clearData time to run first, so
                                    // the query below reads p as 1, the reset page size and the
                                    // new queryGen. If clearData ran after the query had captured
                                    // its generation, the page it fetched would be dropped.
                                    Thread.sleep(200);
                                    // Called directly rather than through goods_list, since this
                                    // thread already shows the dialog and closes it once the query
                                    // returns.
                                    qureyGoodsList(etFind.getText().toString().trim(), p, page);
                                } else {
                                    if(hr.getStatus() == 0) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), hr.getData().toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else if(hr.getStatus() == 99) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                mToast.showToast(getActivity(), hr.getData().toString());
                                                getActivity().finish();
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception he) {
                    he.printStackTrace();
                }
                closeLoadingDialog();
            }
        }).start();
    }

    /**
     * Runs one page request on a new thread with the loading dialog up. The parameter p shadows
     * the field, so the page asked for is the one passed in.
     */
    private void goods_list(final String search, final int p, final int pagesize) {
        isQuery = false;
        reload();
        new Thread(new Runnable() {
            public void run() {

                qureyGoodsList(search, p, pagesize);

                closeLoadingDialog();

                // Set only after the request and dialog are done, even on failure; success then
                // decides whether scrolling may ask for more.
                isQuery = true;
            }
        }).start();
    }

    /**
     * Makes a blocking request on the calling thread, so callers run it off the UI thread, as
     * goods_list and goods_delete do. It captures queryGen first and records search for later
     * pages. A parsed reply sets success, while a missing or unparseable one clears it, halting
     * scroll paging until the next clearData. Each UI change is posted to the UI thread.
     */
    protected void qureyGoodsList(final String search, int p, int pagesize) {
        final int gen = queryGen;
        searchText = search;
        try {
            String s = DataService.goods_list(getActivity(), SharedPreferencesManager.getInstance(getActivity()).getUserId(), shopid, label_id, search, p, pagesize);
            mLog.d("http", "s:" + s);
            if (!isDestroy) {
                if (!Util.isEmpty(s)) {
                    final HttpResult hr = JSON.parseObject(s, HttpResult.class);
                    if (hr != null) {
                        // Any parsed reply counts as a success for paging, even one whose status
                        // reports a failure.
                        success = true;
                        if (hr.isSuccess()) {
                            // Example: totalPages 3 with p 3 sets isFinish, so no fourth page is
                            // requested; a reply reporting 0 pages finishes at once.
                            if (hr.getTotalPages() <= p) {
                                isFinish = true;
                            }
                            // A null or empty array appends nothing and leaves the adapters
                            // untouched.
                            final List<Detail> list = JSON.parseArray(hr.getData().toString(), Detail.class);
                            if (list != null) {
                                if (list.size() > 0) {
                                    // goodsList is appended on the UI thread, together with the
                                    // drawable arrays growing to match, so no layout sees one
                                    // without the other.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (gen != queryGen) return;
                                            goodsList.addAll(list);
                                            chooseInitAdapter.setList();
                                            chooseAdapter.setList();
                                        }
                                    });
                                }
                            }
                        } else {
                            // Status 0 shows the server's message, 99 shows it and closes the
                            // activity, and any other failure status shows nothing.
                            if (hr.getStatus() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        mToast.showToast(getActivity(), hr.getData().toString());
                                    }
                                });
                            } else if(hr.getStatus() == 99) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        mToast.showToast(getActivity(), hr.getData().toString());
                                        getActivity().finish();
                                    }
                                });
                            }
                        }
                    } else
                        success = false;
                } else {
                    success = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception he) {
            he.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog, creating it on first use; calls made while it is already showing
     * leave that one dialog. A failure to create or show it is printed and ignored, so the request
     * still runs.
     */
    private void reload() {
        try {
            if (loadingDialog == null) {
                loadingDialog = Util.createLoadingDialog(getActivity());
            }
            if (loadingDialog != null) {
                if(!loadingDialog.isShowing())
                    loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog and drops the reference so the next reload builds a new one; does
     * nothing when no dialog exists.
     */
    private void closeLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * One row per goods item with image, name, barcode, price and chosen-count badge; adapter
     * positions equal goodsList indexes, and drawables holds each item's loaded image at the same
     * index.
     */
    private class ChooseAdapter extends BaseAdapter {

        private Context mContext;
        private int choose = -1;
        private LayoutInflater mInflater = null;
        /**
         * getView reads drawables.length, so it relies on this array being non-null whenever
         * goodsList has items; that holds because the append and setList run together on the UI
         * thread, and clearData empties both together.
         */
        private Drawable[] drawables;

        ListView mListView;

        /**
         * Built while the adapter is constructed in onCreateView, so it runs on the UI thread's
         * looper; image results are posted through it, and message 0 refreshes the list.
         */
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        //异步加载图片实现
        SyncImageLoaderListview.OnImageLoadListener imageLoadListener = newImageLoadListener();

        /**
         * Each call returns a new listener object, so identity with the current imageLoadListener
         * tells whether a result belongs to the present list contents.
         */
        private SyncImageLoaderListview.OnImageLoadListener newImageLoadListener() {
            return new SyncImageLoaderListview.OnImageLoadListener() {
                public void onImageLoad(final Integer t, final Drawable drawable, Integer index) {
                    // t is the goods index passed to loadImage; the store and refresh are posted
                    // to the UI thread because this callback may arrive off it, and results of a
                    // listener replaced by clreaDrawable are dropped.
                    final SyncImageLoaderListview.OnImageLoadListener self = this;
                    handler.post(new Runnable() {
                        public void run() {
                            // The length test keeps an index that does not fit the current array
                            // from being stored.
                            if (self != imageLoadListener || ChooseAdapter.this.drawables == null
                                    || t >= ChooseAdapter.this.drawables.length)
                                return;
                            ChooseAdapter.this.drawables[t] = drawable;
                            notifyDataSetChanged();
                        }
                    });
                }

                // On error the slot stays null, so the placeholder remains and the next bind of
                // that row requests the image again.
                public void onError(Integer t) {

                }
            };
        }

        //创建实现异步加载图片的类的实例
        SyncImageLoaderListview syncImageLoader = new SyncImageLoaderListview();

        //加载图片实现
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            // Scroll states 0, 1 and 2 are idle, touch scroll and fling. Loading is paused while
            // the list moves; once it stops it is limited to the visible positions and resumed.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 0:
                        loadImage(); // 没有拖动，也没有飞
                        break;
                    case 1:
                        syncImageLoader.lock(); // 正在拖动，没有飞
                        break;
                    case 2:
                        syncImageLoader.lock();
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        /**
         * Keeps the list so loadImage can read its visible range.
         */
        public ChooseAdapter(Context context, ListView listView) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mListView = listView;
            mListView.setOnScrollListener(onScrollListener);
        }

        /**
         * Called after goodsList has grown; it makes drawables as long as goodsList and keeps
         * loaded images at their indexes. Example: 50 items loaded plus a second page of 50 gives
         * a 100-slot array whose first 50 entries are copied and whose rest are null. With an
         * empty goodsList the array is left as it is.
         */
        public void setList() {
            if (goodsList.size() > 0) {
                if (drawables != null) {
                    Drawable[] d = new Drawable[goodsList.size()];
                    for (int i = 0; i < drawables.length; i++) {
                        d[i] = drawables[i];
                    }
                    drawables = d;
                } else {
                    drawables = new Drawable[goodsList.size()];
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Called from clearData together with goodsList.clear, so the null array matches the empty
         * list; the fresh listener becomes the one that incoming results are compared against.
         */
        public void clreaDrawable() {
            drawables = null;
            imageLoadListener = newImageLoadListener();
        }

        /**
         * Index in goodsList of the highlighted item, -1 for none; it is only stored, and the
         * highlight appears on the next refresh.
         */
        public void setChoose(int choose) {
            this.choose = choose;
        }

        public void notifyData() {
            notifyDataSetChanged();
        }

        public int getCount() {
            return goodsList.size();
        }

        public Detail getItem(int position) {
            return goodsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one goods item. Recycled rows keep the previous item's state, so background,
         * badge, texts, image and listeners are all reset on every bind.
         */
        public View getView(final int position, View v, ViewGroup parent) {

            ViewHolder h = null;
            if (v == null) {
                v = mInflater.inflate(R.layout.item_goods_choose, null);
                h = new ViewHolder();
                h.layout = (RelativeLayout) v.findViewById(R.id.layout_item_goods_choose);
                h.imageView = (ImageView) v.findViewById(R.id.imageView_item_goods_choose);
                h.tvName = (TextView) v.findViewById(R.id.textView_item_goods_choose_name);
                h.tvCode = (TextView) v.findViewById(R.id.textView_item_goods_choose_code);
                h.tvMoney = (TextView) v.findViewById(R.id.textView_item_goods_choose_money);
                h.tvNumber = (TextView) v.findViewById(R.id.tv_items_goods_choose_number);
                v.setTag(h);
            } else {
                h = (ViewHolder) v.getTag();
            }

            if (getCount() > 0) {
                final Detail detail = goodsList.get(position);
                if (choose == position)
                    h.layout.setBackgroundResource(R.drawable.box_b_bg_w);
                else
                    h.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                // The badge is hidden first and then shown for each chosen entry whose non-empty
                // barcode matches, or, failing that, whose non-empty name matches; when several
                // entries match, the last one in chooseList sets the number.
                h.tvNumber.setVisibility(View.GONE);
                for (int i = 0; i < chooseList.size(); i++) {
                    Detail d = chooseList.get(i);
                    if (!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail.getBarcode())) {
                        h.tvNumber.setText(String.valueOf(d.getNumber()));
                        h.tvNumber.setVisibility(View.VISIBLE);
                    } else if (!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail.getGoodsname())) {
                        h.tvNumber.setText(String.valueOf(d.getNumber()));
                        h.tvNumber.setVisibility(View.VISIBLE);
                    }
                }
                Util.setText(h.tvName, detail.getGoodsname(), "");
                Util.setText(h.tvCode, detail.getBarcode(), "");
                // Shows the price for GoodsEnteringZXingActivity.ENTER_TYPE behind a yuan sign.
                Util.setText(h.tvMoney, "¥" + detail.getPrice(GoodsEnteringZXingActivity.ENTER_TYPE), "");

                String imgurl = detail.getImg0_url();
                // An index past the end of the array counts as no image yet.
                final Drawable drawable = position >= drawables.length ? null : drawables[position];
                // The placeholder goes on first; a cached image then replaces it, otherwise a load
                // is started keyed by this position, and its result lands in drawables[position]
                // and triggers a rebind.
                h.imageView.setImageResource(R.drawable.img_zw);
                if (drawable != null) {
                    h.imageView.setImageDrawable(drawable);
                } else if (!Util.isEmpty(imgurl))
                    syncImageLoader.loadImage(mContext, position, imgurl, imageLoadListener, 0);

                // The tap passes the image captured at bind time, or null as the bitmap if it had
                // not loaded; a later refresh rebinds with the loaded one.
                h.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callBack != null)
                            callBack.choose(detail, drawable == null ? null : Util.drawableToBitmap(drawable));
                    }
                });

                h.layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Stores the goods index for the popup's edit or delete, then shows the
                        // popup at the bottom of the fragment's root layout.
                        onLongClickPosition = position;
                        goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                        return false;
                    }
                });

            }

            return v;
        }

        /**
         * Limits the loader to the visible positions and resumes it. Example: first visible 3 and
         * last visible 12 with 10 items clamps end to 9.
         */
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            syncImageLoader.setLoadLimit(start, end);
            syncImageLoader.unlock();
        }

        class ViewHolder {
            RelativeLayout layout;
            ImageView imageView;
            TextView tvName;
            TextView tvCode;
            TextView tvMoney;
            TextView tvNumber;
        }
    }

    /**
     * Grid adapter in which each row holds up to four consecutive goods, so row r shows goodsList
     * indexes 4r to 4r+3. Selection, drawables, image keys and long-press positions all use goods
     * indexes, not row positions.
     */
    private class ChooseInitAdapter extends BaseAdapter {

        private Context mContext;
        private int choose = -1;
        private LayoutInflater mInflater = null;
        /**
         * Indexed by goods index, like the list adapter's array; grown by setList and set to null
         * by clreaDrawable.
         */
        private Drawable[] drawables;

        /**
         * Goods per grid row; getCount and every slot index in getView are derived from it.
         */
        final int items = 4;

        ListView mListView;

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        //异步加载图片实现
        SyncImageLoaderListview.OnImageLoadListener imageLoadListener = newImageLoadListener();

        /**
         * Same identity scheme as the list adapter: a result is stored only while its listener is
         * still the current one.
         */
        private SyncImageLoaderListview.OnImageLoadListener newImageLoadListener() {
            return new SyncImageLoaderListview.OnImageLoadListener() {
                public void onImageLoad(final Integer t, final Drawable drawable, Integer index) {
                    final SyncImageLoaderListview.OnImageLoadListener self = this;
                    handler.post(new Runnable() {
                        public void run() {
                            if (self != imageLoadListener || ChooseInitAdapter.this.drawables == null
                                    || t >= ChooseInitAdapter.this.drawables.length)
                                return;
                            ChooseInitAdapter.this.drawables[t] = drawable;
                            notifyDataSetChanged();
                        }
                    });
                }

                public void onError(Integer t) {

                }
            };
        }

        //创建实现异步加载图片的类的实例
        SyncImageLoaderListview syncImageLoader = new SyncImageLoaderListview();

        //加载图片实现
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            // The same pause-and-resume handling of scroll states as in the list adapter.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 0:
                        loadImage(); // 没有拖动，也没有飞
                        break;
                    case 1:
                        syncImageLoader.lock(); // 正在拖动，没有飞
                        break;
                    case 2:
                        syncImageLoader.lock();
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        public ChooseInitAdapter(Context context, ListView listView) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mListView = listView;
            mListView.setOnScrollListener(onScrollListener);
        }

        /**
         * Grows drawables to goodsList's length while keeping loaded images, exactly as the list
         * adapter does.
         */
        public void setList() {
            if (goodsList.size() > 0) {
                if (drawables != null) {
                    Drawable[] d = new Drawable[goodsList.size()];
                    for (int i = 0; i < drawables.length; i++) {
                        d[i] = drawables[i];
                    }
                    drawables = d;
                } else {
                    drawables = new Drawable[goodsList.size()];
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the highlighted goods item, or null when nothing is highlighted or the index no
         * longer fits goodsList, for example after a reload shortened it.
         */
        public Detail getDetailChoose() {
            return choose != -1 && choose < goodsList.size() ? getItem(choose) : null;
        }

        /**
         * Runs beside goodsList.clear in clearData, and the fresh listener makes late results for
         * the old contents fail the identity test.
         */
        public void clreaDrawable() {
            drawables = null;
            imageLoadListener = newImageLoadListener();
        }

        public void setChoose(int choose) {
            this.choose = choose;
        }

        public void notifyData() {
            notifyDataSetChanged();
        }

        /**
         * Rounds the item count up to whole rows. Example: 10 items gives 10 / 4 = 2 plus 1 for
         * the 2 left over, so 3 rows; 8 items give exactly 2; 0 gives 0.
         */
        public int getCount() {
            int i = goodsList.size() / items;
            i += goodsList.size() % items > 0 ? 1 : 0;
            return i;
        }

        /**
         * Takes a goods index, not a row position, which is how getDetailChoose uses it.
         */
        public Detail getItem(int position) {
            return goodsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the four slots of one row. The first slot always has an item, because row <
         * getCount implies 4 * row < size. Slots 2 to 4 past the end are made INVISIBLE, which
         * keeps their space in the row. Example: with 10 items the third row binds indexes 8 and 9
         * and hides slots 3 and 4.
         */
        public View getView(final int position, View v, ViewGroup parent) {

            ViewHolder h = null;
            if (v == null) {
                v = mInflater.inflate(R.layout.item_goods_choose_init, null);
                h = new ViewHolder();
                h.layout1 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_1);
                h.layout2 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_2);
                h.layout3 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_3);
                h.layout4 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_4);
                h.imageViewSquare1 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_1);
                h.imageViewSquare2 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_2);
                h.imageViewSquare3 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_3);
                h.imageViewSquare4 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_4);
                h.tvNumber1 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_1);
                h.tvNumber2 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_2);
                h.tvNumber3 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_3);
                h.tvNumber4 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_4);
                h.tvName1 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_1);
                h.tvName2 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_2);
                h.tvName3 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_3);
                h.tvName4 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_4);
                v.setTag(h);
            } else {
                h = (ViewHolder) v.getTag();
            }

            if (getCount() > 0) {
                final Detail detail1 = goodsList.get(position * items);
                // The selected slot gets box_b_bg_w and the others box_g_bg_w; this resets a
                // recycled row's highlight too.
                if (choose == position * items)
                    h.layout1.setBackgroundResource(R.drawable.box_b_bg_w);
                else
                    h.layout1.setBackgroundResource(R.drawable.box_g_bg_w);
                // Same badge rule as the list: barcode match first, then name match, last match
                // wins.
                h.tvNumber1.setVisibility(View.GONE);
                for (int i = 0; i < chooseList.size(); i++) {
                    Detail d = chooseList.get(i);
                    if (!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail1.getBarcode())) {
                        h.tvNumber1.setText(String.valueOf(d.getNumber()));
                        h.tvNumber1.setVisibility(View.VISIBLE);
                    } else if (!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail1.getGoodsname())) {
                        h.tvNumber1.setText(String.valueOf(d.getNumber()));
                        h.tvNumber1.setVisibility(View.VISIBLE);
                    }
                }
                Util.setText(h.tvName1, detail1.getGoodsname(), "");
                String imgurl1 = detail1.getImg0_url();
                // Images are stored per goods index, so slot 1 of row r reads drawables[4r].
                final Drawable drawable1 = position * items >= drawables.length ? null : drawables[position * items];
                h.imageViewSquare1.setImageResource(R.drawable.img_zw);
                if (drawable1 != null) {
                    h.imageViewSquare1.setImageDrawable(drawable1);
                } else if (!Util.isEmpty(imgurl1))
                    syncImageLoader.loadImage(mContext, position * items, imgurl1, imageLoadListener, 0);

                h.layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callBack != null)
                            callBack.choose(detail1, drawable1 == null ? null : Util.drawableToBitmap(drawable1));
                    }
                });


                h.layout1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Stores the goods index of slot 1 for the popup's edit or delete.
                        onLongClickPosition = position * items;
                        goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                        return false;
                    }
                });

                // Slot 2 exists only while index 4r + 1 is inside goodsList; it is made visible
                // again because a recycled row may have hidden it.
                if ((position * items + 1) < goodsList.size()) {
                    final Detail detail2 = goodsList.get(position * items + 1);
                    h.layout2.setVisibility(View.VISIBLE);
                    if (choose == position * items + 1)
                        h.layout2.setBackgroundResource(R.drawable.box_b_bg_w);
                    else
                        h.layout2.setBackgroundResource(R.drawable.box_g_bg_w);
                    h.tvNumber2.setVisibility(View.GONE);
                    for (int i = 0; i < chooseList.size(); i++) {
                        Detail d = chooseList.get(i);
                        if (!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail2.getBarcode())) {
                            h.tvNumber2.setText(String.valueOf(d.getNumber()));
                            h.tvNumber2.setVisibility(View.VISIBLE);
                        } else if (!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail2.getGoodsname())) {
                            h.tvNumber2.setText(String.valueOf(d.getNumber()));
                            h.tvNumber2.setVisibility(View.VISIBLE);
                        }
                    }
                    Util.setText(h.tvName2, detail2.getGoodsname(), "");
                    String imgurl2 = detail2.getImg0_url();
                    final Drawable drawable2 = (position * items + 1) >= drawables.length ? null : drawables[position * items + 1];
                    h.imageViewSquare2.setImageResource(R.drawable.img_zw);
                    if (drawable2 != null) {
                        h.imageViewSquare2.setImageDrawable(drawable2);
                    } else if (!Util.isEmpty(imgurl2))
                        syncImageLoader.loadImage(mContext, position * items + 1, imgurl2, imageLoadListener, 0);

                    h.layout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(callBack != null)
                                callBack.choose(detail2, drawable2 == null ? null : Util.drawableToBitmap(drawable2));
                        }
                    });

                    h.layout2.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Stores the goods index of slot 2, 4r + 1.
                            onLongClickPosition = position * items + 1;
                            goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                            return false;
                        }
                    });

                } else
                    h.layout2.setVisibility(View.INVISIBLE);
                // Slot 3 is bound in the same way as slot 2, at index 4r + 2.
                if ((position * items + 2) < goodsList.size()) {
                    final Detail detail3 = goodsList.get(position * items + 2);
                    h.layout3.setVisibility(View.VISIBLE);
                    if (choose == position * items + 2)
                        h.layout3.setBackgroundResource(R.drawable.box_b_bg_w);
                    else
                        h.layout3.setBackgroundResource(R.drawable.box_g_bg_w);
                    h.tvNumber3.setVisibility(View.GONE);
                    for (int i = 0; i < chooseList.size(); i++) {
                        Detail d = chooseList.get(i);
                        if (!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail3.getBarcode())) {
                            h.tvNumber3.setText(String.valueOf(d.getNumber()));
                            h.tvNumber3.setVisibility(View.VISIBLE);
                        } else if (!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail3.getGoodsname())) {
                            h.tvNumber3.setText(String.valueOf(d.getNumber()));
                            h.tvNumber3.setVisibility(View.VISIBLE);
                        }
                    }
                    Util.setText(h.tvName3, detail3.getGoodsname(), "");
                    String imgurl3 = detail3.getImg0_url();
                    final Drawable drawable3 = (position * items + 2) >= drawables.length ? null : drawables[position * items + 2];
                    h.imageViewSquare3.setImageResource(R.drawable.img_zw);
                    if (drawable3 != null) {
                        h.imageViewSquare3.setImageDrawable(drawable3);
                    } else if (!Util.isEmpty(imgurl3))
                        syncImageLoader.loadImage(mContext, position * items + 2, imgurl3, imageLoadListener, 0);

                    h.layout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(callBack != null)
                                callBack.choose(detail3, drawable3 == null ? null : Util.drawableToBitmap(drawable3));
                        }
                    });

                    h.layout3.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onLongClickPosition = position * items + 2;
                            goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                            return false;
                        }
                    });
                } else
                    h.layout3.setVisibility(View.INVISIBLE);
                // Slot 4 is bound in the same way, at index 4r + 3, the last in the row.
                if ((position * items + 3) < goodsList.size()) {
                    h.layout4.setVisibility(View.VISIBLE);
                    final Detail detail4 = goodsList.get(position * items + 3);
                    if (choose == position * items + 3)
                        h.layout4.setBackgroundResource(R.drawable.box_b_bg_w);
                    else
                        h.layout4.setBackgroundResource(R.drawable.box_g_bg_w);
                    h.tvNumber4.setVisibility(View.GONE);
                    for (int i = 0; i < chooseList.size(); i++) {
                        Detail d = chooseList.get(i);
                        if (!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail4.getBarcode())) {
                            h.tvNumber4.setText(String.valueOf(d.getNumber()));
                            h.tvNumber4.setVisibility(View.VISIBLE);
                        } else if (!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail4.getGoodsname())) {
                            h.tvNumber4.setText(String.valueOf(d.getNumber()));
                            h.tvNumber4.setVisibility(View.VISIBLE);
                        }
                    }
                    Util.setText(h.tvName4, detail4.getGoodsname(), "");
                    String imgurl4 = detail4.getImg0_url();
                    final Drawable drawable4 = (position * items + 3) >= drawables.length ? null : drawables[position * items + 3];
                    h.imageViewSquare4.setImageResource(R.drawable.img_zw);
                    if (drawable4 != null) {
                        h.imageViewSquare4.setImageDrawable(drawable4);
                    } else if (!Util.isEmpty(imgurl4))
                        syncImageLoader.loadImage(mContext, position * items + 3, imgurl4, imageLoadListener, 0);

                    h.layout4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(callBack != null)
                                callBack.choose(detail4, drawable4 == null ? null : Util.drawableToBitmap(drawable4));
                        }
                    });

                    h.layout4.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onLongClickPosition = position * items + 3;
                            goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                            return false;
                        }
                    });

                } else
                    h.layout4.setVisibility(View.INVISIBLE);
            }

            return v;
        }

        /**
         * Clamps the last visible position to the last row. Example: 10 items make 3 rows, so a
         * last visible position of 4 becomes 2.
         */
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            syncImageLoader.setLoadLimit(start, end);
            syncImageLoader.unlock();
        }

        /**
         * Holds the views of all four slots so a recycled row needs no new lookups.
         */
        class ViewHolder {
            LinearLayout layout1;
            LinearLayout layout2;
            LinearLayout layout3;
            LinearLayout layout4;
            ImageViewSquare imageViewSquare1;
            ImageViewSquare imageViewSquare2;
            ImageViewSquare imageViewSquare3;
            ImageViewSquare imageViewSquare4;
            TextView tvName1;
            TextView tvName2;
            TextView tvName3;
            TextView tvName4;
            TextView tvNumber1;
            TextView tvNumber2;
            TextView tvNumber3;
            TextView tvNumber4;
        }
    }
    /**
     * Set by onDestroy and cleared by onStart; worker threads check it before acting on a reply.
     */
    boolean isDestroy = false;
    @Override
    public void onStart() {
        super.onStart();
        isDestroy = false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    /**
     * Receives a tapped goods item and its image as a Bitmap converted from the cached Drawable,
     * or null when the image had not loaded at bind time.
     */
    public interface CallBack {
        void choose(Detail detail, Bitmap bitmap);
    }
}
