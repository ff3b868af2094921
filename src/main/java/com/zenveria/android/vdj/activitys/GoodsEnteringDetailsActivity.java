/*
 * Shows a paged, swipeable list of records for the current shop: purchases, sales, stock,
 * quick-collect or turnover, chosen by the intent extras. It also offers period tabs, deletion of
 * unpaid rows, detail screens, and sharing a summary to QQ or WeChat. queryData runs the request
 * on a worker thread and parses one page into Detail objects. It then posts them to the UI thread,
 * which appends them to the shared list only if queryGen still matches the value captured when the
 * request began. The adapter caps the visible rows at the current period's count, and notifychange
 * derives isFinish from that cap. isFinish, isQuery and success together gate the scroll
 * listener's next-page request. After a successful server delete, delete resets paging, bumps
 * queryGen and clears the list before loading page 1 again.
 */
package com.zenveria.android.vdj.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.activity.EditStockActivity;
import com.zenveria.android.vdj.activity.SearchA;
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
import com.zenveria.android.vdj.pad.CheckOutQuickPadActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsEnteringDetailsActivity extends ParentActivity {

	
	private SwipeListView lvDetail;
	private GoodsEnteringSlideListViewAdapter adapterEntering; //侧滑
	/**
	 * Selected period tab: 1 day, 2 week, 3 month, 4 quarter, 5 year, 6 all. It drives the tab
	 * highlight, the count and amount taken by setCount, the placeholder text and the share
	 * time_type. The list itself is always fetched with type 6.
	 */
	private int DATA_TYPE = 1;
	private TextView ivDay,ivWeek,ivMonth,ivYear,ivAll,ivQuarter;
	private TextView tvMonter;
	/**
	 * Record kind: 1 purchase, 2 sale, 3 stock, matching the titles in initViews. Quick mode
	 * forces it to 2, which selects the outtime fields and the sale delete endpoint.
	 */
	private int ENTER_TYPE;
	private LinearLayout llQuarter;
	private TextView tvAdd;
	private ImageView ivSearch;
	private LinearLayout viewParent;
	private SharePopupwindow popup;
	private HintPopupWindow hintPopupWindow;//删除弹框
	private Dialog loadingDialog = null;
	private TextView  tvHeadTime,tvHeadMoney;
	private RelativeLayout rlHead;
	private LinearLayout llNoData;
	private TextView tvTitle;
	/**
	 * Row cap for the selected period, copied from the matching per-period count by setCount. The
	 * adapter never shows more rows than this outside stock mode.
	 */
	private int count;
	private String amount;
	private String dayAmount;
	private String weekAmount;
	private String monthAmount;
	private String yearAmount;
	private int dayCount;
	private int weekCount;
	private int monthCount;
	private int yearCount;
	private int allCount;
	private String allAmount;
	private String seasonAmount;
	private int seasonCount;
	

	/**
	 * Rows loaded so far, across all pages. It is only appended to or cleared on the UI thread,
	 * inside runOnUiThread blocks.
	 */
	private List<Detail>list = new ArrayList<Detail>();
	/**
	 * Captured as gen when queryData starts and compared again inside its UI runnable. It is
	 * incremented only in delete's UI runnable, right before list.clear().
	 */
	private int queryGen = 0; //列表清空次数,旧请求结果不再添加
	boolean isOpenLvDetail = false; //判断是不是打开侧滑条目
	/**
	 * Current page number, starting at 1. The scroll listener advances it only when the previous
	 * request succeeded, so a failed page is requested again with the same number.
	 */
	private int p = 1;
	private int page_size = 30;
	private boolean success = true;//数据请求状态,失败不添加页码
	private boolean isQuery = true;  //是否有一次查询完成
	/**
	 * Set by notifychange when the list holds at least count rows, or by the stock query when p
	 * reaches totalPages.
	 */
	private boolean isFinish = false; //数据是否查询完了
	private boolean isEnter; //是否是进货和业务加进货(判断是不是跳转进货表)
	private boolean isQuick ; //判断是不是快收
	private boolean isAdd;  //是不是厂家销售加进货
	String shopid;   //当前店铺id
	
	// 腾讯开放平台（对应QQ和QQ空间）的参数
	Tencent mTencent;// qq分享的tencent
	/**
	 * Passed to shareToQQ; all of its callbacks are empty, so QQ share outcomes are ignored.
	 */
	BaseUiListener baseUiListener = new BaseUiListener();
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,R.anim.out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsentering_detail);
		
		// The shop id captured here is compared in onResume and sent with every request this
		// screen makes.
		shopid = SharedPreferencesManager.getInstance(
				getApplicationContext()).getShopIdNow();
			
		// Missing extras default to purchase kind, day tab, isEnter true, isQuick false and isAdd
		// false.
		ENTER_TYPE = getIntent().getIntExtra("type", 1);
		DATA_TYPE = getIntent().getIntExtra("datatype", 1);
		isEnter = getIntent().getBooleanExtra("isEnter", true);
		isQuick = getIntent().getBooleanExtra("isQuick", false);
		isAdd = getIntent().getBooleanExtra("isAdd", false);
		
		// Order matters: initViews assigns ivQuarter, llQuarter, tvAdd and ivSearch, which
		// clearTabView and initListeners dereference. The first query requests period type 6, and
		// the tabs later slice the result locally.
		initViews();
		clearTabView(); 
		initListeners();
		queryData(6,p,page_size); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the stored current shop no longer equals the one captured at creation, the screen
		// closes so one shop's records are not shown under another.
		if(!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)){
			finish();
			return;
		}
		
		MobclickAgent.onPageStart("查看记录");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查看记录");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reports result 100 with the "back" flag, the same result the
		// on-screen back button sends.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(100,new Intent().putExtra("back", true));
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initListeners(){
		findViewById(R.id.iv_goodsdetail_back).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setResult(100,new Intent().putExtra("back", true));
						finish();
						overridePendingTransition(0,R.anim.out_right);
					}
				});
		
		ivSearch.setOnClickListener(new View.OnClickListener() {    //进去搜索页面
			
			@Override
			public void onClick(View v) {
				// SearchA receives the record kind shifted down by one, so a purchase list (1)
				// opens search with type 0.
				startActivity(new Intent(GoodsEnteringDetailsActivity.this, SearchA.class)
				.putExtra("isOne", true)
						.putExtra("type", ENTER_TYPE-1));
				overridePendingTransition(R.anim.in_right, 0);
			}
		});
		
		// Each tab passes the period code that setCount, clearTabView and getTvMonterDataNo switch
		// on.
		findViewById(R.id.ll_goodsdetail_tab_day).setOnClickListener(
				new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						changeDayType(1);
					}
				});
		findViewById(R.id.ll_goodsdetail_tab_week).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeDayType(2);
					}
				});
		findViewById(R.id.ll_goodsdetail_tab_month).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeDayType(3);
					}
				});
		llQuarter.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeDayType(4);
					}
				});
		findViewById(R.id.ll_goodsdetail_tab_year).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeDayType(5);
					}
				});
		findViewById(R.id.ll_goodsdetail_tab_all).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeDayType(6);
					}
				});
		
		// Quick mode opens the quick checkout screen, and non-isEnter mode opens the scan screen
		// with the record kind. Otherwise the caller is told via result 100 and the "add" flag.
		// The screen finishes in every case.
		tvAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isQuick){
							startActivity(new Intent(GoodsEnteringDetailsActivity.this,CheckOutQuickPadActivity.class));
							overridePendingTransition(R.anim.in_right, 0);
						}else if(!isEnter){
							startActivity(new Intent(GoodsEnteringDetailsActivity.this,GoodsEnteringZXingActivity.class)
							.putExtra("type",ENTER_TYPE));
							overridePendingTransition(R.anim.in_right, 0);
						}else{  //进货
							setResult(100,new Intent().putExtra("add", true));
						}
						finish();
						overridePendingTransition(0,R.anim.out_right);
					}
				});
		findViewById(R.id.iv_goodsdetail_share).setOnClickListener(
				new View.OnClickListener() {    //分享
					@Override
					public void onClick(View v) {
						popup.showAtLocation(viewParent,
								Gravity.BOTTOM, 0, 0);
					}
				});
		
	}
	
	/**
	 * No request is made here: the counts and amounts come from the last successful queryData. For
	 * example, with 30 rows loaded, the week tab with weekCount 12 shows 12 rows and isFinish
	 * becomes true. Switching to the all tab with allCount 80 shows 30 rows and clears isFinish,
	 * so scrolling can fetch more.
	 */
	private void changeDayType(int dayType){ //改变查询期限
		this.DATA_TYPE = dayType;
		clearTabView();
		
		setCount();
		// An empty or zero amount shows the period-specific placeholder instead of a price.
		tvMonter.setText(Util.isEmpty(amount)||Double.parseDouble(amount)==0? getTvMonterDataNo():  "¥"+amount);
		adapterEntering.notifychange(); 
	}
	
	/**
	 * Maps DATA_TYPE to its count and amount; an unknown code keeps the previous values.
	 */
	private void setCount(){
		switch (DATA_TYPE) {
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
		default:
			break;
		}
		
		// The sticky header is hidden on the day tab even when it has rows, and on any tab with no
		// rows.
		if(DATA_TYPE!=1&&count > 0){
			if(rlHead.getVisibility()==View.GONE)
				rlHead.setVisibility(View.VISIBLE);
		}else {
			if(rlHead.getVisibility()==View.VISIBLE)
				rlHead.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 30: 
			Bundle bundle = data.getExtras();
			Detail newDetail = (Detail)bundle.get("stockDetail");
			int position = bundle.getInt("position");
			Detail detail= list.get(position);
			detail.setInprice(newDetail.getInprice());
			detail.setNnum(newDetail.getNnum());
			detail.setMoney(newDetail.getMoney());
			adapterEntering.notifychange();
			PurchaseTopthreeStock.getInstance().setStockTopthreeList(null);
			PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
			break;
		}
	}
	
	
	private void initViews(){
		llNoData = (LinearLayout)findViewById(R.id.ll_enterdetail_nodata);
		ivSearch = (ImageView)findViewById(R.id.iv_goodsdetail_search);
		tvAdd = (TextView)findViewById(R.id.tv_goodsdetail_add);
		rlHead = (RelativeLayout)findViewById(R.id.rl_enterdetail_head);
		tvHeadTime = (TextView)findViewById(R.id.tv_enterdetail_head_time);
		tvHeadMoney = (TextView)findViewById(R.id.tv_enterdetail_head_money);
		tvTitle = (TextView)findViewById(R.id.tv_goodsdetail_title);
		
		ivDay = (TextView)findViewById(R.id.iv_goodsdetail_tab_day);
		ivWeek = (TextView)findViewById(R.id.iv_goodsdetail_tab_week);
		ivMonth = (TextView)findViewById(R.id.iv_goodsdetail_tab_month);
		ivYear = (TextView)findViewById(R.id.iv_goodsdetail_tab_year);
		ivAll = (TextView)findViewById(R.id.iv_goodsdetail_tab_all);
		
		tvMonter = (TextView)findViewById(R.id.tv_goodsdetail_title_monter);
		TextView tvAmount = (TextView)findViewById(R.id.tv_goodsdetail_title_amount);
		
		// Quick mode hides search and forces ENTER_TYPE to 2, whatever the "type" extra said.
		if(isQuick){
			tvTitle.setText("快收记录");
			tvAmount.setText("总快收金额");
			ivSearch.setVisibility(View.GONE);
			ENTER_TYPE = 2;
		}else if (isEnter||isAdd) {
			switch (ENTER_TYPE) {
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
			default:
				break;
			}
		}else {
			tvTitle.setText("营业额记录");
			tvAmount.setText("总营业额");
		}
		
		
		lvDetail = (SwipeListView)findViewById(R.id.lv_goodsdetail);
		// Stock rows open the stock editor for result 29. Unpaid rows (payState 0) start the
		// payment flow and close this screen. Paid rows open GoodsDetailActivity only outside
		// quick mode, and only when isEnter is set or the row is not a quick-collect row.
		adapterEntering = new GoodsEnteringSlideListViewAdapter(GoodsEnteringDetailsActivity.this,
				lvDetail, new OnClickistener() {
					
					@Override
					public void onItem(String goodsId, int payState,Detail detail,boolean isQ,int position) {
						mLog.d("http", "onItem   goodsId:"+goodsId+",payState:"+payState);
						if (ENTER_TYPE == 3) {  //库存:编辑进货信息
							
							Intent intent = new Intent();
							intent.setClass(GoodsEnteringDetailsActivity.this, EditStockActivity.class);
							intent.putExtra("stockDetail", detail);
							intent.putExtra("position", position);
							startActivityForResult(intent,29);
							overridePendingTransition(R.anim.in_right, 0);
							
						}else {
							if (payState==0) {       //欠款
								if(isQuick){   //快收
									startActivity(new Intent(GoodsEnteringDetailsActivity.this, CheckOutQuickPadActivity.class)
											.putExtra("goodsId", goodsId)
											.putExtra("amount", detail.getMoney())
											.putExtra("detail", detail));
									overridePendingTransition(R.anim.in_right, 0);
								}else if(isEnter){
									// In isEnter mode the unpaid bill id goes back to the caller
									// through result 100, and the finish below closes the screen.
									setResult(100,new Intent().putExtra("goodsId", goodsId));
								}else if (isQ) {
									startActivity(new Intent(GoodsEnteringDetailsActivity.this, CheckOutQuickPadActivity.class)
											.putExtra("goodsId", goodsId)
											.putExtra("amount", detail.getMoney())
											.putExtra("detail", detail));
								overridePendingTransition(R.anim.in_right, 0);
								}else {
									startActivity(new Intent(GoodsEnteringDetailsActivity.this, GoodsEnteringZXingActivity.class)
											.putExtra("goodsId", goodsId)
											.putExtra("type",ENTER_TYPE));
									overridePendingTransition(R.anim.in_right, 0);
								}
								finish();
								overridePendingTransition(0,R.anim.out_right);
								
							}else if(!isQuick){
								if(isEnter||!isEnter&&!isQ){
								startActivity(new Intent(GoodsEnteringDetailsActivity.this, GoodsDetailActivity.class)
									.putExtra("goodsId", goodsId)
									.putExtra("enterType", ENTER_TYPE));
								overridePendingTransition(R.anim.in_right, 0);
								}
							}
							
						}
					}
					
					@Override
					public void delete(int position) {    //删除
						showHint(position);
					}
				});
		lvDetail.setAdapter(adapterEntering);
		lvDetail.setSwipeListViewListener(new DetailSwipeListViewListener());
		
		// The left offset is the screen width less 60dp; on a 1080px screen at density 3 that is
		// 1080 - 180 = 900px.
		int w = getResources().getDisplayMetrics().widthPixels;
		float left = w-Util.dip2px(getApplicationContext(), 60);
		lvDetail.setOffsetLeft(left);
		lvDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// A page is requested only when the list is not at the top, loading is not
				// finished, the last row is visible and no query is in flight. The zero check
				// keeps a list that fits on one screen from paging. isQuery is cleared
				// synchronously in queryData, so the repeated onScroll calls cannot start
				// duplicate requests.
				if (firstVisibleItem!=0&&!isFinish&&firstVisibleItem+visibleItemCount==totalItemCount&&isQuery) {
					if (success) 
						p++;
					queryData(6,p,page_size);
				}
				// Any scroll closes an opened swipe row.
				if (isOpenLvDetail) {
					lvDetail.closeOpenedItems();
					isOpenLvDetail = false;
				}
				
				// When the top visible row starts a group (is_first 1), its date and group total
				// are copied into the sticky header. getItem returns null for an empty list, so
				// this does not throw before the first page arrives.
				Detail detail = adapterEntering.getItem(firstVisibleItem);
				if (detail!=null&&detail.getIsFirst()==1) {
					if(rlHead.getVisibility()==View.VISIBLE){
						tvHeadTime.setText(detail.getTimeAll());
						tvHeadMoney.setText("总额：" + "¥" + detail.getAmount());
					}
				}
			}
		});
		
		viewParent = (LinearLayout)findViewById(R.id.layout_goodsdetail);
		// Callback mapping for share(isQQ, Qzone): qqkj posts to Qzone, qq to a QQ chat, group to
		// the WeChat timeline and friend to a WeChat chat.
		popup = new SharePopupwindow(this,true);
		popup.setOutsideTouchable(true);
		popup.setCallBack(new SharePopupwindow.CallBack() {
			
			@Override
			public void qqkj() {
				share(true,true);
			}
			
			@Override
			public void qq() {
				share(true,false);
			}
			
			@Override
			public void group() {
				share(false,true);
			}
			
			@Override
			public void friend() {
				share(false,false);
			}
			
			@Override
			public void dismiss() {
			}
		});
		
		// These are assigned after the adapter setup but still before onCreate calls clearTabView
		// and initListeners, which use them.
		ivQuarter = (TextView)findViewById(R.id.iv_goodsdetail_tab_quarter);
		llQuarter = (LinearLayout)findViewById(R.id.ll_goodsdetail_tab_quarter);
		
		// The quarter tab is shown only when neither isEnter nor isAdd is set. queryData reads the
		// season fields under the matching condition.
		if (!isEnter&&!isAdd) { 
			tvAdd.setVisibility(View.GONE);
			llQuarter.setVisibility(View.VISIBLE);
		}
		// Stock mode has no period tabs and no add button.
		if(ENTER_TYPE==3){   //库存只显示全部
			findViewById(R.id.ll_goodsdetail_tab).setVisibility(View.GONE); 
			tvAdd.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * The popup is created once and reused. Its callback is replaced on every call, so confirming
	 * deletes the row at this call's position, using that row's id.
	 */
	private void showHint(final int position) {   //删除确认弹框
		
		if (null==hintPopupWindow) {
			hintPopupWindow = new HintPopupWindow(this,"是否删除本条记录？","取消","确定");
		}
		hintPopupWindow.setCallBack(new HintPopupWindow.CallBack() {
			
			@Override
			public void ok() {
				delete(list.get(position).getId(),position);
			}
			
			@Override
			public void cancel() {
				
			}
		});
		hintPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Hides every tab indicator and then shows the one for DATA_TYPE; an unknown code leaves them
	 * all hidden.
	 */
	private void clearTabView(){
		ivDay.setVisibility(View.INVISIBLE);
		ivWeek.setVisibility(View.INVISIBLE);
		ivMonth.setVisibility(View.INVISIBLE);
		ivQuarter.setVisibility(View.INVISIBLE);
		ivYear.setVisibility(View.INVISIBLE);
		ivAll.setVisibility(View.INVISIBLE);
		
		switch (DATA_TYPE) {
		case 1:
			ivDay.setVisibility(View.VISIBLE);
			break;
		case 2:
			ivWeek.setVisibility(View.VISIBLE);
			break;
		case 3:
			ivMonth.setVisibility(View.VISIBLE);
			break;
		case 4:
			ivQuarter.setVisibility(View.VISIBLE);
			break;
		case 5:
			ivYear.setVisibility(View.VISIBLE);
			break;
		case 6:
			ivAll.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Holds no data of its own: it reads the activity's list, count, ENTER_TYPE and DATA_TYPE
	 * directly.
	 */
	private class GoodsEnteringSlideListViewAdapter extends BaseAdapter {
		OnClickistener onClickistener;
		Context context;
		SwipeListView swipeListView;

		public GoodsEnteringSlideListViewAdapter(Context context,SwipeListView swipeListView, OnClickistener onClickistener) {
			mInflater = LayoutInflater.from(context);
			this.onClickistener = onClickistener;
			this.context = context;
			this.swipeListView = swipeListView;
		}
		/**
		 * For example, with count 45 and 30 rows loaded, isFinish is false; after page two brings
		 * the list to 60 rows, it becomes true. Stock mode leaves isFinish to the totalPages check
		 * in queryData. The empty view is toggled from the clamped row count.
		 */
		public void notifychange(){
			if (list!=null){
				mLog.d("http", "list.size():"+list.size()+",count:"+count);
				if(ENTER_TYPE!=3){
					if (count<=list.size()) {
						isFinish = true;
					}else {
						isFinish = false;
					}
				}
				
				notifyDataSetChanged();
				if (getCount() > 0) 
					llNoData.setVisibility(View.GONE);
				else
					llNoData.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public int getCount() {
			if (ENTER_TYPE == 3)  //库存无分页功能
				return list.size();
			
			// Outside stock mode, rows are capped at the period count: 60 loaded rows with count
			// 45 gives 45 rows.
			return list.size()<count?list.size():count;
		}

		@Override
		public Detail getItem(int position) {
			if (list == null || list.size() == 0) 
				return null;

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater mInflater = null;
	
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder h;
			if (v == null) {
				h = new ViewHolder();
				v = mInflater.inflate(R.layout.item_entering_detail, null);
				h.rlHead = (RelativeLayout)v.findViewById(R.id.rl_item_enterdetail_head);
				h.tvTimeHead = (TextView) v.findViewById(R.id.tv_item_enterdetail_head_time);
				h.tvMoneyHead = (TextView) v.findViewById(R.id.tv_item_enterdetail_head_money);
				h.ivPayState = (ImageView) v.findViewById(R.id.iv_item_enterdetail_paystate);
				h.tvMoney = (TextView) v.findViewById(R.id.tv_item_enterdetail_money);
				h.tvTime = (TextView) v.findViewById(R.id.tv_item_enterdetail_time);
				h.tvGoodsname = (TextView) v.findViewById(R.id.tv_item_enterdetail_goodaname);
				h.tvPayWay = (TextView) v.findViewById(R.id.tv_item_enterdetail_payway);
				h.tvPayMore = (TextView) v.findViewById(R.id.tv_item_enterdetail_more);
				h.tvNumber = (TextView) v.findViewById(R.id.tv_item_enterdetail_num);
				h.btnDe = (Button) v.findViewById(R.id.btn_item_enteringdetail_delete);
				h.tvBelow = (TextView) v.findViewById(R.id.tv_item_enterdetail_below);
				v.setTag(h);
			} else {
				h = (ViewHolder) v.getTag();
			}

			// Rows are filled only when there is something to show; otherwise the inflated view is
			// returned blank.
			if (getCount() > 0) { 
				final Detail detail = list.get(position);
				
				if (ENTER_TYPE != 3) {   //非库存、支付状态和支付类型
					h.tvTimeHead.setText(detail.getTimeAll());
					h.tvMoneyHead.setText("总额：" + "¥" + detail.getAmount());
					
					// Unpaid bills (0) get a red delete button that works. Paid bills (1 or 2) get
					// the delete listener removed and a muted colour, so they cannot be deleted.
					switch (detail.getBillstatus()) {
					case 0:  
						h.ivPayState.setImageResource(R.drawable.pay_no);
						h.tvPayWay.setVisibility(View.GONE);
						h.btnDe.setBackgroundColor(Color.parseColor("#ffff0000"));
						h.btnDe.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The row is closed before the delete callback shows the
								// confirmation popup.
								swipeListView.closeAnimate(position);
								onClickistener.delete(position);
							}
						});
						break;
					case 1:
					case 2:
						h.btnDe.setOnClickListener(null);
						h.btnDe.setBackgroundColor(context.getResources().getColor(R.color.major_light));
						h.ivPayState.setImageResource(R.drawable.pay_ok);
						h.tvPayWay.setVisibility(ENTER_TYPE == 1?View.GONE:View.VISIBLE);
						break;
					default:
						break;
					}
					h.tvPayWay.setText(detail.getPayType());
					// A row's inline group header is shown only on the first row of a group, and
					// never on the day tab.
					h.rlHead.setVisibility(DATA_TYPE==1?View.GONE:(detail.getIsFirst()==1?View.VISIBLE:View.GONE));
					h.ivPayState.setVisibility(ENTER_TYPE == 1?View.GONE:View.VISIBLE);
					h.tvPayMore.setVisibility(detail.getNumber()>1?View.VISIBLE:View.GONE);
				}
				// Shown only on the last visible row of isEnter or isAdd lists, and never in stock
				// mode.
				h.tvBelow.setVisibility((position==getCount()-1&&(isEnter||isAdd)&&ENTER_TYPE != 3)?View.VISIBLE:View.GONE); //列表底部提示语
				h.tvMoney.setText("¥" + detail.getMoney());
				h.tvTime.setText(detail.getTime());
				h.tvGoodsname.setText(detail.getGoodsname());
				// Stock rows show the stored quantity; other rows show the server's detail_num.
				h.tvNumber.setText("X" + (ENTER_TYPE == 3 ? detail.getNnum() : detail.getNumber()));
				h.tvMoney.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isQ is true when the goods name equals the quick-collect label, which
						// changes how onItem routes unpaid and paid rows.
						onClickistener.onItem(detail.getId(),detail.getBillstatus(),detail,"快收".equals(detail.getGoodsname()),position); 
					}
				});
				
			}

			return v;
		}

		class ViewHolder { //侧滑
			private RelativeLayout rlHead;
			private TextView tvTimeHead, tvMoneyHead, tvMoney, tvTime,tvGoodsname,
					tvPayWay,tvPayMore,tvNumber,tvBelow;
			private ImageView ivPayState;
			private Button btnDe;
		}
	}
	
	/**
	 * Row callbacks from the adapter back to the activity; its one implementation is in initViews.
	 */
	public interface OnClickistener {
		/** 查看详情  isQ:是不是快收*/
		void onItem(String goodsId,int payState,Detail detail,boolean isQ,int position);
		/** 删除 */
		void delete(int position);
	}

	/**
	 * 日记总账查询 type:1->日 2->周 3->月 4->季 5->年 6->全部
	 */
	private void queryData(final int type,final int p,final int page_size) { 

		mLog.d("http", "queryData type:"+type+",p:"+p+",page_size:"+page_size);
		// The generation is captured before the thread starts, so a list.clear() in delete can
		// invalidate this request's results.
		final int gen = queryGen;
		
		// Cleared before the thread starts, so the scroll listener sees a query in flight right
		// away. reload shows the loading dialog on the calling thread.
		isQuery = false;
		reload();
		new Thread() {
			public void run() {
				try {
					
					// The stock path uses DataService.queryStore and decides isFinish from
					// totalPages: p 2 with totalPages 2 finishes loading. It returns early,
					// skipping the URL-based path below.
					if (ENTER_TYPE == 3) {//  3->库存查询	
						
						String response = DataService.queryStore(
								GoodsEnteringDetailsActivity.this, null, SharedPreferencesManager
										.getInstance(getApplicationContext())
										.getUserId(), p, page_size, 1,shopid);
						
						mLog.d("http", "------   response:"+response);
						
						// A null response marks the request failed, so the next scroll retries the
						// same page.
						if(response == null){
							success = false;
						}else {
							try {
								JSONObject result = new JSONObject(response);
								switch (result.getInt("status")) {   
								case 1:
									final String money = result.getString("all_amount"); 
									int t = result.getInt("totalPages");
									mLog.d("http", "totalPages:"+t+",p:"+p);
									if (p>=t) {
										isFinish = true;
									}
									
									JSONArray dataArray = result.getJSONArray("data");
									mLog.d("http", "length:"+dataArray.length());
									final List<Detail> pageList = new ArrayList<Detail>();
									for (int i = 0; i < dataArray.length(); i++) {
										
										JSONObject dataObject = dataArray.getJSONObject(i);
										Detail detail = new Detail();
										detail.setGoodsname(dataObject.getString("goodsname"));
										detail.setId(dataObject.getString("id"));
										detail.setNnum(dataObject.getString("storenum"));
										detail.setInprice(dataObject.getString("inprice"));
										detail.setTime(dataObject.getString("ts")); 
										detail.setMoney(dataObject.getString("amount"));
										pageList.add(detail);
									}
									success = true;
									
									// The list is changed only here on the UI thread, and only if
									// no clear happened since this request began.
									runOnUiThread(new Runnable() {	
										public void run() {
											if (gen != queryGen)
												return;
											list.addAll(pageList);
											tvMonter.setText(Util.isEmpty(money)||Double.parseDouble(money)==0? getTvMonterDataNo(): "¥"+money);
											adapterEntering.notifychange();
										}
									});
									
									break;
								case 0:
									final String data = result.getString("data");
									runOnUiThread(new Runnable() {
										public void run() {
											mToast.showToast(getApplicationContext(), data);
											tvMonter.setText("暂无记录");
											adapterEntering.notifychange(); 
										}
									});
									success = false;
									break;
								// Status 99 shows the server message and closes the screen.
								case 99:
									final String  d = result.getString("data");
									runOnUiThread(new Runnable() {
										public void run() {
											mToast.showToast(getApplicationContext(), d);
											finish();
										}
									});
									break;
								}
								
							} catch (JSONException e) {
								success = false;
								e.printStackTrace();
							}
						}
						// Reset on both the success and the failure paths of the stock query, so
						// paging is never left blocked.
						isQuery = true;
						closeLoadingDialog();
						return;
					}
					
					// Quick mode uses sale_query with sale_type 1, and turnover uses sale_query
					// with sale_type 2. Otherwise purchase_query is used for kind 1 and
					// sale_query, without sale_type, for the rest. Every variant passes user id,
					// shop id, period type, page and page size as path segments.
					String url;
					if(isQuick){  // 查看快收
						url = "https://shop.example/wsc/index.php/Shop/AppSale/sale_query"+
								"/userid/"+
								SharedPreferencesManager.getInstance(getApplicationContext()).getUserId()+
								"/shop_id/"+shopid+
								"/type/"+type+"/p/"+p+"/page_size/"+page_size+
								"/sale_type/"+1;
						
					}else if(!isEnter&&!isAdd){   //查看营业额
						  url = "https://shop.example/wsc/index.php/Shop/AppSale/sale_query"+
								"/userid/"+
								SharedPreferencesManager.getInstance(getApplicationContext()).getUserId()+
								"/shop_id/"+shopid+
								"/type/"+type+"/p/"+p+"/page_size/"+page_size+
								"/sale_type/"+2;
					}else {
						 url = (ENTER_TYPE==1?"https://shop.example/wsc/index.php/Shop/AppPurchase/purchase_query":"https://shop.example/wsc/index.php/Shop/AppSale/sale_query")+
						 		"/userid/"+
									SharedPreferencesManager.getInstance(getApplicationContext()).getUserId()+
									"/shop_id/"+shopid+
									"/type/"+type+"/p/"+p+"/page_size/"+page_size;
					}
					
					mLog.w("http", "url:"+url);
					String response = Http.httpsGet(GoodsEnteringDetailsActivity.this, url);
					mLog.d("http", "response:"+response);
					if (response != null) {
						JSONObject resJO = new JSONObject(response);
						
						if (resJO.getInt("status") == 1) {  //成功
							resJO = resJO.getJSONObject("data");
							
							// The per-period counts and amounts are stored on the worker thread
							// before the UI runnable is posted, and setCount reads them there.
							// Season values are read only in quick or turnover mode; otherwise
							// they stay unset.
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
							
							if(isQuick||!isEnter&&!isAdd){
								seasonAmount = resJO.getString("season_amount");
								seasonCount = resJO.getInt("season_count");
							}
							
							JSONArray resJA = resJO.getJSONArray("detail");
							final List<Detail> pageList = new ArrayList<Detail>();
							for (int i = 0; i < resJA.length(); i++) {
								resJO = resJA.getJSONObject(i);
								Detail detail = new Detail();
								
								detail.setId(resJO.getString("id"));
								detail.setMoney(resJO.getString("amount"));
								detail.setBillstatus(resJO.getInt("billstatus")); 
								// Sale records (kind 2) use the outtime fields, and other kinds
								// use intime.
								detail.setTimeAll(resJO.getString(ENTER_TYPE==2?"outtime":"intime"));
								detail.setIsFirst(resJO.getInt("is_first"));
								detail.setGoodsname(resJO.getString("goods_name"));
								detail.setAmount(resJO.getString("day_amount"));
								detail.setPayType(resJO.getString("pay_type"));
								detail.setNumber(resJO.getInt("detail_num"));
								detail.setTime(resJO.getString(ENTER_TYPE==2?"outtime_1":"intime_1"));
								pageList.add(detail);
							}
							
							runOnUiThread(new Runnable() {
								public void run() {
									if (gen != queryGen)
										return;
									// Appends the page and recomputes count and amount for the
									// selected tab. On page 1 it also fills the sticky header from
									// the first row.
									list.addAll(pageList);
									setCount();
									tvMonter.setText(Util.isEmpty(amount)||Double.parseDouble(amount)==0?getTvMonterDataNo():  "¥"+amount);
									adapterEntering.notifychange(); 
									Detail detail = list.isEmpty() ? null : list.get(0);
									if (detail!=null&&p==1) {
										tvHeadTime.setText(detail.getTimeAll());
										tvHeadMoney.setText("总额：" + "¥" + detail.getAmount());
									}
								}
							});
							
							success = true;

						} else if (resJO.getInt("status") == 99) { 
							SharedPreferencesManager.getInstance(
									getApplicationContext()).setShopIdNow(null);
							SharedPreferencesManager.getInstance(
									getApplicationContext()).setShopNameNow(null);
								
							final String d = resJO.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(getApplicationContext(), d);
									finish();
								}
							});
							
						}else {  //失败
							final String data = resJO.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(getApplicationContext(), data);
									tvMonter.setText("暂无记录");
									adapterEntering.notifychange(); //空值提示
								}
							});
						}
					}else {
						success = false;
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				// Runs after success, failure and exceptions alike, so the scroll listener can
				// request again.
				isQuery = true;
				closeLoadingDialog();
			}
		}.start();
	}
	

	/**
	 * Builds the empty-state text from a period prefix and a mode suffix: month tab with purchase
	 * kind in isEnter mode gives "本月暂无进货额". Stock kind replaces the whole string.
	 */
	private String getTvMonterDataNo(){
		String str="";
		switch (DATA_TYPE) {
		case 1:
			str+="今日暂无";
			break;
		case 2:
			str+="本周暂无";
			break;
		case 3:
			str+="本月暂无";
			break;
		case 4:
			str+="本季暂无";
			break;
		case 5:
			str+="本年暂无";
			break;
		default:
			str+="暂无";
			break;
		}
		
		if (isQuick) {
			str+="快收金额";
		}else if (isEnter||isAdd) {
			switch (ENTER_TYPE) {
			case 1:
				str+="进货额";
				break;
			case 2:
				str+="销售额";
				break;
			case 3:
				str="暂无库存额";
				break;
			}
		}else {
			str+="营业额";
		}
		return str;
	}

	/** 删除 */
	private void delete(final String saleid,int position) {
		reload();
		new Thread() {
			public void run() {
				try {
					String response = null;
					switch (ENTER_TYPE) {
					case 1:
						response =DataService.deletePurchase(
							GoodsEnteringDetailsActivity.this,
							"1",
							saleid,
							null,
							SharedPreferencesManager.getInstance(
									getApplicationContext()).getUserId(),shopid);
						break;
						
					default:
						response = DataService.deleteSale(
								GoodsEnteringDetailsActivity.this,
								"1",
								saleid,
								null,
								SharedPreferencesManager.getInstance(
										getApplicationContext()).getUserId(),shopid);
						break;
					}
					
					
					closeLoadingDialog();
					mLog.d("http", "------   response:"+response);
					if (response==null){
						success = false;
					}else {
						JSONObject result = new JSONObject(response);
						switch (result.getInt("status")) {
						case 1:
							// Paging state is reset on the worker thread. The clear and reload are
							// posted together, so a page still in flight is discarded by the
							// queryGen check.
							p=1;
							page_size = 30;
							success = true;
							isQuery = true;
							isFinish = false;
							// The list is on screen and queryData opens its loading dialog, so both
							// run on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									queryGen++;
									list.clear();
									queryData(6, p, page_size);
								}
							});
							
							break;
						case 0:
							final String data = result.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(getApplicationContext(), data);
								}
							});
							break;
						case 99:
							final String  d = result.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(getApplicationContext(), d);
									finish();
								}
							});
							break;
						}
					}
				} catch (Exception e) {
					closeLoadingDialog();
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Tapping a row's front view closes any opened row, and opening a row first closes others if
	 * one was already open.
	 */
	class DetailSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			if (isOpenLvDetail) {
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
			if (isOpenLvDetail) {
				// Another row was already open, so open rows are closed through the position
				// overload before this one is marked open.
				lvDetail.closeOpenedItems(position);
			}
			isOpenLvDetail = true;
		}
	}
	
	/**
	 * Creates the dialog on first use and shows it if it is hidden; failures while creating or
	 * showing it are only logged. It is called from onCreate, the scroll listener, the delete
	 * confirmation and posted runnables.
	 */
	private void reload(){
		try {
			if(loadingDialog==null)
				loadingDialog = Util.createLoadingDialog(this);
			if(loadingDialog!=null&&!loadingDialog.isShowing())
				loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reference is dropped after dismissal, so the next reload builds a new dialog.
	 */
	private void closeLoadingDialog(){
		if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Share type codes: quick mode 3; isEnter or isAdd gives 5 for stock, otherwise the kind (1 or
	 * 2); all other cases give 4. The selected tab is sent as time_type. On status 1, the data
	 * string is itself JSON holding share_url, start_time and end_time. It is handed to the QQ or
	 * WeChat builder on this worker thread. A null response ends silently.
	 */
	private void share(final boolean isQQ,final boolean Qzone){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = Http.httpsGet(GoodsEnteringDetailsActivity.this, 
						"https://shop.example/wsc/index.php/Shop/AppUser/user_share"+
						"/userid/"+
						SharedPreferencesManager.getInstance(getApplicationContext()).getUserId()+
						"/shop_id/"+shopid+
						"/type/"+
						(isQuick?3:(isEnter||isAdd?(ENTER_TYPE==3?5:ENTER_TYPE):4))+
						"/time_type/"+DATA_TYPE);
				mLog.d("http", "response:"+response);
				if (response == null) {
					return;
				}
				
				try {
					
					JSONObject result = new JSONObject(response);
					final String d= result.getString("data");
					switch (result.getInt("status")) {
					case 1:
						JSONObject json = new JSONObject(d);
						String url = json.getString("share_url");
						
						if (isQQ) {
							qqShare(Qzone, url,json.getString("start_time"),json.getString("end_time"));
						} else {
							wxShare(Qzone,url, json.getString("start_time"),json.getString("end_time"));
						}
						
						break;
					case 0:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mToast.showToast(GoodsEnteringDetailsActivity.this, d);
							}
						});
						break;
					case 99:
						SharedPreferencesManager.getInstance(
								getApplicationContext()).setShopIdNow(null);
						SharedPreferencesManager.getInstance(
								getApplicationContext()).setShopNameNow(null);
							
						final String data = result.getString("data");
						runOnUiThread(new Runnable() {
							public void run() {
								mToast.showToast(getApplicationContext(), data);
								finish();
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
	 * Sets the application's isWxShare flag, then sends a webpage message. Its title depends on
	 * the mode, its description is the start and end time separated by the line_feed_ string, and
	 * its thumbnail is the app_share image. The current time in milliseconds is the transaction
	 * id. Qzone true targets the timeline, and false a chat.
	 */
	private void wxShare(final boolean Qzone, final String url,String startTime,String endTime) {

		VdjApplication.isWxShare = true;
		final String webUrl = url;
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		String title = isQuick?"微店加闪付记录":(!isEnter&&!isAdd?"微店加营业额记录":(ENTER_TYPE==2?"微店加卖货记录":(ENTER_TYPE == 3?"微店加库存记录":"微店加进货记录")));
		
		msg.title = title;
		msg.description = startTime + getString(R.string.line_feed_)+ endTime;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_share);
		msg.setThumbImage(thumb);
		String transaction = String.valueOf(System.currentTimeMillis());
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transaction;
		req.message = msg;
		req.scene = Qzone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		VdjApplication.api.sendReq(req);
	}

	/**
	 * The Tencent instance is created on first use and then kept. The cflag parameter is added
	 * only for Qzone shares.
	 */
	private void qqShare(boolean Qzone,String url,String startTime,String endTime){
		if (mTencent == null) {
			mTencent = Tencent.createInstance(VdjApplication.QQ_APP_ID, this.getApplicationContext());
		}
		
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		if (Qzone) {
			params.putInt("cflag", 1);
		}
		
		String title = isQuick?"微店加闪付记录":(!isEnter&&!isAdd?"微店加营业额记录":(ENTER_TYPE==2?"微店加卖货记录":(ENTER_TYPE == 3?"微店加库存记录":"微店加进货记录")));
		
		params.putString("title", title);
		params.putString("summary", startTime + getString(R.string.line_feed_)+ endTime);
		params.putString("targetUrl", url);
		String imageUrl = "http://shop.example/wsc/download/logo.png";
        params.putString("imageUrl", imageUrl);
		// If the package lookup fails, the appName parameter is simply left out.
		try {
			//用来获取应用的相关信息和包的相关信息。  
			PackageInfo pkg = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			//用来获得应用程序标签的属性值。  
			String appName = pkg.applicationInfo.loadLabel(getPackageManager()).toString();
			params.putString("appName", appName);//标识该消息的来源应用
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mTencent.shareToQQ(this, params,baseUiListener);
	}
	
	/**
	 * Every callback is empty, so completion, cancel and error all do nothing.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError error) { 
		}
	}
}
