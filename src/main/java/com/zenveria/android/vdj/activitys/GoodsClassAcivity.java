/*
 * Lets the user pick up to three goods labels from a server-fetched list and returns the picks to
 * the caller. onCreate wires the back and confirm buttons, then goods_label shows a loading dialog
 * and fetches labels on a worker thread. On status 1 the list is swapped in on the UI thread and
 * the adapter is notified, status 99 shows the message and closes the screen, and status 0 only
 * shows the message. The adapter lays labels out three per row and records selections as list
 * indices in its chooses array. Confirm returns result code 100 with comma-joined ids and names.
 */
package com.zenveria.android.vdj.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.GoodsLabel;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodsClassAcivity extends ParentActivity {
	ListView listView;
	MyAdapter adapter;
	/**
	 * Starts empty, so the adapter reports zero rows until a successful response replaces it.
	 */
	List<GoodsLabel> list= new ArrayList<GoodsLabel>();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_class);
		
		listView = (ListView) findViewById(R.id.listView_goods_class);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);

		findViewById(R.id.iv_goods_class_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		findViewById(R.id.textView_goods_class_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		findViewById(R.id.button_goods_class).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both extras are empty strings when nothing is chosen. Their order follows the
				// chooses slots, not tap order: pick A, pick B, unpick A, then pick C, and C
				// refills slot 0, giving "C,B".
				setResult(100, new Intent()
				.putExtra("goods_label", adapter.getGoods_label())
				.putExtra("goods_label_name",adapter.getGoods_label_name()));
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		
		goods_label();
	}

	private void goods_label(){
		 // The dialog is shown on the UI thread before the worker starts.
		 reload();
		 new Thread(new Runnable() {
		 @Override
		 public void run() {
		 try {
		 	 String response = DataService.goods_label(GoodsClassAcivity.this);
			 mLog.d("http", "response:" + response);
			 if(response != null){
				 JSONObject result = new JSONObject(response);
				 // For status 1 this is the JSON array text of the labels; for statuses 99 and 0
				 // it is the message shown in the toast.
				 final String data = result.getString("data");
				 switch (result.getInt("status")) {
					 case 1:
					 	// The list is parsed on the worker thread and replaced on the UI thread
					 	// right before notifying. The adapter reads this list directly, not through a copy.
					 	final List<GoodsLabel> parsed = JSON.parseArray(data, GoodsLabel.class);
					 	if (parsed != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									list = parsed;
									adapter.notifychange();
								}
							});
						}
					  break;
					 case 99:
					 	runOnUiThread(new Runnable() {
							 @Override
							 public void run() {
								 mToast.showToast(GoodsClassAcivity.this, data);
								 finish();
							 }
						 });
					 break;
					 case 0:
						 runOnUiThread(new Runnable() {
							 @Override
							 public void run() {
								 mToast.showToast(GoodsClassAcivity.this, data);
							 }
						 });
					 break;
					 default:
					 break;
				 }
			  }
			 } catch (Exception e1) 
			 {
				 e1.printStackTrace();
			 }
			// This sits outside the try, so the dialog is closed after every outcome, including a
			// thrown exception.
			closeLoadingDialog();
		 }
		}).start();
	}

	private Dialog loadingDialog = null;
	/**
	 * Reuses an existing dialog and shows it only if it is hidden; closeLoadingDialog nulls the
	 * field, so the next call creates a fresh dialog.
	 */
	private void reload() {
		try {
			if (loadingDialog == null)
				loadingDialog = Util.createLoadingDialog(this);
			if (loadingDialog != null && !loadingDialog.isShowing()) 
				loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Serves both as the number of labels per row and as the maximum number of selections,
		 * since chooses has this length.
		 */
		final int items = 3;
		private LayoutInflater mInflater = null;
		Context context;
		/**
		 * Each slot holds a selected list index, or -1 when the slot is free.
		 */
		private int[] chooses = new int[items];

		public MyAdapter(Context context) {
			super();
			mInflater = LayoutInflater.from(context);
			this.context = context;
			for (int i = 0; i < chooses.length; i++) 
				chooses[i] = -1;
		}

		public void notifychange(){
			if (list != null) 
				notifyDataSetChanged();
		}

		public String getGoods_label(){
			String value = "";
			// Empty slots are skipped, and a comma is added only once value holds something, so
			// chooses {-1,4,2} yields "id4,id2".
			for (int i = 0; i < chooses.length; i++) {
				if (chooses[i] != -1){
					if (!Util.isEmpty(value)) 
						value +=",";
					value += list.get(chooses[i]).getId();
				}
			}
			return value;
		}
		public String getGoods_label_name(){
			String value = "";
			for (int i = 0; i < chooses.length; i++) {
				if (chooses[i] != -1) {
					if (!Util.isEmpty(value)) 
						value +=",";
					value += list.get(chooses[i]).getLabel_name();
				}
			}
			return value;
		}

		public int getCount() {
			// Rounds up: 7 labels give 7/3 = 2 plus 1 for the remainder, so 3 rows; 0 labels give
			// 0 rows.
			int num = list.size()/items;
			if (list.size()%items > 0) 
				num++;
			return num;
		}

		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row p covers list indices 3p to 3p+2. With 7 labels, row 2 shows index 6, and its second
		 * and third buttons are hidden.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate( R.layout.item_goods_class_choose, null);
				holder.btn1 = (Button) convertView.findViewById(R.id.btn_item_goods_choose_1);
				holder.btn2 = (Button) convertView.findViewById(R.id.btn_item_goods_choose_2);
				holder.btn3 = (Button) convertView.findViewById(R.id.btn_item_goods_choose_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			if (getCount() > 0) {
				holder.btn1.setText(list.get(items*position).getLabel_name());
				// Every background is reset before the selection check because rows are recycled;
				// without this, a reused row would keep another row's highlight.
				holder.btn1.setBackgroundResource(R.drawable.box_g_bg_w);
				for (int i = 0; i < items; i++) {
					if (chooses[i] == (items*position)) {
						holder.btn1.setBackgroundResource(R.drawable.bg_choose);
					}
				}
				if (((items*position) + 1 )< list.size()) {
					holder.btn2.setText(list.get((items*position) + 1).getLabel_name());
					holder.btn2.setVisibility(View.VISIBLE);
					holder.btn2.setBackgroundResource(R.drawable.box_g_bg_w);
					for (int i = 0; i < items; i++) {
						if (chooses[i] == ((items*position) + 1)) {
							holder.btn2.setBackgroundResource(R.drawable.bg_choose);
						}
					}
					
				} else {
					// INVISIBLE rather than GONE keeps the button's space, so the other buttons
					// keep their positions in short last rows.
					holder.btn2.setVisibility(View.INVISIBLE);
				}
				if (((items*position) + 2 )< list.size()) {
					holder.btn3.setText(list.get((items*position) + 2).getLabel_name());
					holder.btn3.setVisibility(View.VISIBLE);
					holder.btn3.setBackgroundResource(R.drawable.box_g_bg_w);
					for (int i = 0; i < items; i++) {
						if (chooses[i] == ((items*position) + 2)) {
							holder.btn3.setBackgroundResource(R.drawable.bg_choose);
						}
					}
				} else {
					holder.btn3.setVisibility(View.INVISIBLE);
				}
				
				// Listeners are set again on each bind so that a recycled button targets this
				// row's indices, not its former row's.
				holder.btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onClickItem(items * position + 0);
					}
				});
				holder.btn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onClickItem(items * position + 1);
					}
				});
				holder.btn3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onClickItem(items * position + 2);
					}
				});
			}
			return convertView;
		}

        class ViewHolder {

 			public Button btn1, btn2, btn3;
		}
        
        /**
         * Toggles selection of list index p. If p is already chosen, its slot is cleared;
         * otherwise p fills the first free slot; if all three slots are full, a toast is shown.
         * For example, {4,-1,-1} with a click on 4 becomes {-1,-1,-1}, and a click on 5 instead
         * gives {4,5,-1}.
         */
        void onClickItem(int p){
        	for (int i = 0; i < chooses.length; i++){
        		if (chooses[i] == p) {
        			chooses[i] = -1;
        			notifyDataSetChanged();
        			return;
        		}
        	}
        	for (int i = 0; i < chooses.length; i++) {
        		if (chooses[i] == -1) {
        			chooses[i] = p;
        			notifyDataSetChanged();
        			return;
        		}
        	}
        	mToast.showToast(context, "最多选择三个类别");
        }
	}

}
