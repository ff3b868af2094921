/*
 * Builds and sends the app's server requests for sales, purchases, goods, stock, fees, customers,
 * news, wallet, bank cards, sub-accounts and shops. Every public method follows the same path. It
 * fills a fresh LinkedHashMap through putParams, which drops empty optional values and throws on
 * empty required ones. It then hands the map and a fixed endpoint to HttpUtil.postUrl and returns
 * that String result unparsed. No state is kept between calls, paged list queries put the page
 * number into the URL path, and any exception from validation or from postUrl reaches the caller.
 */
package com.zenveria.android.vdj;

import android.content.Context;

import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.HttpUtil;
import com.zenveria.android.vdj.utils.Util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields, so any code with a Context can call them in any order;
 * each call builds its own map.
 */
public class DataService {

    /**
     * All three values are required, but pay_type comes from String.valueOf, which never yields an
     * empty string, so only an empty sale_id or auth_code can raise the missing-field exception.
     */
    public static String micro_pay(Context context, String sale_id, String auth_code, int pay_type) throws Exception {
        // LinkedHashMap keeps keys in the order putParams adds them, so the map handed to postUrl
        // lists them exactly as written below.
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "sale_id", sale_id, true);
        putParams(params, "auth_code", auth_code, true);
        putParams(params, "pay_type", String.valueOf(pay_type), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/micro_pay", params);
    }

    /**
     * Takes no caller input; sp_type is a fixed "2", so this request cannot fail validation and
     * can only fail inside postUrl.
     */
    public static String ad_find(Context context) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "sp_type", "2", true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppAd/ad_find_new", params);
    }

    /**
     * All four identifiers are required and checked in order, so an empty userid throws before
     * shop_id, goods_id or goods_source are looked at, and nothing is sent.
     */
    public static String goods_delete(Context context, String userid, String shop_id, String goods_id, String goods_source) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "goods_id", goods_id, true);
        putParams(params, "goods_source", goods_source, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppGoods/goods_delete", params);
    }

    /**
     * detail is dereferenced for every field, so a null Detail throws NullPointerException before
     * any validation. Besides userid and shop_id, only goodsname and goodsprice are required;
     * goods_id is optional, so the same call can carry an existing id or none.
     */
    public static String goods_edit(Context context, String userid, String shop_id, Detail detail) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "goods_id", detail.getId(), false);
        putParams(params, "goodsname", detail.getGoodsname(), true);
        // The value sent as goodsprice comes from getOprice and the one sent as inprice from
        // getNprice; keep this pairing in step with how Detail is filled when renaming either
        // side.
        putParams(params, "goodsprice", detail.getOprice(), true);
        putParams(params, "inprice", detail.getNprice(), false);
        putParams(params, "trade_price", detail.getTrade_price(), false);
        putParams(params, "barcode", detail.getBarcode(), false);
        putParams(params, "storenum", detail.getStorenum(), false);
        // The four image slots and their matching sign fields are each optional and checked
        // independently, so a request may carry img2 without img0, or a sign without its image.
        putParams(params, "img0", detail.getImg0(), false);
        putParams(params, "img1", detail.getImg1(), false);
        putParams(params, "img2", detail.getImg2(), false);
        putParams(params, "img3", detail.getImg3(), false);
        putParams(params, "img0_sign", detail.getImg0_sign(), false);
        putParams(params, "img1_sign", detail.getImg1_sign(), false);
        putParams(params, "img2_sign", detail.getImg2_sign(), false);
        putParams(params, "img3_sign", detail.getImg3_sign(), false);
        putParams(params, "goods_label", detail.getGoods_label(), false);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppGoods/goods_edit", params);
    }

    /**
     * Pages are selected through the URL path rather than the body: with p = 3 the endpoint gains
     * the suffix "/p/3", while p = 0 or a negative value leaves the plain endpoint. label_id and
     * search are filters that drop out when empty.
     */
    public static String goods_list(Context context, String userid, String shop_id, String label_id, String search, int p, int page_size) throws Exception {
        String urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppGoods/goods_list";
        if (p > 0) {
            urlString = urlString + "/p/" + p;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "label_id", label_id, false);
        putParams(params, "search", search, false);
        // page_size is sent only when positive; zero or less omits the key entirely rather than
        // sending "0".
        if (page_size > 0) {
            putParams(params, "page_size", String.valueOf(page_size), false);
        }
        return HttpUtil.postUrl(context, urlString, params);
    }

    /**
     * Posts an empty map, so there is no validation step and no caller data in the body.
     */
    public static String goods_label(Context context) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppGoods/goods_label", params);
    }

    /**
     * Same paging rule as goods_list: p > 0 goes into the path and page_size > 0 into the body,
     * while userid is the only required field.
     */
    public static String queryNews(Context context, String userid, int p, int page_size) throws Exception {
        String urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppNews/query";
        if (p > 0) {
            urlString = urlString + "/p/" + p;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        if (page_size > 0) {
            putParams(params, "page_size", String.valueOf(page_size), false);
        }
        return HttpUtil.postUrl(context, urlString, params);
    }

    /**
     * news_id is the only value sent and is required, so an empty id throws before any request.
     */
    public static String news_find(Context context, String news_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "news_id", news_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppNews/news_find", params);
    }

    /**
     * Only userid is sent; no shop_id is attached, unlike most calls in this class.
     */
    public static String USER_news_count(Context context, String userid) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppNews/user_news_count", params);
    }

    /**
     * Unlike goods_list, the search text is required here: an empty title throws, so this cannot
     * be used for an unfiltered listing. type and is_accurate are ints and always present, 0
     * included; paging follows the same path and body rules as the other lists.
     */
    public static String querySearch(Context context, String userid, String title, int type, int p, int page_size, int is_accurate, String shop_id)
            throws Exception {
        String urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppStore/search_new";
        if (p > 0) {
            urlString = urlString + "/p/" + p;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "title", title, true);
        putParams(params, "type", String.valueOf(type), true);
        putParams(params, "is_accurate", String.valueOf(is_accurate), true);
        putParams(params, "shop_id", shop_id, true);
        if (page_size > 0) {
            putParams(params, "page_size", String.valueOf(page_size), false);
        }
        return HttpUtil.postUrl(context, urlString, params);
    }

    /**
     * The amount is turned into text by Java's double-to-String conversion, so 100 is sent as
     * "100.0" and 12.5 as "12.5"; that string is never empty, so mny never triggers the exception.
     * cash_pwd is required and travels in the same body.
     */
    public static String toCash(Context context, String userid, double dToCashMny, String cash_pwd, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "mny", dToCashMny + "", true);
        putParams(params, "cash_pwd", cash_pwd, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/toCash_new", params);
    }

    public static String queryIncomemny(Context context, String userid, int p, int page_size, int type, String shop_id) throws Exception {
        String urlString = null;
        // type 1 to 4 each selects one of the four fixed endpoints in this switch; paging and the
        // body are then built the same way whichever one was chosen.
        switch (type) {
            case 1:
                urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/to_cash_detail";
                break;
            case 2:
                urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/income_detail";
                break;
            case 3:
                urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/incomemny";
                break;
            case 4:
                urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/share_income";
                break;
        }
        // The page suffix is appended after the endpoint is chosen, so type 2 with p = 2 posts to
        // the income_detail endpoint followed by "/p/2".
        if (p > 0) {
            urlString = urlString + "/p/" + p;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        if (page_size > 0) {
            putParams(params, "page_size", String.valueOf(page_size), false);
        }
        return HttpUtil.postUrl(context, urlString, params);
    }

    /**
     * money is a caller-formatted string, sent as given; sale_id is optional, so the request can
     * be posted without any sale id.
     */
    public static String addQuickPay(Context context, String userid, String money, int pay_type, String sale_id, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "money", money, true);
        putParams(params, "pay_type", String.valueOf(pay_type), true);
        putParams(params, "sale_id", sale_id, false);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/quick_pay_add", params);
    }

    /**
     * editSale, addSale, editPurchase and addPurchase share one shape: the whole record arrives as
     * one pre-serialized string under the single key data, and nothing here inspects its content
     * beyond the non-empty check.
     */
    public static String editSale(Context context, String param) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "data", param, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/sale_edit", params);
    }

    public static String addSale(Context context, String param) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "data", param, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/sale_add", params);
    }

    /**
     * Same single data field as editSale, posted to the purchase edit endpoint.
     */
    public static String editPurchase(Context context, String param) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "data", param, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPurchase/purchase_edit", params);
    }

    public static String addPurchase(Context context, String param) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "data", param, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPurchase/purchase_add", params);
    }

    /**
     * All three ids are required; the body lists userid, shop_id, purchase_id, which differs from
     * the parameter order, so pass arguments by the signature, not the key order.
     */
    public static String getDetailPurchase(Context context, String userid, String purchase_id, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "purchase_id", purchase_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPurchase/purchase_detail", params);
    }

    /**
     * img_url is required and is sent as a plain string parameter; this method passes no file
     * content of its own.
     */
    public static String barcodeUpload(Context context, String userid, String img_url, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "img_url", img_url, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppGoods/user_barcode_upload", params);
    }

    /**
     * The fee id goes out under the key feeid here, while costDelete and costEdit send it as
     * fee_id; keep each key as written for its endpoint.
     */
    public static String costItemQuery(Context context, String userid, int feeid, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "feeid", String.valueOf(feeid), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppFee/fee_find", params);
    }

    /**
     * start_time and end_time are optional, so empty bounds simply drop out of the body. The paged
     * URL is written out in full rather than appended, but yields the same "/p/N" form as the
     * other list calls.
     */
    public static String costQuery(Context context, String userid, String start_time, String end_time, int p, int page_size, String shop_id)
            throws Exception {
        String urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppFee/query";
        if (p > 0) {
            urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppFee/query/p/" + p;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "start_time", start_time, false);
        putParams(params, "end_time", end_time, false);
        putParams(params, "shop_id", shop_id, true);
        if (page_size > 0) {
            putParams(params, "page_size", String.valueOf(page_size), false);
        }
        return HttpUtil.postUrl(context, urlString, params);
    }

    /**
     * The int fee id is converted with String.valueOf, so an id of 0 is still sent rather than
     * rejected.
     */
    public static String costDelete(Context context, String userid, int feeid, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "fee_id", String.valueOf(feeid), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppFee/delete", params);
    }

    /**
     * Carries the same fields as costAdd plus fee_id at the front; type and price are required,
     * while pay_time, remark and fj_id may be left out.
     */
    public static String costEdit(Context context, int fee_id, String userid, int type, String price, String pay_time, String remark, String fj_id,
            String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "fee_id", String.valueOf(fee_id), true);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "type", String.valueOf(type), true);
        putParams(params, "price", price, true);
        putParams(params, "pay_time", pay_time, false);
        putParams(params, "remark", remark, false);
        putParams(params, "fj_id", fj_id, false);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppFee/edit", params);
    }

    /**
     * Required fields are checked in the order userid, shop_id, type, price, so the first empty
     * one decides the failure; type can never fail because it is an int.
     */
    public static String costAdd(Context context, String userid, int type, String price, String pay_time, String remark, String fj_id, String shop_id)
            throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();

        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "type", String.valueOf(type), true);
        putParams(params, "price", price, true);
        putParams(params, "pay_time", pay_time, false);
        putParams(params, "remark", remark, false);
        putParams(params, "fj_id", fj_id, false);

        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppFee/add", params);
    }

    /**
     * All four strings are required; mny is passed through as the caller formatted it, unlike
     * toCash, which converts a double itself.
     */
    public static String salePayAdd(Context context, String userid, String saleid, String mny, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "saleid", saleid, true);
        putParams(params, "mny", mny, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/sales_pay", params);
    }

    /**
     * Posts an empty map, so there is no validation and the call depends only on postUrl.
     */
    public static String queryBank(Context context) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/bank_query", params);
    }

    /**
     * Both ids are required; no bank-card id is sent, so the query is scoped by user and shop
     * only.
     */
    public static String queryUserBankInfo(Context context, String userid, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/bankcard_query", params);
    }

    /**
     * The parameters come in as shop_id then saleId, while the body lists saleid first; both are
     * required.
     */
    public static String queryGoodsPayCode(Context context, String shop_id, String saleId) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "saleid", saleId, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/pre_pay", params);
    }

    /**
     * type is a String here and required, so an empty type throws instead of being left out.
     */
    public static String queryProfit(Context context, String userid, String type, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "type", type, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/my_profit", params);
    }

    /**
     * Mirrors salePayAdd for purchases, with purchaseid in place of saleid and the same four
     * required fields.
     */
    public static String purchasePayAdd(Context context, String userid, String purchaseid, String mny, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "purchaseid", purchaseid, true);
        putParams(params, "mny", mny, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPurchase/purchase_pay", params);
    }

    /**
     * The user id is read from SharedPreferencesManager rather than taken as an argument, so
     * without a stored id the required check throws. Whether fBankInfo carries an id decides the
     * endpoint, and that id also travels as bank_id.
     */
    public static String AddUserBank(Context context, UserBankInfo fBankInfo, String shop_id) throws Exception {
        String addUrl = null;
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", SharedPreferencesManager.getInstance(context).getUserId(), true);
        putParams(params, "name", fBankInfo.getName(), true);
        putParams(params, "bankname", fBankInfo.getBankName(), true);
        putParams(params, "bank", fBankInfo.getBank(), true);
        putParams(params, "mobile", fBankInfo.getMobile(), false);
        putParams(params, "idcard", fBankInfo.getIdcard(), false);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "bank_id", fBankInfo.getId(), false);
        // This branch runs only after all required fields have passed. With getId() empty, bank_id
        // was skipped above and the bind endpoint is used; otherwise bank_id is in the body and
        // the edit endpoint receives it.
        if (Util.isEmpty(fBankInfo.getId())) {
            addUrl = "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/bankcard_bd";
        } else {
            addUrl = "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/bankcard_edit";
        }
        return HttpUtil.postUrl(context, addUrl, params);
    }

    /**
     * Only the service code is sent; no user or shop id is attached in this method.
     */
    public static String service_pay(Context context, String service_code) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "service_code", service_code, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/service_pay", params);
    }

    /**
     * account_delete and account_update identify the sub-account only by empower_id; neither adds
     * userid or shop_id.
     */
    public static String account_delete(Context context, String empower_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "empower_id", empower_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/account_delete", params);
    }

    public static String account_update(Context context, String username, String empower_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "username", username, true);
        putParams(params, "empower_id", empower_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/account_update", params);
    }

    /**
     * type goes out as text via String.valueOf, so every value, 0 and negatives included, is sent.
     */
    public static String account_empower(Context context, String userid, String empower_id, int type) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "empower_id", empower_id, true);
        putParams(params, "type", String.valueOf(type), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/account_empower", params);
    }

    /**
     * Unlike the other list calls, paging here travels in the body. p and page_size are always
     * added, even when 0 or negative, because String.valueOf never produces an empty string and
     * the false flag only matters for empty values.
     */
    public static String account_manage(Context context, String userid, String shop_id, int p, int page_size) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "p", String.valueOf(p), false);
        putParams(params, "page_size", String.valueOf(page_size), false);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/account_manage", params);
    }

    /**
     * account_renew, account_add and sub_shop_renew share userid, service_id and pay_type; renew
     * targets an empower_id, while the other two target a shop_id.
     */
    public static String account_renew(Context context, String userid, String empower_id, String service_id, int pay_type) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "empower_id", empower_id, true);
        putParams(params, "service_id", service_id, true);
        putParams(params, "pay_type", String.valueOf(pay_type), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/account_renew", params);
    }

    public static String account_add(Context context, String userid, String shop_id, String service_id, int pay_type) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "service_id", service_id, true);
        putParams(params, "pay_type", String.valueOf(pay_type), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/account_add", params);
    }

    public static String sub_shop_renew(Context context, String userid, String shop_id, String service_id, int pay_type) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "service_id", service_id, true);
        putParams(params, "pay_type", String.valueOf(pay_type), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/sub_shop_renew", params);
    }

    /**
     * Sends no shop_id, unlike sub_shop_renew; the other three fields and their rules match it.
     */
    public static String sub_shop_add(Context context, String userid, String service_id, int pay_type) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "service_id", service_id, true);
        putParams(params, "pay_type", String.valueOf(pay_type), true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/sub_shop_add", params);
    }

    /**
     * shop_id and empower_id are optional, so either may be absent from the body. channel_id uses
     * -1 as its "leave out" marker: any other value, 0 included, is sent, while -1 omits the key.
     */
    public static String get_params(Context context, String userid, String get_type, String add_type, String shop_id, String empower_id,
            int channel_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "get_type", get_type, true);
        putParams(params, "add_type", add_type, true);
        putParams(params, "shop_id", shop_id, false);
        putParams(params, "empower_id", empower_id, false);
        if (channel_id != -1) {
            putParams(params, "channel_id", channel_id + "", false);
        }
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/get_params", params);
    }

    /**
     * userid is the only value sent and is required.
     */
    public static String shop_manage(Context context, String userid) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/shop_manage", params);
    }

    /**
     * All four shop fields are optional, so an edit can send only the values it has; jd and wd are
     * sent as given strings, with no numeric check here.
     */
    public static String changeShopInfor(Context context, String shopname, String jd, String wd, String shopaddress, String userid, String shop_id)
            throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "shopname", shopname, false);
        putParams(params, "jd", jd, false);
        putParams(params, "wd", wd, false);
        putParams(params, "shopaddress", shopaddress, false);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppShop/edit", params);
    }

    /**
     * The customer fields are all optional, so a record can be posted with only userid and shop_id
     * in the body.
     */
    public static String addClien(Context context, String name, String phone, String address, String memo, String userid, String shop_id)
            throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "name", name, false);
        putParams(params, "phone", phone, false);
        putParams(params, "address", address, false);
        putParams(params, "memo", memo, false);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppCustomer/add", params);
    }

    /**
     * customerid is required here, unlike queryClien, where it is only an optional filter.
     */
    public static String editClien(Context context, String name, String phone, String address, String memo, String customerid, String userid, String shop_id)
            throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "name", name, false);
        putParams(params, "phone", phone, false);
        putParams(params, "address", address, false);
        putParams(params, "memo", memo, false);
        putParams(params, "customerid", customerid, true);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppCustomer/edit", params);
    }

    /**
     * All three ids are required; an empty customerid throws before the request.
     */
    public static String deleteClien(Context context, String customerid, String userid, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "customerid", customerid, true);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppCustomer/delete", params);
    }

    /**
     * Every field except userid and shop_id is optional; empty ones drop out of the body rather
     * than being sent blank.
     */
    public static String queryClien(Context context, String name, String phone, String address, String memo, String userid, String customerid,
            String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "name", name, false);
        putParams(params, "phone", phone, false);
        putParams(params, "address", address, false);
        putParams(params, "memo", memo, false);
        putParams(params, "customerid", customerid, false);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppCustomer/query", params);
    }

    /**
     * holedel and purchaseid are required, and holedel is passed through as given. detailid may be
     * omitted, in which case the body carries no detail line id at all.
     */
    public static String deletePurchase(Context context, String holedel, String purchaseid, String detailid, String userid, String shop_id)
            throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "holedel", holedel, true);
        putParams(params, "purchaseid", purchaseid, true);
        putParams(params, "detailid", detailid, false);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPurchase/delete", params);
    }

    /**
     * Same fields and rules as deletePurchase, keyed by saleid and posted to the sale delete
     * endpoint.
     */
    public static String deleteSale(Context context, String holedel, String saleid, String detailid, String userid, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "holedel", holedel, true);
        putParams(params, "saleid", saleid, true);
        putParams(params, "detailid", detailid, false);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppSale/delete", params);
    }

    /**
     * Paging follows the "/p/N" path rule and page_size the positive-only rule; goodsname is an
     * optional filter.
     */
    public static String queryStore(Context context, String goodsname, String userid, int p, int page_size, int gt_zero, String shop_id) throws Exception {
        String urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppStore/query";
        if (p > 0) {
            urlString = "http://www.shop-server.example/wsc/index.php/Vdj/AppStore/query/p/" + p;
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "goodsname", goodsname, false);
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        if (page_size > 0) {
            putParams(params, "page_size", String.valueOf(page_size), false);
        }
        // gt_zero is sent only when it equals exactly 1; 0, 2 or any other value omits the key.
        if (gt_zero == 1) {
            putParams(params, "gt_zero", String.valueOf(gt_zero), false);
        }
        return HttpUtil.postUrl(context, urlString, params);
    }

    /**
     * stockNumStr goes out as nnum and stockPrice as inprice; both are optional, so either one can
     * be sent without the other.
     */
    public static String EditStock(Context context, String userid, String stockNumStr, String stockPrice, String goodsid, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "goodsid", goodsid, true);
        putParams(params, "nnum", stockNumStr, false);
        putParams(params, "inprice", stockPrice, false);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppStore/edit", params);
    }

    /**
     * Only userid and shop_id are required; barcode, goodsname and goodsid are optional, and any
     * mix of them may be sent.
     */
    public static String queryGoods(Context context, String userid, String barCode, String shop_id, String goodsname, String goodsid) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "barcode", barCode, false);
        putParams(params, "goodsname", goodsname, false);
        putParams(params, "goodsid", goodsid, false);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppGoods/query", params);
    }

    /**
     * The barcode travels under the key ncode here, not barcode as in queryGoods, and it is
     * required; is_sale is optional.
     */
    public static String queryBarCode(Context context, String userid, String barCode, String shop_id, String is_sale) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "ncode", barCode, true);
        putParams(params, "is_sale", is_sale, false);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppGoods/query_barcode", params);
    }

    /**
     * Both ids are required; no amount or password is involved in this query.
     */
    public static String queryToCashInfo(Context context, String userid, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPackage/query", params);
    }

    /**
     * Most identity fields are optional, but pwd is required and is sent twice, as pwd and
     * conf_pwd, so both keys always carry identical text. openId goes out under the lowercase key
     * openid, and mcode is added after the password pair.
     */
    public static String binding(Context context, String userid, String bdType, String unionid, String qqid, String weiboid, String nickname,
            String headimgurl, String phone, String mcode, String openId, String pwd, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "bdType", bdType, true);
        putParams(params, "unionid", unionid, false);
        putParams(params, "qqid", qqid, false);
        putParams(params, "weiboid", weiboid, false);
        putParams(params, "nickname", nickname, false);
        putParams(params, "headimgurl", headimgurl, false);
        putParams(params, "phone", phone, false);
        putParams(params, "openid", openId, false);
        putParams(params, "pwd", pwd, true);
        putParams(params, "conf_pwd", pwd, true);
        putParams(params, "mcode", mcode, false);
        putParams(params, "shop_id", shop_id, true);
        return HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppUser/bangding", params);
    }

    /**
     * limit is a required String and rankingType goes out under the key type. timeType is never
     * sent; it only reaches the local HttpResult.queryRankingResult call below.
     */
    public static String queryRankingPurchase(Context context, String userid, String limit, int rankingType, int timeType, String start_time,
            String end_time, String shop_id) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        putParams(params, "userid", userid, true);
        putParams(params, "shop_id", shop_id, true);
        putParams(params, "limit", limit, true);
        putParams(params, "type", String.valueOf(rankingType), true);
        putParams(params, "start_time", start_time, false);
        putParams(params, "end_time", end_time, false);
        String result = HttpUtil.postUrl(context, "http://www.shop-server.example/wsc/index.php/Vdj/AppPurchase/stock", params);
        // The null check keeps a null response away from queryRankingResult; a null from postUrl
        // is still returned to the caller as is.
        if (result != null) {
            // Any result of this call is discarded here, and the caller receives the unmodified
            // response string.
            HttpResult.queryRankingResult(limit, result, rankingType, timeType);
        }
        return result;
    }

    // Adds non-empty values only; an empty required value aborts the request.
    private static void putParams(Map<String, String> params, String key, String obj, boolean must) throws Exception {
        // Emptiness is decided by Util.isEmpty, so whatever it treats as empty counts as missing;
        // int arguments converted with String.valueOf never reach this branch.
        if (Util.isEmpty(obj)) {
            if (must) {
                // Throwing a plain Exception stops the calling method before HttpUtil.postUrl, so
                // an incomplete request is never posted. Keys already put are discarded along with
                // the map.
                throw new Exception("请求失败，信息不完整");
            }
        } else {
            // put would replace an earlier value under the same key; no method in this class adds
            // a key twice, so every value reaches the map.
            params.put(key, obj);
        }
    }
}
