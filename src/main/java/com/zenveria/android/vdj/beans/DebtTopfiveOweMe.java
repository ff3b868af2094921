/*
 * Single shared holder for the header of the owed-to-me screen: a total, pie chart percentages and
 * a ranking list. It is created lazily on the first getInstance call, and every caller then reads
 * and overwrites the same fields.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**	欠我的 - 头部 数据对象
 */
public class DebtTopfiveOweMe {

	private static DebtTopfiveOweMe single=null;
	
	private String allDebt ;// 欠我的总额
	private int[] data;// 饼图百分比数据
	private List<DebtRanking> rankingList ;// 排名list
	
	public String getAllProfit() {
		return allDebt;
	}
	public void setAllProfit(String allDebt) {
		this.allDebt = allDebt;
	}
	public int[] getData() {
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
	}
	public List<DebtRanking> getInRankingList() {
		return rankingList;
	}
	public void setInRankingList(List<DebtRanking> rankingList) {
		this.rankingList = rankingList;
	}
	
	
	private DebtTopfiveOweMe(){}
	
	public static DebtTopfiveOweMe getInstance(){
		if(single == null){
			single = new DebtTopfiveOweMe();
		}
		return single ;
	}
	
}
