/*
 * Shows a pie chart of the user's top debts, either what others owe the user or what the user owes
 * others, with a text panel for one selected slice. Building the view or tapping ivOweType calls
 * initRankingDebtType, which starts queryTopfive. queryTopfive fetches the ranking on a worker
 * thread, lets initData pad or trim the singleton's list so the proportions fill the chart, then
 * posts setData and showPosition to the UI thread. The static DEBT_TYPE picks which singleton
 * every getter reads, so a successful result is drawn only if DEBT_TYPE still equals the type it
 * was fetched for. The chart's change callback moves position.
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
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.DebtRanking;
import com.zenveria.android.vdj.beans.DebtTopfiveOweMe;
import com.zenveria.android.vdj.beans.DebtTopfiveOweOthers;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.PieChartMoney;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class CountmoneyDebtFragment extends Fragment implements PieChartMoney.OnChangeListener{
	private static final String tag = "CountmoneyDebtFragment";
	private PieChartMoney pieChart;
	//饼状图(财富排行)相关
	private ImageView ivRanking;
	private TextView tvRanking;
	private TextView tvScale;
	private TextView tvMoney;
	private TextView tvName;
	private int[] drawableId;
	private String[] rankingText;
	/**
	 * One-based slice index; showPosition subtracts one to index the list, drawableId and
	 * rankingText, and each new query resets it to 1.
	 */
	private int position=1;//当前要显示的排行位置
	
	private TextView btnDetail;//查看详情
	/**
	 * Static, so one value is shared by every instance of this fragment; onCreateView resets it to
	 * DEBT_TYPE_OWE_ME and the ivOweType click flips it between 0 and 1.
	 */
	private static int DEBT_TYPE =1;//欠款类型
	private static final int DEBT_TYPE_OWE_OTHERS = 0;//我欠别人
	private static final int DEBT_TYPE_OWE_ME = 1;//别人欠我
	private ImageView ivOweType;//切换我欠别人,别人欠我
	private TextView tvGo;
	/**
	 * The query thread checks this once, after the response arrives, and posts no UI work when it
	 * is false.
	 */
	private boolean onCreateView;//onDestroyView()后值变为false,用于让线程停止
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rankingText = getResources().getStringArray(R.array.ranking_text_debt);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		onCreateView = true;
		View view = inflater.inflate(R.layout.fragment_countmoney_debt, container, false);
		init(view);
		// Reset on every view build, so a recreated view starts on the owe-me ranking.
		DEBT_TYPE =DEBT_TYPE_OWE_ME;
		position =1;
		// Six icons, one per slot showPosition can index; initData may append a 其它 entry after the
		// fetched ones.
		drawableId =new int[6];
		drawableId[0]=R.drawable.r1;
		drawableId[1]=R.drawable.r2;
		drawableId[2]=R.drawable.r3;
		drawableId[3]=R.drawable.r4;
		drawableId[4]=R.drawable.r5;
		drawableId[5]=R.drawable.r6;
		initRankingDebtType();
		return view;
	}
	
/**
 * 初始化各个组件
 * @param view
 */
private void init(View view){
		pieChart = (PieChartMoney) view.findViewById(R.id.piechart_fragment_countmoney_debt);
		ivRanking = (ImageView) view.findViewById(R.id.iv_countmoney_debt);
		tvRanking = (TextView) view.findViewById(R.id.tv_countmoney_debt_ranking);
		tvScale = (TextView) view.findViewById(R.id.tv_countmoney_debt_scale);
		tvMoney = (TextView) view.findViewById(R.id.tv_countmoney_debt_money);
		tvName = (TextView) view.findViewById(R.id.tv_countmoney_debt_name);
		
		ivOweType = (ImageView) view
				.findViewById(R.id.iv_fragment_countmoney_debt_owe);
		ivOweType.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any value other than 0 or 1 leaves DEBT_TYPE unchanged but still triggers a
					// new query below.
					switch (DEBT_TYPE) {
					case DEBT_TYPE_OWE_OTHERS:
						DEBT_TYPE = DEBT_TYPE_OWE_ME;
						ivOweType.setImageResource(R.drawable.owe_me);// 切换到别人欠我的图标
						break;
	
					case DEBT_TYPE_OWE_ME:
						DEBT_TYPE = DEBT_TYPE_OWE_OTHERS;
						ivOweType.setImageResource(R.drawable.owe_others);// 切换到我欠别人的图标
						break;
	
					default:
						break;
					}
					// A response still pending for the old type is dropped by the ntype check in
					// queryTopfive's success path.
					initRankingDebtType();
				}
			});
		
		tvGo = (TextView) view.findViewById(R.id.tv_countmoney_debt_go);
		tvGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getActivity(),ArapActivity.class);
				startActivity(intent);
			}
		});
		
		//详情查看
		btnDetail = (TextView) view.findViewById(R.id.tv_countmoney_debt_detail);
		btnDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DebtDetailActivity.class);
				// DEBT_TYPE is read at click time: 0 for owe-others, 1 for owe-me.
				intent.putExtra("ntype", DEBT_TYPE);
				startActivity(intent);
					
			}
		});
		pieChart.setOnChangeListener(this);
}

@Override
	public void onPieChartChange(int position) {
		// The chart reports a one-based index, which must not exceed the list size, because
		// showPosition calls get(position - 1) directly.
		this.position = position;
		if (!showPosition()) {// 若未获取到排行数据,重新查询
			initRankingDebtType();
		}
	}
/**
	 * 依据DEBT_TYPE查询排行数据
	 */
	public void initRankingDebtType(){
		// The first slice exists whenever the list is non-empty, so the panel is safe to draw once
		// the response lands.
		position=1;
		queryTopfive(DEBT_TYPE);
	}
	
	/**
	 * 根据属性DEBT_TYPE获取数据
	 */
private void queryTopfive(final int ntype){
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				// Asks for the top "5" entries for the current user and type; a null result or a
				// destroyed view ends the thread with the chart unchanged.
				String jsonStr = Http.queryRankingDebt(UserInfor.getInstance().getId(), "5", ntype);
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
									// Data values are tenths of a percent, so one slice of 1000
									// fills the whole chart; the empty string is the total label.
									int[] data1 = new int[] { 1000 };
									pieChart.setData(1000, data1, "");
									showPosition();
								}
							});
							break;
						case 1:
							mLog.d(tag, "==queryTopfive()==   Success !");
							// initData runs here on the worker thread, so the singleton's data is
							// stored before the posted runnable reads it.
							if (initData(ntype)==false) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Skips drawing if the user switched type mid-request,
										// because the getters below read DEBT_TYPE rather than
										// ntype.
										if (ntype != DEBT_TYPE) return;
										int[] data1 = new int[] { 1000 };
										pieChart.setData(1000, data1, "");
										showPosition();
									}
								});
							}else{
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (ntype != DEBT_TYPE) return;
										pieChart.setData(1000, getDebtRankingData(),getProfitRankingProfitAll());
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

boolean initData(int ntype){
	// The list comes from the singleton for the given type and is changed in place, so a
	// second call on the same data adds another 其它 entry or moves the first entry again.
	List<DebtRanking> mRankingList = getDebtRankingLise(ntype);
	// A null or empty list stores nothing and returns false, which sends the caller to the
	// single-slice fallback.
	if (mRankingList!=null&&mRankingList.size()>0) {
		int proportionSum =0;		
		float moneySum =0;
		for(int i=0;i<mRankingList.size();i++){
			// A percent string times 10, truncated, gives tenths of a percent: 33.35 becomes 333.
			int pro = (int) (Float.parseFloat(mRankingList.get(i).getProportionD())*10);
			moneySum =moneySum + Float.parseFloat(mRankingList.get(i).getAmount());
			proportionSum +=pro;
			mLog.d(tag, "proportionSum:"+proportionSum);
		}
		// With fewer than five entries, the shortfall goes to the first entry. A first proportion
		// of 60 and a sum of 995 hands over 100 + 60 - 99.5 = 60.5.
		if(proportionSum<1000&&mRankingList.size()<5){
			String pro = Util.getStringTwoDecimals(100+Float.parseFloat(mRankingList.get(0).getProportionD())-proportionSum/10.0f);
			mRankingList.get(0).setProportion(pro);
			mLog.d(tag, pro);
		}else if(proportionSum<1000){
			DebtRanking ranking = new DebtRanking();
			ranking.setAmount((int)(moneySum/proportionSum*1000-moneySum)+"");
			ranking.setName("其它");
			ranking.setProportion((1000-proportionSum)/10.0+"");
			mRankingList.add(ranking);
		}else if(proportionSum>1000){
			if(proportionSum-1000<Float.parseFloat(mRankingList.get(0).getProportionD())*10){
				mRankingList.get(0).setProportion(Util.getStringTwoDecimals(100+Float.parseFloat(mRankingList.get(0).getProportionD())-proportionSum/10.0f));
			}
		}
		// Slice values are rebuilt from the adjusted list with the same times-10 truncation and
		// stored in the singleton for ntype.
		int[] data = new int[mRankingList.size()];
		for(int i=0; i<data.length; i++){
			data[i] = (int) (Float.parseFloat(mRankingList.get(i).getProportionD())*10);
			mLog.d(tag, "data"+i+":"+data[i]);
		}
		setDebtRankingData(data, ntype);
		return true;
	}else{
		return false;
	}
}

/**
 * 依据属性position显示对应的排行数据
 */
private boolean showPosition() {
	// Reads the list for DEBT_TYPE as it is now, not for the type of any pending query.
	List<DebtRanking> rankingList = getDebtRankingLise(DEBT_TYPE);
	if (rankingList != null && rankingList.size() > 0) {
		DebtRanking rankingPosition = rankingList.get(position - 1);
		ivRanking.setImageResource(drawableId[position - 1]);
		tvRanking.setText(rankingText[position - 1]);
		tvScale.setText(getString(R.string.scale) + rankingPosition.getProportionD()
				+ "%");
		tvMoney.setText(rankingPosition.getAmountD1());
		tvName.setText(rankingPosition.getName());
		return true;
	} else {
		// With no data the whole panel is cleared and false is returned, which makes
		// onPieChartChange start a new query.
		ivRanking.setImageBitmap(null);
		tvRanking.setText("");
		tvScale.setText("");
		tvMoney.setText("");
		tvName.setText("");
		return false;
	}
}
/***************************************************************************/
/**
 * 根据当前DEBT_TYPE获取对于的数据
 * @return
 */
private List<DebtRanking> getDebtRankingLise(int type) {
	// Type 0 reads the owe-others singleton and 1 the owe-me one; any other type returns null,
	// which callers treat as no data.
	List<DebtRanking> rankingList = null;
	switch (type) {
	case DEBT_TYPE_OWE_OTHERS:
		rankingList = DebtTopfiveOweOthers.getInstance().getInRankingList();
		break;
	case DEBT_TYPE_OWE_ME:
		rankingList = DebtTopfiveOweMe.getInstance().getInRankingList();
		break;
	default:
		break;
	}
	return rankingList;
}
/**
 * 根据当前DEBT_TYPE设置data数据
 */
private void setDebtRankingData(int[] data, int type) {
	switch (type) {
	case DEBT_TYPE_OWE_OTHERS:
		DebtTopfiveOweOthers.getInstance().setData(data);
		break;
	case DEBT_TYPE_OWE_ME:
		DebtTopfiveOweMe.getInstance().setData(data);
		break;
	default:
		break;
	}
}
/**
 * 根据当前DEBT_TYPE获取data数据
 */
private int[] getDebtRankingData() {
	int[] data = null;
	switch (DEBT_TYPE) {
	case DEBT_TYPE_OWE_OTHERS:
		data = DebtTopfiveOweOthers.getInstance().getData();
		break;
	case DEBT_TYPE_OWE_ME:
		data = DebtTopfiveOweMe.getInstance().getData();
		break;
	default:
		break;
	}
	return data;
}
/************************************我欠别人和别人欠的*******************************************/
/**
 * 根据当前DEBT_TYPE获取总额
 *
 * @return
 */
private String getProfitRankingProfitAll() {
	// The total text used as the chart label; null for a type other than 0 or 1.
	String data = null;
	switch (DEBT_TYPE) {
	case DEBT_TYPE_OWE_OTHERS:
		data = DebtTopfiveOweOthers.getInstance().getAllProfit();
		break;
	case DEBT_TYPE_OWE_ME:
		data = DebtTopfiveOweMe.getInstance().getAllProfit();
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
	onCreateView = false;
}

}
