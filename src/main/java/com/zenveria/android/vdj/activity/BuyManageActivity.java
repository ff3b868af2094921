/*
 * Shows one purchase bill and lets the user edit its detail rows, delete a row or the whole bill,
 * change its customer, or start a cash payment. The `from` extra picks where the bill comes from:
 * 1 reads it by position from PenPurchaseActivity.listBuyInfor, and 2 reads it from the serialized
 * "item" extra. Its detail rows sit in eight fixed EditSlideView slots, so row i always maps to
 * slot i+1. Server calls run on background threads; on status 1 they clear the ranking singletons'
 * cached lists, set result code 7 for the caller, and post any view updates back to the UI thread.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ItemBuySell;
import com.zenveria.android.vdj.beans.ProfitTopfiveDay;
import com.zenveria.android.vdj.beans.ProfitTopfiveMonth;
import com.zenveria.android.vdj.beans.ProfitTopfiveWeek;
import com.zenveria.android.vdj.beans.ProfitTopfiveYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInYear;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改进货信息
 */
public class BuyManageActivity extends Activity implements View.OnClickListener,
		EditSlideView.OnDeleteListener {
	private static final String tag = "BuyMnageActivity";
	/**
	 * Fixed row slots. Only the first eight detail rows can be shown, edited or deleted, because
	 * every loop maps a row index to one of these.
	 */
	private EditSlideView slide1, slide2, slide3, slide4, slide5, slide6,
			slide7, slide8;

	private ImageView ivBack, ivClien;

	private TextView tvEdit;
	private TextView tvMoneyTop;
	private TextView tvMoneyEnd;
	private TextView tvNumber;

	private Button btnDelete;
	private TextView btnPaymentCash;
	private TextView btnPaymentOnline;
	/**
	 * Detail rows of buyItem, read in init and written back with setDetailList after each edit or
	 * delete; its size decides how many slots are used.
	 */
	private List<Map<String, String>> listBuy;

	/**
	 * 所选客户的名称，用于现金支付
	 */
	private String name;
	/**
	 * 打开来源：1 为进货列表，2 为通过Intent传入的进货单
	 */
	private int from;

	/**
	 * Stays this empty instance if `from` is neither 1 nor 2, or if `from` is 1 and no position
	 * was passed; with `from` 2 it is null when the "item" extra is absent.
	 */
	private ItemBuySell buyItem = new ItemBuySell();
	/**
	 * Set from the customer picker's result and sent to the server in updateCustomer.
	 */
	private String customerid;
	/**
	 * 当前Activity打开时所点击的position
	 */
	private int position;

	/**
	 * `from` and `position` are read before init because init uses them to choose the bill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_buy);

		from = getIntent().getIntExtra("from", -1);
		position = getIntent().getIntExtra("position", -1);
		init();
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_buy_manage_back);
		tvEdit = (TextView) findViewById(R.id.tv_buy_manage_edit);

		ivClien = (ImageView) findViewById(R.id.iv_buy_manage_clien);

		tvMoneyTop = (TextView) findViewById(R.id.tv_buy_manage_money_top);
		tvMoneyEnd = (TextView) findViewById(R.id.tv_buy_manage_money_end);
		tvNumber = (TextView) findViewById(R.id.tv_buy_manage_number);

		slide1 = (EditSlideView) findViewById(R.id.Slideview1_buy_manage);
		slide2 = (EditSlideView) findViewById(R.id.Slideview2_buy_manage);
		slide3 = (EditSlideView) findViewById(R.id.Slideview3_buy_manage);
		slide4 = (EditSlideView) findViewById(R.id.Slideview4_buy_manage);
		slide5 = (EditSlideView) findViewById(R.id.Slideview5_buy_manage);
		slide6 = (EditSlideView) findViewById(R.id.Slideview6_buy_manage);
		slide7 = (EditSlideView) findViewById(R.id.Slideview7_buy_manage);
		slide8 = (EditSlideView) findViewById(R.id.Slideview8_buy_manage);

		btnDelete = (Button) findViewById(R.id.btn_buy_manage_delete);
		btnPaymentCash = (TextView) findViewById(R.id.btn_buy_manage_payment_cash);
		btnPaymentOnline = (TextView) findViewById(R.id.btn_buy_manage_payment_online);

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
		// `from` 1 reads the shared list by index, so `position` must still match that list's
		// order.
		switch (from) {
		case 1:
			if (position != -1) {
				buyItem = PenPurchaseActivity.listBuyInfor.get(position);
			}
			break;
		case 2:
			buyItem = (ItemBuySell) getIntent().getSerializableExtra("item");
			break;
		}
		if (buyItem != null) {

			listBuy = buyItem.getDetailList();

			/**
			 * 计算、显示数量、金额
			 */
			initMoneys();
			invalidateSlideView();
			// A bill status of "1" hides the cash payment button.
			if (buyItem.getBillstatus().equals("1")) {
				/**
				 * 已结算
				 */
				btnPaymentCash.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Splits the money's string form at the decimal point into an integer part and at most two
	 * fraction digits, truncating rather than rounding: "12.345" gives index 2 and endIndex 5, so
	 * "12" and ".34"; "12.5" gives endIndex 4, so "12" and ".5". It needs a "." in the string.
	 */
	private void initMoneys() {
		String money = String.valueOf(buyItem.getMoney());
		int index = money.indexOf(".");
		String moneyTop = money.substring(0, index);
		int endIndex = index + 3 >= money.length() ? money.length() : index
				+ 3;
		String moneyEnd = money.substring(index + 1, endIndex);
		tvMoneyTop.setText(moneyTop);
		tvMoneyEnd.setText("." + moneyEnd);
		tvNumber.setText(new StringBuilder(String.valueOf(buyItem.getNumber())).toString());
	}

	@Override
	public void onClick(View v) {
		// Result codes are matched later in onActivityResult, not the request codes 8 and 11 used
		// here.
		switch (v.getId()) {
		case R.id.iv_buy_manage_back:
			finish();
			break;
		// The label's text is the edit-mode state: the edit_change text means not editing, so a
		// tap enables the slots and hides the bill delete button. Any other text means editing, so
		// a tap turns editing off and submits the rows read from the slots.
		case R.id.tv_buy_manage_edit:
			if (getString(R.string.edit_change).equals(tvEdit.getText()
					.toString())) {
				setSlideEnabled(true);
				btnDelete.setVisibility(View.GONE);
				tvEdit.setText(R.string.finish_submit);
			} else {
				setSlideEnabled(false);
				btnDelete.setVisibility(View.VISIBLE);
				tvEdit.setText(R.string.edit_change);

				// 使修改结果生效
				editPurchase(getEditList());
			}
			break;
		// Opens the address list in pick mode; the chosen customer comes back in onActivityResult
		// under result code 8.
		case R.id.iv_buy_manage_clien:
			Intent intent = new Intent(this, AddressListActivity.class);
			intent.putExtra("getClien", true);
			startActivityForResult(intent, 8);
			break;
		case R.id.btn_buy_manage_delete:
			if (buyItem != null) {
				// A null detail id deletes the whole bill, not a single row.
				deletePurchase(buyItem.getPrimaryTableid(), null, 0);
			}
			break;
		case R.id.btn_buy_manage_payment_cash:
			if (buyItem != null) {

				// Money for cash payment keeps at most one fraction digit: "12.345" has index 2,
				// endIndex 4, giving "12.3"; "12.0" stays "12.0". `name` is null until a customer
				// has been picked here.
				String money = String.valueOf(buyItem.getMoney());
				if (money.contains(".")) {
					int index = money.indexOf(".");
					int endIndex = index + 2 >= money.length() ? money.length()
							: index + 2;
					money = money.substring(0, endIndex);
				}
				Intent intent1 = new Intent(BuyManageActivity.this,
						PaymentCashActivity.class);
				intent1.putExtra("manageActivity", true);
				intent1.putExtra("name", name);
				intent1.putExtra("money", money);
				intent1.putExtra("ntype", 0);
				intent1.putExtra("id", buyItem.getPrimaryTableid());
				startActivityForResult(intent1, 11);
			}
			break;
		}
	}

	/**
	 * Reads back one row map per detail row from slots 1 to 8 in order, so the result has
	 * min(listBuy.size(), 8) entries.
	 */
	private List<Map<String, String>> getEditList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		mLog.d(tag, "getEditList    listBuy.size():" + listBuy.size());
		for (int i = 0; i < listBuy.size(); i++) {
			switch (i + 1) {
			case 1:
				list.add(slide1.getMapBuy());
				mLog.d(tag, "getEditList    list.size():" + list.size());
				break;
			case 2:
				list.add(slide2.getMapBuy());
				break;
			case 3:
				list.add(slide3.getMapBuy());
				break;
			case 4:
				list.add(slide4.getMapBuy());
				break;
			case 5:
				list.add(slide5.getMapBuy());
				break;
			case 6:
				list.add(slide6.getMapBuy());
				break;
			case 7:
				list.add(slide7.getMapBuy());
				break;
			case 8:
				list.add(slide8.getMapBuy());
				break;
			}
		}
		mLog.d(tag, "getEditList    list.size():" + list.size());
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, so the picker and payment screens must return 8 and 11 as result
		// codes; `data` is used without a null check for both.
		switch (resultCode) {
		case 8:
			customerid = data.getStringExtra("customerid");
			name = data.getStringExtra("name");
			// The server update runs only when a customer id came back and a bill is loaded; the
			// purchase id is the bill's primary id and the sale id is null.
			if (customerid != null && buyItem != null) {
				updateCustomer(customerid, buyItem.getPrimaryTableid(), null);
			}
			break;
		case 11:
			// Both branches forward result code 7 to this screen's caller. "payment" also passes
			// back `position` so the caller can find the paid bill. The screen finishes after any
			// result code 11, even when neither flag is set.
			if (data.getBooleanExtra("backhomepage", false)) {
				Intent dataIntent = new Intent();
				dataIntent.putExtra("backhomepage", true);
				setResult(7, dataIntent);
			} else if (data.getBooleanExtra("payment", false)) {
				Intent dataIntent = new Intent();
				dataIntent.putExtra("payment", true);
				dataIntent.putExtra("position", position);
				setResult(7, dataIntent);
			}
			finish();
			break;
		}
	}

	/**
	 * 编辑进货信息，并根据打开来源设置返回结果
	 * 
	 * @param myList
	 *            修改后的进货明细
	 */
	private void editPurchase(final List<Map<String, String>> myList) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The edited rows were collected on the UI thread before this thread started; only
				// the user id and rows are filled into the JSON. A null response is only logged,
				// and edit mode has already been left in the UI.
				String json = HttpResult.filledAditPurchaseJSON(
						UserInfor.getInstance().getId(), null, myList)
						.toString();
				String result = Http.editPurchase(json);
				if (result == null) {
					mLog.d(tag, "==editPurchase()==   No response !");
				} else {
					try {

						JSONObject object = new JSONObject(result);
						switch (object.getInt("status")) {
						case 0:
							mLog.d(tag, "==editPurchase()==   Error !");
							break;
						case 1:
							mLog.d(tag, "==editPurchase()==   Success !");

							// 清空所有缓存
							PurchaseTopfiveInDay.getInstance().setInRankingList(null);
							PurchaseTopfiveInWeek.getInstance().setInRankingList(null);
							PurchaseTopfiveInMonth.getInstance().setInRankingList(null);
							PurchaseTopfiveInYear.getInstance().setInRankingList(null);
							PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
							ProfitTopfiveYear.getInstance().setInRankingList(null);
							ProfitTopfiveWeek.getInstance().setInRankingList(null);
							ProfitTopfiveMonth.getInstance().setInRankingList(null);
							ProfitTopfiveDay.getInstance().setInRankingList(null);
							// After success each row map is passed to its slot's changeListBuy and
							// the list is stored back on the bill. Only callers that passed the
							// bill by Intent (`from` 2) get the edit flag, the new money and the
							// position. initMoneys is posted to the UI thread because it sets
							// TextViews.
							Intent intent = new Intent();
							changeList(listBuy);
							buyItem.setDetailList(listBuy);
							switch (from) {
							case 2:
								intent.putExtra("edit", true);
								intent.putExtra("money", buyItem.getMoney());
								intent.putExtra("position", position);
								break;
							}
							setResult(7, intent);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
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
	 * Row i goes to slot i+1. The loop length comes from listBuy but values come from `list`, so
	 * `list` needs at least as many entries.
	 */
	protected void changeList(List<Map<String, String>> list) {
		for (int i = 0; i < listBuy.size(); i++) {
			switch (i) {
			case 0:
				slide1.changeListBuy(list.get(i));
				mLog.d(tag, "list.get(i)    money:"
						+ list.get(i).get("inprice"));
				break;
			case 1:
				slide2.changeListBuy(list.get(i));
				break;
			case 2:
				slide3.changeListBuy(list.get(i));
				break;
			case 3:
				slide4.changeListBuy(list.get(i));
				break;
			case 4:
				slide5.changeListBuy(list.get(i));
				break;
			case 5:
				slide6.changeListBuy(list.get(i));
				break;
			case 6:
				slide7.changeListBuy(list.get(i));
				break;
			case 7:
				slide8.changeListBuy(list.get(i));
				break;
			}
		}
	}

	/**
	 * 更新进货表中的客户ID
	 * 
	 * @param customerid
	 * @param purchaseid
	 * @param saleid
	 */
	private void updateCustomer(final String customerid,
			final String purchaseid, final String saleid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Status 0 logs the server's "data" message with the customer id; a null response
				// does nothing. Only status 1 shows a toast, posted to the UI thread.
				String result = Http.updateCustomer(UserInfor.getInstance()
						.getId(), customerid, purchaseid, saleid);
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						switch (object.getInt("status")) {
						case 0:
							mLog.d(tag, "==updateCustomer()==   Error !"
									+ object.getString("data") + "customerid:"
									+ customerid);
							break;
						case 1:
							mLog.d(tag, "==updateCustomer()==   Success !");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mToast.showToast(BuyManageActivity.this,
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

	/**
	 * 删除进货单记录（detailid为null时删除整张进货单），并根据打开来源设置返回结果
	 */
	private void deletePurchase(final String purchaseid,
			final String detailid, final int item) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The first argument is passed as the fixed string "1"; a null detailid deletes
				// the whole bill, otherwise only that row.
				String result = Http.deletePurchase("1", purchaseid, detailid,
						UserInfor.getInstance().getId());
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						switch (object.getInt("status")) {
						case 0:
							mLog.d(tag, "Error !" + object.getString("data")
									+ "purchaseid:" + purchaseid + ",detailid:"
									+ detailid);
							break;
						case 1:
							mLog.d(tag, "==deletePurchase()==   Success !");
							// 清空所有缓存
							PurchaseTopfiveInDay.getInstance().setInRankingList(null);
							PurchaseTopfiveInWeek.getInstance().setInRankingList(null);
							PurchaseTopfiveInMonth.getInstance().setInRankingList(null);
							PurchaseTopfiveInYear.getInstance().setInRankingList(null);
							PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
							ProfitTopfiveYear.getInstance().setInRankingList(null);
							ProfitTopfiveWeek.getInstance().setInRankingList(null);
							ProfitTopfiveMonth.getInstance().setInRankingList(null);
							ProfitTopfiveDay.getInstance().setInRankingList(null);
							switch (from) {
							// For `from` 1 a whole-bill delete also removes the bill from
							// PenPurchaseActivity.listBuyInfor at `position` and closes the
							// screen. A row delete removes index `item` from listBuy, stores it on
							// the bill and redraws the slots on the UI thread.
							case 1:
								if (detailid == null) {
									PenPurchaseActivity.listBuyInfor
											.remove(position);
									setResult(7, new Intent());
									finish();
								} else {
									listBuy.remove(item);
									buyItem.setDetailList(listBuy);
									setResult(7, new Intent());
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											invalidateSlideView();
										}
									});
								}
								break;
							// For `from` 2 the caller gets "delete" plus `position` for a whole
							// bill. After a row delete it gets "money" cast to int, which drops
							// the fraction, so 12.9 becomes 12.
							case 2:
								if (detailid == null) {
									setResult(7, new Intent().putExtra(
											"delete", true).putExtra(
											"position", position));
									finish();
								} else {
									listBuy.remove(item);
									buyItem.setDetailList(listBuy);
									setResult(7, new Intent()
											.putExtra("money", (int) buyItem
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
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Every slot is toggled, including hidden ones past the current row count.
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

	/**
	 * `id` is the view id of the slot whose delete was triggered. The slot is scrolled back to its
	 * start before its row index is deleted.
	 */
	@Override
	public void onDelete(int id) {
		switch (id) {
		case R.id.Slideview1_buy_manage:
			slide1.smoothScrollTo(0, 0);
			deletePurchase(0);
			break;
		case R.id.Slideview2_buy_manage:
			slide2.smoothScrollTo(0, 0);
			deletePurchase(1);
			break;
		case R.id.Slideview3_buy_manage:
			slide3.smoothScrollTo(0, 0);
			deletePurchase(2);
			break;
		case R.id.Slideview4_buy_manage:
			slide4.smoothScrollTo(0, 0);
			deletePurchase(3);
			break;
		case R.id.Slideview5_buy_manage:
			slide5.smoothScrollTo(0, 0);
			deletePurchase(4);
			break;
		case R.id.Slideview6_buy_manage:
			slide6.smoothScrollTo(0, 0);
			deletePurchase(5);
			break;
		case R.id.Slideview7_buy_manage:
			slide7.smoothScrollTo(0, 0);
			deletePurchase(6);
			break;
		case R.id.Slideview8_buy_manage:
			slide8.smoothScrollTo(0, 0);
			deletePurchase(7);
			break;
		}
	}

	/**
	 * 删除以下标为position的进货信息
	 * 
	 * @param position
	 */
	private void deletePurchase(int position) {
		
		// The purchase id comes from the row's own map, not from buyItem.
		Map<String, String> map = listBuy.get(position);
		// With only one row left the detail id is replaced by null, so deleting the last row
		// deletes the whole bill: size 1 gives null, size 3 sends the row's "detailid".
		deletePurchase(map.get("purchaseid"), listBuy.size() > 1? map.get("detailid"):null, position);
	}

	/**
	 * 显示前几张进货信息
	 */
	void invalidateSlideView() {
		// First shows and fills slots 1 to size with their rows, then hides slots size+1 to 8. For
		// example 3 rows leave slides 1 to 3 visible and 4 to 8 gone.
		mLog.d(tag, "listBuy.size():" + listBuy.size());
		mLog.d(tag, "listBuy:" + listBuy.toString());
		for (int i = 0; i < listBuy.size(); i++) {
			Map<String, String> map = listBuy.get(i);
			mLog.d(tag, map.toString());
			switch (i + 1) {
			case 1:
				slide1.invalidateBuy(map);
				slide1.setVisibility(View.VISIBLE);
				break;
			case 2:
				slide2.invalidateBuy(map);
				slide2.setVisibility(View.VISIBLE);
				break;
			case 3:
				slide3.invalidateBuy(map);
				slide3.setVisibility(View.VISIBLE);
				break;
			case 4:
				slide4.invalidateBuy(map);
				slide4.setVisibility(View.VISIBLE);
				break;
			case 5:
				slide5.invalidateBuy(map);
				slide5.setVisibility(View.VISIBLE);
				break;
			case 6:
				slide6.invalidateBuy(map);
				slide6.setVisibility(View.VISIBLE);
				break;
			case 7:
				slide7.invalidateBuy(map);
				slide7.setVisibility(View.VISIBLE);
				break;
			case 8:
				slide8.invalidateBuy(map);
				slide8.setVisibility(View.VISIBLE);
				break;

			}
		}
		// Starts at the row count, so after a row delete the slot that held the old last row is
		// hidden; with eight or more rows this loop does nothing.
		for (int i = listBuy.size(); i < 8; i++) {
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
