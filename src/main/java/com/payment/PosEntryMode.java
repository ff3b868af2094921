/*
 * Static int codes for how card or payment data was captured; the fields are not final.
 */
package com.payment;

public class PosEntryMode {
	public static  int CONTACT_ICC=2;		//02 mean INSERTCARD
	public static  int CONTACTLESS_PICC=4;		//04 mean TAPCARD
	public static  int QCR=8;		//MEAN QR scan
	public static int MCR_STRIP=1; //01 MEAN SWIPECARD
	public static int MANUAL=10;//10 MEAN Manual Entry by Merchant
	
	

}
