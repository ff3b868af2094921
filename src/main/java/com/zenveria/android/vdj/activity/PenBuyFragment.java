/*
 * Collects purchase line items (barcode, name, unit price, quantity, amount) and submits them as
 * one purchase bill. Items are typed in or filled from a barcode lookup, then added to the shared
 * list PenPurchaseActivity.listBuy, which is drawn into eight fixed slide rows. Submitting posts
 * the list on a background thread; on success it fetches the stored bill, parses it into
 * PenPurchaseActivity.listBuyInfor, clears listBuy and redraws. Bills are drawn into eight fixed
 * frames, and tapping one opens BuyManageActivity, whose result is handled in onActivityResult.
 * Network work runs on plain threads, and every view change is posted back through runOnUiThread.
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
import com.zenveria.android.vdj.beans.PurchaseTopfiveInDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.custom.BuyFrameLayout;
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

/**
 * 购货界面
 */
@SuppressLint("NewApi")
public class PenBuyFragment extends Fragment implements EditSlideView.OnDeleteListener,
		View.OnClickListener {

	/**
	 * Log tag; static so the static queryPurchaseResult can log with it too.
	 */
	private static final String tag = "BuyFragment";

	private TextView tv_scan_code;
	private TextView tv_code_query;
	private TextView tvHow;
	private TextView btnOk;
	private TextView btnNext;

	private EditText etCode;
	private EditText etName;
	private EditText etUnit;
	private EditText etNumber;
	private EditText etMoney;

	/**
	 * Row n shows listBuy entry n-1; the layout has no more than these eight rows.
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
	 * Frame n shows listBuyInfor entry n-1, one frame per bill.
	 */
	private BuyFrameLayout frame1;
	private BuyFrameLayout frame2;
	private BuyFrameLayout frame3;
	private BuyFrameLayout frame4;
	private BuyFrameLayout frame5;
	private BuyFrameLayout frame6;
	private BuyFrameLayout frame7;
	private BuyFrameLayout frame8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint({ "ValidFragment", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// init must run before both redraws, since they use the fields it assigns.
		View view = inflater.inflate(R.layout.fragment_buy, container, false);
		init(view);
		// Both lists are static on PenPurchaseActivity, so a recreated view redraws the items and
		// bills already held.
		invalidateSlideView();
		invalidateBuySuccess();
		return view;
	}

	private void init(View view) {
		slideView1 = (EditSlideView) view.findViewById(R.id.Slideview1);
		slideView2 = (EditSlideView) view.findViewById(R.id.Slideview2);
		slideView3 = (EditSlideView) view.findViewById(R.id.Slideview3);
		slideView4 = (EditSlideView) view.findViewById(R.id.Slideview4);
		slideView5 = (EditSlideView) view.findViewById(R.id.Slideview5);
		slideView6 = (EditSlideView) view.findViewById(R.id.Slideview6);
		slideView7 = (EditSlideView) view.findViewById(R.id.Slideview7);
		slideView8 = (EditSlideView) view.findViewById(R.id.Slideview8);
		frame1 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok1);
		frame2 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok2);
		frame3 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok3);
		frame4 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok4);
		frame5 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok5);
		frame6 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok6);
		frame7 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok7);
		frame8 = (BuyFrameLayout) view.findViewById(R.id.fl_buy_ok8);
		etCode = (EditText) view.findViewById(R.id.et_buy_code);
		etName = (EditText) view.findViewById(R.id.et_buy_name);
		etUnit = (EditText) view.findViewById(R.id.et_buy_unit);
		etNumber = (EditText) view.findViewById(R.id.et_buy_number);
		etMoney = (EditText) view.findViewById(R.id.et_buy_money);
		tvHow = (TextView) view.findViewById(R.id.tv_buy_how);
		btnOk = (TextView) view.findViewById(R.id.btn_buy_ok);
		btnNext = (TextView) view.findViewById(R.id.btn_buy_next);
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

		// Keeps the amount equal to quantity times unit price, e.g. number "3" and unit "2.5" give
		// 3 * 2.5f = 7.5, shown as "7.5". Quantity is parsed as an int, so only whole numbers fit.
		etNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String number = etNumber.getText().toString().trim();
				String unit = etUnit.getText().toString().trim();

				// If either field is empty the amount is left as it is.
				if ("".equals(number) || "".equals(unit)) {
				} else {
					etMoney.setText(""
							+ (Integer.parseInt(etNumber.getText().toString()
									.trim()) * Float.parseFloat(unit)));
				}
			}
		});

		// Same computation as the quantity watcher, so the amount follows whichever of the two
		// fields changes last.
		etUnit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String number = etNumber.getText().toString().trim();
				String unit = etUnit.getText().toString().trim();

				if ("".equals(number) || "".equals(unit)) {
				} else {
					etMoney.setText(""
							+ (Float.parseFloat(unit) * Integer
									.parseInt(number)));
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: bill frames, scan, barcode lookup, add item and submit.
		switch (v.getId()) {
		// 单据buyBillsFrameLayout进入单据详情
		case R.id.fl_buy_ok1:
			// Frame k opens the detail screen for listBuyInfor index k-1.
			mStartActivityForResult(0);
			break;
		case R.id.fl_buy_ok2:
			mStartActivityForResult(1);
			break;
		case R.id.fl_buy_ok3:
			mStartActivityForResult(2);
			break;
		case R.id.fl_buy_ok4:
			mStartActivityForResult(3);
			break;
		case R.id.fl_buy_ok5:
			mStartActivityForResult(4);
			break;
		case R.id.fl_buy_ok6:
			mStartActivityForResult(5);
			break;
		case R.id.fl_buy_ok7:
			mStartActivityForResult(6);
			break;
		case R.id.fl_buy_ok8:
			mStartActivityForResult(7);
			break;
		// 扫条码
		case R.id.tv_scan_code:
			onScanCode();
			break;
		case R.id.tv_code_query:
			onCodeQuery();
			break;
		// 添加
		case R.id.btn_buy_ok:
			// All five fields must be non-empty, or a toast is shown and nothing is added.
			String code = etCode.getText().toString().trim();
			String name = etName.getText().toString().trim();
			String unit = etUnit.getText().toString().trim();
			String number = etNumber.getText().toString().trim();
			String money = etMoney.getText().toString().trim();

			if ("".equals(code) || "".equals(name) || "".equals(unit)
					|| "".equals(number) || "".equals(money)) {
				mToast.showToast(getActivity(), "输入有误");
				break;
			}

			// Uses the same keys as the detail maps built in queryPurchaseResult, minus detailid
			// and purchaseid.
			Map<String, String> mapBuy = new HashMap<String, String>();
			mapBuy.put("goodsname", name);
			mapBuy.put("inprice", unit);
			mapBuy.put("nnum", number);
			mapBuy.put("barcode", code);
			mapBuy.put("money", money);
			PenPurchaseActivity.listBuy.add(mapBuy);
			// The new row is drawn before the fields are cleared.
			invalidateSlideView();
			// Clearing unit and quantity fires the watchers, but they skip empty input, so the
			// amount is then cleared on its own.
			etCode.setText("");
			etName.setText("");
			etUnit.setText("");
			etNumber.setText("");
			etMoney.setText("");
			// Only eight rows exist, so the eighth item submits the list at once by routing a
			// click to the next button.
			if (PenPurchaseActivity.listBuy.size() >= 8) {
				onClick(btnNext);
			}
			break;
		// 进账
		case R.id.btn_buy_next:
			// An empty list is not sent. The customer id is always null here.
			if (PenPurchaseActivity.listBuy.size() >= 1) {
				addPurchase(null, PenPurchaseActivity.listBuy);
			}
			break;
		}
	}

	private void onCodeQuery() {
		// Unlike the add path, the code is not trimmed before the lookup.
		String scanCode = etCode.getText().toString();
		if (TextUtils.isEmpty(scanCode)) {
			Toast.makeText(getActivity(), "不能查询空条码!", Toast.LENGTH_LONG).show();
			return;
		} else {
			OnScanOk(scanCode);
		}
	}

	private void onScanCode() {
		try {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ScanCaptureAct.class);
			// Request code 33. onActivityResult switches on the result code, not on this request
			// code.
			startActivityForResult(intent, 33);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "相机打开失败,请检查相机是否可正常使用",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 开启单据详情
	 * 
	 * @param position
	 *            ：第几个单据详情
	 */
	void mStartActivityForResult(int position) {
		// Passes the bill index as "position" and 1 as "from", and starts the screen with request
		// code 7.
		Intent intent = new Intent(getActivity(), BuyManageActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("from", 1);
		startActivityForResult(intent, 7);
	}

	/**
	 * 扫描 和 单据详情的返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by result code alone: RESULT_OK is handled as a scan result, and 7
		// as a return from the bill detail screen.
		switch (resultCode) {
		// 扫描事件结果
		case Activity.RESULT_OK:
			// 显示扫描到的内容
			String contents = data.getStringExtra("SCAN_RESULT");
			OnScanOk(contents);
			break;
		// 单据详情返回结果
		case 7:
			// When "backhomepage" is set, the host activity is finished instead of redrawing.
			if (data.getBooleanExtra("backhomepage", false)) {
				getActivity().finish();
			} else {
				// When "payment" is set, the bill at the returned position is dropped; a missing
				// position (-1) removes nothing.
				if (data.getBooleanExtra("payment", false)) {
					int position = data.getIntExtra("position", -1);
					if (position != -1)
						PenPurchaseActivity.listBuyInfor.remove(position);
				}
				// Redrawn after any removal so the frames shift to match the list.
				invalidateBuySuccess();
			}
			break;
		}

	}

	/**
	 * Looks up a barcode on a background thread. Status 0 toasts the server's "data" message,
	 * status 1 fills the input fields, and any other status is ignored.
	 */
	private void OnScanOk(final String barCode) {
		Toast.makeText(getActivity(), "扫描结果:" + barCode, Toast.LENGTH_SHORT)
				.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the current user id with the barcode.
				String response = Http.queryBarCode(UserInfor.getInstance()
						.getId(), barCode);
				// A null response means no usable reply; a network error toast is shown.
				if (response == null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mToast.showToast(getActivity(), "远程服务器响应异常,请检查网络是否通畅!");
						}
					});
					return;
				}
				try {
					JSONObject result = new JSONObject(response);
					switch (result.getInt("status")) {
					// Error----------------
					case 0:
						final String data = result.getString("data");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mToast.showToast(getActivity(), data);
							}
						});
						break;
					// Success----------
					case 1:
						final JSONObject dataObj = (JSONObject) result
								.get("data");

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Toast.makeText(getActivity(), "解析成功!",
											Toast.LENGTH_SHORT).show();

									// The price fills both unit price and amount with quantity 1,
									// e.g. nprice 4.5 gives unit "4.5", number "1", amount "4.5".
									double d = 0;
									if (dataObj.get("nprice") == null)
										d = 0;
									else
										d = dataObj.getDouble("nprice");

									// Setting unit and then number fires the watchers with the old
									// and then the new quantity; the amount is then set directly.
									etCode.setText(barCode);
									etName.setText(dataObj.getString("nname"));
									etUnit.setText("" + d);
									etNumber.setText("" + 1);
									etMoney.setText("" + d);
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
		}).start();
	}

	/**
	 * 进账
	 */
	private void addPurchase(final String customerid,
			final List<Map<String, String>> list) {
		// Posts the bill JSON built from the user id, customer id and item list. A null reply or
		// status 0 is only logged, and listBuy is kept.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = Http.addPurchase(HttpResult
						.filledAddPurchaseJSON(
								UserInfor.getInstance().getId(), customerid,
								list).toString());
				if (response == null) {
					mLog.e(tag, "==addPurchase()==   response == null !");
					return;
				}
				try {
					JSONObject result = new JSONObject(response);
					switch (result.getInt("status")) {
					case 0:
						mLog.d(tag, "==addPurchase()==   Error !"
								+ result.getString("data"));
						break;
					case 1:
						mLog.d(tag, "==addPurchase()==   Success !");
						// On status 1, "data" holds the new bill id, which is used to fetch the
						// stored bill in a separate thread.
						final String purchaseid = result.getString("data");
						//更新察看最新的进账单
						queryPurchase(purchaseid);
						//重置获取服务端分析数据
						PurchaseTopfiveInDay.getInstance().setInRankingList(null);
						// Clears the purchase, stock and profit ranking caches in the singletons
						// so that later reads do not show figures from before this bill.
						PurchaseTopfiveInWeek.getInstance().setInRankingList(null);
						PurchaseTopfiveInMonth.getInstance().setInRankingList(null);
						PurchaseTopfiveInYear.getInstance().setInRankingList(null);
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
		}).start();
	}

	/**
	 * 获取服务端指定的进账单
	 */
	private void queryPurchase(final String purchaseid) {
		// Fetches the bill by user id and bill id; every other filter is null and the two numeric
		// arguments are 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = Http.queryPurchase(null, null, null, null,
						null, null, UserInfor.getInstance().getId(),
						purchaseid, null, 0, 0);
				// On no response, listBuy is kept and nothing is redrawn.
				if (response == null) {
					return;
				}
				try {
					JSONObject result = new JSONObject(response);
					switch (result.getInt("status")) {
					case 0:
						mLog.d(tag, "==queryPurchase()==   Error !"
								+ result.getString("data"));
						break;
					case 1:
						mLog.d(tag, "==queryPurchase()==   Success !");
						// The same response is parsed again into listBuyInfor. listBuy is cleared
						// and both views redrawn only when parsing did not fail.
						boolean success = queryPurchaseResult(response, purchaseid);
						if(success){
							// The list is cleared on this worker thread; the redraw that reads it
							// is posted to the UI thread afterwards.
							PenPurchaseActivity.listBuy.clear();
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									invalidateSlideView();
									invalidateBuySuccess();
								}
							});
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Turns a bill query response into ItemBuySell entries appended to listBuyInfor. Only status 1
	 * adds anything; other statuses return true with no change. Returns false only when a
	 * JSONException stops parsing, and bills added before the error stay in the list.
	 */
	public static boolean queryPurchaseResult(String response, String purchaseid) {
		boolean success = true;
		try {
			JSONObject result = new JSONObject(response);
			switch (result.getInt("status")) {
			case 1:
				JSONArray dataArray = result.getJSONArray("data");
				mLog.d(tag, "length:" + dataArray.length());
				for (int i = 0; i < dataArray.length(); i++) {
					mLog.d(tag, dataArray.toString());
					ItemBuySell buyInfor = new ItemBuySell();

					JSONObject dataObject = dataArray.getJSONObject(i);
					// Every parsed bill gets the requested id as its primary id, whatever id the
					// detail rows carry.
					buyInfor.setPrimaryTableid(purchaseid);
					buyInfor.setIntime(dataObject.getString("intime"));
					buyInfor.setBillstatus(dataObject.getString("billstatus"));

					JSONArray detailArray = dataObject.getJSONArray("detail");
					mLog.d("Http", "lenth:" + detailArray.length());
					mLog.d("Http", detailArray.toString());

					List<Map<String, String>> listBuy = new ArrayList<Map<String, String>>();
					for (int k = 0; k < detailArray.length(); k++) {
						JSONObject detailObject = detailArray.getJSONObject(k);
						Map<String, String> mapBuy = new HashMap<String, String>();

						String id = detailObject.getString("detailid");
						String name = detailObject.getString("goodsname");
						String inprice = detailObject.getString("inprice");
						String nnum = detailObject.getString("nnum");
						String code = detailObject.getString("barcode");
						String pid = detailObject.getString("purchaseid");

						mapBuy.put("detailid", id);
						mapBuy.put("goodsname", name);
						mapBuy.put("inprice", inprice);
						mapBuy.put("nnum", nnum);
						mapBuy.put("barcode", code);
						mapBuy.put("purchaseid", pid);
						// The amount is recomputed from price and quantity, e.g. "2.5" and "4"
						// give 10.0f, stored as "10.0".
						mapBuy.put(
								"money",
								String.valueOf(Float.parseFloat(inprice)
										* Float.parseFloat(nnum)));
						listBuy.add(mapBuy);
						mLog.d(tag, "detailid:" + id + "," + "name:" + name
								+ "," + "inprice:" + inprice + "," + "nnum:"
								+ nnum + "," + "code:" + code + ","
								+ "purchaseid:" + pid);
					}
					buyInfor.setDetailList(listBuy);
					// 最多缓存8个进账单
					if (PenPurchaseActivity.listBuyInfor.size() >= 8) {
						PenPurchaseActivity.listBuyInfor.remove(0);
					}
					PenPurchaseActivity.listBuyInfor.add(buyInfor);
				}
				break;
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}


	@Override
	public void onDelete(int id) {
		// Each row id maps to listBuy index id-1. The row is scrolled back to its closed position,
		// and the redraw shifts the later items up one row.
		switch (id) {
		case R.id.Slideview1:
			PenPurchaseActivity.listBuy.remove(0);
			slideView1.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		case R.id.Slideview2:
			PenPurchaseActivity.listBuy.remove(1);
			slideView2.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		case R.id.Slideview3:
			PenPurchaseActivity.listBuy.remove(2);
			slideView3.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		case R.id.Slideview4:
			PenPurchaseActivity.listBuy.remove(3);
			slideView4.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		case R.id.Slideview5:
			PenPurchaseActivity.listBuy.remove(4);
			slideView5.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		case R.id.Slideview6:
			PenPurchaseActivity.listBuy.remove(5);
			slideView6.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		case R.id.Slideview7:
			PenPurchaseActivity.listBuy.remove(6);
			slideView7.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		case R.id.Slideview8:
			PenPurchaseActivity.listBuy.remove(7);
			slideView8.smoothScrollTo(0, 0);
			invalidateSlideView();
			break;
		}
	}

	/**
	 * 刷新进账单 数据
	 */
	void invalidateBuySuccess() {
		// Shows one frame per bill in list order. Entries past the eighth match no case and are
		// not shown.
		for (int i = 0; i < PenPurchaseActivity.listBuyInfor.size(); i++) {
			ItemBuySell buyInfor = PenPurchaseActivity.listBuyInfor.get(i);
			switch (i + 1) {
			case 1:
				frame1.invalidate(buyInfor);
				frame1.setVisibility(View.VISIBLE);
				break;
			case 2:
				frame2.invalidate(buyInfor);
				frame2.setVisibility(View.VISIBLE);
				break;
			case 3:
				frame3.invalidate(buyInfor);
				frame3.setVisibility(View.VISIBLE);
				break;
			case 4:
				frame4.invalidate(buyInfor);
				frame4.setVisibility(View.VISIBLE);
				break;
			case 5:
				frame5.invalidate(buyInfor);
				frame5.setVisibility(View.VISIBLE);
				break;
			case 6:
				frame6.invalidate(buyInfor);
				frame6.setVisibility(View.VISIBLE);
				break;
			case 7:
				frame7.invalidate(buyInfor);
				frame7.setVisibility(View.VISIBLE);
				break;
			case 8:
				frame8.invalidate(buyInfor);
				frame8.setVisibility(View.VISIBLE);
				break;
			}
		}

		// Hides the frames with no bill, so removed bills vanish from the view.
		for (int k = PenPurchaseActivity.listBuyInfor.size(); k < 8; k++) {
			switch (k + 1) {
			case 1:
				frame1.setVisibility(View.GONE);
				break;
			case 2:
				frame2.setVisibility(View.GONE);
				break;
			case 3:
				frame3.setVisibility(View.GONE);
				break;
			case 4:
				frame4.setVisibility(View.GONE);
				break;
			case 5:
				frame5.setVisibility(View.GONE);
				break;
			case 6:
				frame6.setVisibility(View.GONE);
				break;
			case 7:
				frame7.setVisibility(View.GONE);
				break;
			case 8:
				frame8.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 刷新Buy Data 数据
	 */
	void invalidateSlideView() {
		// Shows the number of items currently in the list.
		tvHow.setText("" + PenPurchaseActivity.listBuy.size());

		// Rows are filled by index; items past the eighth have no row.
		for (int i = 0; i < PenPurchaseActivity.listBuy.size(); i++) {
			Map<String, String> map = PenPurchaseActivity.listBuy.get(i);
			switch (i + 1) {
			case 1:
				slideView1.invalidateBuy(map);
				slideView1.setVisibility(View.VISIBLE);
				break;
			case 2:
				slideView2.invalidateBuy(map);
				slideView2.setVisibility(View.VISIBLE);
				break;
			case 3:
				slideView3.invalidateBuy(map);
				slideView3.setVisibility(View.VISIBLE);
				break;
			case 4:
				slideView4.invalidateBuy(map);
				slideView4.setVisibility(View.VISIBLE);
				break;
			case 5:
				slideView5.invalidateBuy(map);
				slideView5.setVisibility(View.VISIBLE);
				break;
			case 6:
				slideView6.invalidateBuy(map);
				slideView6.setVisibility(View.VISIBLE);
				break;
			case 7:
				slideView7.invalidateBuy(map);
				slideView7.setVisibility(View.VISIBLE);
				break;
			case 8:
				slideView8.invalidateBuy(map);
				slideView8.setVisibility(View.VISIBLE);
				break;
			}
		}

		// Hides every row from the list size up to eight; when the list is empty all eight are
		// hidden.
		for (int k = PenPurchaseActivity.listBuy.size(); k < 8; k++) {
			switch (k + 1) {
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
		}
	}

}
