/*
 * Records a payment for an id using values passed in the intent, with ntype choosing the Http
 * call. init shows the counterparty name and prefills the amount. Pressing ok disables the button
 * and sends the amount on a worker thread: purchasePayAdd for ntype 0, salePayAdd for ntype 1. On
 * status 1, the amount field is locked, ok is hidden, print and back-home are shown, and result
 * code 11 is set with payment true and the caller's position.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCashActivity extends Activity implements View.OnClickListener {

	private ImageView btnBack;
	private EditText etMoney;
	private TextView btnDetail, btnPrint, btnBackHomepage, btnOk, tvWho;
	private int ntype, position;
	private String name, money, id;

	private static final String tag = "PaymentCashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_cash);
		// Set to -1 when the caller gives no position. It is only echoed back in the success
		// result.
		position = getIntent().getIntExtra("position", -1);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		ntype = intent.getIntExtra("ntype", -1);
		name = intent.getStringExtra("name");
		money = intent.getStringExtra("money");
		id = intent.getStringExtra("id");

		btnBack = (ImageView) findViewById(R.id.iv_payment_cash_back);
		etMoney = (EditText) findViewById(R.id.et_payment_cash_money);
		tvWho = (TextView) findViewById(R.id.tv_payment_cash_who);
		btnOk = (TextView) findViewById(R.id.tv_payment_cash_ok);
		btnPrint = (TextView) findViewById(R.id.tv_payment_cash_print);
		btnBackHomepage = (TextView) findViewById(R.id.tv_payment_cash_backhome);
		btnDetail = (TextView) findViewById(R.id.tv_payment_cash_detail);

		// Any ntype other than 0 or 1 leaves tvWho unchanged. For 0, name follows my_payment_to;
		// for 1, name comes before payment_to_me.
		if (ntype != -1) {
			if (0 == ntype) {
				if (name != null) {
					tvWho.setText(getString(R.string.my_payment_to) + name);
				}
			} else if (ntype == 1) {
				if (name != null) {
					tvWho.setText(name + getString(R.string.payment_to_me));
				}
			}
		}
		if (money != null) {
			etMoney.setText(money);
		}

		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnBackHomepage.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_payment_cash_back:
			finish();
			break;
		case R.id.tv_payment_cash_ok:
			String m = etMoney.getText().toString().trim();
			// An empty or whitespace-only amount is ignored. Otherwise the trimmed text is sent as
			// a string.
			if(!"".equals(m)){
				// Disabled before the request so a second tap can't send a duplicate. The worker
				// re-enables it when it finishes.
				btnOk.setEnabled(false);
				addPayment(ntype, id, m);
			}
			
			break;
		case R.id.tv_payment_cash_print:
			mToast.showToast(PaymentCashActivity.this, "下一版本！");
			break;
		case R.id.tv_payment_cash_backhome:
			Intent data = new Intent();
			data.putExtra("backhomepage", true);
			// Result code 11 is also used for payment success, so callers tell the two apart by
			// the extras.
			setResult(11, data);
			finish();
			break;
		case R.id.tv_payment_cash_detail:
			mToast.showToast(PaymentCashActivity.this, "下一版本！");
			break;
		default:
			break;
		}
	}

	// 付款 or 回款登记
	private void addPayment(final int ntype, final String id, final String m) {
		mLog.d(tag, "ntype:" + ntype + ",id:" + id + ",money:" + m);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = null;
				// Any other ntype leaves response null, which is then logged as a failed call.
				switch (ntype) {
				case 0:
					response = Http.purchasePayAdd(UserInfor.getInstance()
							.getId(), id, m);
					break;
				case 1:
					response = Http.salePayAdd(UserInfor.getInstance().getId(),
							id, m);
					break;
				default:
					break;
				}
				if (response == null) {
					mLog.e(tag, "==addPayment()==   response == null !");
				} else {
					// 解析出错时跳出异常
					try {
						JSONObject json = new JSONObject(response);
						int status = json.getInt("status");
						switch (status) {
						case 1:
							mLog.d(tag, "==addPayment()==   Success !");

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									etMoney.setEnabled(false);
									btnOk.setVisibility(View.GONE);
									btnPrint.setVisibility(View.VISIBLE);
									btnBackHomepage
											.setVisibility(View.VISIBLE);
								}
							});
							// position is echoed back unchanged from the starting intent. The
							// result is delivered only when the activity later finishes.
							Intent data = new Intent();
							data.putExtra("payment", true);
							data.putExtra("position", position);
							PaymentCashActivity.this.setResult(
									11, data);
							break;
						case 0:
							mLog.d(tag, "==addPayment()==   Error !"
									+ json.getString("data"));

							break;
						default:
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after every outcome, so ok is enabled again. After a success it is already
				// hidden.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnOk.setEnabled(true);
					}
				});
			}

		}).start();
	}

}
