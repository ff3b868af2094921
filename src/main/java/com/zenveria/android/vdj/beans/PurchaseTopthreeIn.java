/*
 * Shared holder for the purchase leaderboard's list of PurchaseRanking rows. The object is created
 * on the first getInstance call and reused afterwards, and the setter stores the caller's list
 * itself.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 进货商排行榜   前三个 进货数量top3
 */
public class PurchaseTopthreeIn {
	private static PurchaseTopthreeIn single = null;
	private PurchaseTopthreeIn(){};
	public static PurchaseTopthreeIn getInstance() {
		if (single == null) {
			single = new PurchaseTopthreeIn();
		}
		return single;
	}
	
	private List<PurchaseRanking> inTopthreeList;

	public List<PurchaseRanking> getInTopthreeList() {
		return inTopthreeList;
	}

	public void setInTopthreeList(List<PurchaseRanking> inTopthreeList) {
		this.inTopthreeList = inTopthreeList;
	}
	
	

}
