/*
 * Shared holder for the one-day profit ranking: a total profit string, an int array and a list of
 * ProfitRanking rows. getInstance builds the object on the first call and returns that same object
 * afterwards.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 利润排行 1天
 */
public class ProfitTopfiveDay {
	
	private static ProfitTopfiveDay single = null;
	private ProfitTopfiveDay(){};
	public static ProfitTopfiveDay getInstance() {
		if (single == null) {
			single = new ProfitTopfiveDay();
		}
		return single;
	}
	
	private String allProfit;
	private int[] data;
	private List<ProfitRanking> rankingList;
	
	public String getAllProfit() {
		return allProfit;
	}
	public void setAllProfit(String allProfit) {
		this.allProfit = allProfit;
	}
	public int[] getData() {
		return data;
	}
	/**
	 * Keeps the caller's array itself, so later changes to it show here.
	 */
	public void setData(int[] data) {
		this.data = data;
	}
	public List<ProfitRanking> getInRankingList() {
		return rankingList;
	};
	public void setInRankingList(List<ProfitRanking> rankingList) {
		this.rankingList = rankingList;
	}
	
	
	
	

}
