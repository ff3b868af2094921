/*
 * Shared holder for the one-day purchase ranking: an int array plus a list of PurchaseRanking
 * rows. getInstance creates the object on the first call, and both setters keep the caller's
 * references rather than copies.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 进货
 * 生成一天内的数据
 */
public class PurchaseTopfiveInDay {
	private static PurchaseTopfiveInDay single = null;
	private PurchaseTopfiveInDay(){};
	public static PurchaseTopfiveInDay getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveInDay();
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
