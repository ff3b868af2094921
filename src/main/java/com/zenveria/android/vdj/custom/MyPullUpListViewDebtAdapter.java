/*
 * Adapter that lists DebtDetail records for DebtDetailActivity. Each row shows a person, phone,
 * amount and an action label, plus a nested ListView when the record has detail entries. Rows are
 * recycled through a ViewHolder tag, and each holder owns one MyPullUpListViewDebtDetailAdapter
 * that is reused for whichever record the row shows. Tapping the action label opens
 * PaymentCashActivity for a result with request code 11.
 */
package com.zenveria.android.vdj.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activity.DebtDetailActivity;
import com.zenveria.android.vdj.activity.PaymentCashActivity;
import com.zenveria.android.vdj.beans.DebtDetail;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MyPullUpListViewDebtAdapter extends BaseAdapter {

	private DebtDetailActivity mContext;
	List<DebtDetail> list = new ArrayList<DebtDetail>();
	private LayoutInflater mInflater = null;

	/**
	 * The activity serves as the Context for inflation and strings and as the target of
	 * startActivityForResult.
	 */
	public MyPullUpListViewDebtAdapter(DebtDetailActivity context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Null is ignored; any other list replaces the current one by reference and the list is
	 * redrawn.
	 */
	public void setList(List<DebtDetail> l){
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
		return position;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_debt_adapter, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_debt_name);
			holder.tvPhone = (TextView) convertView
					.findViewById(R.id.tv_item_debt_phone);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_item_debt_money);
			holder.tvGo = (TextView) convertView
					.findViewById(R.id.tv_item_debt_go);
			holder.lvDetail = (ListView) convertView.findViewById(R.id.listView_item_debt);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_debt_adapter);
			
			// Made once per inflated row; when the row is recycled, this same adapter gets the new
			// record's details.
			holder.adapter = new MyPullUpListViewDebtDetailAdapter(mContext);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// set on every bind so recycled rows open the entry they currently show
		holder.tvGo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The record is read at tap time from the captured position, so the extras hold
				// whatever list has there at that moment; the position itself is sent too.
				Intent i = new Intent(mContext, PaymentCashActivity.class);
				i.putExtra("name", list.get(position).getName());
				i.putExtra("money", list.get(position).getAmount());
				i.putExtra("ntype", list.get(position).getNtype());
				i.putExtra("id", list.get(position).getId());
				i.putExtra("position", position);
				mContext.startActivityForResult(i, 11);
			}
		});

		if (getCount() > 0) {
			DebtDetail s = list.get(position);
			holder.tvName.setText(mContext.getString(R.string.debt_person_)
					+ s.getName());
			holder.tvPhone.setText(s.getPhone());
			holder.tvMoney.setText(s.getAmount());
			// Ntype 0 labels the action to_pay, any other value to_receipt.
			holder.tvGo.setText((s.getNtype() == 0)?R.string.to_pay:R.string.to_receipt);
			
			List<Detail> listDetail = s.getListDetail();
			// The detail block shows only for a non-empty detail list.
			// setListViewHeightBasedOnChildren runs after setList so it works on the new rows.
			if(listDetail != null && listDetail.size() > 0){
				holder.linearLayout.setVisibility(View.VISIBLE);
				holder.lvDetail.setAdapter(holder.adapter);
				holder.adapter.setList(listDetail);
				Util.setListViewHeightBasedOnChildren(holder.lvDetail);
			}else{
				holder.linearLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {

		public TextView tvPhone;
		public TextView tvName;
		public TextView tvMoney;
		public TextView tvGo;
		public ListView lvDetail;
		public MyPullUpListViewDebtDetailAdapter adapter;
		public LinearLayout linearLayout;
	}
}
