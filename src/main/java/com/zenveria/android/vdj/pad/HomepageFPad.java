/*
 * Tablet home page fragment that hosts an embedded dashboard WebView, five child fragments for the
 * day, week, month, quarter and year panels, two top-five ranking panels (stock sales and
 * purchases) and shortcut tiles that launch other activities. Ranking lists are fetched on a
 * worker thread by queryTopfive and read back from the PurchaseTopfiveStockDay or
 * PurchaseTopfiveInMonth singleton chosen by rankingType (1 stock, 2 purchase). initData then
 * normalizes the purchase shares, and showGoodsStockData, showGoodsInData and the pie chart draw
 * them on the UI thread. init must bind the row arrays before any display method runs, and the
 * onCreateView flag ties background results to the view's lifetime.
 */
package com.zenveria.android.vdj.pad;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activitys.DayHomepageFPad;
import com.zenveria.android.vdj.activitys.GoodsEnteringZXingActivity;
import com.zenveria.android.vdj.activitys.GoodsEnteringDetailsActivity;
import com.zenveria.android.vdj.beans.PurchaseRanking;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.custom.HomeStockNumberView;
import com.zenveria.android.vdj.custom.PieChartHome;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomepageFPad extends Fragment implements View.OnClickListener{

	/**
	 * Child fragments for the five period panels; initFragments either creates them or takes the
	 * ones the child FragmentManager already holds.
	 */
	DayHomepageFPad dayF;
	WeekHomepageFPad weekF;
	MonthHomepageFPad monthF;
	QuarterHomepageFPad quarterF;
	YearHomepageFPad yearF;
	private TextView tvPay,tvOut,tvIn,tvZafei;
	private ScrollView scrollView;
	/**
	 * Screen width as returned by getDeviceWidthDp, set in init.
	 */
	private float width;
	/**
	 * Each row array has six slots, enough for the five requested ranking rows plus the extra row
	 * initData may append.
	 */
	private LinearLayout[] linearLayoutsIn;//进货的线性布局
	private LinearLayout linearLayoutStockDataNo;//库存无数据的线性布局
	private LinearLayout linearLayoutInDataNo;//进货无数据的线性布局
	private TextView[] tvNamesIn,tvNamesStock,tvNumbersStock;
	private HomeStockNumberView[] numberViews;
	private PieChartHome pieChartHome;
	/**
	 * True between onCreateView and onDestroyView; the worker thread in queryTopfive checks it and
	 * drops its result once the view is gone.
	 */
	private boolean onCreateView;
	/**
	 * Volatile because worker threads read and set it; it allows one retry on status 99, and
	 * nothing in this class clears it, so a fragment instance retries at most once.
	 */
	private volatile boolean topfiveRetried;
	OnShowGuideXListener onShowGuideXListener;
	boolean isAdd;
	WebView controlsView = null;//首页dashbord控制
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAdd = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without attaching; the framework adds the returned view to container itself.
		View view=inflater.inflate(R.layout.f_homepage_vdj, container, false);
		controlsView = (WebView)view.findViewById(R.id.webView_home);
		// The private WebViewClient class here extends WebChromeClient, so this sets the chrome
		// client; the navigation client is set separately below.
		controlsView.setWebChromeClient(new WebViewClient());
		controlsView.getSettings().setDefaultTextEncodingName("utf-8");

		try {
			controlsView.loadUrl("http://www.shop-dashboard.example/vdjipad/#/goods");
			// Loading the URL in the same view and returning true keeps link clicks inside this
			// WebView instead of handing them to another app.
			controlsView.setWebViewClient(new android.webkit.WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		controlsView.getSettings().setJavaScriptEnabled(true);

		// Set before init so that worker results arriving from now on may update the freshly bound
		// views.
		onCreateView=true;
		init(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Makes pending queryTopfive results stop before they touch views that no longer exist.
		onCreateView=false;

	}
	/**
	 * 获取进货排行榜 库存销量排行榜
	 */
	private void queryTopfive(final int rankingType,final int rankingTimeType){
		// Network and JSON parsing run off the UI thread; every view change is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					Date date	=	new Date();//当前时间
					// The range ends today as yyyy-MM-dd; Util.getStartTime derives the start from
					// the same moment and rankingTimeType.
					String end_time=sdf.format(date.getTime());//当前时间的日期用于排行榜查询当前时刻
					String start_time =Util.getStartTime(date, rankingTimeType);
					// The literal 5 asks the service for the top five rows.
					String result=DataService.queryRankingPurchase(getActivity(), SharedPreferencesManager.getInstance(getActivity()).getUserId(),
							"5", rankingType, rankingTimeType, start_time, end_time, SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
					// A null response or a destroyed view ends the run without any display change.
					if(result==null||!onCreateView)return;

					JSONObject jsonObject=new JSONObject(result);
					switch (jsonObject.getInt("status")) {
						// The cached list is cleared so both display methods take their empty
						// branch and show the no-data layout; the purchase panel also empties the
						// pie chart.
						case 0://无数据
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									switch (rankingType) {
										case 1:
											setPurchaseRankingLiseNull(rankingType);
											showGoodsStockData(rankingType);
											break;

										case 2:
											pieChartHome.setDataNull();
											setPurchaseRankingLiseNull(rankingType);
											showGoodsInData(rankingType);
											break;
									}
								}
							});
							break;

						case 1://返回多条记录

							// initData returns false when the list is null or empty; then the pie
							// gets one slice covering all 1000 parts.
							if(initData(rankingType)){
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switch (rankingType) {
											case 1:
												showGoodsStockData(rankingType);
												break;

											case 2:

												// The total of 1000 matches the per-mille values
												// initData cached for this rankingType.
												pieChartHome.setData(1000, getPurchaseRankingData(rankingType));
												showGoodsInData(rankingType);
												break;
										}
									}
								});
							}else{
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switch (rankingType) {
											case 1:
												showGoodsStockData(rankingType);
												break;

											case 2:
												int[] num={1000};
												pieChartHome.setData(1000, num);
												showGoodsInData(rankingType);
												break;
										}
									}
								});
							}
							break;

						// Status 99 triggers one recursive call, which starts a new thread with
						// the same arguments.
						case 99:
							if (!topfiveRetried) {
								topfiveRetried = true;
								queryTopfive( rankingType, rankingTimeType);
							}
							break;
					}

				} catch (Exception e) {
					// Parse and network exceptions are only printed; the panels keep their
					// previous content.
					e.printStackTrace();
				}
			}
		}).start();

	}
	/**
	 * runOnUi 显示库存排行榜数据
	 * @param rankingType 查询种类 1为库存销量排行榜，2为进货排行榜
	 */
	private void showGoodsStockData(int rankingType){
		List<PurchaseRanking> rankingList = getPurchaseRankingLise(rankingType);
		// Bars are scaled against the first row's count: counts 50 and 20 give setNumber(50, 50)
		// and setNumber(20, 50).
		int g_numMax = 0;//数量最大值
		if(rankingList!=null&&rankingList.size()>0){

			linearLayoutStockDataNo.setVisibility(View.GONE);
			for (int i = 0; i < 6; i++) {
				// Rows past the end of the list are blanked and given a zero bar.
				if(i>=rankingList.size()){
					tvNamesStock[i].setText("");
					tvNumbersStock[i].setText("");

					numberViews[i].setNumber(0, 0);
				}else{
					PurchaseRanking rankingPosition = rankingList.get(i);
					tvNamesStock[i].setText(rankingPosition.getGoodsname());
					tvNumbersStock[i].setText(rankingPosition.getG_numInteger());
					if(i == 0){
						g_numMax = Integer.parseInt(rankingPosition.getG_numInteger());
					}
					numberViews[i].setNumber(Integer.parseInt(rankingPosition.getG_numInteger()),g_numMax);
				}

			}

		}else{

			// Null or empty list: all six rows are blanked and the no-data layout is shown
			// instead.
			for (int i = 0; i < 6; i++) {
				tvNamesStock[i].setText("");
				tvNumbersStock[i].setText("");
				numberViews[i].setNumber(0, 0);
			}
			linearLayoutStockDataNo.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * runOnUi 显示进货排行数据
	 * @param rankingType 查询种类 1为库存销量排行榜，2为进货排行榜
	 */
	private void showGoodsInData(int rankingType){
		List<PurchaseRanking> rankingList = getPurchaseRankingLise(rankingType);

		// Each returned row fills its name slot and makes that slot visible.
		if(rankingList!=null&&rankingList.size()>0){
			linearLayoutInDataNo.setVisibility(View.GONE);
			for (int i = 0; i < rankingList.size(); i++) {
				PurchaseRanking rankingPosition =rankingList.get(i);
				tvNamesIn[i].setText(rankingPosition.getGoodsname());

				linearLayoutsIn[i].setVisibility(View.VISIBLE);
			}

		}else{

			linearLayoutInDataNo.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 进货排行计算1/10比例设置饼图参数
	 * @param rankingType
	 * @return 是否有数据
	 */
	boolean initData(int rankingType){
		// Works on the list returned by getPurchaseRankingLise and changes its entries, and
		// possibly its length, in place.
		List<PurchaseRanking> rankingList = getPurchaseRankingLise(rankingType);
		if(rankingList!=null&&rankingList.size()>0){
			int pro=0;//比例总和（千分比）
			float moneySum=0;
			int numSum = 0;//商品总数
			for (int i = 0; i < rankingList.size(); i++) {
				// Each proportion is multiplied by 10 and truncated, so 35.5 becomes 355; pro is
				// the per-mille total the next branches compare with 1000.
				int temro=(int)(Float.parseFloat(rankingList.get(i).getProportionDecimals())*10);
				// moneySum adds the G_numDecimals values and is used only to size the extra row's
				// amount below.
				moneySum+=Float.parseFloat(rankingList.get(i).getG_numDecimals());
				pro+=temro;
				numSum+=Integer.parseInt(rankingList.get(i).getG_numInteger());
			}


			//百分数小于1000要求设置没查询到的排行榜
			if(pro<1000&&rankingList.size()<5){
				// Fewer than five rows and a total under 1000: the gap goes to the last row,
				// stored as a fraction; rows of 40, 35 and 20 give pro 950, and the last row
				// becomes (200+1000-950)/1000 = 0.25.
				rankingList.get(rankingList.size()-1).setProportion(String.valueOf((Float.parseFloat(rankingList.get(rankingList.size()-1).getProportionDecimals())*10+1000-pro)/1000));
			}else if (pro<1000) {
				PurchaseRanking purchaseRanking = new PurchaseRanking();
				purchaseRanking.setG_money(String.valueOf((int)((moneySum/pro)*1000-moneySum)));
				purchaseRanking.setGoodsname("其它商品");
				purchaseRanking.setProportion((1000-pro)/1000.0+"");
				//添加其他商品总数为总数减去已知商品的总数
				purchaseRanking.setG_num(String.valueOf((int)Float.parseFloat(rankingList.get(0).getSum())-numSum));
				rankingList.add(purchaseRanking);
			}else if (pro>1000&&(pro-1000<Float.parseFloat(rankingList.get(0).getProportionDecimals())*10)) {
				rankingList.get(0).setProportion(String.valueOf((Float.parseFloat(rankingList.get(0).getProportionDecimals())+100-pro/10f)/100));
			}

			// Pie values are recomputed from the adjusted rows and cached via
			// setPurchaseRankingData, which getPurchaseRankingData returns later on the UI thread.
			int []data=new int[rankingList.size()];
			for (int i = 0; i < data.length; i++) {
				data[i]=(int)(Float.parseFloat(rankingList.get(i).getProportionDecimals())*10);

			}
			setPurchaseRankingData(rankingType,data);
			return true;
		}else {

			return false;
		}

	}

	/**
	 * These four helpers route by rankingType, 1 to PurchaseTopfiveStockDay and 2 to
	 * PurchaseTopfiveInMonth; any other value yields null or does nothing.
	 */
	private int[] getPurchaseRankingData(int rankingType) {
		int[] data = null;

		switch (rankingType) {
			case 1:
				data = PurchaseTopfiveStockDay.getInstance().getData();
				break;

			case 2:
				data = PurchaseTopfiveInMonth.getInstance().getData();
				break;
		}
		return data;
	}
	private void setPurchaseRankingLiseNull(int rankingType) {

		switch (rankingType) {
			case 1:
				PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
				break;

			case 2:
				PurchaseTopfiveInMonth.getInstance().setInRankingList(null);
				break;
		}
	}
	private List<PurchaseRanking> getPurchaseRankingLise(int rankingType) {
		List<PurchaseRanking> rankingList = null;

		switch (rankingType) {
			case 1:
				rankingList = PurchaseTopfiveStockDay.getInstance().getStockRankingList();
				break;

			case 2:
				rankingList = PurchaseTopfiveInMonth.getInstance().getInRankingList();
				break;
		}
		return rankingList;
	}
	private void setPurchaseRankingData(int rankingType, int[] data) {

		switch (rankingType) {
			case 1:
				PurchaseTopfiveStockDay.getInstance().setData(data);
				break;

			case 2:
				PurchaseTopfiveInMonth.getInstance().setData(data);
				break;
		}
	}

	/** 获取设备屏幕宽度*/
	private float getDeviceWidthDp(){

		// Returns widthPixels, so the value is in pixels whatever the method name says.
		DisplayMetrics dm=getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	private void init(View view) {
		width=getDeviceWidthDp();//获取设备宽度

		// All row arrays are sized six to match the six rows each panel has in the layout.
		linearLayoutsIn=new LinearLayout[6];
		tvNamesIn=new TextView[6];
		tvNamesStock=new TextView[6];
		tvNumbersStock=new TextView[6];
		numberViews=new HomeStockNumberView[6];
		linearLayoutStockDataNo=(LinearLayout)view.findViewById(R.id.layout_homepage_stock);
		linearLayoutInDataNo=(LinearLayout)view.findViewById(R.id.layout_homepage_name_in);
		linearLayoutsIn[0]=(LinearLayout)view.findViewById(R.id.layout_homepage_name_in1);
		linearLayoutsIn[1]=(LinearLayout)view.findViewById(R.id.layout_homepage_name_in2);
		linearLayoutsIn[2]=(LinearLayout)view.findViewById(R.id.layout_homepage_name_in3);
		linearLayoutsIn[3]=(LinearLayout)view.findViewById(R.id.layout_homepage_name_in4);
		linearLayoutsIn[4]=(LinearLayout)view.findViewById(R.id.layout_homepage_name_in5);
		linearLayoutsIn[5]=(LinearLayout)view.findViewById(R.id.layout_homepage_name_in6);
		tvNamesIn[0]=(TextView)view.findViewById(R.id.textView_homepage_name_in1);
		tvNamesIn[1]=(TextView)view.findViewById(R.id.textView_homepage_name_in2);
		tvNamesIn[2]=(TextView)view.findViewById(R.id.textView_homepage_name_in3);
		tvNamesIn[3]=(TextView)view.findViewById(R.id.textView_homepage_name_in4);
		tvNamesIn[4]=(TextView)view.findViewById(R.id.textView_homepage_name_in5);
		tvNamesIn[5]=(TextView)view.findViewById(R.id.textView_homepage_name_in6);
		tvNamesStock[0]=(TextView)view.findViewById(R.id.textView_homepage_name_stock1);
		tvNamesStock[1]=(TextView)view.findViewById(R.id.textView_homepage_name_stock2);
		tvNamesStock[2]=(TextView)view.findViewById(R.id.textView_homepage_name_stock3);
		tvNamesStock[3]=(TextView)view.findViewById(R.id.textView_homepage_name_stock4);
		tvNamesStock[4]=(TextView)view.findViewById(R.id.textView_homepage_name_stock5);
		tvNamesStock[5]=(TextView)view.findViewById(R.id.textView_homepage_name_stock6);
		tvNumbersStock[0]=(TextView)view.findViewById(R.id.textView_homepage_num_stock1);
		tvNumbersStock[1]=(TextView)view.findViewById(R.id.textView_homepage_num_stock2);
		tvNumbersStock[2]=(TextView)view.findViewById(R.id.textView_homepage_num_stock3);
		tvNumbersStock[3]=(TextView)view.findViewById(R.id.textView_homepage_num_stock4);
		tvNumbersStock[4]=(TextView)view.findViewById(R.id.textView_homepage_num_stock5);
		tvNumbersStock[5]=(TextView)view.findViewById(R.id.textView_homepage_num_stock6);
		numberViews[0]=(HomeStockNumberView)view.findViewById(R.id.numberView_homepage_num_stock1);
		numberViews[1]=(HomeStockNumberView)view.findViewById(R.id.numberView_homepage_num_stock2);
		numberViews[2]=(HomeStockNumberView)view.findViewById(R.id.numberView_homepage_num_stock3);
		numberViews[3]=(HomeStockNumberView)view.findViewById(R.id.numberView_homepage_num_stock4);
		numberViews[4]=(HomeStockNumberView)view.findViewById(R.id.numberView_homepage_num_stock5);
		numberViews[5]=(HomeStockNumberView)view.findViewById(R.id.numberView_homepage_num_stock6);

		pieChartHome=(PieChartHome)view.findViewById(R.id.piechart_homepage);
		tvPay=(TextView)view.findViewById(R.id.tv_homepage_pay);
		tvOut=(TextView)view.findViewById(R.id.tv_homepage_out);
		tvIn=(TextView)view.findViewById(R.id.tv_homepage_in);
		tvZafei=(TextView)view.findViewById(R.id.tv_homepage_pen);
		view.findViewById(R.id.layout_homepage_pay).setOnClickListener(this);
		view.findViewById(R.id.layout_homepage_out).setOnClickListener(this);
		view.findViewById(R.id.layout_homepage_in).setOnClickListener(this);
		view.findViewById(R.id.layout_homepage_pen).setOnClickListener(this);
		view.findViewById(R.id.rl_homepage_in).setOnClickListener(this);
		view.findViewById(R.id.rl_homepage_stock).setOnClickListener(this);
		// Called during view creation so the child containers, just inflated, already exist.
		initFragments();
		scrollView=(ScrollView)view.findViewById(R.id.scrollView_homepage_vdj);
		// Starts the page scrolled to the top.
		scrollView.smoothScrollTo(0, 0);
	}
	public void setOnShowGuideXListener(OnShowGuideXListener onShowGuideXListener) {
		this.onShowGuideXListener = onShowGuideXListener;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each tile opens an activity and slides it in from the right; the extras select the mode
		// the target activity runs in.
		switch (v.getId()) {
			// The purchase details screen gets type 1 with extra flags, while the stock details
			// below pass only type 3.
			case R.id.rl_homepage_in:
				//区分进货查看详情
				intent=new Intent(getActivity(), GoodsEnteringDetailsActivity.class)
						.putExtra("type", 1)
						.putExtra("isAdd", true)
						.putExtra("datatype", 3)
						.putExtra("isEnter", false);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_right, 0);
				break;

			case R.id.rl_homepage_stock:
				//区分库存 查看详情
				intent=new Intent(getActivity(), GoodsEnteringDetailsActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_right, 0);
				break;
			case R.id.layout_homepage_pay://收银
				startActivity(new Intent(getActivity(), CheckOutQuickPadActivity.class));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
				break;
			// The scan activity is shared by the out tile (type 2) and the in tile (type 1).
			case R.id.layout_homepage_out:
				intent = new Intent(getActivity(), GoodsEnteringZXingActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_right, 0);
				break;
			case R.id.layout_homepage_in:
				intent = new Intent(getActivity(), GoodsEnteringZXingActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_right, 0);
				break;
			case R.id.layout_homepage_pen:
				startActivity(new Intent(getActivity(), CostListActivityPad.class));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
				break;

			default:
				break;
		}
	}
	private void initFragments() {
		// Fresh instances are built first and replaced by the ones the child manager holds when
		// the view is recreated, so a restored fragment is not added twice.
		dayF=new DayHomepageFPad();
		weekF=new WeekHomepageFPad();
		monthF=new MonthHomepageFPad();
		quarterF=new QuarterHomepageFPad();
		yearF=new YearHomepageFPad();
		FragmentManager fm=getChildFragmentManager();
		// Only the day container is looked up; its result decides for all five panels.
		if(fm.findFragmentById(R.id.fl_f_homepage_day)!=null){
			dayF=(DayHomepageFPad)fm.findFragmentById(R.id.fl_f_homepage_day);
			weekF=(WeekHomepageFPad)fm.findFragmentById(R.id.fl_f_homepage_week);
			monthF=(MonthHomepageFPad)fm.findFragmentById(R.id.fl_f_homepage_month);
			quarterF=(QuarterHomepageFPad)fm.findFragmentById(R.id.fl_f_homepage_quarter);
			yearF=(YearHomepageFPad)fm.findFragmentById(R.id.fl_f_homepage_year);
			return;
		}
		// Each panel is committed in its own transaction; commit is asynchronous, so the children
		// attach after this method returns.
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.add(R.id.fl_f_homepage_day, dayF);
		transaction.show(dayF);
		transaction.commit();
		FragmentTransaction transaction1=fm.beginTransaction();
		transaction1.add(R.id.fl_f_homepage_week, weekF);
		transaction1.show(weekF);
		transaction1.commit();
		FragmentTransaction transaction3=fm.beginTransaction();
		transaction3.add(R.id.fl_f_homepage_month, monthF);
		transaction3.show(monthF);
		transaction3.commit();
		FragmentTransaction transaction4=fm.beginTransaction();
		transaction4.add(R.id.fl_f_homepage_quarter, quarterF);
		transaction4.show(quarterF);
		transaction4.commit();
		FragmentTransaction transaction5=fm.beginTransaction();
		transaction5.add(R.id.fl_f_homepage_year, yearF);
		transaction5.show(yearF);
		transaction5.commit();
	}
	/**
	 * Passes progress straight to WebChromeClient and adds no behaviour of its own.
	 */
	private class WebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	/**
	 * Callback set through setOnShowGuideXListener and held in onShowGuideXListener.
	 */
	public interface OnShowGuideXListener{

		void onShowGuideX();
	}
}
