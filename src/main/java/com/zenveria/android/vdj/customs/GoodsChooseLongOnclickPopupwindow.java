/*
 * Shows a full-screen popup with cancel, edit and delete buttons for a goods item that was
 * long-pressed. Every button first closes the popup. Edit and delete then notify the CallBack if
 * one has been set.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenveria.android.vdj.R;

@SuppressLint("ViewConstructor")
public class GoodsChooseLongOnclickPopupwindow extends PopupWindow {
	private CallBack callBack;

	public GoodsChooseLongOnclickPopupwindow(Activity context) {
		super();

		View view = context.getLayoutInflater().inflate(
				R.layout.popupwindow_goodschoose_longonclick, null, false);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// Focusable, so the popup can take input focus and key events while it is shown.
		this.setFocusable(true);
		initListeners(view);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	private void initListeners(View view) {

		view.findViewById(R.id.btn_popup_goodschoose_longonclick_cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only closes the popup and tells the callback nothing.
						dismiss();
					}
				});
		view.findViewById(R.id.btn_popup_goodschoose_longonclick_edit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (callBack != null) {
							callBack.edit();
						}
					}
				});
		view.findViewById(R.id.btn_popup_goodschoose_longonclick_delete)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (callBack != null) {
							callBack.delete();
						}

					}
				});
	}

	/**
	 * Optional; with none set, edit and delete just close the popup.
	 */
	public interface CallBack {
		/**
		 * 当用户点击修改的时候
		 */
		public void edit();

		/**
		 * 当用户点击删除的时候
		 */
		public void delete();

	}

}
