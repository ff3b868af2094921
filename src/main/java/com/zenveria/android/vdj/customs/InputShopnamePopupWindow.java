/*
 * A full-screen popup for entering a shop name. OK dismisses it and passes non-empty text to
 * CallBack; Cancel only dismisses.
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

public class InputShopnamePopupWindow extends PopupWindow{

	private EditText editText;
	public InputShopnamePopupWindow(Activity context) {
		View v = context.getLayoutInflater().inflate(R.layout.pop_input_shopname, null, false);
		
		editText = (EditText) v.findViewById(R.id.et_pop_input_shopname);
		v.findViewById(R.id.btn_pop_input_shopname_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		v.findViewById(R.id.btn_pop_input_shopname_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
				String number = editText.getText().toString();
				// Empty input closes the popup without notifying the callback.
				if(callBack != null && !Util.isEmpty(number))callBack.ok(number);
			}
		});
		
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
	}
	
	public void setText(String str){
		editText.setText(str);
		// Focus moves to the field after prefilling so the user can edit the name straight away.
		editText.requestFocus();
	}

	/**
	 * No layout is inflated here, so the Activity constructor is required before setText.
	 */
	public InputShopnamePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputShopnamePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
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
