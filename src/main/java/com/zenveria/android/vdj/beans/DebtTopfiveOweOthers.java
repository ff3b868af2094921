/*
 * Single shared holder for the header of the I-owe-others screen, with the same total, pie data
 * and ranking list; it is created on the first getInstance call, and every later caller gets the
 * same instance and its last set values.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**	我欠别人的 - 头部 数据对象
 */
public class DebtTopfiveOweOthers {

	private static DebtTopfiveOweOthers single=null;
	
	private String allDebt ;// 我欠的总额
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
	
	
	private DebtTopfiveOweOthers(){}
	
	public static DebtTopfiveOweOthers getInstance(){
		if(single == null){
			single = new DebtTopfiveOweOthers();
		}
		return single ;
	}
	
}
