/*
 * Runs a cash payment screen built around a small calculator. The amount due (moneyMust), a type
 * and a record id come from the launching Intent. Digit, point and backspace keys build the string
 * edit. It is parsed into total before an operator is chosen and into operand afterwards, and
 * operation() folds operand into total. After each change the screen shows edit or total and the
 * difference total minus moneyMust. The finish key settles any pending operation and then posts
 * moneyMust on a background thread.
 */
package com.zenveria.android.vdj.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCashA extends Activity {

	private static final String tag = "PaymentCashA";

	private LinearLayout ivBack;
	private TextView tvTitle;
	private TextView tvMoney;
	private TextView tvMoneyGetI;
	private TextView tvMoneyToI;
	private TextView tvMoneyToD;

	/**
	 * Text of the number being typed, limited by onClickNum to 8 characters and two decimals;
	 * emptied after every operator or result.
	 */
	private String edit = "";
	private float total = 0;
	/**
	 * Second number of a pending operation; 0 means none has been typed, and onClickOperation
	 * treats it that way.
	 */
	private float operand = 0;
	// -1 none, 0 result shown, 1 add, 2 subtract, 3 multiply, 4 divide
	private int operation = -1;
	
	private float moneyMust;
	private int ENTERINT_TYPE;
	private String id;
	/**
	 * Written by the UI thread when a post starts and by the worker thread when it fails, hence
	 * volatile; it keeps the finish key from starting a second post.
	 */
	private volatile boolean paying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_payment_cash);

		init();
	}

	private void init() {
		Intent i = getIntent();
		moneyMust = i.getFloatExtra("money", 0);
		ENTERINT_TYPE = i.getIntExtra("type", -1);
		id = i.getStringExtra("id");
		// All three extras must be present and money non-zero, or finish() is requested; the views
		// below are still set up in this call.
		if (moneyMust == 0 || ENTERINT_TYPE == -1 || id == null) {
			this.finish();
		}

		ivBack = (LinearLayout) findViewById(R.id.iv_payment_cash_back);
		tvTitle = (TextView) findViewById(R.id.tv_payment_cash_title);
		tvMoney = (TextView) findViewById(R.id.tv_payment_cash_money_must);
		tvMoneyGetI = (TextView) findViewById(R.id.tv_payment_cash_money_get_integer);
		tvMoneyToI = (TextView) findViewById(R.id.tv_payment_cash_money_to_integer);
		tvMoneyToD = (TextView) findViewById(R.id.tv_payment_cash_money_to_decimals);

		tvMoney.setText(moneyMust + "");
		tvTitle.setText((ENTERINT_TYPE == 1) ? R.string.entering_in
				: R.string.entering_out);

		findViewById(R.id.ll_payment_cash_rollback).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Backspace drops the last character and reparses the rest into total when
						// no operator is pending (-1 or 0), else into operand, e.g. "12.5" becomes
						// "12." and parses to 12.0; an emptied edit resets that value to 0 and
						// shows total.
						if (!edit.equals("")) {
							edit = edit.substring(0, edit.length() - 1);
							if (!edit.equals("")) {
								if (operation == 0 || operation == -1) {
									total = Float.parseFloat(edit.trim());
								} else {
									operand = Float.parseFloat(edit.trim());
								}
								tvMoneyGetI.setText(edit);
								tvMoneyToI.setText(Util.getInteger(total
										- moneyMust));
								tvMoneyToD.setText(Util.getDecimals(total
										- moneyMust));
							} else {
								if (operation == 0 || operation == -1) {
									total = 0;
								} else {
									operand = 0;
								}
								tvMoneyGetI.setText(String.valueOf(total));
								tvMoneyToI.setText(Util.getInteger(total
										- moneyMust));
								tvMoneyToD.setText(Util.getDecimals(total
										- moneyMust));
							}
						}
					}

				});

		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("NewApi")
	public void onClickCalculator(View view) {
		switch (view.getId()) {// @formatter:off
		case R.id.btn_payment_cash_clear:

			tvMoneyGetI.setText("0.00");
			edit = "";
			total = 0;
			operand = 0;
			operation = -1;

			break;
		case R.id.btn_payment_cash_percentage:
			// With no operand, total is divided by 100 (250 gives 2.5); with one, total becomes
			// total times operand over 100 (200 and 15 give 30). Operation 0 then makes digits and
			// the point be ignored until an operator is pressed.
			if(total != 0){
				if (operand == 0) {
					total /= 100;
					tvMoneyGetI.setText(String.valueOf(total));
					tvMoneyToI.setText(Util.getInteger(total - moneyMust));
					tvMoneyToD.setText(Util.getDecimals(total - moneyMust));
				} else {
					total = (total * operand) / 100;
					tvMoneyGetI.setText(String.valueOf(total));
					tvMoneyToI.setText(Util.getInteger(total - moneyMust));
					tvMoneyToD.setText(Util.getDecimals(total - moneyMust));
				}
				operation = 0;
				mLog.d(tag, "%");
			}
			break;
		case R.id.btn_payment_cash_divide:
			onClickOperation(4);
			break;
		case R.id.btn_payment_cash_7:
			onClickNum("7");
			break;
		case R.id.btn_payment_cash_8:
			onClickNum("8");
			break;
		case R.id.btn_payment_cash_9:
			onClickNum("9");
			break;
		case R.id.btn_payment_cash_multiply:
			onClickOperation(3);
			break;
		case R.id.btn_payment_cash_4:
			onClickNum("4");
			break;
		case R.id.btn_payment_cash_5:
			onClickNum("5");
			break;
		case R.id.btn_payment_cash_6:
			onClickNum("6");
			break;
		case R.id.btn_payment_cash_minus:
			onClickOperation(2);
			break;
		case R.id.btn_payment_cash_1:
			onClickNum("1");
			break;
		case R.id.btn_payment_cash_2:
			onClickNum("2");
			break;
		case R.id.btn_payment_cash_3:
			onClickNum("3");
			break;
		case R.id.btn_payment_cash_add:
			onClickOperation(1);
			break;
		case R.id.btn_payment_cash_0:
			// Zero cannot start a number, so edit only begins with 0 through the point key's "0."
			// prefix.
			if (!edit.equals("")) {
				onClickNum("0");
			}
			break;
		case R.id.btn_payment_cash_point:
			// An empty edit becomes "0." and a second point is never added; total and operand
			// update only on the next digit.
			if(operation != 0){
				if (edit.equals("")) {
					this.edit += "0.";
				} else if (!edit.contains(".")) {
					this.edit += ".";
				}
				tvMoneyGetI.setText(this.edit);
			}
			break;
		case R.id.btn_payment_cash_equal:
			onClickOperation(0);
			break;
		// Any pending operation is applied first. The payment is then posted with type 1 and the
		// amount due, unless a post is already in progress.
		case R.id.btn_payment_cash_finish:
			onClickOperation(0);
			if (!paying) {
				paying = true;
				addPayment(1, id, String.valueOf(moneyMust));
			}
			break;
		}// @formatter:on
	}

	/**
	 * The JSON status 1 sets result 11 with payment=true and closes the screen, returning with
	 * paying still true; a null reply, other status or bad JSON falls through to clear paying so
	 * the finish key can retry.
	 */
	private void addPayment(final int ntype, final String id, final String money) {
		mLog.d(tag, "ntype:" + ntype + ",id:" + id + ",money:" + money);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = Http.salePayAdd(UserInfor.getInstance()
						.getId(), id, money);
				if (response == null) {
					mLog.e(tag, "==addPayment()==   response == null !");
				} else {
					JSONObject jobject = null;
					try {
						jobject = new JSONObject(response);
						switch (jobject.getInt("status")) {
						case 0:
							mLog.d(tag,
									"==addPayment()==   Error !"
											+ jobject.getString("data"));
							break;
						case 1:
							mLog.d(tag,
									"==addPayment()==   Success !");
							Intent i = new Intent();
							i.putExtra("payment", true);
							setResult(11, i);
							finish();
							return;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				paying = false;
			}
		}).start();
	}

	/**
	 * Appends only while edit has no point or at most one digit after it, and under 8 characters:
	 * for "12.3" the point index 2 is not below 4 minus 2, so "4" gives "12.34"; for "12.34", 2 is
	 * below 3 and the digit is dropped.
	 */
	private void onClickNum(String num) {
		if(operation != 0){
			// at most two digits after the decimal point
			if (!this.edit.trim().contains(".")
					|| (this.edit.indexOf(".") >= this.edit.trim().length() - 2)) {
				if (this.edit.length() < 8) {
					this.edit += num;
				}
				if (operation == -1) {
					total = Float.parseFloat(this.edit.trim());
				} else {
					operand = Float.parseFloat(this.edit.trim());
				}

				tvMoneyGetI.setText(this.edit);
				tvMoneyToI.setText(Util.getInteger(total - moneyMust));
				tvMoneyToD.setText(Util.getDecimals(total - moneyMust));
			}
		}
	}

	/**
	 * Nothing happens while total is 0. Without an operand the code is only recorded, so + then -
	 * keeps -; with one, the pending step runs first (total 5, code 1, operand 3 gives 8).
	 */
	private void onClickOperation(int num) {
		if(total != 0){
			if (operand == 0) {
				this.operation = num;
				this.edit = "";
			} else if (operand != 0) {
				operation();
				this.operation = num;
			}
		}
	}

	/**
	 * Codes -1 and 0 leave total as is; division only runs with a non-zero operand, since
	 * onClickOperation calls this only then.
	 */
	private void operation() {
		switch (operation) {
		case 1:
			total = total + operand;
			break;
		case 2:
			total = total - operand;
			break;
		case 3:
			total = total * operand;
			break;
		case 4:
			total = total / operand;
			break;
		}
		operand = 0;
		edit = "";

		tvMoneyGetI.setText(Util.getStringTwoDecimals(total));
		tvMoneyToI.setText(Util.getInteger(total - moneyMust));
		tvMoneyToD.setText(Util.getDecimals(total - moneyMust));
	}
}
