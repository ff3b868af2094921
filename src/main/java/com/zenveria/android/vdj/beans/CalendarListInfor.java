/*
 * Holds one document listed under a calendar day: its id, an integer type code, a time and an
 * amount.
 */
package com.zenveria.android.vdj.beans;

/**
 * 日历上一天的单据
 */
public class CalendarListInfor {

    private String id; // 单据id
    private int type; // 单据类型
    private String time;
    /**
     * Stored unparsed, so any formatting or arithmetic is left to the caller.
     */
    private String money;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
}
