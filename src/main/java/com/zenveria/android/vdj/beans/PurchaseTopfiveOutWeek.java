/*
 * Shared holder for the one-week shipment ranking: an int array and a list of PurchaseRanking
 * rows. getInstance creates the object on first use and returns it afterwards. Reading or writing
 * data also logs a line under the "PurchaseTopfive" tag through mLog.d.
 */
package com.zenveria.android.vdj.beans;

import com.zenveria.android.vdj.utils.mLog;

import java.util.List;

/**
 * 一周内发货排行数据
 */
public class PurchaseTopfiveOutWeek {
	private static PurchaseTopfiveOutWeek single = null;
	private PurchaseTopfiveOutWeek(){};
	public static PurchaseTopfiveOutWeek getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveOutWeek();
		}
		return single;
	}
	
	private int[] data;
	private List<PurchaseRanking> outRankingList;
	
	public int[] getData() {
		mLog.d("PurchaseTopfive", "PurchaseTopfiveOutWeek   getData");
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
		mLog.d("PurchaseTopfive", "PurchaseTopfiveOutWeek   setData");
	}
	public List<PurchaseRanking> getOutRankingList() {
		return outRankingList;
	}
	public void setOutRankingList(List<PurchaseRanking> outRankingList) {
		this.outRankingList = outRankingList;
	}
	
}
