/*
 * Shared holder for the one-month purchase ranking: an int array plus a list of PurchaseRanking
 * rows. getInstance creates the object lazily, and both setters keep the caller's references
 * rather than copies.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 进货
 * 生成一月内的数据
 */
public class PurchaseTopfiveInMonth {
	private static PurchaseTopfiveInMonth single = null;
	private PurchaseTopfiveInMonth(){};
	public static PurchaseTopfiveInMonth getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveInMonth();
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
	public void setInRankingList(List<PurchaseRanking> month5RankingList) {
		this.inRankingList = month5RankingList;
	}
	
}
