/*
 * Shows one sale record and lets the user edit its detail rows, delete rows or the whole sale,
 * change its customer, and start cash or online payment. The record comes from
 * `PenPurchaseActivity.listSellInfor` when `from` is 1, or from a serialized "item" extra when
 * `from` is 2. Its detail rows fill up to eight fixed `EditSlideView` slots in order. Network
 * calls run on plain background threads and parse a JSON reply whose "status" is 0 or 1. On
 * success they clear the cached ranking singletons, report back to the caller through
 * `setResult(9, ...)`, and redraw views on the UI thread, all sharing `sellItem`, `listSell`,
 * `from` and `position`.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zenveria.android.vdj.custom.EditSlideView;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the delete listener for all eight slide rows, so `onClick`
 * and `onDelete` dispatch by view id.
 */
public class SellManageActivity extends Activity implements View.OnClickListener,
		EditSlideView.OnDeleteListener {
	private ImageView ivBack, ivClien;
	private TextView tvEdit, tvMoneyTop, tvMoneyEnd, tvNumber,btnPaymentCash,btnPaymentOnline;
	/**
	 * Fixed slots for detail rows: slot N shows `listSell` entry N-1, and entries past the eighth
	 * are never shown or edited.
	 */
	private EditSlideView slide1, slide2, slide3, slide4, slide5, slide6,
			slide7, slide8;
	/**
	 * Set from the address-list result; `name` is forwarded to the cash-payment screen and stays
	 * null if no customer was picked on this screen.
	 */
	private String customerid, name;
	/**
	 * Starts as an empty `ItemBuySell`; `init` keeps it for any `from` value other than 1 or 2, or
	 * when `position` is -1 with `from` 1.
	 */
	private ItemBuySell sellItem = new ItemBuySell();
	private Button btnDelete;
	/**
	 * The detail rows of `sellItem`, one map per row; delete and edit calls change this list and
	 * write it back with `setDetailList`.
	 */
	private List<Map<String, String>> listSell;
	/**
	 * `from` picks where the record came from and how results are reported; `position` is its
	 * index in the caller's list and is echoed back in result intents.
	 */
	private int from, position;

	private static final String tag = "SellMnageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_sell);
		Intent i = getIntent();
		// Both extras default to -1 when absent, which matches no case in the `from` switch.
		from = i.getIntExtra("from", -1);
		position = i.getIntExtra("position", -1);
		init();
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_sell_manage_back);
		tvEdit = (TextView) findViewById(R.id.tv_sell_manage_edit);
		ivClien = (ImageView) findViewById(R.id.iv_sell_manage_clien);
		tvMoneyTop = (TextView) findViewById(R.id.tv_sell_manage_money_top);
		tvMoneyEnd = (TextView) findViewById(R.id.tv_sell_manage_money_end);
		tvNumber = (TextView) findViewById(R.id.tv_sell_manage_number);
		slide1 = (EditSlideView) findViewById(R.id.Slideview1_sell_manage);
		slide2 = (EditSlideView) findViewById(R.id.Slideview2_sell_manage);
		slide3 = (EditSlideView) findViewById(R.id.Slideview3_sell_manage);
		slide4 = (EditSlideView) findViewById(R.id.Slideview4_sell_manage);
		slide5 = (EditSlideView) findViewById(R.id.Slideview5_sell_manage);
		slide6 = (EditSlideView) findViewById(R.id.Slideview6_sell_manage);
		slide7 = (EditSlideView) findViewById(R.id.Slideview7_sell_manage);
		slide8 = (EditSlideView) findViewById(R.id.Slideview8_sell_manage);
		btnDelete = (Button) findViewById(R.id.btn_sell_manage_delete);
		btnPaymentCash = (TextView) findViewById(R.id.btn_sell_manage_payment_cash);
		btnPaymentOnline = (TextView) findViewById(R.id.btn_sell_manage_payment_online);
		slide1.setOnDeleteListener(this);
		slide2.setOnDeleteListener(this);
		slide3.setOnDeleteListener(this);
		slide4.setOnDeleteListener(this);
		slide5.setOnDeleteListener(this);
		slide6.setOnDeleteListener(this);
		slide7.setOnDeleteListener(this);
		slide8.setOnDeleteListener(this);

		btnPaymentOnline.setOnClickListener(this);
		btnPaymentCash.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		ivClien.setOnClickListener(this);
		switch (from) {
		case 1:
			if (position != -1)
				sellItem = PenPurchaseActivity.listSellInfor.get(position);
			break;
		case 2:
			// `getSerializable` gives null when the extra is missing, which the null check below
			// then skips.
			sellItem = (ItemBuySell) getIntent().getExtras().getSerializable(
					"item");
			break;
		}
		if (sellItem != null) {
			listSell = sellItem.getDetailList();
			initMoneys();
			invalidateSlideView();
			// "1" is the same bill status that `querySale` reports as paid, so an already-paid
			// sale gets no payment buttons.
			if(sellItem.getBillstatus().equals("1")){
				btnPaymentCash.setVisibility(View.GONE);
				btnPaymentOnline.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Splits the amount at the decimal point and keeps at most two digits after it, cutting rather
	 * than rounding. For example, 12.5 gives "12" and ".5", while 3.456 gives "3" and ".45".
	 */
	private void initMoneys() {
		String money = String.valueOf(sellItem.getMoney());
		int index = money.indexOf(".");
		String moneyTop = money.substring(0, index);
		String moneyEnd = money.substring(index + 1,
				(index + 3) >= money.length() ? money.length() : (index + 3));
		tvMoneyTop.setText(moneyTop);
		tvMoneyEnd.setText("." + moneyEnd);

		tvNumber.setText(sellItem.getNumber() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sell_manage_back:// 返回按钮
			finish();
			break;
		case R.id.tv_sell_manage_edit:// 编辑按钮
			// The label doubles as the mode flag: the first tap enables row editing and hides the
			// delete button, and the second tap restores them and submits the edited rows.
			if (getString(R.string.edit_change).equals(tvEdit.getText()
					.toString())) {
				setSlideEnabled(true);
				btnDelete.setVisibility(View.GONE);
				tvEdit.setText(R.string.finish_submit);
			} else {
				setSlideEnabled(false);
				btnDelete.setVisibility(View.VISIBLE);
				tvEdit.setText(R.string.edit_change);
				editSale(getEditList());
			}
			break;
		case R.id.iv_sell_manage_clien:
			Intent iGetClien = new Intent(this, AddressListActivity.class);
			iGetClien.putExtra("getClien", true);
			// Request code 8; the picker's reply is handled under result code 8 in
			// `onActivityResult`.
			startActivityForResult(iGetClien, 8);
			break;
		case R.id.btn_sell_manage_delete:// 整笔售出删除
			if (sellItem != null)
				deleteSale(sellItem.getPrimaryTableid(), null, 0);
			break;
		case R.id.btn_sell_manage_payment_cash:
			if(sellItem != null){
				// The amount string is cut to one digit after the point before it is sent. For
				// example, 12.34 becomes "12.3".
				String money = String.valueOf(sellItem.getMoney());
				if(money.contains(".")){
					int index = money.indexOf(".");
					money = money.substring(0,(index + 2) >= money.length() ? money.length() : (index + 2));
				}
				Intent itent = new Intent(SellManageActivity.this, PaymentCashActivity.class);
				itent.putExtra("manageActivity", true);
				itent.putExtra("name", name);
				itent.putExtra("money", money);
				itent.putExtra("ntype", 1);
				itent.putExtra("id", sellItem.getPrimaryTableid());
				// Request code 11; result code 11 is handled by forwarding the payment outcome and
				// closing this screen.
				startActivityForResult (itent, 11);
			}
			break;
		case R.id.btn_sell_manage_payment_online:
			String saleId = sellItem.getPrimaryTableid();
			float payMny = sellItem.getMoney();
			Intent intent = new Intent(SellManageActivity.this,OnlinePayActivity.class);
	        intent.putExtra("saleId", saleId);
	        intent.putExtra("mny", payMny);
	        // The online-pay screen answers with result code 32, which starts a status query for
	        // the returned sale id.
	        startActivityForResult(intent, 31);
			break;
		}
	}

	/**
	 * Reads the current, possibly edited, map from each visible slot, one per `listSell` entry and
	 * in the same order. A list longer than eight still yields only eight maps.
	 */
	private List<Map<String, String>> getEditList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		mLog.d(tag, "getEditList    listSell.size():" + listSell.size());
		for (int i = 0; i < listSell.size(); i++) {
			switch (i + 1) {
			case 1:
				list.add(slide1.getMapSell());
				mLog.d(tag, "getEditList    list.size():" + list.size());
				break;
			case 2:
				list.add(slide2.getMapSell());
				break;
			case 3:
				list.add(slide3.getMapSell());
				break;
			case 4:
				list.add(slide4.getMapSell());
				break;
			case 5:
				list.add(slide5.getMapSell());
				break;
			case 6:
				list.add(slide6.getMapSell());
				break;
			case 7:
				list.add(slide7.getMapSell());
				break;
			case 8:
				list.add(slide8.getMapSell());
				break;
			}
		}
		mLog.d(tag, "getEditList    list.size():" + list.size());
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code set by the launched screen, not on the request code.
		switch (resultCode) {
		case 8:
			customerid = data.getStringExtra("customerid");
			name = data.getStringExtra("name");
			if (customerid != null && sellItem != null)
				updateCustomer(customerid, null, sellItem.getPrimaryTableid());
			break;
		case 11:
			// Either flag is passed up under result code 9. "payment" also carries `position` so
			// the caller can find the paid entry.
			if(data.getBooleanExtra("backhomepage", false)){
				Intent ibk = new Intent();
				ibk.putExtra("backhomepage", true);
				setResult(9, ibk);
			}else if(data.getBooleanExtra("payment", false)){
				Intent ibk = new Intent();
				ibk.putExtra("payment", true);
				ibk.putExtra("position", position);
				setResult(9, ibk);
			}
			// Closes this screen after any result code 11, even when neither flag is set.
			finish();
			break;
		case 32://查询网络支付结果
		{
			Toast.makeText(SellManageActivity.this, "支付结果查询中...", Toast.LENGTH_LONG).show();
	    	String saleId = data.getStringExtra("saleId");
	    	querySale(saleId);
        }
			break;
		}
	}

	/**
	 * Asks the server for this sale's bill status on a worker thread, then posts the toast to the
	 * UI thread, because views may only be touched there.
	 */
	private void querySale(final String saleid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = Http.querySale(null, null, null, null, null, null,
						UserInfor.getInstance().getId(), saleid, null, 0, 0);
				if(json != null){
					try {
						JSONObject jObj = new JSONObject(json);
						switch(jObj.getInt("status")){
						case 0:
							mLog.d(tag, "==querySale()==   Error !"+jObj.getString("data"));
							break;
						case 1:
							mLog.d(tag, "==querySale()==   Success !");
							final String billstatus = querySaleResult(json);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									String result = "查询失败！";
									// Status "0" maps to an unpaid message, "1" to paid (which
									// also disables both payment buttons), and "2" to a
									// partly-paid message. Any other value, or null, keeps the
									// failure message.
									if(billstatus != null ){
										if(billstatus.equals("0")){
											result = "未支付";
										}else if(billstatus.equals("1")){
											result = "已支付";
											btnPaymentOnline.setEnabled(false);
											btnPaymentCash.setEnabled(false);
										}else if(billstatus.equals("2")){
											result = "部分支付";
										}
									}
									mToast.showToast(SellManageActivity.this, result);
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
	 * Returns the "billstatus" of the first element of the reply's "data" array. It returns null
	 * when status is not 1, when the array is empty, or when parsing fails.
	 */
	public static String querySaleResult(String json){
		String billstatus = null;
		 JSONObject jObj;
		try {
			jObj = new JSONObject(json);
			if (jObj.getInt("status") == 1) {
				JSONArray jArr = jObj.getJSONArray("data");
				if (jArr != null && jArr.length() > 0) {
					 JSONObject jobj = jArr.getJSONObject(0);
					 billstatus = jobj.getString("billstatus");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		return billstatus;
	}
	/**
	 * Sends the edited rows for this sale on a worker thread, and applies the result locally only
	 * when the reply's status is 1.
	 */
	private void editSale(final List<Map<String, String>> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = HttpResult.filledAditSaleJSON(UserInfor
						.getInstance().getId(), null, list, null, null, sellItem.getPrimaryTableid());
				String result = Http.editSale(json.toString());
				// A null reply is logged and the edit is not sent again.
				if (result == null)
					mLog.d(tag, "==editSale()==   No response !");
				else {
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						switch (jObj.getInt("status")) {
						case 0:
							mLog.d(tag, "==editSale()==   Error !");
							break;
						case 1:
							mLog.d(tag, "==editSale()==   Success !");
							// Clearing these cached ranking lists makes the ranking screens fetch
							// fresh data, since an edited sale changes their totals.
							PurchaseTopfiveOutDay.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveOutWeek.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveOutMonth.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveOutYear.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveStockDay.getInstance()
									.setStockRankingList(null);
							ProfitTopfiveYear.getInstance().setInRankingList(null);
							ProfitTopfiveWeek.getInstance().setInRankingList(null);
							ProfitTopfiveMonth.getInstance().setInRankingList(null);
							ProfitTopfiveDay.getInstance().setInRankingList(null);
							
							Intent intent = new Intent();
							// Hands each stored row back to its slot, then stores the list on
							// `sellItem` before the amount is redrawn.
							changeListSell(listSell);
							sellItem.setDetailList(listSell);
							// Only a caller with `from` 2 gets the edit flag, new amount and
							// position; any other caller gets an empty intent.
							switch (from) {
							case 2:
								intent.putExtra("edit", true);
								intent.putExtra("money", sellItem.getMoney());
								intent.putExtra("position", position);
								break;
							}
							setResult(9, intent);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Posted to the UI thread because `initMoneys` sets text on
									// views.
									initMoneys();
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
	 * Loops over the size of the `listSell` field but reads from the argument. The only call
	 * passes `listSell` itself, so both sizes match.
	 */
	protected void changeListSell(List<Map<String, String>> listSell2) {
		for (int i = 0; i < listSell.size(); i++) {
			switch (i) {
			case 0:
				slide1.changeListSell(listSell2.get(i));
				mLog.d(tag, "list.get(i)    money:" + listSell2.get(i).get("inprice"));
				break;
			case 1:
				slide2.changeListSell(listSell2.get(i));
				break;
			case 2:
				slide3.changeListSell(listSell2.get(i));
				break;
			case 3:
				slide4.changeListSell(listSell2.get(i));
				break;
			case 4:
				slide5.changeListSell(listSell2.get(i));
				break;
			case 5:
				slide6.changeListSell(listSell2.get(i));
				break;
			case 6:
				slide7.changeListSell(listSell2.get(i));
				break;
			case 7:
				slide8.changeListSell(listSell2.get(i));
				break;
			}
		}
	}

	/** 更新订单客户 */
	private void updateCustomer(final String customerid,
			final String purchaseid, final String saleid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = Http.updateCustomer(UserInfor.getInstance()
						.getId(), customerid, purchaseid, saleid);
				if (result != null) {
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						switch (jObj.getInt("status")) {
						case 0:
							mLog.d(tag, "==updateCustomer()==   Error !"
									+ jObj.getString("data")+"customerid:"+customerid);
							break;
						case 1:
							mLog.d(tag, "==updateCustomer()==   Success !");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(SellManageActivity.this,
											getString(R.string.success));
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

	/** 删除整笔销售记录（detailid 为 null）或单条明细 */
	private void deleteSale(final String saleid, final String detailid,
			final int item) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first argument is passed as the literal "1". `detailid` null means the whole
				// sale is deleted, otherwise only that detail row.
				String result = Http.deleteSale("1", saleid, detailid, UserInfor
						.getInstance().getId());
				if (result != null) {
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						switch (jObj.getInt("status")) {
						case 0:
							mLog.d(tag, "Error !" + jObj.getString("data")
									+ "saleid:" + saleid + ",detailid:"
									+ detailid);
							break;
						case 1:
							mLog.d(tag, "==deleteSale()==   Success !");
							// Clears the same nine cached ranking lists as a successful edit.
							PurchaseTopfiveOutDay.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveOutWeek.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveOutMonth.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveOutYear.getInstance()
									.setOutRankingList(null);
							PurchaseTopfiveStockDay.getInstance()
									.setStockRankingList(null);
							ProfitTopfiveYear.getInstance().setInRankingList(null);
							ProfitTopfiveWeek.getInstance().setInRankingList(null);
							ProfitTopfiveMonth.getInstance().setInRankingList(null);
							ProfitTopfiveDay.getInstance().setInRankingList(null);	
							switch (from) {
							case 1:
								if (detailid == null) {// 整笔删除
									// Removes the entry from the shared static list at `position`,
									// so the caller's list shrinks before it receives result code
									// 9.
									PenPurchaseActivity.listSellInfor
											.remove(position);
									setResult(9, new Intent());
									finish();
								} else {
									// `item` is the row's index in `listSell`. The list is changed
									// on this worker thread and the slots are redrawn afterwards
									// on the UI thread.
									listSell.remove(item);
									sellItem.setDetailList(listSell);
									setResult(9, new Intent());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											invalidateSlideView();
										}
									});
								}
								break;
							case 2:
								if (detailid == null) {
									setResult(
											9,
											new Intent().putExtra("delete",
													true).putExtra("position",
													position));
									finish();
								} else {
									listSell.remove(item);
									sellItem.setDetailList(listSell);
									// Here the amount is sent as an int, so a fractional part is
									// dropped. For example, 25.8 is sent as 25.
									setResult(
											9,
											new Intent().putExtra(
													"money",
													(int) sellItem
															.getMoney()));
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											invalidateSlideView();
										}
									});
								}
								break;
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();					}
				}
			}
		}).start();
	}

	/**
	 * Applies to all eight slots, including hidden ones.
	 */
	void setSlideEnabled(boolean enabled) {
		slide1.setSlideEnabled(enabled);
		slide2.setSlideEnabled(enabled);
		slide3.setSlideEnabled(enabled);
		slide4.setSlideEnabled(enabled);
		slide5.setSlideEnabled(enabled);
		slide6.setSlideEnabled(enabled);
		slide7.setSlideEnabled(enabled);
		slide8.setSlideEnabled(enabled);
	}

	@Override
	public void onDelete(int id) {
		switch (id) {
		case R.id.Slideview1_sell_manage:
			// Scrolls the slot back to its resting position before the row is deleted. Slot N maps
			// to row index N-1.
			slide1.smoothScrollTo(0, 0);
			deleteSell(0);
			break;
		case R.id.Slideview2_sell_manage:
			slide2.smoothScrollTo(0, 0);
			deleteSell(1);
			break;
		case R.id.Slideview3_sell_manage:
			slide3.smoothScrollTo(0, 0);
			deleteSell(2);
			break;
		case R.id.Slideview4_sell_manage:
			slide4.smoothScrollTo(0, 0);
			deleteSell(3);
			break;
		case R.id.Slideview5_sell_manage:
			slide5.smoothScrollTo(0, 0);
			deleteSell(4);
			break;
		case R.id.Slideview6_sell_manage:
			slide6.smoothScrollTo(0, 0);
			deleteSell(5);
			break;
		case R.id.Slideview7_sell_manage:
			slide7.smoothScrollTo(0, 0);
			deleteSell(6);
			break;
		case R.id.Slideview8_sell_manage:
			slide8.smoothScrollTo(0, 0);
			deleteSell(7);
			break;
		}
	}

	/**
	 * When only one row is left, the detail id is replaced with null, so deleting that last row
	 * deletes the whole sale. For example, with a size of 1, the whole-sale branch of `deleteSale`
	 * closes the screen.
	 */
	private void deleteSell(int position) {
		Map<String, String> map = listSell.get(position);
		deleteSale(
				map.get("saleid"),
				(listSell.size() > 1) ? (map.get("detailid")) : (null),
				position);

	}

	/**
	 * Fills and shows one slot per row, then hides the rest. For example, 3 rows show slots 1 to 3
	 * and hide slots 4 to 8, while 8 or more rows leave the second loop with nothing to do.
	 */
	void invalidateSlideView() {
		mLog.d(tag, "listSell.size():" + listSell.size());
		mLog.d(tag, "listSell:" + listSell.toString());
		for (int i = 0; i < listSell.size(); i++) {
			Map<String, String> map = listSell.get(i);
			mLog.d(tag, map.toString());
			switch (i + 1) {
			case 1:
				slide1.invalidateSell(map);
				slide1.setVisibility(View.VISIBLE);
				break;
			case 2:
				slide2.invalidateSell(map);
				slide2.setVisibility(View.VISIBLE);
				break;
			case 3:
				slide3.invalidateSell(map);
				slide3.setVisibility(View.VISIBLE);
				break;
			case 4:
				slide4.invalidateSell(map);
				slide4.setVisibility(View.VISIBLE);
				break;
			case 5:
				slide5.invalidateSell(map);
				slide5.setVisibility(View.VISIBLE);
				break;
			case 6:
				slide6.invalidateSell(map);
				slide6.setVisibility(View.VISIBLE);
				break;
			case 7:
				slide7.invalidateSell(map);
				slide7.setVisibility(View.VISIBLE);
				break;
			case 8:
				slide8.invalidateSell(map);
				slide8.setVisibility(View.VISIBLE);
				break;
			}
		}
		// Hiding starts at the first unused slot, so slots emptied by a deletion are hidden again.
		for (int i = listSell.size(); i < 8; i++) {
			switch (i + 1) {
			case 1:
				slide1.setVisibility(View.GONE);
				break;
			case 2:
				slide2.setVisibility(View.GONE);
				break;
			case 3:
				slide3.setVisibility(View.GONE);
				break;
			case 4:
				slide4.setVisibility(View.GONE);
				break;
			case 5:
				slide5.setVisibility(View.GONE);
				break;
			case 6:
				slide6.setVisibility(View.GONE);
				break;
			case 7:
				slide7.setVisibility(View.GONE);
				break;
			case 8:
				slide8.setVisibility(View.GONE);
				break;
			}
		}
	}
}
