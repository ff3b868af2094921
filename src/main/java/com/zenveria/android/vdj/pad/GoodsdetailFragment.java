/*
 * Shows a paged, swipeable list of records whose kind (purchase, sale, stock, quick-collect or
 * turnover) is fixed by initDatas, with day to year tabs that switch the displayed totals, plus
 * delete, edit, search and sharing to QQ or WeChat. initDatas and setCallBack must run before
 * onCreateView, because initViews and initListeners read the mode flags, ENTER_TYPE and callbacks
 * once. queryData fetches one page on a worker thread, caches per-period counts and amounts in
 * fields, and posts parsed rows to the UI thread, where they are appended to list. setCount copies
 * the selected period's pair into count and amount, and the adapter shows at most count rows.
 * Scrolling to the end requests the next page, gated by the shared flags isQuery, success and
 * isFinish.
 */
package com.zenveria.android.vdj.pad;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.activity.EditStockActivity;
import com.zenveria.android.vdj.activity.SearchA;
import com.zenveria.android.vdj.activitys.GoodsDetailActivity;
import com.zenveria.android.vdj.activitys.GoodsEnteringDetailsActivity;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.beans.PurchaseTopthreeStock;
import com.zenveria.android.vdj.customs.HintPopupWindow;
import com.zenveria.android.vdj.customs.SharePopupwindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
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

/**
 * Hosts the list, the period tabs and the calendar child, and reports back to its host only
 * through the three CallBack interfaces.
 */
public class GoodsdetailFragment extends Fragment{
	
	private SwipeListView lvDetail;
	private GoodsEnteringSlideListViewAdapter adapterEntering;
	/**
	 * Rows from every page loaded so far; initData is the only method here that clears it, and the
	 * adapter reads it directly instead of keeping its own copy.
	 */
	private List<Detail> list = new ArrayList<Detail>();
	private TextView tvQuarter,tvYear,tvWeek,tvMonter,tvHeadTime,tvTitle,tvHeadMoney,tvDataTime,tvAdd;
	private TextView tvDay;
	private TextView tvMonth;
	private LinearLayout llNoData,viewParent;
	private ImageView ivSearch;
	private SharePopupwindow popup;
	/**
	 * True once a row's swipe menu has opened; scrolling or tapping a row uses it to close that
	 * menu first.
	 */
	boolean isOpenLvDetail = false;
	private RelativeLayout rlHead;
	/**
	 * p is the 1-based page to request; ENTER_TYPE 1, 2 and 3 match the purchase, sale and stock
	 * titles set in initViews.
	 */
	private int p=1,page_size = 30,ENTER_TYPE;
	/**
	 * amount and count hold the selected period's values, copied by setCount from the per-period
	 * fields below.
	 */
	private String amount;
	private int count;
	private String shopid;

	/**
	 * success false makes the next scroll-end retry the same page instead of incrementing p;
	 * isQuery is false while a request runs; isFinish stops further paging.
	 */
	private boolean success = true,isQuery = true,isFinish = false;
	/**
	 * Per-period totals from the latest response, written on the worker thread and read by
	 * setCount on the UI thread.
	 */
	private String dayAmount;
	private String weekAmount;
	private String monthAmount;
	private String allAmount;
	private int dayCount;
	private int weekCount;
	private int monthCount;
	private int allCount;

	private String yearAmount;

	private int yearCount;

	private String seasonAmount;

	private int seasonCount;
	
	/**
	 * Mode flags set by initDatas; isQuick takes precedence over isEnter and isAdd everywhere they
	 * are tested.
	 */
	private boolean isEnter;
	private boolean isQuick;
	private boolean isAdd;

	private HintPopupWindow hintPopupWindow;
	private Dialog loadingDialog = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Order matters: initViews finds the tab views that clearTabView recolors and that
		// initListeners wires, and the first page is requested only after the adapter exists.
		View v = inflater.inflate(R.layout.fragment_goodsentering_detail,container,false);
		initViews(v);
		clearTabView();
		initListeners(v);
		initCalendarFragment();
		// Every call to queryData in this class passes type 5; the period filter is applied on the
		// client through count.
		queryData(5, p, page_size);
		return v;
	}

	private CalendarDateChooseFragment calendarDateChooseFragment;
	private FrameLayout frameLayoutCalendar;
	/**
	 * Adds the calendar chooser through this fragment's own FragmentManager, not a child manager,
	 * into a container inside this fragment's layout.
	 */
	private void initCalendarFragment() {
		calendarDateChooseFragment = new CalendarDateChooseFragment();
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transactionScn = fm.beginTransaction();
		transactionScn.add(R.id.fragment_goodsdetail_add_f_calendar,calendarDateChooseFragment);
		transactionScn.show(calendarDateChooseFragment);
		transactionScn.commit();
	}

	/**
	 * Resets paging to page 1, clears all loaded rows and refetches; a successful delete calls it
	 * to rebuild the list from scratch.
	 */
	public void initData(){
		p=1;
		page_size = 30;
		success = true;
		isQuery = true;
		isFinish = false;
		list.clear();
		queryData(5, p, page_size);
	};
	private CallBackDismiss callBackDismiss;
	private CallBackAdd callBackAdd;
	private CallBackEdit callBackEdit;
	/**
	 * Must be set before the view is created: initListeners decides once whether to show the back
	 * button, and onItem calls callBackEdit without a null check.
	 */
	public void setCallBack(CallBackDismiss callBackDismiss, CallBackAdd callBackAdd, CallBackEdit callBackEdit){
		this.callBackDismiss = callBackDismiss;
		this.callBackAdd = callBackAdd;
		this.callBackEdit = callBackEdit;
	};

	private void initListeners(View v) {
		// The back button appears only if a dismiss callback was registered by the time the view
		// was built; otherwise it is hidden.
		if(callBackDismiss != null)v.findViewById(R.id.iv_goodsdetail_back_f).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callBackDismiss.dismiss();
			}
		}); else {
			v.findViewById(R.id.iv_goodsdetail_back_f).setVisibility(View.GONE);
		}
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search receives ENTER_TYPE minus one, so types 1, 2 and 3 arrive as 0, 1 and 2.
				startActivity(new Intent(getActivity(),SearchA.class).putExtra("isOne",true)
						.putExtra("type",ENTER_TYPE - 1));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
		tvDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDayType(1);
			}
		});
		tvWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDayType(2);
			}
		});
		tvMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDayType(3);
			}
		});
		tvQuarter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDayType(4);
			}
		});
		tvYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDayType(5);
			}
		});
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host receives the current ENTER_TYPE so it knows which kind of record to
				// add.
				if(callBackAdd != null)callBackAdd.add(ENTER_TYPE);
			}
		});
		v.findViewById(R.id.iv_goodsdetail_share_f).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share popup is built once and reused; qqkj and qq share to QQ with and
				// without the Qzone flag, group and friend share to WeChat timeline and chat.
				if(popup == null){
					popup = new SharePopupwindow(getActivity(), true,false);
					popup.setOutsideTouchable(true);
					popup.setCallBack(new SharePopupwindow.CallBack() {
						@Override
						public void qqkj() {
							share(true, true);
						}

						@Override
						public void qq() {
							share(true, false);
						}

						@Override
						public void group() {
							share(false, true);
						}

						@Override
						public void friend() {
							share(false, false);
						}

						@Override
						public void dismiss() {

						}
					});
				}
				popup.showAtLocation(viewParent, Gravity.BOTTOM, -1000, 0);
			}
		});
	}

	/**
	 * Switches period using cached totals only, with no network call; the loaded rows stay, and
	 * the adapter re-caps how many show. Example: weekCount 12 with 30 rows loaded shows 12 rows.
	 */
	private void changeDayType(int dayType){
		DATA_TYPE = dayType;
		clearTabView();
		setCount();
		// The label runs from Util.getStartTime for the chosen period to today's date in
		// yyyy-MM-dd.
		String startTime = Util.getStartTime(new Date(),dayType);
		String endTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		tvDataTime.setText(startTime + " 至 " + endTime);
		// An empty or zero amount shows the period-specific no-data text; a non-numeric amount
		// would make parseDouble throw NumberFormatException.
		tvMonter.setText(Util.isEmpty(amount) || Double.parseDouble(amount) == 0 ? getTvMonterDataNo() : "¥" +amount);
		// notifychange recomputes isFinish against the new count, so a larger period can re-enable
		// paging.
		adapterEntering.notifychange();
	}

	/**
	 * Maps DATA_TYPE to its cached count and amount; the tabs pass only 1 to 5, so case 6 is
	 * reached only if DATA_TYPE is set elsewhere, and any other value leaves count and amount
	 * unchanged.
	 */
	private void setCount() {
		switch (DATA_TYPE){
			case 1:
				count = dayCount;
				amount = dayAmount;
				break;
			case 2:
				count = weekCount;
				amount = weekAmount;
				break;
			case 3:
				count = monthCount;
				amount = monthAmount;
				break;
			case 4:
				count = seasonCount;
				amount = seasonAmount;
				break;
			case 5:
				count = yearCount;
				amount = yearAmount;
				break;
			case 6:
				count = allCount;
				amount = allAmount;
				break;
		}
		// The pinned group header is shown only for periods longer than a day that have records;
		// getView likewise hides per-row headers in day view.
		if(DATA_TYPE != 1 && count > 0){
			if(rlHead.getVisibility()== View.GONE)rlHead.setVisibility(View.VISIBLE);
		}else{
			if(rlHead.getVisibility()== View.VISIBLE)rlHead.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts at 5, so the first load shows the year totals and highlights the year tab.
	 */
	private int DATA_TYPE = 5;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 30 comes back from the EditStockActivity that onItem starts with request
		// code 29; the edited row is updated in place at the returned position.
		if (resultCode == 30) {
			Bundle bundle = intent.getExtras();
			Detail item = (Detail) bundle.get("stockDetail");
			int position = bundle.getInt("position");
			Detail detail = list.get(position);
			detail.setInprice(item.getInprice());
			detail.setNnum(item.getNnum());
			detail.setMoney(item.getMoney());
			adapterEntering.notifychange();
			// Clears the cached top-stock and ranking lists held by these singletons after a stock
			// edit.
			PurchaseTopthreeStock.getInstance().setStockTopthreeList(null);
			PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
		}
	}

	private void initViews(View v) {
		frameLayoutCalendar = (FrameLayout) v.findViewById(R.id.fragment_goodsdetail_add_f_calendar);
		llNoData = (LinearLayout) v.findViewById(R.id.ll_enterdetail_nodata_f);
		ivSearch = (ImageView) v.findViewById(R.id.iv_goodsdetail_search_f);
		tvAdd = (TextView) v.findViewById(R.id.tv_goodsdetail_add_f);
		rlHead = (RelativeLayout) v.findViewById(R.id.rl_enterdetail_head_f);
		tvDataTime = (TextView) v.findViewById(R.id.tv_goodsdetail_tab_time_f);
		tvHeadTime = (TextView) v.findViewById(R.id.tv_enterdetail_head_time_f);
		tvHeadMoney = (TextView) v.findViewById(R.id.tv_enterdetail_head_money_f);
		tvTitle = (TextView) v.findViewById(R.id.tv_goodsdetail_title_f);
		tvDay = (TextView) v.findViewById(R.id.tv_goodsdetail_tab_day_f);
		tvWeek = (TextView) v.findViewById(R.id.tv_goodsdetail_tab_week_f);
		tvMonth = (TextView) v.findViewById(R.id.tv_goodsdetail_tab_month_f);
		tvYear = (TextView) v.findViewById(R.id.tv_goodsdetail_tab_year_f);
		tvMonter = (TextView) v.findViewById(R.id.tv_goodsdetail_title_monter_f);
		TextView tvAmount = (TextView) v.findViewById(R.id.tv_goodsdetail_title_amount_f);
		// Before any tab is chosen, the range shows today to today.
		String startTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		tvDataTime.setText(startTime + " 至 " + startTime);
		// Quick mode forces ENTER_TYPE to 2, overriding the value given to initDatas, and hides
		// search.
		if(isQuick){
			tvTitle.setText("快收记录");
			tvAmount.setText("总快收金额");
			ivSearch.setVisibility(View.GONE);
			ENTER_TYPE = 2;
		}else{
			if(isEnter||isAdd){
				switch (ENTER_TYPE){
					case 1:
						tvTitle.setText("进货记录");
						tvAmount.setText("总进货额");
						break;
					case 2:
						tvTitle.setText("卖货记录");
						tvAmount.setText("总销售额");
						break;
					case 3:
						tvTitle.setText("库存记录");
						tvAmount.setText("总库存额");
						break;
				}
			}else{
				tvTitle.setText("营业额记录");
				tvAmount.setText("总营业额");
			}
		}
		lvDetail = (SwipeListView) v.findViewById(R.id.lv_goodsdetail_f);
		// Routes a row tap: stock rows open the stock editor for a result; unpaid rows go to
		// callBackEdit, with money and row only in quick mode or for quick-collect rows; paid rows
		// open the goods detail unless in quick mode or, outside enter mode, the row is
		// quick-collect.
		adapterEntering = new GoodsEnteringSlideListViewAdapter(getActivity(),lvDetail,new GoodsEnteringDetailsActivity.OnClickistener(){
			@Override
			public void onItem(String goodsId ,int payState,Detail detail,boolean isQ, int position) {
				mLog.d("http", "onItem" + "   goodsId:" + goodsId + ",payState:" + payState);
				if(ENTER_TYPE == 3){
					Intent intent = new Intent();
					intent.setClass(getActivity(), EditStockActivity.class);
					intent.putExtra("stockDetail", detail);
					intent.putExtra("position", position);
					startActivityForResult(intent, 29);
					getActivity().overridePendingTransition(R.anim.in_right, 0);	
				}else if(payState == 0){
					if(isQuick){
						callBackEdit.edit(goodsId,detail.getMoney(),detail);
					}else{
						if(isQ) callBackEdit.edit(goodsId, detail.getMoney(), detail);
						else callBackEdit.edit(goodsId, null, null);
					}
				}else if(!isQuick && (isEnter || (!isEnter && !isQ))){
					startActivity(new Intent(getActivity(),GoodsDetailActivity.class).putExtra("goodsId", goodsId)
							.putExtra("enterType",ENTER_TYPE));
					getActivity().overridePendingTransition(R.anim.in_right, 0);
				}
			}
			@Override
			public void delete(int position) {
				showHint(position);
			}
		});
		lvDetail.setAdapter(adapterEntering);
		lvDetail.setSwipeListViewListener(new DetailSwipeListViewListener());
		// getWidth approximates the list width; if the list is that wide, a left swipe leaves 84dp
		// of the row's back view uncovered.
		lvDetail.setOffsetLeft(getWidth()-Util.dip2px(getActivity(), 84));
		lvDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row is visible, the list is not at its top,
				// paging is not finished and no request is running; the first-row check keeps a
				// short initial list from triggering it.
				if(firstVisibleItem != 0 && !isFinish && visibleItemCount + firstVisibleItem == totalItemCount && isQuery){//进行更多加载 滚动到底部
					// p advances only after a successful load, so a failed page is requested again
					// on the next scroll-end.
					if(success){
						p++;
					}
					queryData(5, p, page_size);
				}
				// Any scroll closes an open swipe menu.
				if(isOpenLvDetail){
					lvDetail.closeOpenedItems();
					isOpenLvDetail = false;
				}
				// Keeps the pinned header in step with the group of the first visible row,
				// updating only when that row starts a group.
				Detail detail = adapterEntering.getItem(firstVisibleItem);
				if(detail != null){
					if(detail.getIsFirst() == 1 && rlHead.getVisibility() == View.VISIBLE){
						tvHeadTime.setText(detail.getTimeAll());
						tvHeadMoney.setText("总额：¥" + detail.getAmount());
					}
				}
			}
		});
		viewParent = (LinearLayout) v.findViewById(R.id.layout_goodsdetail_f);
		tvQuarter = (TextView) v.findViewById(R.id.tv_goodsdetail_tab_quarter_f);
		//选项卡处理
		if(isEnter||isAdd){
		}else{
			// In turnover mode there is no add button, and the quarter tab is made visible; other
			// modes keep the layout's default quarter visibility.
			tvAdd.setVisibility(View.GONE);
			tvQuarter.setVisibility(View.VISIBLE);
		}
		// Stock records have no period tabs and no add button.
		if(ENTER_TYPE == 3){
			v.findViewById(R.id.ll_goodsdetail_tab_f).setVisibility(View.GONE);
			tvAdd.setVisibility(View.GONE);
		}
	}

	/**
	 * 屏幕长边的3/5
	 */
	private int getWidth() {
		int w = getResources().getDisplayMetrics().widthPixels;
		int h = getResources().getDisplayMetrics().heightPixels;
		// Example: a 1080 by 1920 screen gives 1920 times 3 divided by 5, which is 1152 pixels.
		return w > h ? w*3/5 : h*3/5;
	}
	private void showHint(final int position) {
		if(hintPopupWindow == null){
			hintPopupWindow = new HintPopupWindow(getActivity(),"是否删除本条记录？","取消","确定");
		}
		// The callback is replaced on every call so that confirming deletes the row tapped this
		// time, not the row of the earlier call.
		hintPopupWindow.setCallBack(new HintPopupWindow.CallBack() {
			@Override
			public void ok() {
				delete(list.get(position).getId(), position);
			}
			@Override
			public void cancel() {
			}
		});
		hintPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Resets all five tabs to the unselected colors, then highlights the tab for DATA_TYPE; a
	 * value of 6 leaves none highlighted.
	 */
	private void clearTabView(){
		tvDay.setBackgroundColor(getResources().getColor(R.color.white));
		tvDay.setTextColor(getResources().getColor(R.color.major_blue));
		tvWeek.setBackgroundColor(getResources().getColor(R.color.white));
		tvWeek.setTextColor(getResources().getColor(R.color.major_blue));
		tvMonth.setBackgroundColor(getResources().getColor(R.color.white));
		tvMonth.setTextColor(getResources().getColor(R.color.major_blue));
		tvQuarter.setBackgroundColor(getResources().getColor(R.color.white));
		tvQuarter.setTextColor(getResources().getColor(R.color.major_blue));
		tvYear.setBackgroundColor(getResources().getColor(R.color.white));
		tvYear.setTextColor(getResources().getColor(R.color.major_blue));
		switch (DATA_TYPE){
			case 1:
				tvDay.setBackgroundColor(getResources().getColor(R.color.major_blue));
				tvDay.setTextColor(getResources().getColor(R.color.white));
				break;
			case 2:
				tvWeek.setBackgroundColor(getResources().getColor(R.color.major_blue));
				tvWeek.setTextColor(getResources().getColor(R.color.white));
				break;
			case 3:
				tvMonth.setBackgroundColor(getResources().getColor(R.color.major_blue));
				tvMonth.setTextColor(getResources().getColor(R.color.white));
				break;
			case 4:
				tvQuarter.setBackgroundColor(getResources().getColor(R.color.major_blue));
				tvQuarter.setTextColor(getResources().getColor(R.color.white));
				break;
			case 5:
				tvYear.setBackgroundColor(getResources().getColor(R.color.major_blue));
				tvYear.setTextColor(getResources().getColor(R.color.white));
				break;
		}
	}

	/**
	 * 删除
	 */
	private void delete(final String saleid, int i) {
		// The loading dialog is shown on the calling thread before the request starts.
		reload();
		new Thread() {
			public void run() {
				try {
					String response = null;
					// Only type 1 uses the purchase delete; every other type, stock included, goes
					// through the sale delete.
					switch (ENTER_TYPE){
						case 1:
							response = DataService.deletePurchase(getActivity(),"1",saleid,null,SharedPreferencesManager.getInstance(getActivity()).getUserId(),shopid);
							break;
						default:
							response = DataService.deleteSale(getActivity(),"1",saleid,null,SharedPreferencesManager.getInstance(getActivity()).getUserId(),shopid);
					}
					closeLoadingDialog();
					mLog.d("http", "------   response:" + response);
					if(response == null){
						success = false;
					} else {
						JSONObject result = new JSONObject(response);
						// Status 0 shows the server message, status 1 reloads the list from page
						// 1, and status 99 shows the message and closes the host activity.
						switch (result.getInt("status")){
							case 0:
								final String data = result.getString("data");
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(getActivity(),data);
									}
								});
								break;
							case 1:
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										initData();
										adapterEntering.notifyDataSetChanged();
									}
								});
								break;
							case 99:
								final String d = result.getString("data");
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(getActivity(),d);
										getActivity().finish();
									}
								});
								break;
						}
					}
				} catch (Exception e) {
					closeLoadingDialog();
					e.printStackTrace();
				}
			};
		}.start();
	}
	private void queryData(final int type,final int p, final int page_size) {
		mLog.d("http", "queryData" + " type:" + type + ",p:" + p + ",page_size:" + page_size);
		// Clearing isQuery first stops onScroll from starting a second request; it is set back at
		// the end of the worker thread whatever the outcome.
		isQuery = false;
		reload();
		new Thread() {
			public void run() {
				try {
					// Stock records come from DataService.queryStore and page by totalPages; every
					// other mode builds a query URL and pages by the period count.
					if(ENTER_TYPE == 3){
						String response = DataService.queryStore(getActivity(), null, SharedPreferencesManager
								.getInstance(getActivity()).getUserId(), p, page_size,
								1,shopid);
						mLog.d("http", "------   response:" + response);
						if(response == null){
							success = false;
						} else {
							try {
								JSONObject result = new JSONObject(response);
								switch (result.getInt("status")){
									case 0:
										final String data = result.getString("data");
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mToast.showToast(getActivity(),data);
												tvMonter.setText("暂无记录");
												adapterEntering.notifychange();
												;
											}
										});
										// A failed stock page leaves success false, so the next
										// scroll-end repeats the same p.
										success = false;
										break;
									case 1:
										final String money = result.getString("all_amount");
										int t = result.getInt("totalPages");
										mLog.d("http", "totalPages:" + t + ",p:" + p);
										// Example: p 3 with totalPages 3 marks paging finished,
										// and onScroll stops requesting.
										if(p >= t){
											isFinish = true;
										}
										JSONArray dataArray = result.getJSONArray("data");
										mLog.d("http", "length:" + dataArray.length());
										// Rows are parsed on the worker thread and appended inside
										// runOnUiThread, so the adapter's list changes on the UI
										// thread.
										final List<Detail> rows = new ArrayList<Detail>();
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject dataObject = dataArray.getJSONObject(i);
											Detail detail = new Detail();
											detail.setGoodsname(dataObject.getString("goodsname"));
											detail.setId(dataObject.getString("id"));
											detail.setNumber(dataObject.getInt("storenum"));
											detail.setTime(dataObject.getString("ts"));
											detail.setMoney(dataObject.getString("amount"));
											rows.add(detail);
										}
										success = true;
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												list.addAll(rows);
												// For stock the label shows the overall all_amount,
												// not a per-period value.
												tvMonter.setText(Util.isEmpty(money) ||
														Double.parseDouble(money) == 0 ? getTvMonterDataNo() : "¥" +money);
												adapterEntering
														.notifychange();
											}
										});
										break;
									case 99:
										final String d = result.getString("data");
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mToast.showToast(getActivity(),d);
												getActivity().finish();
											}
										});
										break;
								}
							} catch (JSONException e) {
								success = false;
								e.printStackTrace();
							}
						}
					}else{
						// Quick mode queries sales with sale_type 1, turnover mode queries sales
						// with sale_type 2, and enter or add mode queries purchases for type 1 and
						// sales otherwise, with no sale_type.
						String url;
						if(isQuick){
							url = "https://www.retail-app.example/wsc/index.php/Vdj/AppSale/sale_query/userid/" + SharedPreferencesManager.getInstance(getActivity()).getUserId() + "/shop_id/"+shopid
									+"/type/"+type+"/p/"+p+"/page_size/"+page_size+"/sale_type/1";
						}else{
							if(!isEnter && !isAdd){
								url = "https://www.retail-app.example/wsc/index.php/Vdj/AppSale/sale_query/userid/" + SharedPreferencesManager.getInstance(getActivity()).getUserId() + "/shop_id/"+shopid
										+"/type/"+type+"/p/"+p+"/page_size/"+page_size+"/sale_type/2";
							}else{
								url = (ENTER_TYPE == 1 ?
										"https://www.retail-app.example/wsc/index.php/Vdj/AppPurchase/purchase_query" : "https://www.retail-app.example/wsc/index.php/Vdj/AppSale/sale_query") + "/userid/"
										+ SharedPreferencesManager.getInstance(
										getActivity()).getUserId() + "/shop_id/" + shopid + "/type/" + type
										+ "/p/" + p + "/page_size/" + page_size;
							}
						}
						mLog.w("http","url:" + url);
						String response = Http.httpsGet(getActivity(),url);
						mLog.d("http", "response:" + response);
						if(response != null){
							JSONObject resJO = new JSONObject(response);
							// Status 1 carries totals for every period and a detail array for this
							// page; the totals replace the cached fields on each page.
							if(resJO.getInt("status") == 1){
								resJO = resJO.getJSONObject("data");
								dayCount = resJO.getInt("day_count");
								weekCount = resJO.getInt("week_count");
								monthCount = resJO.getInt("month_count");
								yearCount = resJO.getInt("year_count");
								allCount = resJO.getInt("all_year_count");
								dayAmount = resJO.getString("day_amount");
								weekAmount = resJO.getString("week_amount");
								monthAmount = resJO.getString("month_amount");
								yearAmount = resJO.getString("year_amount");
								allAmount = resJO.getString("all_year_amount");
								// The season fields are optional; if season_amount is missing,
								// neither season value is updated and both keep their previous
								// values.
								try{
									seasonAmount = resJO.getString("season_amount");
									seasonCount = resJO.getInt("season_count");
								}catch (JSONException e){
									e.printStackTrace();
								}
								JSONArray resJA = resJO.getJSONArray("detail");
								final List<Detail> rows = new ArrayList<Detail>();
								// resJO is reused for each row object once the totals have been
								// read from it.
								for(int i = 0; i < resJA.length(); i++){
									resJO = resJA.getJSONObject(i);
									Detail detail = new Detail();
									detail.setId(resJO.getString("id"));
									detail.setMoney(resJO.getString("amount"));
									detail.setBillstatus(resJO.getInt("billstatus"));
									// Sale records read outtime keys and all others intime keys;
									// timeAll labels the group header, while time is the row's own
									// time.
									detail.setTimeAll(resJO.getString(ENTER_TYPE == 2 ? "outtime" : "intime"));
									detail.setIsFirst(resJO.getInt("is_first"));
									detail.setGoodsname(resJO.getString("goods_name"));
									// The row's day_amount becomes the total printed in its group
									// header.
									detail.setAmount(resJO.getString("day_amount"));
									detail.setPayType(resJO.getString("pay_type"));
									detail.setNumber(resJO.getInt("detail_num"));
									detail.setTime(resJO.getString(ENTER_TYPE == 2 ?
											"outtime_1" : "intime_1"));
									rows.add(detail);
								}
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										list.addAll(rows);
										// setCount runs after the append so the label and
										// notifychange use the totals just received. Example:
										// count 45 keeps isFinish false at 30 rows and sets it
										// once a second page brings the list to 45.
										setCount();
										tvMonter.setText(Util.isEmpty(amount) ||
												Double.parseDouble(amount) == 0 ? getTvMonterDataNo() : "¥" +amount);
										adapterEntering.notifychange();
										Detail detail = list.isEmpty() ? null : list.get(0);
										if(detail != null){
											// The pinned header is filled from the first row only
											// for page 1; later pages leave it to onScroll.
											if(p == 1){
												tvHeadTime.setText(detail.getTimeAll());
												tvHeadMoney.setText("总额：¥" + detail.getAmount());
											}
										}
									}
								});
								// success is set after posting, so it may change before the posted
								// Runnable runs.
								success = true;
							}else if(resJO.getInt("status") == 99){
								SharedPreferencesManager.getInstance(getActivity()).setShopIdNow(null);
								SharedPreferencesManager.getInstance(getActivity()).setShopNameNow(null);
								final String d = resJO.getString("data");
								getActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										mToast.showToast(getActivity(),d);
										getActivity().finish();
									}
								});
							}else{
								final String data = resJO.getString("data");
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(getActivity(),data);
										tvMonter.setText("暂无记录");
										adapterEntering.notifychange();
									}
								});
							}
						}else{
							// A null response makes the next scroll-end retry the same page.
							success = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after both branches and after caught exceptions, so paging is never left
				// blocked by a failed request.
				isQuery = true;
				closeLoadingDialog();
			};
		}.start();
	}
	/**
	 * Builds the no-data text as a period prefix plus a mode suffix. Example: DATA_TYPE 2 in
	 * purchase mode gives the week prefix followed by the purchase-amount suffix.
	 */
	private String getTvMonterDataNo(){
		String str;
		switch (DATA_TYPE){
			case 1:
				str = "今日暂无";
				break;
			case 2:
				str = "本周暂无";
				break;
			case 3:
				str = "本月暂无";
				break;
			case 4:
				str = "本季暂无";
				break;
			case 5:
				str = "本年暂无";
				break;
			default:
				str = "暂无";
		}
		// Stock replaces the whole string with fixed text, because its total does not depend on
		// the period.
		if(isQuick) str += "快收金额";
		else if(isEnter||isAdd){
			switch (ENTER_TYPE){
				case 1:
					str += "进货额";
					break;
				case 2:
					str += "销售额";
					break;
				case 3:
					str = "暂无库存额";
					break;
			}
		}
		else str += "营业额";
		return str;
	}

	/*
	 * 营业记录，进货记录，售货记录列表适配器
	 */
	private class GoodsEnteringSlideListViewAdapter extends BaseAdapter {
		/**
		 * Reads the fragment's list, count, ENTER_TYPE and DATA_TYPE directly, so any change to
		 * them shows up on the next refresh.
		 */
		private LayoutInflater mInflater = null;
		GoodsEnteringDetailsActivity.OnClickistener onClickistener;
		Context context;
		SwipeListView swipeListView;

		public GoodsEnteringSlideListViewAdapter(Context context,SwipeListView swipeListView, GoodsEnteringDetailsActivity.OnClickistener onClickistener) {
			mInflater = LayoutInflater.from(context);
			this.onClickistener = onClickistener;
			this.context = context;
			this.swipeListView = swipeListView;
		}

		/**
		 * Outside stock mode, paging is marked finished once the loaded rows reach the period's
		 * count; stock paging is left to totalPages in queryData.
		 */
		public void notifychange() {
			if(list != null){
				mLog.d("http", "list.size():" + list.size() + ",count:" + count);
				if(ENTER_TYPE != 3){
					if(count <= list.size()){
						isFinish = true;
					}else{
						isFinish = false;
					}
				}
				notifyDataSetChanged();
				// The no-data view follows the capped row count, not the raw list size.
				if(getCount() > 0) llNoData.setVisibility(View.GONE);
				else llNoData.setVisibility(View.VISIBLE);
			}
		}

		public int getCount() {
			// Stock shows every loaded row; other modes show the smaller of list size and count.
			// Example: 30 rows with count 12 shows 12, and with count 45 shows 30.
			return ENTER_TYPE == 3 ? list.size() : (list.size() < count ? list.size() : count);
		}

		public Detail getItem(int position) {
			// Returns null only while the list is empty, which onScroll checks before any rows
			// have arrived.
			return list == null || list.size() == 0 ? null :list.get(position);
		}

		/**
		 * Caches a row's child views on the recycled convertView, so findViewById runs only when a
		 * row is first inflated.
		 */
		class ViewHolder {
			private TextView tvMoneyHead,tvPayMore;
			private TextView tvTimeHead;
			private RelativeLayout rlHead;

			private ImageView ivPayState;
			/** 金额 */
			private TextView tvMoney;
			/** 时间 */
			private TextView tvTime;
			/** 商品名 */
			private TextView tvGoodsname;
			private TextView tvPayWay,tvNumber;
			/** 删除 */
			private Button btnDe;
			/** 底部分割线 */
			private TextView tvBelow;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// Rows are recycled, so every visible field below is set explicitly on each bind
			// rather than left over from the previous row.
			ViewHolder evh = null;
			if (convertView == null) {
				evh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_entering_detail, null);
				evh.rlHead = (RelativeLayout) convertView.findViewById(R.id.rl_item_enterdetail_head);
				evh.tvTimeHead = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_head_time);
				evh.tvMoneyHead = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_head_money);
				evh.ivPayState = (ImageView) convertView.findViewById(R.id.iv_item_enterdetail_paystate);
				evh.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_money);
				evh.tvTime = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_time);
				evh.tvGoodsname = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_goodaname);
				evh.tvPayWay = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_payway);
				evh.tvPayMore = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_more);
				evh.tvNumber = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_num);
				evh.btnDe = (Button) convertView
						.findViewById(R.id.btn_item_enteringdetail_delete);
				evh.tvBelow = (TextView) convertView.findViewById(R.id.tv_item_enterdetail_below);
				convertView.setTag(evh);
			} else {
				evh = (ViewHolder) convertView.getTag();
			}
			if(getCount() > 0){
				final Detail detail = list.get(position);
				// The bottom divider appears only under the last displayed row in enter or add
				// mode, never for stock.
				evh.tvBelow.setVisibility(position == getCount() - 1
						&& (isEnter || isAdd) && ENTER_TYPE != 3 ? View.VISIBLE : View.GONE);
				evh.tvMoney.setText("¥" + detail.getMoney());
				evh.tvTime.setText(detail.getTime());
				evh.tvGoodsname.setText(detail.getGoodsname());
				evh.tvNumber.setText("X" + detail.getNumber());
				if(ENTER_TYPE != 3){
					evh.tvTimeHead.setText(detail.getTimeAll());
					evh.tvMoneyHead.setText("总额：¥" + detail.getAmount());
					// Unpaid rows get a red delete button that closes the swipe and asks for
					// confirmation; paid rows remove the delete listener and show the pay way
					// except for purchases.
					switch (detail.getBillstatus()) {
						case 0:// 待付款
							evh.ivPayState.setImageResource(R.drawable.pay_no);
							evh.tvPayWay.setVisibility(View.GONE);
							evh.btnDe.setBackgroundColor(Color
									.parseColor("#ffff0000"));
							evh.btnDe.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									swipeListView.closeAnimate(position);
									onClickistener.delete(position);
								}
							});
							break;
						case 1:// 已付款
						case 2:// 已付款
							evh.btnDe.setOnClickListener(null);
							evh.btnDe.setBackgroundColor(context
									.getResources().getColor(
											R.color.major_light));
							evh.ivPayState.setImageResource(R.drawable.pay_ok);
							evh.tvPayWay.setVisibility(ENTER_TYPE == 1 ?
									View.GONE : View.VISIBLE);
					}
					evh.tvPayWay.setText(detail.getPayType());
					// Per-row group headers are hidden in day view and shown only on a row that
					// starts a group.
					evh.rlHead.setVisibility(DATA_TYPE == 1 ? View.GONE :
							(detail.getIsFirst() == 1 ? View.VISIBLE : View.GONE));
					evh.ivPayState.setVisibility(ENTER_TYPE == 1 ? View.GONE : View.VISIBLE);
					evh.tvPayMore.setVisibility(detail.getNumber() > 1 ? View.VISIBLE : View.GONE);
				}
				evh.tvMoney.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isQ is true when the goods name equals the quick-collect label; only a
						// tap on the money text reports the row.
						onClickistener.onItem(detail.getId(), detail.getBillstatus(), detail, "快收".equals(detail.getGoodsname()), position);
					}
				});
			}
			return convertView;
		}

	}

	public static interface OnClickistener {
		public void onItem(String goodsId, int payState,Detail item, boolean isQ, int position);

		public void delete(int position);
	}

	/**
	 * Keeps at most one swipe menu open: a tap on a row's front closes any open menu, and opening
	 * one first closes the others.
	 */
	class DetailSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			if(isOpenLvDetail){
				lvDetail.closeOpenedItems();
				isOpenLvDetail = false;
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {
			super.onStartOpen(position, action, right);
		}

		@Override
		public void onOpened(int position, boolean toRight) {
			super.onOpened(position, toRight);
			if(isOpenLvDetail){
				// closeOpenedItems receives the newly opened position when another menu was
				// already open.
				lvDetail.closeOpenedItems(position);
			}
			isOpenLvDetail = true;
		}
	}


	/**
	 * Created on first QQ share and reused afterwards.
	 */
	Tencent mTencent;
	/**
	 * Share outcomes from QQ are received here and ignored.
	 */
	BaseUiListener baseUiListener = new BaseUiListener();
	private class BaseUiListener implements IUiListener {
		@Override public void onComplete(Object arg0) { }
		@Override public void onCancel() {}
		@Override public void onError(UiError arg0) { }}
	/**
	 * Asks the server for a share link on a worker thread, then hands it to QQ or WeChat. Example:
	 * purchase mode on the week tab sends type 1 and time_type 2; quick, turnover and stock send
	 * 3, 4 and 5.
	 */
	private void share(final boolean isQQ, boolean Qzone){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String queryUrl = "https://www.retail-app.example/wsc/index.php/Vdj/AppUser/user_share/userid/"
						+ SharedPreferencesManager.getInstance(getActivity())
						.getUserId() + "/shop_id/" + shopid + "/type/" +
						(!isQuick ? (isEnter || isAdd ? (ENTER_TYPE == 3 ? 5 :ENTER_TYPE) : 4) : 3)
						+ "/time_type/" +
						DATA_TYPE;
				String response = Http.httpsGet(getActivity(),queryUrl);
				mLog.d("http", "response:" + response);
				// With no response the share fails silently, with no message to the user.
				if(response == null){
					return;
				}
				try {
					JSONObject result = new JSONObject(response);
					final String d = result.getString("data");
					switch (result.getInt("status")){
						case 0:
							getActivity().runOnUiThread(new Runnable() {
								@Override public void run() { mToast.showToast(getActivity(),d); }
							});
							break;
						case 1:
							// On status 1 the data field is itself a JSON string holding
							// share_url, start_time and end_time, so it is parsed a second time.
							JSONObject json = new JSONObject(d);
							String url = json.getString("share_url");
							if(isQQ){
								qqShare(Qzone, url, json.getString("start_time"),json.getString("end_time"));
							}else{
								wxShare(Qzone, url, json.getString("start_time"),json.getString("end_time"));
							}
							break;
						case 99:
							SharedPreferencesManager.getInstance(getActivity()).setShopIdNow(null);
							SharedPreferencesManager.getInstance(getActivity()).setShopNameNow(null);
							final String data = result.getString("data");
							getActivity().runOnUiThread(new Runnable() {
								@Override public void run() {
									mToast.showToast(getActivity(),data);
									getActivity().finish();
								}
							});
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 微信分享
	 */
	private void wxShare(boolean Qzone, String url, String startTime, String endTime) {
		// The application flag is set before the request so code outside this class can tell that
		// a WeChat share is in progress.
		VdjApplication.isWxShare = true;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = isQuick ? "微店加闪付记录" :
				(!isEnter && !isAdd ? "微店加营业额记录" : (ENTER_TYPE == 2 ? "微店加卖货记录" : (ENTER_TYPE == 3 ? "微店加库存记录" : "微店加进货记录")));
		// The description puts the start and end times on two lines, joined by the line_feed_
		// string resource.
		msg.description =  startTime + getResources().getString(R.string.line_feed_) +endTime;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_share);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Qzone true posts to the WeChat timeline; false sends to a chat.
		req.scene = Qzone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		VdjApplication.api.sendReq(req);
	}
	/**
	 * QQ分享
	 */
	private void qqShare(boolean Qzone, String url, String startTime, String endTime) {
		if(mTencent == null){
			mTencent = Tencent.createInstance(VdjApplication.QQ_APP_ID, getActivity());
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		if(Qzone){
			params.putInt("cflag", 1);
		}
		// The title follows the same mode order as wxShare: quick, turnover, sale, stock, then
		// purchase.
		params.putString("title",isQuick ? "微店加闪付记录" :
				(!isEnter && !isAdd ? "微店加营业额记录" : (ENTER_TYPE == 2 ? "微店加卖货记录" : (ENTER_TYPE == 3 ? "微店加库存记录" : "微店加进货记录" ))));
		params.putString("summary",startTime + getResources().getString(R.string.line_feed_) + endTime);
		params.putString("targetUrl", url);
		params.putString("imageUrl", "http://www.retail-app.example/wsc/download/logo.png");
		try {
			// If the package label cannot be read, appName is left out and the share still goes
			// ahead.
			PackageInfo pkg = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String appName = pkg.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
			params.putString("appName", appName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTencent.shareToQQ(getActivity(), params, baseUiListener);
	}

	/**
	 * 展示加载对话框
	 */
	private void reload() {
		try {
			// The dialog is created lazily after closeLoadingDialog drops it; any failure while
			// creating or showing it is printed and ignored.
			if (loadingDialog == null) {
				loadingDialog = Util.createLoadingDialog(getActivity());
			}
			if(loadingDialog != null && !loadingDialog.isShowing()){
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消加载对话框
	 */
	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Dropping the reference makes the next reload build a fresh dialog.
			loadingDialog = null;
		}
	}
	public interface CallBackDismiss{
		public void dismiss();
	}
	public interface CallBackAdd{
		public void add(int enterType);
	}
	public interface CallBackEdit{
		/**
		 * lackGoodsAmount and detail are both null when an unpaid row in enter mode is not a
		 * quick-collect row.
		 */
		public void edit(String goodsId ,String lackGoodsAmount,Detail detail);
	}
	public void initDatas(int enterType, boolean isEnter, boolean isQuick, boolean isAdd){
		// Reads the current shop id once; every later query, delete and share sends this value.
		shopid = SharedPreferencesManager.getInstance(getActivity()).getShopIdNow();
		ENTER_TYPE = enterType;
		this.isEnter = isEnter;
		this.isQuick = isQuick;
		this.isAdd = isAdd;
	}

}
