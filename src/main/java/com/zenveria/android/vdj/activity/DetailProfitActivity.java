/*
 * Shows a paged list of profit details for one time range, with totals for all profit, cost and
 * net profit. onCreate reads the range code from the "timetype" extra, wires the views and loads
 * page 1, and each scroll to the list bottom asks for the next page. Each request runs on a new
 * thread that calls Http and parses the reply through the static queryProfitResult into static
 * fields and the static listDetail. It then posts the view updates to the UI thread. The success
 * and isQuery flags, written by that thread, decide whether another page may be requested.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.LoadingDialog;
import com.zenveria.android.vdj.custom.MyPullUpListView;
import com.zenveria.android.vdj.custom.MyPullUpListViewDetailProfitAdapter;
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

public class DetailProfitActivity extends Activity {
	
	private MyPullUpListViewDetailProfitAdapter adapter;
	
	private MyPullUpListView listView;
	
	private TextView tvProfitAll;
	
	private TextView tvCost;
	
	private TextView tvProfit;
	
	private TextView tvTab;
	
	private ImageView ivBack;
	
	/**
	 * Set to false when a reply is null or has status 0, and only queryProfitResult can set it
	 * back to true; while it is false, bottom scrolls load nothing.
	 */
	private boolean success=true;
	
	/**
	 * Cleared while a request thread runs, so a second scroll to the bottom cannot start an
	 * overlapping query.
	 */
	private boolean isQuery=true;

	private LoadingDialog loadingDialog = null;
	
	/**
	 * p is the 1-based page number, page is the page size (20), and timeType is the range code
	 * passed to Util and used for the tab text.
	 */
	private int p,page,timeType;
	
	/**
	 * Static so the static parser can append to it; init replaces it with an empty list on each
	 * creation, and pages then accumulate in it.
	 */
	private static List<Detail> listDetail;
	
	/**
	 * Totals from the latest parsed reply, written on the worker thread by queryProfitResult and
	 * read on the UI thread.
	 */
	private static String money,cost,profit;
	
	private final static String tag = "DetailProfitActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_profit);
		init();
		
		queryProfit(p, page,timeType);
	}
		

	private void init() {
		
		listDetail = new ArrayList<Detail>();
		p = 1;
		page = 20;
		
		Intent intent = getIntent();
		// A missing extra defaults to 3, which getTabText shows as the month range.
		timeType = intent.getIntExtra("timetype", 3);
		
		tvProfitAll = (TextView) findViewById(R.id.tv_detail_profit_all);
		tvCost = (TextView) findViewById(R.id.tv_detail_cost);
		tvProfit = (TextView) findViewById(R.id.tv_detail_profit);
		tvTab = (TextView) findViewById(R.id.tv_detail_profit_tab);
		tvTab.setText(getTabText(getResources(), timeType));
		
		listView = (MyPullUpListView) findViewById(R.id.listview_detail_profit);
		adapter = new MyPullUpListViewDetailProfitAdapter(this);
		listView.setAdapter(adapter);
		listView.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
			
			@Override
			public void scrollBottomState() {
				// p is incremented before the call, so successive bottom scrolls request pages 2,
				// 3 and so on.
				if(success && isQuery){
					p++;
					queryProfit(p, page,timeType);
				}
			}
		});
		
		ivBack = (ImageView) findViewById(R.id.iv_detail_profit_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	
	private String getTabText(Resources resources, int rankingTimeType) {
		// A time type other than 1, 2, 3 or 5 leaves the tab text empty.
		String str="";
		switch (rankingTimeType) {
			case 1:
				str = resources.getString(R.string.detail_profit_day);;
				break;
			case 2:
				str = resources.getString(R.string.detail_profit_week);
				break;
			case 3:
				str = resources.getString(R.string.detail_profit_month);
				break;
			case 5:
				str = resources.getString(R.string.detail_profit_year);
				break;
		}
		return str;
	}
	
	private void queryProfit(final int p, final int page_size, final int rankingTimeType) {
		
		// Kept in a field so closeLoadingDialog, called at the end of the worker thread, can
		// dismiss it.
		loadingDialog = Util.createLoadingDialog(this);
		// Set back to true at the very end of the thread, whatever the outcome.
		isQuery = false;
		new Thread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				// The range ends today, and Util derives the start date from the same date and
				// range code.
				String end_time = simpleDateFormat.format(date.getTime());
				String start_time = Util.getStartTime(date,rankingTimeType);
				String json_history = Http.queryProfitDetail(UserInfor.getInstance().getId(), start_time, end_time, p, page_size);
				// A null reply marks failure with no toast and no view update.
				if (json_history == null) {
					success = false;
				} else {
					try {
						JSONObject result = new JSONObject(json_history);
						int status = result.getInt("status");
						// Only statuses 1 and 0 are handled; any other status leaves success
						// unchanged and only closes the dialog.
						switch (status) {
						case 1:
							mLog.d(tag, "==queryStock()==   Success !");
							success = queryProfitResult(json_history);
							if(success){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										// Fewer rows than p full pages means the last page was
										// short, so the list is marked finished; e.g. p=2,
										// page=20, 35 rows gives 40 > 35 and finished, while 40
										// rows leaves it open.
										if(p*page > listDetail.size()){
											listView.setFinish(true);
										}else{
											listView.setFinish(false);
										}
										
										tvProfitAll.setText(money);
										tvCost.setText(cost);
										tvProfit.setText(profit);
										adapter.setList(listDetail);
										
									}
								});
							}
							break;
						case 0:
							mLog.d(tag, "==queryStock()==   Error !" + result.getString("data"));
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Status 0 means no data for page p; the list is finished when
									// the rows held do not exceed the earlier pages, e.g. p=3 with
									// 40 rows gives 40 >= 40.
									if((p-1)*page >= listDetail.size()){
										listView.setFinish(true);
									}
									mToast.showToast(getApplicationContext(), "没有查到数据！");
								}
							});
							success = false;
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
	 * Parses a reply into the static totals and appends each "data" entry to listDetail as a
	 * Detail, returning false only when parsing fails; a status other than 1 appends nothing and
	 * still returns true.
	 */
	public static boolean queryProfitResult(String result){
		
		boolean success = true;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			mLog.d(tag,"result:"+jsonObject.toString());
			int status = jsonObject.getInt("status");
			if(status == 1){
				money = jsonObject.getString("all_profit");
				cost = jsonObject.getString("feeList");
				// The profit shown is all_profit minus feeList, formatted by Util to two decimals;
				// a non-numeric value throws NumberFormatException, which is caught below and
				// reported as a failure.
				profit = Util.getStringTwoDecimals(Double.parseDouble(money)-Double.parseDouble(cost));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsono = jsonArray.getJSONObject(i);
					String goodsname = jsono.getString("goodsname");
					String p_mny = jsono.getString("p_mny");
					String s_mny = jsono.getString("s_mny");
					String p_num = jsono.getString("p_num");
					String s_num = jsono.getString("s_num");
					// This local holds the per-item profit and shadows the static total.
					String profit = jsono.getString("profit");
					
					Detail detail = new Detail();
					detail.setGoodsname(goodsname);
					detail.setP_price(p_mny);
					detail.setS_price(s_mny);
					detail.setP_num(p_num);
					detail.setS_num(s_num);
					detail.setProfit(profit);
					// Entries added before a JSON error later in the array stay in the list even
					// though false is returned.
					listDetail.add(detail);
				}
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		} catch (NumberFormatException e) {
			success = false;
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * close LoadingDialog
	 */
	private void closeLoadingDialog() {
		// The null check and reset make a second call do nothing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	
}
