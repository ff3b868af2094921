/*
 * Drives a sell screen: items typed in or looked up by barcode are staged in the shared list
 * PenPurchaseActivity.listSell, shown in up to eight slide rows, and then posted to the server as
 * one sale. After a successful post, the sale is read back and parsed into
 * PenPurchaseActivity.listSellInfor, whose entries fill up to eight result frames; tapping a frame
 * opens SellManageActivity for that entry. Network calls run on new threads, and every view change
 * is routed back through runOnUiThread. Both shared lists live on PenPurchaseActivity, so their
 * contents survive this fragment's view being rebuilt and are re-rendered by invalidateSlideView
 * and invalidateSellSuccess.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ItemBuySell;
import com.zenveria.android.vdj.beans.ProfitTopfiveDay;
import com.zenveria.android.vdj.beans.ProfitTopfiveMonth;
import com.zenveria.android.vdj.beans.ProfitTopfiveWeek;
import com.zenveria.android.vdj.beans.ProfitTopfiveYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.SellFrameLayout;
import com.zenveria.android.vdj.custom.EditSlideView;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;
import com.zbar.scan.ScanCaptureAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PenSellFragment extends Fragment implements EditSlideView.OnDeleteListener, View.OnClickListener {
	
	/**
	 * Log tag used by every mLog call here, including the static querySaleResult.
	 */
	private static final String tag = "SellFragment";
	/**
	 * Eight fixed rows for staged items; row n shows listSell index n-1, and swiping one to delete
	 * calls back onDelete with its view id.
	 */
	private EditSlideView slideView1;
	private EditSlideView slideView2;
	private EditSlideView slideView3;
	private EditSlideView slideView4;
	private EditSlideView slideView5;
	private EditSlideView slideView6;
	private EditSlideView slideView7;
	private EditSlideView slideView8;
	/**
	 * Eight fixed frames for completed sales; frame n shows listSellInfor index n-1, and a click
	 * opens SellManageActivity with position n-1.
	 */
	private SellFrameLayout frame1;
	private SellFrameLayout frame2;
	private SellFrameLayout frame3;
	private SellFrameLayout frame4;
	private SellFrameLayout frame5;
	private SellFrameLayout frame6;
	private SellFrameLayout frame7;
	private SellFrameLayout frame8;
	private EditText etCode;
	private EditText etName;
	private EditText etUnit;
	private EditText etNumber;
	private EditText etMoney;
	/**
	 * Shows how many items are currently staged in listSell.
	 */
	private TextView tvHow;
	private TextView btnOk;
	private TextView btnNext;
	private TextView tv_scan_code, tv_code_query;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sell, container, false);
		init(view);
		// Both views are rendered from the shared lists right away, so items staged or sales
		// recorded earlier reappear when the view is recreated.
		invalidateSlideView();
		invalidateSellSuccess();
		return view;
	}

	private void init(View view) {
		slideView1 = (EditSlideView) view.findViewById(R.id.Slideview1_sell);
		slideView2 = (EditSlideView) view.findViewById(R.id.Slideview2_sell);
		slideView3 = (EditSlideView) view.findViewById(R.id.Slideview3_sell);
		slideView4 = (EditSlideView) view.findViewById(R.id.Slideview4_sell);
		slideView5 = (EditSlideView) view.findViewById(R.id.Slideview5_sell);
		slideView6 = (EditSlideView) view.findViewById(R.id.Slideview6_sell);
		slideView7 = (EditSlideView) view.findViewById(R.id.Slideview7_sell);
		slideView8 = (EditSlideView) view.findViewById(R.id.Slideview8_sell);
		frame1 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok1);
		frame2 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok2);
		frame3 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok3);
		frame4 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok4);
		frame5 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok5);
		frame6 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok6);
		frame7 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok7);
		frame8 = (SellFrameLayout) view.findViewById(R.id.fl_sell_ok8);
		etCode = (EditText) view.findViewById(R.id.et_sell_code);
		etName = (EditText) view.findViewById(R.id.et_sell_name);
		etUnit = (EditText) view.findViewById(R.id.et_sell_unit);
		etNumber = (EditText) view.findViewById(R.id.et_sell_number);
		etMoney = (EditText) view.findViewById(R.id.et_sell_money);
		tvHow = (TextView) view.findViewById(R.id.tv_sell_how);
		btnOk = (TextView) view.findViewById(R.id.btn_sell_ok);
		btnNext = (TextView) view.findViewById(R.id.btn_sell_next);
		tv_scan_code = (TextView) view.findViewById(R.id.tv_scan_code);
		tv_code_query = (TextView) view.findViewById(R.id.tv_code_query);
		tv_scan_code.setOnClickListener(this);
		tv_code_query.setOnClickListener(this);

		slideView1.setOnDeleteListener(this);
		slideView2.setOnDeleteListener(this);
		slideView3.setOnDeleteListener(this);
		slideView4.setOnDeleteListener(this);
		slideView5.setOnDeleteListener(this);
		slideView6.setOnDeleteListener(this);
		slideView7.setOnDeleteListener(this);
		slideView8.setOnDeleteListener(this);
		
		btnOk.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		frame1.setOnClickListener(this);
		frame2.setOnClickListener(this);
		frame3.setOnClickListener(this);
		frame4.setOnClickListener(this);
		frame5.setOnClickListener(this);
		frame6.setOnClickListener(this);
		frame7.setOnClickListener(this);
		frame8.setOnClickListener(this);
		
		// Quantity and unit price each recompute the subtotal whenever either changes; the two
		// watchers share the same body, and nothing happens while either field is empty.
		etNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String number = etNumber.getText().toString().trim();
				String unit = etUnit.getText().toString().trim();
				if(!"".equals(number) && !"".equals(unit)) {
					// The product is truncated, not rounded, to two decimals: "3" times "1.125"
					// gives "3.375", the dot sits at index 1, and 1 + 3 = 4 < 5 keeps "3.37".
					String money = String.valueOf(Float.parseFloat(number) * Float.parseFloat(unit));
					if(money.contains(".")) {
						int index = money.indexOf(".");
						// When fewer than two decimals exist, as in "7.5", index + 3 reaches the
						// length and the whole string is kept.
						money = money.substring(0, index + 3 >= money.length() ? money.length() : index + 3);
					}
					etMoney.setText(money);
				}
			}
		});
		
		// Same computation as the quantity watcher, so editing the price after the quantity also
		// refreshes the subtotal.
		etUnit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String number = etNumber.getText().toString().trim();
				String unit = etUnit.getText().toString().trim();
				if(!"".equals(number) && !"".equals(unit)) {
					String money = String.valueOf(Float.parseFloat(number) * Float.parseFloat(unit));
					if(money.contains(".")) {
						int index = money.indexOf(".");
						money = money.substring(0, index + 3 >= money.length() ? money.length() : index + 3);
					}
					etMoney.setText(money);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the scan and query links, the eight result frames and both buttons;
		// each frame passes its zero-based slot to mStartActivityForResult.
		switch(v.getId()) {
			case R.id.tv_scan_code:
				onScanCode();
				break;
			case R.id.tv_code_query:
				onCodeQuery();
				break;
			case R.id.fl_sell_ok1:
				mStartActivityForResult(0);
				break;
			case R.id.fl_sell_ok2:
				mStartActivityForResult(1);
				break;
			case R.id.fl_sell_ok3:
				mStartActivityForResult(2);
				break;
			case R.id.fl_sell_ok4:
				mStartActivityForResult(3);
				break;
			case R.id.fl_sell_ok5:
				mStartActivityForResult(4);
				break;
			case R.id.fl_sell_ok6:
				mStartActivityForResult(5);
				break;
			case R.id.fl_sell_ok7:
				mStartActivityForResult(6);
				break;
			case R.id.fl_sell_ok8:
				mStartActivityForResult(7);
				break;
			case R.id.btn_sell_ok:
				String code = etCode.getText().toString().trim();
				String name = etName.getText().toString().trim();
				String unit = etUnit.getText().toString().trim();
				String number = etNumber.getText().toString().trim();
				String money = etMoney.getText().toString().trim();
				// The barcode is optional; name, price, quantity and subtotal must all be
				// non-empty, or a toast is shown and nothing is staged.
				if("".equals(name) || "".equals(unit) || "".equals(number) || "".equals(money)) {
					mToast.showToast(getActivity(), "输入有误");
					break;
				}
				// Keys match the ones the sale JSON builder and the slide rows read; money is the
				// subtotal already shown in the field.
				Map<String, String> mapSell = new HashMap<String, String>();
				mapSell.put("goodsname", name);				//商品名称
				mapSell.put("goodsprice", unit);				//单价
				mapSell.put("nnum", number);					//数量
				mapSell.put("barcode", code);					//条码
				mapSell.put("money", money);					//小计
				// Staging appends to the shared list, then the rows are re-rendered and the form
				// is cleared for the next item.
				PenPurchaseActivity.listSell.add(mapSell);
				invalidateSlideView();
				etCode.setText("");
				etName.setText("");
				etUnit.setText("");
				etNumber.setText("");
				etMoney.setText("");
				
				// At eight staged items every row is full, so the sale is submitted at once by
				// replaying the next-button click.
				if(PenPurchaseActivity.listSell.size() >= 8) {
					onClick(btnNext);
				}
				break;
			case R.id.btn_sell_next:
				//提交服务器
				if(PenPurchaseActivity.listSell.size() >= 1) {
					addSale(null, PenPurchaseActivity.listSell);
				}
				break;
		}
	}
	
	/**
	 * Lets a typed barcode go through the same lookup as a scanned one; an empty field only shows
	 * a toast.
	 */
	private void onCodeQuery() {
		String scanCode = etCode.getText().toString();
		if(TextUtils.isEmpty(scanCode)) {
			Toast.makeText(getActivity(), "不能查询空条码!", Toast.LENGTH_LONG).show();
		} else {
			OnScanOk(scanCode);
		}
	}
	
	private void onScanCode() {
		try {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ScanCaptureAct.class);
			// The scanner's reply is dispatched in onActivityResult by its result code, RESULT_OK,
			// not by request code 34.
			startActivityForResult(intent, 34);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "相机打开失败,请检查相机是否可正常使用", Toast.LENGTH_LONG).show();
		}
	}
	
	private void OnScanOk(final String barCode) {
		Toast.makeText(getActivity(), "扫描结果:" + barCode, Toast.LENGTH_SHORT).show();
		// 根据条形码到服务器查询结果,若有结果,则填充;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread; a null response is treated as a network failure and
				// reported with a toast on the UI thread.
				String response = Http.queryBarCode(UserInfor.getInstance().getId(), barCode);
				if(null == response) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mToast.showToast(getActivity(), "远程服务器响应异常,请检查网络是否通畅!");
						}
					});
				} else {
					try {
						final JSONObject result = new JSONObject(response);
						// Status 0 carries a message string that is shown as a toast; status 1
						// carries the product object used to fill the form; other statuses do
						// nothing.
						switch(result.getInt("status")) {
						case 0:
							final String data = (String) result.getString("data");
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(getActivity(), data);
								}
							});
							break;
						case 1:
							final JSONObject dataObj = (JSONObject) result.get("data");
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Toast.makeText(getActivity(), "解析成功!", Toast.LENGTH_SHORT).show();
										double d;
										// A product with no price fills price and subtotal with
										// 0.0.
										if(dataObj.get("nprice") == null) {
											d = 0.0;
										} else {
											d = dataObj.getDouble("nprice");
										}
										// Each setText on price and quantity fires the watchers,
										// so the subtotal is recomputed first as 1 times the
										// price, truncated.
										etCode.setText(barCode);
										etName.setText(dataObj.getString("nname"));
										etUnit.setText(d + "");
										etNumber.setText("1");
										// Written last, so the subtotal ends as the untruncated
										// price string, for example "2.5" for a price of 2.5.
										etMoney.setText(d + "");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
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
	 * Opens the manage screen for one recorded sale; from = 1 marks the sell side, and request
	 * code 9 pairs with result code 9 handled below.
	 */
	void mStartActivityForResult(int position) {
		Intent intent = new Intent(getActivity(), SellManageActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("from", 1);
		startActivityForResult(intent, 9);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is by result code: 9 comes back from SellManageActivity and RESULT_OK from the
		// scanner, whatever request code started them.
		switch(resultCode) {
		case 9:
			// Returning to the home page closes the whole host activity, and the frames are not
			// re-rendered.
			boolean backhomepage = data.getBooleanExtra("backhomepage", false);
			if(backhomepage) {
				getActivity().finish();
				break;
			}
			// A paid sale is dropped from listSellInfor at the position the manage screen reports;
			// -1 means no position came back and nothing is removed.
			boolean payment = data.getBooleanExtra("payment", false);
			if(payment) {
				int position = data.getIntExtra("position", -1);
				if(position != -1) {
					PenPurchaseActivity.listSellInfor.remove(position);
				}
			}
			invalidateSellSuccess();
			break;
		// The scanned text goes through the same lookup and form fill as a typed barcode.
		case Activity.RESULT_OK:
			String contents = data.getStringExtra("SCAN_RESULT");
			OnScanOk(contents);
			break;
		}
	}
	
	// 网络接口--------------------------------

	private void addSale(final String customerid, final List<Map<String, String>> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// All staged items are sent with a null customer id; a null response is only
				// logged, so the items stay staged for another try.
				String response = Http.addSale(HttpResult.filledAddSaleJSON(UserInfor.getInstance().getId(), customerid, list, null, null).toString());
				if(null == response) {
					mLog.e(tag, "==addSale()==   response == null !");
				} else {
					try {
						JSONObject result = new JSONObject(response);
						switch(result.getInt("status")) {
						case 0:
							mLog.d(tag, "==addSale()==   Error !" + result.getString("data"));
							break;
						case 1:
							mLog.d(tag, "==addSale()==   Success !");
							// On status 1, data is the new sale id, which is used to read the sale
							// back and record it as a result frame.
							String saleid = result.getString("data");
							// 查询销售
							querySale(saleid);
							// 刷新本地数据
							PurchaseTopfiveOutDay.getInstance().setOutRankingList(null);
							// The day, week, month and year outgoing, stock and profit ranking
							// lists held by these singletons are reset to null after each
							// successful sale.
							PurchaseTopfiveOutWeek.getInstance().setOutRankingList(null);
							PurchaseTopfiveOutMonth.getInstance().setOutRankingList(null);
							PurchaseTopfiveOutYear.getInstance().setOutRankingList(null);
							PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
							ProfitTopfiveYear.getInstance().setInRankingList(null);
							ProfitTopfiveWeek.getInstance().setInRankingList(null);
							ProfitTopfiveMonth.getInstance().setInRankingList(null);
							ProfitTopfiveDay.getInstance().setInRankingList(null);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void querySale(final String saleid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looks the sale up by user id and sale id only; every other filter is null and
				// the two numeric arguments are 0.
				String response = Http.querySale(null, null, null, null, null, null, UserInfor.getInstance().getId(), saleid, null, 0, 0);
				if(null != response) {
					try {
						JSONObject result = new JSONObject(response);
						switch(result.getInt("status")) {
						case 0:
							mLog.d(tag, "==querySale()==   Error !" + result.getString("data"));
							break;
						case 1:
							mLog.d(tag, "==querySale()==   Success !");
							// The staged items are cleared only when parsing succeeds, and both
							// sections are re-rendered on the UI thread.
							boolean success = querySaleResult(response, saleid);
							if(success) {
								PenPurchaseActivity.listSell.clear();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										invalidateSlideView();
										invalidateSellSuccess();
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
	
	/**
	 * Parses a sale query response into ItemBuySell entries appended to listSellInfor; it returns
	 * false only on a JSON or null-pointer exception, so a status of 0 or any other status still
	 * returns true.
	 */
	public static boolean querySaleResult(String response, String saleid) {
		// Entries appended before an exception stay in listSellInfor even though false is
		// returned.
		boolean success = true;
		try {
			JSONObject result = new JSONObject(response);
			switch(result.getInt("status")) {
			case 0:
				break;
			case 1:
				JSONArray dataArray = result.getJSONArray("data");
				mLog.d(tag, "length:" + dataArray.length());
				for(int i = 0; i < dataArray.length(); i++) {
					mLog.d(tag, dataArray.toString());
					ItemBuySell sellInfor = new ItemBuySell();
					JSONObject dataObject = dataArray.getJSONObject(i);
					// Every parsed entry is keyed by the sale id passed in, and the server's
					// outtime is stored as its time.
					sellInfor.setPrimaryTableid(saleid);
					sellInfor.setIntime(dataObject.getString("outtime"));
					sellInfor.setBillstatus(dataObject.getString("billstatus"));
					JSONArray detailArray = dataObject.getJSONArray("detail");
					mLog.d("Http", "lenth:" + detailArray.length());
					mLog.d("Http", detailArray.toString());
					List<Map<String, String>> listSell = new ArrayList<Map<String, String>>();
					for(int k = 0; k < detailArray.length(); k++) {
						JSONObject detailObject = detailArray.getJSONObject(k);
						Map<String, String> mapSell = new HashMap<String, String>();
						String id = detailObject.getString("detailid");			//销售信息ID
						String name = detailObject.getString("goodsname");		//销售商品名称
						String inprice = detailObject.getString("goodsprice");	//单价
						String nnum = detailObject.getString("nnum");				//数量
						String code = detailObject.getString("barcode");			//条码
						String pid = detailObject.getString("saleid");
						mapSell.put("detailid", id);
						mapSell.put("goodsname", name);
						mapSell.put("goodsprice", inprice);
						mapSell.put("nnum", nnum);
						mapSell.put("barcode", code);
						mapSell.put("saleid", pid);
						// The detail subtotal is price times quantity as an untruncated float
						// string, unlike the two-decimal subtotal on the form.
						mapSell.put("money", String.valueOf(Float.parseFloat(inprice) * Float.parseFloat(nnum)));
						listSell.add(mapSell);
						mLog.d(tag, "detailid:" + id + ",name:" + name + ",inprice:" + inprice + ",nnum:" + nnum
								+ ",code:" + code + ",purchaseid:" + pid);
					}
					sellInfor.setDetailList(listSell);
					// listSellInfor is capped at eight to match the eight frames: at eight entries
					// the oldest, at index 0, is dropped before the new one is added.
					if(PenPurchaseActivity.listSellInfor.size() >= 8) {
						PenPurchaseActivity.listSellInfor.remove(0);
					}
					PenPurchaseActivity.listSellInfor.add(sellInfor);
				}
				break;
			}
		} catch (JSONException e) {
			// Either failure leaves the staged items in place, because querySale clears them only
			// on true.
			success = false;
			e.printStackTrace();
		} catch (NullPointerException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	
	@Override
	public void onDelete(int id) {
		// Row n removes listSell index n-1, is scrolled back to its closed position, and the
		// re-render shifts later items up one row, so row n then shows the item that followed.
		switch(id) {
			case R.id.Slideview1_sell:{
				PenPurchaseActivity.listSell.remove(0);
				slideView1.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
			case R.id.Slideview2_sell:{
				PenPurchaseActivity.listSell.remove(1);
				slideView2.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
			case R.id.Slideview3_sell:{
				PenPurchaseActivity.listSell.remove(2);
				slideView3.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
			case R.id.Slideview4_sell:{
				PenPurchaseActivity.listSell.remove(3);
				slideView4.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
			case R.id.Slideview5_sell:{
				PenPurchaseActivity.listSell.remove(4);
				slideView5.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
			case R.id.Slideview6_sell:{
				PenPurchaseActivity.listSell.remove(5);
				slideView6.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
			case R.id.Slideview7_sell:{
				PenPurchaseActivity.listSell.remove(6);
				slideView7.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
			case R.id.Slideview8_sell:{
				PenPurchaseActivity.listSell.remove(7);
				slideView8.smoothScrollTo(0, 0);
				invalidateSlideView();
				break;
			}
		}
	}
	
	/**
	 * 刷新销售成功部分
	 */
	void invalidateSellSuccess() {
		// Fills frame i+1 from listSellInfor index i and shows it; entries past the eighth match
		// no case and are not shown.
		for(int i = 0; i < PenPurchaseActivity.listSellInfor.size(); i++) {
			ItemBuySell sellInfor = PenPurchaseActivity.listSellInfor.get(i);
			switch(i + 1) {
				case 1:
					frame1.invalidate(sellInfor);
					frame1.setVisibility(SellFrameLayout.VISIBLE);
					break;
				case 2:
					frame2.invalidate(sellInfor);
					frame2.setVisibility(SellFrameLayout.VISIBLE);
					break;
				case 3:
					frame3.invalidate(sellInfor);
					frame3.setVisibility(SellFrameLayout.VISIBLE);
					break;
				case 4:
					frame4.invalidate(sellInfor);
					frame4.setVisibility(SellFrameLayout.VISIBLE);
					break;
				case 5:
					frame5.invalidate(sellInfor);
					frame5.setVisibility(SellFrameLayout.VISIBLE);
					break;
				case 6:
					frame6.invalidate(sellInfor);
					frame6.setVisibility(SellFrameLayout.VISIBLE);
					break;
				case 7:
					frame7.invalidate(sellInfor);
					frame7.setVisibility(SellFrameLayout.VISIBLE);
					break;
				case 8:
					frame8.invalidate(sellInfor);
					frame8.setVisibility(SellFrameLayout.VISIBLE);
					break;
			}
		}
		// Every frame from the list size up to eight is hidden, so with three sales frames 4 to 8
		// are GONE; an empty list hides all eight.
		int k = PenPurchaseActivity.listSellInfor.size();
		while(k < 8) {
			switch(k + 1) {
				case 1:
					frame1.setVisibility(SellFrameLayout.GONE);
					break;
				case 2:
					frame2.setVisibility(SellFrameLayout.GONE);
					break;
				case 3:
					frame3.setVisibility(SellFrameLayout.GONE);
					break;
				case 4:
					frame4.setVisibility(SellFrameLayout.GONE);
					break;
				case 5:
					frame5.setVisibility(SellFrameLayout.GONE);
					break;
				case 6:
					frame6.setVisibility(SellFrameLayout.GONE);
					break;
				case 7:
					frame7.setVisibility(SellFrameLayout.GONE);
					break;
				case 8:
					frame8.setVisibility(SellFrameLayout.GONE);
					break;
			}
			k++;
		}
	}
	
	/**
	 * 刷新编辑栏内的数据
	 */
	void invalidateSlideView() {
		// The counter always reflects the full list size, even when it exceeds the eight rows.
		tvHow.setText(PenPurchaseActivity.listSell.size() + "");
		// Row i+1 is filled from listSell index i and shown; the remaining rows are hidden below,
		// so rows never show stale items after a delete.
		for(int i = 0; i < PenPurchaseActivity.listSell.size(); i++) {
			Map<String, String> map = PenPurchaseActivity.listSell.get(i);
			switch(i + 1) {
			case 1:
				slideView1.invalidateSell(map);
				slideView1.setVisibility(View.VISIBLE);
				break;
			case 2:
				slideView2.invalidateSell(map);
				slideView2.setVisibility(View.VISIBLE);
				break;
			case 3:
				slideView3.invalidateSell(map);
				slideView3.setVisibility(View.VISIBLE);
				break;
			case 4:
				slideView4.invalidateSell(map);
				slideView4.setVisibility(View.VISIBLE);
				break;
			case 5:
				slideView5.invalidateSell(map);
				slideView5.setVisibility(View.VISIBLE);
				break;
			case 6:
				slideView6.invalidateSell(map);
				slideView6.setVisibility(View.VISIBLE);
				break;
			case 7:
				slideView7.invalidateSell(map);
				slideView7.setVisibility(View.VISIBLE);
				break;
			case 8:
				slideView8.invalidateSell(map);
				slideView8.setVisibility(View.VISIBLE);
				break;
			}
		}
		// Hides rows from the list size up to eight; with five staged items rows 6 to 8 become
		// GONE.
		int k = PenPurchaseActivity.listSell.size();
		while(k < 8) {
			switch(k + 1) {
			case 1:
				slideView1.setVisibility(View.GONE);
				break;
			case 2:
				slideView2.setVisibility(View.GONE);
				break;
			case 3:
				slideView3.setVisibility(View.GONE);
				break;
			case 4:
				slideView4.setVisibility(View.GONE);
				break;
			case 5:
				slideView5.setVisibility(View.GONE);
				break;
			case 6:
				slideView6.setVisibility(View.GONE);
				break;
			case 7:
				slideView7.setVisibility(View.GONE);
				break;
			case 8:
				slideView8.setVisibility(View.GONE);
				break;
			}
			k++;
		}
	}
}
