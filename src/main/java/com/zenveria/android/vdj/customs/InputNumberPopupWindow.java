/*
 * A full-screen popup for entering a count, with a title, an edit field, and minus and plus
 * buttons that step the count within 1 to 999. OK dismisses the popup and hands the text to
 * CallBack only when it is non-empty; Cancel just dismisses.
 */
package com.zenveria.android.vdj.customs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.Util;

public class InputNumberPopupWindow extends PopupWindow{

	private EditText editText;
	public InputNumberPopupWindow(Activity context, String title) {
		View v = context.getLayoutInflater().inflate(R.layout.pop_input_number, null, false);
		
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_pop_input_number_title);
		tvTitle.setText(title);
		
		editText = (EditText) v.findViewById(R.id.et_pop_input_number);
		v.findViewById(R.id.btn_pop_input_number_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		v.findViewById(R.id.btn_pop_input_number_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
				String number = editText.getText().toString();
				// The text goes to the callback exactly as typed; only the buttons keep it in
				// range.
				if(callBack != null && !Util.isEmpty(number))callBack.ok(number);
			}
		});
		
		v.findViewById(R.id.iv_pop_input_number_cut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Treats an empty or non-numeric field as 0.
				int n = parseCount();
				n -- ;
				// Lower bound 1: an empty field parses as 0 and becomes -1, then 1.
				if(n <= 0)n = 1;
				editText.setText(String.valueOf(n));
			}
		});
		
		v.findViewById(R.id.iv_pop_input_number_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = parseCount();
				n ++ ;
				// Upper bound 999: 999 steps to 1000, then back to 999; a typed 5000 also becomes
				// 999 on the next press.
				if(n >= 1000)n = 999;
				editText.setText(String.valueOf(n));
			}
		});
		
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
	}
	
	public void setText(String str){
		editText.setText(str);
	}

	/**
	 * Integer.parseInt also rejects values outside the int range, so these read as 0 too.
	 */
	private int parseCount(){
		try {
			return Integer.parseInt(editText.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * These constructors skip the layout, so editText and the buttons stay unset; setText needs
	 * the Activity constructor.
	 */
	public InputNumberPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputNumberPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private CallBack callBack;
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public static interface CallBack{
		public void ok(String number);
	}
}
