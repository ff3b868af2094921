/*
 * Holds one cost bill entry and derives display pieces from the raw strings on set: a numeric
 * type, a date cut to ten characters, and a price split into integer and fraction parts.
 */
package com.zenveria.android.vdj.beans;

import com.zenveria.android.vdj.utils.mLog;

/**	成本-账单
 */
public class CostItem {

	
	private String userId;
	private String date;
	private String price;
	String[] priceParts = new String[2];
	private String remarks;
	private int type;
	private int id;

	public int getType() {
		return type;
	}

	public void setType(String type) {
		// Drops the first character before parsing: "t3" gives 3; a non-numeric rest throws
		// NumberFormatException.
		this.type = Integer.parseInt(type.substring(1));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceA() {
		return priceParts[0];
	}

	public String getPriceB() {
		return priceParts[1];
	}

	public void setPrice(String price) {
		this.price = price;

		// "12.345" gives "12" and ".345"; "12.5" gives "12" and ".5"; "12" gives "12" and ".00".
		// The parts are null until this runs.
		if (price.contains(".")) {
			int index = price.indexOf(".");
			priceParts[0] = price.substring(0, index);
			if (index < price.length() - 2) {
				priceParts[1] = price.substring(index);
			} else {
				priceParts[1] = price.substring(index, index + 2);
			}
		} else {
			priceParts[0] = price;
			priceParts[1] = ".00";
		}
		mLog.d("CostItem", "str[0]:" + priceParts[0] + "，str[1]:" + priceParts[1]);
	}

	public String getDate() {
		return date;
	}

	public String getDateM() {
		// For a yyyy-MM-dd date this returns the MM-dd part.
		return date.substring(5, 10);
	}

	public void setDate(String date) {
		this.date = date.substring(0, 10);
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	
	
}
