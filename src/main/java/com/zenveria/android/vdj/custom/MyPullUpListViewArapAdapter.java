/*
 * Adapter that shows ArapDetail records in a list, one item_arap_adapter row per record. setList
 * swaps in the caller's list and redraws it. getView reuses rows through a ViewHolder kept as the
 * view's tag and fills in name, phone, amount, time and a type icon.
 */
package com.zenveria.android.vdj.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ArapDetail;

import java.util.ArrayList;
import java.util.List;

public class MyPullUpListViewArapAdapter extends BaseAdapter {

	private Context mContext;
	List<ArapDetail> list = new ArrayList<ArapDetail>();
	private LayoutInflater mInflater = null;

	public MyPullUpListViewArapAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null list is ignored and the current one kept; otherwise the given list object itself is
	 * held.
	 */
	public void setList(List<ArapDetail> l){
		if(l != null){
			list = l;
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
		// Ids are plain positions, so they shift whenever the list is replaced.
		return position;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its views; a recycled row takes the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_arap_adapter, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_arap_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_item_arap_phone);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_arap_money);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_arap_time);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_item_arap);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (getCount() > 0) {
			ArapDetail s = list.get(position);
			holder.tvName.setText(mContext.getString(R.string.debt_person_) + s.getName());
			holder.tvPhone.setText(mContext.getString(R.string.call_) + s.getPhone());
			holder.tvMoney.setText(mContext.getString(R.string.rmb) + s.getMoney());
			holder.tvTime.setText(s.getTime());
			// Ntype "0" shows the owe_others icon; any other value shows owe_me.
			holder.ivType.setImageResource((s.getNtype().equals("0"))?R.drawable.owe_others:R.drawable.owe_me);
		}
		return convertView;
	}

	class ViewHolder {

		public TextView tvPhone;
		public TextView tvName;
		public TextView tvMoney;
		public TextView tvTime;
		public ImageView ivType;

	}
}
