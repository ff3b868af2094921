/*
 * Plain holder for one cash income record of the ledger: the amount, the finish time, the serial
 * number and an integer income type, with no checks or conversion.
 */
package com.zenveria.android.vdj.beans;

/**	账本收益记录
 */
public class DetaiIncomemny {

	private String inmny;	// 客户收银的金额
	private String finishtime;   // 收银的时间
	private String payno;  // 对应的收银流水号
	private int stype;  //收款的类型
	
	public String getInmny() {
		return inmny;
	}
	public void setInmny(String inmny) {
		this.inmny = inmny;
	}
	public String getFinishtime() {
		return finishtime;
	}
	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}
	public String getPayno() {
		return payno;
	}
	public void setPayno(String payno) {
		this.payno = payno;
	}
	public int getStype() {
		return stype;
	}
	public void setStype(int stype) {
		this.stype = stype;
	}
	

}
