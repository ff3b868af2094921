/*
 * Shows a full-width popup where the user picks up to three goods labels, laid out two per row,
 * and hands the chosen ids to CallBack. The constructor inflates the layout, sizes the window,
 * wires the buttons and the list, then starts goods_label. goods_label shows a loading dialog and
 * fetches the labels on a background thread. The fetched labels go into the outer field list,
 * which the inner MyAdapter reads directly; the adapter's chooses array holds up to three indices
 * into that list. Pressing the ok button dismisses the popup and, if a callback is set, passes it
 * the comma-joined ids.
 */
package com.zenveria.android.vdj.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.GoodsLabel;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class GoodsClassChoosePopupwindow extends PopupWindow {
	/**
	 * Optional receiver of the result; when it is null, the ok button only dismisses the popup.
	 */
	private CallBack callBack;
	public interface CallBack {
		/**
		 * Receives the chosen label ids joined by commas in slot order, or an empty string when
		 * nothing is chosen.
		 */
		void ok(String goods_label);
	}
	 /**
	  * May be set any time after construction, because the field is read only when ok is pressed.
	  */
	 public void setCallBack(CallBack callBack) {
		 this.callBack = callBack;
	 }
 
	/**
	 * Kept as an Activity rather than a Context because the fetch posts its results with
	 * runOnUiThread and may call finish.
	 */
	private Activity context;
	 
	public GoodsClassChoosePopupwindow(final Activity context) {
		this.context = context;
		View contentView = context.getLayoutInflater().inflate(R.layout.popup_goods_classchoose, null, false);
		setContentView(contentView);
        
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the display height minus the status bar height, e.g. 1920 - 60 = 1860 pixels,
        // so the popup is one status bar shorter than the screen.
        setHeight(dm.heightPixels - Util.getStatusBarHeight(context));
        setFocusable(true);
		
		// Listeners and the adapter must exist before goods_label runs, because its UI-thread
		// callback calls adapter.notifychange.
		initListeners(contentView);
		goods_label();
	}
	 
	private void initListeners(View contentView) {
		// Tapping the background view closes the popup without calling the callback.
		contentView.findViewById(R.id.tv_popup_goods_classchoose_bg).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		// Empties all three slots and redraws, so every button goes back to the unselected
		// background.
		contentView.findViewById(R.id.button_popup_goods_classchoose_null).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.clreaChooses();
				adapter.notifychange();
			}
			
		});
		contentView.findViewById(R.id.button_popup_goods_classchoose_ok).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// The selection is read after dismiss, from the adapter, which still holds the
				// picks.
				dismiss();
				if(callBack!=null){
					callBack.ok(adapter.getGoods_label());
				}
			}
					
		});
		
		listView = (ListView) contentView.findViewById(R.id.listView_popup_goods_classchoose);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
	}
	
	private ListView listView;
	/**
	 * Starts empty so the adapter's getCount returns 0 before data arrives; it is replaced whole
	 * on the UI thread when the fetch succeeds.
	 */
	List<GoodsLabel> list = new ArrayList<GoodsLabel>();
	MyAdapter adapter;
	/**
	 * Created lazily by reload and set back to null by closeLoadingDialog, so each fetch builds a
	 * fresh dialog.
	 */
	private Dialog loadingDialog = null;
	
	private void goods_label(){
		// The dialog is shown on the calling thread before the worker starts; closeLoadingDialog
		// runs at the end of run whether the request succeeded, returned null or threw.
		reload();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The network call runs here, off the UI thread; a null response skips parsing
					// and goes straight to closing the dialog.
					String response = DataService.goods_label(context);
					mLog.d("http", "response:"+response);
					if(response!=null){
						JSONObject jsonObject = new JSONObject(response);
						final String data = jsonObject.getString("data");
						// Only statuses 1, 0 and 99 are handled; any other status leaves the UI
						// unchanged.
						switch (jsonObject.getInt("status")) {
						case 1:
							// The list is replaced on the UI thread, together with notifychange,
							// so the adapter never sees it change unannounced.
							final List<GoodsLabel> parsed = JSON.parseArray(data, GoodsLabel.class);
							// A null parse result keeps the previous list in place.
							if(parsed!=null){
								context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										list = parsed;
										adapter.notifychange();
									}
								});
							}
							break;
						case 0:
							context.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The data field is shown as the toast text.
									mToast.showToast(context, data);
								}
							});
							break;
						case 99:
							context.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mToast.showToast(context, data);
									// Besides the toast, this status also finishes the hosting
									// activity.
									context.finish();
								}
							});
							break;
						}
					}
				} catch (Exception e) {
					// Network and parse exceptions are only printed; the dialog still closes
					// below.
					e.printStackTrace();
				}
				closeLoadingDialog();
			}
		}).start();
	}
	
	/**
	 * Shows the labels two per row and tracks the user's picks; it reads the outer list field on
	 * every call, so a replaced list shows up only after notifychange.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Number of labels per row.
		 */
		final int	items	= 2;
		Context		context;

		class ViewHolder {
			public Button	btn1;
			public Button	btn2;
		}

		/**
		 * Three selection slots, each holding a list index or -1 for empty; the array length sets
		 * the maximum number of picks.
		 */
		private int[]			chooses		= new int[3];
		private LayoutInflater	mInflater	= null;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			clreaChooses();
		}
		
		/**
		 * Asks the ListView to redraw only when list is not null.
		 */
		public void notifychange(){
			if (list != null) {
				notifyDataSetChanged();
			}
		}
		
		public void clreaChooses() {
			for (int i = 0; i < chooses.length; i++) {
				chooses[i] = -1;
			}
		}
		
		/**
		 * Joins ids in slot order, not list order: with chooses {3, -1, 0} it returns the id of
		 * item 3, a comma, then the id of item 0; with all slots empty it returns an empty string.
		 */
		public String getGoods_label() {
			String goods_label = "";
			for (int i = 0; i < chooses.length; i++) {
				if(chooses[i] != -1){
					if (!Util.isEmpty(goods_label)) {
						goods_label += ",";
					}
					goods_label += list.get(chooses[i]).getId();
				}
			}
			return goods_label;
		}

		@Override
		public int getCount() {
			// Rounds up: 5 labels give 5 / 2 = 2 rows, plus 1 for the remainder, so 3 rows.
			int count = list.size() / items;
			count += (list.size() %  items) > 0 ? 1 : 0;
			return count;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_popupo_goods_class_choose, null);
				viewHolder.btn1 = (Button) convertView.findViewById(R.id.btn_popupo_item_goods_choose_1);
				viewHolder.btn2 = (Button) convertView.findViewById(R.id.btn_popupo_item_goods_choose_2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row position maps to labels position*2 and position*2+1; e.g. row 2 of 5 labels
			// shows label 4 and hides the second button, because 5 is not below 5.
			if (getCount() > 0) {
				viewHolder.btn1.setText(list.get(position * items).getLabel_name());
				// The background is reset first because a recycled row may still carry another
				// label's selected background.
				viewHolder.btn1.setBackgroundResource(R.drawable.box_g_bg_w);
				for(int i=0;i<chooses.length;i++){
					if(chooses[i] == position * items){
						viewHolder.btn1.setBackgroundResource(R.drawable.bg_choose);
					}
				}
				if (position * items + 1 < list.size()) {
					viewHolder.btn2.setText(list.get(position * items + 1).getLabel_name());
					viewHolder.btn2.setVisibility(View.VISIBLE);
					viewHolder.btn2.setBackgroundResource(R.drawable.box_g_bg_w);
					for(int i=0;i<chooses.length;i++){
						if(chooses[i] == position * items + 1){
							viewHolder.btn2.setBackgroundResource(R.drawable.bg_choose);
						}
					}
				} else {
					// INVISIBLE rather than GONE keeps the second button's space, so the first
					// button stays in place in the row.
					viewHolder.btn2.setVisibility(View.INVISIBLE);
				}
				// Listeners are set on every bind so that a recycled row reports the indices of
				// its current position.
				viewHolder.btn1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickItem(position * items);
					}
				});
				viewHolder.btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickItem(position * items + 1);
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Toggles a label: if its index is already in a slot, that slot is cleared; otherwise the
		 * index goes into the first empty slot; when all three slots are full, a toast is shown
		 * and nothing changes.
		 */
		void onClickItem(int position){
			for(int i=0;i<chooses.length;i++){
				if(chooses[i] == position){
					chooses[i] = -1;
					notifyDataSetChanged();
					return;
				}
			}
			for(int i=0;i<chooses.length;i++){
				if(chooses[i] == -1){
					chooses[i] = position;
					notifyDataSetChanged();
					return;
				}
			}
			mToast.showToast(context, "最多选择三个类别");
		}

	}
	
	/**
	 * Creates the dialog once and shows it only when it is not already showing; any exception from
	 * creating or showing it is printed and the fetch goes on.
	 */
	private void reload() {
		try {
			if (loadingDialog == null)
				loadingDialog = Util.createLoadingDialog(context);
			if (loadingDialog != null && !loadingDialog.isShowing())
				loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses and drops the dialog so a later reload builds a new one; does nothing when no
	 * dialog exists.
	 */
	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
}
