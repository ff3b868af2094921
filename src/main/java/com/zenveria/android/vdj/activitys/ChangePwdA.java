/*
 * Lets the user change their password: onCreate wires two back controls and a submit button, and
 * the submit handler checks the three inputs in order before calling changePwd. changePwd sends
 * the stored user id, the old password, the new one and its confirmation from a worker thread. It
 * reports the server status through toasts posted to the UI thread. On status 1 it also overwrites
 * the stored user, returns result code 35 and closes. Every exit path uses the same
 * slide-out-right animation.
 */
package com.zenveria.android.vdj.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.mToast;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ChangePWD
 */

public class ChangePwdA extends ParentActivity {

    private EditText etPwdOld;
    private EditText etPwdNew;
    private EditText etPwdNew2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_change_pwd);
        //获取布局信息
        etPwdOld = (EditText) this.findViewById(R.id.et_change_pwd_old);
        etPwdNew = (EditText) this.findViewById(R.id.et_change_pwd_new);
        etPwdNew2 = (EditText) this.findViewById(R.id.et_change_pwd_new2);
        // The back icon and the left text view both close the screen with the same exit animation
        // as the system back key.
        this.findViewById(R.id.iv_change_pwd_back).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ChangePwdA.this.finish();
                ChangePwdA.this.overridePendingTransition(0, R.anim.out_right);
            }
        });
        this.findViewById(R.id.textView_change_pwd_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdA.this.finish();
                ChangePwdA.this.overridePendingTransition(0, R.anim.out_right);
            }
        });
        // 提交按钮
        this.findViewById(R.id.btn_change_pwd_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // 确认修改密码操作
                String pwdOld = etPwdOld.getText().toString().trim();
                String pwdNew = etPwdNew.getText().toString().trim();
                String pwdNew2 = etPwdNew2.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure, so at most one toast
                // shows. Inputs are trimmed first, so a whitespace-only entry counts as empty.
                if (pwdOld.equals("")) {  // 输入框判空
                    mToast.showToast(ChangePwdA.this, "请输入旧密码");
                } else if (pwdNew.equals("")) {
                    mToast.showToast(ChangePwdA.this, "请输入新密码");
                } else if (pwdNew2.equals("")) {
                    mToast.showToast(ChangePwdA.this, "请重复新密码");
                } else if (!pwdNew2.equals(pwdNew)) {
                    mToast.showToast(ChangePwdA.this, "新密码两次输入不一致！");
                } else {
                    // Both new-password values are passed on; by this point they are equal.
                    changePwd(pwdOld, pwdNew, pwdNew2);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(0, R.anim.out_right);
    }

    /**
     * 修改密码
     */
    private void changePwd(final String old_pwd, final String new_pwd, final String pwdConf) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The network call runs on this worker thread. A null return is reported below as
                // a network problem.
                String response = Http.changePwd(ChangePwdA.this, // 修改密码
                        SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                        old_pwd, new_pwd, pwdConf);
                try {
                    final JSONObject res = response == null ? null : new JSONObject(response);
                    if (response == null) {
                        ChangePwdA.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToast.showToast(ChangePwdA.this, "请检查网络！");
                            }
                        });
                    } else if (res.getInt("status") == 0) {
                        // 返回状态为0
                        ChangePwdA.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mToast.showToast(ChangePwdA.this, res.getString("data"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (res.getInt("status") == 1) {
                        // 返回状态为1
                        ChangePwdA.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToast.showToast(ChangePwdA.this, "修改成功，请重新登录！");
                            }
                        });
                        // 清除缓存
                        SharedPreferencesManager.getInstance(ChangePwdA.this).setUser("", "");
                        ChangePwdA.this.setResult(35, new Intent());
                        ChangePwdA.this.finish();
                        ChangePwdA.this.overridePendingTransition(0, R.anim.out_right);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the user sees no toast in that case.
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
