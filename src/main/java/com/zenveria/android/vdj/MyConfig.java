/*
 * Compile-time build switches: a channel id, private channel constants, and flags for the kind of
 * device and whether an authorization period applies.
 */
package com.zenveria.android.vdj;

public class MyConfig {


	public static final int channel_id = -1;
	private final static int channel_id_pad =6 ;


	private final static int channel_id_pos_zgl = 2;
	private final static int channel_id_pos_s500 = 5;

	/**
	 * 是否是手机
	 */
	public final static boolean isPhone = true;
	
	public final static boolean isPos =false;
	
	public final static boolean isPosS500 = false;
	
	/**
	 * 是否有授权期限
	 */
	public final static boolean hasTimeOut = false;	
}
