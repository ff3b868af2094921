/*
 * Edits the user's bank card details and saves them to the server. The form is prefilled from the
 * shared UserBankInfo singleton, and the bank name comes from a single-choice dialog whose last
 * entry reveals a free-text field. Saving checks each field in turn, writes the values into the
 * singleton and posts it on a background thread. On a status of 1 it records any numeric id
 * returned, sets result code 1001 with a true "flag" extra for the caller, and finishes.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBankActivity extends Activity implements View.OnClickListener{
	private static final String tag = "UserBankActivity";
	private ImageView iv_back;
	private Button btn_addAccount_ok;
	private EditText et_idcard,et_otherBank_account,et_hm,et_bank_account,et_phone;
	private TextView et_bank;
	private RelativeLayout rl_otherAccount_input;
	/**
	 * Dialog choices; the entry "其他" is matched by its text in RadioOnClick to show the free-text
	 * bank field.
	 */
	private String[] areas = new String[]{"工商银行","农业银行","中国银行","建设银行","交通银行","华夏银行","其他"};
	/**
	 * Starts at index 0 and keeps the last choice, so reopening the dialog preselects it.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(0);
	UserBankInfo userBank;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bank);
		initViews();
		initData();
	}
	
	private void initData(){
		userBank = UserBankInfo.getInstance();
		et_hm.setText(userBank.getName());
		et_bank_account.setText(userBank.getBank());
		et_bank.setText(userBank.getBankName());
		et_idcard.setText(userBank.getIdcard());
		et_phone.setText(userBank.getMobile());
	}
	
	private void initViews(){
		btn_addAccount_ok = (Button)findViewById(R.id.btn_addAccount_ok);
		btn_addAccount_ok.setOnClickListener(this);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		et_bank = (TextView)findViewById(R.id.et_bank);
		et_bank.setOnClickListener(UserBankActivity.this);
		rl_otherAccount_input = (RelativeLayout)findViewById(R.id.rl_otherAccount_input);
		et_otherBank_account = (EditText)findViewById(R.id.et_otherBank_account);
		et_hm = (EditText)findViewById(R.id.et_hm);
		et_bank_account = (EditText)findViewById(R.id.et_bank_account);
		et_idcard = (EditText)findViewById(R.id.et_idcard);
		et_phone = (EditText)findViewById(R.id.et_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:{
			finish();
		}
			break;
		case R.id.et_bank:{
			selectBank();
		}
			break;
		case R.id.btn_addAccount_ok:{
			onAddAccount();
		}
			break;
		default:
			break;
		}
		
	}
	
	private void selectBank(){
		AlertDialog ad = new AlertDialog.Builder(this)
		.setTitle("选择银行")
		.setSingleChoiceItems(areas, 
				radioOnClick.getIndex(), radioOnClick)
				.create();
		ad.show();
	}
	
	/**
	 * Stores the chosen dialog index and updates the form: choosing the "其他" entry clears the bank
	 * label and shows the free-text input, while any other entry writes its name to the label and
	 * hides that input.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener { 
        private int index; 
        public RadioOnClick(int index) { 
          this.index = index; 
        } 
         public void setIndex(int index) { 
          this.index = index; 
        } 
        public int getIndex() { 
          return index; 
        } 
   
           @Override 
        public void onClick(DialogInterface dialog, int whichButton) 
       { 
          setIndex(whichButton); 
          if("其他".equals(areas[index])){
        	  rl_otherAccount_input.setVisibility(View.VISIBLE);
        	  rl_otherAccount_input.requestFocus();
        	  // Clearing the label makes onAddAccount fall back to the free-text bank name.
        	  et_bank.setText("");
          }else{
        	  et_bank.setText(areas[index]);
        	  rl_otherAccount_input.setVisibility(View.INVISIBLE);
          }
          dialog.dismiss(); 
       } 
    } 
	
	private void onAddAccount(){
		String otherBank = et_otherBank_account.getText().toString();
		String bankName = et_bank.getText().toString();
		String hm = et_hm.getText().toString();
		String bankAccount = et_bank_account.getText().toString();
		String idcard = et_idcard.getText().toString();
		String phone = et_phone.getText().toString();
		
		// An empty label means the "其他" option was chosen, so the typed bank name is used; if both
		// are empty, the bank-name message is shown.
		if(TextUtils.isEmpty(bankName))bankName = otherBank;
		// Checks run in form order, and only the first empty field is reported.
		if(TextUtils.isEmpty(bankName)){
			Toast.makeText(this, getResources().getString(R.string.bank_empty), Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(hm)){
			Toast.makeText(this, getResources().getString(R.string.hm_empty), Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(bankAccount)){
			Toast.makeText(this, getResources().getString(R.string.account_empty), Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(idcard)){
			Toast.makeText(this, getResources().getString(R.string.idCard_empty), Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, getResources().getString(R.string.phone_empty), Toast.LENGTH_SHORT).show();
		}else{
			// The singleton is updated before the request, so the new values stay in memory even
			// if the save fails.
			final UserBankInfo bankInfo = UserBankInfo.getInstance();
			bankInfo.setName(hm);
			bankInfo.setBankName(bankName);
			bankInfo.setBank(bankAccount);
			bankInfo.setIdcard(idcard);
			bankInfo.setMobile(phone);
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = Http.AddUserBank(bankInfo);
					if(result == null){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mToast.showToast(UserBankActivity.this, "远程服务器响应异常,请检查网络是否通畅!");
							}
						});
					}else{
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(result);
							
							int status = jsonObj.getInt("status");
							// Same status scheme as the other requests: 0 carries a failure
							// message in "data", 1 is success, and other values are ignored.
							switch (status) {
							case 0:{
								final String data = jsonObj.getString("data");
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										mToast.showToast(UserBankActivity.this, data);
										
									}
								});
							}
								break;
							case 1:{
								mLog.d(tag, result);
								String id = jsonObj.getString("data");
								// The server answers with either "ok" or the new record's id as
								// text; only the id case updates the singleton.
								if(!"ok".equals(id)){
									bankInfo.setId(Integer.valueOf(id));
								}
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										mToast.showToast(UserBankActivity.this, "成功");
									}
								});
								Intent intent = new Intent();
								intent.putExtra("flag", true);
								// setResult must come before finish for the caller to receive it;
								// ToCashActivity checks this code and the flag to mark the card as
								// added.
								setResult(1001, intent);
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
}
