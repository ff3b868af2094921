/*
 * Holds a user's account summary: commission, pending settlement, verification states, bank name
 * and money totals. Setters store values as given, and the three money-total setters also log the
 * new value through mLog.d under the tag below. The getters for commission and remaining amount
 * pad or split the stored number into display text.
 */
package com.zenveria.android.vdj.beans;

import com.zenveria.android.vdj.utils.mLog;

public class MyPackage {
	private static final String tag = "MyPackage";
    private String commission; // 佣金
    
    private double settlement; // 待结算
    private int phoneState; // 手机验证 0 未验证；1已验证
    private String bankName; // 银行名称
    private int BankState; // 银行信息   0未添加，1未验证;2审核中；3审核失败；4使用中
    private double inmny; // 累计收益
    private double tocashmny; // 累计提现 
    private double remainmny; // 可提现
    
	/**
	 * Pads a one-digit fraction to two digits. In "12.5" the point sits at length-2, so it returns
	 * "12.50"; "12.55" and "12" come back unchanged.
	 */
	public String getCommission() {
		if (commission.contains(".")) {
			if (commission.indexOf(".") == commission.length() - 2) {
				return commission + "0";
			}
		}
		return commission;
	}
	public void setCommission(String commission) {
		this.commission = commission;
	}
	
	public double getSettlement() {
		return settlement;
	}
	public void setSettlement(double settlement) {
		this.settlement = settlement;
	}
	
	public int getPhoneState() {
		return phoneState;
	}
	public void setPhoneState(int phoneState) {
		this.phoneState = phoneState;
	}
	
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	public int getBankState() {
		return BankState;
	}
	public void setBankState(int bankState) {
		BankState = bankState;
	}
	
	public double getInmny() {
		return inmny;
	}
	public void setInmny(double inmny) {
		this.inmny = inmny;
		mLog.d(tag, "inmny:"+String.valueOf(inmny));
	}
	
	public double getTocashmny() {
		return tocashmny;
	}
	public void setTocashmny(double tocashmny) {
		this.tocashmny = tocashmny;
		mLog.d(tag, "tocashmny:"+String.valueOf(tocashmny));
	}
	
	/**
	 * The int cast drops the fraction, so 12.75 gives "12".
	 */
	public String getRemainmnyI() {
		return String.valueOf((int) (remainmny));
	}
	/**
	 * Returns the fraction with its point, padded to two digits: 12.5 gives "12.5", then ".5",
	 * then ".50". With no point, substring(-1) throws and ".00" is used.
	 */
	public String getRemainmnyD() {
		String remains = String.valueOf(remainmny);
		try {
			remains = remains.substring(remains.indexOf("."));
		} catch (Exception e) {
			remains = ".00";
			e.printStackTrace();
		}
		if (remains.length() == 2) {
			remains += "0";
		}
		return remains;
	}
	public double getRemainmny() {
		return remainmny;
	}
	public void setRemainmny(double remainmny) {
		this.remainmny = remainmny;
		mLog.d(tag, "remainmny:"+String.valueOf(remainmny));
	}
    
	
}
