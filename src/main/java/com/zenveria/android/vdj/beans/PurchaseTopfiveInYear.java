/*
 * Shared holder for the one-year purchase ranking: an int array plus a list of PurchaseRanking
 * rows. getInstance creates the object on the first call, and both setters store the caller's
 * references rather than copies.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 进货
 * 生成一年内的数据
 */
public class PurchaseTopfiveInYear {
	private static PurchaseTopfiveInYear single = null;
	private PurchaseTopfiveInYear(){};
	public static PurchaseTopfiveInYear getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveInYear();
		}
		return single;
	}
	
	private int[] data;
	private List<PurchaseRanking> inRankingList;
	
	public int[] getData() {
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
	}
	public List<PurchaseRanking> getInRankingList() {
		return inRankingList;
	};
	public void setInRankingList(List<PurchaseRanking> inRankingList) {
		this.inRankingList = inRankingList;
	}
	
}
