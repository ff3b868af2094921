/*
 * Runs a tablet-layout sign-up form that turns into a password reset form when the launching
 * intent's "forget" extra is true. onClick validates input and dispatches the work. The code
 * button fires getCodeHttp together with a 60-second countdown. The main button calls
 * registerHttp, which in sign-up mode continues into loginHttp and the main screen, and in reset
 * mode stores the new credentials and closes. Network calls run on plain threads that report back
 * through runOnUiThread and share the fields isFinish, ifCanGetCode, NFThread and time with the UI
 * thread; leaving by the back key, the back row or the side label plays a slide-out-right
 * animation.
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

public class RegisterActivityPad extends ParentActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private EditText etPhone,etCode,etPwd,etPwd2;
    private Button btnGetCode,btnRegister;
    private TextView tvAgreementRead;
    /**
     * Loop condition for the countdown thread; onDestroy sets it false, and the thread stops after
     * its current one-second sleep.
     */
    private boolean NFThread = true;
    /**
     * The agreement is treated as accepted until the user unticks it; isForgetPwd, read in
     * onCreate, selects reset mode for labels, the code type and the request sent.
     */
    private boolean isReadAgreement = true,isForgetPwd;//isForgetPwd 是否是忘记密码 true 是
    /**
     * Re-entry guard for registerHttp: it is false from the moment a request starts until its
     * worker has handled the response.
     */
    boolean isFinish = true;
    /**
     * Blocks the code button for the length of a countdown.
     */
    private boolean ifCanGetCode = true;
    /**
     * Remaining countdown seconds shown on the code button.
     */
    int time = 60;
    /**
     * Null whenever no dialog is open, because closeLoadingDialog drops the reference after
     * dismissing it.
     */
    private Dialog loadingDialog = null;

    @Override
    public void onBackPressed() {
        // The animation is applied right after the system back handling finishes the activity, so
        // the screen slides out to the right.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is added to the window, which is why it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pad);
        isForgetPwd = getIntent().getBooleanExtra("forget",false);

        initViews();
    }

    private void initViews() {
        llBack = (LinearLayout) findViewById(R.id.ll_register_back);
        llBack.setOnClickListener(this);

        // This side label acts as a second back control; onClick handles it together with the back
        // row.
        findViewById(R.id.textView_register_pad_left).setOnClickListener(this);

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

        // Reset mode retitles the screen, hides the agreement row and relabels the main button.
        if (isForgetPwd){
            ((TextView)findViewById(R.id.tv_register_title)).setText(R.string.forgot_password);
            findViewById(R.id.ll_register_agreement).setVisibility(View.GONE);
            btnRegister.setText(R.string.ok);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.textView_register_pad_left:
            case R.id.ll_register_back:
                finish();
                // Called right after finish so the closing transition uses the slide-out animation
                // instead of the default one.
                overridePendingTransition(0, R.anim.out_right);
                break;
            case R.id.btn_register_getcode:
                // Taps during a running countdown fall through without effect.
                if (ifCanGetCode){
                    String phone = etPhone.getText().toString().trim();
                    // An invalid number shows a toast asking for a correct 11-digit mobile number;
                    // TFUtil.isPhone decides what counts as valid.
                    if (!TFUtil.isPhone(phone)){
                        mToast.showToast(this,"请输入正确的11位手机号码");
                        return;
                    }
                    // Code type 1 requests a reset code and 0 requests a sign-up code.
                    getCodeHttp(phone,isForgetPwd?1:0);
                    getCodeUIThread();
                }
                break;
            case R.id.btn_register:
                // Unless the form is in reset mode, submission stops silently while the agreement
                // is unticked.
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

                // The account name sent to the server is the phone number itself.
                final String username = phone;

                // Empty input and anything under six characters are each refused with their own
                // toast; for example, "abc12" has five characters and stops here.
                final String pwd = etPwd.getText().toString().trim();
                if (pwd==null||"".equals(pwd)){
                    mToast.showToast(this, "请输入密码");
                    return;
                }else if (pwd.length()<6){
                    mToast.showToast(this, "请输入6~12位密码");
                    return;
                }

                final String pwd2 = etPwd2.getText().toString().trim();
                // Both entries are compared after trimming, so surrounding spaces do not cause a
                // mismatch.
                if (!pwd.equals(pwd2)){
                    mToast.showToast(this, "输入密码不一致");
                    return;
                }

                registerHttp(mcode,phone,username,pwd2);
                break;
            case R.id.tv_register_agreement_read:
                Drawable drawable;
                // Toggles acceptance: unticking shows the gray icon and gray button, and ticking
                // restores the normal icon and button background.
                if (isReadAgreement){
                    isReadAgreement = false;
                    drawable = getResources().getDrawable(R.drawable.read_g);
                    btnRegister.setBackgroundResource(R.drawable.btn_gray);
                }else {
                    isReadAgreement = true;
                    drawable = getResources().getDrawable(R.drawable.read_b);
                    btnRegister.setBackgroundResource(R.drawable.register_btn);
                }
                // The bounds must be set because setCompoundDrawables uses them as the drawing
                // size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvAgreementRead.setCompoundDrawables(drawable,null,null,null);
                break;
            case R.id.tv_register_agreement:
                Intent intent = new Intent(this,WebShopServiceActivity.class);
                intent.putExtra("url","http://www.shop-portal.example/wsc/index.php/Shop/AppUser/protocol");
                intent.putExtra("tab","用户使用协议");
                startActivity(intent);
                // Opens the agreement page with a slide-in-from-right animation.
                overridePendingTransition(R.anim.in_right,0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop; request threads that have already started keep running.
        NFThread = false;
    }

    /**
     * 注册，忘记密码时为重置密码
     */
    private void registerHttp(final String mcode, final String phone, final String username, final String pwd) {
        // While a request is still in progress, further calls return immediately.
        if (!isFinish)
            return;

        isFinish = false;
        // The dialog stays up until the response is handled; it is closed below or, after a
        // successful sign-up, at the end of loginHttp.
        reload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result;
                // A reset sends the password in both the password and confirmation slots; a
                // sign-up sends the phone as the username.
                if (isForgetPwd)
                    result = Http.forgetPwd(RegisterActivityPad.this,mcode,phone,pwd,pwd, -1);
                else
                    result = Http.register(RegisterActivityPad.this, mcode, phone, username, pwd, -1);
                try {
                    if (result == null){
                        showRetryOnUiThread();
                    }else {
                        final JSONObject res = new JSONObject(result);
                        // A "status" of 0 means the server refused and "data" holds its message,
                        // which is shown; 1 means success; other values and unparseable bodies
                        // show the retry toast.
                        if (res.getInt("status")==0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        closeLoadingDialog();
                                        mToast.showToast(RegisterActivityPad.this,res.getString("data"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else if (res.getInt("status")==1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToast.showToast(RegisterActivityPad.this,"成功");
                                }
                            });
                            // After a reset the phone and password are stored and the activity
                            // closes without logging in.
                            if (isForgetPwd){
                                SharedPreferencesManager.getInstance(RegisterActivityPad.this).setUser(phone, pwd);
                                finish();
                                closeLoadingDialog();
                            }else {
                                // Logs in with type "1", the phone as the username and no separate
                                // phone field.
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
                // Re-enables the main button whatever the response was, including malformed JSON.
                isFinish = true;
            }
        }).start();
    }

    /**
     * Logs in on a worker thread with the current shop id from preferences. Status 1 starts the
     * push service for the stored user id, broadcasts the phone-login event, opens the main
     * screen, saves the credentials and slides out. Status 0 or a null result closes this screen
     * and opens the login screen, while any other status leaves the screen open. The loading
     * dialog is closed at the end in all of these cases.
     */
    private void loginHttp(final String loginType, final String username, final String phone, final String pwd, final String mcode, final String unionid, final String qqid, final String weiboid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = Http.login(RegisterActivityPad.this, loginType, username, phone, pwd, mcode,
                        unionid, qqid, weiboid, null, null, null, SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow(), -1);
                if (result == null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            startActivity(new Intent(RegisterActivityPad.this, LoginActivity.class));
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
                                startActivity(new Intent(RegisterActivityPad.this, VdjMainA.class));
                                SharedPreferencesManager.getInstance(RegisterActivityPad.this).setUser(username, pwd);
                                finish();
                                overridePendingTransition(0, R.anim.out_right);
                                break;
                            case 0:
                                finish();
                                startActivity(new Intent(RegisterActivityPad.this, LoginActivity.class));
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
     * Sends the code request off the UI thread and shows the server's "data" text as a toast; a
     * null result gives no feedback.
     */
    private void getCodeHttp(final String phone, final int back_pwd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = Http.getCode(RegisterActivityPad.this,phone,back_pwd,-1);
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
     * Worked countdown: time starts at 60, so the first pass decrements it to 59 and shows 59, and
     * the last value shown is 1. The pass that brings it to 0 exits, releases ifCanGetCode,
     * restores time to 60 and puts back the original button text. The same restore happens when
     * onDestroy stops the loop early.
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
     * Creates the loading dialog on first use and shows it if it is hidden; any exception is
     * printed and ignored.
     */
    private void reload() {
        try {
            if (loadingDialog == null) {
                loadingDialog = Util.createLoadingDialog(RegisterActivityPad.this);
            }
            if ((loadingDialog != null) && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the field to null after dismissing lets reload build a new dialog next time and
     * makes repeated calls do nothing.
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Can be called from any thread, because the dialog close and the retry toast are posted to
     * the UI thread.
     */
    private void showRetryOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                mToast.showToast(RegisterActivityPad.this,"请重试！");
            }
        });
    }
}
