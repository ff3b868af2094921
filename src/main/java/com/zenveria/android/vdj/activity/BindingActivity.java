/*
 * Lets the user link a phone number or WeChat to the account. init disables each row already
 * linked, judged by VdjApplication.loginWay and the ids held in the UserInfor singleton. The phone
 * row toggles an input panel. Get-code and OK validate the input and then run requests on worker
 * threads through getCodeHttp and bindingPhone. The WeChat row starts ThirdpartyLogin.wxLogin, and
 * its outcome arrives as a broadcast to the receiver registered in onCreate and unregistered in
 * onDestroy. A successful phone or WeChat binding sets result code 6 with a success extra for the
 * caller.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.TFUtil;
import com.zenveria.android.vdj.utils.ThirdpartyLogin;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定帐号
 */
public class BindingActivity extends ParentActivity implements View.OnClickListener {
	private static final String tag = "BindingActivity";
	private ImageView ivBack;
	private RelativeLayout rlPhone, rlWeixin, rlQQ, rlWeibo;
	private TextView tvPhoneSet, tvWeixinSet, tvQqSet, tvWeiboSet;
	private LinearLayout llInput;
	private EditText etPhone, etCode, etPwd, etPwd2;
	private TextView btnGetCode;
	private Button btnOk;
	/**
	 * Shop current at creation; it is sent with the binding request and compared in onStart.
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
		setContentView(R.layout.activity_account_binding);
		shopid = SharedPreferencesManager.getInstance(getApplicationContext())
				.getShopIdNow();
		init();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_SUCCEED");
		intentFilter.addAction("com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_FAIL");
		// The flag parameter exists from Android 13 on, so older releases use the two-argument
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcast, intentFilter);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the stored shop changed while the screen was away, the screen closes.
		if (!SharedPreferencesManager.getInstance(getApplicationContext())
				.getShopIdNow().equals(shopid)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(broadcast);
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_binding_back);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_binding_phone);
		rlWeixin = (RelativeLayout) findViewById(R.id.rl_binding_weixin);
		rlQQ = (RelativeLayout) findViewById(R.id.rl_binding_qq);
		rlWeibo = (RelativeLayout) findViewById(R.id.rl_binding_weibo);
		tvPhoneSet = (TextView) findViewById(R.id.tv_binding_phone_set);
		tvWeixinSet = (TextView) findViewById(R.id.tv_binding_weixin_set);
		tvQqSet = (TextView) findViewById(R.id.tv_binding_qq_set);
		tvWeiboSet = (TextView) findViewById(R.id.tv_binding_weibo_set);
		llInput = (LinearLayout) findViewById(R.id.ll_binding_input);
		etPhone = (EditText) findViewById(R.id.et_binding_phone);
		etCode = (EditText) findViewById(R.id.et_binding_code);
		btnGetCode = (TextView) findViewById(R.id.btn_binding_getcode);
		btnOk = (Button) findViewById(R.id.btn_binding_OK);
		etPwd = (EditText) findViewById(R.id.et_binding_pwd);
		etPwd2 = (EditText) findViewById(R.id.et_binding_pwd2);

		findViewById(R.id.textView_binding_left).setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
		rlWeixin.setOnClickListener(this);
		rlQQ.setOnClickListener(this);
		rlWeibo.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		// 已经设置好了的禁止单击
		String phone = UserInfor.getInstance().getPhone();
		String unionid = UserInfor.getInstance().getUnionid();
		String qqid = UserInfor.getInstance().getQqid();
		String weiboid = UserInfor.getInstance().getWeiboid();
		// A row is disabled and marked bound when loginWay equals its listed value, or when the
		// matching UserInfor id is non-empty. The WeChat row accepts login ways 2 and 3.
		if (1 == VdjApplication.loginWay
				|| (phone != null && !"".equals(phone))) {
			rlPhone.setEnabled(false);
			tvPhoneSet.setText(getString(R.string.binding_ok)
					+ UserInfor.getInstance().getPhone());
		}
		if (3 == VdjApplication.loginWay
				|| (unionid != null && !"".equals(unionid))
				|| 2 == VdjApplication.loginWay) {
			rlWeixin.setEnabled(false);
			tvWeixinSet.setText(R.string.binding_ok);
		}
		if (4 == VdjApplication.loginWay
				|| (qqid != null && !"".equals(qqid))) {
			rlQQ.setEnabled(false);
			tvQqSet.setText(R.string.binding_ok);
		}
		if (5 == VdjApplication.loginWay
				|| (weiboid != null && !"".equals(weiboid))) {
			rlWeibo.setEnabled(false);
			tvWeiboSet.setText(R.string.binding_ok);
		}
		if (unionid != null && !"".equals(unionid)) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back text and the back icon share one exit path and animation.
		case R.id.textView_binding_left:
		case R.id.iv_binding_back:
			finish();
			overridePendingTransition(0, R.anim.out_right);
			break;
		case R.id.rl_binding_phone:
			// Any state other than GONE, including INVISIBLE, hides the panel.
			if (llInput.getVisibility() == View.GONE) {
				llInput.setVisibility(View.VISIBLE);
			} else {
				llInput.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_binding_getcode:
			String phone = etPhone.getText().toString().trim();
			// The trimmed number is checked with TFUtil.isPhone before any request is sent.
			if (!TFUtil.isPhone(phone)) {
				mToast.showToast(BindingActivity.this,
						getString(R.string.please_check_the_phone_number));
				return;
			}
			getCodeHttp(phone);
			break;

		case R.id.btn_binding_OK:
			// Checks run in this order: phone, non-empty code, non-empty password, length of at
			// least 5, match with the confirmation. The first failure shows a toast and returns.
			// Example: "abcd" has length 4, below 5, so it stops here.
			String phone2 = etPhone.getText().toString().trim();
			if (!TFUtil.isPhone(phone2)) {
				mToast.showToast(BindingActivity.this,
						getString(R.string.please_check_the_phone_number));
				return;
			}
			String code = etCode.getText().toString().trim();
			if (code == null || "".equals(code)) {
				mToast.showToast(BindingActivity.this,
						getString(R.string.set_auth_code));
				return;
			}
			String pwd = etPwd.getText().toString().trim();
			if (pwd == null || "".equals(pwd)) {
				mToast.showToast(BindingActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801");
				return;
			}
			if (pwd.length() < 5) {
				mToast.showToast(BindingActivity.this,
						"\u8bf7\u8f93\u5165\u957f\u5ea6\u4e0d\u5c0f\u4e8e5\u7684\u5bc6\u7801");
				return;
			}
			String pwd2 = etPwd2.getText().toString().trim();
			if (!pwd.equals(pwd2)) {
				mToast.showToast(BindingActivity.this, "\u8f93\u5165\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01");
				return;
			}
			// pwd2 equals pwd at this point, so either could be sent.
			bindingPhone(phone2, code, pwd2);
			// 绑定手机号
			break;
		case R.id.rl_binding_weixin:
			// No result comes back here; the outcome arrives later through the broadcast receiver.
			ThirdpartyLogin.wxLogin();
			break;
		}
	}

	// 绑定手机号
	private void bindingPhone(final String phone, String mcode, String pwd) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = DataService.binding(
							BindingActivity.this, SharedPreferencesManager
									.getInstance(getApplicationContext())
									.getUserId(), "4",
							null, null, null, null, null, phone, mcode, null,
							pwd, shopid);
					JSONObject json = new JSONObject(response);
					final String data = json.getString("data");
					if (response != null) {
						if (json.getInt("status") == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mToast.showToast(getApplicationContext(),
											data);
								}
							});
						} else if (json.getInt("status") == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mToast.showToast(getApplicationContext(),
											getString(R.string.success));
									llInput.setVisibility(View.GONE);
									rlPhone.setEnabled(false);
									// Stored in the singleton so init disables the phone row the
									// next time the screen opens.
									UserInfor.getInstance().setPhone(phone);
									tvPhoneSet.setText(getString(R.string.binding_ok)
											+ phone);
								}
							});

							// Result code 6 with success=true tells the caller a binding happened;
							// it is delivered when this activity finishes.
							Intent d = new Intent();
							d.putExtra("success", true);
							setResult(6, d);
						} else if (json.getInt("status") == 99) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mToast.showToast(BindingActivity.this, data);
									finish();
								}
							});
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mToast.showToast(getApplicationContext(), data);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 获取验证码
	private void getCodeHttp(final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = Http.getCode(BindingActivity.this, phone, 0,
						-1);
				if (response != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mToast.showToast(getApplicationContext(),
										new JSONObject(response)
												.getString("data"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * On success it disables the WeChat row, toasts and sets result 6 like the phone path. On
	 * failure it shows the broadcast's data extra.
	 */
	private BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_SUCCEED")) {
				// 修改数据
				mLog.d(tag, "ACTION_WX_BINDING_SUCCEED");
				rlWeixin.setEnabled(false);
				tvWeixinSet.setText(R.string.binding_ok);
				mToast.showToast(context, getString(R.string.success));
				Intent d = new Intent();
				d.putExtra("success", true);
				((Activity) context).setResult(6, d);
			} else if (action.equals("com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_FAIL")) {
				mToast.showToast(context, intent.getStringExtra("data"));
				// Clearing the unionid keeps the WeChat row enabled the next time init runs.
				UserInfor.getInstance().setUnionid(null);
			}

		}
	};

}
