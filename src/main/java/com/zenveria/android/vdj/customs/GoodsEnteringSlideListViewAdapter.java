/*
 * Binds a list of Detail entries to rows of a SwipeListView. Each row shows quantity, price,
 * barcode, an amount split across two text views, and the goods name. setList swaps in a new list
 * and redraws. Each row's delete button closes any open swipe items, then asks the SwipeListView
 * to close and dismiss that row by position. The adapter itself never removes entries from list.
 */
package com.zenveria.android.vdj.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.utils.mLog;

import java.util.ArrayList;
import java.util.List;

public class GoodsEnteringSlideListViewAdapter extends BaseAdapter {
	private static final String tag = "GoodsEnteringSlideListViewAdapter";
	/**
	 * Held so that each row's delete button can close and dismiss swipe items.
	 */
	SwipeListView swipeListView;
	/**
	 * Starts empty so getCount returns 0 before setList is called.
	 */
	List<Detail> list = new ArrayList<Detail>();
	private LayoutInflater		mInflater	= null;
	
	public GoodsEnteringSlideListViewAdapter(Context context,SwipeListView view) {
		this.swipeListView = view;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null argument is ignored and the current list is kept; a non-null one is stored by
	 * reference and redrawn at once.
	 */
	public void setList(List<Detail> list){
		if(list!=null){
			this.list = list;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
	class ViewHolder {
		public TextView	tvNumber;
		public TextView	tvPrice;
		public TextView	tvCode;
		public TextView	tvMoneyA; 
		public TextView	tvMoneyB;
		public TextView	tvGoodsname;
		public Button	btnDel;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_entering_item, null);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_gooda_entering_item_number);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_gooda_entering_item_price);
			viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tv_gooda_entering_item_code);
			viewHolder.tvMoneyA = (TextView) convertView.findViewById(R.id.tv_gooda_entering_item_money_integer);
			viewHolder.tvMoneyB = (TextView) convertView.findViewById(R.id.tv_gooda_entering_item_money_decimals);
			viewHolder.tvGoodsname = (TextView) convertView.findViewById(R.id.tv_gooda_entering_item_goodaname);
			viewHolder.btnDel = (Button) convertView.findViewById(R.id.btn_gooda_entering_item_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only binds when there are entries; position comes from the ListView and lies within the
		// list.
		if(getCount()>0){
			Detail goodsEntering = list.get(position);
			viewHolder.tvNumber.setText(goodsEntering.getNnum());
			viewHolder.tvPrice.setText(goodsEntering.getInprice());
			viewHolder.tvCode.setText(goodsEntering.getBarcode());
			// The amount is shown through two views, one filled by getMoneyA and one by getMoneyB.
			viewHolder.tvMoneyA.setText(goodsEntering.getMoneyA());
			viewHolder.tvMoneyB.setText(goodsEntering.getMoneyB());
			viewHolder.tvGoodsname.setText(goodsEntering.getGoodsname());
			// Position is captured as final for the listener; because the listener is reset on
			// every bind, a recycled row always acts on its current position.
			viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					mLog.d(tag, "btnDel onClick");
					// Open swipe items are closed first, then this row is animated closed and
					// dismissed, in that order.
					swipeListView.closeOpenedItems();
					swipeListView.closeAnimate(position);
					swipeListView.dismiss(position);
				}
			});
		}
		return convertView;
	}
	
}
