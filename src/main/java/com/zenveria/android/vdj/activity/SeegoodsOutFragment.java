/*
 * Shows a pie chart of the top sold goods for the period chosen by the shared
 * MainSeeGoodsFragment.RANKING_TIME_TYPE, with a detail panel for the selected slice.
 * initRankingTimeType starts a background request from a date range that ends today. On success,
 * initData turns the period's cached PurchaseRanking list into slice sizes in thousandths and
 * stores them back in the same per-period singleton. The UI-thread callback then feeds those
 * slices to the chart and calls showPosition. Chart taps come back through onPieChartChange, which
 * moves the 1-based position and redraws the panel from the same cached list.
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
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutYear;
import com.zenveria.android.vdj.custom.PieChart;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SeegoodsOutFragment extends Fragment implements PieChart.OnChangeListener{

	private static final String tag = "SeegoodsOutFragment";
	private LinearLayout llDataNo;
	private TextView btnDetail;
	private PieChart pieChart;
	private ImageView ivRanking;
	private TextView tvScale,tvMoney,tvNum,tvName;
	/**
	 * 1-based index of the selected slice, used for both the ranking list and drawableId; each new
	 * query resets it to 1.
	 */
	private  int position = 1;
	private int drawableId[];
	/**
	 * True only between onCreateView and onDestroyView; the worker thread checks it so that
	 * responses arriving after the view is gone are dropped.
	 */
	private boolean onCreateView;
	/**
	 * Volatile because worker threads set it, and nothing resets it, so status 99 brings at most
	 * one extra request per fragment instance.
	 */
	private volatile boolean topfiveRetried;
	String shopid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopid = SharedPreferencesManager.getInstance(getActivity()).getShopIdNow();
	}
	@Override
	public void onResume() {
		super.onResume();
		// shopid is captured only in onCreate and is not updated here, so every resume while the
		// current shop differs from it queries again.
		if(!SharedPreferencesManager.getInstance(getActivity()).getShopIdNow().equals(shopid)){
			initRankingTimeType();
		}
		MobclickAgent.onPageStart("查货-卖货");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查货-卖货");

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Set before initRankingTimeType so the worker accepts the first response.
		onCreateView = true;
		View view = inflater.inflate(R.layout.fragment_seegoods_out, container,false);
		init(view);
		position = 1;
		 drawableId = new int[6];
		drawableId[0] = R.drawable.r1;
		drawableId[1] = R.drawable.r2;
		drawableId[2] = R.drawable.r3;
		drawableId[3] = R.drawable.r4;
		drawableId[4] = R.drawable.r5;
		drawableId[5] = R.drawable.r6;
		// Must follow init, because it writes btnDetail at once and the query callbacks use the
		// other views.
		initRankingTimeType();
		return view;
	}

	private void init(View view) {
		llDataNo = (LinearLayout) view.findViewById(R.id.ll_seegoods_out_data_no);
		pieChart =  (PieChart) view.findViewById(R.id.piechart_fragment_seegoods_out);
		ivRanking =   (ImageView) view.findViewById(R.id.iv_seegoods_out);
		tvScale =  (TextView) view.findViewById(R.id.tv_seegoods_out_scale);
		tvMoney =  (TextView) view.findViewById(R.id.tv_seegoods_out_money);
		tvNum =  (TextView) view.findViewById(R.id.tv_seegoods_out_num);
		tvName =  (TextView) view.findViewById(R.id.tv_seegoods_out_name);
		btnDetail =(TextView) view.findViewById(R.id.tv_seegoods_out_detail) ;
		pieChart.setOnChangeListener(this);
		
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the shared RANKING_TIME_TYPE as datatype, read at click time rather
				// than when the listener was made.
				startActivity(new Intent(getActivity(),GoodsEnteringDetailsActivity.class)
						.putExtra("type", 2)
						.putExtra("isAdd", true)
						.putExtra("datatype", MainSeeGoodsFragment.RANKING_TIME_TYPE)
						.putExtra("isEnter", false));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
	}


	@Override
	public void onPieChartChange(int position) {
		// The chart supplies the 1-based slice index, which showPosition uses directly.
		this.position = position;
		showPosition();
	}
	
	public void initRankingTimeType(){
		position = 1;
		queryTopfive(3, MainSeeGoodsFragment.RANKING_TIME_TYPE);
		// The button text changes at once, while the chart only changes later, when the worker
		// posts its result to the UI thread.
		btnDetail.setText(getSeeDetailText(getResources(), MainSeeGoodsFragment.RANKING_TIME_TYPE));
	}
	
	/**
	 * Only codes 1, 2, 3 and 5 have texts; any other code yields an empty string.
	 */
	private String getSeeDetailText(Resources resources,int rankingTimeType){
		String text = "";
		switch (rankingTimeType) {
		case 1:
			text = resources.getString(R.string.view_detail_outgoods_day);
			break;
		case 2:
			text= resources.getString(R.string.view_detail_outgoods_week);
			break;
		case 3:
			text = resources.getString(R.string.view_detail_outgoods_month);
			break;
		case 5:
			text = resources.getString(R.string.view_detail_outgoods_year);
			break;
		default:
			break;
		}
		return text;
	}
	
	
	/**
	 * Runs on a new thread per call. Status 0 and an empty list both draw a single full slice of
	 * 1000. Status 99 starts a fresh request with the same arguments once for this page. Parse
	 * or network exceptions are only printed, and the chart is left as it was.
	 */
	private void queryTopfive(final int rankingType,final int rankingTimeType) {
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat") @Override
			public void run() {
				try {
					//获取 起止时间
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date();
					// The end date is today as yyyy-MM-dd, and Util.getStartTime derives the start
					// from the same date and the period code.
					String end_time = format.format(date.getTime());//结束时间
					String start_time = Util.getStartTime(date, rankingTimeType);//起始时间
					// The user and shop ids are read again here, so the request uses the shop that
					// is current when the thread runs.
					String result = DataService.queryRankingPurchase(getActivity(), SharedPreferencesManager.getInstance(getActivity()).getUserId(),
							"5" , rankingType ,  rankingTimeType ,  start_time ,  end_time ,
							SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
					// A null result or a destroyed view leaves the chart unchanged.
					if (result != null&&onCreateView) {
						JSONObject object = new JSONObject(result);
						switch (object.getInt("status")) {
						case 0:// fail
							mLog.d(tag, "==queryTopfive()==   Error !"+object.getString("data"));
							getActivity().runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									// One slice equal to the full total of 1000 draws the whole
									// circle as a single segment.
									int data[] = {1000};
									pieChart.setData(1000,data);
									showPosition();
								}
							});
							break;
						case 1:// success
							mLog.d(tag, "==queryTopfive()==   Success !");
							// initData reads the period's cached list and returns false when it is
							// null or empty, which falls back to the full single slice.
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
								// Calling again starts a new thread with the same period and type,
								// and the flag is already set, so a second 99 stops here.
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
	 * Rescales the cached proportions so the slices total 1000 thousandths, stores the slice array
	 * in the period's singleton, and returns false only for a null or empty list.
	 */
	@SuppressLint("DefaultLocale") boolean initData() {
		List<PurchaseRanking>  list = getPurchaseRankingLise();
		if(null != list&&list.size()>0){
			int proportionSum = 0;//保留3位小数
			float moneySum = 0;//金额的和
			int numSum = 0;
			for (int i = 0; i < list.size();  i++) {
				// Proportion times ten, truncated: "30.56" gives 305.
				int pro = (int) (Float.parseFloat(list.get(i).getProportionDecimals())*10);
				moneySum += Float.parseFloat(list.get(i).getG_money());
				proportionSum += pro;
				numSum += Integer.parseInt(list.get(i).getG_numInteger());
				mLog.d(tag, "proportionSum:"+proportionSum);
			}
			// With fewer than five entries the last one absorbs the shortfall: for a sum of 606
			// and a last entry of 100, its proportion becomes (100+1000-606)/1000 = 0.494.
			if (proportionSum<1000&&list.size() < 5) {
				list.get(list.size()-1).setProportion(String.valueOf((Float.parseFloat(list.get(list.size()-1).getProportionDecimals())*10+1000-proportionSum)/1000));
				mLog.d(tag, "proportion:"+list.get(list.size()-1).getProportionDecimals());
			}else if (proportionSum<1000) {
				PurchaseRanking  pr = new PurchaseRanking();
				pr.setG_money((int)(moneySum/proportionSum*1000-moneySum)+"");
				pr.setGoodsname("其它");
				pr.setProportion((1000.0-proportionSum)/1000.0+ "");
				pr.setG_num((int)Float.parseFloat(list.get(0).getSum())-numSum + "");
				list.add(pr);
				mLog.d(tag, "proportion:"+list.get(list.size()-1).getProportionDecimals());
			}else if(proportionSum>1000&&proportionSum-1000<Float.parseFloat(list.get(0).getProportionDecimals())*10){
				list.get(0).setProportion(String.valueOf((Float.parseFloat(list.get(0).getProportionDecimals())+100-proportionSum/10f)/100));
				mLog.d(tag, "proportion:"+list.get(0).getProportionDecimals());
			}
			
			int data[] = new int[list.size()];
			for (int i = 0; i < data.length; i++) {
				// Slices are re-read after the adjustment, so they include any changed or appended
				// entry.
				data[i] = (int) (Float.parseFloat(list.get(i).getProportionDecimals())*10);
				mLog.d(tag, "data"+i+":"+data[i]);
			}
			setPurchaseRankingData(data);
			return true;
		}
		return false;
	}
	
	private void showPosition() {
		List<PurchaseRanking>  list = getPurchaseRankingLise();
		if(null != list&&list.size()>0){
			// list and drawableId are both indexed by position-1, so position must stay within the
			// list size and the six icons.
			PurchaseRanking pr = list.get(position-1);
			ivRanking.setImageResource(drawableId[position - 1]);
			tvScale.setText(getString(R.string.scale)+pr.getProportionDecimals()+"%");
			tvMoney.setText("¥ "+pr.getG_money());
			tvNum.setText("销量  "+pr.getG_numInteger());
			tvName.setText(pr.getGoodsname());
			llDataNo.setVisibility(View.GONE);
		}else{
			ivRanking.setImageBitmap(null);
			tvScale.setText("");
			tvMoney.setText("");
			tvNum.setText("");
			tvName.setText("");
			llDataNo.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Picks the cached list by the shared time type; a code other than 1, 2, 3 or 5 yields null,
	 * and showPosition then shows the empty panel.
	 */
	private List<PurchaseRanking> getPurchaseRankingLise() {
		mLog.d(tag, "RANKING_TIME_TYPE:"+MainSeeGoodsFragment.RANKING_TIME_TYPE);
		List<PurchaseRanking> 	list = null;
		switch (MainSeeGoodsFragment.RANKING_TIME_TYPE) {
		case 1:
			list = PurchaseTopfiveOutDay.getInstance().getOutRankingList();
			break;
		case 2:
			list = PurchaseTopfiveOutWeek.getInstance().getOutRankingList();
			break;
		case 3:
			list =  PurchaseTopfiveOutMonth.getInstance().getOutRankingList();
			break;
		case 5:
			list =  PurchaseTopfiveOutYear.getInstance().getOutRankingList();
			break;
		}
		return list;
	}
	/**
	 * Uses the same code-to-singleton mapping as getPurchaseRankingLise, so the stored slices
	 * belong to the list they were built from.
	 */
	private void setPurchaseRankingData(int[] data) {
		switch (MainSeeGoodsFragment.RANKING_TIME_TYPE) {
		case 1:
			PurchaseTopfiveOutDay.getInstance().setData(data);
			break;
		case 2:
			PurchaseTopfiveOutWeek.getInstance().setData(data);
			break;
		case 3:
			PurchaseTopfiveOutMonth.getInstance().setData(data);
			break;
		case 5:
			PurchaseTopfiveOutYear.getInstance().setData(data);
			break;
		}
	}

	private int[] getPurchaseRankingData() {
		int[] data = null;
		switch (MainSeeGoodsFragment.RANKING_TIME_TYPE) {
		case 1:
			data = PurchaseTopfiveOutDay.getInstance().getData();
			break;
		case 2:
			data = PurchaseTopfiveOutWeek.getInstance().getData();
			break;
		case 3:
			data = PurchaseTopfiveOutMonth.getInstance().getData();
			break;
		case 5:
			data = PurchaseTopfiveOutYear.getInstance().getData();
			break;
		}
		return data;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once cleared, queries still in flight parse nothing and post nothing.
		onCreateView = false;
	}
}
