/*
 * Shows the purchase (goods-in) top-ranking pie chart for the current shop, over the time range in
 * MainSeeGoodsFragment.RANKING_TIME_TYPE. onCreateView binds the views and calls
 * initRankingTimeType, which queries on a background thread. On success, initData scales each
 * item's proportion to tenths of a percent summing to about 1000 and stores that array in the day,
 * week, month or year singleton. A UI-thread runnable then feeds the array to PieChart and calls
 * showPosition. PieChart callbacks move the 1-based position that showPosition uses to pick the
 * item and badge.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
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
import com.zenveria.android.vdj.beans.PurchaseTopfiveInDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInYear;
import com.zenveria.android.vdj.custom.PieChart;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 
* 类描述： 进货明细
 */
@SuppressLint("NewApi")
public class SeegoodsInFragment extends Fragment implements PieChart.OnChangeListener{
	private static final String tag = "SeegoodsInFragment";
	private int[] drawableId;
	private LinearLayout llDataNo;
	private PieChart pieChart;
	private ImageView ivRanking;
	private TextView tvScale,tvMoney,tvNum,tvName,btnDetail;
 	
	/**
	 * Set true in onCreateView and false in onDestroyView; the worker thread checks it so a result
	 * arriving after the view is gone is dropped.
	 */
	private boolean onCreateView;
	/**
	 * Limits the status-99 re-request to one per fragment instance; it is never reset, so later 99
	 * responses are ignored.
	 */
	private volatile boolean topfiveRetried;
	
	/** 饼图指向   从1开始*/
	private int position = 1;
	
	/**
	 * Shop id read in onCreate and compared in onResume; it is not updated there, so after a shop
	 * change every resume re-queries.
	 */
	String shopid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopid = SharedPreferencesManager.getInstance(getActivity()).getShopIdNow();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-query only when the active shop differs from the one this fragment was created with.
		if (!SharedPreferencesManager.getInstance(getActivity()).getShopIdNow().equals(shopid)) {
			initRankingTimeType();
		}
		MobclickAgent.onPageStart("查货-进货");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查货-进货");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		onCreateView = true;
		View view = inflater.inflate(R.layout.fragment_seegoods_in,container, false);
		init(view);
		position = 1 ;
		
		// Six badges, indexed by position - 1, cover the top five items plus an added "其它" slice.
		drawableId = new int[6];
		drawableId[0] = R.drawable.r1;
		drawableId[1] = R.drawable.r2;
		drawableId[2] = R.drawable.r3;
		drawableId[3] = R.drawable.r4;
		drawableId[4] = R.drawable.r5;
		drawableId[5] = R.drawable.r6;
 		
		initRankingTimeType();
		
		return view;
	}
	private void init(View view) {
		llDataNo = (LinearLayout) view.findViewById(R.id.ll_seegoods_in_data_no);
		pieChart = (PieChart) view.findViewById(R.id.piechart_fragment_seegoods_in);
		ivRanking = (ImageView) view.findViewById(R.id.iv_seegoods_in);
		tvScale = (TextView) view.findViewById(R.id.tv_seegoods_in_scale);
		tvMoney = (TextView) view.findViewById(R.id.tv_seegoods_in_money);
		tvNum = (TextView) view.findViewById(R.id.tv_seegoods_in_num);
		tvName = (TextView) view.findViewById(R.id.tv_seegoods_in_name);
		btnDetail = (TextView) view.findViewById(R.id.tv_seegoods_in_detail);
		
		pieChart.setOnChangeListener(this);
		
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),GoodsEnteringDetailsActivity.class)
				.putExtra("type", 1)//进入
				.putExtra("isAdd", true)//是否添加 “其他”一项（ture——添加）
				.putExtra("datatype", MainSeeGoodsFragment.RANKING_TIME_TYPE)//时间类型   天1 周2 月3 年5
				.putExtra("isEnter", false)//不是从销售跳转过去
				);
				// Slides the detail screen in from the right with no exit animation.
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
	}

	@Override
	public void onPieChartChange(int position) {
		// The chart reports a 1-based slice index, stored so showPosition can look up the matching
		// item and drawable.
		SeegoodsInFragment.this.position = position;

		showPosition();
	}
	
	/**
	 * 切换时间类型 
	 */
	public void initRankingTimeType(){
		// 默认显示第一个 
		position = 1 ;
 		// Runs asynchronously, so the chart updates later; only the button text below changes
 		// immediately.
 		queryTopfive(2, MainSeeGoodsFragment.RANKING_TIME_TYPE);
 		btnDetail.setText(getSeeDetailText(getResources() , MainSeeGoodsFragment.RANKING_TIME_TYPE));
	}
	/**
	 * 文字
	 * */
	private String getSeeDetailText(Resources resource , int timeType){
		// Time types other than 1, 2, 3 and 5 leave the button text empty.
		String text = "";
		switch (timeType) {
		case 1:
			text = resource.getString(R.string.view_detail_ingoods_day);
			break;
		case 2:
			text = resource.getString(R.string.view_detail_ingoods_week);
			break;
		case 3:
			text = resource.getString(R.string.view_detail_ingoods_month);
			break;
		case 5:
			text = resource.getString(R.string.view_detail_ingoods_year);
			break;
		}
 		return text ;
	}
	
	private void queryTopfive(final int rankingType , final int rankingTimeType) {
		new Thread(new Runnable() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					// The end date is today as yyyy-MM-dd; the start date comes from
					// Util.getStartTime for the same time type.
					SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd");

					Date curDate = new Date(System.currentTimeMillis());
					String startTime, endTime;

					endTime = Format.format(curDate.getTime());
					startTime = Util.getStartTime(curDate,rankingTimeType);

					String result = DataService.queryRankingPurchase(getActivity(),
							SharedPreferencesManager.getInstance(getActivity()).getUserId(), "5",
							rankingType, rankingTimeType, startTime, endTime,
							SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
					// A null result or a destroyed view ends the thread without touching the UI.
					if (result != null && onCreateView) {
						JSONObject jsonObject = new JSONObject(result);
						switch (jsonObject.getInt("status")) {
						case 0:
							mLog.d(tag, "==queryTopfive()==   Error !"+ jsonObject.getString("data"));
							
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// On an error status the chart gets a single full slice of
									// 1000, so it still draws a whole circle.
									int [] data = new int[1];
									data[0] = 1000;
									pieChart.setData(1000, data);
									
									showPosition();
								}
							});
							break;		
						case 1:
							mLog.d(tag, "==queryTopfive()==   Success !");
							// initData runs on the worker thread; only the view updates are posted
							// to the UI thread.
							if (initData()) {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										pieChart.setData(1000, getPurchaseRankingData());
										
										showPosition();
									}
								});
								
							}else {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										int [] data = new int[1];
										data[0] = 1000;
										pieChart.setData(1000, data);
										
										showPosition();
									}
								});
							}
							break;
						case 99:
							// 重新请求
							if (!topfiveRetried) {
								topfiveRetried = true;
								// Starts a fresh thread with the same arguments; topfiveRetried is
								// set first so that retry cannot recurse again.
								queryTopfive(rankingType, rankingTimeType);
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
	 * 处理请求回来的相关数据
	 */
	boolean initData() {
		// Reads the ranking list for the current time type, may change proportions or append an
		// item in place, and then stores the integer slice array.
		boolean initSuccess = true ;
		List<PurchaseRanking> rankingList = getPurchaseRankingLise();
		
		if (rankingList != null && rankingList.size() > 0) {
			int proportionSum = 0;
			float g_moneySum = 0;
			int g_numSum = 0;
			
			for (int i = 0; i < rankingList.size(); i++) {//保留2位有效数字  然后*10
				// A percentage is turned into tenths and truncated, e.g. "23.45" gives 234.
				int t = (int) (Float.parseFloat(rankingList.get(i).getProportionDecimals())*10);
				g_moneySum = g_moneySum + Float.parseFloat(rankingList.get(i).getG_money());
				proportionSum += t;
				g_numSum = g_numSum + Integer.parseInt(rankingList.get(i).getG_numInteger());
				mLog.d(tag, "proportionSum:"+proportionSum);
			}
			//最后一项添加个 为了凑1000 的数量
			if(proportionSum<1000){
				if(rankingList.size()<5){
					// With fewer than five items the shortfall goes to the last item: 12.3 with a
					// sum of 950 gives (123 + 1000 - 950) / 1000 = 0.173.
					rankingList.get(rankingList.size() - 1).setProportion((Float.parseFloat(rankingList.get(rankingList.size() - 1).getProportionDecimals())*10+1000-proportionSum)/1000.0f+"");
				}else {
					// With five or more items, a "其它" item absorbs the rest. Its money is
					// extrapolated: 900 spent across a sum of 900 gives 900 / 900 * 1000 - 900 =
					// 100. Its proportion there is 0.1, and its quantity is the first item's total
					// minus the listed quantities.
					PurchaseRanking t = new PurchaseRanking();
					t.setG_money((int)(g_moneySum/proportionSum*1000-g_moneySum)+"");
					t.setGoodsname("其它");
					t.setProportion((1000-proportionSum)/1000.0+"");
					t.setG_num(((int)Float.parseFloat(rankingList.get(0).getSum())-g_numSum)+"");
					rankingList.add(t);
				}
			}
			//最大的数量大一些
			if(proportionSum>1000){
				// The excess is trimmed from the first item only if it is smaller than that item's
				// share. For example, 40.0 with a sum of 1005 gives (40 + 100 - 100.5) / 100 =
				// 0.395.
				if(proportionSum-1000<Float.parseFloat(rankingList.get(0).getProportionDecimals())*10){
					rankingList.get(0).setProportion((Float.parseFloat(rankingList.get(0).getProportionDecimals())+100-proportionSum/10.0f)/100.0f+"");
				}
			}
			// 定义一个数组  
			int [] data = new int[rankingList.size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = (int) (Float.parseFloat(rankingList.get(i).getProportionDecimals()) * 10);
				mLog.d(tag, "data" + i + ":" + data[i]);
			}
			setPurchaseRankingData(data);
		}else {
			// A null or empty list returns false, which makes the caller draw the placeholder
			// circle.
			initSuccess = false;
			mLog.d(tag, "rankingList == null");
		}
		
		return initSuccess;
	}

	
	/**
	 * 显示图片和相关信息
	 */
	private void showPosition(){
		List<PurchaseRanking> rankingList = getPurchaseRankingLise();
		if (rankingList != null && rankingList.size() > 0) {

			// position is 1-based and must not exceed the list size.
			PurchaseRanking purchaseTopFive = rankingList.get(position - 1);
			
			ivRanking.setImageResource(drawableId[position - 1]);
			tvScale.setText(getString(R.string.scale) + purchaseTopFive.getProportionDecimals() + "%");
			tvMoney.setText("¥ "+purchaseTopFive.getG_money());
			tvNum.setText("数量  "+purchaseTopFive.getG_numInteger());
			tvName.setText(purchaseTopFive.getGoodsname());
			llDataNo.setVisibility(View.GONE);
		} else {
			// With no data the details are cleared and the no-data layout is shown.
			ivRanking.setImageBitmap(null);
			tvScale.setText("");
			tvMoney.setText("");		
			tvNum.setText("");
			tvName.setText("");
			llDataNo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 通过 RANKING_TIME_TYPE 选择相应的 对象
	 */
	private List<PurchaseRanking> getPurchaseRankingLise(){
		// Time types other than 1, 2, 3 and 5 return null, which showPosition treats as no data.
		List<PurchaseRanking> rankingList = null;
		switch (MainSeeGoodsFragment.RANKING_TIME_TYPE) {
		case 1:
			rankingList = PurchaseTopfiveInDay.getInstance().getInRankingList();
			break;
		case 2:
			rankingList = PurchaseTopfiveInWeek.getInstance().getInRankingList();
			break;
		case 3:
			rankingList = PurchaseTopfiveInMonth.getInstance().getInRankingList();
			break;
		case 5:
			rankingList = PurchaseTopfiveInYear.getInstance().getInRankingList();
			break;
		}
		return rankingList;
	}
	
	/**
	 * 设置饼图数据类
	 */
	private void setPurchaseRankingData(int[] data){
		switch (MainSeeGoodsFragment.RANKING_TIME_TYPE) {
		case 1:
			PurchaseTopfiveInDay.getInstance().setData(data);
			break;
		case 2:
			PurchaseTopfiveInWeek.getInstance().setData(data);
			break;
		case 3:
			PurchaseTopfiveInMonth.getInstance().setData(data);
			break;
		case 5:
			PurchaseTopfiveInYear.getInstance().setData(data);
			break;
		}
	}
	/**
	 * 获取饼图数据类 
	 */
	private int[] getPurchaseRankingData(){
		// Returns null for time types other than 1, 2, 3 and 5.
		int[] data = null;
		switch (MainSeeGoodsFragment.RANKING_TIME_TYPE) {
		case 1:
			data = PurchaseTopfiveInDay.getInstance().getData();
			break;
		case 2:
			data = PurchaseTopfiveInWeek.getInstance().getData();
			break;
		case 3:
			data = PurchaseTopfiveInMonth.getInstance().getData();
			break;
		case 5:
			data = PurchaseTopfiveInYear.getInstance().getData();
			break;
		}
		return data;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any pending background query from updating views that no longer exist.
		onCreateView = false;
 	}
}
