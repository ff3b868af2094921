/*
 * Serializable record of the top-selling product's name, total amount and total quantity, all kept
 * as strings.
 */
package com.zenveria.android.vdj.beans;

import java.io.Serializable;

/**
 * 销售排行榜第一名
 */
public class SaleFirst implements Serializable{

	/**
	 * Fixed so that objects serialized earlier still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = 8116574342869702435L;

	private String goodsname;//商品名

	private String all_amount;//总价格

	private String all_num;//总数量

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getAll_amount() {
		return all_amount;
	}

	public void setAll_amount(String all_amount) {
		this.all_amount = all_amount;
	}

	public String getAll_num() {
		return all_num;
	}

	public void setAll_num(String all_num) {
		this.all_num = all_num;
	}
	
	
	
	
}
