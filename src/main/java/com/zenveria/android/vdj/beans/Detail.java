/*
 * Holds one goods line as mostly String fields, and several setters clean the value on the way in.
 * Prices fall back to "0" when empty, nnum loses its decimal part, number never drops below 1, and
 * money is split into an integer part and a fractional part for display. Some fields have two
 * setter names that write the same field, so a value set under one name reads back through the
 * other. The getters for p_price, s_price and profit shorten their strings when read, not when
 * stored. Nothing in the class keeps the list fields the same length, so callers that fill them
 * must do that themselves.
 */
package com.zenveria.android.vdj.beans;

import android.graphics.Bitmap;

import com.zenveria.android.vdj.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Flat record for one goods line of a bill. It also carries one parallel list per field, used when
 * several lines are grouped under one object. clone() is Java's shallow copy except for moneyParts,
 * so a clone shares every list and the Bitmap with the source.
 */
public class Detail implements Serializable, Cloneable {

  /**
   * Written by both setBarcode and setNcode.
   */
  private String barcode;
  private String capturePhotoPath;//拍照
  private String customer_name; //客户名称
  private int billstatus = 0;//单据状态
  private String detailid;
  private String goods_source; //来源标识
  /**
   * Written by both setGoodsname and setNname.
   */
  private String goodsname;
  /**
   * Written by both setGoods_label and setLabel_id.
   */
  private String goods_label; //标签标识id
  /**
   * Written by both setGoods_label_name and setLabel_name.
   */
  private String goods_label_name; //标签名字
  private String id;
  private String img0; //拍照
  private String img0_sign; //验证标识
  /**
   * Also read and written through getGoods_img/setGoods_img, so those methods and
   * getImg0_url/setImg0_url share this one field and overwrite each other.
   */
  private String img0_url;
  private String img1;
  private String img1_sign;
  private String img1_url;
  private String img2;
  private String img2_sign;
  private String img2_url;
  private String img3;
  private String img3_sign;
  private String img3_url;//拍照

  public String getGoods_source() {
    return goods_source;
  }

  public void setGoods_source(String goods_source) {
    this.goods_source = goods_source;
  }

  public String getGoods_img() {
    return img0_url;
  }

  public void setGoods_img(String goods_url) {
    this.img0_url = goods_url;
  }

  public String getGoods_label_name() {
    return goods_label_name;
  }

  public void setLabel_name(String goods_label_name) {
    this.goods_label_name = goods_label_name;
  }

  public void setGoods_label_name(String goods_label_name) {
    this.goods_label_name = goods_label_name;
  }

  public String getCapturePhotoPath() {
    return capturePhotoPath;
  }

  public void setCapturePhotoPath(String capturePhotoPath) {
    this.capturePhotoPath = capturePhotoPath;
  }

  public String getGoods_label() {
    return goods_label;
  }

  public void setGoods_label(String goods_label) {
    this.goods_label = goods_label;
  }

  public void setLabel_id(String goods_label) {
    this.goods_label = goods_label;
  }

  public String getImg0_url() {
    return img0_url;
  }

  public void setImg0_url(String img0_url) {
    this.img0_url = img0_url;
  }

  public String getImg1_url() {
    return img1_url;
  }

  public void setImg1_url(String img1_url) {
    this.img1_url = img1_url;
  }

  public String getImg2_url() {
    return img2_url;
  }

  public void setImg2_url(String img2_url) {
    this.img2_url = img2_url;
  }

  public String getImg3_url() {
    return img3_url;
  }

  public void setImg3_url(String img3_url) {
    this.img3_url = img3_url;
  }

  public String getTrade_price() {
    return trade_price;
  }

  public void setTrade_price(String trade_price) {
    this.trade_price = trade_price;
    // Input that Util.isEmpty reports as empty is stored as "0", so getTrade_price gives "0"
    // rather than an empty value.
    if (Util.isEmpty(this.trade_price)) {
      this.trade_price = "0";
    }
  }

  /**
   * Only setTrade_price writes it, so it stays null until that setter runs; the "0" fallback
   * applies only inside the setter.
   */
  private String trade_price;

  public String getImg0() {
    return img0;
  }

  public void setImg0(String img0) {
    this.img0 = img0;
  }

  public String getImg1() {
    return img1;
  }

  public void setImg1(String img1) {
    this.img1 = img1;
  }

  public String getImg2() {
    return img2;
  }

  public void setImg2(String img2) {
    this.img2 = img2;
  }

  public String getImg3() {
    return img3;
  }

  public void setImg3(String img3) {
    this.img3 = img3;
  }

  public String getImg0_sign() {
    return img0_sign;
  }

  public void setImg0_sign(String img0_sign) {
    this.img0_sign = img0_sign;
  }

  public String getImg1_sign() {
    return img1_sign;
  }

  public void setImg1_sign(String img1_sign) {
    this.img1_sign = img1_sign;
  }

  public String getImg2_sign() {
    return img2_sign;
  }

  public void setImg2_sign(String img2_sign) {
    this.img2_sign = img2_sign;
  }

  public String getImg3_sign() {
    return img3_sign;
  }

  public void setImg3_sign(String img3_sign) {
    this.img3_sign = img3_sign;
  }

  public String getCustomer_name() {
    return customer_name;
  }

  public void setCustomer_name(String customer_name) {
    this.customer_name = customer_name;
  }

  public String getPayType() {
    return payType;
  }

  public void setPayType(String payType) {
    this.payType = payType;
  }

  private int isFirst; //是否第一次认证标识
  private String payType; //收取方式标识

  public int getIsFirst() {
    return isFirst;
  }

  public void setIsFirst(int isFirst) {
    this.isFirst = isFirst;
  }

  public String getTimeAll() {
    return timeAll;
  }

  public void setTimeAll(String timeAll) {
    this.timeAll = timeAll;
  }

  private String timeAll;//时间戳

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  private String amount; //数量

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  private int items;
  /**
   * Holds only the text before the first '.', see setNnum.
   */
  private String nnum;
  private String p_num;
  private String s_num;
  /**
   * Stored as given. It must be set to a non-null value before getP_price or getP_priceInteger is
   * called, because both call contains on it; s_price and profit follow the same rule with their
   * getters.
   */
  private String p_price;
  private String s_price;
  private String profit;
  /**
   * setNumber is the only writer and keeps it at 1 or more.
   */
  private int number = 1; //初始化为1

  public Object clone() throws CloneNotSupportedException {
    Detail copy = (Detail) super.clone();
    // The array is copied so that setMoney on the copy does not change getMoneyA/getMoneyB on the
    // source. Strings are immutable, so copying the two-slot array is enough.
    copy.moneyParts = moneyParts.clone();
    return copy;
  }

  public String getImgName() {
    return imgName;
  }

  public void setImgName(String imgName) {
    // A null argument is ignored and imgName keeps its previous value, so this setter cannot clear
    // the field back to null.
    if (imgName != null) {
      this.imgName = imgName;
    }
  }

  private String imgName; //图片地址

  public Bitmap getGoodsImg() {
    return goodsImg;
  }

  public void setGoodsImg(Bitmap goodsImg) {
    this.goodsImg = goodsImg;
  }

  /**
   * Transient, so Java serialisation does not write it and it reads back as null after a round
   * trip.
   */
  private transient Bitmap goodsImg; //图片本身

  public int getNumber() {
    return number;
  }

  // -1 增加一个, -2 减少一个, 其他值直接设置; 最小为1
  public void setNumber(int numberScan) {
    if (numberScan == -1) {
      number = number + 1;
    } else if (numberScan == -2) {
      number = number - 1;
    } else {
      number = numberScan;
    }
    // Clamping after the branch covers every path. From 1, setNumber(-2) gives 0, which becomes 1.
    // A direct 0 or -5 also becomes 1. An increment at Integer.MAX_VALUE wraps to a negative
    // value, which is then set to 1.
    if (number <= 0) {
      number = 1;
    }
  }

  public String getStorenum() {
    return storenum;
  }

  public void setStorenum(String storenum) {
    this.storenum = storenum;
  }

  private String storenum;

  public String getImg_url() {
    return img_url;
  }

  public void setImg_url(String img_url) {
    this.img_url = img_url;
  }

  private String img_url;

  public String getNprice() {
    return nprice;
  }

  /**
   * enterType 1 selects nprice, 2 selects oprice, and any other value returns the literal "0". The
   * chosen field can still be null if its setter was never called.
   */
  public String getPrice(int enterType) {
    if (enterType == 1) {
      return nprice;
    } else if (enterType == 2) {
      return oprice;
    } else {
      return "0";
    }
  }

  public void setNprice(String nprice) {
    this.nprice = nprice;
    if (Util.isEmpty(this.nprice)) {
      this.nprice = "0";
    }
  }

  /**
   * Null until setNprice or setInprice runs; both store "0" for empty input.
   */
  private String nprice; //新价格

  /**
   * Writes oprice with the same empty-to-"0" rule as setOprice. There is no matching getter, so
   * the value reads back through getOprice or getPrice(2).
   */
  public void setGoodsprice(String oprice) {
    this.oprice = oprice;
    if (Util.isEmpty(this.oprice)) {
      this.oprice = "0";
    }
  }

  public String getOprice() {
    return oprice;
  }

  public void setOprice(String oprice) {
    this.oprice = oprice;
    if (Util.isEmpty(this.oprice)) {
      this.oprice = "0";
    }
  }

  /**
   * Written by setOprice and setGoodsprice, both with the empty-to-"0" rule.
   */
  private String oprice; //库存(旧)价格

  public int getBillstatus() {
    return billstatus;
  }

  public void setBillstatus(int billstatus) {
    this.billstatus = billstatus;
  }

  public int getItems() {
    return items;
  }

  public void setItems(int items) {
    this.items = items;
  }

  public String getP_price() {
    // Looks only at the first digit after the first '.'. If that digit is 0 the integer part is
    // returned, otherwise the value is cut to one decimal with no rounding. So "12.50" gives
    // "12.5", "12.99" gives "12.9", "12.05" gives "12" and "12" stays "12". The value needs at
    // least one digit after any '.', because substring reads that position.
    return p_price.contains(".") ? (p_price.substring(p_price.indexOf(".") + 1,
        p_price.indexOf(".") + 2).equals("0") ? p_price.substring(0, p_price.indexOf("."))
        : p_price.substring(0, p_price.indexOf(".") + 2)) : p_price;
  }

  public String getP_priceInteger() {
    // Cuts at the first '.' with no rounding, so "12.99" gives "12".
    return p_price.contains(".") ? p_price.substring(0, p_price.indexOf(".")) : p_price;
  }

  public void setP_price(String p_price) {
    this.p_price = p_price;
  }

  public String getS_price() {
    // Same one-decimal trimming as getP_price, applied to s_price: "8.30" gives "8.3" and "8.04"
    // gives "8".
    return s_price.contains(".") ? (s_price.substring(s_price.indexOf(".") + 1,
        s_price.indexOf(".") + 2).equals("0") ? s_price.substring(0, s_price.indexOf("."))
        : s_price.substring(0, s_price.indexOf(".") + 2)) : s_price;
  }

  public String getS_priceInteger() {
    // Cuts s_price at the first '.' with no rounding, so "8.9" gives "8".
    return s_price.contains(".") ? s_price.substring(0, s_price.indexOf(".")) : s_price;
  }

  public void setS_price(String s_price) {
    this.s_price = s_price;
  }

  public String getP_num() {
    return p_num;
  }

  public void setP_num(String p_num) {
    this.p_num = p_num;
  }

  public String getS_num() {
    return s_num;
  }

  public void setS_num(String s_num) {
    this.s_num = s_num;
  }

  public String getProfit() {
    // Same trimming as getP_price. A sign is kept because only the text after the dot is
    // inspected, so "-3.70" gives "-3.7".
    return profit.contains(".") ? (profit.substring(profit.indexOf(".") + 1,
        profit.indexOf(".") + 2).equals("0") ? profit.substring(0, profit.indexOf("."))
        : profit.substring(0, profit.indexOf(".") + 2)) : profit;
  }

  public String getProfitInteger() {
    // Cuts profit at the first '.', so "-3.7" gives "-3".
    return profit.contains(".") ? profit.substring(0, profit.indexOf(".")) : profit;
  }

  public void setProfit(String profit) {
    this.profit = profit;
  }

  public String getMoney() {
    return money;
  }

  /**
   * Two slots filled only by setMoney: [0] is the text before the dot and [1] is the dot plus up
   * to two decimals. Both are null until setMoney runs, so getMoneyA and getMoneyB return null
   * before that.
   */
  String[] moneyParts = new String[2];

  public String getMoneyA() {
    return moneyParts[0];
  }

  public String getMoneyB() {
    return moneyParts[1];
  }

  public void setMoney(String mon) {
    money = Util.getStringTwoDecimals(mon);
    // Works on whatever Util.getStringTwoDecimals returned. The dot splits it into the two display
    // parts, and money itself is also cut back to at most two decimals.
    if (money.contains(".")) {
      int i = money.indexOf(".");
      moneyParts[0] = money.substring(0, i);
      // True when at least two characters follow the dot, which leaves room for substring(i, i +
      // 3). For "12.345" the dot is at 2 and 2 < 4, so the parts become "12" and ".34" and money
      // becomes "12.34", cut without rounding. For "12.3" the check fails and ".3" is kept as it
      // is.
      if (i < money.length() - 2) {
        moneyParts[1] = money.substring(i, i + 3);
        money = money.substring(0, i + 3);
      } else {
        moneyParts[1] = money.substring(i);
      }
    } else {
      // With no dot the fraction part is shown as ".00", but money keeps no decimals, so "12"
      // gives getMoney "12", getMoneyA "12" and getMoneyB ".00".
      moneyParts[0] = money;
      moneyParts[1] = ".00";
    }
  }

  /**
   * Written only through setMoney, so it never holds more than two decimals after a dot.
   */
  private String money; //单笔总额

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  private String time;//时间戳

  public String getPurchaseid() {
    return purchaseid;
  }

  public void setPurchaseid(String purchaseid) {
    this.purchaseid = purchaseid;
  }

  private String purchaseid;//采购单id

  public String getDetailid() {
    return detailid;
  }

  public void setDetailid(String detailid) {
    this.detailid = detailid;
  }

  public String getGoodsname() {
    return goodsname;
  }

  public void setGoodsname(String goodsname) {
    this.goodsname = goodsname;
  }

  public void setNname(String goodsname) {
    this.goodsname = goodsname;
  }

  private String inprice; //新/旧价格

  public String getInprice() {
    // Reads nprice, so getInprice and getNprice always return the same value.
    return nprice;
  }

  /**
   * The value goes into nprice with the same empty-to-"0" rule as setNprice, and getInprice reads
   * it back from there.
   */
  public void setInprice(String inprice) {
    this.nprice = inprice;
    if (Util.isEmpty(this.nprice)) {
      this.nprice = "0";
    }
  }

  public String getNnum() {
    return nnum;
  }

  public void setNnum(String nnum) {
    // Keeps the text before the first '.' with no rounding, so "3.00" becomes "3" and "2.7"
    // becomes "2". The argument must be non-null because contains is called on it before any
    // check.
    this.nnum = nnum;
    if (nnum.contains(".")) {
      this.nnum = nnum.substring(0, nnum.indexOf("."));
    }
  }

  public int getSource() {
    return source;
  }

  public void setSource(int source) {
    this.source = source;
  }

  private int source = 0;

  public String getBarcode() {
    return barcode;
  }

  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  public void setNcode(String barcode) {
    this.barcode = barcode;
  }

  /**
   * Returns the stored list itself, not a copy. Every list getter below does the same, so edits
   * through the result change this object and any clone that shares the list.
   */
  public List<String> getListpurchaseid() {
    return listpurchaseid;
  }

  /**
   * Keeps the caller's list by reference, as every list setter below does. Later changes by the
   * caller show up here, and a null argument is stored and replaces the empty default.
   */
  public void setListpurchaseid(List<String> listpurchaseid) {
    this.listpurchaseid = listpurchaseid;
  }

  public List<String> getListdetailid() {
    return listdetailid;
  }

  public void setListdetailid(List<String> listdetailid) {
    this.listdetailid = listdetailid;
  }

  public List<String> getListgoodsname() {
    return listgoodsname;
  }

  public void setListgoodsname(List<String> listgoodsname) {
    this.listgoodsname = listgoodsname;
  }

  public List<String> getListinprice() {
    return listinprice;
  }

  public void setListinprice(List<String> listinprice) {
    this.listinprice = listinprice;
  }

  public List<String> getListnnum() {
    return listnnum;
  }

  public void setListnnum(List<String> listnnum) {
    this.listnnum = listnnum;
  }

  public List<String> getListbarcode() {
    return listbarcode;
  }

  public void setListbarcode(List<String> listbarcode) {
    this.listbarcode = listbarcode;
  }

  public List<String> getListtime() {
    return listtime;
  }

  public void setListtime(List<String> listtime) {
    this.listtime = listtime;
  }

  public List<String> getListmoney() {
    return listmoney;
  }

  public void setListmoney(List<String> listmoney) {
    this.listmoney = listmoney;
  }

  public List<String> getListp_price() {
    return listp_price;
  }

  public void setListp_price(List<String> listp_price) {
    this.listp_price = listp_price;
  }

  public List<String> getLists_price() {
    return lists_price;
  }

  public void setLists_price(List<String> lists_price) {
    this.lists_price = lists_price;
  }

  public List<String> getListp_num() {
    return listp_num;
  }

  public void setListp_num(List<String> listp_num) {
    this.listp_num = listp_num;
  }

  public List<String> getLists_num() {
    return lists_num;
  }

  public void setLists_num(List<String> lists_num) {
    this.lists_num = lists_num;
  }

  public List<String> getListprofit() {
    return listprofit;
  }

  public void setListprofit(List<String> listprofit) {
    this.listprofit = listprofit;
  }

  public List<Integer> getListitems() {
    return listitems;
  }

  public void setListitems(List<Integer> listitems) {
    this.listitems = listitems;
  }

  public List<Integer> getListbillstatus() {
    return listbillstatus;
  }

  public void setListbillstatus(List<Integer> listbillstatus) {
    this.listbillstatus = listbillstatus;
  }

  public List<String> getListnprice() {
    return listnprice;
  }

  public void setListnprice(List<String> listnprice) {
    this.listnprice = listnprice;
  }

  public List<String> getListoprice() {
    return listoprice;
  }

  public void setListoprice(List<String> listoprice) {
    this.listoprice = listoprice;
  }

  public List<String> getListstorenum() {
    return liststorenum;
  }

  public void setListstorenum(List<String> liststorenum) {
    this.liststorenum = liststorenum;
  }

  public List<String> getListimg_url() {
    return listimg_url;
  }

  public void setListimg_url(List<String> listimg_url) {
    this.listimg_url = listimg_url;
  }

  public List<Integer> getListnumber() {
    return listnumber;
  }

  public void setListnumber(List<Integer> listnumber) {
    this.listnumber = listnumber;
  }

  public List<String> getListimgName() {
    return listimgName;
  }

  public void setListimgName(List<String> listimgName) {
    this.listimgName = listimgName;
  }

  public List<Bitmap> getListgoodsImg() {
    return listgoodsImg;
  }

  public void setListgoodsImg(List<Bitmap> listgoodsImg) {
    this.listgoodsImg = listgoodsImg;
  }

  public List<String> getListid() {
    return listid;
  }

  public void setListid(List<String> listid) {
    this.listid = listid;
  }

  public List<String> getListamount() {
    return listamount;
  }

  public void setListamount(List<String> listamount) {
    this.listamount = listamount;
  }

  public List<String> getListtimeAll() {
    return listtimeAll;
  }

  public void setListtimeAll(List<String> listtimeAll) {
    this.listtimeAll = listtimeAll;
  }

  public List<Integer> getListisFirst() {
    return listisFirst;
  }

  public void setListisFirst(List<Integer> listisFirst) {
    this.listisFirst = listisFirst;
  }

  public List<String> getListpayType() {
    return listpayType;
  }

  public void setListpayType(List<String> listpayType) {
    this.listpayType = listpayType;
  }

  public List<String> getListcustomer_name() {
    return listcustomer_name;
  }

  public void setListcustomer_name(List<String> listcustomer_name) {
    this.listcustomer_name = listcustomer_name;
  }

  public List<String> getListtrade_price() {
    return listtrade_price;
  }

  public void setListtrade_price(List<String> listtrade_price) {
    this.listtrade_price = listtrade_price;
  }

  public List<String> getListimg0() {
    return listimg0;
  }

  public void setListimg0(List<String> listimg0) {
    this.listimg0 = listimg0;
  }

  public List<String> getListimg1() {
    return listimg1;
  }

  public void setListimg1(List<String> listimg1) {
    this.listimg1 = listimg1;
  }

  public List<String> getListimg2() {
    return listimg2;
  }

  public void setListimg2(List<String> listimg2) {
    this.listimg2 = listimg2;
  }

  public List<String> getListimg3() {
    return listimg3;
  }

  public void setListimg3(List<String> listimg3) {
    this.listimg3 = listimg3;
  }

  public List<String> getListimg0_sign() {
    return listimg0_sign;
  }

  public void setListimg0_sign(List<String> listimg0_sign) {
    this.listimg0_sign = listimg0_sign;
  }

  public List<String> getListimg1_sign() {
    return listimg1_sign;
  }

  public void setListimg1_sign(List<String> listimg1_sign) {
    this.listimg1_sign = listimg1_sign;
  }

  public List<String> getListimg2_sign() {
    return listimg2_sign;
  }

  public void setListimg2_sign(List<String> listimg2_sign) {
    this.listimg2_sign = listimg2_sign;
  }

  public List<String> getListimg3_sign() {
    return listimg3_sign;
  }

  public void setListimg3_sign(List<String> listimg3_sign) {
    this.listimg3_sign = listimg3_sign;
  }

  public List<String> getListimg0_url() {
    return listimg0_url;
  }

  public void setListimg0_url(List<String> listimg0_url) {
    this.listimg0_url = listimg0_url;
  }

  public List<String> getListimg1_url() {
    return listimg1_url;
  }

  public void setListimg1_url(List<String> listimg1_url) {
    this.listimg1_url = listimg1_url;
  }

  public List<String> getListimg2_url() {
    return listimg2_url;
  }

  public void setListimg2_url(List<String> listimg2_url) {
    this.listimg2_url = listimg2_url;
  }

  public List<String> getListimg3_url() {
    return listimg3_url;
  }

  public void setListimg3_url(List<String> listimg3_url) {
    this.listimg3_url = listimg3_url;
  }

  public List<String> getListgoods_label() {
    return listgoods_label;
  }

  public void setListgoods_label(List<String> listgoods_label) {
    this.listgoods_label = listgoods_label;
  }

  public List<String> getListgoods_label_name() {
    return listgoods_label_name;
  }

  public void setListgoods_label_name(List<String> listgoods_label_name) {
    this.listgoods_label_name = listgoods_label_name;
  }

  public List<String> getListcapturePhotoPath() {
    return listcapturePhotoPath;
  }

  public void setListcapturePhotoPath(List<String> listcapturePhotoPath) {
    this.listcapturePhotoPath = listcapturePhotoPath;
  }

  /**
   * Each list starts as an empty ArrayList, so a new object's list getters return empty lists, not
   * null. clone copies only the references, so a clone adds to these same lists.
   */
  private List<String> listpurchaseid = new ArrayList<>();
  private List<String> listdetailid = new ArrayList<>();
  private List<String> listgoodsname = new ArrayList<>();
  private List<String> listinprice = new ArrayList<>();
  private List<String> listnnum = new ArrayList<>();
  private List<String> listbarcode = new ArrayList<>();
  private List<String> listtime = new ArrayList<>();
  private List<String> listmoney = new ArrayList<>();
  private List<String> listp_price = new ArrayList<>();
  private List<String> lists_price = new ArrayList<>();
  private List<String> listp_num = new ArrayList<>();
  private List<String> lists_num = new ArrayList<>();
  private List<String> listprofit = new ArrayList<>();
  private List<Integer> listitems = new ArrayList<>();
  private List<Integer> listbillstatus = new ArrayList<>();
  private List<String> listnprice = new ArrayList<>();
  private List<String> listoprice = new ArrayList<>();
  private List<String> liststorenum = new ArrayList<>();
  private List<String> listimg_url = new ArrayList<>();
  private List<Integer> listnumber = new ArrayList<>();
  private List<String> listimgName = new ArrayList<>();
  /**
   * Transient, so Java serialisation skips it. After deserialisation it is null, not an empty
   * list, because field initialisers do not run when a Serializable object is read back.
   */
  private transient List<Bitmap> listgoodsImg = new ArrayList<>();
  private List<String> listid = new ArrayList<>();
  private List<String> listamount = new ArrayList<>();
  private List<String> listtimeAll = new ArrayList<>();
  private List<Integer> listisFirst = new ArrayList<>();
  private List<String> listpayType = new ArrayList<>();
  private List<String> listcustomer_name = new ArrayList<>();
  private List<String> listtrade_price = new ArrayList<>();
  private List<String> listimg0 = new ArrayList<>();
  private List<String> listimg1 = new ArrayList<>();
  private List<String> listimg2 = new ArrayList<>();
  private List<String> listimg3 = new ArrayList<>();
  private List<String> listimg0_sign = new ArrayList<>();
  private List<String> listimg1_sign = new ArrayList<>();
  private List<String> listimg2_sign = new ArrayList<>();
  private List<String> listimg3_sign = new ArrayList<>();
  private List<String> listimg0_url = new ArrayList<>();
  private List<String> listimg1_url = new ArrayList<>();
  private List<String> listimg2_url = new ArrayList<>();
  private List<String> listimg3_url = new ArrayList<>();
  private List<String> listgoods_label = new ArrayList<>();
  private List<String> listgoods_label_name = new ArrayList<>();
  private List<String> listcapturePhotoPath = new ArrayList<>();
}
