/*
 * Shared holder for the shipment leaderboard's list of PurchaseRanking rows. The object is created
 * on the first getInstance call and reused afterwards, and the setter stores the caller's list
 * itself.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 发货商排行榜
 */
public class PurchaseTopthreeOut {
	private static PurchaseTopthreeOut single = null;
	private PurchaseTopthreeOut(){};
	public static PurchaseTopthreeOut getInstance() {
		if (single == null) {
			single = new PurchaseTopthreeOut();
		}
		return single;
	}
	
	private List<PurchaseRanking> outTopthreeList;

	public List<PurchaseRanking> getOutTopthreeList() {
		return outTopthreeList;
	}

	public void setOutTopthreeList(List<PurchaseRanking> outTopthreeList) {
		this.outTopthreeList = outTopthreeList;
	}
	
	
	

}
