/*
 * Builds JSON request bodies for sale and purchase bills and parses server JSON replies into
 * beans, singleton holders, shared preferences and broadcasts. Each builder takes either Detail
 * beans or string maps and returns null for a null or empty list; otherwise it returns a bill
 * header plus a "data" array with one object per line item. Each parser first reads the int
 * "status" and acts only when it equals 1. JSONException is caught and printed in every method, so
 * callers get an empty or partial list, null, a boolean flag, or unchanged shared state instead of
 * an exception. The ranking parsers filter rows and store them in the holder chosen by their type
 * and time arguments.
 */
package com.zenveria.android.vdj.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.beans.Article;
import com.zenveria.android.vdj.beans.ClientInfor;
import com.zenveria.android.vdj.beans.DebtRanking;
import com.zenveria.android.vdj.beans.DebtTopfiveOweMe;
import com.zenveria.android.vdj.beans.DebtTopfiveOweOthers;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.MyPackage;
import com.zenveria.android.vdj.beans.ProfitRanking;
import com.zenveria.android.vdj.beans.ProfitTopfiveDay;
import com.zenveria.android.vdj.beans.ProfitTopfiveMonth;
import com.zenveria.android.vdj.beans.ProfitTopfiveWeek;
import com.zenveria.android.vdj.beans.ProfitTopfiveYear;
import com.zenveria.android.vdj.beans.PurchaseRanking;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutDay;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutMonth;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutWeek;
import com.zenveria.android.vdj.beans.PurchaseTopfiveOutYear;
import com.zenveria.android.vdj.beans.PurchaseTopfiveStockDay;
import com.zenveria.android.vdj.beans.PurchaseTopthreeIn;
import com.zenveria.android.vdj.beans.PurchaseTopthreeOut;
import com.zenveria.android.vdj.beans.PurchaseTopthreeStock;
import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.data.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields. All shared state it touches lives in VdjApplication,
 * SharedPreferencesManager and the bean singletons it writes to.
 */
public class HttpResult {

    /**
     * Builds the body for editing an existing sale. The header carries sale_id and shop_id, and
     * each item carries detailid so the server can match lines that already exist. The item price
     * keys come from Detail like this: goodsprice from getOprice and inprice from getNprice.
     */
    public static JSONObject toAditSaleJSON(String userid, String customerid, List<Detail> listDetails,
                                            String discount, String remark, String sale_id, String shop_id) {
        JSONObject param = null;
        // A null or empty list gives null rather than an empty bill, so callers must check for
        // null before sending.
        if (listDetails == null || listDetails.size() < 1) {
            return param;
        } else {
            // param is created only after the list check, so the null result above never reaches
            // the try block.
            param = new JSONObject();
        }

        try {
            param.put("billType", "SALE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            param.put("remark", remark);
            param.put("discount", discount);
            param.put("sale_id", sale_id);
            param.put("shop_id", shop_id);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listDetails.size(); i++) {
                Detail detail = listDetails.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsname", detail.getGoodsname());
                jsonObject.put("goodsprice", detail.getOprice());
                jsonObject.put("inprice", detail.getNprice());
                jsonObject.put("nnum", detail.getNumber());
                jsonObject.put("barcode", detail.getBarcode());
                jsonObject.put("detailid", detail.getDetailid());
                jsonObject.put("trade_price", detail.getTrade_price());
                // The four image fields and their four sign fields are copied one for one. With
                // Android's org.json, putting a null value removes the key, so an unset image is
                // left out instead of being sent as null.
                jsonObject.put("img0", detail.getImg0());
                jsonObject.put("img1", detail.getImg1());
                jsonObject.put("img2", detail.getImg2());
                jsonObject.put("img3", detail.getImg3());
                jsonObject.put("img0_sign", detail.getImg0_sign());
                jsonObject.put("img1_sign", detail.getImg1_sign());
                jsonObject.put("img2_sign", detail.getImg2_sign());
                jsonObject.put("img3_sign", detail.getImg3_sign());
                jsonObject.put("label_id", detail.getGoods_label());
                // String.valueOf makes source go out as text whatever type getSource returns, so a
                // value of 2 is sent as "2".
                jsonObject.put("source", String.valueOf(detail.getSource()));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Same sale-edit header as toAditSaleJSON but without shop_id, built from string maps. Each
     * map must use the keys goodsname, goodsprice, nprice, nnum, barcode and detailid; here the
     * cost key is "nprice", not "inprice".
     */
    public static JSONObject filledAditSaleJSON(String userid, String customerid, List<Map<String, String>> listMaps,
                                                String discount, String remark, String sale_id) {
        JSONObject param = null;
        if (listMaps == null || listMaps.size() < 1) {
            return param;
        } else {
            param = new JSONObject();
        }
        try {
            param.put("billType", "SALE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            param.put("remark", remark);
            param.put("discount", discount);
            param.put("sale_id", sale_id);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listMaps.size(); i++) {
                Map<String, String> map = listMaps.get(i);
                JSONObject jsonObject = new JSONObject();
                // map.get returns null for a missing key, and that key is then dropped from the
                // item instead of failing the build.
                jsonObject.put("goodsname", map.get("goodsname"));
                jsonObject.put("goodsprice", map.get("goodsprice"));
                jsonObject.put("nprice", map.get("nprice"));
                jsonObject.put("nnum", map.get("nnum"));
                jsonObject.put("barcode", map.get("barcode"));
                jsonObject.put("detailid", map.get("detailid"));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Purchase counterpart of toAditSaleJSON. billType is PURCHASE, and the item fields are the
     * same Detail fields under the same keys.
     */
    public static JSONObject toAditPurchaseJSON(String userid, String customerid, List<Detail> listDetails,
                                                String discount, String remark, String sale_id, String shop_id) {
        JSONObject param = null;
        if (listDetails == null || listDetails.size() < 1) {
            return param;
        } else {
            param = new JSONObject();
        }

        try {
            param.put("billType", "PURCHASE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            param.put("remark", remark);
            param.put("discount", discount);
            // The sale_id argument is sent under the key "purchase_id", which is the name this
            // bill type uses for the id of the bill being edited.
            param.put("purchase_id", sale_id);
            param.put("shop_id", shop_id);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listDetails.size(); i++) {
                Detail detail = listDetails.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsname", detail.getGoodsname());
                jsonObject.put("inprice", detail.getNprice());
                jsonObject.put("goodsprice", detail.getOprice());
                jsonObject.put("nnum", detail.getNumber());
                jsonObject.put("barcode", detail.getBarcode());
                jsonObject.put("detailid", detail.getDetailid());
                jsonObject.put("trade_price", detail.getTrade_price());
                jsonObject.put("img0", detail.getImg0());
                jsonObject.put("img1", detail.getImg1());
                jsonObject.put("img2", detail.getImg2());
                jsonObject.put("img3", detail.getImg3());
                jsonObject.put("img0_sign", detail.getImg0_sign());
                jsonObject.put("img1_sign", detail.getImg1_sign());
                jsonObject.put("img2_sign", detail.getImg2_sign());
                jsonObject.put("img3_sign", detail.getImg3_sign());
                jsonObject.put("label_id", detail.getGoods_label());
                jsonObject.put("source", String.valueOf(detail.getSource()));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Minimal purchase-edit body from string maps. The header has only billType, userid and
     * customerid, with no remark, discount, bill id or shop id. Each item takes goodsname,
     * inprice, nnum, barcode and detailid from its map.
     */
    public static JSONObject filledAditPurchaseJSON(String userid, String customerid, List<Map<String, String>> listMaps) {
        JSONObject param = null;
        if (listMaps == null || listMaps.size() < 1) {
            return param;
        } else {
            param = new JSONObject();
        }

        try {
            param.put("billType", "PURCHASE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listMaps.size(); i++) {
                Map<String, String> map = listMaps.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsname", map.get("goodsname"));
                jsonObject.put("inprice", map.get("inprice"));
                jsonObject.put("nnum", map.get("nnum"));
                jsonObject.put("barcode", map.get("barcode"));
                jsonObject.put("detailid", map.get("detailid"));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Body for a new sale. It matches toAditSaleJSON except that there is no sale_id in the header
     * and no detailid per item, because no lines exist yet. The shopid argument is written as
     * "shop_id".
     */
    public static JSONObject toAddSaleJSON(String userid, String customerid, List<Detail> listDetails, String discount, String remark , String shopid) {
        JSONObject param = null;
        if (listDetails == null || listDetails.size() < 1) {
            return param;
        } else {
            param = new JSONObject();
        }

        try {
            param.put("billType", "SALE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            param.put("remark", remark);
            param.put("discount", discount);
            param.put("shop_id", shopid);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listDetails.size(); i++) {
                Detail detail = listDetails.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsname", detail.getGoodsname());
                jsonObject.put("inprice", detail.getNprice());
                jsonObject.put("goodsprice", detail.getOprice());
                jsonObject.put("nnum", detail.getNumber());
                jsonObject.put("barcode", detail.getBarcode());
                jsonObject.put("trade_price", detail.getTrade_price());
                jsonObject.put("img0", detail.getImg0());
                jsonObject.put("img1", detail.getImg1());
                jsonObject.put("img2", detail.getImg2());
                jsonObject.put("img3", detail.getImg3());
                jsonObject.put("img0_sign", detail.getImg0_sign());
                jsonObject.put("img1_sign", detail.getImg1_sign());
                jsonObject.put("img2_sign", detail.getImg2_sign());
                jsonObject.put("img3_sign", detail.getImg3_sign());
                jsonObject.put("label_id", detail.getGoods_label());
                jsonObject.put("source", String.valueOf(detail.getSource()));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * New-sale body from string maps. It has remark and discount but no shop_id. Items read
     * nprice, goodsprice, nnum and barcode, and there is no detailid.
     */
    public static JSONObject filledAddSaleJSON(String userid, String customerid, List<Map<String, String>> listMaps, String discount, String remark) {
        JSONObject param = null;
        if (listMaps == null || listMaps.size() < 1) {
            return param;
        } else {
            param = new JSONObject();
        }
        try {
            param.put("billType", "SALE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            param.put("remark", remark);
            param.put("discount", discount);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listMaps.size(); i++) {
                Map<String, String> map = listMaps.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsname", map.get("goodsname"));
                jsonObject.put("nprice", map.get("nprice"));
                jsonObject.put("goodsprice", map.get("goodsprice"));
                jsonObject.put("nnum", map.get("nnum"));
                jsonObject.put("barcode", map.get("barcode"));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * New-purchase body. It differs from toAddSaleJSON only in billType PURCHASE and in the order
     * the two price keys are put, which does not affect the JSON content.
     */
    public static JSONObject toAddPurchaseJSON(String userid, String customerid, List<Detail> listDetails, String discount, String remark, String shop_id) {
        JSONObject param = null;
        if (listDetails == null || listDetails.size() < 1) {
            return param;
        } else {
            param = new JSONObject();
        }

        try {
            param.put("billType", "PURCHASE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            param.put("remark", remark);
            param.put("discount", discount);
            param.put("shop_id", shop_id);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listDetails.size(); i++) {
                Detail detail = listDetails.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsname", detail.getGoodsname());
                jsonObject.put("goodsprice", detail.getOprice());
                jsonObject.put("inprice", detail.getNprice());
                jsonObject.put("nnum", detail.getNumber());
                jsonObject.put("barcode", detail.getBarcode());
                jsonObject.put("trade_price", detail.getTrade_price());
                jsonObject.put("img0", detail.getImg0());
                jsonObject.put("img1", detail.getImg1());
                jsonObject.put("img2", detail.getImg2());
                jsonObject.put("img3", detail.getImg3());
                jsonObject.put("img0_sign", detail.getImg0_sign());
                jsonObject.put("img1_sign", detail.getImg1_sign());
                jsonObject.put("img2_sign", detail.getImg2_sign());
                jsonObject.put("img3_sign", detail.getImg3_sign());
                jsonObject.put("label_id", detail.getGoods_label());
                jsonObject.put("source", String.valueOf(detail.getSource()));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Minimal new-purchase body from string maps. The header has only billType, userid and
     * customerid, and each item has goodsname, inprice, nnum and barcode.
     */
    public static JSONObject filledAddPurchaseJSON(String userid, String customerid, List<Map<String, String>> listMaps) {
        JSONObject param = null;
        if (listMaps == null || listMaps.size() < 1) {
            return param;
        } else {
            param = new JSONObject();
        }

        try {
            param.put("billType", "PURCHASE");
            param.put("userid", userid);
            param.put("customerid", customerid);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listMaps.size(); i++) {
                Map<String, String> map = listMaps.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodsname", map.get("goodsname"));
                jsonObject.put("inprice", map.get("inprice"));
                jsonObject.put("nnum", map.get("nnum"));
                jsonObject.put("barcode", map.get("barcode"));
                jsonArray.put(jsonObject);
            }
            param.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Parses a client list reply. The list returned is never null. It is empty when status is not
     * 1, and on a JSON error it holds only the clients read before the failing record.
     */
    public static List<ClientInfor> ClienResult(String result) {

        // The list is created before parsing so that every exit path returns a usable object.
        List<ClientInfor> list = new ArrayList<ClientInfor>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status =jsonObject.getInt("status");
            if (status == 1) {
                JSONArray arr = jsonObject.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    // jsonObject is reused for each array element. The outer reply is no longer
                    // needed once "data" has been taken from it.
                    jsonObject = arr.getJSONObject(i);
                    ClientInfor clien = new ClientInfor();
                    // getString throws when a key is missing, so one record without "memo", for
                    // example, ends the loop and drops that record and all later ones.
                    clien.setName(jsonObject.getString("name"));
                    clien.setPhone(jsonObject.getString("phone"));
                    clien.setAddress(jsonObject.getString("address"));
                    clien.setMemo(jsonObject.getString("memo"));
                    // The record's "id" is stored through setUserid.
                    clien.setUserid(jsonObject.getString("id"));
                    list.add(clien);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Turns a binding reply into an app-wide broadcast sent through the VdjApplication instance. A
     * parse failure sends no broadcast at all, so listeners waiting for either action then hear
     * nothing.
     */
    public static void bindingResult(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                VdjApplication.getInstance().sendBroadcast(new Intent("com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_SUCCEED"));
            } else {
                // On failure the server's "data" text is attached under the extra "data". If that
                // key is missing, getString throws before the broadcast is sent.
                Intent intent = new Intent("com.zenveria.android.vdj.Broadcast.ACTION_WX_BINDING_FAIL");
                intent.putExtra("data", jsonObject.getString("data"));
                VdjApplication.getInstance().sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a login reply. On status 1 it saves ids and the shop name in
     * SharedPreferencesManager, fills the UserInfor singleton, and for third-party logins updates
     * loginWay and broadcasts. On any other status nothing is changed.
     */
    public static void LoginResult(String result, String loginType, Activity activity) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            mLog.d("Http", "result:" + jsonObject.toString());
            int status = jsonObject.getInt("status");
            if (status == 1) {
                JSONObject jsonObject1 = null;
                // Any shop_status other than "1" marks loginWay as 1 and clears the current shop
                // id and name. getString returns a numeric 1 as the text "1", so both forms count
                // as active.
                String shopStatus = jsonObject.getString("shop_status");
                if (!shopStatus.equals("1")) {
                    VdjApplication.loginWay = 1;
                    SharedPreferencesManager.getInstance(activity).setShopIdNow(null);
                    SharedPreferencesManager.getInstance(activity).setShopNameNow(null);
                }
                // Preferences are written before UserInfor is filled. A missing key part way
                // through therefore leaves some values saved and others stale.
                jsonObject1 = jsonObject.getJSONObject("data");
                SharedPreferencesManager.getInstance(activity).setUserId(jsonObject1.getString("id"));
                SharedPreferencesManager.getInstance(activity).setShopId(jsonObject1.getString("shop_id"));
                SharedPreferencesManager.getInstance(activity).setShopNameUser(jsonObject1.getString("shopname"));

                UserInfor userInfor = UserInfor.getInstance();
                userInfor.setNickname(jsonObject1.getString("nickname"));
                userInfor.setHeadimgurl(jsonObject1.getString("headimgurl"));
                userInfor.setUnionid(jsonObject1.getString("unionid"));
                userInfor.setLast_login_time(jsonObject1.getString("last_login_time"));
                userInfor.setReg_time(jsonObject1.getString("reg_time"));
                userInfor.setUsername(jsonObject1.getString("username"));
                userInfor.setOpenid(jsonObject1.getString("openid"));
                userInfor.setPhone(jsonObject1.getString("phone"));
                userInfor.setQqid(jsonObject1.getString("qqid"));
                userInfor.setWeiboid(jsonObject1.getString("weiboid"));

                // loginType must not be null; only JSONException is caught here. When it is "3",
                // loginWay becomes 3, which overrides the 1 set above for an inactive shop.
                if (loginType.equals("3")) {
                    VdjApplication.loginWay = 3;
                    VdjApplication.getInstance().sendBroadcast(new Intent("com.zenveria.android.vdj.Broadcast.ACTION_THIRDPARTY_LOGIN_SUCCEED"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Returns true when the response could not be parsed or carried no data.
    public static boolean queryRankingResult(String rank, String result, int rankingType, int timeType) {
        // xStatus stays false for both success and status other than 1, so only an empty data
        // array or a JSON error yields true.
        boolean xStatus = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            mLog.d("Http", "rankingType:" + rankingType);
            mLog.d("Http", "timeType:" + timeType);
            mLog.d("Http", jsonObject.toString());
            int status = jsonObject.getInt("status");
            if (status == 1) {
                // The total "ncount" is copied into every entry's sum, so each row can show its
                // share against the same total.
                String ncount = jsonObject.getString("ncount");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() < 1) {
                    // xStatus is still false here, so this returns true, and none of the holders
                    // is touched; they keep their earlier lists.
                    return !xStatus;
                }
                List<PurchaseRanking> list = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    PurchaseRanking purchaseRanking = new PurchaseRanking();
                    purchaseRanking.setGoodsname(jsonObject1.getString("goodsname"));
                    purchaseRanking.setG_money(jsonObject1.getString("g_money"));
                    purchaseRanking.setG_num(jsonObject1.getString("g_num"));
                    purchaseRanking.setProportion(jsonObject1.getString("proportion"));
                    mLog.d("Http", "proportion:" + jsonObject1.getString("proportion"));
                    purchaseRanking.setSum(ncount);
                    // Only rank "1" replies have barcode and goodsprice read from them. For other
                    // ranks those fields stay unset.
                    if ("1".equals(rank)) {
                        purchaseRanking.setCode(jsonObject1.getString("barcode"));
                        purchaseRanking.setPrice(jsonObject1.getString("goodsprice"));
                    }
                    // Rows whose getProportionDecimals value parses to 0.1 or less are dropped. A
                    // non-numeric value throws NumberFormatException, which is not caught here.
                    if(Float.parseFloat(purchaseRanking.getProportionDecimals()) > 0.1){
                        list.add(purchaseRanking);
                    }
                }
                // Routes the filtered list by rankingType, then rank, then timeType. rankingType 1
                // uses the stock holders and ignores timeType. 2 uses the In holders and 3 the Out
                // holders. Any combination not listed, such as rank "5" with timeType 4, stores
                // nothing and the list is discarded.
                if (1 == rankingType) {
                    if ("3".equals(rank)) {
                        PurchaseTopthreeStock.getInstance().setStockTopthreeList(list);
                    } else if ("5".equals(rank)) {
                        PurchaseTopfiveStockDay.getInstance().setStockRankingList(list);
                    }
                } else if (2 == rankingType) {
                    if ("3".equals(rank)) {
                        PurchaseTopthreeIn.getInstance().setInTopthreeList(list);
                    } else if ("5".equals(rank)) {
                        switch (timeType) {
                            case 1:
                                PurchaseTopfiveInDay.getInstance().setInRankingList(list);
                                break;
                            case 2:
                                PurchaseTopfiveInWeek.getInstance().setInRankingList(list);
                                break;
                            case 3:
                                PurchaseTopfiveInMonth.getInstance().setInRankingList(list);
                                break;
                            case 5:
                                PurchaseTopfiveInYear.getInstance().setInRankingList(list);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (3 == rankingType) {
                    // Ranks "1" and "3" for rankingType 3 both fill the same PurchaseTopthreeOut
                    // list.
                    if ("1".equals(rank)) {
                        PurchaseTopthreeOut.getInstance().setOutTopthreeList(list);
                    } else if ("3".equals(rank)) {
                        PurchaseTopthreeOut.getInstance().setOutTopthreeList(list);
                    } else if ("5".equals(rank)) {
                        switch (timeType) {
                            case 1:
                                PurchaseTopfiveOutDay.getInstance().setOutRankingList(list);
                                break;
                            case 2:
                                PurchaseTopfiveOutWeek.getInstance().setOutRankingList(list);
                                break;
                            case 3:
                                PurchaseTopfiveOutMonth.getInstance().setOutRankingList(list);
                                break;
                            case 5:
                                PurchaseTopfiveOutYear.getInstance().setOutRankingList(list);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Reached after success and also when status is not 1, so the caller cannot tell these
            // two apart.
            xStatus = false;
        } catch (JSONException e) {
            e.printStackTrace();
            xStatus = true;
        }
        return xStatus;
    }

    /**
     * Parses the debt ranking into one of two holders and stores "all_amount" alongside it. It
     * returns true only on a JSON error; status other than 1 and an empty list both return false.
     */
    public static boolean queryRankingDebtResult(String result, int debtType) {
        boolean xStatus = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            mLog.d("Http", "result:" + jsonObject.toString());
            int status = jsonObject.getInt("status");

            if (status == 1) {
                String all_amount = jsonObject.getString("all_amount");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<DebtRanking> list = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    DebtRanking debtRanking = new DebtRanking();
                    // The fraction is scaled to a percent and cut, not rounded, to one decimal
                    // place. For example 0.12345 becomes 12.345 and then "12.3", and 0.125 becomes
                    // "12.5".
                    String proportion = String.valueOf(jsonObject1.getDouble("proportion") * 100.0d);
                    // keep one digit after the decimal point
                    if (proportion.contains(".")) {
                        proportion = proportion.substring(0, proportion.indexOf(".") + 2);
                    }
                    // The cut-off is in percent units here, so rows of 0.1% or less are dropped,
                    // while the id, amount and name are read only for rows that are kept.
                    if(Float.parseFloat(proportion) > 0.1){
                        debtRanking.setId(jsonObject1.getString("id"));
                        debtRanking.setAmount(jsonObject1.getString("amount"));
                        debtRanking.setName(jsonObject1.getString("c_name"));
                        debtRanking.setProportion(proportion);
                        list.add(debtRanking);
                    }
                    mLog.d("Http", "proportion:" + proportion);
                }
                // debtType 0 fills DebtTopfiveOweOthers and 1 fills DebtTopfiveOweMe. Case 1 falls
                // into default, which only breaks, and any other value discards the list.
                switch (debtType) {
                    case 0:
                        DebtTopfiveOweOthers.getInstance().setInRankingList(list);
                        DebtTopfiveOweOthers.getInstance().setAllProfit(all_amount);
                        break;
                    case 1:
                        DebtTopfiveOweMe.getInstance().setInRankingList(list);
                        DebtTopfiveOweMe.getInstance().setAllProfit(all_amount);
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            xStatus = true;
            e.printStackTrace();
        }
        return xStatus;
    }

    /**
     * Parses the profit ranking for one period and stores "all_profit" with it. It returns true on
     * a JSON error, an empty data array or a null total, and false otherwise, including when
     * status is not 1.
     */
    public static boolean queryRankingProfitResult(String result, int timeType) {
        boolean xStatus = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");

            if (status == 1) {
                String all_profit = jsonObject.getString("all_profit");
                mLog.d("Http", "result:" + jsonObject);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray.length() < 1) {
                    return true;
                }
                // A JSON null read through getString comes back as the text "null", which this
                // check catches. In that case the holders keep their previous contents.
                if (all_profit == null || "null".equals(all_profit)) {
                    return true;
                }
                List<ProfitRanking> list = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    ProfitRanking profitRanking = new ProfitRanking();
                    String profit = jsonObject1.getString("profit");
                    String proportion = jsonObject1.getString("proportion");
                    // proportion is compared as a raw double, so "0.0005" is dropped and "0.002"
                    // is kept. Text that is not a number throws NumberFormatException, which is
                    // not caught.
                    if(Double.parseDouble(proportion) > 0.001){
                        profitRanking.setGoodsname(jsonObject1.getString("goodsname"));

                        profitRanking.setMoneyP(jsonObject1.getString("p_mny"));
                        profitRanking.setMoneyS(jsonObject1.getString("s_mny"));
                        profitRanking.setNumberP(jsonObject1.getString("p_num"));
                        profitRanking.setNumberS(jsonObject1.getString("s_num"));
                        profitRanking.setProfit(profit);
                        profitRanking.setProportion(proportion);
                        list.add(profitRanking);
                    }

                    mLog.d("Http", "proportion:" + proportion);
                }
                // timeType 1, 2, 3 and 5 select the day, week, month and year holders. Any other
                // value, 4 included, leaves them unchanged.
                switch (timeType) {
                    case 1:
                        ProfitTopfiveDay.getInstance().setInRankingList(list);
                        ProfitTopfiveDay.getInstance().setAllProfit(all_profit);
                        break;
                    case 2:
                        ProfitTopfiveWeek.getInstance().setInRankingList(list);
                        ProfitTopfiveWeek.getInstance().setAllProfit(all_profit);
                        break;
                    case 3:
                        ProfitTopfiveMonth.getInstance().setInRankingList(list);
                        ProfitTopfiveMonth.getInstance().setAllProfit(all_profit);
                        break;
                    case 5:
                        ProfitTopfiveYear.getInstance().setInRankingList(list);
                        ProfitTopfiveYear.getInstance().setAllProfit(all_profit);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            xStatus = true;
            e.printStackTrace();
        }
        return xStatus;
    }

    /**
     * Returns a new MyPackage only when status is 1 and every key reads without error. Status
     * other than 1, a missing key, or a value that getDouble or getInt cannot convert all give
     * null.
     */
    public static MyPackage queryToCashInfoResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                MyPackage mp = new MyPackage();
                mp.setInmny(jsonObject1.getDouble("inmny"));
                mp.setRemainmny(jsonObject1.getDouble("remainmny"));
                mp.setTocashmny(jsonObject1.getDouble("tocashmny"));
                mp.setSettlement(jsonObject1.getDouble("settlement"));
                mp.setBankState(jsonObject1.getInt("is_bank"));
                mp.setPhoneState(jsonObject1.getInt("is_phone"));
                mp.setBankName(jsonObject1.getString("bankname"));
                mp.setCommission(jsonObject1.getString("commission"));
                return mp;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies bank details into the shared UserBankInfo singleton and returns nothing. Fields are
     * set in order, so a missing key leaves the earlier fields updated and the later ones holding
     * their old values.
     */
    public static void queryUserBankInfoResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                UserBankInfo userBankInfo = UserBankInfo.getInstance();
                userBankInfo.setId(jsonObjectData.getString("id"));
                userBankInfo.setBank(jsonObjectData.getString("bank"));
                userBankInfo.setBankName(jsonObjectData.getString("bankname"));
                userBankInfo.setIdcard(jsonObjectData.getString("idcard"));
                userBankInfo.setMobile(jsonObjectData.getString("mobile"));
                userBankInfo.setName(jsonObjectData.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数组
     */
    public static List<Article> parseArray(String result) {
        // The list is never null. It is empty when status is not 1, and it holds only the articles
        // read before a failing record when a key is missing.
        List<Article> list = new ArrayList<Article>();
        try {
            JSONObject mainObject = new JSONObject(result);
            int status = mainObject.getInt("status");
            if (status == 1) {
                JSONArray arr = mainObject.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject detail = arr.getJSONObject(i);
                    Article art = new Article();
                    art.setId(detail.getString("id"));
                    art.setMain_img(detail.getString("main_img"));
                    art.setTitle(detail.getString("title"));
                    art.setUrl(detail.getString("url"));
                    list.add(art);
                }
            }
        } catch (JSONException e) {
            // The message is logged under the tag "http" before the trace is printed, and the
            // partial list is still returned.
            mLog.e("http", "parseArray   JSONException :" + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }
}
