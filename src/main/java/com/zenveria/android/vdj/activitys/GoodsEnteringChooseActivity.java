/*
 * Shows a shop's goods as a searchable, paged catalogue in two interchangeable lists, a grid of
 * four goods per row and a detailed one-per-row list, and lets the user build a pick list with
 * quantities that is handed back to the caller as one merged Detail. Pages are fetched on
 * background threads through DataService and parsed with fastjson into goodsList. Both adapters
 * read goodsList together with chooseList, the pick list, to draw selection highlights and
 * quantity badges. clearData must run before any fresh query so paging restarts at page 1 and
 * cached images are dropped. Reaching the end of either list requests the next page with the last
 * search text, and a long press opens edit and delete actions for one item.
 */
package com.zenveria.android.vdj.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.HttpResult;
import com.zenveria.android.vdj.customs.GoodsChooseLongOnclickPopupwindow;
import com.zenveria.android.vdj.customs.GoodsClassChoosePopupwindow;
import com.zenveria.android.vdj.customs.ImageViewSquare;
import com.zenveria.android.vdj.customs.InputNumberPopupWindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.SyncImageLoaderListview;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品选择
 */
public class GoodsEnteringChooseActivity extends Activity {

	private EditText etFind; 
	private ImageView ivShowWay;
	private ListView listViewInit;
	private ListView listView;
	private InputNumberPopupWindow inputNumberPopupWindow;
	private RelativeLayout layoutNumber;
	private TextView tvNumber;
	private Button btnOk;
	/**
	 * True while the four-per-row grid (listViewInit) is visible; the show-way icon flips it and
	 * swaps which list is shown.
	 */
	private boolean isInit = true;
	private ChooseAdapter chooseAdapter;
	private ChooseInitAdapter chooseInitAdapter;
	/**
	 * Pick list: each entry is a goods Detail whose number is its chosen quantity. Entries match
	 * goods by equal non-empty barcode or equal non-empty name, and the list survives clearData.
	 */
	private ArrayList<Detail> chooseList = new ArrayList<>();
	/**
	 * Every page loaded so far, shared by both adapters. It is appended only on the UI thread and
	 * emptied by clearData.
	 */
	private List<Detail> goodsList = new ArrayList<>();
	private LinearLayout viewParent;
	private GoodsClassChoosePopupwindow goodsClassChoosePopupwindow;
	private GoodsChooseLongOnclickPopupwindow goodsChooseLongOnclickPopupwindow;
	/**
	 * goodsList index of the last long-pressed item, read later by the edit and delete callbacks.
	 */
	private int onLongClickPosition;
	/**
	 * 1-based page requested from the server; clearData resets it to 1 and the scroll listener
	 * advances it.
	 */
	private int pageIndex;	
	private int pageSize;
	/**
	 * False after the last response was empty or could not be parsed, which stops scroll paging
	 * until clearData sets it back.
	 */
	private boolean success;
	/**
	 * True when no list request is running; goods_list clears it before starting its thread and
	 * the thread sets it again when done.
	 */
	private boolean isQuery;
	private String label_id;
	/**
	 * Set once the server reports no pages beyond the one just fetched, which ends paging for the
	 * current query.
	 */
	private boolean isFinish;
	/**
	 * Search text of the most recent goods_list call, reused when the scroll listener asks for the
	 * next page.
	 */
	private String searchText;
	private Dialog loadingDialog = null;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition with a slide-out animation; the same pair of calls
		// follows every finish in this screen.
		overridePendingTransition(0, R.anim.out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_entering_choose);
		// The shop id at creation is sent with every request and compared in onResume to detect a
		// shop switch.
		shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		viewParent = (LinearLayout) findViewById(R.id.layout_goods_entering_choose);
		etFind = (EditText) findViewById(R.id.editText_goods_entering_choose_find);
		ivShowWay =(ImageView) findViewById(R.id.imageView_goods_entering_choose_way);
		listViewInit = (ListView) findViewById(R.id.listView_goods_entering_choose_init);
		listView = (ListView) findViewById(R.id.listView_goods_entering_choose);
		layoutNumber = (RelativeLayout) findViewById(R.id.layout_goods_entering_choose_number);
		tvNumber = (TextView) findViewById(R.id.textView_goods_entering_choose_number);
		btnOk = (Button) findViewById(R.id.button_goods_entering_choose_ok);
		chooseInitAdapter = new ChooseInitAdapter(getApplicationContext(), listViewInit);
		chooseAdapter = new ChooseAdapter(getApplicationContext(), listView);
		listViewInit.setAdapter(chooseInitAdapter);
		listView.setAdapter(chooseAdapter);
		findViewById(R.id.iv_goods_entering_choose_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsEnteringChooseActivity.this.finish();
				overridePendingTransition(0,R.anim.out_right);
			}
		});
		findViewById(R.id.button_goods_entering_choose_goodsadd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the goods entry screen in its choose mode; a result code of 200 from it
				// reloads the list in onActivityResult.
				startActivityForResult(new Intent(GoodsEnteringChooseActivity.this, GoodsEnteringPenActivity.class).putExtra("isComeGoodsChoose", true), 200);
				overridePendingTransition(R.anim.in_right, 0);
			}
		});
		findViewById(R.id.imageView_goods_entering_choose_find).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new search from page 1, so results from earlier pages are discarded
				// first.
				clearData();
				goods_list(etFind.getText().toString().trim(), pageIndex, pageSize);
			}
		});
		findViewById(R.id.imageView_goods_entering_choose_class).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built further down in onCreate, before any click can reach this
				// handler.
				goodsClassChoosePopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		ivShowWay.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (isInit) {
					isInit = false;
					ivShowWay.setImageResource(R.drawable.choose_t);
					listView.setVisibility(View.VISIBLE);
					listViewInit.setVisibility(View.GONE);
				} else {
					isInit = true;
					ivShowWay.setImageResource(R.drawable.choose_k);
					listView.setVisibility(View.GONE);
					listViewInit.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.textView_goods_entering_choose_number).setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Quantity editing only works on the grid adapter's selection; clicks in the
				// detailed list copy their index into it, so the selection is the same in both
				// views.
				Detail d = chooseInitAdapter.getDetailChoose();
				if (d!=null) {
					showInputNumber(""+d.getNumber());
				}
			}
		});
		findViewById(R.id.imageView_goods_entering_choose_add).setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Adds one of the selected goods to the pick list; with nothing selected
				// getDetailChoose returns null and addChooseList does nothing.
				addChooseList(chooseInitAdapter.getDetailChoose(), true, false);
			}
		});
		findViewById(R.id.imageView_goods_entering_choose_cut).setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				cutChooseList(chooseInitAdapter.getDetailChoose());
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Flattens the pick list into parallel lists on a single Detail, so index i of
				// every list describes the same chosen goods item.
				Detail  merged = new Detail();
				for (int i = 0; i < chooseList.size(); i++) {
					Detail d	=	chooseList.get(i);
					merged.getListgoodsname().add(	d.getGoodsname()	);
					merged.getListbarcode().add(	d.getBarcode()	);
					merged.getListnprice().add(		d.getNprice()	);
					merged.getListoprice().add(		d.getOprice()	);
					merged.getListstorenum().add(	d.getStorenum()	);
					merged.getListnumber().add(		d.getNumber()	);
					merged.getListtrade_price().add(d.getTrade_price());
					merged.getListimg0().add(		d.getImg0()	);
					merged.getListimg1().add(		d.getImg1()	);
					merged.getListimg2().add(		d.getImg2()	);
					merged.getListimg3().add(		d.getImg3()	);
					merged.getListimg0_sign().add(	d.getImg0_sign()	);
					merged.getListimg1_sign().add(	d.getImg1_sign()	);
					merged.getListimg2_sign().add(	d.getImg2_sign()	);
					merged.getListimg3_sign().add(	d.getImg3_sign()	);
					merged.getListimg0_url().add(	d.getImg0_url()	);
					merged.getListimg1_url().add(	d.getImg1_url()	);
					merged.getListimg2_url().add(	d.getImg2_url()	);
					merged.getListimg3_url().add(	d.getImg3_url()	);
					merged.getListgoods_label().add(d.getGoods_label());
					merged.getListgoods_label_name().add(d.getGoods_label_name());
					merged.getListcapturePhotoPath().add(	d.getCapturePhotoPath());
				}
				// Result code 201 with the merged Detail is set only when something was picked;
				// otherwise the screen closes without setting a result.
				if (chooseList.size()>0) {
					GoodsEnteringChooseActivity.this.setResult(201,new Intent().putExtra("detail", merged));
				}
				GoodsEnteringChooseActivity.this.finish(); 
				overridePendingTransition(0,R.anim.out_right);
			}
		});
		OnScrollListener onScrollListener = new OnScrollListener() {					
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}					
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging is skipped while the first row is visible, so a short list that fits on
				// screen does not request more pages on its first layout. The same listener serves
				// both lists: with 50 goods the grid has 13 rows, so first visible 8 plus 5
				// visible equals 13 total and page 2 is requested.
				if (0!=firstVisibleItem) {
					if(!isFinish){
						if ((firstVisibleItem + visibleItemCount == totalItemCount)&&success) {
							if (isQuery) {//正在查询，不执行
								pageIndex++;
								// Paging reuses the search of the last request, so later pages
								// keep the same filter.
								goods_list(searchText, pageIndex, pageSize);
							}
						}
					}
				}
			}
		};
		listViewInit.setOnScrollListener(onScrollListener);
		
		// Popup shown on long press; its edit and delete callbacks act on
		// goodsList.get(onLongClickPosition).
		goodsChooseLongOnclickPopupwindow = new GoodsChooseLongOnclickPopupwindow(this);
		goodsChooseLongOnclickPopupwindow.setOutsideTouchable(true);
		goodsChooseLongOnclickPopupwindow.setCallBack(new GoodsChooseLongOnclickPopupwindow.CallBack() {
			@Override
			public void edit() {
				startActivityForResult(new Intent(GoodsEnteringChooseActivity.this, GoodsEnteringPenActivity.class)
						.putExtra("isComeGoodsChoose", true).putExtra("isComeGoodsChooseEdit", true)
						.putExtra("detail", goodsList.get(onLongClickPosition)), 200);
				overridePendingTransition(R.anim.in_right, 0);
			}
			@Override
			public void delete() {
				goods_delete();
			}
		});		
		listView.setOnScrollListener(onScrollListener);
		
		goodsClassChoosePopupwindow = new GoodsClassChoosePopupwindow(this);
		goodsClassChoosePopupwindow.setOutsideTouchable(true);
		goodsClassChoosePopupwindow.setCallBack(new GoodsClassChoosePopupwindow.CallBack() {
			@Override
			public void ok(String laber_id) {
				// The chosen label filters every later request, including searches and paging,
				// until another label is chosen.
				label_id	=	laber_id;
				clearData();
				// Passes a null search, so choosing a class also drops any search text.
				goods_list(null, pageIndex, pageSize);
			}
		});
		//商品
		clearData();
		goods_list(null, pageIndex, pageSize);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when the current shop no longer equals the one captured in onCreate,
		// so goods of another shop are not left on screen.
		if (!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)) {
			this.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode; 200 from the entry screen reloads page 1
		// without a search, and other results are ignored.
		switch (resultCode) {
			case 200:
				clearData();
				goods_list(null, pageIndex, pageSize);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Resets paging to page 1 of 50 with paging allowed, empties goodsList, clears both selections
	 * and drops both image caches before redrawing. chooseList is kept, so picks survive a reload.
	 */
	private void clearData(){
		pageIndex = 1;
		pageSize = 50;
		success = true;
		isQuery = true;
		isFinish = false;
		goodsList.clear();
		chooseInitAdapter.setChoose(-1);
		chooseAdapter.setChoose(-1);
		// With the caches null, the next setList builds new arrays sized to the new list instead
		// of copying stale images.
		chooseInitAdapter.clreaDrawable();
		chooseAdapter.clreaDrawable();
		chooseInitAdapter.notifyData();
		chooseAdapter.notifyData();
	}
	
	/**
	 * The popup is built once and reused; its callback reads the current selection when the user
	 * confirms, not when the popup opens.
	 */
	private void showInputNumber(String number){
		if (inputNumberPopupWindow==null) {
			inputNumberPopupWindow = new InputNumberPopupWindow(GoodsEnteringChooseActivity.this, "修改商品数量");
			inputNumberPopupWindow.setCallBack(new InputNumberPopupWindow.CallBack() {
				@Override
				public void ok(String number) {
					// The typed number becomes the selected item's quantity; zero or less removes
					// the item from the pick list, and a positive value replaces its quantity.
					int num	=	Integer.parseInt(number);
					Detail d = chooseInitAdapter.getDetailChoose();
					d.setNumber(num);
					addChooseList(d, false, num<=0);
				}
			});
		}
		inputNumberPopupWindow.setText(number);
		inputNumberPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 加入商品清单
	 * @param detail
	 * @param isAddone
	 * @param isRemove
	 */
	private void addChooseList(Detail detail,boolean isAddone,boolean isRemove){
		// A null detail, as when nothing is selected, changes nothing.
		if (detail!=null) {
			// num gathers the total quantity over the whole pick list for the OK button label.
			int num			 	=	0;
			int remove			=	0;
			boolean hasSame		=	false;
			int size = chooseList.size();
			for (int i = 0; i < size; i++) {
				// remove counts entries taken out during this pass, and i-remove indexes the list
				// after those removals shifted it.
				Detail d	=	chooseList.get(i-remove);
				// A pick entry matches when its non-empty barcode equals the detail's barcode, or
				// its non-empty name equals the detail's name.
				if ((!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail.getBarcode())) || 
						(!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail.getGoodsname()))) {
					hasSame	=	true;
					// Tap case: the matched quantity grows by one, so an entry at 2 becomes 3 and
					// adds 3 to num.
					if (isAddone) {
						d.setNumber(d.getNumber()+1);
						num	+=	d.getNumber();
						layoutNumber.setVisibility(View.VISIBLE);
					} else {
						// Typed quantity of zero or less: the entry leaves the list, the badge is
						// hidden and both adapters lose their selection.
						if (isRemove) {
							chooseList.remove(i);
							layoutNumber.setVisibility(View.INVISIBLE);
							chooseInitAdapter.setChoose(-1);
							chooseAdapter.setChoose(-1);
							remove++;
						} else {
							// Typed positive quantity replaces the entry's quantity.
							d.setNumber(detail.getNumber());
							num	+=	d.getNumber();
							layoutNumber.setVisibility(View.VISIBLE);			
						}
					}
					tvNumber.setText(String.valueOf(d.getNumber()));
				} else {
					// Entries that do not match still count toward the total.
					num	+=	d.getNumber();
				}
			}
			// No match and not a removal: the detail object itself is appended, so later quantity
			// changes on it show up in both lists.
			if (!hasSame && !isRemove) {
				if (isAddone) {
					detail.setNumber(1);
				}
				chooseList.add(detail);
				// A new entry starts at quantity 1 when tapped, or at the typed quantity, and the
				// total and number badge follow that quantity.
				num	+=	detail.getNumber();
				tvNumber.setText(String.valueOf(detail.getNumber()));
				layoutNumber.setVisibility(View.VISIBLE);
			}
			// For example, entries of 2 and 3 give the label 确定（5）.
			btnOk.setText("确定（"+num+"）");
			chooseInitAdapter.notifyData();
			chooseAdapter.notifyData();
		}
	}
	
	/**
	 * Takes one unit off the matching pick entry, removing the entry when its quantity is 1 or
	 * less; a null detail changes nothing.
	 */
	private void cutChooseList(Detail detail){
		if (detail!=null) {
			int num			=	0;
			int remove		=	0;
			int size = chooseList.size();
			for (int i = 0; i < size; i++) {
				Detail d	=	chooseList.get(i-remove);
				// Each entry's quantity is added before any change and num-- subtracts the unit
				// taken off, so entries of 3 and 1 give 3 + 1 - 1 = 3 after cutting the first.
				num	+=	d.getNumber();
				if ((!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail.getBarcode())) || 
						(!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail.getGoodsname()))) {
					if (d.getNumber()<=1) {
						chooseList.remove(i);
						layoutNumber.setVisibility(View.INVISIBLE);
						chooseInitAdapter.setChoose(-1);
						chooseAdapter.setChoose(-1);
						remove++;
					} else {
						d.setNumber(d.getNumber()-1);
						tvNumber.setText(String.valueOf(d.getNumber()));
					}
					num--;
				}
			}
			btnOk.setText("确定（"+num+"）");
			chooseInitAdapter.notifyData();
			chooseAdapter.notifyData();
		}
	}
	
	/**
	 * 商品删除
	 */
	private void goods_delete() {
		// The loading dialog is shown on the UI thread before the worker starts.
		reload();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call on the worker thread, using the id and goods_source of
					// the long-pressed item.
					String response = DataService.goods_delete(getApplicationContext(), 
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(), shopid, 
							goodsList.get(onLongClickPosition).getId(), goodsList.get(onLongClickPosition).getGoods_source());
					mLog.d("http", "s:"+response);
					// Once onDestroy has run, the response is ignored and no UI work is posted.
					if (!isDestroy) {
						if (!Util.isEmpty(response)) {
							final	HttpResult hr = JSON.parseObject(response, HttpResult.class);
							if (hr!=null) {
								// clearData is only posted to the UI thread, so the 200 ms sleep
								// gives it time to run; the reload then runs synchronously on this
								// worker with the search box text and the paging fields as they
								// are when it is called.
								if (hr.isSuccess()) {
									runOnUiThread(new Runnable() {			    					
										@Override
										public void run() {
											clearData();
										}
									});
									//延时0.2
									Thread.sleep(200);
									qureyGoodsList(etFind.getText().toString().trim(),pageIndex,pageSize);
								} else {
									// Status 0 shows the server's message; status 99 shows it and
									// closes the screen; other failure statuses are ignored.
									if (hr.getStatus()==0) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), hr.getData().toString(), Toast.LENGTH_SHORT).show();
											}
										});
									}else if (hr.getStatus()==99) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mToast.showToast(GoodsEnteringChooseActivity.this, hr.getData().toString());
												finish();
											}
										});
									}
								}
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "请检查网络后重试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}					
				} catch (Exception he) {
					he.printStackTrace();
				}
				// Runs after every outcome, including exceptions, so the dialog never stays up.
				closeLoadingDialog();
			}
		}).start();
	}
	
	/**
	 * 商品列表
	 */
	private void goods_list(final String search,final int pageIndex,final int pageSize) {
		// Marks a request in flight, so the scroll listener will not ask for another page until
		// the thread sets isQuery back to true.
		isQuery	=	false;
		searchText	=	search;
		reload();
		new Thread(new Runnable() {
			@Override
			public void run() {
				qureyGoodsList(search,pageIndex,pageSize);
				closeLoadingDialog();
				isQuery	=	true;
			}
		}).start();
	}	
	
	/**
	 * Blocking request for one page using shopid, label_id and the given search; callers run it on
	 * a worker thread.
	 */
	protected void qureyGoodsList(String search,int pageIndex,int pageSize){
		try {
			String response = DataService.goods_list(getApplicationContext(), 
					SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(), shopid, label_id, search, pageIndex, pageSize);
			mLog.d("http", "s:"+response);
			if (!isDestroy) {
				if (!Util.isEmpty(response)) {
					final	HttpResult hr = JSON.parseObject(response, HttpResult.class);
					if (hr!=null) {
						// success is true whenever the response parses, even if the server reports
						// a failure status.
						success	=	true;
						if (hr.isSuccess()) {
							//列表
							int totalPages = hr.getTotalPages();
							// For example, with 3 total pages the request for page 3 ends paging;
							// a total of 0 ends it at once.
							if (totalPages<=pageIndex) {
								isFinish	=	true;
							}
							// The data field holds the page as a JSON array of Detail objects.
							final List<Detail> list = JSON.parseArray(hr.getData().toString(), Detail.class);
							if(null != list && list.size() > 0){
								// goodsList is appended on the UI thread, together with the
								// adapters resizing their caches, so no layout sees one without
								// the other.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										goodsList.addAll(list);
										chooseInitAdapter.setList();
										chooseAdapter.setList();
									}
								});
							}
						} else {
							if (hr.getStatus()==0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), hr.getData().toString(), Toast.LENGTH_SHORT).show();
									}
								});
							}else if (hr.getStatus()==99) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(GoodsEnteringChooseActivity.this, hr.getData().toString());
										finish();
									}
								});
							}
						}
					} else {
						// An unparseable response stops paging until the next clearData.
						success	=	false;
					}
				} else {
					success	=	false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "请检查网络后重试！", Toast.LENGTH_SHORT).show();
						}
					});
				}				
			}					
		} catch (Exception he) {
			he.printStackTrace();
		}
	}
	
	/**
	 * Shop id captured in onCreate; sent with each request and checked in onResume.
	 */
	String shopid;
	/**
	 * Cleared in onStart and set in onDestroy; worker threads check it before posting results to
	 * the UI.
	 */
	boolean isDestroy=false;
	
	/**
	 * Creates the loading dialog lazily and shows it only if it is not already showing;
	 * closeLoadingDialog nulls it, so each request gets a new one. Failures are only printed.
	 */
	private void reload(){  
		try{  
			if (loadingDialog==null) {
				loadingDialog = Util.createLoadingDialog(this);
			}
			if (loadingDialog!=null) {
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void closeLoadingDialog(){
		if (loadingDialog!=null) {
			loadingDialog.dismiss();
			loadingDialog	=	null;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		isDestroy = false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
	
	/**
	 * 顶部界面适配器
	 */
	private class ChooseInitAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;
		/**
		 * Image cache indexed by goodsList position; null until setList sizes it, and entries stay
		 * null until the loader delivers them.
		 */
		private Drawable[] drawables;
		final	int items	=	4;
		/**
		 * goodsList index of the selected goods, or -1 for none.
		 */
		private int choose	=	-1;
		@SuppressLint("HandlerLeak")
		Handler handler	= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					notifyDataSetChanged();
					break;
				}
			}
		};
		SyncImageLoaderListview.OnImageLoadListener imageLoadListener = new SyncImageLoaderListview.OnImageLoadListener() {
			@Override
			public void onImageLoad(Integer t,	Drawable drawable, Integer index) {
				// The field is read once into a local, so a clearData that nulls it mid-callback
				// cannot break the check; indexes beyond the cache are dropped.
				Drawable[] d	=	drawables;
				if (d!=null && t<d.length) {
					d[t]	=	drawable;
				}
				handler.sendEmptyMessage(0);
			}		
			@Override
			public void onError(Integer t) {
			}			
		};
		SyncImageLoaderListview syncImageLoader = new SyncImageLoaderListview();
		ListView mListView;
		/**
		 * Locks the image loader while the list is dragged or flung and releases it for the
		 * visible range once scrolling stops.
		 */
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 switch (scrollState) {
				 case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			          loadImage();
			          break;
				 case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					  syncImageLoader.lock();
					  break;
				 case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					  syncImageLoader.lock();
					  break;
				 }
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
			} 
		}; 
		public ChooseInitAdapter(Context context, ListView listView) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mListView	=	listView;
			mListView.setOnScrollListener(onScrollListener);
		}
		
		/**
		 * Grows the cache to the new list size and copies images already loaded, so paging keeps
		 * them: 50 cached plus a page of 50 gives an array of 100 with the first 50 filled.
		 */
		public void setList() {
			if (goodsList.size()>0) {
				if (drawables!=null) {
					Drawable[] d	=	new Drawable[goodsList.size()];
					for (int i = 0; i < drawables.length; i++) {
						d[i]	=	drawables[i];
					}
					drawables	=	d;
				} else {
					drawables	=	new Drawable[goodsList.size()];
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Returns the selected goods, or null when nothing is selected or the index now lies past
		 * the end of goodsList.
		 */
		public Detail getDetailChoose(){
			if (choose!=-1) {
				if (choose	<	goodsList.size()) {
					return	getItem(choose);
				}
			}
			return null;
		}
		
		public void clreaDrawable(){
			drawables	=	null;
		}
		
		public void setChoose(int choose) {
			this.choose = choose;
		}

		public void notifyData() {
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Ceiling of size / 4: 50 goods give 12 + 1 = 13 rows, 48 give exactly 12.
			return goodsList.size() / items + (goodsList.size() % items > 0 ? 1 : 0);
		}

		@Override
		public Detail getItem(int position) {
			// Takes a goodsList index, which is how getDetailChoose calls it.
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {			
			final ViewHolder h;
			if (v == null) {
				v = mInflater.inflate(R.layout.item_goods_choose_init, null);
				h = new ViewHolder();
				h.layout1 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_1);
				h.layout2 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_2);
				h.layout3 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_3);
				h.layout4 = (LinearLayout) v.findViewById(R.id.layout_item_goods_choose_init_4);
				h.imageViewSquare1 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_1);
				h.imageViewSquare2 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_2);
				h.imageViewSquare3 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_3);
				h.imageViewSquare4 = (ImageViewSquare) v.findViewById(R.id.imageView_item_goods_choose_init_4);
				h.tvNumber1 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_1);
				h.tvNumber2 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_2);
				h.tvNumber3 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_3);
				h.tvNumber4 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_number_4);
				h.tvName1 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_1);
				h.tvName2 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_2);
				h.tvName3 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_3);
				h.tvName4 = (TextView) v.findViewById(R.id.textView_item_goods_choose_init_name_4);
				v.setTag(h);
			} else {
				h = (ViewHolder) v.getTag();
			}
			// A row exists only when goodsList is non-empty, and that happens only after setList
			// has created drawables.
			if (getCount()>0) {
				// The first cell of a row always exists, because a row below getCount starts
				// inside goodsList.
				final Detail detail1 = goodsList.get(position*items);
				if (choose ==position*items) {
					h.layout1.setBackgroundResource(R.drawable.box_b_bg_w);
				} else {
					h.layout1.setBackgroundResource(R.drawable.box_g_bg_w);
				}
				h.tvNumber1.setVisibility(View.GONE);
				// The badge shows the quantity of the matching pick entry; if several match, the
				// last one wins.
				for (int i = 0; i < chooseList.size(); i++) {
					Detail d	=	chooseList.get(i);
					if ((!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail1.getBarcode())) || 
							(!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail1.getGoodsname()))) {
						h.tvNumber1.setText(String.valueOf(d.getNumber()));
						h.tvNumber1.setVisibility(View.VISIBLE);
					}
				}
				Util.setText(h.tvName1, detail1.getGoodsname(), "");
				String imgurl1 = detail1.getImg0_url();
				// Indexes beyond the cache are treated as not yet loaded.
				Drawable drawable1 = (position*items>=drawables.length)?null:drawables[position*items];
				// The placeholder goes in first so a recycled row does not show the previous
				// goods' image while loading.
				h.imageViewSquare1.setImageResource(R.drawable.img_zw);
				if (drawable1!=null) {
					h.imageViewSquare1.setImageDrawable(drawable1);
				} else {
					if (!Util.isEmpty(imgurl1)) {
						// The loader is keyed by goodsList index, which the callback uses to fill
						// drawables.
						syncImageLoader.loadImage(mContext, position*items, imgurl1, imageLoadListener,0);
					}
				}
				h.layout1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap selects the goods in both adapters and adds one unit of it to the
						// pick list.
						choose	=	position*items;
						chooseAdapter.setChoose(choose);
						addChooseList(detail1, true, false);
					}
				});
				h.layout1.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Stores the goodsList index for the popup's edit and delete callbacks.
						onLongClickPosition = position*items;
						goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
						// Returning true consumes the long click, so no normal click follows it.
						return true;
					}
				});
				// Cells 2 to 4 appear only when their index is inside goodsList; INVISIBLE keeps
				// the row spacing. With 50 goods, row 12 holds indexes 48 and 49, so cells 3 and 4
				// are hidden.
				if (position*items+1<goodsList.size()) {
					final Detail detail2 = goodsList.get(position*items+1);
					h.layout2.setVisibility(View.VISIBLE);
					if (choose ==position*items+1) {
						h.layout2.setBackgroundResource(R.drawable.box_b_bg_w);
					} else {
						h.layout2.setBackgroundResource(R.drawable.box_g_bg_w);
					}
					h.tvNumber2.setVisibility(View.GONE);
					for (int i = 0; i < chooseList.size(); i++) {
						Detail d	=	chooseList.get(i);
						if ((!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail2.getBarcode())) || 
								(!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail2.getGoodsname()))) {
							h.tvNumber2.setText(String.valueOf(d.getNumber()));
							h.tvNumber2.setVisibility(View.VISIBLE);
						}
					}
					Util.setText(h.tvName2, detail2.getGoodsname(), "");
					String imgurl2 = detail2.getImg0_url();
					Drawable drawable2	= (position*items+1>=drawables.length)?null:drawables[position*items+1];
					h.imageViewSquare2.setImageResource(R.drawable.img_zw);
					if (drawable2!=null) {
						h.imageViewSquare2.setImageDrawable(drawable2);
					} else {
						if (!Util.isEmpty(imgurl2)) {
							syncImageLoader.loadImage(mContext, position*items+1, imgurl2, imageLoadListener,0);
						}
					}
					h.layout2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							choose	=	position*items+1;
							chooseAdapter.setChoose(choose);
							addChooseList(detail2, true, false);
						}
					});
					h.layout2.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onLongClickPosition = position*items+1;
							goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
							return true;
						}
					});
				} else {
					h.layout2.setVisibility(View.INVISIBLE);
				}
				if (position*items+2<goodsList.size()) {
					final Detail detail3 = goodsList.get(position*items+2);
					h.layout3.setVisibility(View.VISIBLE);
					if (choose ==position*items+2) {
						h.layout3.setBackgroundResource(R.drawable.box_b_bg_w);
					} else {
						h.layout3.setBackgroundResource(R.drawable.box_g_bg_w);
					}
					h.tvNumber3.setVisibility(View.GONE);
					for (int i = 0; i < chooseList.size(); i++) {
						Detail d	=	chooseList.get(i);
						if ((!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail3.getBarcode())) || 
								(!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail3.getGoodsname()))) {
							h.tvNumber3.setText(String.valueOf(d.getNumber()));
							h.tvNumber3.setVisibility(View.VISIBLE);
						}
					}
					Util.setText(h.tvName3, detail3.getGoodsname(), "");
					String imgurl3 = detail3.getImg0_url();
					Drawable drawable3	= (position*items+2>=drawables.length)?null:drawables[position*items+2];
					h.imageViewSquare3.setImageResource(R.drawable.img_zw);
					if (drawable3!=null) {
						h.imageViewSquare3.setImageDrawable(drawable3);
					} else {
						if (!Util.isEmpty(imgurl3)) {
							syncImageLoader.loadImage(mContext, position*items+2, imgurl3, imageLoadListener,0);
						}
					}
					h.layout3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							choose	=	position*items+2;
							chooseAdapter.setChoose(choose);
							addChooseList(detail3, true, false);
						}
					});
					h.layout3.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onLongClickPosition = position*items+2;
							goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
							return true;
						}
					});
				} else {
					h.layout3.setVisibility(View.INVISIBLE);
				}
				if (position*items+3<goodsList.size()) {
					h.layout4.setVisibility(View.VISIBLE);
					final Detail detail4 = goodsList.get(position*items+3);
					if (choose ==position*items+3) {
						h.layout4.setBackgroundResource(R.drawable.box_b_bg_w);
					} else {
						h.layout4.setBackgroundResource(R.drawable.box_g_bg_w);
					}
					h.tvNumber4.setVisibility(View.GONE);
					for (int i = 0; i < chooseList.size(); i++) {
						Detail d	=	chooseList.get(i);
						if ((!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail4.getBarcode())) || 
								(!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail4.getGoodsname()))) {
							h.tvNumber4.setText(String.valueOf(d.getNumber()));
							h.tvNumber4.setVisibility(View.VISIBLE);
						}
					}
					Util.setText(h.tvName4, detail4.getGoodsname(), "");
					String imgurl4 = detail4.getImg0_url();
					Drawable drawable4	= (position*items+3>=drawables.length)?null:drawables[position*items+3];
					h.imageViewSquare4.setImageResource(R.drawable.img_zw);
					if (drawable4!=null) {
						h.imageViewSquare4.setImageDrawable(drawable4);
					} else {
						if (!Util.isEmpty(imgurl4)) {
							syncImageLoader.loadImage(mContext, position*items+3, imgurl4, imageLoadListener,0);
						}
					}
					h.layout4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							choose	=	position*items+3;
							chooseAdapter.setChoose(choose);
							addChooseList(detail4, true, false);
						}
					});
					h.layout4.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onLongClickPosition = position*items+3;
							goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
							return true;
						}
					});
				} else {
					h.layout4.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}
		
		/**
		 * Runs when scrolling stops: limits loading to the visible rows, with end clamped to the
		 * last row, then unlocks the loader.
		 */
		public void loadImage(){
			  int start = mListView.getFirstVisiblePosition();
			  int end =	mListView.getLastVisiblePosition();
			  if (end >= getCount()){
				  end = getCount() - 1;
			  }
			  syncImageLoader.setLoadLimit(start, end);
			  syncImageLoader.unlock();
		}
		
		/**
		 * Holds the sixteen views of a grid row so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			LinearLayout layout1;
			LinearLayout layout2;
			LinearLayout layout3;
			LinearLayout layout4;
			ImageViewSquare imageViewSquare1;
			ImageViewSquare imageViewSquare2;
			ImageViewSquare imageViewSquare3;
			ImageViewSquare imageViewSquare4;
			TextView tvNumber1;
			TextView tvNumber2;
			TextView tvNumber3;
			TextView tvNumber4;		
			TextView tvName1;
			TextView tvName2;
			TextView tvName3;
			TextView tvName4;			
		}
	}
	
	/**
	 *列表适配器
	 */
	private class ChooseAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;
		private Drawable[] drawables;
		private int choose	=	-1;
		@SuppressLint("HandlerLeak")
		Handler handler	= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					notifyDataSetChanged();
					break;
				}
			}
		};
		SyncImageLoaderListview.OnImageLoadListener imageLoadListener = new SyncImageLoaderListview.OnImageLoadListener() {
			@Override
			public void onImageLoad(Integer t,	Drawable drawable, Integer index) {
				Drawable[] d	=	drawables;
				if (d!=null && t<d.length) {
					d[t]	=	drawable;
				}
				handler.sendEmptyMessage(0);
			}		
			@Override
			public void onError(Integer t) {
			}			
		};
		SyncImageLoaderListview syncImageLoader = new SyncImageLoaderListview();
		ListView mListView;
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 switch (scrollState) {
				 case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			          loadImage();
			          break;
				 case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					  syncImageLoader.lock();
					  break;
				 case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					  syncImageLoader.lock();
					  break;
				 }
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
			} 
		}; 
		public ChooseAdapter(Context context, ListView listView) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mListView	=	listView;
			mListView.setOnScrollListener(onScrollListener);
		}
		
		public void setList() {
			if (goodsList.size()>0) {
				if (drawables!=null) {
					Drawable[] d	=	new Drawable[goodsList.size()];
					for (int i = 0; i < drawables.length; i++) {
						d[i]	=	drawables[i];
					}
					drawables	=	d;
				} else {
					drawables	=	new Drawable[goodsList.size()];
				}
			}
			notifyDataSetChanged();
		}
		
		public void clreaDrawable(){
			drawables	=	null;
		}
		
		public void setChoose(int choose) {
			this.choose = choose;
		}

		public void notifyData() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Detail getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final ViewHolder h;
			if (v == null) {
				v = mInflater.inflate(R.layout.item_goods_choose, null);
				h = new ViewHolder();
				h.layout = (RelativeLayout) v.findViewById(R.id.layout_item_goods_choose);
				h.imageView = (ImageView) v.findViewById(R.id.imageView_item_goods_choose);
				h.tvName = (TextView) v.findViewById(R.id.textView_item_goods_choose_name);
				h.tvCode = (TextView) v.findViewById(R.id.textView_item_goods_choose_code);
				h.tvMoney = (TextView) v.findViewById(R.id.textView_item_goods_choose_money);
				h.tvNumber = (TextView) v.findViewById(R.id.tv_items_goods_choose_number);
				v.setTag(h);
			} else {
				h = (ViewHolder) v.getTag();
			}
			if (getCount()>0) {
				final Detail detail = goodsList.get(position);
				// Selected row gets the framed background, every other row plain white, which also
				// resets recycled rows.
				if (choose ==position) {
					h.layout.setBackgroundResource(R.drawable.box_b_bg_w);
				} else {
					h.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				}
				h.tvNumber.setVisibility(View.GONE);
				for (int i = 0; i < chooseList.size(); i++) {
					Detail d	=	chooseList.get(i);
					if ((!Util.isEmpty(d.getBarcode()) && d.getBarcode().equals(detail.getBarcode())) || 
							(!Util.isEmpty(d.getGoodsname()) && d.getGoodsname().equals(detail.getGoodsname()))) {
						h.tvNumber.setText(String.valueOf(d.getNumber()));
						h.tvNumber.setVisibility(View.VISIBLE);
					}
				}
				Util.setText(h.tvName, detail.getGoodsname(), "");
				Util.setText(h.tvCode, detail.getBarcode(), "");
				// Price comes from getPrice with the entry type of GoodsEnteringZXingActivity,
				// prefixed with the yen sign.
				Util.setText(h.tvMoney, "¥"+detail.getPrice(GoodsEnteringZXingActivity.ENTER_TYPE), "");
				String imgurl = detail.getImg0_url();
				// Same cache rule as the grid: positions beyond the cache count as not loaded.
				Drawable drawable = position>=drawables.length?null:drawables[position];
				h.imageView.setImageResource(R.drawable.img_zw);
				if (drawable!=null) {
					h.imageView.setImageDrawable(drawable);
				} else {
					if (!Util.isEmpty(imgurl)) {
						syncImageLoader.loadImage(mContext, position, imgurl, imageLoadListener,0);
					}
				}
				h.layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is copied to the grid adapter, whose selection drives the
						// quantity badge and the add and cut buttons.
						choose	=	position;
						chooseInitAdapter.setChoose(choose);
						addChooseList(detail, true, false);
					} 
				}); 
				h.layout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onLongClickPosition = position;
						goodsChooseLongOnclickPopupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
						return true;
					}
				});
			}
			return v;
		}
		
		/**
		 * Same visible-range load as the grid adapter, here with row positions that are goodsList
		 * indexes.
		 */
		public void loadImage(){
			  int start = mListView.getFirstVisiblePosition();
			  int end =	mListView.getLastVisiblePosition();
			  if (end >= getCount()){
				  end = getCount() - 1;
			  }
			  syncImageLoader.setLoadLimit(start, end);
			  syncImageLoader.unlock();
		}
		
		/**
		 * Caches the row's views so lookups happen only on inflation.
		 */
		class ViewHolder {
			RelativeLayout layout;
			ImageView imageView;
			TextView tvName;
			TextView tvCode;
			TextView tvMoney;
			TextView tvNumber;	
		}
	}
}
