/*
 * Holds one paid shop service: its id, price, name and expiry time, all as strings with plain
 * accessors.
 */
package com.zenveria.android.vdj.beans;

/**
 * 店铺服务
 */
public class ShopService {

    private String id;
    /**
     * A string, so any price arithmetic has to parse it first.
     */
    private String price; // 价格
    private String service_name; // 服务名
    private String lapsed_time; // 到期时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getLapsed_time() {
        return lapsed_time;
    }

    public void setLapsed_time(String lapsed_time) {
        this.lapsed_time = lapsed_time;
    }
}
