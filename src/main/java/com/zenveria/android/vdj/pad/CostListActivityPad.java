/*
 * Shows a paged, swipeable list of cost entries for the current shop, next to an entry fragment in
 * the right pane. onCreate reads the shop id, sets up the views, adds the fragment, then loads
 * page 1 of 30 rows; scrolling to the bottom loads the next page, and a save in the fragment
 * clears the list and reloads from page 1. Queries and deletes run on worker threads and post list
 * changes back to the UI thread, while the flags success, isQuery and isFinish decide whether
 * another page may load. Swiping a row away removes it locally and sends a delete request.
 */
package com.zenveria.android.vdj.pad;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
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

public class CostListActivityPad extends Activity {

	private static final String tag = "CostListA";
	private ImageView ivBack;

	private CostSlideListViewAdapter adapter;
	private List<CostItem> listDetail;
	private SwipeListView listView;
	/**
	 * Set to true once a page comes back shorter than page rows, which stops further
	 * scroll-triggered loads.
	 */
	private boolean isFinish;
	private Dialog loadingDialog = null ;

	/**
	 * p is the page number to request, starting at 1, and page is the page size, 30, both reset
	 * whenever the list reloads.
	 */
	private int p;
	private int page;
	/**
	 * A failed query sets success to false, and isQuery is false while a request is in flight;
	 * onScroll needs both to be true before loading more.
	 */
	private boolean success = true;
	private boolean isQuery = true;
	/**
	 * Records whether a row currently has its swipe menu open, so the next tap or scroll closes it
	 * instead of acting.
	 */
	boolean isOpenListView = false;
	public final static int RESULTCODE_ITEM = 1;
	public static int screenWidth;

	private CostEnteringFragment costEnteringFragment;
	 /**
	  * Shop id captured at creation; it is sent with every request and compared in onStart.
	  */
	 String shopid;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,R.anim.out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or the no-title feature is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_cost_list_pad);
		shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		// init must run first because reload and query use the listView, adapter and listDetail it
		// creates.
		init();
		initScanFragment();
		reload();
		query(p,page);
	}
	

	private void initScanFragment() {
		costEnteringFragment = new CostEnteringFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transactionScn = fm.beginTransaction();
		transactionScn.add(R.id.fragment_cost_list_pad_right, costEnteringFragment);
		transactionScn.show(costEnteringFragment);
		transactionScn.commit();
		
		costEnteringFragment.setCallBackSuccess(new CostEnteringFragment.CallBackSuccess() {
			
			@Override
			public void success() {
				// Resets paging to page 1 and empties the list so the saved entry shows up in a
				// fresh first page; the adapter is only refreshed when the query posts its
				// results.
				isFinish =false;
				p=1;
				page=30;
				success = true;
				isQuery= true;			
				listDetail.clear();
				query(p,page);			
			}
		});
		

	}

	@Override
	protected void onStart() {// 切换店铺后关闭页面
		super.onStart();
		String sid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		// Leaves the screen when the stored shop id changed while it was in the background.
		if(!sid.equals(shopid)){
			finish();	
		}
	}
	
	
	private void init() {
		isFinish = false;
		screenWidth = getScreenWidth(); // 获取屏幕宽度
		listDetail = new ArrayList<CostItem>();
		p = 1;
		page = 30;
		success = true;
		isQuery = true;
		ivBack = (ImageView) findViewById(R.id.iv_cost_list_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0,R.anim.out_right);
			}
		});
		
		// 添加按钮
		findViewById(R.id.textView_cost_list_pad_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	               costEnteringFragment.add();
			}
		});
		
		
		listView = (SwipeListView) findViewById(R.id.listview_cost_list);
		adapter = new CostSlideListViewAdapter(this, listView);
		listView.setAdapter(adapter);
		listView.setSwipeListViewListener(new UserSwipeListViewListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row becomes visible, e.g. first 25 + visible 5
				// == total 30 requests page 2; skipping firstVisibleItem 0 stops a short list that
				// fits on screen from triggering loads.
				if (firstVisibleItem != 0) {
					if (!isFinish) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							mLog.d(tag, "加载");
							if (success && isQuery) {
								p++;
								query(p, page);
							}
						}
					}
				}
				// Any scroll closes an open swipe menu.
				if (isOpenListView) {
					listView.closeOpenedItems();
					isOpenListView = false;
				}
			}
		});
		
		
		
		
	}

	/**
	 * 删除数据
	 * 
	 * @param feeid
	 *            款项id
	 */
	public void costDelete(final int feeid) {
		// Runs on a worker thread; status 0 shows a toast, and status 99 shows the server's
		// message and closes the screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String response = com.zenveria.android.vdj.DataService.costDelete(CostListActivityPad.this,
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(), feeid,shopid);
					if (response != null) {
						JSONObject result = new JSONObject(response);
						mLog.d(tag, "result:" + result.toString());
						switch (result.getInt("status")) {
						case 0:// 失败
							mLog.d(tag, "==costDelete()==   Error !" + result.getString("data"));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(getApplicationContext(), "没有查到数据！");
								}
							});
							break;
						case 1:// 成功
							mLog.d(tag, "==costDelete()==   Success !");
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
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 查询
	 * 
	 * @param p
	 *            页数
	 * @param page_size
	 *            每页的总数
	 */
	protected void query(final int p, final int page_size) {
		// isQuery is cleared and the dialog shown on the calling UI thread before the worker
		// starts, so onScroll cannot start a second request meanwhile.
		isQuery = false;
		reloads();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = com.zenveria.android.vdj.DataService.costQuery(CostListActivityPad.this,
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(), null, null, p,
							page_size,shopid);
					mLog.d("http", "response:" + response);
					if (response == null) {
						success = false;
					} else {
						JSONObject result = new JSONObject(response);
						switch (result.getInt("status")) {
						case 0:// 失败
							mLog.d(tag, "==queryPurchase()==   Error !" + result.getString("data"));
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// On a failure status, marks the list finished if it holds no
									// rows beyond earlier pages, e.g. p=3 with 60 or fewer rows
									// means page 3 added nothing.
									if ((p - 1) * page >= listDetail.size()) {
										isFinish = true;
									}
								}
							});
							success = false;
							break;
						case 1:// 成功
							mLog.d(tag, "==queryPurchase()==   Success !");
							success = costQueryResult(response);
							if (success) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// costQueryResult posted its addAll first, so the size
										// here already includes this page; p=2 with 55 rows gives
										// 60 > 55, so this was the last page.
										if (p * page > listDetail.size()) {
											isFinish = true;
										} else {
											isFinish = false;
										}
										adapter.setList(listDetail);
									}
								});
							}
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
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every outcome, exceptions included, so isQuery always returns to
				// true; success still blocks paging after a failure.
				closeLoadingDialog();
				isQuery = true;
			}
		}).start();
	}

	class UserSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			// Ignores positions past the data, and a tap while a menu is open only closes it
			// rather than opening the entry for editing.
			if (position < listDetail.size()) {
				if (isOpenListView) {
					listView.closeOpenedItems();
					isOpenListView = false;
				} else {
					costEnteringFragment.editCost(listDetail.get(position).getId());
				}
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive sorted from highest to lowest, so removing each one leaves the
			// indices still to be removed unchanged; the item id is read before removal to send
			// the delete.
			for (int pos : reverseSortedPositions) {

				costDelete(listDetail.get(pos).getId());
				listDetail.remove(pos);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {
			super.onStartOpen(position, action, right);

		}

		@Override
		public void onOpened(int position, boolean toRight) {
			super.onOpened(position, toRight);
			// Closes open rows when a new one opens while another is already open, then records
			// that a row is open.
			if (isOpenListView) {
				listView.closeOpenedItems(position);
			}
			isOpenListView = true;
		}
	}

	private int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	private void reload() {
		// The right-side menu offset is the full screen width read in init.
		listView.setOffsetLeft(screenWidth); // 设置右侧菜单显示的宽度
	}

	/**
	 * 解析json将数据存到listDetail中
	 * 
	 * @param response
	 * @return True:ok
	 */
	protected boolean costQueryResult(String response) {
		// This local success shadows the field; the caller assigns the returned value to it.
		boolean success = true;
		final List<CostItem> parsed = new ArrayList<CostItem>();
		try {
			JSONObject result = new JSONObject(response);
			mLog.d(tag, "result:" + result.toString());
			// A status other than 1 parses nothing but still returns true.
			if (result.getInt("status") == 1) {
				JSONArray dataArray = result.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject data = dataArray.getJSONObject(i);
					CostItem detail = new CostItem();
					detail.setDate(data.getString("pay_time"));
					detail.setId(data.getInt("id"));
					detail.setPrice(data.getString("price"));
					detail.setRemarks(data.getString("remark"));
					detail.setUserId(data.getString("shop_id"));
					detail.setType(data.getString("icon_name"));
					parsed.add(detail);
					mLog.d(tag, "id:" + detail.getType());
				}
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		} catch (NullPointerException e) {
			success = false;
			e.printStackTrace();
		}
		// Rows parsed before an exception are still appended, and listDetail is changed only on
		// the UI thread through this post.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listDetail.addAll(parsed);
				adapter.notifyDataSetChanged();
			}
		});
		return success;
	}

	private void reloads() {
		try {
			// The dialog is created lazily and again after each close, because closeLoadingDialog
			// sets it to null.
			if (loadingDialog == null)
				loadingDialog = Util.createLoadingDialog(this);

			if (loadingDialog != null && !loadingDialog.isShowing())
				loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
