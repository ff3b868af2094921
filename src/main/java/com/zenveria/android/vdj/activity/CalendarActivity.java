/*
 * Shows a month calendar above a paged list of purchase and sale entries for one chosen day. Rows
 * are fetched from the server on worker threads, parsed from JSON into the shared list and handed
 * to the adapter. Picking a day resets paging and reloads the list, and scrolling to the bottom of
 * the ScrollView loads the next page. Tapping a row fetches its full detail and opens the buy or
 * sell management screen, and the result it sends back removes or updates that row in place.
 * Paging state, the flags and the summary strings are written by worker threads and read on the UI
 * thread.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.CalendarListInfor;
import com.zenveria.android.vdj.beans.ItemBuySell;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.CalendarView;
import com.zenveria.android.vdj.custom.LoadingDialog;
import com.zenveria.android.vdj.custom.MyListView;
import com.zenveria.android.vdj.custom.MyListViewAdapter;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives row taps from the list view, which it routes to the purchase or sale detail
 * request by row type.
 */
public class CalendarActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private static final String tag = "CalendarActivity";		//调试用Tag
	private SimpleDateFormat format;							//日历格式
	private String date;				//日历选择日期
	/**
	 * Page index sent to the server. It starts at 1, goes up by one on each bottom-scroll load,
	 * and goes back down by one when a request returns null.
	 */
	private int p;					//listview 刷新页数
	/**
	 * Rows per page sent to the server; it is set to 20 before every load.
	 */
	private int page;				//listview 刷新条数
	private String item;			//项目
	private String profit;			//利润
	private String money;			//进、销账金额
	/**
	 * One list backs the adapter for the whole activity: it is cleared when a new day is picked,
	 * worker threads append each page to it, and onActivityResult edits it by position.
	 */
	private List<CalendarListInfor> list;		//进、销项 list
    /**
     * Set by each finished request: status 0 makes it false and status 1 makes it the parse
     * outcome, while a null response leaves it unchanged. While false, scrolling loads no more
     * pages until a day pick brings a successful load.
     */
    private boolean success = true;        	//网络请求结果
    private boolean isQuery = true;        	//是否刷新
	private MyListViewAdapter adapter;	 		//进、销项 adapter
	private ScrollView scrollView;		
	private LoadingDialog loadingDialog = null;	//加载动画
	private CalendarView calendar;				//日历
	private ImageButton calendarLeft,calendarRight;		//左右切换按钮
	private TextView calendarCenter;			//年月显示
	private EditText etSearch;
	private ImageView ivBack;					//退出activity
	private ImageView ivSearch;					//进入搜索activity
	private TextView tvWeek;					//星期显示	
	private TextView tvItem;					//项目
	private TextView tvProfit;					//利润
	private TextView tvMoney;					//进、销账金额
	private MyListView listview;				//进、销项 listview

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		// The same pattern parses the starting date and formats every date sent to the server, so
		// requests always carry yyyy-MM-dd text.
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		calendar = (CalendarView)findViewById(R.id.calendar);
        calendar.setSelectMore(false);       //不可以多选
        
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        
        // The header text is read back from the view after this call, so the title shows whatever
        // month the calendar holds rather than being set here.
        try {
            Date date = format.parse("2015-01-01");
            calendar.setCalendarData(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // The year-month string is split on "-", with the first part as the year and the second as
        // the month; a value such as "2015-01" gives "2015年01月".
        String[] ya = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[0]+"年"+ya[1]+"月");
        
        //左点按钮
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickLeftMonth returns the new year-month in the same "-" separated form, so the
                // header is rebuilt the same way as at startup.
                String leftYearAndmonth = calendar.clickLeftMonth();
                String[] ya = leftYearAndmonth.split("-");
                calendarCenter.setText(ya[0]+"年"+ya[1]+"月");
            }
        });
        
        //右点按钮
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rightYearAndmonth = calendar.clickRightMonth();
                String[] ya = rightYearAndmonth.split("-");
                calendarCenter.setText(ya[0]+"年"+ya[1]+"月");
            }
        });
        
        //日历数字点击事件
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate,Date selectedEndDate,Date downDate) {
                // Multi-select was turned off above, so in practice the else branch runs for a
                // single tapped day.
                if(calendar.isSelectMore()){
                    Toast.makeText(getApplicationContext(), format.format(selectedStartDate)+"到"+ format.format(selectedEndDate), 
                            Toast.LENGTH_SHORT).show();
                }else{
					// tvWeek and list are only assigned further down in onCreate; this works
					// because the listener runs on a later tap, after onCreate has finished.
					p = 1;
					page = 20;
					date = format.format(downDate);
					tvWeek.setText(Util.getWeek(CalendarActivity.this, downDate));
					// The list is cleared first because queryDetail only appends, so the new day's
					// rows replace the old ones instead of following them.
					list.clear();
					queryDetail(p, page, date);
                }
            }
        });
        
        //星期显示
        tvWeek = (TextView) findViewById(R.id.tv_calendar_week);
        // The week label starts on today's date, matching the first load at the end of onCreate.
        tvWeek.setText(Util.getWeek(CalendarActivity.this,new Date()));
        
        //当日项目
        tvItem = (TextView) findViewById(R.id.tv_calendar_item);
        
        //利润
        tvProfit = (TextView) findViewById(R.id.tv_calendar_profit);
        
        //金额
        tvMoney = (TextView) findViewById(R.id.tv_calendar_money);
        
        //滚动窗口
        scrollView = (ScrollView) findViewById(R.id.scrollView_calendar);
        // Watches touch moves to detect when the content has been scrolled to its end. Returning
        // false lets the ScrollView still handle the gesture and scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					//获取scrollView滚动位置，顶端为0
					int scrollY = view.getScrollY(); 
					//获取scrollView竖直高度  
					int height = view.getHeight();
					//获取scrollView里面scrollViewContainer的高度  
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
					if (scrollY == 0){
						System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
						mLog.d(tag, "滑动到了顶端 view.getScrollY()=" + scrollY);
					}
					// Bottom means an exact match: for example, scrollY 1200 plus height 800
					// equals content height 2000. Every move event at the bottom passes this test,
					// so the success and isQuery guard below is what stops repeated page requests.
					if ((scrollY + height) == scrollViewMeasuredHeight){
						//滑动到底部
						if (success && isQuery) {
							//查询明细
							p++;
							queryDetail(p, page, date);
						}
					}
					break;
				}
				return false;
			}
        });
        
        //返回按钮
        ivBack = (ImageView) findViewById(R.id.iv_calendar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        //搜索输入框
        etSearch = (EditText) findViewById(R.id.et_calendar_find);
        
        //搜索按钮
        ivSearch = (ImageView) findViewById(R.id.iv_calendar_find);
        ivSearch.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {
    				String string = etSearch.getText().toString().trim();
    				// Empty or whitespace-only input opens nothing.
    				if(!"".equals(string)){
    					startActivity(new Intent(CalendarActivity.this, SearchActivity.class)
    					.putExtra("string", string));
    				}
    			}
    		});
        
        // The list must exist before the first queryDetail call, because the parser appends to it
        // from the worker thread.
        list = new ArrayList<CalendarListInfor>();
        listview = (MyListView) findViewById(R.id.listview_calendar);
		adapter = new MyListViewAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
        
		//listview 初始数据
		p = 1;
		page = 20;
		// SimpleDateFormat accepts a Number as epoch milliseconds, so this formats today's date
		// for the first load.
		date = format.format(System.currentTimeMillis());
		queryDetail(p, page, date);
	}
	
	/**
	 * 进销项详情页面
	 * @param p
	 * @param page
	 * @param date
	 */
	private void queryDetail(final int p, final int page,
			final String date) {
		// Stores the date so later scroll-triggered pages ask for the same day.
		this.date = date;
		loadingDialog = Util.createLoadingDialog(CalendarActivity.this);
		// isQuery stays false until the background request finishes, which keeps the scroll
		// listener from starting another page while one is in flight; it is reset to true even
		// after a failure, which rolls the page back.
		isQuery = false;
		// The network call and parsing run off the UI thread, and views are only touched inside
		// runOnUiThread blocks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				//获取网页数据
				String result = Http.queryCalendarDetail(
						UserInfor.getInstance().getId(), date, p, page);
				// With no response, the page counter is rolled back so the next bottom scroll asks
				// for the same page again.
				if (result == null) {
					CalendarActivity.this.p = p - 1;
				} else {
					try {
						//解析JSON字符串
						JSONObject obj;
						obj = new JSONObject(result);
						switch (obj.getInt("status")) {
						case 0:		//查询失败
							mLog.d(tag, "==queryDetail()==   Error !"
									+ obj.getString("data"));
							// Only a failed first page resets the summary to zeros and shows the
							// list, which was just cleared; a failed later page keeps what is
							// already shown.
							if (p <= 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//赋初值
										tvItem.setText("录入0笔");
										tvProfit.setText("0");
										tvMoney.setText("0");
										adapter.setList(list);
										Util.setListViewHeightBasedOnChildren (listview);
									}
								});
							}
							success = false;
							break;
						case 1:		//查询成功
							// queryDetailResult parses the same text again and appends the rows to
							// list on this worker thread, before the UI block hands the list to
							// the adapter.
							success = queryDetailResult(result);
							mLog.d(tag, "==queryDetail()==   success：" + success);
							if (success) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//显示结果
										if (p <= 1) {
											tvItem.setText("录入" + item + "笔");
											tvProfit.setText(profit);
											tvMoney.setText(money);
										}
										adapter.setList(list);
										Util.setListViewHeightBasedOnChildren  (listview);
									}
								});
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after every outcome, including null and JSON errors, so the dialog closes
				// and isQuery is reset.
				closeLoadingDialog();
				isQuery = true;
			}
		}).start();
	}

	/**
	 * 解析进销项详情
	 * @param result
	 * @return
	 */
	private boolean queryDetailResult(String result) {
		boolean ret = true;
		try {
			JSONObject obj = new JSONObject(result);
			mLog.d(tag, "result:" + obj.toString());
			if (obj.getInt("status") == 1) {
				if (p <= 1) {
					// The totals are read only on the first page, from all_count, all_profit and
					// remainmny.
					item = obj.getString("all_count");
					profit = obj.getString("all_profit");
					money = obj.getString("remainmny");
				}
				JSONArray arr = obj.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj1 = arr.getJSONObject(i);
					CalendarListInfor calendarListInfor = new CalendarListInfor();
					calendarListInfor.setType(obj1.getInt("type"));
					calendarListInfor.setId(obj1.getString("id"));
					calendarListInfor.setTime(obj1.getString("time"));
					calendarListInfor.setMoney(obj1.getString("amount"));
					list.add(calendarListInfor);
				}
			}
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

    /** 
     * 关闭 LoadingDialog
     */  
    private void closeLoadingDialog() {  
        // The null check makes repeated calls do nothing, and clearing the field keeps a dialog
        // from being dismissed twice.
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
	
	/**
	 * 进项详情页面
	 * 
	 * @param purchaseid
	 * @param position
	 */
	private void queryPurchase(final String purchaseid, final int position) {
		loadingDialog = Util.createLoadingDialog(CalendarActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				//获取网页数据
				String result = Http.queryPurchase(null, null, null, null, null,
						null, UserInfor.getInstance().getId(), purchaseid, null, 0,
						0);
				if (result != null) {
					try {
						//解析JSON字符串
						JSONObject obj = new JSONObject(result);
						closeLoadingDialog();
						switch (obj.getInt("status")) {
						case 0:		//查询失败
							mLog.d(tag, "==queryPurchase()==   Error !"
									+ obj.getString("data"));
							break;
						case 1:		//查询成功
							mLog.d(tag, "==queryPurchase()==   Success !");
							ItemBuySell buyInfor = queryPurchaseResult(
									result, purchaseid);
							Intent intent = new Intent(CalendarActivity.this,
									BuyManageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("item", buyInfor);
							intent.putExtras(bundle);
							intent.putExtra("position", position);
							intent.putExtra("from", 2);
							startActivityForResult(intent, 7);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 解析进项详情
	 * @param result
	 * @param purchaseid 
	 * @return
	 */
	public static ItemBuySell queryPurchaseResult(String result, String purchaseid) {
		ItemBuySell bs = new ItemBuySell();
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            if (status == 1) {
            	JSONArray arr = obj.getJSONArray("data");
            	mLog.d(tag, "length:" + arr.length());
            	for (int i = 0; i < arr.length(); i++) {
            		mLog.d(tag, arr.toString());
					JSONObject obj1 = arr.getJSONObject(i);
					bs.setPrimaryTableid(purchaseid);
					bs.setIntime(obj1.getString("intime"));
					bs.setBillstatus(obj1.getString("billstatus"));
					JSONArray arr1 = obj1.getJSONArray("detail");
					mLog.d("Http", "lenth:" + arr1.length());
					mLog.d("Http", arr1.toString());
					List<Map<String, String>> listBuy = new ArrayList<Map<String, String>>();
					for (int j = 0; j < arr1.length(); j++) {
						JSONObject obj2 = arr1.getJSONObject(j);
						Map<String, String> mapBuy = new HashMap<String, String>();
						String detailid  = obj2.getString("detailid");
						String goodsName = obj2.getString("goodsname");
						String inprice   = obj2.getString("inprice");
						String nnum      = obj2.getString("nnum");
						String barcode   = obj2.getString("barcode");
						String _purchaseid  = obj2.getString("purchaseid");
						mapBuy.put("detailid", detailid);
						mapBuy.put("goodsname", goodsName);
						mapBuy.put("inprice", inprice);
						mapBuy.put("nnum", nnum);
						mapBuy.put("barcode", barcode);
						mapBuy.put("purchaseid", _purchaseid);
						// The line total is price times quantity as floats; for example, inprice
						// "2.5" and nnum "4" give "10.0".
						mapBuy.put("money", String.valueOf(Float.parseFloat(inprice) * Float.parseFloat(nnum)));
						listBuy.add(mapBuy);
					}
					bs.setDetailList(listBuy);
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return bs;
	}
	
	/**
	 * 销项详情页面
	 * 
	 * @param saleid
	 * @param position
	 */
	private void querySale(final String saleid, final int position) {
		loadingDialog = Util.createLoadingDialog(CalendarActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				//获取网页数据
				String result = Http.querySale(null, null, null, null, null, null,
						UserInfor.getInstance().getId(), saleid, null, 0, 0);
				if (result != null) {
					try {
						//解析JSON字符串
						JSONObject obj = new JSONObject(result);
						closeLoadingDialog();
						switch (obj.getInt("status")) {
						case 0:		//查询失败
							mLog.d(tag, "==querySale()==   Error !"
									+ obj.getString("data"));
							break;
						case 1:		//查询成功
							mLog.d(tag, "==querySale()==   Success !");
							ItemBuySell sellInfor = querySaleResult(
									result, saleid);
							Intent intent = new Intent(CalendarActivity.this,
									SellManageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("item", sellInfor);
							intent.putExtras(bundle);
							intent.putExtra("position", position);
							intent.putExtra("from", 2);
							startActivityForResult(intent, 9);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
    }
    
    /**
     * 解析销项详情
     * @param result
     * @param saleid
     * @return
     */
	public static ItemBuySell querySaleResult(String result, String saleid) {
		ItemBuySell bs = new ItemBuySell();
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            if (status == 1) {
            	JSONArray arr = obj.getJSONArray("data");
            	mLog.d(tag, "length:" + arr.length());
            	for (int i = 0; i < arr.length(); i++) {
            		mLog.d(tag, arr.toString());
					JSONObject obj1 = arr.getJSONObject(i);
					bs.setPrimaryTableid(saleid);
					bs.setIntime(obj1.getString("outtime"));
					bs.setBillstatus(obj1.getString("billstatus"));
					JSONArray arr1 = obj1.getJSONArray("detail");
					mLog.d("Http", "lenth:" + arr1.length());
					mLog.d("Http", arr1.toString());
					List<Map<String, String>> listSell = new ArrayList<Map<String, String>>();
					for (int j = 0; j < arr1.length(); j++) {
						JSONObject obj2 = arr1.getJSONObject(j);
						Map<String, String> mapSell = new HashMap<String, String>();
						String detailid   = obj2.getString("detailid");
						String goodsName  = obj2.getString("goodsname");
						String goodsprice = obj2.getString("goodsprice");
						String nnum       = obj2.getString("nnum");
						String barcode    = obj2.getString("barcode");
						String _saleid    = obj2.getString("saleid");
						mapSell.put("detailid", detailid);
						mapSell.put("goodsname", goodsName);
						mapSell.put("goodsprice", goodsprice);
						mapSell.put("nnum", nnum);
						mapSell.put("barcode", barcode);
						mapSell.put("saleid", _saleid);
						// For example, goodsprice "3" and nnum "1.5" give money "4.5".
						mapSell.put("money", String.valueOf(Float.parseFloat(goodsprice) * Float.parseFloat(nnum)));
						listSell.add(mapSell);
					}
					bs.setDetailList(listSell);
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bs;
	}
	
	/**
	 * 返回成功刷新进销项
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cases match resultCode, not requestCode, so any other result code leaves the list
		// untouched.
		switch (resultCode) {
		case 7:		//从进项详情返回
			if (data.getBooleanExtra("backhomepage", false)) {
				finish();		//返回主页面
			} else if (data.getBooleanExtra("delete", false)) {		//删除进项
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					// The position is the one this activity sent with the detail request; -1 means
					// the extra was missing and nothing is removed.
					list.remove(position);
					adapter.setList(list);
				}
			} else if (data.getBooleanExtra("edit", false)) {	//编辑进项
				float money  = data.getFloatExtra("money", -1f);
				int position = data.getIntExtra("position", -1);
				// -1 is the "missing" marker for both extras, so a returned money of exactly -1 is
				// ignored.
				if (money != -1f && position != -1) {
					list.get(position).setMoney(String.valueOf(money));
					adapter.setList(list);
				}
			}
			break;
		case 9:		//从销项详情返回
			if (data.getBooleanExtra("backhomepage", false)) {
				finish();		//返回主页面
			} else if (data.getBooleanExtra("delete", false)) {
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					list.remove(position);
					adapter.setList(list);
				}
			} else if (data.getBooleanExtra("edit", false)) {
				float money  = data.getFloatExtra("money", -1f);
				int position = data.getIntExtra("position", -1);
				if (money != -1f && position != -1) {
					list.get(position).setMoney(String.valueOf(money));
					adapter.setList(list);
				}
			}
			break;
		}
	}
	
	/** 
	 * listview 点击事件 
	 */  
	@Override  
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		mLog.d(tag, "onItemClick id  " + adapterView.getId() + "R.id.listview_calendar:" + R.id.listview_calendar);
		mLog.d(tag, "onItemClick   position : " + position);
		switch(adapterView.getId()){
		case R.id.listview_calendar:
			// The row object is read through the adapter at the tapped position, and that position
			// is passed on so the result can update the same row.
			CalendarListInfor itemListConfig = (CalendarListInfor) adapterView.getAdapter().getItem(position);  
			switch(itemListConfig.getType()){	//1、进项; 2、销项
			case 1:
				queryPurchase(itemListConfig.getId(), position);  
				break;
			case 2:
				querySale(itemListConfig.getId(), position);
				break;
			}
			break;
		}
	}
	
}
