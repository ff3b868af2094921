/*
 * Shared holder for the one-day stock ranking: an int array and a list of PurchaseRanking rows.
 * getInstance creates the object on the first call and returns that same object afterwards. Both
 * setters keep the caller's references, not copies.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 一天内库存排行数据
 */
public class PurchaseTopfiveStockDay {
	private static PurchaseTopfiveStockDay single = null;
	private PurchaseTopfiveStockDay(){};
	public static PurchaseTopfiveStockDay getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveStockDay();
		}
		return single;
	}
	
	private int[] data;
	private List<PurchaseRanking> stockRankingList;
	
	public int[] getData() {
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
	}
	public List<PurchaseRanking> getStockRankingList() {
		return stockRankingList;
	}
	public void setStockRankingList(List<PurchaseRanking> stockTopfiveList) {
		this.stockRankingList = stockTopfiveList;
	}
	

}
