/*
 * A full-screen popup with one hint line and cancel and OK buttons whose texts are passed in; each
 * button closes the popup and then reports to the callback set with setCallBack.
 */
package com.zenveria.android.vdj.customs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenveria.android.vdj.R;

/**
 * 提示框：一句提示，取消和确定两个按钮
 */
public class HintPopupWindow extends PopupWindow {

    public HintPopupWindow(Activity context, String hint, String cancel, String ok) {
        View customView = context.getLayoutInflater().inflate(R.layout.pop_hint, null, false);
        ((TextView) customView.findViewById(R.id.tv_pop_hint)).setText(hint);
        TextView tvCancel = (TextView) customView.findViewById(R.id.btn_pop_hint_cancel);
        TextView tvOk = (TextView) customView.findViewById(R.id.btn_pop_hint_ok);
        tvCancel.setText(cancel);
        tvOk.setText(ok);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, so it is gone by the time the callback runs; with no
                // callback set, a click only closes it.
                dismiss();
                if (callBack != null) callBack.cancel();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) callBack.ok();
            }
        });
        setContentView(customView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes focus and key events from the window below.
        setFocusable(true);
    }

    /**
     * Read at click time, so it may be set after construction.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        public void ok();

        public void cancel();
    }
}
