/*
 * Shows one customer entry (name, phone and memo, taken from intent extras) and lets the user edit
 * it or delete it on the server. The result goes back to the caller through setResult(1, …) with
 * an isDelete flag and the original position. The Edit label's text decides the mode: tapping it
 * while it reads "editing" unlocks the fields, and tapping it again locks them and sends the edit.
 * Both requests run on background threads. Status 1 finishes with a result, 0 shows the server's
 * message, and 99 shows the message and closes without a result. The shop id is captured in
 * onCreate, and onStart closes the screen if the selected shop has changed.
 */
package com.zenveria.android.vdj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONObject;

public class DeleteAddressListActivity extends ParentActivity implements View.OnClickListener {

	private TextView tvEdit;
	private EditText etName,etPhone,etMemo;
	private Button btnDelete;
	private ImageView ivBack;
	public String name;
	private String phone,address,memo,customerid;
	private int position;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}
	/**
	 * Captured once in onCreate. It is used by both requests and compared in onStart.
	 */
	String shopid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list_delete);
		shopid=SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Closes the screen when the currently selected shop differs from the one captured at
		// creation.
		if (!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)) {
			finish();
		}
	}
	private void init() {
		Intent intent=getIntent();
		// Defaults to -1 when the caller gave no position. It is only echoed back in the results.
		position=intent.getIntExtra("position", -1);
		name=intent.getStringExtra("name");
		phone=intent.getStringExtra("phone");
		address=intent.getStringExtra("address");
		memo=intent.getStringExtra("memo");
		customerid=intent.getStringExtra("customerid");
		ivBack=(ImageView) findViewById(R.id.iv_address_list_delete_back);
		tvEdit=(TextView) findViewById(R.id.tv_address_list_delete_edit);
		etName=(EditText) findViewById(R.id.et_address_list_delete_name);
		etPhone=(EditText) findViewById(R.id.et_address_list_delete_phone);
		etMemo=(EditText) findViewById(R.id.et_address_list_delete_memo);
		btnDelete=(Button) findViewById(R.id.btn_address_list_delete);
		etName.setText(name);
		etPhone.setText(phone);
		etMemo.setText(memo);
		findViewById(R.id.textView_address_list_delete_left).setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_address_list_delete_left:
		case R.id.iv_address_list_delete_back:
			finish();
			overridePendingTransition(0, R.anim.out_right);
			break;
		case R.id.tv_address_list_delete_edit:
			
			// The label text is the mode flag. Reading R.string.editing means the fields are
			// locked, so this tap unlocks them and hides delete until the edit is finished.
			if (tvEdit.getText().toString().equals(getString(R.string.editing))) {
				tvEdit.setText(R.string.finish);
				etName.setEnabled(true);
				etPhone.setEnabled(true);
				etMemo.setEnabled(true);
				btnDelete.setVisibility(View.GONE);
			}else {
				tvEdit.setText(R.string.editing);
				etName.setEnabled(false);
				etPhone.setEnabled(false);
				etMemo.setEnabled(false);
				// Values are trimmed before sending. The address isn't editable here, so the
				// intent's original address goes through unchanged.
				editClien(etName.getText().toString().trim(), etPhone.getText().toString().trim(), address, etMemo.getText().toString().trim(), customerid);
				btnDelete.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_address_list_delete:
			deleteClien(customerid);
			break;
		}
	}
	private void editClien(final String name,final String phone,final String address,final String memo,final String customerid) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final String response=DataService.editClien(DeleteAddressListActivity.this, name, phone, address, memo, customerid,SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),shopid);
					// A null response does nothing, so the fields stay locked with the user's
					// unsent text in them.
					if (response != null) {
						JSONObject result=new JSONObject(response);
						// Statuses other than 1, 0 and 99 are ignored.
						switch (result.getInt("status")) {
						case 1:
							Intent intent=new Intent();
							intent.putExtra("isDelete", false);
							intent.putExtra("position", position);
							intent.putExtra("name", name);
							intent.putExtra("phone", phone);
							intent.putExtra("address", address);
							intent.putExtra("memo", memo);
							intent.putExtra("customerid", customerid);
							// Result code 1 with isDelete false carries every edited field, so the
							// caller can replace the entry at position.
							setResult(1, intent);
							// The stored fields are updated only after the server accepts the
							// edit; editRefused restores from them.
							DeleteAddressListActivity.this.name=name;
							DeleteAddressListActivity.this.phone=phone;
							DeleteAddressListActivity.this.memo=memo;
							finish();
							overridePendingTransition(0, R.anim.out_right);
							break;
						case 0:
							editRefused(result.getString("data"));
							break;
						case 99:
							// Status 99 shows the server's message and closes the screen, with no
							// result set.
							final String d=result.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(DeleteAddressListActivity.this, d);
									finish();
								}
							});
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An exception is handled like a rejection: its message is shown and the
					// fields are reset.
					editRefused(e.getMessage());
				}
			}
		}).start();
	}
	private void editRefused(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				mToast.showToast(DeleteAddressListActivity.this, message);
				// On rejection the fields are reset to the last accepted
				// values, and the message is shown.
				etName.setText(DeleteAddressListActivity.this.name);
				etPhone.setText(DeleteAddressListActivity.this.phone);
				etMemo.setText(DeleteAddressListActivity.this.memo);
			}
		});
	}
	private void deleteClien(final String customerid) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final String response=DataService.deleteClien(DeleteAddressListActivity.this, customerid,SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),shopid);
					if (response != null) {
						JSONObject result=new JSONObject(response);
						switch (result.getInt("status")) {
						case 1:
							Intent intent=new Intent();
							// A delete result also uses code 1, with isDelete and isSuccess true
							// and only the position, so no field values are sent back.
							intent.putExtra("isDelete", true);
							intent.putExtra("isSuccess", true);
							intent.putExtra("position", position);
							setResult(1, intent);
							finish();
							overridePendingTransition(0, R.anim.out_right);
							break;
						case 0:
							// Status 0 on delete only shows the message, and the screen stays
							// open.
							final String data=result.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(DeleteAddressListActivity.this, data);
								}
							});
							break;
						case 99:
							final String d=result.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(DeleteAddressListActivity.this, d);
									finish();
								}
							});
							break;
						}
					}
				} catch (Exception e) {
					// Delete failures are only printed, and the user sees nothing.
					e.printStackTrace();
				}
			}
		}).start();
	}

}
