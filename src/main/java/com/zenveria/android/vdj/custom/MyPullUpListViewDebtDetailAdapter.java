/*
 * Adapter for the goods lines of a debt document: each Detail becomes a row with name, time,
 * quantity and amount, and a ViewHolder kept in the row's tag avoids repeated view lookups when
 * rows are recycled.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;

import java.util.ArrayList;
import java.util.List;

/**
 * 欠款单据的商品明细
 */
public class MyPullUpListViewDebtDetailAdapter extends BaseAdapter {

	List<Detail> list = new ArrayList<Detail>();
	private LayoutInflater mInflater = null;
	/**
	 * Kept for reading the currency string while binding.
	 */
	private Context mContext;

	public MyPullUpListViewDebtDetailAdapter(Context context) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(List<Detail> list) {
		// Null is ignored and the old rows stay; otherwise the given list is used directly.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout params of the item's root view.
			convertView = mInflater.inflate(R.layout.item_debt_detail_adapter, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_debt_detail_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_debt_detail_time);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_item_debt_detail_number);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_debt_detail_money);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder stored in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		Detail detail = list.get(position);
		holder.tvName.setText(detail.getGoodsname());
		holder.tvTime.setText(detail.getTime());
		// Quantity 3 shows as "×3"; the amount gets the rmb string in front of it.
		holder.tvNumber.setText("×" + detail.getNnum());
		holder.tvMoney.setText(mContext.getString(R.string.rmb) + detail.getMoney());
		return convertView;
	}

	/**
	 * Holds the four TextViews of one row so binding needs no findViewById.
	 */
	class ViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvNumber;
		public TextView tvMoney;
	}
}
