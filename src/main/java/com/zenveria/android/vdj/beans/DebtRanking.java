/*
 * Holds one debt ranking row as raw strings, with getters that trim the amount and proportion for
 * display.
 */
package com.zenveria.android.vdj.beans;

/**	我欠的 和 欠我的 - 排名对象。
 */
public class DebtRanking {

	private String id ;// 客户id
	private String name ;// 客户的名称
	private String amount ;// 账目金额
	private String proportion ;// 账目双方所欠金额的比例
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAmount() {
		return amount;
	}
	public String getAmountD1() {
		// Keeps one decimal unless it is zero: "12.56" gives "12.5", "12.05" gives "12", and "12"
		// is returned as is.
		return amount.contains(".")? amount.substring(amount.indexOf(".")+1, amount.indexOf(".")+2).equals("0")?
				amount.substring(0, amount.indexOf(".")) :
				amount.substring(0, amount.indexOf(".")+2) :
			amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getProportionD() {
		// Truncates to one decimal, "33.39" giving "33.3"; getProportionInt drops the decimals,
		// "33.9" giving "33".
		return proportion.contains(".") ? proportion.substring(0, proportion.indexOf(".")+2) : proportion;
	}
	public String getProportionInt() {
		return proportion.contains(".") ? proportion.substring(0, proportion.indexOf(".")) : proportion;
	}

	public void setProportion(String proportion) {
		this.proportion = proportion;
	}
	
}
