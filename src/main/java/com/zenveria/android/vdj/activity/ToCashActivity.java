/*
 * Lets the user withdraw money from their balance. On start it fetches the withdrawable balance
 * and the bank binding on a background thread, then fills the balance, phone and binding views on
 * the UI thread. Tapping the binding label opens UserBankActivity for a result, and a result code
 * of 1001 with a true "flag" extra marks the card as added. Confirming sends the entered amount on
 * a new thread after a nonzero check: a status of 1 broadcasts an action and closes the screen, a
 * status of 0 toasts the server's "data" text, and any other status is ignored.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.MyPackage;
import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ToCashActivity extends Activity implements View.OnClickListener{
	private static final String tag = "ToCashActivity";
	private TextView tv_bing_account,tv_remainMny,tv_account;
	private Button btn_toCash_ok;
	private EditText et_toCash_mny;
	private ImageView iv_back;
	/**
	 * Set by the balance query's background thread and read later in the UI runnable that thread
	 * posts; it stays null if the query fails.
	 */
	private MyPackage myPackage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tocash);
		
		initViews();
		
		initData();
	}
	
	private void initData(){
		final String userid = UserInfor.getInstance().getId();
		
		queryToCashInfo(userid);
	}
	
	private void queryToCashInfo(final String userid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the UI thread, and a null string means no usable
				// response, so only a toast is shown.
				final String str = Http.queryToCashInfo(userid);
				if(str == null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mToast.showToast(ToCashActivity.this, "远程服务器响应异常,请检查网络是否通畅!");
						}
					});
				}else{
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(str);
						int status = jsonObj.getInt("status");
						// Server replies carry an integer status: 0 means failure with a message
						// in "data", 1 means success, and anything else is ignored.
						switch (status) {
						case 0:{
							final String data = jsonObj.getString("data");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mToast.showToast(ToCashActivity.this, data);
									
								}
							});
						}
							break;
						case 1:{
							mLog.d(tag, str);
							myPackage = HttpResult.queryToCashInfoResult(str);
							
							// Bank info is fetched on the same background thread, and only once
							// the balance has parsed, so the UI update below sees both results.
							if(myPackage != null){
								String bankStr = Http.queryUserBankInfo(userid);
								HttpResult.queryUserBankInfoResult(bankStr);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										double remainMny = myPackage.getRemainmny();
										tv_remainMny.setText(String.valueOf(remainMny));
										tv_account.setText("账号 "+UserInfor.getInstance().getPhone());
										UserBankInfo info = UserBankInfo.getInstance();
										// A non-empty bank account in the shared UserBankInfo is
										// what marks a card as already bound.
										if(!TextUtils.isEmpty(info.getBank())){
											bingOk();
										}
									}
								});
							}
						}break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();
		
	}
	
	private void initViews(){
		tv_bing_account = (TextView)findViewById(R.id.tv_bing_account);
		et_toCash_mny = (EditText)findViewById(R.id.et_toCash_mny);
		btn_toCash_ok = (Button)findViewById(R.id.btn_toCash_ok);
		tv_remainMny = (TextView)findViewById(R.id.tv_remainMny);
		tv_account = (TextView)findViewById(R.id.tv_account);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		
		tv_bing_account.setOnClickListener(this);
		btn_toCash_ok.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		tv_bing_account.setOnClickListener(this);
		et_toCash_mny.addTextChangedListener(monWatcher);
	}
	
	TextWatcher monWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			 String money = s.toString().trim();
			if(!"".equals(money)){
				// Undoes the latest edit when the integer part passes 8 digits or more than 2
				// decimals are typed, by deleting the character just before the cursor. For
				// example, "12.345" has its dot at index 2, which is below length-3 = 3, so the 5
				// is removed; "123456789" is 9 digits with no dot, so the 9 is removed.
				if((!money.contains(".")&&money.length()>8)||(money.contains(".")&&money.indexOf(".")>8)||(money.contains(".")&&money.indexOf(".")<money.length()-3))
				{
					s.delete(et_toCash_mny.getSelectionStart()-1, et_toCash_mny.getSelectionStart());
				}
			}			
			
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:{
			finish();
		}
			break;
		case R.id.tv_bing_account:{
			onBingAccount();
		}break;
		case R.id.btn_toCash_ok:{
			onToCash();
		}
			break;
		default:
			break;
		}
		
	}
	
	private void onBingAccount(){
		Intent intent = new Intent();
		intent.setClassName(this, UserBankActivity.class.getName());
		// The request code 1000 is not checked on return; only the result code is.
		startActivityForResult(intent, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the code UserBankActivity sets after a successful save, together with a "flag"
		// extra of true.
		if(resultCode == 1001){
			boolean flag = data.getExtras().getBoolean("flag");
			if(flag){
				bingOk();
			}
		}
	}
	
	private void onToCash(){
		final String toCashMny = et_toCash_mny.getText().toString();
		// Text such as "." that gets past the length filter does not parse and is treated as
		// zero. The parse is repeated below for use inside the thread.
		if(TextUtils.isEmpty(toCashMny)||(parseMny(toCashMny) <= 0)){
			Toast.makeText(this, "提现金额必须大于0!", Toast.LENGTH_SHORT).show();
		}else{
			final double dToCashMny = Double.valueOf(toCashMny);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String str = Http.toCash(UserInfor.getInstance().getId(), dToCashMny);
					if(str == null){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mToast.showToast(ToCashActivity.this, "远程服务器响应异常,请检查网络是否通畅!");
							}
						});
					}else{
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(str);
							
							int status = jsonObj.getInt("status");
							switch (status) {
							case 0:{
								final String data = jsonObj.getString("data");
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										mToast.showToast(ToCashActivity.this, data);
										
									}
								});
							}
								break;
							case 1:{
								// Announces the successful withdrawal on this action and then
								// closes the screen.
								sendBroadcast(new Intent("com.zenveria.android.vdj.CountmoneyCashFragment.PAY"));
								finish();
							}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
		
		/**
		 * Returns 0 for text that is not a number, so callers treat it as an invalid amount
		 * instead of throwing.
		 */
		private static double parseMny(String s){
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		
		private void bingOk(){
			tv_bing_account.setText("已添加银行卡");
			Drawable nav_up=getResources().getDrawable(R.drawable.hook);   
			// Explicit 36x26 bounds are needed because setCompoundDrawables, unlike its
			// WithIntrinsicBounds variant, draws the drawable with the bounds already set on it.
			nav_up.setBounds(0, 0, 36, 26);            
			tv_bing_account.setCompoundDrawables(null, null, nav_up, null);  
		}
}
