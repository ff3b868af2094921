/*
 * A full-screen, focusable popup that tells the user a payment succeeded; its OK button dismisses
 * it and then notifies the optional CallBack.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenveria.android.vdj.R;

/**
 * 支付成功提示框
 */
@SuppressLint("ViewConstructor")
public class HintPaySuccess extends PopupWindow{

    public HintPaySuccess(Activity context) {
        View customView = context.getLayoutInflater().inflate(R.layout.pop_hint_pay, null, false);
        setContentView(customView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        // initViews must run before initListeners, which uses the tvOk it sets.
        initViews(customView);
        initListeners(customView);
    }

    private void initListeners(View customView) {
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The popup is already dismissed when ok() runs; without a callback the tap only
                // closes it.
                if(callBack != null)callBack.ok();
            }
        });
    }

    private TextView tvOk;
    private void initViews(View customView) {
        tvOk = (TextView) customView.findViewById(R.id.btn_pop_hint_pay_ok);
    }

    private CallBack callBack;
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack{
        public void ok();
    }
}
