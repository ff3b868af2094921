/*
 * Shared holder for the one-day shipment ranking: an int array and a list of PurchaseRanking rows.
 * getInstance creates the object on the first call and returns it afterwards. Reading or writing
 * data also logs a line under the "PurchaseTopfive" tag through mLog.d.
 */
package com.zenveria.android.vdj.beans;

import com.zenveria.android.vdj.utils.mLog;

import java.util.List;

/**
 * 一天内发货排行数据
 */
public class PurchaseTopfiveOutDay {
	private static PurchaseTopfiveOutDay single = null;
	private PurchaseTopfiveOutDay(){};
	public static PurchaseTopfiveOutDay getInstance() {
		if (single == null) {
			single = new PurchaseTopfiveOutDay();
		}
		return single;
	}
	
	private int[] data;
	private List<PurchaseRanking> outRankingList;
	
	public int[] getData() {
		mLog.d("PurchaseTopfive", "PurchaseTopfiveOutDay   getData");
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
		mLog.d("PurchaseTopfive", "PurchaseTopfiveOutDay   setData");
	}
	public List<PurchaseRanking> getOutRankingList() {
		return outRankingList;
	}
	public void setOutRankingList(List<PurchaseRanking> outRankingList) {
		this.outRankingList = outRankingList;
	}
	
	
}
