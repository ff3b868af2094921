/*
 * Form for adding a goods item, or editing one passed in the intent. The fields are prefilled from
 * a Detail, copied back on confirm and checked for name and sale price. They are then sent to
 * DataService.goods_edit on a worker thread. On status 1 the activity returns result code 200 and
 * closes; any other status shows the server's data text, and any exception shows a network
 * message.
 */
package com.zenveria.android.vdj.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONObject;

/**
 * 手工添加(isComeGoodsChoose)或编辑(isComeGoodsChooseEdit, detail)商品库里的一个商品，
 * 保存成功返回200让商品库刷新
 */
public class GoodsEnteringPenActivity extends ParentActivity {

	private static final String tag = "GoodsEnteringPenActivity";
	private EditText etName, etPrice, etInprice, etBarcode, etStorenum;
	/**
	 * Comes from the "detail" extra when isComeGoodsChooseEdit is true, otherwise it is a fresh
	 * Detail. The same object is sent on save.
	 */
	private Detail detail;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_entering_pen);
		etName = (EditText) findViewById(R.id.et_goods_pen_name);
		etPrice = (EditText) findViewById(R.id.et_goods_pen_price);
		etInprice = (EditText) findViewById(R.id.et_goods_pen_inprice);
		etBarcode = (EditText) findViewById(R.id.et_goods_pen_barcode);
		etStorenum = (EditText) findViewById(R.id.et_goods_pen_storenum);
		// With the edit flag set, the "detail" extra must be present, because every setText below
		// reads from it.
		detail = getIntent().getBooleanExtra("isComeGoodsChooseEdit", false)
				? (Detail) getIntent().getSerializableExtra("detail") : new Detail();
		etName.setText(detail.getGoodsname());
		etPrice.setText(detail.getOprice());
		etInprice.setText(detail.getNprice());
		etBarcode.setText(detail.getBarcode());
		etStorenum.setText(detail.getStorenum());
		findViewById(R.id.iv_goods_pen_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		findViewById(R.id.tv_goods_pen_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All five fields are copied, trimmed, into detail before validation. So detail
				// holds the entered values even when validation fails.
				detail.setGoodsname(etName.getText().toString().trim());
				detail.setOprice(etPrice.getText().toString().trim());
				detail.setNprice(etInprice.getText().toString().trim());
				detail.setBarcode(etBarcode.getText().toString().trim());
				detail.setStorenum(etStorenum.getText().toString().trim());
				// Only name and sale price are required; purchase price, barcode and stock may be
				// left empty.
				if ("".equals(detail.getGoodsname()) || "".equals(etPrice.getText().toString().trim())) {
					mToast.showToast(GoodsEnteringPenActivity.this, "请输入：商品名称、售价");
				} else {
					goodsEdit();
				}
			}
		});
	}

	private void goodsEdit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The network call runs on this worker thread. The user id and current shop id
					// are read from SharedPreferencesManager.
					String response = DataService.goods_edit(getApplicationContext(),
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
							SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow(), detail);
					mLog.d(tag, "goods_edit:" + response);
					// A response that does not parse as JSON throws here and falls to the catch,
					// which shows the network message.
					final JSONObject json = new JSONObject(response);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// optInt gives 0 when status is missing, so such a response counts as
							// a failure.
							if (json.optInt("status") == 1) {
								setResult(200);
								finish();
								overridePendingTransition(0, R.anim.out_right);
							} else {
								mToast.showToast(GoodsEnteringPenActivity.this, json.optString("data"));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mToast.showToast(GoodsEnteringPenActivity.this, "请检查网络后重试！");
						}
					});
				}
			}
		}).start();
	}
}
