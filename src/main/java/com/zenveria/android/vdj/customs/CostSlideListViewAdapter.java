/*
 * Binds cost items to rows of a swipe list. Each row shows an icon and a type name picked by the
 * item's type index, plus the date, two amounts and the remarks. The delete button in each row
 * asks the SwipeListView to close the open rows and dismiss that row. setList swaps in a new list
 * and refreshes the rows.
 */
package com.zenveria.android.vdj.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.CostItem;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

import java.util.ArrayList;
import java.util.List;

public class CostSlideListViewAdapter extends BaseAdapter {
	List<CostItem> list = new ArrayList<CostItem>();
	private LayoutInflater mInflater = null;
	String[] typeName;
	/**
	 * There are eleven icons, so type indexes 0 to 10 have one each; the same index also picks a
	 * name from the cost_type_name array.
	 */
	int[] typeIvRequestedId;

	/**
	 * Needed so a row's delete button can drive the list's swipe animations.
	 */
	SwipeListView swipeListView;

	public CostSlideListViewAdapter(Context context, SwipeListView swipeListView) {
		this.swipeListView = swipeListView;
		mInflater = LayoutInflater.from(context);
		typeName = context.getResources().getStringArray(R.array.cost_type_name);
		typeIvRequestedId = new int[] { R.drawable.c0, R.drawable.cd1,
				R.drawable.cd2, R.drawable.cd3, R.drawable.cd4, R.drawable.cd5,
				R.drawable.cd6, R.drawable.cd7, R.drawable.cd8, R.drawable.cd9,
				R.drawable.cd10, };
	}

	/**
	 * A null list is ignored and the current rows stay; otherwise the list is kept by reference.
	 */
	public void setList(List<CostItem> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cost_list_item, null);
			holder.ivType = (ImageView) convertView
					.findViewById(R.id.iv_cost_list_item_type);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_cost_list_item_date);
			holder.tvType = (TextView) convertView
					.findViewById(R.id.tv_cost_list_item_type);
			holder.tvMoneyA = (TextView) convertView
					.findViewById(R.id.tv_cost_list_item_moneya);
			holder.tvMoneyB = (TextView) convertView
					.findViewById(R.id.tv_cost_list_item_moneyb);
			holder.tvRemarks = (TextView) convertView
					.findViewById(R.id.tv_cost_list_item_remarks);

			holder.btnDel = (Button) convertView
					.findViewById(R.id.btn_cost_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getCount() > 0) {
			CostItem detail = list.get(position);
			int type = detail.getType();
			// A type past the end of an array leaves the icon or the name untouched, so a recycled
			// row keeps what its previous item showed.
			if (type < typeIvRequestedId.length) {
				holder.ivType.setImageResource(typeIvRequestedId[type]);
			}
			holder.tvTime.setText(detail.getDateM());
			if (type < typeName.length) {
				holder.tvType.setText(typeName[type]);
			}
			holder.tvMoneyA.setText(detail.getPriceA());
			holder.tvMoneyB.setText(detail.getPriceB());
			// Util.setText receives a fallback text for the remarks field.
			Util.setText(holder.tvRemarks, detail.getRemarks(), "无备注");

			// The listener is replaced on every bind, so the captured position matches the item
			// this row now shows. The click does not remove anything from list itself.
			holder.btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLog.d(tag, "btnDel onClick");
					swipeListView.closeOpenedItems();
					swipeListView.closeAnimate(position);
					swipeListView.dismiss(position);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView ivType;
		public TextView tvTime;
		public TextView tvType;
		public TextView tvMoneyA;
		public TextView tvMoneyB;
		public TextView tvRemarks;
		public Button btnDel;

	}

	private static final String tag = "CostPullUpListViewAdapter";
}
