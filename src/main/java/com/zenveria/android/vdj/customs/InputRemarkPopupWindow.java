/*
 * A full-screen popup with an edit field for a remark. OK dismisses it and passes the text to
 * CallBack only if it is non-empty; Cancel just dismisses.
 */
package com.zenveria.android.vdj.customs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.Util;

public class InputRemarkPopupWindow extends PopupWindow{

	private EditText editText;
	public InputRemarkPopupWindow(Activity context) {
		View v = context.getLayoutInflater().inflate(R.layout.pop_input_remark, null, false);
		
		editText = (EditText) v.findViewById(R.id.et_pop_input_remark);
		v.findViewById(R.id.btn_pop_input_remark_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		v.findViewById(R.id.btn_pop_input_remark_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the popup is already closed when the callback runs.
				dismiss();
				
				String remark = editText.getText().toString();
				if(callBack != null && !Util.isEmpty(remark))callBack.ok(remark);
			}
		});
		
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
	}
	
	/**
	 * Prefills the field; only the Activity constructor sets editText.
	 */
	public void setText(String str){
		editText.setText(str);
	}

	/**
	 * The layout is not inflated here, so editText stays null and setText cannot be used.
	 */
	public InputRemarkPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputRemarkPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private CallBack callBack;
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public static interface CallBack{
		public void ok(String remark);
	}
}
