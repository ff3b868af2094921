/*
 * Callback telling the host which bookkeeping tab is active, cash or not.
 */
package com.zenveria.android.vdj.interfaces;

/**
 * 记账页的选项卡切换后通知宿主
 */
public interface OnChangeTabListener {

    void onChangeTabCountmoney(boolean isCash);
}
