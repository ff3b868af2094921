/*
 * Shows the user's shops in a list, lets them pick one as the current shop, and edits a shop's
 * name or address. qureyShopManage fetches the list on a worker thread and hands it to MyAdapter
 * on the UI thread. changeShopInfor sends edits the same way, and both requests are framed by the
 * shared loading dialog from reload and closeLoadingDialog. A row tap only moves the adapter's
 * selected position. The choice is stored in SharedPreferencesManager, and result code 100 is set,
 * when the screen is left through the back button or the back key. Screens opened for a result
 * come back through onActivityResult, where result code 5 carries a new address and 100 triggers a
 * refetch.
 */
package com.zenveria.android.vdj.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activity.ShopAddressActivity;
import com.zenveria.android.vdj.activity.WebShopServiceActivity;
import com.zenveria.android.vdj.beans.HttpResult;
import com.zenveria.android.vdj.beans.ShopInfor;
import com.zenveria.android.vdj.customs.InputShopnamePopupWindow;
import com.zenveria.android.vdj.customs.InputShopnamePopupWindow.CallBack;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 店铺管理
 */
public class ShopServiceActivity extends ParentActivity {

	private ListView listView;
	/**
	 * Root layout, used as the anchor when the shop-name popup is shown centred on screen.
	 */
	private LinearLayout viewParent;
	/**
	 * Holds the shop list and the selected row; onActivityResult and changeShopInfor look shops up
	 * in it by row index.
	 */
	private MyAdapter adapter;

	/**
	 * Runs the default back handling, then plays the slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_service);
		viewParent = (LinearLayout) findViewById(R.id.layout_shop_service);
		listView = (ListView) findViewById(R.id.listView_shop_service);
		adapter = new MyAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only marks the row as selected; nothing is stored until the screen is left
				// through back.
				adapter.onItemClick(position);

			}
		});
		findViewById(R.id.iv_shop_service_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择了新店铺时才设置返回结果
				if (adapter.isChooseNewShop()) {
					// Result code 100 tells the caller the current shop changed; isChooseNewShop
					// has already stored the new id and name.
					setResult(100);
				}

				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		findViewById(R.id.iv_shop_service_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the web service page to add a shop; add_type 1 marks a new shop, while the
				// row's service button sends 2.
				startActivityForResult(new Intent(ShopServiceActivity.this, WebShopServiceActivity.class)
						.putExtra("get_type", "1").putExtra("add_type", "1").putExtra("tab", "服务详情")
						.putExtra("url",
								"http://www.shopservice.example/wsc/index.php/App/AppShop/service_type_info/service_type/0"),
						100);
				overridePendingTransition(R.anim.in_right, 0);
			}
		});
		// Initial load; the list stays empty until this request returns.
		qureyShopManage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch uses only the result code; requestCode is not consulted.
		switch (resultCode) {
		case 5:
			String shopaddress = data.getStringExtra("address");
			String jd = data.getStringExtra("jd");
			String wd = data.getStringExtra("wd");
			// The row index that the address click sent out is read back here; a missing extra
			// falls back to row 0.
			int position = data.getIntExtra("position", 0);
			// Type 1 marks an address change: the current name is re-sent unchanged, with the new
			// coordinates jd and wd.
			changeShopInfor(position, adapter.getItem(position).getShopname(), jd, wd, shopaddress,
					SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
					adapter.getItem(position).getId(), 1, false);
			break;
		case 100:
			qureyShopManage();
			break;
		}

	}

	/**
	 * Sends a name or address edit for one shop on a worker thread and applies the reply. Type 1
	 * is an address change and type 2 a rename; isNowShop says the renamed shop is the stored
	 * current shop, so the stored name changes too. Status 0 shows the server text, 1 applies the
	 * change locally, and 99 shows the text and closes the screen.
	 */
	private void changeShopInfor(final int position, final String shopname, final String jd, final String wd,
			final String shopaddress, final String userid, final String shop_id, int type, boolean isNowShop) {
		// An empty name skips the request entirely, before any dialog is shown.
		if (Util.isEmpty(shopname)) {
			return;
		}
		reload();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = DataService.changeShopInfor(ShopServiceActivity.this, shopname, jd, wd,
							shopaddress, userid, shop_id);
					mLog.d("http", "response:" + response);
					if (response != null) {
						JSONObject result = new JSONObject(response);
						switch (result.getInt("status")) {
						case 0:
							final String data = result.getString("data");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mToast.showToast(ShopServiceActivity.this, data);
									adapter.notifyDataSetChanged();
								}
							});
							break;
						case 1:
							// On success only the local row is patched, and the list is not
							// fetched again; the coordinates of an address change are not kept
							// locally.
							switch (type) {
							case 1:
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										adapter.getItem(position).setShopaddress(shopaddress);
										adapter.notifyDataSetChanged();
									}
								});
								break;
							case 2:
								if (isNowShop) {
									SharedPreferencesManager.getInstance(getApplicationContext())
											.setShopNameNow(shopname);
								}
								// Updates the row's name without a redraw; the popup callback in
								// getView has already set the visible text.
								adapter.getItem(position).setShopname(shopname);
								break;
							}
							break;
						case 99:
							final String d = result.getString("data");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mToast.showToast(ShopServiceActivity.this, d);
									finish();
								}
							});

							break;

						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				// Reached after every status and after a caught exception, so the dialog shown by
				// reload does not stay up.
				closeLoadingDialog();
			}
		}).start();
	}

	/**
	 * Fetches the user's shops on a worker thread and, on success, replaces the adapter list on
	 * the UI thread; on failure it shows the server's data text or the exception message as a
	 * toast.
	 */
	public void qureyShopManage() {
		reload();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = DataService.shop_manage(getApplicationContext(),
							SharedPreferencesManager.getInstance(getApplicationContext()).getUserId());
					mLog.d("http", "response：" + response);
					if (response != null) {
						// The response is parsed in two steps: first the envelope, then its data
						// re-serialised with toString and parsed as a ShopInfor array.
						HttpResult hr = JSON.parseObject(response, HttpResult.class);
						if (hr != null) {
							if (hr.isSuccess()) {
								final List<ShopInfor> list = JSON.parseArray(hr.getData().toString(), ShopInfor.class);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// setList calls notifyDataSetChanged, so it is posted to
										// the UI thread.
										adapter.setList(list);

									}
								});
							} else {
								final String data = hr.getData().toString();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mToast.showToast(ShopServiceActivity.this, data);

									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mToast.showToast(ShopServiceActivity.this, e.getMessage());
						}
					});
				}
				closeLoadingDialog();
			}

		}).start();
	}

	/**
	 * Shared by both requests; null means no dialog is shown yet or the last one was dismissed.
	 */
	private Dialog loadingDialog = null;

	/**
	 * Shows the loading dialog, creating it on first use or after closeLoadingDialog cleared it;
	 * the isShowing check keeps a second call from showing it twice.
	 */
	private void reload() {

		try {
			if (loadingDialog == null) {
				loadingDialog = Util.createLoadingDialog(this);
			}
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field makes the next reload build a new dialog instead of reusing the
			// dismissed one.
			loadingDialog = null;
		}
	}

	/**
	 * Binds ShopInfor rows and tracks one selected index in position, which starts at 0 and drives
	 * the row highlight, isChooseNewShop and setList.
	 */
	private class MyAdapter extends BaseAdapter {
		InputShopnamePopupWindow inputShopnamePopupWindow;

		List<ShopInfor> list = new ArrayList<ShopInfor>();
		// 当前选中的店铺位置
		int position = 0;
		private LayoutInflater mInflater = null;
		private Context mContext;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		/**
		 * Redraws only when the selection actually changes.
		 */
		public void onItemClick(int position) {
			if (this.position != position) {
				this.position = position;
				notifyDataSetChanged();
			}
		}

		/**
		 * Returns true only when the selected shop is not expired and differs from the stored
		 * current shop, and in that case also stores its name and id as current, so each call can
		 * change stored state. An empty list gives false, as does an expired shop (shop_status 1),
		 * which also shows a toast.
		 */
		public boolean isChooseNewShop() {
			if (list == null || list.size() == 0) {
				return false;
			}
			if (list.get(position).getShop_status() == 1) {
				mToast.showToast(mContext, "店铺已过期");
				return false;
			}
			String shopId = SharedPreferencesManager.getInstance(mContext).getShopIdNow();
			if (shopId.equals(list.get(position).getId())) {
				return false;
			} else {
				SharedPreferencesManager.getInstance(mContext).setShopNameNow(list.get(position).getShopname());
				SharedPreferencesManager.getInstance(mContext).setShopIdNow(list.get(position).getId());
				return true;
			}

		}

		/**
		 * A null list is ignored. The selected position moves to the row whose id matches the
		 * stored current shop; if no row matches, the previous position is kept, unless it is now
		 * past the end of a shorter list, in which case the first row is selected.
		 */
		public void setList(List<ShopInfor> list) {
			if (list != null) {
				this.list = list;
				if (list.size() > 0) {
					String shopId = SharedPreferencesManager.getInstance(mContext).getShopIdNow();
					if (position >= list.size()) {
						position = 0;
					}
					// If several rows share the stored id, the last one becomes selected.
					for (int i = 0; i < list.size(); i++) {
						if (shopId.equals(list.get(i).getId())) {
							position = i;
						}
					}

				}
				notifyDataSetChanged();
			}
		}

		public int getCount() {
			return list.size();
		}

		public ShopInfor getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebinds every field and listener on each call because row views are recycled: a listener
		 * removed or a view disabled for one shop must be restored for the next.
		 */
		@Override
		public View getView(final int position, View v, ViewGroup parent) {

			ViewHolder viewHolder;
			if (v == null) {
				// Inflated without a parent, so the item root's layout parameters are not applied.
				v = mInflater.inflate(R.layout.item_shop, null);
				viewHolder = new ViewHolder();
				viewHolder.etName = (TextView) v.findViewById(R.id.editText_item_shop);
				viewHolder.tvType = (TextView) v.findViewById(R.id.textView_item_shop_type);
				viewHolder.tvTime = (TextView) v.findViewById(R.id.textView_item_shop_time);
				viewHolder.tvCode = (TextView) v.findViewById(R.id.textView_item_shop_code);
				viewHolder.tvAddress = (TextView) v.findViewById(R.id.textView_item_shop_address);
				viewHolder.btnLeft = (TextView) v.findViewById(R.id.button_item_shop_left);
				viewHolder.btnRight = (TextView) v.findViewById(R.id.button_item_shop_right);
				viewHolder.layout = (RelativeLayout) v.findViewById(R.id.layout_item_shop);
				viewHolder.ivChoose = (ImageView) v.findViewById(R.id.imageView_item_shop_choose);
				viewHolder.llButtom = (LinearLayout) v.findViewById(R.id.ll_item_shop_buttom);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();

			}
			if (getCount() > 0) {
				final ShopInfor shopInfor = list.get(position);
				Util.setText(viewHolder.etName, shopInfor.getShopname(), "");
				Util.setText(viewHolder.tvType, shopInfor.getShop_type(), "");
				Util.setText(viewHolder.tvTime, "到期时间  " + shopInfor.getLapsed_time(), "");
				Util.setText(viewHolder.tvAddress, shopInfor.getShopaddress(), "定位店铺地址");
				// Only the selected row gets the highlighted background, the checked icon and the
				// visible bottom buttons.
				if (this.position == position) {
					viewHolder.layout.setBackgroundResource(R.drawable.round_b_bg_w);
					viewHolder.ivChoose.setImageResource(R.drawable.shop_choose);
					viewHolder.llButtom.setVisibility(View.VISIBLE);
				} else {
					viewHolder.layout.setBackgroundResource(R.drawable.round_g_bg_w);
					viewHolder.ivChoose.setImageResource(R.drawable.shop_choose_g);
					viewHolder.llButtom.setVisibility(View.GONE);
				}
				// The listeners are set before the status switch below so that it can remove them
				// for locked or expired shops.
				viewHolder.btnLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ShopServiceActivity.this, ShopAccreditActivity.class)
								.putExtra("shop_id", list.get(position).getId()));
						overridePendingTransition(R.anim.in_right, 0);
					}
				});
				viewHolder.btnRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// get_type is 3 for shop_type_status 0 and 1 otherwise; add_type 2 marks
						// an existing shop, sent with its id.
						startActivityForResult(
								new Intent(ShopServiceActivity.this, WebShopServiceActivity.class)
										.putExtra("get_type",
												getItem(position).getShop_type_status() == 0 ? "3" : "1")
										.putExtra("add_type", "2").putExtra("shop_id", list.get(position).getId())
										.putExtra("tab", "服务详情").putExtra("url",
												"http://www.shopservice.example/wsc/index.php/App/AppShop/service_type_info/service_type/0"),
								100);
						overridePendingTransition(R.anim.in_right, 0);
					}
				});
				viewHolder.tvAddress.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// onActivityResult reads the returned result code 5 and the position extra
						// from the returned intent to find the row to update.
						startActivityForResult(new Intent(ShopServiceActivity.this, ShopAddressActivity.class)
								.putExtra("position", position)
								.putExtra("address", list.get(position).getShopaddress()), 5);
						overridePendingTransition(R.anim.in_right, 0);
					}
				});

				viewHolder.tvCode.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The QR code page URL is built from the stored user id and this shop's
						// id.
						startActivity(new Intent(ShopServiceActivity.this, ShopCodeActivity.class)
								.putExtra("title", shopInfor.getShopname()).putExtra("description", shopInfor
										.getShopaddress())
								.putExtra("url",
										"http://www.shopservice.example/wsc/index.php/App/AppShop/shop_qrcode/userid/"
												+ SharedPreferencesManager.getInstance(getApplicationContext())
														.getUserId() + "/shop_id/" + shopInfor.getId()));
						overridePendingTransition(R.anim.in_right, 0);
					}
				});
				// A final copy of the holder lets the popup callback set this row's text straight
				// away.
				final ViewHolder holder = viewHolder;
				viewHolder.etName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						inputShopnamePopupWindow = new InputShopnamePopupWindow(ShopServiceActivity.this);
						inputShopnamePopupWindow.setCallBack(new CallBack() {

							@Override
							public void ok(String name) {
								if (!Util.isEmpty(name)) {
									holder.etName.setText(name);

									// isNowShop is true when the edited row is the stored current
									// shop, so changeShopInfor also updates the stored name.
									changeShopInfor(position, name, null, null,
											adapter.getItem(position).getShopaddress(),
											SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
											adapter.getItem(position).getId(), 2,
											SharedPreferencesManager.getInstance(mContext).getShopIdNow()
													.equals(list.get(position).getId()));
								}
							}
						});
						inputShopnamePopupWindow.setText(holder.etName.getText().toString());
						inputShopnamePopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);

					}
				});

				// shop_type_status 2 locks the row: the name can't be edited and the accredit,
				// service and address actions are removed, while the code link stays active.
				switch (shopInfor.getShop_type_status()) {
				case 2:
					viewHolder.tvType.setBackgroundResource(R.drawable.bg_round_y);
					viewHolder.btnLeft.setBackgroundColor(mContext.getResources().getColor(R.color.major_light));
					viewHolder.btnRight.setBackgroundColor(mContext.getResources().getColor(R.color.major_light));
					viewHolder.etName.setEnabled(false);
					viewHolder.btnLeft.setOnClickListener(null);
					viewHolder.btnRight.setOnClickListener(null);
					viewHolder.tvAddress.setOnClickListener(null);
					break;
				default:
					// Statuses 0 and 1 differ only in the type badge drawable.
					switch (shopInfor.getShop_type_status()) {
					case 0:
						viewHolder.btnRight.setBackgroundColor(mContext.getResources().getColor(R.color.major_blue));
						viewHolder.tvType.setBackgroundResource(R.drawable.bg_round_b);
						break;
					case 1:
						viewHolder.btnRight.setBackgroundColor(mContext.getResources().getColor(R.color.major_blue));
						viewHolder.tvType.setBackgroundResource(R.drawable.bg_round_z);
						break;
					}
					viewHolder.btnLeft.setBackgroundColor(mContext.getResources().getColor(R.color.major_blue));
					viewHolder.etName.setEnabled(true);
					// An expired shop (shop_status 1) keeps only the service button: the name is
					// disabled and the code, accredit and address actions are removed. For
					// example, shop_type_status 1 with shop_status 1 shows badge bg_round_z, a red
					// expiry time and a light accredit button.
					switch (shopInfor.getShop_status()) {
					case 0:
						viewHolder.tvTime
								.setTextColor(mContext.getResources().getColor(R.color.text_major_grey));
						break;
					case 1:
						viewHolder.tvTime.setTextColor(Color.RED);
						viewHolder.etName.setEnabled(false);
						viewHolder.btnLeft.setBackgroundColor(mContext.getResources().getColor(R.color.major_light));
						viewHolder.tvCode.setOnClickListener(null);
						viewHolder.btnLeft.setOnClickListener(null);
						viewHolder.tvAddress.setOnClickListener(null);
						break;
					}
					break;
				}

			}
			return v;
		}

		/**
		 * Caches the row's child views in the view's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView etName;
			TextView tvType;
			TextView tvTime;
			TextView tvCode;
			TextView tvAddress;
			TextView btnLeft;
			TextView btnRight;
			RelativeLayout layout;
			ImageView ivChoose;
			LinearLayout llButtom;
		}
	}

	/**
	 * For the back key, sets result 100 before the default handling closes the screen, and only
	 * when a new shop was chosen; isChooseNewShop also stores that shop as the current one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isChooseNewShop()) {
			setResult(100);
		}
		return super.onKeyDown(keyCode, event);
	}
}
