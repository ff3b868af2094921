/*
 * Shows a pie chart of stock ranking entries with a detail panel for the selected slice, and
 * offers a button that opens GoodsEnteringDetailsActivity with type 3. Unlike the sales fragment,
 * it always reads and writes the single PurchaseTopfiveStockDay cache and sends no date range.
 * initRankingTimeType starts the background request, and initData converts the cached list into
 * slices that total 1000. The UI-thread callback then draws them through showPosition. A chart
 * change that finds no cached data triggers a fresh query.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activitys.GoodsEnteringDetailsActivity;
import com.zenveria.android.vdj.beans.PurchaseRanking;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.custom.PieChart;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.mLog;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SeegoodsStockFragment extends Fragment implements PieChart.OnChangeListener,View.OnClickListener{

	private static final String tag = "SeegoodsStockFragment";
	private LinearLayout llDataNo;
	private TextView btnTakeStock;
	private PieChart pieChart;
	private ImageView ivRanking;
	private TextView tvScale,tvMoney,tvNum,tvName;
	/**
	 * 1-based slice index into the ranking list and drawableId; it is reset to 1 before each
	 * query.
	 */
	private  int position = 1;
	private int drawableId[];
	/**
	 * True only while the view exists; the worker checks it before handling a response.
	 */
	private boolean onCreateView;
	/**
	 * Never reset, so status 99 repeats the request at most once per fragment instance.
	 */
	private volatile boolean topfiveRetried;
	String shopid;
	boolean isToDetailActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isToDetailActivity = false;
		shopid = SharedPreferencesManager.getInstance(getActivity()).getShopIdNow();
	}
	@Override
	public void onResume() {
		super.onResume();
		// shopid keeps its onCreate value, so any later resume while the shop differs queries
		// again.
		if(!SharedPreferencesManager.getInstance(getActivity()).getShopIdNow().equals(shopid)){
			initRankingTimeType();
		}
		MobclickAgent.onPageStart("查货-库存");

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查货-库存");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		onCreateView = true;
		View view = inflater.inflate(R.layout.fragment_seegoods_stock, container,false);
		init(view);
		position = 1;
		 drawableId = new int[6];
		drawableId[0] = R.drawable.r1;
		drawableId[1] = R.drawable.r2;
		drawableId[2] = R.drawable.r3;
		drawableId[3] = R.drawable.r4;
		drawableId[4] = R.drawable.r5;
		drawableId[5] = R.drawable.r6;
		// Runs after init, so btnTakeStock and the chart views exist before the callbacks use
		// them.
		initRankingTimeType();
		return view;
	}

	private void init(View view) {
		llDataNo = (LinearLayout) view.findViewById(R.id.ll_seegoods_stock_data_no);
		pieChart =  (PieChart) view.findViewById(R.id.piechart_fragment_seegoods_stock);
		ivRanking =   (ImageView) view.findViewById(R.id.iv_seegoods_stock);
		tvScale =  (TextView) view.findViewById(R.id.tv_seegoods_stock_scale);
		tvMoney =  (TextView) view.findViewById(R.id.tv_seegoods_stock_money);
		tvNum =  (TextView) view.findViewById(R.id.tv_seegoods_stock_num);
		tvName =  (TextView) view.findViewById(R.id.tv_seegoods_stock_name);
		btnTakeStock =(TextView) view.findViewById(R.id.tv_seegoods_stock_check) ;
		pieChart.setOnChangeListener(this);
		btnTakeStock.setOnClickListener(this);
	}


	@Override
	public void onPieChartChange(int position) {
		this.position = position;
		// When showPosition finds no cached list, a new query runs and resets the selection to the
		// first slice.
		if(false == showPosition()){
			initRankingTimeType();
		}
	}
	
	public void initRankingTimeType(){
		position = 1;
		// The time type is passed to the request, but the result is always read from the stock
		// cache, whatever its value.
		queryTopfive(1, MainSeeGoodsFragment.RANKING_TIME_TYPE);

	}
	
	
	/**
	 * Same response handling as the sales fragment. Status 99 repeats the request once,
	 * and exceptions are only printed.
	 */
	private void queryTopfive(final int rankingType,final int rankingTimeType) {
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat") @Override
			public void run() {
				try {
					// The start and end times are null here, unlike the sales query, which sends
					// today's range.
					String result = DataService.queryRankingPurchase(getActivity(), SharedPreferencesManager.getInstance(getActivity()).getUserId(),
							"5" , rankingType ,  rankingTimeType ,  null ,  null ,
							SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
					// A null result or a destroyed view leaves the chart as it was.
					if (result != null&&onCreateView) {
						JSONObject object = new JSONObject(result);
						switch (object.getInt("status")) {
						case 0:// fail
							mLog.d(tag, "==queryTopfive()==   Error !"+object.getString("data"));
							getActivity().runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									// A single slice of 1000 fills the chart when the status is 0.
									int data[] = {1000};
									pieChart.setData(1000,data);
									showPosition();
								}
							});
							break;
						case 1:// success
							mLog.d(tag, "==queryTopfive()==   Success !");
							if(initData()){
								getActivity().runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										pieChart.setData(1000,getPurchaseRankingData());
										showPosition();
									}
								});
							}else{
								getActivity().runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										int data[] = {1000};
										pieChart.setData(1000,data);
										showPosition();
									}
								});
							}
							
							break;
						case 99:
							if (!topfiveRetried) {
								topfiveRetried = true;
								// The retry runs on a new thread; the flag is already true, so a
								// repeated 99 is ignored.
								queryTopfive(rankingType ,rankingTimeType);
							}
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
	 * Scales each proportion by ten into thousandths, tops the total up to 1000 or trims the first
	 * entry, then stores the slices in PurchaseTopfiveStockDay; it returns false for a null or
	 * empty list.
	 */
	@SuppressLint("DefaultLocale") boolean initData() {
		List<PurchaseRanking>  list = getPurchaseRankingLise();
		if(null != list&&list.size()>0){
			int proportionSum = 0;//保留3位小数
			float moneySum = 0;//金额的和
			int numSum = 0;
			for (int i = 0; i < list.size();  i++) {
				int pro = (int) (Float.parseFloat(list.get(i).getProportionDecimals())*10);
				moneySum += Float.parseFloat(list.get(i).getG_money());
				proportionSum += pro;
				numSum += Integer.parseInt(list.get(i).getG_numInteger());
			}
			if (proportionSum<1000&&list.size() < 5) {
				// Equivalent to the sales formula on a percent scale: for a last entry of 10.0 and
				// a sum of 606, (10+100-60.6)/100 = 0.494.
				list.get(list.size()-1).setProportion(String.valueOf((Float.parseFloat(list.get(list.size()-1).getProportionDecimals())+100-proportionSum/10f)/100));
			}else if (proportionSum<1000) {
				PurchaseRanking  pr = new PurchaseRanking();
				// For five or more entries, an "其它" entry gets the money implied by the shortfall:
				// for moneySum 500 and proportionSum 800, that is 500/800*1000-500 = 125.
				pr.setG_money((int)(moneySum/proportionSum*1000-moneySum)+"");
				pr.setGoodsname("其它");
				pr.setProportion((1000.0-proportionSum)/1000.0+ "");
				pr.setG_num((int)Float.parseFloat(list.get(0).getSum())-numSum + "");
				list.add(pr);
			}else if(proportionSum>1000&&proportionSum-1000<Float.parseFloat(list.get(0).getProportionDecimals())*10){
				list.get(0).setProportion(String.valueOf((Float.parseFloat(list.get(0).getProportionDecimals())+100-proportionSum/10f)/100));
			}
			
			int data[] = new int[list.size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = (int) (Float.parseFloat(list.get(i).getProportionDecimals())*10);
				mLog.d(tag, "data"+i+":"+data[i]);
			}
			setPurchaseRankingData(data);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when a non-empty cached list exists, which lets onPieChartChange decide
	 * whether to query again.
	 */
	private boolean showPosition() {
		boolean isSuc = false;
		List<PurchaseRanking>  list = getPurchaseRankingLise();
		if(null != list&&list.size()>0){
			// position-1 indexes both the list and the six drawable icons.
			PurchaseRanking pr = list.get(position-1);
			ivRanking.setImageResource(drawableId[position - 1]);
			tvScale.setText(getString(R.string.scale)+pr.getProportionDecimals()+"%");
			tvMoney.setText("¥ "+pr.getG_money());
			tvNum.setText("数量  "+pr.getG_numInteger());
			tvName.setText(pr.getGoodsname());
			llDataNo.setVisibility(View.GONE);
			isSuc = true;
		}else{
			ivRanking.setImageBitmap(null);
			tvScale.setText("");
			tvMoney.setText("");
			tvNum.setText("");
			tvName.setText("");
			llDataNo.setVisibility(View.VISIBLE);
		}
		return isSuc;
	}
	
	private List<PurchaseRanking> getPurchaseRankingLise() {
		List<PurchaseRanking> 	list = null;
		list =  PurchaseTopfiveStockDay.getInstance().getStockRankingList();
		return list;
	}
	
	
	private void setPurchaseRankingData(int[] data) {
		PurchaseTopfiveStockDay.getInstance().setData(data);
	}

	private int[] getPurchaseRankingData() {
		int[] data = null;
		data = PurchaseTopfiveStockDay.getInstance().getData();
		return data;
	}
	
	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {

		case R.id.tv_seegoods_stock_check:
			// Only type 3 is passed, with no period, unlike the sales detail button.
			Intent entrySlip = new Intent(getActivity(),GoodsEnteringDetailsActivity.class);
			entrySlip.putExtra("type", 3);
			startActivity(entrySlip);
			getActivity().overridePendingTransition(R.anim.in_right, 0);
			isToDetailActivity = true;
			break;
		}
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that threads still running drop their results.
		onCreateView = false;
	}
}
