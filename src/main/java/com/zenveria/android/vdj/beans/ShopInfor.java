/*
 * Holds the current shop's details in one process-wide instance obtained through getInstance.
 * clear resets that same instance to nulls and zeros, so anyone holding a reference sees the
 * reset.
 */
package com.zenveria.android.vdj.beans;

/**
 * 店铺信息(也由 fastjson 从店铺列表解析)
 */
public class ShopInfor {

    private static ShopInfor instance;

    private String id;
    private String shopname;
    private String shopaddress;
    private String shop_type;//店铺类型名
    private String lapsed_time;//到期时间
    private int shop_status;
    private int shop_type_status;

    /**
     * synchronized so two threads calling it for the first time still get one shared instance. The
     * setters are not synchronized.
     */
    public static synchronized ShopInfor getInstance() {
        if (instance == null) {
            instance = new ShopInfor();
        }
        return instance;
    }

    /**
     * Empties the fields but keeps the object, so later getInstance calls return this same
     * now-blank instance.
     */
    public void clear() {
        id = null;
        shopname = null;
        shopaddress = null;
        shop_type = null;
        lapsed_time = null;
        shop_status = 0;
        shop_type_status = 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getShopaddress() {
        return shopaddress;
    }

    public void setShopaddress(String shopaddress) {
        this.shopaddress = shopaddress;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getLapsed_time() {
        return lapsed_time;
    }

    public void setLapsed_time(String lapsed_time) {
        this.lapsed_time = lapsed_time;
    }

    public int getShop_status() {
        return shop_status;
    }

    public void setShop_status(int shop_status) {
        this.shop_status = shop_status;
    }

    public int getShop_type_status() {
        return shop_type_status;
    }

    public void setShop_type_status(int shop_type_status) {
        this.shop_type_status = shop_type_status;
    }
}
