/*
 * Inflates its own layout into itself and fills four text fields from an ItemBuySell record. Every
 * constructor path runs initView, which caches the fields that invalidate(ItemBuySell) then sets.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ItemBuySell;

public class SellFrameLayout extends FrameLayout {

    private Context mContext;

	private TextView tvNumber;
	private TextView tvMoney;
	private TextView tvItem;
	private TextView tvTime;


	public SellFrameLayout(Context context) {
        this(context, null);
    }



    public SellFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public SellFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }



    private void initView() {
        mContext = getContext();
        View.inflate(mContext, R.layout.flamelayout_sell, this);
        tvNumber = (TextView) findViewById(R.id.tv_flamelayout_sell_number);
        tvMoney = (TextView) findViewById(R.id.tv_flamelayout_sell_money);
        tvItem = (TextView) findViewById(R.id.tv_flamelayout_sell_item);
        tvTime = (TextView) findViewById(R.id.tv_flamelayout_sell_time);
    }
    /**
     * Overloads View.invalidate rather than overriding it. Number and money are shown through
     * string concatenation, the item is wrapped between two string resources, and the time is
     * shown as given.
     */
    public void invalidate(ItemBuySell buyInfor){
    	tvNumber.setText(""+buyInfor.getNumber());
		tvMoney.setText(""+buyInfor.getMoney());
		tvItem.setText(mContext.getString(R.string.then_buy) +buyInfor.getItem()+mContext.getString(R.string.item));
		tvTime.setText(buyInfor.getTime());
    	
    }
}
