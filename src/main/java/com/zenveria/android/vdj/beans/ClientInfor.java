/*
 * Holds one address-book client: name, phone, address, memo, client id and the sort letter used to
 * group entries. It has only plain getters and setters.
 */
package com.zenveria.android.vdj.beans;

/**
 * 客户(通讯录)
 */
public class ClientInfor {

    private String name; // 姓名
    private String phone; // 电话
    private String address; // 地址
    private String memo; // 备注
    private String userid; // 客户id
    /**
     * Not derived from name here. Whoever builds the bean must set it, or it stays null.
     */
    private String sortLetters; // 姓名拼音的首字母

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
