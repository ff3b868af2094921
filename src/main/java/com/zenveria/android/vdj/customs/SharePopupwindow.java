/*
 * Shows share targets from an inflated layout in a full-screen, focusable PopupWindow and reports
 * the tapped target through CallBack. Every button, the close button included, first dismisses the
 * window and then calls its callback if one is set.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenveria.android.vdj.R;

/**
 * 分享
 * 
 * @包名： com.zenveria.android.vdj.customs
 * @文件名： SharePopupwindow.java
 */

@SuppressLint("ViewConstructor")
public class SharePopupwindow extends PopupWindow {

	/**
	 * Null until setCallBack; without it, taps still dismiss the window.
	 */
	private CallBack callBack;

	public interface CallBack {
		void friend();

		void group();

		void qq();

		void qqkj();
		
		/**
		 * Called after the close button has already dismissed the window.
		 */
		void dismiss();
	}

	public SharePopupwindow(Activity context, boolean isNeedQQ) {
		View views = context.getLayoutInflater().inflate(R.layout.popupwindow_share, null, false);
		setContentView(views);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Hides the QQ row when QQ sharing is not wanted; its listeners are still attached below.
		if (!isNeedQQ) {
			views.findViewById(R.id.ll_popup_share_qq).setVisibility(View.GONE);
		}
		initListeners(views);
	}
	
	public SharePopupwindow(Activity context, boolean isNeedQQ,boolean isRight) {
		// isRight picks between the right- and left-aligned layouts; the rest of the setup matches
		// the other constructor.
		View views = context.getLayoutInflater().inflate(isRight?R.layout.popupwindow_share_right: R.layout.popupwindow_share_left, null, false);
		setContentView(views);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		if (!isNeedQQ) {
			views.findViewById(R.id.ll_popup_share_qq).setVisibility(View.GONE);
		}
		initListeners(views);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	private void initListeners(View views) {
		views.findViewById(R.id.btn_popup_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unqualified dismiss() is PopupWindow's own; CallBack.dismiss is called just
				// after it.
				dismiss();
				if (callBack!=null) {
					callBack.dismiss();
				}
			}
		});
		views.findViewById(R.id.btn_popup_friend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callBack != null) {
					callBack.friend();
				}
			}
		});
		views.findViewById(R.id.btn_popup_group).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callBack != null) {
					callBack.group();
				}
			}
		});
		views.findViewById(R.id.btn_popup_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callBack != null) {
					callBack.qq();
				}
			}
		});
		views.findViewById(R.id.btn_popup_qq_kj).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callBack != null) {
					callBack.qqkj();
				}
			}
		});
	}

}
