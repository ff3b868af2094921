/*
 * Adapter for stock, inbound and outbound detail lists; the type given at construction picks the
 * label strings, and each row shows name, price, quantity, amount and time.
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
 * 库存、入库、出库明细：商品、单价、数量、金额、时间
 */
public class MyPullUpListViewDetailAdapter extends BaseAdapter {

	List<Detail> list = new ArrayList<Detail>();
	private LayoutInflater mInflater = null;
	private Context mContext;
	/** 1 库存，2 入库，3 出库 */
	private int type;

	/**
	 * type is fixed for the adapter's life; 3 selects the selling labels, every other value the
	 * paying ones.
	 */
	public MyPullUpListViewDetailAdapter(Context context, int type) {
		super();
		this.mContext = context;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(List<Detail> list) {
		// Null keeps the current rows; a new list is used by reference.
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
			// No holder here, so every bind looks up the five TextViews again.
			convertView = mInflater.inflate(R.layout.item_detail_adapter, null);
		}
		// Whatever the type, the price always comes from getInprice; only the label in front of it
		// changes.
		Detail detail = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_detail_name)).setText(detail.getGoodsname());
		((TextView) convertView.findViewById(R.id.tv_item_detail_price)).setText(
				mContext.getString(type == 3 ? R.string.price_sell_ : R.string.price_pay_) + detail.getInprice());
		((TextView) convertView.findViewById(R.id.tv_item_detail_number)).setText(
				mContext.getString(type == 3 ? R.string.num_sell_ : R.string.num_pay_) + detail.getNnum());
		((TextView) convertView.findViewById(R.id.tv_item_detail_money)).setText(mContext.getString(R.string.rmb) + detail.getMoney());
		((TextView) convertView.findViewById(R.id.tv_item_detail_time)).setText(detail.getTime());
		return convertView;
	}
}
