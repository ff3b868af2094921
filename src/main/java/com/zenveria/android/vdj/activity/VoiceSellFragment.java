/*
 * Voice sales entry that extends the pen sales fragment and swaps in the voice activity's lists.
 * It also provides listen, a recognition loop shared with VoiceBuyFragment. Each recognized phrase
 * is split by LINE into name, quantity and price, written into the given fields and confirmed by
 * clicking the ok button. Listening restarts after the final result while the fragment is resumed.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.zenveria.android.vdj.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 语音卖货：与笔录卖货相同，说出的“商品 数量 单价”（如“可乐3瓶2.5元”）填入一行并确定
 */
@SuppressLint("NewApi")
public class VoiceSellFragment extends PenSellFragment {

	/**
	 * A lazy non-digit name, then a number, any non-digits, a second number and a non-digit tail.
	 * "可乐3瓶2.5元" gives groups 可乐, 3 and 2.5. A phrase with fewer than two numbers does not match.
	 */
	private static final Pattern LINE = Pattern.compile("^\\s*(\\D+?)\\s*(\\d+(?:\\.\\d+)?)\\D*?(\\d+(?:\\.\\d+)?)\\D*$");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 笔录页的逻辑读写语音页的缓存
		PenPurchaseActivity.listSell = VoicePurchaseActivity.listSell;
		PenPurchaseActivity.listSellInfor = VoicePurchaseActivity.listSellInfor;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		listen(this, R.id.et_sell_name, R.id.et_sell_number, R.id.et_sell_unit, R.id.btn_sell_ok);
	}

	/** 听一句话，填入商品、数量、单价后点确定，再接着听 */
	static void listen(final Fragment fragment, final int name, final int number, final int unit, final int ok) {
		// listen requires VoicePurchaseActivity.mIat and mEngineType to be set up already.
		VoicePurchaseActivity.mIat.setParameter(SpeechConstant.ENGINE_TYPE, VoicePurchaseActivity.mEngineType);
		VoicePurchaseActivity.mIat.setParameter(SpeechConstant.RESULT_TYPE, "plain");
		VoicePurchaseActivity.mIat.startListening(new RecognizerListener() {
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				View view = fragment.getView();
				// A result that arrives after the fragment's view is gone is dropped, and
				// listening is not restarted.
				if (view == null) {
					return;
				}
				Matcher m = LINE.matcher(results.getResultString());
				// On a match, group 3 goes into the unit field and group 2 into the number field.
				// Without a match, the whole text goes into the name field and the other two are
				// cleared.
				boolean found = m.matches();
				((EditText) view.findViewById(name)).setText(found ? m.group(1) : results.getResultString());
				((EditText) view.findViewById(unit)).setText(found ? m.group(3) : "");
				((EditText) view.findViewById(number)).setText(found ? m.group(2) : "");
				// The ok button is clicked for every result, whether matched or not.
				view.findViewById(ok).performClick();
				// Only the last result restarts listening, and only while the fragment is resumed,
				// so leaving the page ends the loop.
				if (isLast && fragment.isResumed()) {
					listen(fragment, name, number, unit, ok);
				}
			}
		});
	}
}
