/*
 * Shared holder for the one-week purchase ranking: an int array plus a list of PurchaseRanking
 * rows. getInstance creates the object on first use, and both setters store the caller's
 * references rather than copies.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 进货
 * 生成一周内的数据
 */
public class PurchaseTopfiveInWeek {
	private static PurchaseTopfiveInWeek single = null;
	private PurchaseTopfiveInWeek(){};
	public static PurchaseTopfiveInWeek getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveInWeek();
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
