/*
 * Runs a search screen that keeps up to five recent queries, opens SearchA for a typed query, a
 * history entry or the top item of a sales or stock ranking, and can show a collapsible result
 * panel. The searchStr array is loaded from SharedPreferencesManager in init, reordered in place
 * by rankingSearchHistory, shown by refreshHistory and saved back after each typed search. When a
 * ranking singleton has no cached list, queryTopthree fetches the last week's ranking on a worker
 * thread and then rechecks that singleton. The shop id is captured in onCreate, and onStart closes
 * the screen if it has changed.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.PurchaseRanking;
import com.zenveria.android.vdj.beans.PurchaseTopthreeOut;
import com.zenveria.android.vdj.beans.PurchaseTopthreeStock;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ParentActivity implements View.OnClickListener {

	private static final String tag = "SearchActivity";
	private LinearLayout llBack, llSearch, llSearchResult;
	private EditText etSearch;
	private TextView tvSaleHighest, tvStockHighest, tvClear;
	private TextView[] tvHistory;
	/**
	 * Count views on the result panel; init registers each of them as a click target, but onClick
	 * has no case for them.
	 */
	private TextView tvClien, tvGoodsIn, tvGoodsOut, tvGoodsStock, tvClienIn, tvClienOut, tvClienArap;
	// 记录查询结果个数
	private int clienNum, clienInNum, clienOutNum, arapNum, stockNum, inNum, outNum;
	/**
	 * Shared history array, most recent first; it is mutated in place, so every reader sees the
	 * reordered entries at once.
	 */
	private String[] searchStr;
	/**
	 * Shop id read once in onCreate; onStart compares against it and queryTopthree sends it with
	 * the ranking request.
	 */
	String shopid;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Adds the slide-out animation to the default back handling.
		overridePendingTransition(0, R.anim.out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the framework rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Another screen may switch shops while this one is stopped; finishing avoids showing
		// history or rankings tied to the old shop.
		if (!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)) {
			// 切换了门店，需要重新加载
			finish();
		}
	}

	private void init() {
		searchStr = SharedPreferencesManager.getInstance(this).getSearchHistory();
		// Five slots, matched one-to-one with the five history view ids below.
		tvHistory = new TextView[5];

		llBack = (LinearLayout) findViewById(R.id.ll_search_back);
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		llSearchResult = (LinearLayout) findViewById(R.id.ll_search_result);
		etSearch = (EditText) findViewById(R.id.et_search);
		tvSaleHighest = (TextView) findViewById(R.id.tv_search_sales_volume_highest);
		tvStockHighest = (TextView) findViewById(R.id.tv_search_stock_highest);
		tvHistory[0] = (TextView) findViewById(R.id.tv_search_history1);
		tvHistory[1] = (TextView) findViewById(R.id.tv_search_history2);
		tvHistory[2] = (TextView) findViewById(R.id.tv_search_history3);
		tvHistory[3] = (TextView) findViewById(R.id.tv_search_history4);
		tvHistory[4] = (TextView) findViewById(R.id.tv_search_history5);
		tvClear = (TextView) findViewById(R.id.tv_search_clear);
		tvClien = (TextView) findViewById(R.id.tv_search_clien);
		tvClienIn = (TextView) findViewById(R.id.tv_search_clien_in);
		tvClienOut = (TextView) findViewById(R.id.tv_search_clien_out);
		tvClienArap = (TextView) findViewById(R.id.tv_search_clien_arap);
		tvGoodsIn = (TextView) findViewById(R.id.tv_search_goods_in);
		tvGoodsOut = (TextView) findViewById(R.id.tv_search_goods_out);
		tvGoodsStock = (TextView) findViewById(R.id.tv_search_goods_stock);
		
		llBack.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		tvSaleHighest.setOnClickListener(this);
		tvStockHighest.setOnClickListener(this);
		// Hidden history views cannot be tapped, so refreshHistory hiding empty slots keeps these
		// listeners from opening an empty query.
		for (int i = 0; i < tvHistory.length; i++) {
			tvHistory[i].setOnClickListener(this);
		}
		tvClien.setOnClickListener(this);
		tvClienIn.setOnClickListener(this);
		tvClienOut.setOnClickListener(this);
		tvClienArap.setOnClickListener(this);
		tvGoodsIn.setOnClickListener(this);
		tvGoodsOut.setOnClickListener(this);
		tvGoodsStock.setOnClickListener(this);
		// 刷新历史搜索显示
		refreshHistory(searchStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_back:
			// 判断是请求状态还是结果状态
			if (llSearchResult.getVisibility() == View.VISIBLE) {
				llSearchResult.setVisibility(View.GONE);
			} else {
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
			break;
		case R.id.ll_search:
			String strNew = etSearch.getText().toString().trim();
			// The text is trimmed first, so input of only spaces also counts as empty and is
			// rejected.
			if("".equals(strNew)){
				mToast.showToast(SearchActivity.this, "查询信息不能为空");
				return;
			}
			// 将查询的字符串存储并刷新
			rankingSearchHistory(strNew);
			refreshHistory(searchStr);
			SharedPreferencesManager.getInstance(this).setSearchHistory(searchStr);
			
			startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", strNew));
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_search_sales_volume_highest:
			List<PurchaseRanking> outList = PurchaseTopthreeOut.getInstance().getOutTopthreeList();
			// With no cached sales ranking, a fetch of the top 3 runs with ranking type 3;
			// otherwise the first entry opens at once as an exact search with extra type 1.
			if(outList==null || outList.size()<=0){
				queryTopthree(3, "3");
			}else{
				startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", outList.get(0).getGoodsname()).putExtra("type", 1).putExtra("is_accurate", 1));
				overridePendingTransition(R.anim.in_right, 0);
			}
			break;
		case R.id.tv_search_stock_highest:
			List<PurchaseRanking> stockList = PurchaseTopthreeStock.getInstance().getStockTopthreeList();
			// Same as the sales case, but ranking type 1 maps to extra type 2.
			if(stockList==null || stockList.size()<=0){
				queryTopthree(1, "3");
			}else{
				startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", stockList.get(0).getGoodsname()).putExtra("type", 2).putExtra("is_accurate", 1));
				overridePendingTransition(R.anim.in_right, 0);
			}
			break;
		case R.id.tv_search_history1:
			// Each history case reads the current array slot at click time, so it follows any
			// reordering done since the screen was drawn.
			startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", searchStr[0]));
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_search_history2:
			startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", searchStr[1]));
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_search_history3:
			startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", searchStr[2]));
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_search_history4:
			startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", searchStr[3]));
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_search_history5:
			startActivity(new Intent(SearchActivity.this, SearchA.class).putExtra("text", searchStr[4]));
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_search_clear:
			// The array is reloaded from preferences rather than blanked locally, so the view
			// shows whatever the cleared store returns.
			SharedPreferencesManager.getInstance(this).clearSearchHistory();
			searchStr = SharedPreferencesManager.getInstance(this).getSearchHistory();
			refreshHistory(searchStr);
			break;
		}
	}

	/**
	 * 刷新搜索历史显示
	 * 
	 * @param searchStr
	 */
	void refreshHistory(String[] searchStr) {
		// Indexes tvHistory by position in the given array, so the array must hold no more than
		// five entries.
		for (int i = 0; i < searchStr.length; i++) {
			// An empty string marks an unused slot; slot 0 alone also decides whether the clear
			// button is shown.
			if (!"".equals(searchStr[i])) {
				tvHistory[i].setText(searchStr[i]);
				tvHistory[i].setVisibility(View.VISIBLE);
				if (i == 0) {
					tvClear.setVisibility(View.VISIBLE);
				}
			} else {
				if (i == 0) {
					tvClear.setVisibility(View.GONE);
				}
				tvHistory[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 将本次搜索信息记录
	 * 
	 * @param strNew
	 */
	void rankingSearchHistory(String strNew) {
		// 判断记录中与本次搜索字段是否重复，重复则记录其位置，目的记录位置之前均往后移动
		int strNewIndex = -1;
		// No break, so if the text occurs more than once the last match wins.
		for (int i = 0; i < searchStr.length; i++) {
			if (searchStr[i].equals(strNew)) {
				strNewIndex = i;
			}
		}
		// Example: ["a","b","c","",""] with new "d" shifts every entry right and drops the last,
		// giving ["d","a","b","c",""].
		if (strNewIndex == -1) {
			// 没有相同内容则将所有记录顺序往后排位置
			for (int i = searchStr.length - 1; i > 0; i--) {
				searchStr[i] = searchStr[i - 1];
			}
		} else {
			// 将本次搜索记录之前所有内容后移,其后记录不变
			for (int i = strNewIndex; i > 0; i--) {
				searchStr[i] = searchStr[i - 1];
			}
		}
		searchStr[0] = strNew;
	}
	
	/**
	 * 获取出货排行(out)或者库存排行(stock)
	 * @param type
	 * @param limitNum
	 */
	private void queryTopthree(final int type, final String limitNum) {
		// Network work runs off the UI thread; the toasts below are posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					long currentTime = new Date().getTime();
					// Only the date part is sent, so the window spans whole days.
					String endTime = df.format(Long.valueOf(currentTime));
					// 获取一周前时间
					String startTime = df.format(Long.valueOf(currentTime - 1000 * 60 * 60 * 24 * 7));
					
					// 请求近一周的排行
					final String s = DataService.queryRankingPurchase(SearchActivity.this,
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(), limitNum, type,
							0, startTime, endTime, shopid);

					if (s != null) {
						JSONObject jsonObject = new JSONObject(s);
						// Status 1 is success, 0 carries an error message in data, and 99 shows
						// its message and closes the screen; any other status is ignored silently.
						switch (jsonObject.getInt("status")) {
						case 1:
							mLog.d(tag, "==queryTopthree()==   Success !");
							// 获取成功
							switch (type) {
							case 1:
								// 库存排行
								List<PurchaseRanking> stockTopthreeList = PurchaseTopthreeStock.getInstance()
										.getStockTopthreeList();
								if (stockTopthreeList != null && stockTopthreeList.size() > 0) {
									startActivity(
											new Intent(SearchActivity.this, SearchA.class).putExtra("text", stockTopthreeList.get(0).getGoodsname()).putExtra("type", 2).putExtra("is_accurate", 1));
									overridePendingTransition(R.anim.in_right, 0);
								}
								break;
							case 3:
								// 出货排行
								List<PurchaseRanking> outTopthreeList = PurchaseTopthreeOut.getInstance()
										.getOutTopthreeList();
								if (outTopthreeList != null && outTopthreeList.size() > 0) {
									startActivity(
											new Intent(SearchActivity.this, SearchA.class).putExtra("text", outTopthreeList.get(0).getGoodsname()).putExtra("type", 1).putExtra("is_accurate", 1));
									overridePendingTransition(R.anim.in_right, 0);
								}
								break;
							}
							break;
						case 0:
							final String data = jsonObject.getString("data");
							mLog.d(tag, "==queryTopthree()==   Error !" + data);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 获取失败,提示错误信息
									mToast.showToast(SearchActivity.this, data);
								}
							});
							break;
						case 99:
							final String d = jsonObject.getString("data");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 提示信息并退出
									mToast.showToast(SearchActivity.this, d);
									finish();
								}
							});
							break;
						}
					} 
				} catch (Exception e) {
					// JSON and network failures are only printed; the user sees no message and no
					// screen opens.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 搜索结果
	 * 
	 * @param s
	 */
	protected boolean searchResult(String s) {
		// Starts true, so a reply whose status is not 1 still reports a result, and the count
		// fields keep their earlier values.
		boolean hasResult = true;
		try {
			JSONObject jsonObject = new JSONObject(s);
			if (jsonObject.getInt("status") == 1) {
				clienNum = jsonObject.getInt("customer");
				clienInNum = jsonObject.getInt("p_customer");
				clienOutNum = jsonObject.getInt("s_customer");
				stockNum = jsonObject.getInt("goods");
				inNum = jsonObject.getInt("p_goods");
				outNum = jsonObject.getInt("s_goods");
				arapNum = jsonObject.getInt("g_customer");
				// Any one nonzero count among the seven fields means there are results; all zero
				// means none.
				if (clienNum > 0 || clienInNum > 0 || clienOutNum > 0 || arapNum > 0 || inNum > 0 || outNum > 0 || stockNum > 0) {
					// 有结果
				} else {
					hasResult = false;
				}
			}
		} catch (JSONException e) {
			hasResult = false;
			e.printStackTrace();
		}catch (NullPointerException e) {
			hasResult = false;
			e.printStackTrace();
		}
		
		return hasResult;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Mirrors the back button in onClick, so the hardware key also collapses the result
			// panel before leaving.
			if (llSearchResult.getVisibility() == View.VISIBLE) {
				llSearchResult.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
