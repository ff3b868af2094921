/*
 * Shows a pie chart of the user's top profit items for the span held in
 * MainCountMoneyFragment.RANKING_TIME_TYPE, with a text panel for one selected slice.
 * initRankingTimeType starts queryTopfive, which builds a date range ending today and fetches the
 * ranking on a worker thread. initData then pads or trims the list held by the span's singleton so
 * the proportions fill the chart, and setData and showPosition are posted to the UI thread. Every
 * getter and setter switches on RANKING_TIME_TYPE as read at call time: 1, 2, 3 and 5 select
 * ProfitTopfiveDay, Week, Month and Year. Chart slice changes move position and redraw the panel.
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
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ProfitRanking;
import com.zenveria.android.vdj.beans.ProfitTopfiveDay;
import com.zenveria.android.vdj.beans.ProfitTopfiveMonth;
import com.zenveria.android.vdj.beans.ProfitTopfiveWeek;
import com.zenveria.android.vdj.beans.ProfitTopfiveYear;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.PieChartMoney;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class CountmoneyProfitFragment extends Fragment implements PieChartMoney.OnChangeListener{
	private static final String tag = "CountmoneyProfitFragment";
	private PieChartMoney pieChart;
	//饼状图(财富排行)相关
	private ImageView ivRanking;
	private TextView tvRanking;
	private TextView tvScale;
	private TextView tvMoney;
	private TextView tvNum;//销量
	private TextView tvName;
	private int[] drawableId;
	private String[] rankingText;
	/**
	 * showPosition indexes the list, drawableId and rankingText with position - 1, so the value
	 * must stay between 1 and the list size.
	 */
	private int position=1;//当前要显示的排行位置
	private TextView btnDetail;//查看详情
	/**
	 * True between onCreateView and onDestroyView; the query thread checks it once, after the
	 * response arrives, and drops the result when false.
	 */
	private boolean onCreateView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels for the ranking slots, indexed by position - 1 in showPosition.
		rankingText = getResources().getStringArray(R.array.ranking_text_profit);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		onCreateView =true;
		View view = inflater.inflate(R.layout.fragment_countmoney_profit, container, false);
		init(view);
		position =1;
		// Six icons, one per slot; initData may append a 其它 entry after the fetched ones.
		drawableId =new int[6];
		drawableId[0]=R.drawable.r1;
		drawableId[1]=R.drawable.r2;
		drawableId[2]=R.drawable.r3;
		drawableId[3]=R.drawable.r4;
		drawableId[4]=R.drawable.r5;
		drawableId[5]=R.drawable.r6;
		initRankingTimeType();
		return view;
	}

private void init(View view){
	pieChart = (PieChartMoney) view.findViewById(R.id.piechart_fragment_countmoney_profit);
	ivRanking = (ImageView) view.findViewById(R.id.iv_countmoney_profit);
	tvRanking = (TextView) view.findViewById(R.id.tv_countmoney_profit_ranking);
	tvScale = (TextView) view.findViewById(R.id.tv_countmoney_profit_scale);
	tvMoney = (TextView) view.findViewById(R.id.tv_countmoney_profit_money);
	tvNum = (TextView) view.findViewById(R.id.tv_countmoney_profit_num);
	tvName = (TextView) view.findViewById(R.id.tv_countmoney_profit_name);
	btnDetail = (TextView) view.findViewById(R.id.tv_countmoney_profit_detail);
	// Routes slice selection to onPieChartChange.
	pieChart.setOnChangeListener(this);
	btnDetail.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),DetailProfitActivity.class);
			// Carries RANKING_TIME_TYPE as read when the button is clicked.
			intent.putExtra("timetype", MainCountMoneyFragment.RANKING_TIME_TYPE);
			startActivity(intent);
		}
	});
}
	
@Override
public void onPieChartChange(int position) {
	this.position = position;
	// showPosition returns nothing here, so an empty list only clears the panel and starts no new
	// query.
	showPosition();
}

/**
	 * 依据RANKING_TIME_TYPE确定排行时间类型
	 */
	public void initRankingTimeType(){
		// Reset first so the panel shows the first slice once the response is drawn.
		position=1;
		queryTopfive(MainCountMoneyFragment.RANKING_TIME_TYPE);
		// Any time type other than 1, 2, 3 or 5 gives an empty label, and the getters below return null.
		btnDetail.setText(getSeeDetailText(getResources(),MainCountMoneyFragment.RANKING_TIME_TYPE));
	}
/**
 * 根据日期类型获取详情文本
 * @param resources
 * @param timeType
 * @return
 */
private String getSeeDetailText(Resources resources, int timeType) {
		// Stays empty for any span other than 1, 2, 3 or 5.
		String str ="";
		switch (timeType) {
		case 1:
			str =resources.getString(R.string.view_detail_profit_day);
			break;
		case 2:
			str =resources.getString(R.string.view_detail_profit_week);
			break;
		case 3:
			str =resources.getString(R.string.view_detail_profit_month);
			break;
		case 5:
			str =resources.getString(R.string.view_detail_profit_year);
			break;

		default:
			break;
		}
		return str;
	}
private void queryTopfive(final int timeType){
		//先要获取当前日期是哪一天
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				// end_time is today in yyyy-MM-dd; start_time comes from Util.getStartTime with
				// the same date and timeType.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
		        long dateLong =date.getTime();
		        String end_time =format.format(dateLong);
		        String start_time =Util.getStartTime(date, timeType);
		        mLog.d(tag, "start_time:"+start_time);
		        mLog.d(tag, "end_time:"+end_time);
				// Asks for the top "5" entries in that range; a null result or a destroyed view
				// ends the thread with the chart unchanged.
				String jsonStr = Http.queryRankingProfit(UserInfor.getInstance().getId(), "5", start_time, end_time, timeType);
				if (jsonStr != null && onCreateView) {
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						// Status 0 is an error and 1 a success; any other status, like a
						// JSONException, leaves the chart as it was.
						switch (jsonObject.getInt("status")) {
						case 0:
							mLog.d(tag, "==queryTopfive()==   Error !"
									+ jsonObject.getString("data"));
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Data values are tenths of a percent, so a single 1000 slice
									// fills the chart, drawn with an empty total label.
									int[] data = new int[] { 1000 };
									pieChart.setData(1000, data, "");
									showPosition();
								}
							});
							break;
						case 1:
							mLog.d(tag, "==queryTopfive()==   Success !");
							// initData and the posted getters each read RANKING_TIME_TYPE when
							// they run, not the timeType captured for the request.
							if (initData()==true) {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										pieChart.setData(1000, getProfitRankingData(),getProfitRankingProfitAll());
										showPosition();
									}
								});
							}else{
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int[] data = new int[] { 1000 };
										pieChart.setData(1000, data, "");
										showPosition();
									}
								});
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

boolean initData(){
	List<ProfitRanking> mRankingList = getProfitRankingLise();
	// A null or empty list stores nothing and returns false, which sends the caller to the
	// single-slice fallback.
	if (mRankingList!=null&&mRankingList.size()>0) {
		int proportionSum =0;		
		float moneySum =0;
		for(int i=0;i<mRankingList.size();i++){
			// A percent string times 10, truncated, gives tenths of a percent, so 1000 means the
			// whole chart: 33.35 becomes 333.
			int pro = (int) (Float.parseFloat(mRankingList.get(i).getProportion())*10);
			// moneySum is later used to size the 其它 entry's profit.
			moneySum =moneySum + Float.parseFloat(mRankingList.get(i).getProfit());
			proportionSum +=pro;
			mLog.d(tag, "proportionSum:"+proportionSum);
		}
		if(proportionSum<1000&&mRankingList.size()<5){
			// setProportion takes a fraction and stores it as a percent; for example 60.0 with a
			// sum of 995 gives (100+60-99.5)/100 = 0.605, stored as 60.5, which the data loop
			// below multiplies by 10.
			mRankingList.get(0).setProportion((100+Float.parseFloat(mRankingList.get(0).getProportion())-proportionSum/10.0f)/100+"");
		}else if(proportionSum<1000){
			ProfitRanking ranking = new ProfitRanking();
			// Scales the covered profit up to the whole: a sum of 800 with profits totalling 400
			// gives 400/800*1000 - 400 = 100.
			ranking.setProfit((int)(moneySum/proportionSum*1000-moneySum)+"");
			ranking.setGoodsname("其它");
			// Also a fraction: a sum of 950 passes 0.05, stored as 5.0 for 其它.
			ranking.setProportion((1000-proportionSum)/1000.0+"");
			mRankingList.add(ranking);
			mLog.d(tag, "proportionSum:"+(1000.0-proportionSum));
		}else if(proportionSum>1000){
			// The excess is trimmed from the first entry only when that entry is larger than it. A
			// sum of 1004 with a first proportion of 50 passes (100 + 50 - 100.4)/100 = 0.496; a
			// sum of exactly 1000 changes nothing.
			if(proportionSum-1000<Float.parseFloat(mRankingList.get(0).getProportion())*10){
				mRankingList.get(0).setProportion((100+Float.parseFloat(mRankingList.get(0).getProportion())-proportionSum/10.0f)/100+"");
			}
		}
		// Slice values are rebuilt from the adjusted list with the same truncation and stored in
		// the singleton for the current span.
		int[] data = new int[mRankingList.size()];
		for(int i=0; i<data.length; i++){
			data[i] = (int) (Float.parseFloat(mRankingList.get(i).getProportion())*10);
			mLog.d(tag, "data"+i+":"+data[i]);
		}
		setProfitRankingData(data);
		return true;
	}else{
		return false;
	}
}

/**
 * 依据属性position显示对应的排行数据
 */
private void showPosition() {
	// Reads the list for RANKING_TIME_TYPE as it is now; get(position - 1) indexes directly, with
	// no range check.
	List<ProfitRanking> rankingList = getProfitRankingLise();
	if (rankingList != null && rankingList.size() > 0) {
		ProfitRanking rankingPosition = rankingList.get(position - 1);
		ivRanking.setImageResource(drawableId[position - 1]);
		tvRanking.setText(rankingText[position - 1]);
		tvScale.setText(getString(R.string.scale) + rankingPosition.getProportionInteger()
				+ "%");
		tvMoney.setText(rankingPosition.getProfitD1());
		tvNum.setText("销量："+rankingPosition.getNumberS());
		tvName.setText(rankingPosition.getGoodsname());
	} else {
		// With no data every panel view is cleared, including the sales count.
		ivRanking.setImageBitmap(null);
		tvRanking.setText("");
		tvScale.setText("");
		tvMoney.setText("");
		tvNum.setText("");
		tvName.setText("");
	}
}
/***************************************************************************/
/**
 * 根据当前RANKING_TIME_TYPE获取对于的数据
 * @return
 */
private List<ProfitRanking> getProfitRankingLise() {
	// Any span other than 1, 2, 3 or 5 returns null, which callers treat as no data.
	List<ProfitRanking> rankingList = null;
	switch (MainCountMoneyFragment.RANKING_TIME_TYPE) {
	case 1:
		rankingList = ProfitTopfiveDay.getInstance().getInRankingList();
		break;
	case 2:
		rankingList = ProfitTopfiveWeek.getInstance().getInRankingList();
		break;
	case 3:
		rankingList = ProfitTopfiveMonth.getInstance().getInRankingList();
		break;
	case 5:
		rankingList = ProfitTopfiveYear.getInstance().getInRankingList();
		break;
	default:
		break;
	}
	return rankingList;
}
/**
 * 根据当前RANKING_TIME_TYPE设置data数据
 */
private void setProfitRankingData(int[] data) {
	// Any span other than 1, 2, 3 or 5 stores nothing.
	switch (MainCountMoneyFragment.RANKING_TIME_TYPE) {
	case 1:
		ProfitTopfiveDay.getInstance().setData(data);
		break;
	case 2:
		ProfitTopfiveWeek.getInstance().setData(data);
		break;
	case 3:
		ProfitTopfiveMonth.getInstance().setData(data);
		break;
	case 5:
		ProfitTopfiveYear.getInstance().setData(data);
		break;
	default:
		break;
	}
}
/**
 * 根据当前RANKING_TIME_TYPE获取data数据
 */
private int[] getProfitRankingData() {
	// Returns null for a span other than 1, 2, 3 or 5.
	int[] data = null;
	switch (MainCountMoneyFragment.RANKING_TIME_TYPE) {
	case 1:
		data = ProfitTopfiveDay.getInstance().getData();
		break;
	case 2:
		data = ProfitTopfiveWeek.getInstance().getData();
		break;
	case 3:
		data = ProfitTopfiveMonth.getInstance().getData();
		break;
	case 5:
		data = ProfitTopfiveYear.getInstance().getData();
		break;
	default:
		break;
	}
	return data;
}
/**
 * 根据当前RANKING_TIME_TYPE获取获取利润总额
 *
 * @return
 */
private String getProfitRankingProfitAll() {
	// The total text used as the chart label; null for a span other than 1, 2, 3 or 5.
	String data = null;
	switch (MainCountMoneyFragment.RANKING_TIME_TYPE) {
	case 1:
		data = ProfitTopfiveDay.getInstance().getAllProfit();
		break;
	case 2:
		data = ProfitTopfiveWeek.getInstance().getAllProfit();
		break;
	case 3:
		data = ProfitTopfiveMonth.getInstance().getAllProfit();
		break;
	case 5:
		data = ProfitTopfiveYear.getInstance().getAllProfit();
		break;
	default:
		break;
	}
	return data;
}



@Override
public void onDestroyView() {
	super.onDestroyView();
	// A query thread whose response arrives after this point skips all UI work.
	onCreateView =false;
}




}
