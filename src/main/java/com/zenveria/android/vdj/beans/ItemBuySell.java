/*
 * Totals a list of bill lines given as string maps. setDetailList stores the list, adds up each
 * map's "nnum" and "money" values as floats, and records the line count and the time the list was
 * set. The other setters each store one value and pass it to mLog.d under the tag.
 */
package com.zenveria.android.vdj.beans;

import android.annotation.SuppressLint;

import com.zenveria.android.vdj.utils.mLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ItemBuySell implements Serializable {

  private static final String tag = "BuyItem";
  private String primaryTableid; //主表primary id标
  private String billstatus; //单据状态
  private float number;
  private float money;
  private int item;
  private String time;
  private List<Map<String, String>> mListBuy = new ArrayList<>();
  /**
   * hh is the 12-hour clock with no AM/PM marker, so 09:15 and 21:15 format the same.
   */
  @SuppressLint("SimpleDateFormat") private SimpleDateFormat format = new SimpleDateFormat(
      "MM-dd hh:mm");

  public String getBillstatus() {
    return billstatus;
  }

  public void setBillstatus(String billstatus) {
    this.billstatus = billstatus;
  }

  public String getPrimaryTableid() {
    return primaryTableid;
  }

  public void setPrimaryTableid(String primaryTableid) {
    this.primaryTableid = primaryTableid;
  }

  public float getNumber() {
    return number;
  }

  public void setNumber(float number) {
    this.number = number;
    mLog.d(tag, number + "");
  }

  public float getMoney() {
    return money;
  }

  public void setMoney(float money) {
    this.money = money;
    mLog.d(tag, money + "");
  }

  public int getItem() {
    return item;
  }

  public void setItem(int item) {
    this.item = item;
    mLog.d(tag, item + "");
  }

  public String getTime() {
    return time;
  }

  public void setIntime(String time) {
    this.time = time;
    mLog.d(tag, time);
  }

  public List<Map<String, String>> getDetailList() {
    return mListBuy;
  }

  public void setDetailList(List<Map<String, String>> listBuy) {
    // The list is stored before parsing, so a map with a missing or non-numeric "nnum" or "money"
    // makes Float.parseFloat throw after the list is already replaced. For example, nnum "2","3"
    // with money "10.5","4" gives item 2, number 5.0 and money 14.5.
    this.mListBuy = listBuy;
    float num = 0f;
    float mon = 0f;
    for (int i = 0; i < listBuy.size(); i++) {
      Map<String, String> mapBuy = listBuy.get(i);
      float N_NUM = Float.parseFloat(mapBuy.get("nnum"));
      num += N_NUM;
      float IN_PRICE = Float.parseFloat(mapBuy.get("money"));
      mon += IN_PRICE;
    }
    setItem(listBuy.size());
    setNumber(num);
    setMoney(mon);
    setIntime(format.format(new Date().getTime()));
  }
}
