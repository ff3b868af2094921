/*
 * Drives a phone-number sign-up screen that doubles as a password reset screen when the launching
 * intent carries the "forget" extra as true. Clicks go through one onClick switch. The code button
 * starts a verification-code request plus a 60-second countdown thread, and the main button
 * validates the form and then calls registerHttp on a worker thread. In sign-up mode a successful
 * response chains into loginHttp, which opens the main screen; in reset mode the new credentials
 * are saved and the screen closes. Worker threads share the flags isFinish, ifCanGetCode, NFThread
 * and time with the UI thread, and post their toasts and text updates through runOnUiThread.
 */
package com.zenveria.android.vdj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.activitys.VdjMainA;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.TFUtil;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ParentActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private EditText etPhone,etCode,etPwd,etPwd2;
    private Button btnGetCode,btnRegister;
    private TextView tvAgreementRead;
    /**
     * Keeps the countdown loop in getCodeUIThread running; onDestroy clears it so the loop exits
     * after its current one-second sleep.
     */
    private boolean NFThread = true;
    /**
     * isReadAgreement starts true, so the agreement counts as accepted until the user taps the
     * checkbox text; isForgetPwd is read from the intent in onCreate and switches labels, the code
     * type and the request between sign-up and reset.
     */
    private boolean isReadAgreement = true,isForgetPwd;//isForgetPwd 是否是忘记密码 true 是
    /**
     * Cleared while a register or reset request is in flight so repeated taps on the main button
     * do not start a second request; the worker sets it back once the response is handled.
     */
    boolean isFinish = true;
    /**
     * False while the countdown runs, so taps on the code button do nothing until it finishes.
     */
    private boolean ifCanGetCode = true;
    /**
     * Seconds left on the code button; the countdown thread decrements it and resets it to 60 when
     * it ends.
     */
    int time = 60;
    /**
     * Created lazily by reload and set back to null by closeLoadingDialog, so each request gets a
     * fresh dialog.
     */
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set, which is why this call
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Defaults to false, so a launch without the extra shows the sign-up form.
        isForgetPwd = getIntent().getBooleanExtra("forget",false);

        initViews();
    }

    private void initViews() {
        llBack = (LinearLayout) findViewById(R.id.ll_register_back);
        llBack.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_register_phone);
        etCode = (EditText) findViewById(R.id.et_register_code);
        etPwd = (EditText) findViewById(R.id.et_register_set_pwd);
        etPwd2 = (EditText) findViewById(R.id.et_register_set_pwd2);

        btnGetCode = (Button) findViewById(R.id.btn_register_getcode);
        btnGetCode.setOnClickListener(this);

        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        tvAgreementRead = (TextView) findViewById(R.id.tv_register_agreement_read);
        tvAgreementRead.setOnClickListener(this);

        findViewById(R.id.tv_register_agreement).setOnClickListener(this);

        // In reset mode the title changes, the agreement row is hidden and the main button reads
        // as a confirm button; onClick also skips the agreement check in this mode.
        if (isForgetPwd){
            ((TextView)findViewById(R.id.tv_register_title)).setText(R.string.forgot_password);
            findViewById(R.id.ll_register_agreement).setVisibility(View.GONE);
            btnRegister.setText(R.string.ok);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_register_back:
                finish();
                break;
            case R.id.btn_register_getcode:
                // While the countdown is running the tap is ignored without a message.
                if (ifCanGetCode){
                    String phone = etPhone.getText().toString().trim();
                    if (!TFUtil.isPhone(phone)){
                        mToast.showToast(this,"请输入正确的11位手机号码");
                        return;
                    }
                    // The second argument tells the server which kind of code to send: 1 for a
                    // password reset, 0 for a new account.
                    getCodeHttp(phone,isForgetPwd?1:0);
                    // The countdown starts immediately without waiting for the request's result,
                    // so the button locks for the full minute even if the send fails.
                    getCodeUIThread();
                }
                break;
            case R.id.btn_register:
                // In sign-up mode an unticked agreement blocks submission without any message; the
                // gray button background set in the agreement toggle is the only hint.
                if (!isReadAgreement&&!isForgetPwd)
                    return;
                String phone = etPhone.getText().toString().trim();
                if (!TFUtil.isPhone(phone)) {
                    mToast.showToast(this, getString(R.string.please_check_the_phone_number));
                    return;
                }

                final String mcode = etCode.getText().toString().trim();
                if (mcode == null||"".equals(mcode)){
                    mToast.showToast(this, getString(R.string.set_auth_code));
                    return;
                }

                // The phone number is reused as the account name.
                final String username = phone;

                final String pwd = etPwd.getText().toString().trim();
                if (pwd==null||"".equals(pwd)){
                    mToast.showToast(this, "请输入密码");
                    return;
                }else if (pwd.length()<6){
                    mToast.showToast(this, "请输入6~12位密码");
                    return;
                }

                final String pwd2 = etPwd2.getText().toString().trim();
                if (!pwd.equals(pwd2)){
                    mToast.showToast(this, "输入密码不一致");
                    return;
                }

                // pwd2 equals pwd at this point, so either one could be passed.
                registerHttp(mcode,phone,username,pwd2);
                break;
            case R.id.tv_register_agreement_read:
                Drawable drawable;
                // Each tap flips the flag and swaps the checkbox icon and the main button
                // background together, so the button looks gray exactly when submission is
                // blocked.
                if (isReadAgreement){
                    isReadAgreement = false;
                    drawable = getResources().getDrawable(R.drawable.read_g);
                    btnRegister.setBackgroundResource(R.drawable.btn_gray);
                }else {
                    isReadAgreement = true;
                    drawable = getResources().getDrawable(R.drawable.read_b);
                    btnRegister.setBackgroundResource(R.drawable.register_btn);
                }
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first; without bounds the icon has no size to draw in.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvAgreementRead.setCompoundDrawables(drawable,null,null,null);
                break;
            case R.id.tv_register_agreement:
                // Opens the agreement page in the in-app web screen, passing the page address and
                // a tab title.
                Intent intent = new Intent(this,WebShopServiceActivity.class);
                intent.putExtra("url","http://www.shop-portal.example/wsc/index.php/Shop/AppUser/protocol");
                intent.putExtra("tab","用户使用协议");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread; network threads that are already running are not stopped
        // here.
        NFThread = false;
    }

    /**
     * 注册，忘记密码时为重置密码
     */
    private void registerHttp(final String mcode, final String phone, final String username, final String pwd) {
        // Returns at once if an earlier request has not finished, so a double tap sends only one
        // request.
        if (!isFinish)
            return;

        isFinish = false;
        // Shows the loading dialog before the worker starts; each outcome below either closes it
        // or hands the closing to loginHttp.
        reload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result;
                // In reset mode the new password is sent twice, as the password and as its
                // confirmation.
                if (isForgetPwd)
                    result = Http.forgetPwd(RegisterActivity.this,mcode,phone,pwd,pwd, -1);
                else
                    result = Http.register(RegisterActivity.this, mcode, phone, username, pwd, -1);
                try {
                    if (result == null){
                        showRetryOnUiThread();
                    }else {
                        final JSONObject res = new JSONObject(result);
                        // The response is a JSON object whose "status" is 0 for a refusal with a
                        // message in "data" and 1 for success; any other value is treated as a
                        // failure.
                        if (res.getInt("status")==0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        closeLoadingDialog();
                                        mToast.showToast(RegisterActivity.this,res.getString("data"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else if (res.getInt("status")==1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(RegisterActivity.this,"成功");
                                }
                            });
                            // A reset saves the phone and new password locally and closes the
                            // screen; a sign-up instead logs in with the same credentials, and
                            // loginHttp then closes the dialog.
                            if (isForgetPwd){
                                SharedPreferencesManager.getInstance(RegisterActivity.this).setUser(phone, pwd);
                                finish();
                                closeLoadingDialog();
                            }else {
                                loginHttp("1", phone, null, pwd, null, null, null, null);
                            }
                        }else {
                            showRetryOnUiThread();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRetryOnUiThread();
                }
                // Reached after every handled outcome, including a JSON parse failure, so the main
                // button works again afterwards.
                isFinish = true;
            }
        }).start();
    }

    /**
     * Logs in on a worker thread with the given credentials and the current shop id from
     * preferences. Status 1 starts the push service for the stored user id, announces the login by
     * broadcast, opens the main screen and saves the credentials. Status 0 or a null response
     * sends the user to the login screen instead. The loading dialog opened by registerHttp is
     * closed at the end in each of these cases.
     */
    private void loginHttp(final String loginType, final String username, final String phone, final String pwd, final String mcode, final String unionid, final String qqid, final String weiboid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = Http.login(RegisterActivity.this, loginType, username, phone, pwd, mcode,
                        unionid, qqid, weiboid, null, null, null, SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow(), -1);
                if (result == null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        }
                    });
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        switch (jsonObject.getInt("status")){
                            case 1:
                                VdjApplication.getInstance().startPushService(SharedPreferencesManager.getInstance(getApplicationContext()).
                                        getUserId());
                                sendBroadcast(new Intent("com.zenveria.android.vdj.Broadcast.ACTION_PHONE_LOGIN_SUCCEED"));
                                startActivity(new Intent(RegisterActivity.this, VdjMainA.class));
                                SharedPreferencesManager.getInstance(RegisterActivity.this).setUser(username, pwd);
                                finish();
                                break;
                            case 0:
                                finish();
                                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                closeLoadingDialog();
            }
        }).start();
    }

    /**
     * Requests a verification code for the phone on a worker thread and shows the server's "data"
     * message as a toast; when the call returns null, nothing is shown.
     */
    private void getCodeHttp(final String phone, final int back_pwd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = Http.getCode(RegisterActivity.this,phone,back_pwd,-1);
                if (result!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mToast.showToast(getApplicationContext(), new JSONObject(result).getString("data"));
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
     * Counts down on a background thread and updates the button once per second. With time at 60
     * the button shows 59, 58 and so on down to 1. When the decrement reaches 0 the loop ends, the
     * flag is released, time goes back to 60 and the button label is restored.
     */
    private void getCodeUIThread() {
        new Thread() {

            @Override
            public void run() {
                while (NFThread) {
                    if (--time <= 0)
                        break;
                    ifCanGetCode = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnGetCode.setText(time + "");
                        }
                    });
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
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
     * Shows the loading dialog, creating it on first use; failures while creating or showing it
     * are only logged, so the request goes ahead without a dialog.
     */
    private void reload() {
        try {
            if (loadingDialog == null) {
                loadingDialog = Util.createLoadingDialog(RegisterActivity.this);
            }
            if ((loadingDialog != null) && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog and drops the reference; calling it again, or when no dialog exists,
     * does nothing because of the null check.
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes the dialog and shows a generic retry toast, moving to the UI thread so that worker
     * threads can call it.
     */
    private void showRetryOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                mToast.showToast(RegisterActivity.this,"请重试！");
            }
        });
    }
}
