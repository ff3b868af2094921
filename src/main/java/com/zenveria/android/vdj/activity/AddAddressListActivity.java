/*
 * Screen for adding an entry with a name, phone and memo under the shop currently stored in shared
 * preferences. The finish button sends these fields with the current user id through
 * DataService.addClien on a background thread. The status in the JSON reply decides the outcome on
 * the UI thread: 1 sets the list-add result and closes, 0 shows the server message and stays open,
 * and 99 shows it and closes. The shop id read in onCreate is checked again in onStart, so the
 * screen closes if another shop became current in the meantime.
 */
package com.zenveria.android.vdj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.Constants;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONObject;

public class AddAddressListActivity extends ParentActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView  tvFinish;
	
	private EditText  etName;
	private EditText  etPhone;
	private EditText  etMemo;
	
	/**
	 * Captured once in onCreate and compared against the stored value in onStart, and also sent
	 * with the add request.
	 */
	String shopid;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out animation that the explicit close paths in onClick also use.
		overridePendingTransition(0, R.anim.out_right);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list_add);	
		shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		String SHOPID = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		
    	// If the current shop changed while this screen was in the background, the screen closes
    	// instead of adding under a stale shop.
    	if(!SHOPID.equals(shopid)) {
    		finish();
    		return;
    	}  	
	}
	
	private void init() {
		ivBack = (ImageView)findViewById(R.id.iv_address_list_add_back);
		tvFinish = (TextView)findViewById(R.id.tv_address_list_add_finish);
		etName = (EditText)findViewById(R.id.et_address_list_add_name);
		etPhone = (EditText)findViewById(R.id.et_address_list_add_phone);
		etMemo = (EditText)findViewById(R.id.et_address_list_add_memo);

		findViewById(R.id.address_list_add_left).setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
	
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_address_list_add_back:
		case R.id.address_list_add_left:
			finish();
			overridePendingTransition(0, R.anim.out_right);
			break;
		case R.id.tv_address_list_add_finish:
			final String name = etName.getText().toString().trim();
			final String phone = etPhone.getText().toString().trim();
			final String memo = etMemo.getText().toString().trim();
			// Rejects the input only when both the name and the phone are empty, so either one
			// alone is enough to proceed.
			if("".equals(phone) && "".equals(name)){
				mToast.showToast(this, "请输入：姓名、电话");
			}else{
				// The address is always sent as null from this screen.
				addClien(name, phone, null, memo, SharedPreferencesManager.getInstance(getApplicationContext()).getUserId());
			}
			break;
		default:
			break;
		}
	}
	
	private void addClien(final String name, final String phone,
			final String address, final String memo, final String userid){
		// The network call runs off the UI thread, and every view, toast and finish call is posted
		// back through runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String response = DataService.addClien(AddAddressListActivity.this, name, phone, address, memo, userid, shopid);
					// A null response is ignored, and the screen stays open with no message.
					if(response != null) {
		    			JSONObject jsonObject = new JSONObject(response);	
						final int iflag = jsonObject.getInt("status");
						switch (iflag) {
						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The caller receives RESULT_CODE_ADDRESS_LIST_ADD only on
									// status 1 or 0. Status 99 closes the screen without setting a
									// result.
									setResult(Constants.RESULT_CODE_ADDRESS_LIST_ADD);
									mToast.showToast(AddAddressListActivity.this, "成功！");
									finish();
									overridePendingTransition(0, R.anim.out_right);
								}
							});
							break;
						case 0:
							final String data = jsonObject.getString("data");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setResult(Constants.RESULT_CODE_ADDRESS_LIST_ADD);
									mToast.showToast(AddAddressListActivity.this, data);
								}
							});
							break;
						case 99:
							final String str = jsonObject.getString("data");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(AddAddressListActivity.this, str);
									finish();
								}
							});
							break;
						default:
							break;
						}
					}
				}catch (Exception e) {
					// JSON or network failures are only printed, so the user sees no feedback and
					// the screen stays open.
					e.printStackTrace();
				}
			}
		}).start();

	}

}
