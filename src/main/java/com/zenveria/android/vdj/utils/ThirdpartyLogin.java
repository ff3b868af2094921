/*
 * Builds a WeChat SendAuth request with the snsapi_userinfo scope and a fixed state string, then
 * sends it through the shared VdjApplication.api.
 */
package com.zenveria.android.vdj.utils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zenveria.android.vdj.VdjApplication;

/**
 * 第三方登录
 */
public class ThirdpartyLogin {

	/**
	 * 向微信发送授权登录请求，结果由微信回调；请求没有送出（如未安装微信）时返回 false
	 */
	public static boolean wxLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "vdj_login";
		return VdjApplication.api.sendReq(req);
	}
}
