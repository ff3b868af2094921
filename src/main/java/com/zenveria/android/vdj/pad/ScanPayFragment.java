/*
 * Lets the cashier type a customer's payment code; pressing the OK view hands the trimmed text to
 * the registered CallBackScanResult. startScan and stopScan clear, enable or disable the input
 * field, while setStopScan sets a separate flag that the OK handler checks.
 */
package com.zenveria.android.vdj.pad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenveria.android.vdj.R;

/**
 * 扫顾客的付款码。相机是设备，此处付款码手工输入，确定即为扫描结果
 */
public class ScanPayFragment extends Fragment {

	private EditText etCode;
	private boolean stopScan;
	private CallBackScanResult callBackScanResult;

	public interface CallBackScanResult {
		void scanResult(String code);
	}

	public void setCallBackScanResult(CallBackScanResult callBackScanResult) {
		this.callBackScanResult = callBackScanResult;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_scan_pay, container, false);
		etCode = (EditText) v.findViewById(R.id.et_scan_pay_code);
		v.findViewById(R.id.tv_scan_pay_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String code = etCode.getText().toString().trim();
				// Disabling the field does not block this path. Delivery is suppressed only by the
				// stopScan flag, an empty code or a missing callback.
				if (!stopScan && !"".equals(code) && callBackScanResult != null) {
					callBackScanResult.scanResult(code);
				}
			}
		});
		return v;
	}

	/**
	 * etCode is assigned only in onCreateView, so this method and stopScan() must run after the
	 * view has been created.
	 */
	public void startScan() {
		etCode.setText("");
		etCode.setEnabled(true);
	}

	public void stopScan() {
		etCode.setEnabled(false);
	}

	public void setStopScan(boolean stopScan) {
		this.stopScan = stopScan;
	}
}
