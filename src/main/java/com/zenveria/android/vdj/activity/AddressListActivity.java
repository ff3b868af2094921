/*
 * Shows the current user's clients as a list grouped and sorted by the first letter of each name's
 * spelling from CharacterParser, with a side letter bar to jump and a text box to filter. onCreate
 * reads the shop id and calls queryClien, which fetches and parses on a worker thread, sets sort
 * letters through filledData, sorts with PinyinComparator and hands the list to the adapter on the
 * UI thread. Tapping a row either returns that client to the caller or opens
 * DeleteAddressListActivity. onActivityResult then removes, edits or re-fetches entries in
 * SourceDateList, the full list that filterData narrows for display.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ClientInfor;
import com.zenveria.android.vdj.custom.CharacterParser;
import com.zenveria.android.vdj.custom.ClearEditText;
import com.zenveria.android.vdj.custom.PinyinComparator;
import com.zenveria.android.vdj.custom.SideBar;
import com.zenveria.android.vdj.custom.SortAdapter;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 客户列表 Address 地址、收件人。
 */
@SuppressLint("DefaultLocale")
public class AddressListActivity extends ParentActivity {
	private static final String tag = "AddressListActivity";
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full sorted client list. It is reassigned on the worker thread in queryClien and in
	 * onActivityResult, and filterData reads it to build what the adapter shows.
	 */
	private List<ClientInfor> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private String name;
	private TextView tvAdd;
	private ImageView ivBack;
	/**
	 * Shop current when the screen was created; it is sent with each query and compared in
	 * onStart.
	 */
	String shopid;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		// Read before queryClien runs so the first request carries the shop.
		shopid = SharedPreferencesManager.getInstance(getApplicationContext())
				.getShopIdNow();
		// Optional name filter for the first query only; the refresh after adding a client passes
		// null and loads every client.
		name = getIntent().getStringExtra("name");
		initViews();
		queryClien(name, null, null, null, SharedPreferencesManager
				.getInstance(getApplicationContext()).getUserId(), null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the stored shop changed while this screen was in the background, the list belongs to
		// the old shop, so the screen closes.
		if (!SharedPreferencesManager.getInstance(getApplicationContext())
				.getShopIdNow().equals(shopid)) {
			finish();
		}
	}

	/**
	 * Only name, userid and shopid reach DataService; the other parameters are not used. The
	 * request runs on a new thread and every toast or view change is posted with runOnUiThread.
	 * Status 0 shows the server's data text, 1 loads the list, 99 shows the text and closes the
	 * screen. Other statuses do nothing, and exceptions are only printed.
	 */
	private void queryClien(String name, String phone, String address,
			String memo, String userid, String customerid) {
		mLog.d(tag, "name:" + name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = DataService.queryClien(
							AddressListActivity.this, name, null, null, null,
							userid, null, shopid);
					mLog.d(tag, "response:" + response);
					// A null response shows a fixed failure toast and stops before JSON parsing.
					if (response == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mToast.showToast(AddressListActivity.this,
										"\u8bf7\u6c42\u5931\u8d25\uff01");
							}
						});
						return;
					}
					JSONObject json = new JSONObject(response);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						final String data = json.getString("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mToast.showToast(AddressListActivity.this, data);
							}
						});
						break;
					case 1:
						mLog.d(tag, response);
						// Parsing, letter filling and sorting all run on the worker thread; only
						// the adapter update is posted to the UI thread.
						SourceDateList = HttpResult.ClienResult(response);
						SourceDateList = filledData(SourceDateList);
						Collections.sort(SourceDateList, pinyinComparator);
						// With no clients the adapter keeps whatever rows it had, and a fixed
						// toast is shown instead.
						if (SourceDateList.size() > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.updateListView(SourceDateList);
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(AddressListActivity.this,
											"\u5ba2\u6237\uff08\u7a7a\uff09");
								}
							});
						}
						break;
					case 99:
						final String d = json.getString("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mToast.showToast(AddressListActivity.this, d);
								finish();
							}
						});
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// The parser and comparator must exist before queryClien's thread uses them, which holds
		// because onCreate calls initViews first.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		tvAdd = (TextView) findViewById(R.id.tv_address_list_add);
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2, but onActivityResult switches on the result code the child sets,
				// not on this request code.
				startActivityForResult(new Intent(AddressListActivity.this,
						AddAddressListActivity.class), 2);
				overridePendingTransition(R.anim.in_right, 0);
			}
		});
		ivBack = (ImageView) findViewById(R.id.iv_address_list_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		findViewById(R.id.address_list_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(0, R.anim.out_right);
					}
				});
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				if (getIntent().getBooleanExtra("getClien", false)) {
					// adapter.getItem is used because the adapter may be showing a filtered list,
					// and the click position refers to that list.
					String customerid = ((ClientInfor) adapter.getItem(position)).getUserid();
					String name = ((ClientInfor) adapter.getItem(position)).getName();
					mLog.d(tag, "customerid:" + customerid);
					if (customerid != null && !"".equals(customerid)) {
						Intent intent = new Intent();
						intent.putExtra("customerid", customerid);
						intent.putExtra("name", name);
						setResult(8, intent);
						finish();
						overridePendingTransition(0, R.anim.out_right);
					}
				} else {
					Intent intent = new Intent(AddressListActivity.this,
							DeleteAddressListActivity.class);
					// The row's index in SourceDateList is passed on and comes back in
					// onActivityResult, so it holds while the adapter shows a filtered list.
					intent.putExtra("position", SourceDateList.indexOf(adapter.getItem(position)));
					intent.putExtra("name", ((ClientInfor) adapter.getItem(position)).getName());
					intent.putExtra("phone", ((ClientInfor) adapter.getItem(position))
							.getPhone());
					intent.putExtra("address", ((ClientInfor) adapter.getItem(position))
							.getAddress());
					intent.putExtra("memo", ((ClientInfor) adapter.getItem(position)).getMemo());
					intent.putExtra("customerid", ((ClientInfor) adapter.getItem(position))
							.getUserid());
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.in_right, 0);
				}
			}
		});

		// An empty list lets the adapter be built before any data arrives; sorting it changes
		// nothing.
		SourceDateList = new ArrayList<ClientInfor>();
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes from the edit/delete screen and carries the index sent with the
		// click. Result code 2 follows an add and re-fetches the whole list.
		switch (resultCode) {
		case 1:
			// 修改客户信息删除客户
			int position = data.getIntExtra("position", -1);
			if (data.getBooleanExtra("isDelete", false)) {
				if (position != -1) {
					// position is an int, so this removes by index, not by object.
					SourceDateList.remove(position);
					adapter.updateListView(SourceDateList);
				}
			} else {
				ClientInfor clien = SourceDateList.get(position);
				clien.setName(data.getStringExtra("name"));
				clien.setPhone(data.getStringExtra("phone"));
				clien.setAddress(data.getStringExtra("address"));
				clien.setMemo(data.getStringExtra("memo"));
				// The edited name may start with a different letter, so the sort letters are
				// recomputed and the list re-sorted to move the row.
				SourceDateList = filledData(SourceDateList);

				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter.updateListView(SourceDateList);
			}
			break;
		case 2:
			// 添加客户
			queryClien(null, null, null, null, SharedPreferencesManager
					.getInstance(getApplicationContext()).getUserId(), null);
			break;
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<ClientInfor> filledData(List<ClientInfor> date) {
		List<ClientInfor> mSortList = new ArrayList<ClientInfor>();

		for (int i = 0; i < date.size(); i++) {
			ClientInfor sortModel = date.get(i);
			// 汉字转换成拼音
			String selling = characterParser.getSelling(sortModel.getName());
			String sortString = TextUtils.isEmpty(selling) ? "#" : selling.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<ClientInfor> filterDateList = new ArrayList<ClientInfor>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (ClientInfor sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
}
