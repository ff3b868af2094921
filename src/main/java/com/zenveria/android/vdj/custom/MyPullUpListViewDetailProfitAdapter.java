/*
 * Shows a list of Detail records as rows of a profit report. Each row holds the goods name,
 * purchase and sell price, purchase and sell quantity, and profit, and each number has a localized
 * label string in front of it. setList swaps in the data and asks for a refresh. getView inflates
 * a row once and then reuses it through a ViewHolder kept in the view's tag.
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
 * 利润报表，利润详细格式
 * 
 */
public class MyPullUpListViewDetailProfitAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so getCount returns 0 and no rows appear before setList is called.
	 */
	List<Detail> list = new ArrayList<Detail>();
	private LayoutInflater mInflater = null;
	private Context mContext;

	/**
	 * 自定义PullUpListView适配器进行显示（一般子条目类型）
	 * 
	 * @param context
	 */
	public MyPullUpListViewDetailProfitAdapter(Context context) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 设置利润详细数据
	 * 
	 * @param list
	 */
	public void setList(List<Detail> list) {
		// A null list is ignored: the previous data stays and no refresh is requested.
		if (list != null) {
			// The caller's list is stored, not copied, so later edits to it show only after
			// another notifyDataSetChanged.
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
		// The row id is simply the row's position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_detail_profit_adapter, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_detail_profit_name);
			holder.tvInprice = (TextView) convertView.findViewById(R.id.tv_item_detail_profit_inprice);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_item_detail_profit_number);
			holder.tvSellPrice = (TextView) convertView.findViewById(R.id.tv_item_detail_profit_sellprice);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_detail_profit_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_detail_profit_money);

			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getCount() > 0) {
			Detail detail = list.get(position);
			holder.tvName.setText(detail.getGoodsname());
			holder.tvInprice.setText(mContext.getString(R.string.price_pay_) + detail.getP_price());
			holder.tvSellPrice.setText(mContext.getString(R.string.price_sell_) + detail.getS_price());
			holder.tvNumber.setText(mContext.getString(R.string.num_pay_) + detail.getP_num());
			// tvTime receives the sold quantity, with the num_sell_ label in front.
			holder.tvTime.setText(mContext.getString(R.string.num_sell_) + detail.getS_num());
			holder.tvMoney.setText(mContext.getString(R.string.rmb) + detail.getProfit());
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public TextView tvInprice;
		public TextView tvNumber;
		public TextView tvSellPrice;
		public TextView tvTime;
		public TextView tvMoney;
	}

}
