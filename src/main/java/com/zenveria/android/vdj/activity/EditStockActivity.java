/*
 * Lets the user change the quantity and purchase price of one stock item that the calling screen
 * passed in, and sends the change to the server. The form starts with the item's stored values and
 * recomputes the total as quantity times price whenever either field is edited. On confirm, a
 * background thread calls DataService.EditStock and hands each reply status back to the UI thread.
 * On success, the screen returns the updated Detail and its list position to the caller as result
 * code 30. If the current shop in preferences changes while the screen is away, it closes on its
 * next start.
 */
package com.zenveria.android.vdj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONObject;

/**
 * 修改库存
 */
public class EditStockActivity extends ParentActivity implements View.OnClickListener {
	/** 商品名字 */
	private TextView tv_goodsName;
	/** 商品金额 */
	private TextView tv_goodsMny;
	/** 商品条码 */
	private TextView tv_barCode;
	/** 原来的数量 */
	private TextView tv_stockNum;
	/** 原来的价格 */
	private TextView tv_stockPrice;
	/** 修改后的数量 */
	private EditText et_stockNum;
	/** 修改后的价格 */
	private EditText et_stockPrice;
	/** 修改后的总金额 */
	private TextView et_stockMny;
	// 确认
	private TextView btn_editStock_ok;
	private ImageView iv_back;

	/**
	 * The current shop id, read once in onCreate; onStart compares against it and the edit request
	 * sends it.
	 */
	String shopid;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);

	}
	@Override
	protected void onCreate(Bundle arg0) {
		// Must run before setContentView, and Android accepts it only before the window content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_stock_edit);
		shopid = SharedPreferencesManager.getInstance(
				getApplicationContext()).getShopIdNow();
		// Views must be looked up before initData writes the item's values into them.
		initViews();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		String sid = SharedPreferencesManager.getInstance(
				getApplicationContext()).getShopIdNow();
		// A different current shop means this item belongs to another shop, so the screen closes
		// instead of editing it.
		if (!sid.equals(shopid)){
			finish();
		}
	}
	/**
	 * 库存商品
	 */
	private Detail detail;
	private int position;
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The caller must supply both extras; position is not used here and is only echoed back in
		// the result so the caller can find the row.
		detail = (Detail) bundle.get("stockDetail");
		position = bundle.getInt("position");

		tv_goodsName.setText(detail.getGoodsname());
		tv_goodsMny.setText(detail.getMoney());

		tv_barCode.setText(detail.getBarcode());
		tv_stockNum.setText(detail.getNnum());
		tv_stockPrice.setText(detail.getInprice());

		// Setting these texts fires the watchers, but the total then set by the last line wins, so
		// the form first shows the stored money rather than a recomputed product.
		et_stockNum.setText(detail.getNnum());
		et_stockPrice.setText(detail.getInprice());
		et_stockMny.setText(detail.getMoney());
	}

	private void initViews() {
		tv_goodsName = (TextView) findViewById(R.id.tv_goodsName);
		tv_goodsMny = (TextView) findViewById(R.id.tv_goodsMny);
		tv_barCode = (TextView) findViewById(R.id.tv_barCode);
		tv_stockNum = (TextView) findViewById(R.id.tv_stockNum);

		tv_stockPrice = (TextView) findViewById(R.id.tv_stockPrice);
		et_stockNum = (EditText) findViewById(R.id.et_stockNum);
		et_stockPrice = (EditText) findViewById(R.id.et_stockPrice);
		et_stockMny = (TextView) findViewById(R.id.et_stockMny);

		btn_editStock_ok = (TextView)findViewById(R.id.btn_editStock_ok);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		findViewById(R.id.textView_stockEdit_left).setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_editStock_ok.setOnClickListener(this);

		// Recomputes the total from both fields. For example, "3" and "2.5" give "7.5", and "3"
		// and "2" give "6.0", because the product is a float turned into a string.
		et_stockNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String txNum = et_stockNum.getText().toString().trim();
				String txPrice = et_stockPrice.getText().toString().trim();
				// An empty field leaves the previous total in place; partial input such as "."
				// throws and is ignored in the same way.
				if (!"".equals(txNum) && !"".equals(txPrice)) {
					try {
						et_stockMny.setText(""+Float.parseFloat(txNum)*Float.parseFloat(txPrice));
					} catch (NumberFormatException e) {
						// 输入尚未构成有效数字
					}
				}
			}
		});
		// Runs the same calculation as the quantity watcher, so editing either field refreshes the
		// total.
		et_stockPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String txNum = et_stockNum.getText().toString().trim();
				String txPrice = et_stockPrice.getText().toString().trim();
				if ("".equals(txNum) || "".equals(txPrice)) {
					return;
				}
				try {
					et_stockMny.setText(""+Float.parseFloat(txNum)*Float.parseFloat(txPrice));
				} catch (NumberFormatException e) {
					// 输入尚未构成有效数字
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textView_stockEdit_left:
			case R.id.iv_back:
				finish();
				overridePendingTransition(0, R.anim.out_right);
				break;
			case R.id.btn_editStock_ok:
				onConfirm();
				break;

			default:
				break;
		}
	}
	/**
	 * 确认修改
	 */
	private void onConfirm() {
		// Read on the UI thread before the worker starts. These values are not trimmed, unlike the
		// copies the watchers read.
		final String stockNumStr = et_stockNum.getText().toString();
		final String stockPrice = et_stockPrice.getText().toString();
		final String goodsid = detail.getId();
		new Thread(new Runnable() {
			public void run() {
				String response = null;
				try {
					response = DataService.EditStock(EditStockActivity.this, SharedPreferencesManager.getInstance(
							getApplicationContext()).getUserId(), stockNumStr, stockPrice, goodsid,shopid);
					if (response == null) {
						EditStockActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mToast.showToast(EditStockActivity.this,
										"远程服务器响应异常,请检查网络是否通畅!");
							}
						});
					}else{
						JSONObject result = new JSONObject(response);
						// Status 99 shows the server's message and closes the screen, 0 shows it
						// and keeps the form open, and 1 is success; any other status does
						// nothing.
						switch(result.getInt("status")){
							case 99:
								final String d99 = result.getString("data");
								EditStockActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(getApplicationContext(),
												d99);
										EditStockActivity.this.finish();
									}
								});
								break;
							case 0://修改失败
								final String data = result.getString("data");
								EditStockActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(EditStockActivity.this,
												data);
									}
								});
								break;

							case 1://修改成功
								// Clears the ranking list held by the singleton.
								PurchaseTopfiveStockDay.getInstance().setStockRankingList(null);
								EditStockActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(EditStockActivity.this,
												"修改成功!");
										Intent intent = new Intent();
										// fDetail refers to the same object as detail, so the item
										// held by this screen is changed in place before it is
										// sent back.
										Detail fDetail = detail;
										fDetail.setInprice(stockPrice);
										fDetail.setNnum(stockNumStr);
										// The total comes from the field: the last recomputed
										// product, or the original money if neither input was
										// changed.
										fDetail.setMoney(et_stockMny.getText().toString());

										intent.putExtra("result", "ok");
										intent.putExtra("position", position);
										intent.putExtra("stockDetail", fDetail);
										EditStockActivity.this.setResult(30, intent);
										EditStockActivity.this.finish();

										overridePendingTransition(0, R.anim.out_right);
									}
								});
								break;
						}
					}
				} catch (Exception e) {
					// JSON or network failures are only printed, and the user sees no message.
					e.printStackTrace();
				}
			}
		}).start();
	}

}
