/*
 * Shared holder for the seven-day profit ranking: a total profit string, an int array and a list
 * of ProfitRanking rows. getInstance creates the object lazily and returns the same object on
 * every later call.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 利润排行 7天 : 1周
 */
public class ProfitTopfiveWeek {
	private static ProfitTopfiveWeek single = null;
	private ProfitTopfiveWeek(){};
	public static ProfitTopfiveWeek getInstance() {
		if (single == null) {
			single = new ProfitTopfiveWeek();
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
	 * Keeps the caller's array itself, not a copy.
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
