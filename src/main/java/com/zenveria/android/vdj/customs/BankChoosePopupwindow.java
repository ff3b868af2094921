/*
 * Shows a full-screen popup that lists bank names two per row. Tapping a name closes the popup and
 * passes that name to CallBack.onClick, and the close button calls CallBack.dismiss. The
 * constructor builds the adapter in initListeners, so setList can refresh it at once. The adapter
 * reads the outer list field on every call, so replacing that field is enough to change the rows.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.mLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class BankChoosePopupwindow extends PopupWindow {
	/**
	 * Created during construction in initListeners; setList depends on it already existing.
	 */
	MyAdapter adapter;
	private CallBack callBack;
	/**
	 * Starts empty, so the grid shows zero rows until setList supplies names.
	 */
	private List<String> list = new ArrayList<String>();

	private Context context;

	public BankChoosePopupwindow(Activity context) {
		super();
		this.context = context;

		View view = context.getLayoutInflater().inflate(
				R.layout.popupwindow_bankchoose, null, false);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		initListeners(view);
	}

	/**
	 * A null list is ignored and the previous names stay. Otherwise the list is kept by reference,
	 * so later changes to it appear on the next refresh.
	 */
	public void setList(List<String> list) {
		if (list != null) {
			this.list = list;
			adapter.notifychange();
		}
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	private void initListeners(View view) {

		view.findViewById(R.id.btn_popup_bank).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (callBack != null) {
							callBack.dismiss();
						}
					}
				});
		
		ListView listView = (ListView) view.findViewById(R.id.listView_popup_bank);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);

	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public void notifychange() {
			if (list != null) {
				this.notifyDataSetChanged();
			}
		}

		// Two banks are shown per row
		@Override
		public int getCount() {
			mLog.d("http", "size=" + list.size());
			mLog.d("http",
					"coint=" + (list.size() / 2 + list.size() % 2));
			// Rounds half the count up: 5 names give 2 + 1 = 3 rows, and 4 names give 2 rows.
			return list.size() / 2 + list.size() % 2;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_bank_choose, null);
				holder.btn1 = (Button) convertView.findViewById(R.id.btn_item_bank_1);
				holder.btn2 = (Button) convertView.findViewById(R.id.btn_item_bank_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (getCount() > 0) {
				// Row p shows name 2p on the left and name 2p+1 on the right, so row 1 shows
				// indexes 2 and 3.
				holder.btn1.setText(list.get(position * 2));
				if ((position * 2 + 1) < list.size()) {
					holder.btn2.setText(list.get((position * 2) + 1));
					holder.btn2.setVisibility(View.VISIBLE);
				}else {
					// An odd count leaves the last row with only a left name; for example, with 5
					// names, index 4 sits alone in row 2. INVISIBLE keeps the empty slot's space
					// in the row.
					holder.btn2.setVisibility(View.INVISIBLE);
				}
				// Listeners are set again on each bind so a recycled row reports the names for its
				// current position. They call callBack without a check, so setCallBack must come
				// before any tap.
				holder.btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						callBack.onClick(list.get(position*2));
						
					}
				});
				
				holder.btn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						callBack.onClick(list.get(position*2+1));
						
					}
				});
		}
			return convertView;
	}

	class ViewHolder {
		public Button btn1;
		public Button btn2;
	}
	}

	public interface CallBack {
		void onClick(String bankname);

		public void dismiss();
	}

	/**
	 * Closes this popup, then relays the event to callBack, logging the chosen name first.
	 */
	CallBack callBackAdaper = new CallBack() {

		@Override
		public void onClick(String bankname) {
			mLog.d("http", "bankname:" + bankname);
			BankChoosePopupwindow.this.dismiss();
			callBack.onClick(bankname);
		}

		@Override
		public void dismiss() {
			BankChoosePopupwindow.this.dismiss();
			callBack.dismiss();
		}
	};

}
