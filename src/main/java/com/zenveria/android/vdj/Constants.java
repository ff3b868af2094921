/*
 * Shared application constants: activity request and result codes, a day length in milliseconds,
 * ranking type and period selectors, and broadcast action names.
 */
package com.zenveria.android.vdj;

/**
 * Class for application constants
 *
 */

public class Constants {
	
	/**
	 * Compile-time flag, fixed at true here.
	 */
	public static final boolean debug = true;
	
	/**
	 * Result codes passed to setResult. AddAddressListActivity returns
	 * RESULT_CODE_ADDRESS_LIST_ADD after a successful add.
	 */
	public static final int RESULT_CODE_ADDRESS_LIST = 1;
	public static final int RESULT_CODE_ADDRESS_LIST_ADD = 2;
	public static final int RESULT_CODE_HEADPHOTO = 3;
	public static final int RESULT_HEADPHOTO_CROP_CONTENT = 4;
	public static final int RESULT_CODE_SHOP_ADDRESS = 5;
	public static final int RESULT_CODE_BINDING = 6;
	public static final int RESULT_CODE_BUY_FROM_MANAGE = 7;
	public static final int RESULT_CODE_DET_CLIEN = 8;
	public static final int RESULT_CODE_SELL_FROM_MANAGE = 9;
	public static final int RESULT_CODE_PAYMENT_CASH = 11;
	
	/**
	 * Request codes and their paired result codes. These values begin above the result codes, so
	 * the two groups do not overlap.
	 */
	public static final int REQUEST_CODE_EDITSTOCK = 29;
	public static final int RESULT_CODE_EDITSTOCK_OK = 30;
	public static final int REQUEST_CODE_GOODS_OLPAY = 31;
	public static final int RESULT_CODE_GOODS_OLPAY = 32;
	public static final int REQUEST_CODE_BUY_SCANCODE = 33;
	public static final int REQUEST_CODE_SELL_SCANCODE = 34;
	public static final int REQUEST_CODE_CHANGE_PWD = 35;
	
	/**
	 * 24*60*60*1000 = 86,400,000, which is computed in int arithmetic but is below the int limit
	 * of 2,147,483,647, so it widens to long without overflow.
	 */
	public static final long ONEDAY_TIME = 24*60*60*1000;
	
	/**
	 * The ranking type and period values each start at 1 and increase by one.
	 */
	public static final int RANKING_TYPE_STOCK = 1;
	public static final int RANKING_TYPE_IN = 2;
	public static final int RANKING_TYPE_OUT = 3;
	
	public static final int RANKING_TIME_DAY = 1;	
	public static final int RANKING_TIME_WEEK = 2;	
	public static final int RANKING_TIME_MONTH = 3;	
	public static final int RANKING_TIME_SEASON = 4;	
	public static final int RANKING_TIME_YEAR = 5;	
	
	
	/**
	 * Each action string is prefixed with the app package, which keeps it apart from other apps'
	 * broadcast actions.
	 */
	public final static String ACTION_WX_IMPOWER_SUCCEED = "com.zenveria.android.vdj.Broadcast.ACTION_WX_IMPOWER_SUCCEED";
	public final static String ACTION_WX_BINDING_SUCCEED = "com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_SUCCEED";
	public final static String ACTION_WX_BINDING_FAIL = "com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_FAIL";
	public final static String ACTION_PHONE_LOGIN_SUCCEED = "com.zenveria.android.vdj.Broadcast.ACTION_PHONE_LOGIN_SUCCEED";
	public final static String ACTION_THIRDPARTY_LOGIN_SUCCEED = "com.zenveria.android.vdj.Broadcast.ACTION_THIRDPARTY_LOGIN_SUCCEED";
	
	
}
