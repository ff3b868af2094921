/*
 * Shared holder for the one-year profit ranking: a total profit string, an int array and a list of
 * ProfitRanking rows. getInstance creates the object on first use and hands back that object
 * afterwards.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 利润排行 1年
 */
public class ProfitTopfiveYear {
	private static ProfitTopfiveYear single = null;
	private ProfitTopfiveYear(){};
	public static ProfitTopfiveYear getInstance() {
		if (single == null) {
			single = new ProfitTopfiveYear();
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
	public void setData(int[] data) {
		this.data = data;
	}
	public List<ProfitRanking> getInRankingList() {
		return rankingList;
	};
	/**
	 * Stores the caller's list reference, so later edits to that list show here.
	 */
	public void setInRankingList(List<ProfitRanking> rankingList) {
		this.rankingList = rankingList;
	}
	
}
