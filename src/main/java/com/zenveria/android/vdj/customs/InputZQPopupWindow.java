/*
 * A full-screen popup for entering a discount value. A text watcher keeps the number at 10 or
 * below by removing the character just typed when the value goes over. OK dismisses it and passes
 * non-empty text to CallBack; Cancel only dismisses.
 */
package com.zenveria.android.vdj.customs;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.Util;

public class InputZQPopupWindow extends PopupWindow{

	private EditText editText;
	public InputZQPopupWindow(Activity context) {
		View v = context.getLayoutInflater().inflate(R.layout.pop_input_zq, null, false);
		
		editText = (EditText) v.findViewById(R.id.et_pop_input_discount);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String discount = s.toString().trim();
				// Empty text is left alone; text that does not parse, such as a lone ".", is also
				// kept so it can be completed.
				if(!"".equals(discount)){
					float value;
					try {
						value = Float.parseFloat(discount);
					} catch (NumberFormatException e) {
						return;
					}
					if(value > 10){//九折90%
						// Removes the character before the cursor, so typing "5" after "10" turns
						// "105" back into "10". Editing s inside afterTextChanged calls the
						// watcher again, which checks the shortened text.
						s.delete(editText.getSelectionStart() - 1, editText.getSelectionStart());
					}
				}
			}
		});
		
		v.findViewById(R.id.btn_pop_input_discount_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		v.findViewById(R.id.btn_pop_input_discount_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
				String integralDiscount = editText.getText().toString();
				// The text is passed on unparsed; a value above 10 never stays in the field to
				// reach this point.
				if(callBack != null && !Util.isEmpty(integralDiscount))callBack.ok(integralDiscount);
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

	public InputZQPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputZQPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private CallBack callBack;
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public static interface CallBack{
		public void ok(String integralDiscount);
	}
}
