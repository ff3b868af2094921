/*
 * Holds one product's row in a purchase, shipment or stock ranking; the ranking holders in this
 * package keep lists of it. The setters for price, money, count and proportion parse the text as a
 * float, truncate it, store it and log it through mLog.d. The getters then strip zero fractions or
 * cut digits for display.
 */
package com.zenveria.android.vdj.beans;

import com.zenveria.android.vdj.utils.mLog;

/**
 * 进货排行 前三名
 */
public class PurchaseRanking {
	private static final String tag = "PurchaseTopthree";
//	商品编号：code
//	商品名字：goodsname
//	进货数量：num
//	进货总额：amount
//	进货比例：percent
    
    private String code = "";
    private String goodsname;
    private String g_num;
    private String g_money;
    
    private String mProportion;
    
    private String sum;
    private String price = "";
    
    
	/**
	 * Drops the fraction when its digits parse to 0: "12.0" gives "12", while "12.5" stays.
	 */
	public String getPrice() {
    	String pp = price;
    	if (0 == Integer.parseInt(pp.substring(pp.indexOf(".")+1))) {
    		pp = pp.substring(0, pp.indexOf("."));
    	}
		return pp;
	}
	/**
	 * Skips null, empty and the literal "null". Otherwise it keeps one decimal without rounding,
	 * so "3.456" is stored as "3.4".
	 */
	public void setPrice(String price) {
		if (price != null && !"".equals(price) && !"null".equals(price)) {
			String ps = String.valueOf(Float.parseFloat(price));
			
			if (ps.contains(".")) {
				ps = ps.substring(0, ps.indexOf(".") + 2);
			}
			this.price = ps;
			
			mLog.d(tag, price);
		}
	}
	
    
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
		mLog.d(tag, goodsname);
	}
	
	public String getG_money() {
		return g_money;
	}
	/**
	 * "120.00" becomes "120". "120.05" is kept whole because its fraction parses to 5.
	 */
	public String getG_moneyDecimals() {
		String pp = g_money;
		if (g_money.contains(".")) {
			if (0 == Integer.parseInt(pp.substring(pp.indexOf(".")+1))) {
	    		pp = pp.substring(0, pp.indexOf("."));
	    	}
		}
		
		return pp;
	}
	public String getG_moneyD1() {
		// Keeps one decimal digit, or drops the fraction when that digit is 0, as getAmountD1 does.
		return g_money.contains(".")? g_money.substring(g_money.indexOf(".")+1, g_money.indexOf(".")+2).equals("0")?
				g_money.substring(0, g_money.indexOf(".")) :
				g_money.substring(0, g_money.indexOf(".")+2) :
			g_money;
	}
	/**
	 * Keeps at most two decimals, truncated. In "12.3456" the point is at 2, below 7-3, so it is
	 * cut to "12.34"; "12.3" is left as it is.
	 */
	public void setG_money(String g_money) {
		if (g_money != null && !"".equals(g_money)) {
			String gm = String.valueOf(Float.parseFloat(g_money));
			if (gm.contains(".")) {
				if (gm.indexOf(".") < gm.length() - 3) {
					gm = gm.substring(0, gm.indexOf(".") + 3);
				}
			}
			
			this.g_money = gm;
			
			mLog.d(tag, g_money);
		}
	}
	
	/**
	 * Cuts everything from the point onward: "7.5" gives "7".
	 */
	public String getG_numInteger() {
		if (g_num.contains(".")) {
			return g_num.substring(0, g_num.indexOf("."));
		}
		return g_num;
	}
	public String getG_numDecimals() {
		String pp = g_num;
    	if (0 == Integer.parseInt(pp.substring(pp.indexOf(".")+1))) {
    		pp = pp.substring(0, pp.indexOf("."));
    	}
		return pp;
	}
	/**
	 * Truncates the count to one decimal: "7.89" is stored as "7.8". Null or empty input leaves
	 * the previous value.
	 */
	public void setG_num(String g_num) {
		
		if (g_num != null && !"".equals(g_num)) {
			String gn = String.valueOf(Float.parseFloat(g_num));
			if (gn.contains(".")) {
				gn = gn.substring(0, gn.indexOf(".") + 2);
			}
			
			this.g_num = gn;
			
			mLog.d(tag, g_num);
		}
	}
	/**
	 * Cuts the stored percentage to one digit after its point.
	 */
	public String getProportionInt() {
		return mProportion.substring(0, mProportion.indexOf(".") + 2);
	}
	public String getProportionDecimals() {
		return mProportion;
	}
	/**
	 * Scales a fraction to a percentage before cutting it to one decimal: "0.056" gives "5.6".
	 */
	public void setProportion(String proportion) {
		if (proportion != null && !"".equals(proportion)) {
			String p = String.valueOf(100*Float.parseFloat(proportion));
			if (p.contains(".")) {
				p = p.substring(0, p.indexOf(".") + 2);
			}
			this.mProportion = p;
			
			mLog.d(tag, mProportion);
		}
	}
	
}
