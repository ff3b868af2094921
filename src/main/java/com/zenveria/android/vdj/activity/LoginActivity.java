/*
 * Handles sign-in by phone and password, and starts WeChat or QQ sign-in through their SDKs. A
 * phone login runs Http.login on a worker thread. An isING flag keeps a second request from
 * starting while one runs, and a loading dialog is shown during the request. A successful login
 * starts the push service, saves the credentials, opens the main screen and broadcasts success. A
 * receiver for that broadcast and for the third-party success broadcast closes this screen, so any
 * path that completes login also closes it.
 */
package com.zenveria.android.vdj.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.activitys.VdjMainA;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.TFUtil;
import com.zenveria.android.vdj.utils.ThirdpartyLogin;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends ParentActivity implements View.OnClickListener {
    private final String tag = "LoginActivity";
    /**
     * 手机号码输入框
     */
    private EditText etPhone;
    private EditText etPassword;
    /**
     * 登录
     */
    private Button btnLogin;
    /**
     * 忘记密码
     */
    private Button btnForgotPassword;
    /**
     * 微信登录
     */
    private LinearLayout llWx;
    /**
     * Stored credentials from preferences; only element 0 is used, to prefill the phone field.
     */
    private String[] user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Both actions finish this activity, including the phone-login broadcast that this screen
        // sends itself.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenveria.android.vdj.Broadcast.ACTION_THIRDPARTY_LOGIN_SUCCEED");
        intentFilter.addAction("com.zenveria.android.vdj.Broadcast.ACTION_PHONE_LOGIN_SUCCEED");
        registerReceiver(broadcast, intentFilter);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading in onResume refreshes the phone field when the user returns, for example from
        // registration.
        user = SharedPreferencesManager.getInstance(this).getUser();
        etPhone.setText(user[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(broadcast);
    }

    private BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.finish();
        }
    };

    private void initViews() {
        etPhone = (EditText) findViewById(R.id.et_login_phone);
        etPassword = (EditText) findViewById(R.id.et_login_password);

        btnLogin = (Button) findViewById(R.id.btn_login_login);
        btnLogin.setOnClickListener(this);

        btnForgotPassword = (Button) findViewById(R.id.btn_login_forgot_password);
        btnForgotPassword.setOnClickListener(this);

        llWx = (LinearLayout) findViewById(R.id.ll_login_wx);
        llWx.setOnClickListener(this);

        // 第三方登录 QQ 微信
        findViewById(R.id.ll_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_regidter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_login:
                String phone = etPhone.getText().toString().trim();
                // The password is checked only after the phone passes TFUtil.isPhone; an empty
                // trimmed password stops before any request.
                if (TFUtil.isPhone(phone)) {
                    String password = etPassword.getText().toString().trim();
                    if (password == null || "".equals(password)) {
                        mLog.w(tag, "密码为空");
                        mToast.showToast(this, "请输入密码");
                        return;
                    }
                    // Login type "1" sends the phone as username together with the password; every
                    // other credential argument is null.
                    loginHttp("1", phone, null, password, null, null, null, null);
                } else {
                    mLog.w(tag, "请输入正确的11位手机号码");
                    mToast.showToast(this, getString(R.string.please_check_the_phone_number));
                }
                break;
            // 立即注册
            case R.id.btn_login_regidter:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_login_forgot_password:// 忘记密码
                // Password recovery opens the same screen as registration, with the "forget" extra
                // set to true.
                startActivity(new Intent(this, RegisterActivity.class).putExtra(
                        "forget", true));
                break;
            case R.id.ll_login_wx:// 微信登录
                // loginWay records which route started the login, 3 here and 4 for QQ, before the
                // SDK takes over; the dialog is shown only when wxLogin returns true.
                VdjApplication.loginWay = 3;
                if (ThirdpartyLogin.wxLogin())
                    reload();
                break;
            case R.id.ll_login_qq:
                // The Tencent instance is created once and reused; login is started only when it
                // has no valid session.
                VdjApplication.loginWay = 4;
                if (mTencent == null)
                    mTencent = Tencent.createInstance(VdjApplication.QQ_APP_ID,
                            getApplicationContext());
                if (!mTencent.isSessionValid())
                    mTencent.login(LoginActivity.this, "",
                            baseUiListener);
                break;
        }
    }

    Tencent mTencent;
    BaseUiListener baseUiListener = new BaseUiListener();

    /**
     * Every callback is empty, so this screen ignores the QQ login result; completion has to come
     * from another component, for example the third-party success broadcast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onError(UiError arg0) {
        }

        @Override
        public void onCancel() {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result of the QQ login activity to the Tencent SDK, which delivers it to
        // baseUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                baseUiListener);
    }

    /**
     * 是否正在登录
     */
    private boolean isING = false;

    /**
     * When isING is already set, a new call returns without doing anything, so extra taps while a
     * request is running are ignored. The flag is cleared after any reply, including a null one.
     */
    private void loginHttp(final String loginType, final String username,
                           final String phone, final String pwd, final String mcode,
                           final String unionid, final String qqid, final String weiboid) {
        if (!isING) {
            isING = true;
            reload();
            new Thread(new Runnable() {
                public void run() {
                    String response;
                    response = Http.login(LoginActivity.this,
                            loginType, username, phone, pwd, mcode, unionid, qqid,
                            weiboid,null,null,null, SharedPreferencesManager.getInstance(
                                    getApplicationContext()).getShopIdNow(),-1);
                    // A null response means no usable reply; the user is asked to try again and
                    // the flag and dialog are still reset below.
                    if (response == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToast.showToast(LoginActivity.this, "请重试！");
                            }
                        });
                    } else {
                        try {
                            final JSONObject result = new JSONObject(response);
                            // Status 0 shows the server's message, 1 is success, and any other
                            // status changes nothing except resetting the flag and dialog.
                            switch (result.getInt("status")) {
                                case 0:// 登录失败
                                    final String data = result.getString("data");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToast.showToast(LoginActivity.this,
                                                    data);
                                        }
                                    });
                                    break;

                                case 1:// 登录成功(status = 1)
                                    // The push service is keyed by the user id already stored in
                                    // preferences, not by the phone typed here.
                                    VdjApplication.getInstance().startPushService(SharedPreferencesManager.getInstance(getApplicationContext()).getUserId());
                                    // 通知登录成功
                                    sendBroadcast(new Intent("com.zenveria.android.vdj.Broadcast.ACTION_PHONE_LOGIN_SUCCEED"));
                                    startActivity(new Intent(LoginActivity.this, VdjMainA.class));

                                    // Saves the username and password so that onResume can prefill
                                    // the phone next time.
                                    SharedPreferencesManager.getInstance(
                                            LoginActivity.this).setUser(username, pwd);
                                    SharedPreferencesManager.getInstance(
                                            LoginActivity.this).setIsFist();
                                    MobclickAgent.onProfileSignIn(phone);
                                    finish();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    isING = false;
                    closeLoadingDialog();
                }
            }).start();
        }
    }

    /**
     * Dismisses the dialog whenever the screen stops, so it does not stay open after moving to
     * another activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        closeLoadingDialog();
    }

    private Dialog loadingDialog = null;

    /**
     * Creates the dialog lazily and shows it only if it is not already visible; any exception
     * while creating or showing it is only printed.
     */
    private void reload() {
        try {
            if (null == loadingDialog) {
                loadingDialog = Util.createLoadingDialog(this);
            }
            if (null != loadingDialog) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closeLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            // Clearing the reference makes the next reload build a fresh dialog instead of reusing
            // a dismissed one.
            loadingDialog = null;
        }
    }

}
