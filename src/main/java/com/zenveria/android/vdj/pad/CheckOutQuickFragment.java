/*
 * Quick checkout screen. The pay button checks the amount and opens the payment-method popup; cash
 * and QR payment go through quickPay, while scanning is handed to the host, which returns the
 * customer's code through addQuickPay. quickPay makes the server calls on a worker thread, keeps
 * the returned sale id in saleId so later calls reuse it, and reports back on the UI thread
 * through paid, show or the code callback. The success popup's OK resets the screen through add.
 */
package com.zenveria.android.vdj.pad;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.customs.HintPaySuccess;
import com.zenveria.android.vdj.customs.PaywayPopupwindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONObject;

/**
 * 快速收款：输入金额后选择付款方式，现金直接收款(addQuickPay)，
 * 二维码给顾客扫(pre_pay)，或扫顾客的付款码(micro_pay)；带saleId时收这张未付款单据
 */
public class CheckOutQuickFragment extends Fragment {

	private static final String tag = "CheckOutQuickFragment";
	/**
	 * Pay type codes sent to the server with each payment.
	 */
	private static final int PAY_CASH = 3, PAY_WX = 1;
	/**
	 * Side length in pixels of the generated QR bitmap.
	 */
	private static final int QR_SIZE = 300;

	private EditText etMoney;
	private PaywayPopupwindow paywayPopupwindow;
	private HintPaySuccess hintPaySuccess;
	/**
	 * saleId is null for a new payment and is filled from the server response; amount only
	 * pre-fills the money field.
	 */
	private String saleId, amount;
	private CallBackInitDetail callBackInitDetail;
	private CallBackShowCode callBackShowCode;
	private CallBackScan callBackScan;

	public interface CallBackInitDetail {
		void initDetail();
	}

	public interface CallBackShowCode {
		void codeShow(Bitmap bitmap, String money);

		void codeDismiss();
	}

	public interface CallBackScan {
		void scan();
	}

	/**
	 * All three callbacks are optional; a null one only skips that step.
	 */
	public void setCallBack(CallBackInitDetail callBackInitDetail, CallBackShowCode callBackShowCode, CallBackScan callBackScan) {
		this.callBackInitDetail = callBackInitDetail;
		this.callBackShowCode = callBackShowCode;
		this.callBackScan = callBackScan;
	}

	/**
	 * Only stores the sale and amount without touching the view, so it can run before
	 * onCreateView, whose setText then shows the amount.
	 */
	public void initData(String saleId, String amount, Detail detail) {
		this.saleId = saleId;
		this.amount = amount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_check_out_quick, container, false);
		etMoney = (EditText) v.findViewById(R.id.et_check_out_quick_money);
		// A null amount leaves the field empty.
		etMoney.setText(amount);
		paywayPopupwindow = new PaywayPopupwindow(getActivity());
		paywayPopupwindow.setCallBack(new PaywayPopupwindow.CallBack() {
			@Override
			public void paywayCard() {
			}

			@Override
			public void paywayMoney() {
				paywayPopupwindow.dismiss();
				// Cash is recorded at once and counts as paid as soon as the server accepts it.
				quickPay(PAY_CASH, null);
			}

			@Override
			public void paywayScan() {
				paywayPopupwindow.dismiss();
				if (callBackScan != null) {
					// The host does the scanning; addQuickPay is the entry point for the code it
					// reads.
					callBackScan.scan();
				}
			}

			@Override
			public void paywayCode() {
				paywayPopupwindow.dismiss();
				// Without an auth code, quickPay fetches a payment URL and shows it as a QR code.
				quickPay(PAY_WX, null);
			}

			@Override
			public void paywayDismiss() {
			}
		});
		hintPaySuccess = new HintPaySuccess(getActivity());
		hintPaySuccess.setCallBack(new HintPaySuccess.CallBack() {
			@Override
			public void ok() {
				// Confirming success clears the screen for the next payment.
				add();
			}
		});
		v.findViewById(R.id.tv_check_out_quick_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String m = etMoney.getText().toString().trim();
				double d = 0;
				try {
					// Text such as "abc" or "" fails to parse and counts as 0, so only a positive
					// number such as "0.5" opens the popup.
					d = Double.parseDouble(m);
				} catch (NumberFormatException e) {
					d = 0;
				}
				if ("".equals(m) || d <= 0) {
					mToast.showToast(getActivity(), "请输入金额");
				} else {
					// Shown at the bottom, using the fragment's root view as the anchor.
					paywayPopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		return v;
	}

	/** 列表中选了一张未付款单据 */
	public void edit(String saleId, String amount, Detail detail) {
		// Needs the view to exist, since etMoney is only set in onCreateView.
		initData(saleId, amount, detail);
		etMoney.setText(amount);
	}

	/** 新的一笔收款 */
	public void add() {
		initData(null, null, null);
		etMoney.setText("");
		if (callBackShowCode != null) {
			// Hides any QR code left over from the previous payment.
			callBackShowCode.codeDismiss();
		}
	}

	/** 扫到顾客的付款码 */
	public void addQuickPay(String code) {
		// Sends the scanned code as a WX-type micro payment against the current sale or a new one.
		quickPay(PAY_WX, code);
	}

	/**
	 * 记下这笔收款(没有单据时新建)；现金即为已付，二维码和付款码由支付结果决定
	 */
	private void quickPay(final int payType, final String authCode) {
		// Read before the worker thread starts, so the thread touches no view.
		final String money = etMoney.getText().toString().trim();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferencesManager spm = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
					// Sends the current saleId, null for a new payment; a status other than 1
					// means failure, and its data holds the message to show.
					String response = DataService.addQuickPay(getActivity(), spm.getUserId(), money, payType, saleId, spm.getShopIdNow());
					mLog.d(tag, "addQuickPay:" + response);
					JSONObject json = new JSONObject(response);
					if (json.getInt("status") != 1) {
						show(json.getString("data"));
						return;
					}
					// Stored on the fragment so later steps and retries refer to the same sale.
					saleId = json.getJSONObject("data").getString("sale_id");
					if (payType == PAY_CASH) {
						paid();
					} else if (authCode != null) {
						// micro_pay charges the customer's code directly; status 1 counts as paid,
						// anything else shows the server's message.
						json = new JSONObject(DataService.micro_pay(getActivity(), saleId, authCode, payType));
						if (json.getInt("status") == 1) {
							paid();
						} else {
							show(json.getString("data"));
						}
					} else {
						// For a QR payment the server returns a wx_url, which is turned into a
						// bitmap here on the worker thread and handed to the host on the UI
						// thread.
						json = new JSONObject(DataService.queryGoodsPayCode(getActivity(), spm.getShopIdNow(), saleId));
						if (json.getInt("status") != 1) {
							show(json.getString("data"));
							return;
						}
						final Bitmap bitmap = qrCode(json.getJSONObject("data").getString("wx_url"));
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (callBackShowCode != null) {
									// The money is shown with a ¥ sign beside the code.
									callBackShowCode.codeShow(bitmap, "¥" + money);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including bad JSON or a missing key, ends with the same network
					// hint.
					show("请检查网络后重试！");
				}
			}
		}).start();
	}

	private void paid() {
		Activity activity = getActivity();
		// The fragment may have been detached while the request ran; in that case nothing is
		// shown.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callBackInitDetail != null) {
					// Lets the host refresh its list before the success popup appears.
					callBackInitDetail.initDetail();
				}
				// etMoney serves only as the anchor from which the popup gets its window token.
				hintPaySuccess.showAtLocation(etMoney, Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * Posts a toast to the UI thread, or does nothing once the fragment is no longer attached.
	 */
	private void show(final String text) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.showToast(activity, text);
			}
		});
	}

	public static Bitmap qrCode(String text) throws Exception {
		// Encodes the text as a 300x300 matrix; each module becomes a black or white pixel.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// Row-major layout: pixel (x, y) sits at index y*300 + x, the order createBitmap
				// reads.
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
	}
}
