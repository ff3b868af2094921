/*
 * Shared holder for the stock leaderboard's list of PurchaseRanking rows. The object is created
 * lazily by getInstance and reused on later calls, and the setter stores the caller's list itself.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 库存商排行榜
 */
public class PurchaseTopthreeStock {
	private static PurchaseTopthreeStock single = null;
	private PurchaseTopthreeStock(){};
	public static PurchaseTopthreeStock getInstance() {
		if (single == null) {
			single = new PurchaseTopthreeStock();
		}
		return single;
	}
	
	private List<PurchaseRanking> stockTopthreeList;

	public List<PurchaseRanking> getStockTopthreeList() {
		return stockTopthreeList;
	}

	public void setStockTopthreeList(List<PurchaseRanking> stockTopthreeList) {
		this.stockTopthreeList = stockTopthreeList;
	}
	

}
