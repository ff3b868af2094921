/*
 * Shows the bill history as a growing list, fetched from the server one page of 20 records at a
 * time. onCreate asks for page 1, and each scroll-to-bottom callback from the pull-up list asks
 * for the next page. It does so only when the last request succeeded and none is still running.
 * Each request runs on a worker thread that parses the JSON into listArap, then posts the list
 * view's finish flag and adapter refresh to the UI thread. The optional "name" intent extra is
 * passed unchanged to the query.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ArapDetail;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.MyPullUpListView;
import com.zenveria.android.vdj.custom.MyPullUpListViewArapAdapter;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArapDetailActivity extends Activity{
	
	private static final String tag = "ArapDetailActivity";
	private MyPullUpListView listView;
	private MyPullUpListViewArapAdapter adapter;
	private List<ArapDetail> listArap;
	private String name;
	/**
	 * p is the 1-based page number and page is the page size.
	 */
	private int p;
	private int page;
	private boolean success = true;// 查询状态
	private boolean isQuery = true;// 是否正在查询，避免重复
	private ImageView ivBack;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arap_detail);
		init();
		queryDetail(name, p, page);
	}

	private void init() {
		listArap = new ArrayList<ArapDetail>();
		p = 1;
		page = 20;
		name = getIntent().getStringExtra("name");
		
		listView = (MyPullUpListView) findViewById(R.id.listview_arap_detail);
		adapter = new MyPullUpListViewArapAdapter(ArapDetailActivity.this);
		listView.setAdapter(adapter);
		listView.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
			
			@Override
			public void scrollBottomState() {
				// After any failed or empty request success stays false, so no further pages load
				// for this screen.
				if (success && isQuery) {
					p++;
					queryDetail(name, p, page);
				}
			}
		});
		ivBack = (ImageView) findViewById(R.id.iv_arap_detail_back);
		ivBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	
	/**
	 * 请求历史账单
	 */
	private void queryDetail(final String name, final int p, final int page) {
		// Cleared on the calling thread before the worker starts, so scroll callbacks during the
		// request are ignored.
		isQuery = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = Http.queryArapDetail(name, UserInfor.getInstance().getId(), p, page);
				if (response == null) {
					// A null response stops paging without any message to the user.
					success = false;
				} else {
					
					try {
						JSONObject result = new JSONObject(response);
						int status = result.getInt("status");
						switch (status) {
						case 0:
							// 没有数据
							
							mLog.d(tag, "==queryDetail()==   Error !" + result.getString("data"));
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									// Status 0 means page p is empty; with p=3 and 40 items
									// already loaded, 40 >= 40 marks the list finished.
									if ((p-1)*page >= listArap.size()) {
										// 已经是最后一页，无法刷新
										listView.setFinish(true);
									}
									mToast.showToast(getApplicationContext(), "没有查到数据！");
									
								}
								
							});
							success = false;
							break;
						case 1:
							// Parsing appends to listArap on this worker; the posted runnable
							// below then reads the grown list.
							success = queryDetailResult(response);
							mLog.d(tag, "==queryDetail()==   success：" + success);
							if (success) {
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										// With page=20, p=2 and 35 items, 40 > 35 means the page
										// came back short, so the list is finished; with exactly
										// 40 items more may follow.
										if (p*page > listArap.size()) {
											// 已经是最后一页，无法刷新
											listView.setFinish(true);
										} else {
											listView.setFinish(false);
										}
										// 更新适配器
										adapter.setList(listArap);
									}
									
								});
							}
							break;
							
						default:
							break;
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Reset after every outcome so a later scroll can query again, if success allows.
				isQuery = true;
			}
			
		}).start();
	}
	
	/**
	 * 解析历史账单
	 */
	private boolean queryDetailResult(String data) {
		
		// Returns false only on a JSONException, and items parsed before the failing record stay
		// in listArap. A status other than 1 or an empty array still returns true.
		try {
			JSONObject result = new JSONObject(data);
			
			mLog.d(tag, "result:" + result.toString());
			int status = result.getInt("status");

			if (status == 1) {
				// On success "data" must be an array of records, each with every key below; a
				// missing key throws and ends parsing.
				JSONArray array = result.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ArapDetail arapDetail = new ArapDetail();
					arapDetail.setNtype(obj.getString("ntype"));
					arapDetail.setId(obj.getString("id"));
					arapDetail.setTime(obj.getString("add_time"));
					arapDetail.setMoney(obj.getString("amount"));
					arapDetail.setName(obj.getString("name"));
					arapDetail.setPhone(obj.getString("phone"));
					arapDetail.setMemo(obj.getString("memo"));
					listArap.add(arapDetail);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
