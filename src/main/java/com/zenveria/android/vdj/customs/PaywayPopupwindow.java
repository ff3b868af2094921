/*
 * Shows payment-method buttons from the popupwindow_payway layout in a PopupWindow and reports
 * taps through CallBack. The close button dismisses the window and then calls paywayDismiss. The
 * money, scan and code buttons only call the matching callback and leave the window open for the
 * handler. The card, member and more buttons only show a toast, and every callback call is skipped
 * while no CallBack is set.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.mToast;

/**
 * 支付方式
 * 
 * @包名： com.zenveria.android.vdj.customs
 * @文件名： PaywayPopupwindow.java
 */

@SuppressLint("ViewConstructor")
public class PaywayPopupwindow extends PopupWindow {

	private CallBack callBack;
	/**
	 * Used only as the context for the toasts.
	 */
	private Activity context;

	public interface CallBack {
		void paywayCard();

		void paywayMoney();

		void paywayScan();

		void paywayCode();

		void paywayDismiss();
	}
	/**
	 * Full-screen and focusable, so the window takes focus and key input.
	 */
	public PaywayPopupwindow(Activity context) {
		View views = context.getLayoutInflater().inflate(R.layout.popupwindow_payway, null, false);
		setContentView(views);
		this.context = context;
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		initListeners(views);
	}

	/**
	 * Takes an explicit width but, unlike the other constructor, does not make the window
	 * focusable.
	 */
	public PaywayPopupwindow(Activity context, int width) {
		View views = context.getLayoutInflater().inflate(R.layout.popupwindow_payway, null, false);
		setContentView(views);
		this.context = context;
		setWidth(width);
		setHeight(LayoutParams.MATCH_PARENT);
		initListeners(views);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	private void initListeners(View views) {
		views.findViewById(R.id.btn_popup_payway_x).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before notifying, so the handler runs with the window already closed.
				dismiss();
				if (callBack != null) {
					callBack.paywayDismiss();
				}
			}
		});
		views.findViewById(R.id.btn_popup_payway_money).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No dismiss here: the window stays up unless the handler closes it.
				if (callBack != null) {
					callBack.paywayMoney();
				}
			}
		});
		views.findViewById(R.id.btn_popup_payway_scan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.paywayScan();
				}
			}
		});
		views.findViewById(R.id.btn_popup_payway_code).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.paywayCode();
				}
			}
		});
		LinearLayout layout =(LinearLayout) views.findViewById(R.id.btn_popup_payway_card);
        views.findViewById(R.id.btn_popup_payway_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three buttons reach no callback and only show the toast text.
                mToast.showToast(context, "敬请期待！");
            }
        });
        views.findViewById(R.id.btn_popup_payway_member).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToast.showToast(context, "敬请期待！");
            }
        });
        views.findViewById(R.id.btn_popup_payway_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToast.showToast(context, "敬请期待！");
            }
        });
	}
}
