/*
 * Collects a bank card's number, holder and bank name, then binds a phone number and adds the
 * card, adds a card, or updates a saved one, depending on the "isBindPhone" and "isBindBank"
 * intent extras. Each server call runs on a new worker thread through DataService or Http, parses
 * a JSON reply keyed by "status", and posts toasts and view changes back with runOnUiThread. The
 * card values loaded by queryUserBankInfo are kept in fields so that isChangeInfo can compare them
 * with the inputs. The UserBankInfo singleton is filled before each add request. The
 * verification-code countdown shares the time, ifCanGetCode and isDestroy fields between the click
 * handler, a timer thread and onDestroy.
 */
package com.zenveria.android.vdj.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.customs.BankChoosePopupwindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.TFUtil;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen mode is fixed once in onCreate from two intent booleans, and the confirm button's
 * handler branches on them every time it is tapped.
 */
public class BindBankCardActivity extends ParentActivity {

    /**
     * Phone, code and two password inputs are used only on the phone-binding path; their rows are
     * hidden when the phone is already bound.
     */
    EditText etPhone;
    EditText etCode;
    EditText etPwd;
    EditText etPwd2;
    Button btnGetCode;

    /**
     * Holds the bank name as a TextView rather than an EditText, so its text comes only from the
     * bank popup or from the loaded card info.
     */
    private TextView etBankName;
    EditText etBankNumber;
    EditText etName;

    private LinearLayout llPhone;
    private LinearLayout llCode;
    private LinearLayout llPwd;
    private LinearLayout llPwd2;
    private TextView tvPerch;

    // 已保存的银行卡信息，用于判断是否有修改
    String bankName, name, bankNum;
    /**
     * Starts from the intent and is set to true by bindingPhone's worker thread once the binding
     * request succeeds.
     */
    private boolean isBindPhone;
    /**
     * When true, the confirm button treats the form as an edit of an existing card and skips the
     * request if nothing changed.
     */
    private boolean isBindBank;
    /**
     * The shop id read at creation is sent with every request here, and onStart compares it with
     * the current shop id.
     */
    String shopid;

    /**
     * The popup is created once in onCreate, and its list is set only after queryBankList has
     * loaded the bank names.
     */
    BankChoosePopupwindow popupwindow;  // 开户行选择弹框
    /**
     * An empty list means the bank names have not been fetched yet, so tapping the bank row starts
     * a fetch instead of opening the popup.
     */
    List<String> list = new ArrayList<>();   // 开户行列表

    /**
     * Set to false while the countdown thread runs, which makes taps on the code button do nothing
     * until the thread resets it.
     */
    private boolean ifCanGetCode = true;
    /**
     * Seconds left on the code button. It is decremented before each check, so a run starting at
     * 60 shows 59 down to 1, and the thread then resets it to 60.
     */
    int time = 60;
    /**
     * Built lazily by reload and set back to null by closeLoadingDialog, so the next reload builds
     * a fresh dialog.
     */
    private Dialog loadingDialog = null;
    /**
     * True while the activity is alive. onDestroy sets it to false, which ends the countdown loop
     * at its next check.
     */
    boolean isDestroy = true;

    private LinearLayout viewParent; // 弹框显示所依附的布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_bankcard);
        shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
        isBindBank = getIntent().getBooleanExtra("isBindBank", false);
        isBindPhone = getIntent().getBooleanExtra("isBindPhone", false);

        etPhone = (EditText) findViewById(R.id.et_bind_bankcard_phone);
        etCode = (EditText) findViewById(R.id.et_bind_bankcard_code);
        etPwd = (EditText) findViewById(R.id.et_bind_bankcard_pwd);
        etPwd2 = (EditText) findViewById(R.id.et_bind_bankcard_pwd2);

        etBankNumber = (EditText) findViewById(R.id.et_bind_bankcard_banknumber);
        etName = (EditText) findViewById(R.id.et_bind_bankcard_name);
        etBankName = (TextView) findViewById(R.id.et_bind_bankcard_bankname);

        llPhone = (LinearLayout) findViewById(R.id.ll_bind_bankcard_phone);
        llCode = (LinearLayout) findViewById(R.id.ll_bind_bankcard_code);
        llPwd = (LinearLayout) findViewById(R.id.ll_bind_bankcard_pwd);
        llPwd2 = (LinearLayout) findViewById(R.id.ll_bind_bankcard_pwd2);
        tvPerch = (TextView) findViewById(R.id.tv_bind_bankcard_perch);

        // When the phone is already bound, the phone, code and both password rows are hidden and a
        // placeholder view is shown in their place.
        if (isBindPhone) {
            llPhone.setVisibility(View.GONE);
            llCode.setVisibility(View.GONE);
            llPwd.setVisibility(View.GONE);
            llPwd2.setVisibility(View.GONE);
            tvPerch.setVisibility(View.VISIBLE);
        }

        // Loads the saved card asynchronously. This both prefills the inputs and records the
        // original values that isChangeInfo later compares against.
        if (isBindBank) {
            queryUserBankInfo(SharedPreferencesManager.getInstance(getApplicationContext()).getUserId());
        }

        // The back icon and the left text label do the same thing: they close the screen with a
        // slide-out-right animation.
        findViewById(R.id.iv_bind_bankcard_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_right);
            }
        });
        findViewById(R.id.textView_bind_bankcard_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_right);
            }
        });
        btnGetCode = (Button) findViewById(R.id.btn_bind_bankcard_getcode);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a countdown is running, ifCanGetCode is false and the tap is ignored
                // without any message.
                if (ifCanGetCode) {
                    // 获取验证码
                    String phone = etPhone.getText().toString().trim();
                    // A valid number sends the code request with back_pwd 0 and starts the
                    // countdown at once, without waiting for the server's reply.
                    if (TFUtil.isPhone(phone)) {
                        getCodeHttp(phone, 0);
                        getCodeUIThread();
                    } else {
                        mToast.showToast(BindBankCardActivity.this, "请输入正确的11位手机号码");
                    }
                }

            }
        });

        // 确定按钮
        findViewById(R.id.btn_bind_bankcard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Routing works like this. An unbound phone goes to bindingPhone. A bound phone
                // without a card goes to onAddAccount. A bound phone with a card goes to
                // onAddAccount only when isChangeInfo reports an edit; otherwise the screen just
                // closes.
                if (!isBindPhone) {
                    // 绑定手机号并添加银行卡
                    bindingPhone();
                } else {
                    if (!isBindBank) {
                        // 添加银行卡账号
                        onAddAccount();
                    } else {
                        // 修改银行卡账号
                        if (isChangeInfo()) {
                            onAddAccount();
                        } else {
                            finish();
                            overridePendingTransition(0, R.anim.out_right);
                        }
                    }
                }
            }

        });

        // A choice made in the popup is written straight into the bank name view. The dismiss
        // callback does nothing.
        popupwindow = new BankChoosePopupwindow(this);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setCallBack(new BankChoosePopupwindow.CallBack() {
            @Override
            public void onClick(String bankname) {
                etBankName.setText(bankname);
            }

            @Override
            public void dismiss() {

            }
        });

        // The root layout serves as the anchor for showing the bank popup at the bottom of the
        // screen.
        viewParent = (LinearLayout) findViewById(R.id.layout_bind_bankcard);
        findViewById(R.id.rl_bind_bankcard_bankname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap fetches the names, and queryBankList then opens the popup itself.
                // Later taps reuse the cached list.
                if (list.size() == 0) {
                    queryBankList();
                } else {
                    popupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when the user returns to this screen. If the current shop id no longer
        // equals the one captured in onCreate, the screen closes, because every request here sends
        // the captured id.
        if (!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)) {
            finish();
        }
    }

    // 查询开户行列表并弹框选择
    private void queryBankList(){
        // The loading dialog is shown before the thread starts. The closeLoadingDialog call after
        // the try/catch runs on every path, including a thrown parse error.
        reload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = DataService.queryBank(BindBankCardActivity.this);
                    if (response ==null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToast.showToast(BindBankCardActivity.this,"远程服务器响应异常,请检查网络是否通畅!");
                            }
                        });
                    }else {
                        // Status "1" carries an array in "data", and status "0" carries a message
                        // string in "data". Any other status shows nothing, but the dialog still
                        // closes.
                        String status = new JSONObject(response).getString("status");
                        if ("1".equals(status)) {
                            JSONArray array = new JSONObject(response).getJSONArray("data");
                            for(int i=0;i< array.length();i++){
                                JSONObject o = array.getJSONObject(i);
                                // Names are appended to the shared list. If status is "1" with an
                                // empty array, the list stays empty, so the next tap on the bank
                                // row fetches again.
                                list.add(o.getString("bank_name"));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupwindow.setList(list);
                                    popupwindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
                                }
                            });
                        }else if ("0".equals(status)){
                            final String data = new JSONObject(response).getString("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(BindBankCardActivity.this,data);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeLoadingDialog();
            }
        }).start();

    }

    /**
     * Checks run in this order, and the first failure shows a toast and stops: card number,
     * holder, bank name, phone format, code, password, password length, then password match. For
     * example, a password of "12345" has length 5, which is below 6 and is rejected.
     */
    private void bindingPhone() {
        // The three card values are read without trimming, while the phone, code and passwords
        // below are trimmed before use.
        final String bankName = etBankName.getText().toString();
        final String name = etName.getText().toString();
        final String bankNum = etBankNumber.getText().toString();

        if (bankNum.isEmpty()) {
            mToast.showToast(BindBankCardActivity.this, "请输入银行卡号");
        } else if (name.isEmpty()) {
            mToast.showToast(BindBankCardActivity.this, "请输入持卡人");
        } else if (bankName.isEmpty()) {
            mToast.showToast(BindBankCardActivity.this, "请输入开户行");
        } else {
            final String phone = etPhone.getText().toString().trim();


            if (!TFUtil.isPhone(phone)) {
                mToast.showToast(BindBankCardActivity.this, getString(R.string.please_check_the_phone_number));
            } else {
                final String code = etCode.getText().toString().trim();
                // getText().toString() does not return null here, so the empty-string test is the
                // check that decides.
                if (code != null && !"".equals(code)) {
                    final String pwd = etPwd.getText().toString().trim();

                    if (pwd != null && !"".equals(pwd)) {
                        if (pwd.length() < 6) {
                            mToast.showToast(BindBankCardActivity.this, "请输入6~12位密码");
                        } else {
                            final String pwd2 = etPwd2.getText().toString().trim();
                            if (pwd.equals(pwd2)) {
                                // One worker thread makes two requests in sequence, the phone
                                // binding and then the card add. The second runs only if the first
                                // does not return status 0.
                                reload();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Sends the user id, the literal "4", the phone, the
                                            // code, the password and the shop id, with null in
                                            // every other slot.
                                            String response = DataService.binding(BindBankCardActivity.this
                                                    , SharedPreferencesManager.getInstance(getApplicationContext()).getUserId()
                                                    , "4", null, null, null, null, null,
                                                    phone, code, null, pwd,shopid);
                                            // A null response shows a network error, closes the
                                            // loading dialog and returns.
                                            if (response == null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mToast.showToast(BindBankCardActivity.this, "远程服务器响应异常,请检查网络是否通畅!");
                                                    }
                                                });
                                                closeLoadingDialog();
                                                return;
                                            }
                                            JSONObject json = new JSONObject(response);

                                            // "data" is read before the status is checked because
                                            // both outcomes use it: on status 0 it is shown as the
                                            // error toast.
                                            final String data = json.getString("data");
                                            if (response == null || json.getInt("status") == 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mToast.showToast(getApplicationContext(), data);
                                                    }
                                                });
                                            } else {

                                                // 修改绑定手机为是
                                                isBindPhone = true;

                                                // isBindPhone is already true at this point. If the
                                                // card request below fails, the next confirm tap
                                                // therefore goes through onAddAccount and does not
                                                // bind the phone again.
                                                UserBankInfo bankInfo = UserBankInfo.getInstance();
                                                bankInfo.setName(name);
                                                bankInfo.setBankName(bankName);
                                                bankInfo.setBank(bankNum);

                                                // The card is sent using the singleton just filled
                                                // with the holder, bank name and card number typed
                                                // in this form.
                                                response = DataService.AddUserBank(BindBankCardActivity.this, bankInfo,shopid);
                                                if (response == null) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mToast.showToast(BindBankCardActivity.this, "远程服务器响应异常,请检查网络是否通畅!");
                                                        }
                                                    });
                                                } else {
                                                    try {

                                                        json = new JSONObject(response);

                                                        // Status 0 shows the server's message. Status 1
                                                        // stores the id and closes the screen. Status 99
                                                        // shows the message and closes the screen on the UI
                                                        // thread. Any other value does nothing, and the
                                                        // dialog still closes afterwards.
                                                        switch (json.getInt("status")) {
                                                            case 0:
                                                                final String d = json.getString("data");
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mToast.showToast(BindBankCardActivity.this, d);
                                                                    }
                                                                });
                                                                break;
                                                            case 1:
                                                                String id = json.getString("data");
                                                                // The reply's "data" becomes the card id unless it
                                                                // is the literal "ok", in which case the singleton
                                                                // keeps its previous id.
                                                                if(!"ok".equals(id)){
                                                                    bankInfo.setId(id);
                                                                }
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mToast.showToast(BindBankCardActivity.this, "成功");
                                                                    }
                                                                });
                                                                finish();
                                                                overridePendingTransition(0, R.anim.out_right);
                                                                break;
                                                            case 99:
                                                                final String dd = json.getString("data");
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mToast.showToast(BindBankCardActivity.this, dd);
                                                                        finish();
                                                                        overridePendingTransition(0, R.anim.out_right);

                                                                    }
                                                                });
                                                                break;
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Runs after both requests, after an early status-0 stop,
                                        // and after any caught exception, so the dialog opened
                                        // before the thread is always closed on this path.
                                        closeLoadingDialog();
                                    }
                                }).start();
                            } else {
                                mToast.showToast(BindBankCardActivity.this, "输入密码不一致！");
                            }
                        }

                    } else {
                        mToast.showToast(BindBankCardActivity.this, "请输入密码");
                    }

                } else {
                    mToast.showToast(BindBankCardActivity.this, getString(R.string.set_auth_code));
                }
            }
        }

    }

    /**
     * Applies the same three card checks as bindingPhone, but shows no loading dialog and sends
     * only the card request.
     */
    private void onAddAccount() {
        String bankName = etBankName.getText().toString();
        String name = etName.getText().toString();
        String bankNum = etBankNumber.getText().toString();

        if (bankNum.isEmpty()) {
            mToast.showToast(BindBankCardActivity.this, "请输入银行卡号");
        } else if (name.isEmpty()) {
            mToast.showToast(BindBankCardActivity.this, "请输入持卡人");
        } else if (bankName.isEmpty()) {
            mToast.showToast(BindBankCardActivity.this, "请输入开户行");
        } else {
            // The shared singleton is overwritten with the form values. Any fields this method
            // does not set keep whatever they held before.
            final  UserBankInfo bankInfo = UserBankInfo.getInstance();
            bankInfo.setName(name);
            bankInfo.setBankName(bankName);
            bankInfo.setBank(bankNum);
            // The mobile number comes from the user-info singleton, not from the phone input,
            // which may be hidden on this path.
            bankInfo.setMobile(UserInfor.getInstance().getPhone());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String response = DataService.AddUserBank(BindBankCardActivity.this, bankInfo,shopid);
                        if (response == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(BindBankCardActivity.this, "远程服务器响应异常,请检查网络是否通畅!");
                                }
                            });
                        } else {

                            JSONObject json = new JSONObject(response);
                            // The status cases match those in bindingPhone's card request. The
                            // difference is that success here also sends a broadcast before
                            // finishing.
                            switch (json.getInt("status")) {
                                case 0:
                                    final String d = json.getString("data");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToast.showToast(BindBankCardActivity.this, d);
                                        }
                                    });
                                    break;
                                case 1:
                                    String id =json.getString("data");
                                    if(!"ok".equals(id)){
                                        bankInfo.setId(id);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToast.showToast(BindBankCardActivity.this, "成功");
                                        }
                                    });
                                    // Sends a broadcast with this action only when the card was
                                    // added successfully, so receivers registered for it can react
                                    // before the screen closes.
                                    BindBankCardActivity.this.sendBroadcast(new Intent("com.zenveria.android.vdj.CountmoneyCashFragment.PAY"));
                                    finish();
                                    overridePendingTransition(0, R.anim.out_right);
                                    break;
                                case 99:
                                    final String d99 = json.getString("data");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToast.showToast(BindBankCardActivity.this, d99);
                                            finish();
                                            overridePendingTransition(0, R.anim.out_right);
                                        }
                                    });
                                    break;

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * A null response returns silently. Status 0 shows the message. Status 1 passes the reply to
     * HttpResult and then reads the UserBankInfo singleton on the UI thread. Status 99 shows the
     * message and closes the screen.
     */
    private void queryUserBankInfo(final String userid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = DataService.queryUserBankInfo(BindBankCardActivity.this,userid,shopid);
                    mLog.d("http","response:"+response);
                    if (response == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response);

                    switch (json.getInt("status")) {
                        case 0:
                            final String d = json.getString("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(BindBankCardActivity.this, d);
                                }
                            });
                            return;

                        case 1:

                            HttpResult.queryUserBankInfoResult(response);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserBankInfo bankInfo = UserBankInfo.getInstance();
                                    // Each value is stored only when the singleton's value is
                                    // non-empty. The literal text "null" is still stored, but it
                                    // is shown as an empty field. For example, a card number of
                                    // "null" leaves the input blank, and isChangeInfo then sees
                                    // "null" differ from "" and reports a change.
                                    if(!TextUtils.isEmpty(bankInfo.getBank())){
                                        bankNum = bankInfo.getBank();
                                        etBankNumber.setText(bankNum!=null && !bankNum.equals("null") ? bankNum:"");
                                    }
                                    if(!TextUtils.isEmpty(bankInfo.getName())){
                                        name= bankInfo.getName();
                                        etName.setText(name!=null && !name.equals("null") ? name:"");
                                    }
                                    if(!TextUtils.isEmpty(bankInfo.getBankName())){
                                        bankName = bankInfo.getBankName();
                                        etBankName.setText(bankName!=null && !bankName.equals("null") ? bankName:"");
                                    }
                                }
                            });
                            break;
                        case 99:
                            final String s = json.getString("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(BindBankCardActivity.this, s);
                                    finish();
                                    overridePendingTransition(0, R.anim.out_right);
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


    private boolean isChangeInfo(){
        // Returns true if any saved value is null or differs from its trimmed input. For example,
        // a saved number "6222" against input "6222 " counts as unchanged. If the load never
        // filled the fields, the nulls make this true, so the card is sent anyway.
        return (bankNum == null || !bankNum.equals(etBankNumber.getText().toString().trim())
                || name == null || !name.equals(etName.getText().toString().trim())
                || bankName == null || !bankName.equals(etBankName.getText().toString().trim()));
    }


    //获取验证码
    private void getCodeHttp(final String phone, final int back_pwd) {
        // A non-null reply's "data" is shown as a toast. A null reply is dropped without any
        // message, while the countdown started by the click keeps running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = Http.getCode(BindBankCardActivity.this, phone, back_pwd, -1);
                if (response != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mToast.showToast(getApplicationContext(), new JSONObject(response).getString("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }).start();

    }

    private void getCodeUIThread() {
        new Thread() {

            @Override
            public void run() {
                // time is decremented before it is compared. Starting from 60, the loop runs 59
                // times, about 59 seconds, and it stops early once onDestroy sets isDestroy to
                // false.
                while (isDestroy && --time > 0) {
                    ifCanGetCode = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The posted runnable reads time when it actually runs, so the label
                            // shows the field's value at that moment, not the value at posting.
                            btnGetCode.setText("" + time);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // Re-enables the button and restores the count, so a later tap starts a new
                // 60-second cycle.
                ifCanGetCode = true;
                time = 60;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnGetCode.setText(R.string.register_get_auth_code);
                    }
                });
            }
        }.start();

    }

    /**
     * Creates the dialog only when none exists and shows it only if it is not already visible. Any
     * exception from creating or showing it is caught and printed.
     */
    private void reload() {
        try {
            if (loadingDialog == null) loadingDialog = Util.createLoadingDialog(this);
            if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dismisses the dialog and clears the reference. A second call finds null and does nothing.
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops a running countdown thread within one sleep interval.
        isDestroy = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the same slide-out-right animation used by every other exit from this screen.
        overridePendingTransition(0, R.anim.out_right);
    }
}
