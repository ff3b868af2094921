/*
 * Records a payable or receivable amount against a customer picked from the address list. The
 * pay/receipt toggle flips MODE, a separate picker screen returns the customer id and name, and
 * the save button hands the mode, customer, amount and memo to addPayment. addPayment posts them
 * through Http on a background thread, guarded by isING so only one submission runs at a time. On
 * a status of 1 it clears one cached debt ranking list and shows a toast on the UI thread.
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
import com.zenveria.android.vdj.beans.DebtTopfiveOweMe;
import com.zenveria.android.vdj.beans.DebtTopfiveOweOthers;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ArapActivity extends Activity implements View.OnClickListener {
	private static final String tag = "ArapActivity";
	
	/**
	 * 应收
	 */
	private static final int RECEIPT = 0;
	/**
	 * 应付
	 */
	private static final int PAY = 1;
	/**
	 * Its int value is sent to the server as the mode string, so PAY goes out as "1" and RECEIPT
	 * as "0".
	 */
	private int MODE = PAY;
	private ImageView ivBack;
	private ImageView ivClien;
	/**
	 * 保存并生成账单
	 */
	private TextView btnOk;
	
	/**
	 * 应付、应收
	 */
	private TextView tvPayModeChange;
	/**
	 * 账单明细
	 */
	private TextView btnDetail;
	private TextView tvPayMode;
	
	private EditText etMemo;
	private EditText etMoney;
	private TextView tvName;
	private String customerid;
	private String name;
	
	
	/**
	 * Set before the worker thread starts and cleared at the end of that thread, so save taps
	 * while a request is running are ignored.
	 */
	boolean isING = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arap);
		init();
	}

	private void init() {
		// Resets to PAY so the label chosen by the switch below always starts as the pay text.
		MODE = PAY;
		
		ivBack = (ImageView) findViewById(R.id.iv_arap_back);
		ivClien = (ImageView) findViewById(R.id.iv_arap_clien);
		btnOk = (TextView) findViewById(R.id.tv_arap_ok);
		tvPayModeChange = (TextView) findViewById(R.id.tv_arap_pay_change);
		btnDetail = (TextView) findViewById(R.id.tv_arap_detail);
		
		ivBack.setOnClickListener(this);
		ivClien.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		tvPayModeChange.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
		
		tvName = (TextView) findViewById(R.id.tv_arap_clien);
		tvPayMode = (TextView) findViewById(R.id.tv_arap_pay);
		etMoney = (EditText) findViewById(R.id.et_arap_money);
		etMemo = (EditText) findViewById(R.id.et_arap_memo);
		
		// Only the label text is set here; the background keeps the layout's drawable until the
		// first toggle swaps it.
		switch (MODE) {
		case RECEIPT:
			tvPayMode.setText(R.string.receipt_bills);
			break;
		case PAY:
			tvPayMode.setText(R.string.pay_bills);
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arap_back:
			finish();
			break;
		case R.id.tv_arap_pay_change:
			// 更换应付  应收
			switch (MODE) {
			case PAY:
				MODE = RECEIPT;
				tvPayMode.setText(R.string.receipt_bills);
				tvPayMode.setBackgroundResource(R.drawable.bg_r);
				break;
			case RECEIPT:
				MODE = PAY;
				tvPayMode.setText(R.string.pay_bills);
				tvPayMode.setBackgroundResource(R.drawable.bg_p);
				break;

			default:
				break;
			}
			break;
		case R.id.iv_arap_clien:
			// 切换客户
			Intent intent = new Intent(ArapActivity.this, AddressListActivity.class);
			// The extra asks the address list to return a customer instead of just browsing; 8 is
			// the request code.
			intent.putExtra("getClien", true);
			startActivityForResult(intent, 8);
			break;
		case R.id.tv_arap_ok:
			// 保存并生产账单
			String arapMoney = etMoney.getText().toString().trim();
			String arapMemo = etMemo.getText().toString().trim();
			// Saving needs a chosen customer and a non-empty amount, otherwise the tap does
			// nothing; the memo may be empty and the amount is sent as typed text.
			if (customerid != null && arapMoney != null && !"".equals(arapMoney)) {
				
				addPayment(MODE, customerid, arapMoney, arapMemo);
			}
			break;
		case R.id.tv_arap_detail:
			// 账单明细
			startActivity(new Intent(ArapActivity.this, ArapDetailActivity.class));
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 将指定客户类型的客户排名列表清空！
	 * @param mode 客户类型
	 */
	private void setDebtRankingLiseNull(int mode){
		// RECEIPT clears the DebtTopfiveOweOthers list, PAY clears DebtTopfiveOweMe, and any other
		// value clears nothing.
		switch (mode) {
		case RECEIPT:
			DebtTopfiveOweOthers.getInstance().setInRankingList(null);
			break;
		case PAY:
			DebtTopfiveOweMe.getInstance().setInRankingList(null);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, so the picker must finish with result code 8 for the
		// customer to be taken.
		switch (resultCode) {
		case 8:
			// 得到客户信息（客户编号、客户名字）
			customerid = data.getStringExtra("customerid");
			name = data.getStringExtra("name");
			// A missing name keeps the previous label, while customerid is overwritten even when
			// the extra is absent, which then blocks saving.
			if (name != null) {
				tvName.setText(name);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 添加应收应付记录
	 * @param mode PAY  RECEIPT
	 * @param customerid 客户ID
	 * @param arapMoney 金额
	 * @param arapMemo 备注消息
	 */
	private void addPayment(final int mode, final String customerid, final String arapMoney, final String arapMemo) {
		
		if (!isING) {
			isING = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread; the logged-in user's id comes from the UserInfor
					// singleton.
					String response = Http.addPayment(String.valueOf(mode), customerid, arapMoney, arapMemo, UserInfor.getInstance().getId());
					if (response == null) {
						mLog.e(tag, "==addPayment()==   response == null !");
					} else {
						
						try {
							JSONObject result = new JSONObject(response);
							int status = result.getInt("status");
							
							// Status 0 logs the server's message from "data", 1 is success, and
							// any other status is silently ignored.
							switch (status) {
							case 0:
								// Error！
								
								mLog.d(tag, "==addPayment()==   Error !" + result.getString("data"));
								break;
							case 1:
								// Success !
								
								mLog.d(tag, "==addPayment()==   Success !");
								// 修改成功后，把指定客户类型的客户排名列表清空！
								setDebtRankingLiseNull(MODE);
								// Toasts must be shown on the UI thread, hence the post from this
								// worker.
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										mToast.showToast(ArapActivity.this, "成功!");
										
									}});
								break;
								
							default:
								break;
							}
							
						} catch (JSONException e) {
							// A malformed response is only printed; the user sees no message.
							e.printStackTrace();
						}
					}
					// Reached after every outcome above, re-enabling the save button logic.
					isING = false;
				}}).start();
		}
		
	}
}
