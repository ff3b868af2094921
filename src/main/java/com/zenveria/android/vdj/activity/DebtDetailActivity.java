/*
 * Shows a paged list of debt entries whose kind comes from the "ntype" intent extra, loading 20
 * entries per page on a background thread. queryDetail fetches one page through
 * Http.queryDebtDetail, and queryDetailResult parses each entry and its nested line items into
 * listDebt. The adapter is then refreshed on the UI thread. The success and isQuery flags decide
 * whether scrolling to the bottom may request another page. A child activity returning result code
 * 11 can close this screen or remove a paid entry.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.DebtDetail;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.LoadingDialog;
import com.zenveria.android.vdj.custom.MyPullUpListView;
import com.zenveria.android.vdj.custom.MyPullUpListViewDebtAdapter;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebtDetailActivity extends Activity{
	
	
	private static final String tag = "DebtDetailActivity";	
	
	/**
	 * p is the 1-based number of the page most recently requested, and page is the page size.
	 */
	private int p;
	private int page;
	private ImageView ivBack;	
	private MyPullUpListView listview;
	private MyPullUpListViewDebtAdapter adapter;
	private List<DebtDetail> listDebt;
	/**
	 * success becomes false after a page with no data or a parse error, which stops scroll loading
	 * for the rest of the activity's life.
	 */
	private boolean success = true;
	/**
	 * isQuery is false while a request is in flight, so scroll callbacks during a load start
	 * nothing.
	 */
	private boolean isQuery = true;
	private int ntype;
	private LoadingDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debt_detail);
		init();
	}
	
	private void init(){
		listDebt = new ArrayList<DebtDetail>();
		p = 1;
		page = 20;
		// ntype is -1 when the extra is missing, and only 0 or 1 trigger the first query below.
		ntype = this.getIntent().getIntExtra("ntype", -1);
		adapter = new MyPullUpListViewDebtAdapter(this);
		listview = (MyPullUpListView) findViewById(R.id.listview_debt_detail);
		listview.setAdapter(adapter);
		listview.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
			
			@Override
			public void scrollBottomState() {
				// load the next page once the previous query has finished successfully
				if(success && isQuery){
					// The page counter moves forward before the request; it is rolled back only
					// when the request fails, not when a query returns nothing.
					p++;
					queryDetail(p, page, ntype);
				}
			}
		});
		ivBack = (ImageView) findViewById(R.id.iv_debt_detail_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(ntype == 0 || ntype == 1){
			queryDetail(p, page, ntype);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 11:
			// "backhomepage" takes priority over "payment".
			if(data.getBooleanExtra("backhomepage", false)){
				finish();
			}else if(data.getBooleanExtra("payment", false)){
				int position = data.getIntExtra("position", -1);
				// A position of -1 means no index was sent, so the list is left untouched.
				if(position != -1){
					listDebt.remove(position);
					adapter.setList(listDebt);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void queryDetail(final int p, final int page, final int ntype){
		// The dialog is created on the calling thread, which is the UI thread for both callers.
		loadingDialog = Util.createLoadingDialog(DebtDetailActivity.this);
		isQuery = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the main thread, and the page and type are captured as
				// final copies.
				String result = Http.queryDebtDetail(UserInfor.getInstance().getId(), ntype, null, p, page);
				if(result == null){
					// A failed request rolls the page counter back and leaves success set, so the
					// next scroll retries the same page.
					DebtDetailActivity.this.p = p - 1;
				}else{
					try {
						JSONObject json = new JSONObject(result);
						switch (json.getInt("status")) {
						case 0:	//返回成功，但是没有数据
							mLog.d(tag, "==queryDetail()==   Error !" + json.getString("data"));
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Example with p=3 and page=20: if listDebt holds 40 items,
									// (3-1)*20 = 40 >= 40, so the list is marked finished.
									if((p - 1) * page >= listDebt.size()){
										listview.setFinish(true);
									}
									mToast.showToast(getApplicationContext(), "没有查到数据！");
								}
							});
							success = false;
							break;
						case 1://成功
							// queryDetailResult parses the same string again and appends to
							// listDebt; it returns false only when a JSONException is thrown.
							success = queryDetailResult(result,ntype);
							mLog.d(tag, "==queryDetail()==   success：" + success);
							if(success){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// With p=2 and page=20, 35 items gives 40 > 35, so the
										// list is finished; exactly 40 items leaves more pages
										// possible.
										if(p * page > listDebt.size()){
											listview.setFinish(true);
										}else{
											listview.setFinish(false);
										}
										adapter.setList(listDebt);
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
				// These run on every path, including a null result, a JSON error and an unknown
				// status, where success keeps its previous value.
				closeLoadingDialog();
				isQuery = true;
			}
		}).start();
	}
	
	// 处理 商品信息
	private boolean queryDetailResult(String str,int ntype){
		// Any missing key throws JSONException, so b turns false, but items added before the
		// failure stay in listDebt.
		boolean b = true;
		try {
			JSONObject result = new JSONObject(str);
			mLog.d(tag, "result:" + result.toString());
			int status = result.getInt("status");
			if(status == 1){
				JSONArray arr = result.getJSONArray("data");
				for( int i = 0; i < arr.length(); i++){
					JSONObject viewObj = arr.getJSONObject(i);
					DebtDetail mListItem = new DebtDetail();
					mListItem.setNtype(ntype);
					mListItem.setAmount(viewObj.getString("amount"));
					mListItem.setId(viewObj.getString("id"));//String			用户id(进货表id 或者 出货表id)
					mListItem.setName(viewObj.getString("c_name"));//String		供货商/客户名称
					mListItem.setPhone(viewObj.getString("phone"));//String		供货商/客户电话
					JSONArray detai = viewObj.getJSONArray("detail");
					List<Detail> listDetail = new ArrayList<Detail>();
					for(int j = 0; j < detai.length(); j++){
						JSONObject detaiObj = detai.getJSONObject(j);
						Detail mDetail = new Detail();
						String detailid = detaiObj.getString("detailid");	//String		商品Id(进货/出货商品详情表ID)
						// ntype 0 reads the purchase keys and any other value reads the sale keys;
						// either id is stored through setPurchaseid.
						String in_out_id = detaiObj.getString(ntype == 0 ? "purchaseid" : "saleid");	//String		进货/出货表的总的id
						String goodsname = detaiObj.getString("goodsname");	//String		商品名称
						String time = detaiObj.getString(ntype == 0 ? "intime" : "outtime");//String		进货/出货时间
						String nnum = detaiObj.getString("nnum");			//String		商品总数量
						String price = detaiObj.getString(ntype == 0 ? "p_mny" : "s_mny");	//String		商品进货/出货的金额
						mDetail.setDetailid(detailid);
						mDetail.setPurchaseid(in_out_id);
						mDetail.setGoodsname(goodsname);
						mDetail.setTime(time);
						mDetail.setNnum(nnum);
						mDetail.setMoney(price);
						listDetail.add(mDetail);
					}
					mListItem.setListDetail(listDetail);
					listDebt.add(mListItem);
				}
			}
			
		} catch (JSONException e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}
	
	private void closeLoadingDialog(){
		// The null check and reset make repeated calls harmless.
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
