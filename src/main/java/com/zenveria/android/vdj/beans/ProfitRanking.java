/*
 * Holds one product's row in the profit ranking: a name, two count strings and two money strings
 * defaulting to "0", a percentage and a profit. Getters cut the numbers to one decimal for
 * display.
 */
package com.zenveria.android.vdj.beans;

/**
 * 商品营利 总排行实体
 */
public class ProfitRanking {
	private String goodsname = "";
	
	private String numberP = "0";
	private String numberS = "0";
	private String moneyP = "0";
	private String moneyS = "0";
	
	private String proportion; // 比例
    private String profit; // 利润
	
    public String getProportion() {
		return proportion;
	}
    /**
     * Keeps one digit after the point. Values stored by setProportion already have exactly one, so
     * they come back unchanged.
     */
    public String getProportionInteger() {
    	if (proportion.contains(".")) {
    		return proportion.substring(0, proportion.indexOf(".") + 2);
    	}
		return proportion;
	}
	/**
	 * Turns a fraction into a percentage truncated, not rounded, to one decimal: "0.25" gives
	 * "25.0" and "0.1299" gives "12.9". Null or empty input leaves the previous value.
	 */
	public void setProportion(String proportion) {
		if (proportion != null && !"".equals(proportion)) {
			float pf = Float.parseFloat(proportion);
		String ps = String.valueOf(pf*100);
		
		if (ps.contains(".")) {
			ps = ps.substring(0, ps.indexOf(".") + 2);
		}
		this.proportion = ps;
		}
	}
	
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	
	public String getNumberP() {
		return numberP;
	}
	public void setNumberP(String numberP) {
		this.numberP = numberP;
	}
	
	public String getNumberS() {
		return numberS;
	}
	public void setNumberS(String numberS) {
		this.numberS = numberS;
	}
	
	public String getMoneyP() {
		return moneyP;
	}
	public void setMoneyP(String moneyP) {
		this.moneyP = moneyP;
	}
	
	public String getMoneyS() {
		return moneyS;
	}
	public void setMoneyS(String moneyS) {
		this.moneyS = moneyS;
	}
	
	public String getProfit() {
		return profit;
	}
	/**
	 * Drops the fraction when its first digit is 0, otherwise keeps one digit: "15.04" gives "15",
	 * "15.37" gives "15.3", and "15" stays.
	 */
	public String getProfitD1() {
		if (profit.contains(".")) {
			
			if (profit.substring(profit.indexOf(".")+1,profit.indexOf(".")+2).equals("0")) {
				return profit.substring(0,profit.indexOf("."));
			}else {
				return profit.substring(0,profit.indexOf(".")+2);
			}
			
		}
		
		return profit;
	}
	public void setProfit(String profit) {
		this.profit = profit;
	}
	
}
