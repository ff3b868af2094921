/*
 * Holds the logged-in user's profile in one process-wide instance. The profile fields live in
 * memory and clear wipes them, but the user id is read from SharedPreferences each time, so it
 * survives clear and a restart.
 */
package com.zenveria.android.vdj.beans;

import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.data.SharedPreferencesManager;

/**
 * 登录用户的资料(HttpResult.LoginResult 填写)
 */
public class UserInfor {

    private static UserInfor instance;

    private String phone;
    private String nickname;
    private String headimgurl;
    private String last_login_time;
    private String reg_time;
    private String username;
    private String openid;
    private String unionid;
    private String qqid;
    private String weiboid;

    /**
     * synchronized so the first concurrent calls share one instance.
     */
    public static synchronized UserInfor getInstance() {
        if (instance == null) {
            instance = new UserInfor();
        }
        return instance;
    }

    //用户id只存在SharedPreferences里(登录时由 HttpResult.LoginResult 写入)
    public String getId() {
        // Uses the application context, so it works without an Activity and always returns the
        // latest stored id.
        return SharedPreferencesManager.getInstance(VdjApplication.getInstance()).getUserId();
    }

    /**
     * Leaves the stored user id untouched.
     */
    public void clear() {
        phone = null;
        nickname = null;
        headimgurl = null;
        last_login_time = null;
        reg_time = null;
        username = null;
        openid = null;
        unionid = null;
        qqid = null;
        weiboid = null;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    /**
     * reg_time, username and openid have setters only and cannot be read through this class.
     */
    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getQqid() {
        return qqid;
    }

    public void setQqid(String qqid) {
        this.qqid = qqid;
    }

    public String getWeiboid() {
        return weiboid;
    }

    public void setWeiboid(String weiboid) {
        this.weiboid = weiboid;
    }
}
