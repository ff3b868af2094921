/*
 * Shows a paged search over purchase, sale and stock records for the current shop, with totals
 * above a list of matching goods rows. The intent supplies the search text, mode, matching flag
 * and starting type; `switchType`, the search button and scrolling to the list's end all call
 * `search`. `search` fetches one page on a background thread, then appends the rows and updates
 * the totals on the UI thread. The adapter keeps a drawable cache parallel to the row list, filled
 * by an asynchronous image loader. `pageIndex`, `isQuery`, `isFinish` and `success` are shared by
 * the scroll listener, `search` and `MyAdapter.clear`.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.SyncImageLoaderListview;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchA extends ParentActivity implements OnClickListener {

	private static final String tag = "SearchActivity";
	
	private LinearLayout llBack, llSearch;
	private ImageView ivIn, ivOut, ivStock;
	private TextView tvNumOne, tvMoneyOne, tvAmouOne, tvNumIn, tvMoneyIn, tvNumOut, tvMoneyOut, tvNumStock, tvMoneyStock;
	private EditText etSearch;
	private ListView listView;
	
	private MyAdapter adapter;
	/**
	 * `pageIndex` is the 1-based page to request and `page` the page size (20); `type` starts at
	 * -1 so the first `switchType` call from `onCreate` always differs and triggers a search.
	 */
	private int pageIndex, page, type = -1;
	/**
	 * `isQuery` is false while a fetch thread runs, so scrolling cannot start a second one;
	 * `isFinish` turns true once the last page has loaded; `isOne` selects the single-type layout.
	 */
	private boolean success, isQuery, isFinish, isOne;
	private String searchText;
	/**
	 * Rows shown by the adapter, only changed on the UI thread; `MyAdapter.clear` empties it
	 * before a new search or type.
	 */
	private List<Detail> lists = new ArrayList<Detail>();
	private Dialog loadingDialog = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search);
		// Remembers the shop at creation so `onStart` can close this screen if the selected shop
		// changes while it is in the background.
		shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		
        isOne = getIntent().getBooleanExtra("isOne", false);
		searchText = getIntent().getStringExtra("text");
		is_accurate = getIntent().getIntExtra("is_accurate", 0);
		// `init` must run before `switchType`, because `switchType` uses the indicator views and
		// the adapter that `init` creates.
		init();
        pageIndex = 1;
        page = 20;
        success = true;
        isQuery = true;
        isFinish = false;
		switchType(getIntent().getIntExtra("type", 0));
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		if(!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)){
			finish();
		}
	}
	
    String shopid;
	private void init(){
		llBack = (LinearLayout)findViewById(R.id.ll_search_back);
		llSearch = (LinearLayout)findViewById(R.id.ll_search);
		etSearch = (EditText)findViewById(R.id.et_search);
		
		llBack.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		findViewById(R.id.textView_search_left).setOnClickListener(this);
		
		tvMoneyOne = (TextView)findViewById(R.id.tv_search_one_money);
		tvNumOne = (TextView)findViewById(R.id.tv_search_one_num);
		tvAmouOne = (TextView)findViewById(R.id.tv_search_one_hint);
		tvNumIn = (TextView)findViewById(R.id.tv_search_in_num);
		tvMoneyIn = (TextView)findViewById(R.id.tv_search_in_money);
		ivIn = (ImageView)findViewById(R.id.iv_search_in);
		tvNumOut = (TextView)findViewById(R.id.tv_search_out_num);
		tvMoneyOut = (TextView)findViewById(R.id.tv_search_out_money);
		ivOut = (ImageView)findViewById(R.id.iv_search_out);
		tvNumStock = (TextView)findViewById(R.id.tv_search_stock_num);
		tvMoneyStock = (TextView)findViewById(R.id.tv_search_stock_money);
		ivStock = (ImageView)findViewById(R.id.iv_search_stock);
		// In single mode the one summary block is shown and its label is chosen from the intent
		// type (0 purchase, 1 sale, otherwise stock); only the three-block layout gets click
		// handlers for switching type.
		if(isOne){
			findViewById(R.id.layout_search_one).setVisibility(View.VISIBLE);
			int t = getIntent().getIntExtra("type", 0);
			tvAmouOne.setText(t==0?"总进货额":(t==1?"总卖货额":"总库存额"));
		}else{
			findViewById(R.id.layout_search_all).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_search_in).setOnClickListener(this);
			findViewById(R.id.layout_search_out).setOnClickListener(this);
			findViewById(R.id.layout_search_stock).setOnClickListener(this);
		}
		
		listView = (ListView)findViewById(R.id.listview_search);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the list is scrolled to its end
				if (firstVisibleItem != 0) {
					if (!isFinish) {
						// For example, with 20 rows, 8 visible and the first visible at 12, 8 + 12
						// = 20, so the next page is requested.
						if (visibleItemCount + firstVisibleItem == totalItemCount) {
							if (isQuery) {
								if(success){
									pageIndex ++;
								}
								search(searchText);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_back:
		case R.id.textView_search_left:
			finish();
			overridePendingTransition(0, R.anim.out_right);
			break;
		case R.id.ll_search:
			String strNew = etSearch.getText().toString().trim();
			// A blank entry is ignored, so the previous search text and rows stay in place.
			if(!"".equals(strNew)){
				searchText = strNew;
				adapter.clear();
				search(searchText);
			}
			break;
		case R.id.layout_search_in:
			switchType(0);
			break;
		case R.id.layout_search_out:
			switchType(1);
			break;
		case R.id.layout_search_stock:
			switchType(2);
			break;
		}
	}

	/**
	 * Does nothing when the type is unchanged; otherwise moves the indicator to the chosen block,
	 * resets paging and rows, and searches again from page 1.
	 */
	private void switchType(int type){
		if(this.type != type){
			this.type = type;
			ivIn.setVisibility(View.INVISIBLE);
			ivOut.setVisibility(View.INVISIBLE);
			ivStock.setVisibility(View.INVISIBLE);
			switch (type) {
			case 0:
				ivIn.setVisibility(View.VISIBLE);
				break;
			case 1:
				ivOut.setVisibility(View.VISIBLE);
				break;
			case 2:
				ivStock.setVisibility(View.VISIBLE);
				break;
			}
			adapter.clear();
			search(searchText);
		}
	}
	
	/**
	 * Reuses the existing loading dialog if there is one, and only shows it when it is not already
	 * showing.
	 */
	private void reload() {
		if (loadingDialog == null)
			loadingDialog = Util.createLoadingDialog(SearchA.this);
		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}

	private void closeLoadingDialog(){
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private int is_accurate;
	/**
	 * Null or blank text returns before the dialog or thread, leaving `isQuery` untouched.
	 */
	private void search(final String title){
		if (title == null || "".equals(title.trim()))
			return;
		etSearch.setText(searchText);
		reload();
		// Cleared before the thread starts and set back after it ends, whether it succeeded or
		// threw, so only one page request runs at a time.
		isQuery = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = DataService.querySearch(SearchA.this,
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
							title, type, pageIndex, page, is_accurate, shopid);
					mLog.d(tag, "response:" + response);
					closeLoadingDialog();
					if (response != null) {
						success = true;
						JSONObject json = new JSONObject(response);
						// Status 99 shows `data` as a toast and closes the screen, 0 only logs it,
						// 1 carries the page; any other status changes nothing on screen.
						switch (json.getInt("status")) {
						case 99:
							final String d = json.getString("data");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mToast.showToast(SearchA.this, d);
									finish();
								}
							});
							break;
						case 0:
							mLog.d(tag, "==querySale()==   Error !"+json.getString("data"));
							break;
						case 1:
							json = json.getJSONObject("data");
							int t = json.getInt("totalPages");
							mLog.d(tag, "Success !  p="+pageIndex+" ,t="+t);
							// Marks paging as done when the page just loaded is the last; for
							// example, `totalPages` 3 stops further requests after `pageIndex` 3
							// loads.
							if(pageIndex >= t){
									isFinish = true;
							}
							final String numIn = json.getString("purchase_count"),
									moneyIn = json.getString("purchase_amount"),
									numOut = json.getString("sale_count"),
									moneyOut = json.getString("sale_amount"),
									numStock = json.getString("goods_count"),
									moneyStock = json.getString("goods_amount");
							JSONArray array = json.getJSONArray("detail");
							final List<Detail> rows = new ArrayList<Detail>();
							for(int i=0;i<array.length();i++){
								json = array.getJSONObject(i);
								Detail detail = new Detail();
								detail.setAmount(json.getString("amount"));
								detail.setGoodsname(json.getString("goodsname"));
								detail.setNprice(json.getString("price"));
								// The count arrives as a decimal string and is truncated toward
								// zero, so "3.7" becomes 3.
								detail.setNumber((int)(Float.parseFloat(json.getString("nnum"))));
								detail.setBarcode(json.getString("barcode"));
								detail.setImg_url(json.getString("img_url"));
								detail.setTime(json.getString("time"));
								// Rows are appended on the main thread, so each page extends the
								// list instead of replacing it.
								rows.add(detail);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lists.addAll(rows);
									adapter.notifyData();
									if (isOne) {
										// Single mode shows only the totals for the current type;
										// the full layout fills all three blocks from the same
										// response.
										tvMoneyOne.setText("¥" + (type == 0 ? moneyIn:(type == 1 ? moneyOut : moneyStock)));
										tvNumOne.setText("数量  " + (type == 0 ? numIn:(type == 1 ? numOut : numStock)));
									} else {
										tvMoneyIn.setText("¥" + (moneyIn==null?"0":moneyIn));
										tvNumIn.setText("数量  " + (numIn==null?"0":numIn));
										tvMoneyOut.setText("¥" + (moneyOut==null?"0":moneyOut));
										tvNumOut.setText("数量  " + (numOut==null?"0":numOut));
										tvMoneyStock.setText("¥" + (moneyStock==null?"0":moneyStock));
										tvNumStock.setText("数量  " + (numStock==null?"0":numStock));
									}
								}
							});
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isQuery = true;
			}
		}).start();
	}

	/**
	 * Binds `lists` to goods rows and keeps `drawables`, a cache indexed by row position, so
	 * loaded images survive view recycling.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater = null;
		private Drawable[] drawables;

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					notifyDataSetChanged();
					break;
				}
			}
		};

		public MyAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);

			listView.setOnScrollListener(onScrollListener);
		}

		/**
		 * Resets paging to page 1 of 20 with all flags ready for a fresh query, and drops the
		 * image cache so late loader callbacks for old rows are ignored.
		 */
		public void clear() {
	        pageIndex = 1;
	        page = 20;
	        success = true;
	        isQuery = true;
	        isFinish = false;
			lists.clear();
			drawables = null;
			notifyDataSetChanged();
		}
		
		/**
		 * Grows the cache to the new row count and keeps the images already loaded; for example,
		 * 20 cached entries become the first 20 of a 40-slot array after a second page. It does
		 * nothing while the list is empty.
		 */
		public void notifyData() {
			if (lists.size() > 0) {
				if (drawables != null) {
					Drawable[] d = new Drawable[lists.size()];
					for (int i = 0; i < drawables.length; i++) {
						d[i] = drawables[i];
						drawables = d;
					}
				} else {
					drawables = new Drawable[lists.size()];
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_goods_detail, null);
				holder.tvNumber = (TextView)convertView.findViewById(R.id.tv_item_goods_detail_number);
				holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_item_goods_detail_money);
				holder.tvCode = (TextView)convertView.findViewById(R.id.tv_item_goods_detail_code);
				holder.tvGoodsname = (TextView)convertView.findViewById(R.id.tv_item_goods_detail_goodaname);
				holder.ivImg = (ImageView)convertView.findViewById(R.id.iv_item_goods_detail_img);
				holder.tvAmount = (TextView)convertView.findViewById(R.id.tv_item_goods_detail_amount);
				holder.tvTime = (TextView)convertView.findViewById(R.id.tv_item_goods_detail_time);
				holder.tvTime.setBackgroundResource(R.drawable.box_g);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (getCount() > 0) {
				Detail detail = lists.get(position);
				holder.tvNumber.setText("X"+detail.getNumber());
				holder.tvPrice.setText("¥"+detail.getNprice());
				Util.setText(holder.tvCode, detail.getBarcode(), "");
				holder.tvGoodsname.setText(detail.getGoodsname());
				holder.tvAmount.setText("¥"+detail.getAmount());
				holder.tvTime.setText(detail.getTime());
				// Sets the placeholder first, so a recycled view never shows the previous row's
				// image while this row's image loads.
				holder.ivImg.setImageResource(R.drawable.enter_zw);
				Drawable d = drawables[position];
				if (d != null) {
					holder.ivImg.setImageDrawable(d);
				} else {
					if (detail.getImg_url() != null) {
						// The position is passed to the loader so the callback can store the image
						// in the matching cache slot.
						syncImageLoader.loadImage(mContext, position, detail.getImg_url(), imageLoadListener, 0);
					}
				}
			}
			return convertView;
		}
		
		SyncImageLoaderListview.OnImageLoadListener imageLoadListener = new SyncImageLoaderListview.OnImageLoadListener() {
			@Override
			public void onError(Integer position) {
			}

			@Override
			public void onImageLoad(Integer position, Drawable drawable, Integer index) {
				// Drops images that arrive after `clear` or for positions beyond the current
				// cache.
				if (drawables == null || position >= drawables.length) {
					return;
				}
				drawables[position] = drawable;
				handler.sendEmptyMessage(0);
			}
		};

		SyncImageLoaderListview syncImageLoader = new SyncImageLoaderListview();
		OnScrollListener onScrollListener = new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses image loading while the list is flung or dragged, and loads only the
				// visible range once scrolling stops.
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					syncImageLoader.lock();
					break;
				case SCROLL_STATE_IDLE:
					loadImage();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					syncImageLoader.lock();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};

		public void loadImage() {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			// Clamps the last visible position to the last row index; for example, with 20 rows
			// and position 20 reported last, `end` becomes 19.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}

		/**
		 * Holds the row's child views in the view's tag so `getView` looks them up only when it
		 * inflates a new row.
		 */
		class ViewHolder {
			public TextView tvNumber, tvPrice, tvCode, tvGoodsname, tvAmount;
			public ImageView ivImg;
			public TextView tvTime;
		}
	}

}
