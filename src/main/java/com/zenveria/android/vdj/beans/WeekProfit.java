/*
 * Holds one period's profit figures: shop name, income, amount, period label, one value per bar,
 * and axis labels. getProfitI and getProfitD split the amount string at its first dot for separate
 * display.
 */
package com.zenveria.android.vdj.beans;

/**
 * 一个时段的利润
 */
public class WeekProfit {

    private String shopname;
    private String income; // 收入
    private String profitC; // 成本
    private String time; // 时段
    private float[] profit; // 各子时段的利润
    private int[] proportion; // 各子时段的比例
    private String[] month; // 横轴文字
    private String[] month_; // 横轴文字(第二行)

    //金额的整数部分
    public String getProfitI() {
        // Takes the text before the first dot: "1234.56" gives "1234". A string without a dot is
        // returned whole, and null stays null.
        return profitC != null && profitC.contains(".") ? profitC.substring(0, profitC.indexOf(".")) : profitC;
    }

    //金额的小数部分，带小数点
    public String getProfitD() {
        // Keeps the dot: "1234.56" gives ".56". No dot, or null, gives "".
        return profitC != null && profitC.contains(".") ? profitC.substring(profitC.indexOf(".")) : "";
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setProfitC(String profitC) {
        this.profitC = profitC;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float[] getProfit() {
        return profit;
    }

    public void setProfit(float[] profit) {
        this.profit = profit;
    }

    public int[] getProportion() {
        return proportion;
    }

    public void setProportion(int[] proportion) {
        this.proportion = proportion;
    }

    public String[] getMonth() {
        return month;
    }

    public void setMonth(String[] month) {
        this.month = month;
    }

    public String[] getMonth_() {
        return month_;
    }

    public void setMonth_(String[] month_) {
        this.month_ = month_;
    }
}
