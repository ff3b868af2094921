/*
 * Binds a list of Detail records to rows of a SwipeListView. Each row shows a labelled quantity,
 * an entry count wrapped in text, a time, and an amount split across two views. setList swaps in a
 * new list and redraws. Each row's delete button closes open swipe items, then has the
 * SwipeListView close and dismiss that row; the adapter never removes records from list itself.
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

public class GoodsRecordSlideListViewAdapter extends BaseAdapter {
	
	private static final String tag = "GoodsRecordSlideListViewAdapter";
	/**
	 * Held so that each row's delete button can act on swipe items.
	 */
	SwipeListView swipeListView;
	/**
	 * Starts empty so getCount is 0 until setList supplies data.
	 */
	List<Detail> list = new ArrayList<Detail>();
	private LayoutInflater		mInflater	= null;
	
	public GoodsRecordSlideListViewAdapter(Context context,SwipeListView view) {
		this.swipeListView = view;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null argument keeps the current list; a non-null one is stored by reference and redrawn at
	 * once.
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
		public TextView	tvItems;
		public TextView	tvTime;
		public TextView	tvMoneyA; 
		public TextView	tvMoneyB;
		public Button	btnDel;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_record_item, null);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_gooda_record_item_number);
			viewHolder.tvItems = (TextView) convertView.findViewById(R.id.tv_gooda_record_item_items);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_gooda_record_item_time);
			viewHolder.tvMoneyA = (TextView) convertView.findViewById(R.id.tv_gooda_record_item_money_integer);
			viewHolder.tvMoneyB = (TextView) convertView.findViewById(R.id.tv_gooda_record_item_money_decimals);
			viewHolder.btnDel = (Button) convertView.findViewById(R.id.btn_gooda_record_item_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only binds when there are entries; position comes from the ListView and lies within the
		// list.
		if(getCount()>0){
			Detail record = list.get(position);
			// Quantity and entry count are concatenated into fixed label text, so the getters'
			// values appear as strings inside it.
			viewHolder.tvNumber.setText("数量:"+record.getNnum());
			viewHolder.tvItems.setText("共录入"+record.getItems()+"条");
			viewHolder.tvTime.setText(record.getTime());
			viewHolder.tvMoneyA.setText(record.getMoneyA());
			viewHolder.tvMoneyB.setText(record.getMoneyB());
			
			// The listener is reset on every bind so that a recycled row dismisses its current
			// position.
			viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					mLog.d(tag, "btnDel onClick");
					// Open swipe items are closed before this row is animated closed and
					// dismissed.
					swipeListView.closeOpenedItems();
					swipeListView.closeAnimate(position);
					swipeListView.dismiss(position);
				}
			});
		}
		return convertView;
	}
	
}
