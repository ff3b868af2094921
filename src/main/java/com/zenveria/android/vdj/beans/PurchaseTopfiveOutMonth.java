/*
 * Shared holder for the one-month shipment ranking: an int array and a list of PurchaseRanking
 * rows. getInstance creates the object lazily and returns it afterwards. Reading or writing data
 * also logs a line under the "PurchaseTopfive" tag through mLog.d.
 */
package com.zenveria.android.vdj.beans;

import com.zenveria.android.vdj.utils.mLog;

import java.util.List;

/**
 * 一月内发货排行数据
 */
public class PurchaseTopfiveOutMonth {
	private static PurchaseTopfiveOutMonth single = null;
	private PurchaseTopfiveOutMonth(){};
	public static PurchaseTopfiveOutMonth getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveOutMonth();
		}
		return single;
	}
	
	private int[] data;
	private List<PurchaseRanking> outRankingList;
	
	public int[] getData() {
		mLog.d("PurchaseTopfive", "PurchaseTopfiveOutMonth   getData");
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
		mLog.d("PurchaseTopfive", "PurchaseTopfiveOutMonth   setData");
	}
	public List<PurchaseRanking> getOutRankingList() {
		return outRankingList;
	}
	public void setOutRankingList(List<PurchaseRanking> outRankingList) {
		this.outRankingList = outRankingList;
	}
	
	
}
