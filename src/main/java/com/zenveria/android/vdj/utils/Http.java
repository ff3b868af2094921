/*
 * Each server action is a static call that builds an ordered set of form fields and posts it
 * through HttpUtil.postUrl to the base URL plus the action path. The call returns the raw response
 * text, or null when the request fails. Every method goes through post(), which drops fields whose
 * value is null or empty. The helpers channel(), size() and paged() turn "not set" arguments into
 * null, or leave the action unpaged, so those fields disappear. login and the ranking queries also
 * pass a non-null response to HttpResult before returning it. All network I/O blocks the calling
 * thread.
 */
package com.zenveria.android.vdj.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.beans.UserInfor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账号相关请求和旧版接口(用户id，不带店铺id)
 */
public class Http {

    private static final String tag = "Http";
    /**
     * Every action path in post() is appended directly to this base, so the base must end with a
     * slash.
     */
    private static final String URL = "http://www.shop-server.example/wsc/index.php/Vdj/";

    /**
     * keyValues alternates key and value. Keys must be Strings; values may be any object and are
     * sent as String.valueOf. A trailing key with no value is skipped by the i + 1 bound.
     * LinkedHashMap keeps the fields in argument order, and a repeated key keeps its first
     * position but takes the later value.
     */
    private static String post(String action, Object... keyValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null or empty value leaves the field out entirely, so the server sees it as
            // absent. Numbers such as 0 are kept: an int 0 is sent as "0".
            if (keyValues[i + 1] != null && !"".equals(String.valueOf(keyValues[i + 1]))) {
                params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
            }
        }
        return HttpUtil.postUrl(null, URL + action, params);
    }

    /**
     * -1 means no channel. It maps to null, so post() omits channel_id; any other value, such as
     * 3, is sent as "3".
     */
    private static String channel(int channel) {
        return channel == -1 ? null : String.valueOf(channel);
    }

    /**
     * Paging goes in the path, not in the form. paged("AppSale/query", 2) gives
     * "AppSale/query/p/2", and a p of 0 or less leaves the action unchanged.
     */
    private static String paged(String action, int p) {
        return p > 0 ? action + "/p/" + p : action;
    }

    /**
     * A page size of 0 or less becomes null, so page_size is left out of the form.
     */
    private static String size(int pageSize) {
        return pageSize > 0 ? String.valueOf(pageSize) : null;
    }

    /**
     * 登录，成功后由 HttpResult.LoginResult 保存用户
     */
    public static String login(Context context, String loginType, String username, String phone, String pwd, String mcode,
                               String unionid, String qqid, String weiboid, String nickname, String headimgurl, String openid,
                               String shopIdNow, int channel) {
        String result = post("AppUser/login", "login_type", loginType, "username", username, "phone", phone, "pwd", pwd,
                "mcode", mcode, "unionid", unionid, "qqid", qqid, "weiboid", weiboid, "nickname", nickname,
                "headimgurl", headimgurl, "openid", openid, "shop_id", shopIdNow, "channel_id", channel(channel));
        // The response is handed on only when the request produced one. context is cast to
        // Activity here, so login must be given an Activity.
        if (result != null) {
            HttpResult.LoginResult(result, loginType, (Activity) context);
        }
        return result;
    }

    public static String register(Context context, String mcode, String phone, String username, String pwd, int channel) {
        return post("AppUser/register", "mcode", mcode, "phone", phone, "username", username, "pwd", pwd, "channel_id", channel(channel));
    }

    public static String forgetPwd(Context context, String mcode, String phone, String pwd, String conf_pwd, int channel) {
        return post("AppUser/forget_pwd", "mcode", mcode, "phone", phone, "pwd", pwd, "conf_pwd", conf_pwd, "channel_id", channel(channel));
    }

    /**
     * 短信验证码，back_pwd 0 注册/绑定，1 找回密码
     */
    public static String getCode(Context context, String phone, int back_pwd, int channel) {
        return post("AppUser/get_code", "phone", phone, "back_pwd", back_pwd, "channel_id", channel(channel));
    }

    public static String changePwd(Context context, String userid, String old_pwd, String new_pwd, String conf_pwd) {
        return post("AppUser/change_pwd", "userid", userid, "old_pwd", old_pwd, "new_pwd", new_pwd, "conf_pwd", conf_pwd);
    }

    /**
     * 最新版本："版本号,Y|N"(Y 强制升级)
     */
    public static String getUpDataInfor(Context context, int channel) {
        return post("AppUser/version", "channel_id", channel(channel));
    }

    public static String httpsGet(Context context, String url) {
        // Logs the URL, then issues a GET by passing a null body to HttpUtil.request. The response
        // bytes are decoded as UTF-8, and a failed request yields null.
        mLog.d(tag, url);
        byte[] data = HttpUtil.request(url, null);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] getImage(String url) {
        // Returns the raw response bytes, or null on failure. SyncImageLoader decodes these bytes
        // into a Bitmap.
        return HttpUtil.request(url, null);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String AddUserBank(UserBankInfo info) {
        // An id that is null, empty or blank selects the bind action; any other id selects the
        // edit action. bank_id is dropped by post() when the id is null or empty, and userid comes
        // from the current UserInfor instance.
        return post(Util.isEmpty(info.getId()) ? "AppPackage/bankcard_bd" : "AppPackage/bankcard_edit", "userid", UserInfor.getInstance().getId(),
                "name", info.getName(), "bankname", info.getBankName(), "bank", info.getBank(), "mobile", info.getMobile(),
                "idcard", info.getIdcard(), "bank_id", info.getId());
    }

    public static String queryUserBankInfo(String userid) {
        return post("AppPackage/bankcard_query", "userid", userid);
    }

    public static String queryToCashInfo(String userid) {
        return post("AppPackage/query", "userid", userid);
    }

    public static String toCash(String userid, double money) {
        // money is sent through String.valueOf, so 12.5 becomes "12.5" and 100.0 becomes "100.0".
        return post("AppPackage/toCash", "userid", userid, "mny", money);
    }

    /**
     * 借条：mode 1 我欠的，0 欠我的
     */
    public static String addPayment(String mode, String customerid, String money, String memo, String userid) {
        return post("AppArap/add", "mode", mode, "customerid", customerid, "money", money, "memo", memo, "userid", userid);
    }

    public static String addPurchase(String json) {
        // The whole bill is sent as one JSON string in the data field. editPurchase, addSale and
        // editSale use the same shape.
        return post("AppPurchase/purchase_add", "data", json);
    }

    public static String addSale(String json) {
        return post("AppSale/sale_add", "data", json);
    }

    public static String editPurchase(String json) {
        return post("AppPurchase/purchase_edit", "data", json);
    }

    public static String editSale(String json) {
        return post("AppSale/sale_edit", "data", json);
    }

    public static String deletePurchase(String holedel, String purchaseid, String detailid, String userid) {
        return post("AppPurchase/delete", "holedel", holedel, "purchaseid", purchaseid, "detailid", detailid, "userid", userid);
    }

    public static String deleteSale(String holedel, String saleid, String detailid, String userid) {
        return post("AppSale/delete", "holedel", holedel, "saleid", saleid, "detailid", detailid, "userid", userid);
    }

    public static String updateCustomer(String userid, String customerid, String purchaseid, String saleid) {
        return post("AppCustomer/bill_customer", "userid", userid, "customerid", customerid, "purchaseid", purchaseid, "saleid", saleid);
    }

    public static String purchasePayAdd(String userid, String purchaseid, String money) {
        return post("AppPurchase/purchase_pay", "userid", userid, "purchaseid", purchaseid, "mny", money);
    }

    public static String salePayAdd(String userid, String saleid, String money) {
        return post("AppSale/sales_pay", "userid", userid, "saleid", saleid, "mny", money);
    }

    public static String queryPurchase(String customer_name, String goodsname, String start_time, String end_time, String barcode,
                                       String customerid, String userid, String purchaseid, String detailid, int p, int page_size) {
        // Filters that are null or empty are omitted, p goes into the path, and a page_size of 0
        // or less is dropped. For example, passing only userid and p 1 posts to
        // "AppPurchase/query/p/1" with userid as the only field.
        return post(paged("AppPurchase/query", p), "customer_name", customer_name, "goodsname", goodsname, "start_time", start_time,
                "end_time", end_time, "barcode", barcode, "customerid", customerid, "userid", userid, "purchaseid", purchaseid,
                "detailid", detailid, "page_size", size(page_size));
    }

    public static String querySale(String customer_name, String goodsname, String start_time, String end_time, String barcode,
                                   String customerid, String userid, String saleid, String detailid, int p, int page_size) {
        return post(paged("AppSale/query", p), "customer_name", customer_name, "goodsname", goodsname, "start_time", start_time,
                "end_time", end_time, "barcode", barcode, "customerid", customerid, "userid", userid, "saleid", saleid,
                "detailid", detailid, "page_size", size(page_size));
    }

    public static String queryBarCode(String userid, String barCode) {
        return post("AppGoods/query_barcode", "userid", userid, "ncode", barCode);
    }

    public static String queryStore(String goodsname, String userid, int p, int page_size, int gt_zero) {
        // gt_zero is sent as "1" only when the argument is 1; any other value leaves the field
        // out.
        return post(paged("AppStore/query", p), "goodsname", goodsname, "userid", userid, "page_size", size(page_size),
                "gt_zero", gt_zero == 1 ? "1" : null);
    }

    public static String queryGoodsPayCode(String userid, String saleid) {
        return post("AppSale/pre_pay", "userid", userid, "saleid", saleid);
    }

    public static String queryProfit(String userid, String type) {
        return post("AppSale/my_profit", "userid", userid, "type", type);
    }

    public static String queryProfitDetail(String userid, String start_time, String end_time, int p, int page_size) {
        return post(paged("AppSale/profit_detail", p), "userid", userid, "start_time", start_time, "end_time", end_time, "page_size", size(page_size));
    }

    public static String queryRankingPurchase(String userid, String limit, int rankingType, int timeType, String start_time, String end_time) {
        // rankingType is an int and so is always sent. The non-null response goes to HttpResult
        // together with limit, rankingType and timeType; timeType itself is never sent to the
        // server.
        String result = post("AppPurchase/stock", "userid", userid, "limit", limit, "type", rankingType, "start_time", start_time, "end_time", end_time);
        if (result != null) {
            HttpResult.queryRankingResult(limit, result, rankingType, timeType);
        }
        return result;
    }

    public static String queryRankingProfit(String userid, String limit, String start_time, String end_time, int timeType) {
        // timeType is not sent to the server. It only travels with the response into
        // HttpResult.queryRankingProfitResult.
        String result = post("AppSale/profit_ranking", "userid", userid, "limit", limit, "start_time", start_time, "end_time", end_time);
        if (result != null) {
            HttpResult.queryRankingProfitResult(result, timeType);
        }
        return result;
    }

    /**
     * 欠款排名：ntype 0 我欠的，1 欠我的
     */
    public static String queryRankingDebt(String userid, String limit, int ntype) {
        // ntype is always sent, including 0, and is passed again with the response to
        // HttpResult.queryRankingDebtResult.
        String result = post("AppDebt/ranking", "userid", userid, "limit", limit, "ntype", ntype);
        if (result != null) {
            HttpResult.queryRankingDebtResult(result, ntype);
        }
        return result;
    }

    public static String queryArapDetail(String name, String userid, int p, int page_size) {
        return post(paged("AppArap/query", p), "name", name, "userid", userid, "page_size", size(page_size));
    }

    public static String queryCalendarDetail(String userid, String date, int p, int page_size) {
        return post(paged("AppSale/calendar", p), "userid", userid, "date", date, "page_size", size(page_size));
    }

    public static String queryDebtDetail(String userid, int ntype, String customerid, int p, int page_size) {
        // ntype is always sent, customerid is omitted when null or empty, and paging follows the
        // same rules as the other queries.
        return post(paged("AppDebt/query", p), "userid", userid, "ntype", ntype, "customerid", customerid, "page_size", size(page_size));
    }
}
