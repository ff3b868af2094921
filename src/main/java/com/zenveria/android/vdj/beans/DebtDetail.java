/*
 * Groups one client's debt: the document id, the client's name and phone, the amount, an integer
 * direction code and the goods lines in listDetail.
 */
package com.zenveria.android.vdj.beans;

import java.util.List;

/**
 * 欠款明细：一个客户的欠款及其单据
 */
public class DebtDetail {

    private String id; // 单据id
    private String name; // 客户名
    private String phone; // 电话
    private String amount; // 金额
    private int ntype; // 0 我欠的(进货) 1 欠我的(卖货)
    private List<Detail> listDetail; // 单据的商品

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getNtype() {
        return ntype;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public List<Detail> getListDetail() {
        // Returns the stored list itself, so changes made through it show up in this bean. It is
        // null until setListDetail is called.
        return listDetail;
    }

    public void setListDetail(List<Detail> listDetail) {
        this.listDetail = listDetail;
    }
}
