/*
 * Holds one IOU record: its id, its direction (ntype), time, amount, counterparty name and phone,
 * and a memo. Every value is stored as the string it was given, behind plain getters and setters.
 */
package com.zenveria.android.vdj.beans;

/**
 * 借条(应收应付)记录
 */
public class ArapDetail {

    private String id;
    private String ntype; // "0" 我欠的 "1" 欠我的
    private String time;
    /**
     * Kept as text, so no rounding or parsing happens here. Callers decide how to format it.
     */
    private String money;
    private String name;
    private String phone;
    private String memo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNtype() {
        return ntype;
    }

    public void setNtype(String ntype) {
        this.ntype = ntype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
