/*
 * Bill entry screen for sales (type 2) or purchases (any other type). Goods lines are collected in
 * lines from barcode lookups, the goods picker or a loaded unpaid bill, with optional customer,
 * discount and remark. Child screens report back through result codes 201, 8 and 100, all handled
 * in onActivityResult. Every change to lines is followed by refreshTotal, which recomputes the
 * discounted total and redraws the list. Network calls run on new threads and hand their results
 * to the UI thread, where lines is always changed. save picks one of four DataService calls by
 * type and by whether goodsId is set.
 */
package com.zenveria.android.vdj.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activity.AddressListActivity;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.customs.InputRemarkPopupWindow;
import com.zenveria.android.vdj.customs.InputZQPopupWindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖货(type 2)、进货(type 1)录入：输入条码查询商品或从商品库选择，加上客户、折扣、备注后保存单据；
 * 带goodsId时继续编辑这张未付款的单据。相机扫码是设备，此处条码手工输入
 */
public class GoodsEnteringZXingActivity extends ParentActivity implements View.OnClickListener {

	private static final String tag = "GoodsEnteringZXingActivity";
	/**
	 * Static, so it is shared by every instance and set again by each onCreate. The row renderer
	 * and refreshTotal pass it to Detail.getPrice.
	 */
	public static int ENTER_TYPE = 2;

	private EditText etCode;
	private TextView tvCustomer, tvDiscount, tvRemark, tvTotal;
	private ArrayAdapter<Detail> adapter;
	/**
	 * Backing list of adapter. It is changed directly, so each change must be followed by
	 * notifyDataSetChanged, which refreshTotal does.
	 */
	private List<Detail> lines = new ArrayList<Detail>();
	/**
	 * goodsId is null for a new bill and set for an existing one. customerid, discount and remark
	 * stay null when unset. discount is in tenths, so "8" scales the total by 0.8.
	 */
	private String goodsId, customerid, discount, remark, shopid;
	private InputZQPopupWindow zqPopupWindow;
	private InputRemarkPopupWindow remarkPopupWindow;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_entering_zxing);
		shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		// Defaults to 2 (sales) when the caller passes no type.
		ENTER_TYPE = getIntent().getIntExtra("type", 2);
		goodsId = getIntent().getStringExtra("goodsId");

		((TextView) findViewById(R.id.tv_zxing_title)).setText(ENTER_TYPE == 2 ? "卖货" : "进货");
		etCode = (EditText) findViewById(R.id.et_zxing_code);
		tvCustomer = (TextView) findViewById(R.id.tv_zxing_customer);
		tvDiscount = (TextView) findViewById(R.id.tv_zxing_discount);
		tvRemark = (TextView) findViewById(R.id.tv_zxing_remark);
		tvTotal = (TextView) findViewById(R.id.tv_zxing_total);
		// The stock ArrayAdapter needs item_zxing_line's root to be a TextView. Its text is then
		// replaced with, for example, "可乐  ¥2.5  X3".
		adapter = new ArrayAdapter<Detail>(this, R.layout.item_zxing_line, lines) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				Detail d = getItem(position);
				v.setText(d.getGoodsname() + "  ¥" + d.getPrice(ENTER_TYPE) + "  X" + d.getNumber());
				return v;
			}
		};
		((ListView) findViewById(R.id.lv_zxing)).setAdapter(adapter);
		// One listener serves all eight controls, and onClick dispatches on the view id.
		int[] ids = {R.id.iv_zxing_back, R.id.tv_zxing_query, R.id.tv_zxing_choose, R.id.tv_zxing_customer,
				R.id.tv_zxing_discount, R.id.tv_zxing_remark, R.id.tv_zxing_records, R.id.tv_zxing_ok};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		zqPopupWindow = new InputZQPopupWindow(this);
		zqPopupWindow.setCallBack(new InputZQPopupWindow.CallBack() {
			@Override
			public void ok(String integralDiscount) {
				// Stored as entered; refreshTotal parses it as a float.
				discount = integralDiscount;
				tvDiscount.setText(discount + "折");
				refreshTotal();
			}
		});
		remarkPopupWindow = new InputRemarkPopupWindow(this);
		remarkPopupWindow.setCallBack(new InputRemarkPopupWindow.CallBack() {
			@Override
			public void ok(String r) {
				remark = r;
				tvRemark.setText(remark);
			}
		});
		// The bill loads asynchronously, and the list stays empty until it arrives.
		if (goodsId != null) {
			queryBill();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zxing_back:
			finish();
			overridePendingTransition(0, R.anim.out_right);
			break;
		case R.id.tv_zxing_query:
			String code = etCode.getText().toString().trim();
			if ("".equals(code)) {
				mToast.showToast(this, "不能查询空条码!");
			} else {
				queryBarCode(code);
			}
			break;
		case R.id.tv_zxing_choose:
			startActivityForResult(new Intent(this, GoodsEnteringChooseActivity.class), 201);
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_zxing_customer:
			startActivityForResult(new Intent(this, AddressListActivity.class).putExtra("getClien", true), 8);
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_zxing_discount:
			zqPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_zxing_remark:
			remarkPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_zxing_records:
			startActivityForResult(new Intent(this, GoodsEnteringDetailsActivity.class).putExtra("type", ENTER_TYPE)
					.putExtra("isEnter", true), 100);
			overridePendingTransition(R.anim.in_right, 0);
			break;
		case R.id.tv_zxing_ok:
			// An empty bill is never sent.
			if (lines.size() > 0) {
				save();
			} else {
				mToast.showToast(this, "请添加商品");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without data nothing changes, whatever the result code.
		if (data == null) {
			return;
		}
		// Branches on the result code, not the request code, so each child screen must set 201, 8
		// or 100 as its result.
		switch (resultCode) {
		case 201:
			// 商品库选择的商品：各列表同一下标为同一商品
			Detail merged = (Detail) data.getSerializableExtra("detail");
			// Every parallel list is read up to the size of the goods-name list, so each must be
			// at least that long. Each picked item goes through addLine and may merge into an
			// existing line.
			for (int i = 0; i < merged.getListgoodsname().size(); i++) {
				Detail d = new Detail();
				d.setGoodsname(merged.getListgoodsname().get(i));
				d.setBarcode(merged.getListbarcode().get(i));
				d.setNprice(merged.getListnprice().get(i));
				d.setOprice(merged.getListoprice().get(i));
				d.setNumber(merged.getListnumber().get(i));
				d.setTrade_price(merged.getListtrade_price().get(i));
				d.setImg0(merged.getListimg0().get(i));
				d.setGoods_label(merged.getListgoods_label().get(i));
				addLine(d);
			}
			break;
		case 8:
			customerid = data.getStringExtra("customerid");
			tvCustomer.setText(data.getStringExtra("name"));
			break;
		case 100:
			// back true means the records screen was simply left, and the current bill is kept.
			if (data.getBooleanExtra("back", false)) {
				break;
			}
			// 新开一单，或继续编辑记录里的未付款单据
			lines.clear();
			// Any other return discards the current bill, lines included, before the chosen one is
			// optionally loaded.
			customerid = discount = remark = null;
			tvCustomer.setText("");
			tvDiscount.setText("");
			tvRemark.setText("");
			// A null goodsId here starts a new empty bill, so save will create a bill rather than
			// edit one.
			goodsId = data.getStringExtra("goodsId");
			refreshTotal();
			if (goodsId != null) {
				queryBill();
			}
			break;
		}
	}

	/** 同一商品合并数量 */
	private void addLine(Detail d) {
		for (Detail line : lines) {
			// Matches on goods name only and skips lines that carry a detailid. Adding 可乐 ×1 to a
			// new 可乐 ×2 line gives ×3, but next to a 可乐 line loaded from a bill it becomes a
			// separate line.
			if (line.getGoodsname().equals(d.getGoodsname()) && Util.isEmpty(line.getDetailid())) {
				line.setNumber(line.getNumber() + d.getNumber());
				refreshTotal();
				return;
			}
		}
		lines.add(d);
		refreshTotal();
	}

	private void refreshTotal() {
		float total = 0;
		for (Detail d : lines) {
			total += Float.parseFloat(d.getPrice(ENTER_TYPE)) * d.getNumber();
		}
		if (!Util.isEmpty(discount)) {
			total = total * Float.parseFloat(discount) / 10;
		}
		tvTotal.setText("¥" + Util.getStringTwoDecimals(total));
		adapter.notifyDataSetChanged();
	}

	private void queryBarCode(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = DataService.queryBarCode(getApplicationContext(),
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(), code, shopid,
							ENTER_TYPE == 2 ? "1" : "0");
					mLog.d(tag, "queryBarCode:" + response);
					final JSONObject json = new JSONObject(response);
					// getString throws when data is missing. The outer catch only logs it, so the
					// user sees nothing.
					final String data = json.getString("data");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Any status other than 1 shows the server's data text as the
								// message.
								if (json.getInt("status") != 1) {
									mToast.showToast(GoodsEnteringZXingActivity.this, data);
									return;
								}
								JSONObject goods = new JSONObject(data);
								Detail d = new Detail();
								d.setGoodsname(goods.getString("nname"));
								d.setBarcode(code);
								d.setOprice(goods.optString("goodsprice"));
								d.setNprice(goods.optString("inprice"));
								// A looked-up item starts at quantity 1. The code field is cleared
								// only on success, so a rejected code stays in place to be
								// corrected.
								d.setNumber(1);
								etCode.setText("");
								addLine(d);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 继续编辑的单据：取回其商品行(带detailid)、客户、折扣和备注 */
	private void queryBill() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userid = SharedPreferencesManager.getInstance(getApplicationContext()).getUserId();
				// The query is filtered by userid and goodsId, and the bill is read as the first
				// element of data.
				String response = ENTER_TYPE == 2 ? Http.querySale(null, null, null, null, null, null, userid, goodsId, null, 0, 0)
						: Http.queryPurchase(null, null, null, null, null, null, userid, goodsId, null, 0, 0);
				try {
					// An empty data array throws here, so the bill is not loaded and the failure
					// is only logged.
					JSONObject bill = new JSONObject(response).getJSONArray("data").getJSONObject(0);
					final JSONArray detail = bill.getJSONArray("detail");
					final String c = bill.optString("customerid"), n = bill.optString("customer_name");
					final String z = bill.optString("discount"), r = bill.optString("remark");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								for (int i = 0; i < detail.length(); i++) {
									JSONObject line = detail.getJSONObject(i);
									Detail d = new Detail();
									d.setDetailid(line.getString("detailid"));
									d.setGoodsname(line.getString("goodsname"));
									d.setOprice(line.getString("goodsprice"));
									d.setNprice(line.getString("inprice"));
									d.setBarcode(line.optString("barcode"));
									// nnum is parsed as a float and truncated, so "2.0" becomes 2
									// and "2.5" also becomes 2.
									d.setNumber((int) Float.parseFloat(line.getString("nnum")));
									// Loaded lines are appended directly, not through addLine, and
									// they keep their detailid.
									lines.add(d);
								}
								// Empty values are stored as null, the same state used elsewhere
								// for an unset field.
								customerid = Util.isEmpty(c) ? null : c;
								tvCustomer.setText(n);
								discount = Util.isEmpty(z) ? null : z;
								tvDiscount.setText(discount == null ? "" : discount + "折");
								remark = Util.isEmpty(r) ? null : r;
								tvRemark.setText(remark == null ? "" : remark);
								refreshTotal();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void save() {
		final String userid = SharedPreferencesManager.getInstance(getApplicationContext()).getUserId();
		// The request body is built on the UI thread from the current lines, customer, discount
		// and remark, before the worker starts.
		final JSONObject param = goodsId == null
				? (ENTER_TYPE == 2 ? HttpResult.toAddSaleJSON(userid, customerid, lines, discount, remark, shopid)
						: HttpResult.toAddPurchaseJSON(userid, customerid, lines, discount, remark, shopid))
				: (ENTER_TYPE == 2 ? HttpResult.toAditSaleJSON(userid, customerid, lines, discount, remark, goodsId, shopid)
						: HttpResult.toAditPurchaseJSON(userid, customerid, lines, discount, remark, goodsId, shopid));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A new bill uses addSale or addPurchase; an existing goodsId uses editSale or
					// editPurchase. The choice between sale and purchase follows the type.
					String response = goodsId == null
							? (ENTER_TYPE == 2 ? DataService.addSale(getApplicationContext(), param.toString())
									: DataService.addPurchase(getApplicationContext(), param.toString()))
							: (ENTER_TYPE == 2 ? DataService.editSale(getApplicationContext(), param.toString())
									: DataService.editPurchase(getApplicationContext(), param.toString()));
					mLog.d(tag, "save:" + response);
					// A null response is reported as a network problem. Other exceptions below are
					// only logged.
					if (response == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mToast.showToast(GoodsEnteringZXingActivity.this, "请检查网络后重试！");
							}
						});
						return;
					}
					final JSONObject json = new JSONObject(response);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success closes the screen without setting a result.
							if (json.optInt("status") == 1) {
								mToast.showToast(GoodsEnteringZXingActivity.this, "成功！");
								finish();
								overridePendingTransition(0, R.anim.out_right);
							} else {
								mToast.showToast(GoodsEnteringZXingActivity.this, json.optString("data"));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
