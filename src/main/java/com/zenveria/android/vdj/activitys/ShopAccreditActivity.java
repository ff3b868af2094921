/*
 * Lists the accounts of the shop given by the shop_id extra. Each row can rename, grant or revoke,
 * renew or delete its account. All server work goes through request on a worker thread, and a
 * successful change triggers a fresh query. The query's data replaces list and refreshes the
 * adapter on the UI thread. Adding and renewing open a web service page through toService, and
 * result code 100 from that page reloads the list.
 */
package com.zenveria.android.vdj.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activity.WebShopServiceActivity;
import com.zenveria.android.vdj.beans.HttpResult;
import com.zenveria.android.vdj.customs.InputShopnamePopupWindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

/**
 * 店铺账号授权：添加、续费、授权/取消授权、修改账号、删除
 */
public class ShopAccreditActivity extends ParentActivity {

	/**
	 * Opened by toService for both adding and renewing; the two are told apart only by the
	 * add_type extra.
	 */
	private static final String SERVICE_URL = "http://www.shopservice.example/wsc/index.php/App/AppShop/service_type_info/service_type/0";
	private String shopId;
	/**
	 * Replaced, never edited in place, by each successful query. It starts empty, so no rows show
	 * until the first response.
	 */
	private JSONArray list = new JSONArray();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_accredit);
		shopId = getIntent().getStringExtra("shop_id");
		findViewById(R.id.iv_shop_accredit_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加子账号：集团(被授权)添加
		findViewById(R.id.iv_shop_accredit_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding sends add_type "1" with the shop id, while renewing sends "2" with the
				// account id.
				toService(new Intent().putExtra("add_type", "1").putExtra("shop_id", shopId));
			}
		});
		adapter = new BaseAdapter() {

			public int getCount() {
				return list.size();
			}

			public JSONObject getItem(int position) {
				return list.getJSONObject(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// Row views are reused, so all four listeners are set again on every bind and capture
			// this row's id, status and name.
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.item_shop_accredit, null);
				}
				final JSONObject account = getItem(position);
				final String id = account.getString("id");
				// status 1 means granted. The button then offers revoke and sends "0"; otherwise
				// it sends "1".
				final boolean empowered = account.getIntValue("status") == 1;
				final TextView tvName = (TextView) v.findViewById(R.id.tv_item_accredit_name);
				Util.setText(tvName, account.getString("username"), "设置账号");
				Util.setText((TextView) v.findViewById(R.id.tv_item_accredit_time), "到期时间  " + account.getString("lapsed_time"), "");
				((TextView) v.findViewById(R.id.tv_item_accredit_empower)).setText(empowered ? "取消授权" : "授权");
				tvName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						InputShopnamePopupWindow popup = new InputShopnamePopupWindow(ShopAccreditActivity.this);
						popup.setCallBack(new InputShopnamePopupWindow.CallBack() {

							@Override
							public void ok(String name) {
								// The popup's text goes to action 2 as the new name for this
								// account id.
								request(2, id, name);
							}
						});
						popup.setText(account.getString("username"));
						popup.showAtLocation(tvName, Gravity.CENTER, 0, 0);
					}
				});
				v.findViewById(R.id.tv_item_accredit_empower).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						request(1, id, empowered ? "0" : "1");
					}
				});
				v.findViewById(R.id.tv_item_accredit_renew).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toService(new Intent().putExtra("add_type", "2").putExtra("empower_id", id));
					}
				});
				v.findViewById(R.id.tv_item_accredit_delete).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						request(3, id, null);
					}
				});
				return v;
			}
		};
		((ListView) findViewById(R.id.listView_shop_accredit)).setAdapter(adapter);
		// First load; the list stays empty until this returns.
		request(0, null, null);
	}

	/** 购买或续费授权账号的服务 */
	private void toService(Intent intent) {
		// Request code 100 is passed, but onActivityResult checks only the result code.
		startActivityForResult(intent.setClass(this, WebShopServiceActivity.class).putExtra("get_type", "2")
				.putExtra("tab", "服务详情").putExtra("url", SERVICE_URL), 100);
		overridePendingTransition(R.anim.in_right, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 reloads; any other return leaves the list as it was.
		if (resultCode == 100) {
			request(0, null, null);
		}
	}

	/**
	 * 0 查询账号，1 授权(value 1)/取消授权(value 0)，2 修改账号，3 删除；修改成功后重新查询
	 */
	private void request(final int action, final String empowerId, final String value) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String userId = SharedPreferencesManager.getInstance(getApplicationContext()).getUserId();
					String response;
					switch (action) {
					case 1:
						// value is "0" or "1" as sent by the row button. A string that does not
						// parse as an integer throws, and its message is shown.
						response = DataService.account_empower(getApplicationContext(), userId, empowerId, Integer.parseInt(value));
						break;
					case 2:
						response = DataService.account_update(getApplicationContext(), value, empowerId);
						break;
					case 3:
						response = DataService.account_delete(getApplicationContext(), empowerId);
						break;
					default:
						// Action 0, and any action not listed above, queries the account list.
						response = DataService.account_manage(getApplicationContext(), userId, shopId, 1, 100);
						break;
					}
					mLog.d("http", "response：" + response);
					final HttpResult hr = JSON.parseObject(response, HttpResult.class);
					// A null result from JSON.parseObject is turned into an exception, so the
					// catch shows its message.
					if (hr == null) {
						throw new Exception("远程服务器响应异常,请检查网络是否通畅!");
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A failure shows the data field as text.
							if (!hr.isSuccess()) {
								mToast.showToast(ShopAccreditActivity.this, String.valueOf(hr.getData()));
							} else if (action == 0) {
								// A null data field yields an empty list rather than keeping the
								// old rows.
								list = hr.getData() == null ? new JSONArray() : JSON.parseArray(hr.getData().toString());
								adapter.notifyDataSetChanged();
							} else {
								// After any successful change, the list is queried again from the
								// UI thread, which starts a new worker.
								request(0, null, null);
							}
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The exception's own message is the toast text.
							mToast.showToast(ShopAccreditActivity.this, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
