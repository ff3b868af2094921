/*
 * Adapter that shows a day's entries as type, time and amount, one inflated row per
 * CalendarListInfor; setList swaps the backing list and refreshes the view.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.CalendarListInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历当天的进、销项：类型、时间、金额
 */
public class MyListViewAdapter extends BaseAdapter {

	List<CalendarListInfor> list = new ArrayList<CalendarListInfor>();
	private LayoutInflater mInflater = null;

	public MyListViewAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<CalendarListInfor> list) {
		// A null list is ignored and the previous rows stay; a non-null list is kept by reference,
		// not copied.
		if (list != null) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, but without a holder each bind looks the three TextViews
			// up again.
			convertView = mInflater.inflate(R.layout.item_calendar_list, null);
		}
		// Any type other than 1 is shown as 销售.
		CalendarListInfor infor = list.get(position);
		// 1、进项; 2、销项
		((TextView) convertView.findViewById(R.id.tv_item_calendar_type)).setText(infor.getType() == 1 ? "进货" : "销售");
		((TextView) convertView.findViewById(R.id.tv_item_calendar_time)).setText(infor.getTime());
		((TextView) convertView.findViewById(R.id.tv_item_calendar_money)).setText(infor.getMoney());
		return convertView;
	}
}
